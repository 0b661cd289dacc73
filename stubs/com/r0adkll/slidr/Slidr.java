package com.r0adkll.slidr;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the Slidr library (slidableactivity): the served artifact is an AAR that needs its own R class
 * and a support library that no registry here serves. A right swipe over a third of the window closes the
 * activity; the colours are not used.
 */
public class Slidr {

	public static void attach(final Activity activity, int primaryColor, int secondaryColor) {
		final Window window = activity.getWindow();
		final Window.Callback callback = window.getCallback();
		window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
				new Class<?>[] { Window.Callback.class }, new InvocationHandler() {
					private float downX;

					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if ("dispatchTouchEvent".equals(method.getName())) {
							MotionEvent event = (MotionEvent) args[0];
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								downX = event.getRawX();
							} else if (event.getAction() == MotionEvent.ACTION_UP
									&& event.getRawX() - downX > window.getDecorView().getWidth() / 3) {
								activity.finish();
								return true;
							}
						}
						try {
							return method.invoke(callback, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				}));
	}
}
