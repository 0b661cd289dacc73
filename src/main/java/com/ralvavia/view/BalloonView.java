/*
 * A custom view that draws a fixed set of balloon bitmaps and floats them up the screen on a
 * timer. LoadBalloomImage must run first so the three bitmaps exist, and setViewXY must then
 * scatter the start points near the bottom edge. moveBalloon posts a Handler tick every 30 ms that
 * lifts every point by speed and calls invalidate, and onDraw paints each balloon with a cosine
 * sideways sway. The ticks stop once even the lowest balloon has risen above the top edge.
 */
package com.ralvavia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.drararen.kidproject.R;

import java.util.ArrayList;
import java.util.Random;

public class BalloonView extends View {

	/* 气球个数 */
	private final int balloonNum = 9;
	/* 气球飞行速度 */
	private final float speed = 12f;
	/**
	 * Holds the three decoded bitmaps, and balloon i draws bitmap i % 3, so it must be filled
	 * before the first draw with any balloons.
	 */
	private ArrayList<Bitmap> bmBalloom;
	/* 判断状态是否需要飞行 */
	boolean isMove;
	/* 绘笔 */
	private Paint paint;

	/**
	 * Base positions: viewY is the drawn top edge, while viewX is only the centre of the sideways
	 * sway.
	 */
	ArrayList<ViewXY> viewXYlist;
	private Random random;

	/* 需要的时候让间隔时间停一下 */
	Handler handler;

	public BalloonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewXYlist = new ArrayList<ViewXY>();
		bmBalloom = new ArrayList<Bitmap>();
		paint = new Paint();
		handler = new Handler();
		random = new Random();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		creatBalloon(canvas);
	}

	/**
	 * 加载气球图片
	 */
	public void LoadBalloomImage() {
		Resources r = this.getContext().getResources();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap bm1 = BitmapFactory
				.decodeResource(r, R.drawable.qiqiu1, opts);
		Bitmap bm2 = BitmapFactory
				.decodeResource(r, R.drawable.qiqiu2, opts);
		Bitmap bm3 = BitmapFactory
				.decodeResource(r, R.drawable.qiqiu3, opts);
		bmBalloom.add(bm1);
		bmBalloom.add(bm2);
		bmBalloom.add(bm3);
	}

	/**
	 * 绘制气球
	 * 
	 * @param canvas
	 */
	private void creatBalloon(Canvas canvas) {
		int balloonLisetSize = viewXYlist.size();
		for (int i = 0; i < balloonLisetSize; i++) {
			// With nine balloons, the bitmaps repeat as 0,1,2,0,1,2,0,1,2.
			Bitmap bm = bmBalloom.get(i % 3);
			float t = viewXYlist.get(i).viewY;
			// The sway follows height, not time: at viewY 0 the offset is +150 px, near viewY 628
			// it is about 0, and near 1257 it is -150, so each balloon weaves as it climbs.
			float roundX = (float) (150 * Math.cos(t / 400))
					+ viewXYlist.get(i).viewX;
			canvas.drawBitmap(bm, roundX, t, paint);
		}
	}

	/**
	 * 改变限制，使每个元素各自标准Y值像上移动(处于动画的效果)
	 */
	private void startMove() {
		int listSize = viewXYlist.size();
		for (int i = 0; i < listSize; i++) {
			// At 12 px every 30 ms, balloons rise about 400 px per second.
			viewXYlist.get(i).viewY -= speed;
		}
		invalidate();
	}

	/**
	 * 移动气球
	 */
	public void moveBalloon() {
		// isMove is set before the first tick is posted, so a second call within those 30 ms does
		// not start a second chain.
		if (!isMove) {
			isMove = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Stops only when the balloon with the largest viewY, the lowest one, is above
					// -130, so every balloon is off the top; an empty list makes the index lookup
					// throw.
					if (viewXYlist.get(getMaxViewYIndex()).viewY < -130) {
						isMove = false;
					} else {
						isMove = true;
						startMove();
						// The same Runnable re-posts itself, keeping a single chain alive until
						// the stop condition.
						handler.postDelayed(this, 30);
					}
				}
			}, 30);
		}
	}

	/**
	 * 设置气球最低点的位置
	 */
	public void setViewXY(Context context) {
		DeviceSize size = new DeviceSize(context);
		// Clearing first lets a later call restart with a fresh set of balloonNum positions
		// instead of appending.
		if(viewXYlist.size()!=0)
		{
			viewXYlist.clear();
		}
		for (int i = 0; i < balloonNum; i++) {
			addViewXY(size);
		}
	}

	/**
	 * 在底部附近添加一个气球
	 */
	void addViewXY(DeviceSize size) {
		// Gives x from 50 to width - 151; the width must exceed 200 or nextInt throws.
		float viewX = random.nextInt((size.getDeviceWidth() - 200)) + 50;
		// Gives y from height - 199 to height + 200, e.g. 1721 to 2120 on a 1920-tall screen, so
		// some balloons start below the visible bottom.
		float viewY = size.getDeviceHeight() - random.nextInt(400) + 200;
		ViewXY viewXY = new ViewXY(viewX,viewY);
		viewXYlist.add(viewXY);
	}

	/**
	 * 获取随机数組中最大數的下標
	 */
	private int getMaxViewYIndex() {
		int size  = viewXYlist.size();//数组长度
		float[] viewY = new float[size];
		 //将集合中内容转移到数组中
		for (int i = 0; i < size; i++) {
			viewY[i] = viewXYlist.get(i).viewY;
		}
		// Needs a non-empty list; the strict > keeps the first index on ties, and the final return
		// is reached only after the loop's last-index return.
		float max = viewY[0]; // 定义一个临时变量，用于接纳数组中数据并进行比较
		int dex = 0; // 用于接纳元素下标的变量
		int len = viewY.length;// 数组长度
		for (int i = 0; i < len; i++) {
			if (viewY[i] > max) {
				max = viewY[i];
				dex = i;
			}
			if (i == (len - 1))
				return dex;// 程序执行到了最后一个index,将值返回
		}
		return 0;
	}

	/**
	 * 是否处于移动状态
	 * @return isMove
	 */
	public boolean isMove() {
		return isMove;
	}
	
	/**
	 * A mutable point, so startMove shifts the stored entries in place.
	 */
	private class ViewXY {
		float viewX;
		float viewY;

		public ViewXY(float x, float y) {
			viewX = x;
			viewY = y;
		}
	}

}
