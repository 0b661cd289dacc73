/*
 * Shows a top-aligned overlay window for interaction messages or alarms. setWindowStyle must run
 * before anything else: it inflates the layout and fills the view fields that showMessageWindow,
 * showSOS and the two listener setters dereference. Record style reveals a play button wired
 * through setRecordListenner, and message style reveals a look button wired through
 * setLookClickListenner. The isShown and isHiding flags gate adding and removing the view. A
 * receiver registered in the constructor hides the window on a system-dialog close or WINDOW_CLOSE
 * broadcast.
 */
package com.ralvavia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bracelet.db.BabyInteraction;
import com.custom.util.AudioUtils;
import com.custom.util.ConstantParams;
import com.custom.util.EventHandlingPoolUtils;
import com.drararen.kidproject.R;
import com.drararen.kidproject.activity.Activity_MessageCenterDetail;
import com.drararen.kidproject.activity.MainPage;

import java.io.File;

/**
 * 消息窗口---交互信息，报警信息
 */
public class MessageWindow {

	private final String TAG = MessageWindow.class.getSimpleName();
	/* 刷新列表广播的action */
	public static final String INTERACTIVIE_BABY_REFRESH = "interactive_baby_refresh";
	/**
	 * Any broadcast with this action, like ACTION_CLOSE_SYSTEM_DIALOGS, hides the window and
	 * unregisters the receiver.
	 */
	public static final String WINDOW_CLOSE = "window_close";
	/* 显示的类型--录音，消息 */
	public static final int STYLE_RECORD = 0;
	/**
	 * Chooses which controls setUpView reveals and whether hiding also tears down audio.
	 */
	public static final int STYLE_MSG = 1;
	/* 判断窗口是否已显示 */
	private boolean isShown = false;
	/* 关闭动画进行中（移除已排队） */
	private boolean isHiding;
	/* receiver是否仍注册着 */
	private boolean isRegistered;
	/**
	 * The application context backs the window manager, inflation and animations; mContext
	 * registers the receiver, starts the detail activity and is cast to MainPage in unregister.
	 */
	private Context mContextApp, mContext;
	private View mView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams params;
	private AnimationDrawable adRecord;
	private MediaPlayer mpRecord;
	private TextView tvTitle, tvtime, tvMessage, tvLook;
	private ImageView ivPlayer, ivLabelSOS;
	/**
	 * Set by playRecord only when the audio file exists, and cleared by completion, a second tap
	 * or hiding.
	 */
	private boolean isRecordPlaying;
	/* 窗口的类型 */
	private int windowSytle;
	private View viewMessage;
	/* 监听home，最近少任务等系统动作的receiver */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			hidePopupWindow();
			unregister();
		}

	};

	public MessageWindow(Context context) {
		mContextApp = context.getApplicationContext();
		mContext = context;
		mWindowManager = (WindowManager) mContextApp.getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		// A system-alert type floats above other apps, so adding the view depends on the overlay
		// permission.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP;
		// 注册receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(WINDOW_CLOSE);
		// Registered once per instance. Both the receiver and the look button call unregister, and
		// only the first call unregisters it.
		mContext.registerReceiver(mReceiver, filter);
		isRegistered = true;

	}

	/**
	 * 展示消息窗口
	 */
	public void showMessageWindow(String title, String time, String message) {

		if (isShown) {
			Log.i(TAG, "return cause already shown");
			return;
		}
		isShown = true;
		Log.i(TAG, "showPopupWindow");
		// These text views are null until setWindowStyle has inflated the layout.
		tvTitle.setText(title);
		tvtime.setText(time);
		tvMessage.setText(message);
		mWindowManager.addView(mView, params);
		viewMessage.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_open);
		viewMessage.startAnimation(animation);
		Log.i(TAG, "add view");
	}

	/**
	 * 隐藏消息窗口
	 */
	public void hidePopupWindow() {
		Log.i(TAG, "hide " + isShown + ", " + mView);
		// A hide while the removal is already queued does nothing, so the view is removed once.
		if (isShown && !isHiding && mView != null) {
			isHiding = true;
			Log.i(TAG, "hidePopupWindow");
			// Record style must also stop the frame animation and free the media player, or
			// playback would keep running with the window gone.
			if (windowSytle == STYLE_RECORD) {
				if (adRecord != null) {
					if (adRecord.isRunning()) {
						adRecord.stop();
						adRecord = null;
					}
				}
				if (mpRecord != null) {
					if (isRecordPlaying) {
						try {
							mpRecord.stop();
						} catch (IllegalStateException e) {
							Log.w("Window—AudioPlay", "Can not stop this audio，because it has been stopped.");
						}
						isRecordPlaying = false;
					}
					mpRecord.release();
					mpRecord = null;
				}

			}
			Animation animation = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_close);
			viewMessage.startAnimation(animation);
			// isShown and isHiding reset only after the view is removed, so a show during the 200
			// ms wait is still refused.
			viewMessage.postDelayed(new Runnable() {

				@Override
				public void run() {
					viewMessage.setVisibility(View.GONE);
					mWindowManager.removeView(mView);
					isShown = false;
					isHiding = false;
				}
			}, 200);
		}

	}

	/**
	 * setup视图
	 * 
	 * @return
	 */
	private View setUpView() {
		Log.i(TAG, "setUp view");
		View view = LayoutInflater.from(mContextApp).inflate(R.layout.layout_message_window, null);
		viewMessage = view.findViewById(R.id.message_window);
		TextView tvClose = (TextView) view.findViewById(R.id.tv_close);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvtime = (TextView) view.findViewById(R.id.tv_time);
		tvMessage = (TextView) view.findViewById(R.id.tv_message);
		tvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePopupWindow();
			}
		});
		// Record style parks the player drawable on frame 2, the same frame that the stop paths
		// restore.
		if (windowSytle == STYLE_RECORD) {
			ivPlayer = (ImageView) view.findViewById(R.id.iv_player);
			ivPlayer.setVisibility(View.VISIBLE);
			adRecord = (AnimationDrawable) ivPlayer.getDrawable();
			adRecord.stop();
			adRecord.selectDrawable(2);
		}
		if (windowSytle == STYLE_MSG) {
			tvLook = (TextView) view.findViewById(R.id.tv_look);
			tvLook.setVisibility(View.VISIBLE);
		}
		setTouchEvent(view);
		return view;
	}

	/**
	 * 设置触摸事件（滑动窗口）
	 * 
	 * @param view
	 */
	private void setTouchEvent(View view) {

		// Implements swipe-to-dismiss by shifting viewMessage's layout with the finger and using
		// the bounds captured on ACTION_DOWN.
		view.setOnTouchListener(new View.OnTouchListener() {
			private float viewX;// 触屏时点的X坐标
			private int left, top, right, bottom;// 初始时view的left，top坐标
			private float rawX;// 移动后触点的X坐标
			private int translateX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 手指按下
					viewX = event.getX();
					translateX = 0;// 上次拖动的偏移不再沿用
					left = viewMessage.getLeft();
					top = viewMessage.getTop();
					right = viewMessage.getRight();
					bottom = viewMessage.getBottom();
					break;
				case MotionEvent.ACTION_UP:// 手指离开屏幕
					// With integer division, a 1000 px wide message gives 1000 / 5 * 3 = 600, so a
					// right drag of 600 px or more dismisses; left drags and shorter ones snap
					// back.
					int maxDelte = (right - left) / 5 * 3;
					if (translateX >= maxDelte) {
						hidePopupWindow();
					} else if (translateX != 0) {
						// Animates from the dragged offset back while the layout is restored to
						// the bounds stored on ACTION_DOWN.
						TranslateAnimation animation = new TranslateAnimation(left + translateX, left, 0, 0);
						animation.setDuration(200);
						viewMessage.startAnimation(animation);
						viewMessage.layout(left, top, right, bottom);
					}
					break;
				case MotionEvent.ACTION_MOVE:// 点击之后移动
					rawX = event.getX();

					translateX = (int) (rawX - viewX);
					viewMessage.layout(left + translateX, top, right + translateX, bottom);
					break;
				default:
					break;
				}
				return false;
			}

		});
	}

	/**
	 * 设置窗口样式和视图（在创建时就设置，避免多参）
	 * 
	 * @param style
	 */
	public void setWindowStyle(int style) {
		windowSytle = style;
		// Calling this again re-inflates the layout and replaces every cached child view.
		mView = setUpView();
	}

	/**
	 * 显示SOS标签
	 */
	public void showSOS() {
		// Needs mView, so setWindowStyle must have run first.
		ivLabelSOS = (ImageView) mView.findViewById(R.id.iv_label_sos);
		ivLabelSOS.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置窗口监听
	 */
	public void setRecordListenner(final String url, final String token, final ImageView iv) {
		// ivPlayer exists only in record style, so this must follow setWindowStyle(STYLE_RECORD).
		ivPlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isRecordPlaying) {
					Intent i = new Intent(INTERACTIVIE_BABY_REFRESH);
					mContextApp.sendBroadcast(i);
					playRecord(url);
					// The animation runs only while the record really plays.
					if (isRecordPlaying) {
						adRecord.start();
					}
					// When the caller's unread marker is visible, it is hidden and the row for
					// token is marked read on the event pool, off the UI thread.
					if (iv != null) {
						if (iv.getVisibility() == View.VISIBLE) {
							iv.setVisibility(View.GONE);
							Runnable run = new Runnable() {

								@Override
								public void run() {
									updateDatabase(token);
								}
							};
							EventHandlingPoolUtils.newInstance().execute(run);
						}
					}
				} else {
					adRecord.stop();
					try {
						mpRecord.stop();
					} catch (IllegalStateException e) {
						Log.w("Window—AudioPlay", "Can not stop this audio，because it has been stopped.");
					} 
					isRecordPlaying = false;
					adRecord.selectDrawable(2);
				}
			}
		});
	}

	/**
	 * 设置我知道了点击监听
	 * 
	 * @param lat
	 * @param lng
	 * @param range
	 * @param timeStamp
	 */
	public void setLookClickListenner(final double lat, final double lng, final int range, final long timeStamp,
			final String title, final String msg) {
		// tvLook exists only in message style.
		tvLook.setOnClickListener(new View.OnClickListener() {
			private Intent intent = null;

			@Override
			public void onClick(View v) {
				// The activity starts after 250 ms, which is past the 200 ms delayed removal in
				// hidePopupWindow.
				hidePopupWindow();
				unregister();
				intent = new Intent();
				intent.setClass(mContext, Activity_MessageCenterDetail.class);
				intent.putExtra("latitude", lat);
				intent.putExtra("longitude", lng);
				intent.putExtra("radius", range);
				intent.putExtra("time", timeStamp);
				intent.putExtra("title", title);
				intent.putExtra("message", msg);
				tvLook.postDelayed(new Runnable() {

					@Override
					public void run() {
						mContext.startActivity(intent);
					}
				}, 250);

			}
		});
	}

	/**
	 * 播放录音
	 */
	private void playRecord(final String url) {
		AudioUtils audio = AudioUtils.newIntance();
		// The path is plain concatenation of audioPath and url, and a missing file leaves
		// isRecordPlaying false.
		File file = new File(ConstantParams.audioPath + url);
		if (file.exists()) {
			audio.playAudio(ConstantParams.audioPath + url);
			isRecordPlaying = true;
		}
		// The shared player is taken even when nothing started, so the completion listener is
		// attached either way.
		mpRecord = AudioUtils.mediaplayer();
		mpRecord.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion resets the icon to frame 2 and clears the flag, so the next tap plays
				// again.
				mp.stop();
				if (adRecord != null) {
					adRecord.stop();
					adRecord.selectDrawable(2);
				}
				isRecordPlaying = false;
			}
		});
	}

	/**
	 * 更新数据库的已，未读标识
	 * 
	 * @param token
	 */
	private void updateDatabase(String token) {
		// Sets the read flag to 1 on every BabyInteraction row whose token matches.
		BabyInteraction interaction = new BabyInteraction(mContextApp);
		interaction.setIsRead(1);
		String where = "token=?";
		String[] whereArgs = { token };
		interaction.update(where, whereArgs);
	}

	/**
	 * 取消注册receiver
	 */
	private void unregister() {
		((MainPage) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isRegistered) {
					isRegistered = false;
					mContext.unregisterReceiver(mReceiver);
				}
			}
		});
	}
}
