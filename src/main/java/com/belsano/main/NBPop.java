/*
 * Runs a draggable floating ball in an overlay window above an Activity, with a three-entry side
 * menu and a narrow half-ball that takes its place after 5 seconds without touches. The
 * constructor builds two sets of window parameters and both views, but adds nothing until
 * createBar, which adds both windows and switches between them only by visibility. Touches on the
 * ball drag it, open or close the menu on a tap, and snap it to the nearer side on release.
 * timeToSwitch creates the countdown that the touch handlers and showBar start and cancel, and the
 * static isShowMenu is shared by every instance.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belsano.manifest.R;

public class NBPop {
	/**
	 * True while the menu is open; it blocks dragging and stops the countdown from swapping in the
	 * half-ball.
	 */
	private static boolean isShowMenu = false;
	private Context mContext;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private WindowManager.LayoutParams halfParam;
	/**
	 * Window type chosen by SDK level in initView and used for both windows.
	 */
	private int type;
	private int screen_width;
	private int screen_height;
	// 窗口菜单视图
	private View barView;
	// 菜单视图的按钮
	private Button barBtn;
	// 半月视图
	private View halfBarView;
	// 半月视图的按钮
	private Button halfBtn;

	private FrameLayout barFlayout, kefuFlat, hideFlat, strategyFlat;

	private LinearLayout menuLayout;
	// 落点坐标
	private float xDownInScreen, xInScreen;
	private float yDownInScreen, yInScreen;
	// 触点坐标
	private int bar_touchX;
	/**
	 * Where the ball was last dragged to; bar_touchX starts at 0, so the ball counts as being on
	 * the left until it is first dragged.
	 */
	private int bar_touchY;
	/**
	 * Margins shared by the half button; a negative left or right margin pushes part of it past
	 * the window edge.
	 */
	private FrameLayout.LayoutParams btnparams;
	private boolean isBarCreate = false;
	/**
	 * Set to true only in the countdown's onFinish; while it is false, every touch on the ball
	 * restarts the countdown at the end of the handler.
	 */
	private boolean isHalfBarCountdownDone = false;
	private int halfPopWidth, floatPopWidth;
	private CountDownTimer mHideTimer;
	private ImageView mBarRed, mkefuRed, mHideRed, mHalfBarRed;

	/**
	 * Receives the customer-service and hide menu taps; setListener must be called before those
	 * entries are tapped, because their handlers call lister without a null check.
	 */
	interface onPopLister {
		void kefuCallback();

		void hideCallback();
	}

	private onPopLister lister;

	void setListener(onPopLister listener) {
		lister = listener;
	}

	private final int mWidth = 45;

	/**
	 * The context must be an Activity because initView casts it. Passing a null isDebug throws
	 * when it is unboxed.
	 */
	public NBPop(Context context, Boolean isDebug) {
		this.mContext = context;
		mIsDebug = isDebug;
		initView();

	}

	/**
	 * This field initializer runs before the constructor body, so the value the constructor
	 * assigns is the one kept.
	 */
	private boolean mIsDebug = false;

	public void debug(String debugInfo) {
		if (mIsDebug) {
			Log.e("NBPOP", "" + debugInfo);
		}
	}

	/**
	 * 窗口菜单的一些初始化
	 */
	private void initView() {

		// The screen size is read once here and nothing in this class refreshes it.
		this.screen_width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		this.screen_height = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();

		debug("pop init");
		mWindowManager = (WindowManager) ((Activity) mContext).getApplication().getSystemService(Context.WINDOW_SERVICE);

		mParams = new WindowManager.LayoutParams();
		// Window type by SDK level: below 19 TYPE_PHONE, 19 to 22 TYPE_TOAST, 23 to 25 TYPE_PHONE
		// again, 26 and up TYPE_APPLICATION_OVERLAY.
		if (Build.VERSION.SDK_INT < 19)
			type = WindowManager.LayoutParams.TYPE_PHONE;
		if (Build.VERSION.SDK_INT >= 19)
			type = WindowManager.LayoutParams.TYPE_TOAST;

		if (Build.VERSION.SDK_INT >= 23)
			type = WindowManager.LayoutParams.TYPE_PHONE;
		if (Build.VERSION.SDK_INT >= 26)
			type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		mParams.type = type;
		mParams.format = PixelFormat.RGBA_8888;
		// Not touch modal lets touches outside the small window reach the app beneath; not
		// focusable keeps key input with the app.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		mParams.x = 0;
		// The division runs first, so a height of 1920 gives 19 * 22 = 418, not 422. Because
		// gravity is CENTER_VERTICAL, y is an offset from the vertical centre.
		mParams.y = screen_height / 100 * 22;

		bar_touchY = screen_height / 100 * 22;
		// Sizes are converted from dp to pixels and truncated; at a density of 3.0 the ball is 135
		// px and the half-ball 66 px wide.
		floatPopWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mWidth, mContext.getResources().getDisplayMetrics());
		halfPopWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, mContext.getResources().getDisplayMetrics());
		mParams.width = floatPopWidth;
		mParams.height = floatPopWidth;

		// The half window is 22 dp wide but as tall as the ball, and it uses the same type, flags,
		// gravity and start position.
		halfParam = new WindowManager.LayoutParams();
		halfParam.width = halfPopWidth;
		halfParam.height = floatPopWidth;
		halfParam.x = 0;
		halfParam.y = screen_height / 100 * 22;
		halfParam.type = type;
		halfParam.flags = mParams.flags;
		halfParam.gravity = mParams.gravity;
		halfParam.format = PixelFormat.RGBA_8888;

		barView = LayoutInflater.from(mContext).inflate(R.layout.nb_sdk_bar, null);
		barFlayout = barView.findViewById(R.id.nb_sdk_bar_fl);
		kefuFlat = barView.findViewById(R.id.kefuFlayout);
		hideFlat = barView.findViewById(R.id.hideFlayout);
		strategyFlat = barView.findViewById(R.id.strategyFlayout);
		barBtn = barView.findViewById(R.id.nb_sdk_bar_btn);

		halfBarView = LayoutInflater.from(mContext).inflate(R.layout.nb_sdk_half_bar, null);
		halfBtn = halfBarView.findViewById(R.id.nb_sdk_half_bar_btn);

		btnparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// Starts with the ball on the left, so the half button overhangs the left edge.
		btnparams.setMargins(-halfPopWidth, 0, 0, 0);
		halfBtn.setLayoutParams(btnparams);

		menuLayout = barView.findViewById(R.id.nb_sdk_bar_menu_layout);
		mBarRed = barView.findViewById(R.id.barRed);
		mkefuRed = barView.findViewById(R.id.kefuRed);
		mHideRed = barView.findViewById(R.id.hideRed);

		mHalfBarRed = halfBarView.findViewById(R.id.halfBarRed);

		halfBtn.setOnTouchListener(halfBtnClick());
		barBtn.setOnTouchListener(barBtnClick());

		kefuFlat.setOnClickListener(kefuFlatClick());
		hideFlat.setOnClickListener(hideFlatClick());
		strategyFlat.setOnClickListener(strategyFlatClick());
	}

	// 客服
	private View.OnClickListener kefuFlatClick() {
		// Clears the half-ball, ball and customer-service dots (but not the hide dot), closes the
		// menu, and only then calls back.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				debug("客服点击事件");
				hideHalfBarRed();// 隐藏半月红点
				hideBarRed(); // 隐藏大球红点
				hideKefuRed(); // 隐藏客服红点
				hideMenuBar();
				lister.kefuCallback();
			}
		};
	}

	// 隐藏
	private View.OnClickListener hideFlatClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				debug("隐藏点击事件");
				removeBar();
				lister.hideCallback();
			}
		};
	}

	// 攻略
	private View.OnClickListener strategyFlatClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				debug("攻略点击事件");
				hideMenuBar(); // 攻略按钮点击时，立即隐藏菜单
				// A failure to start the activity is caught and ignored, and the menu is already
				// closed by then.
				try {
					Intent intent = new Intent(mContext, StrategyActivity.class);
					mContext.startActivity(intent);
				} catch (Exception ex) {
				}
			}
		};
	}

	// 半月点击监听
	private View.OnTouchListener halfBtnClick() {
		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				debug("半圆点击事件，即将操作：显示整圆，隐藏半圆");
				timeToSwitch();
				BELSANO.getInstance().showBar();
				BELSANO.getInstance().hideHalfBar();
				return false;
			}
		};
	}

	// 悬浮球点击监听
	private View.OnTouchListener barBtnClick() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					debug("接触");
					// Cancelling on each down and move keeps the ball from collapsing in the
					// middle of a gesture.
					mHideTimer.cancel();
					// While the menu is open the stored points are left alone, so no drag happens
					// and ACTION_UP judges the tap from the values kept earlier.
					if (!isShowMenu) {
						xDownInScreen = event.getRawX();
						yDownInScreen = event.getRawY();
						xInScreen = event.getRawX();
						yInScreen = event.getRawY();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mHideTimer.cancel();
					if (!isShowMenu) {
						debug("没有菜单，执行移动逻辑");
						// Dragging starts once either axis has moved more than 30px from the down
						// point. The check uses the position from the previous event, because
						// xInScreen and yInScreen are updated below it.
						if (Math.abs(xDownInScreen - xInScreen) > 30 || Math.abs(yDownInScreen - yInScreen) > 30) {
							debug("点击时，移动幅度过大，需要更新位置");
							// Centres the ball under the finger and turns raw y into an offset
							// from the centre: rawY 1200, ball height 135, screen 1920,
							// getBarHeight 0 gives 1200 - 67 - 960 = 173.
							bar_touchX = (int) event.getRawX() - barBtn.getWidth() / 2;
							bar_touchY = ((int) event.getRawY() - barBtn.getHeight() / 2) - (screen_height - getBarHeight()) / 2;
							mParams.x = bar_touchX;
							mParams.y = bar_touchY;
						}
						xInScreen = event.getRawX();
						yInScreen = event.getRawY();
						mWindowManager.updateViewLayout(barView, mParams);
					}
					break;
				case MotionEvent.ACTION_UP:
					debug("点击（抬起了手指）");
					// The tap limit of 20 px is below the drag limit of 30 px, so a move between
					// them counts as neither a tap nor a drag, and it still closes the menu and
					// snaps the ball.
					if (Math.abs(xDownInScreen - xInScreen) < 20 && Math.abs(yDownInScreen - yInScreen) < 20) {
						debug("点击，没移动球");
						if (isShowMenu) {
							debug("点击球，此时菜单是显示，操作：隐藏菜单");
							isShowMenu = false;
							menuLayout.setVisibility(View.GONE);
							mParams.width = floatPopWidth;
						} else {
							debug("点击球，此时菜单是未显示");
							// The window is widened to seven ball widths, 945 px for a 135 px
							// ball, to make room for the menu.
							mParams.width = floatPopWidth + floatPopWidth * 6;
							if (bar_touchX <= screen_width / 2) {
								debug("球在左，菜单在球右边");
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
								// Clearing the opposite rule with 0 is needed because the same
								// LayoutParams object keeps its rules from the previous opening.
								lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
								lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								lp.leftMargin = barBtn.getWidth() + 15;
								menuLayout.setLayoutParams(lp);
								RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) barFlayout.getLayoutParams();
								lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
								lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								barFlayout.setLayoutParams(lp2);
							} else {
								debug("球在右，菜单在球左边");
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();
								lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
								lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								lp.rightMargin = barBtn.getWidth() + 15;
								menuLayout.setLayoutParams(lp);
								RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) barFlayout.getLayoutParams();
								lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
								lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								barFlayout.setLayoutParams(lp2);
							}
							debug("此时操作：显示菜单");
							isShowMenu = true;
							menuLayout.setVisibility(View.VISIBLE);
						}
					} else {
						debug("移动了球");
						menuLayout.setVisibility(View.GONE);
						isShowMenu = false;
					}

					// On the left the two windows are updated in place. On the right, each window
					// is removed and added again with x set to the screen width, the half window
					// first.
					if (bar_touchX <= screen_width / 2) {
						debug("球在左边，更新布局");
						mParams.x = 0;
						mParams.y = bar_touchY;
						halfParam.x = 0;
						halfParam.y = bar_touchY;

						mWindowManager.updateViewLayout(halfBarView, halfParam);
						btnparams.setMargins(-halfPopWidth, 0, 0, 0);
						mWindowManager.updateViewLayout(barView, mParams);
					} else {
						debug("球在右边，更新布局");
						mParams.x = screen_width;
						mParams.y = bar_touchY;

						halfParam.x = screen_width;
						halfParam.y = bar_touchY;

						mWindowManager.removeViewImmediate(halfBarView);
						mWindowManager.addView(halfBarView, halfParam);

						btnparams.setMargins(0, 0, -halfPopWidth, 0);
						mWindowManager.removeViewImmediate(barView);
						mWindowManager.addView(barView, mParams);
					}
					// Every release restarts the 5 second countdown toward the half-ball.
					mHideTimer.start();
					break;
				}

				// Applied on every event, so a margin changed by the snap takes effect at once.
				halfBtn.setLayoutParams(btnparams);

				if (!isHalfBarCountdownDone) {
					mHideTimer.start();
				}

				return false;
			}

		};
	}

	private void timeToSwitch() {
		// Single 5 second countdown. onTick does nothing. Each call cancels and replaces the
		// previous timer object.
		if (mHideTimer != null) {
			mHideTimer.cancel();
		}
		mHideTimer = new CountDownTimer(5000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// If the menu is open or the ball is hidden when time runs out, nothing changes
				// and the flag stays as it was.
				if (!isShowMenu && barView.getVisibility() == View.VISIBLE) {
					debug("倒计时结束，将操作：隐藏整圆，显示半圆");
					BELSANO.getInstance().showHalfBar();
					BELSANO.getInstance().hideBar();
					isHalfBarCountdownDone = true;
				}
			}
		};

	}

	// 内容区顶部与可见区域顶部的差值
	private int getBarHeight() {
		// The content view's top is relative to its parent while frame.top comes from the visible
		// display frame, and the difference is 0 if either lookup throws.
		int statusBarHeight = 0;
		try {
			Rect frame = new Rect();
			((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int contentTop = ((Activity) mContext).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
			statusBarHeight = contentTop - frame.top;
		} catch (Exception ex) {
		}
		return statusBarHeight;
	}

	// 隐藏大球红点
	private void hideBarRed() {
		if (mBarRed != null) {
			mBarRed.setVisibility(View.GONE);
		}
	}

	// 隐藏半月按钮红点
	private void hideHalfBarRed() {
		if (mHalfBarRed != null) {
			mHalfBarRed.setVisibility(View.GONE);
		}
	}

	private void hideMenuBar() {
		debug("隐藏菜单hideMenuBar");
		isShowMenu = false;
		menuLayout.setVisibility(View.GONE);
		// Restores the one-ball width that opening the menu had widened to seven.
		mParams.width = floatPopWidth;
		mWindowManager.updateViewLayout(barView, mParams);
	}

	/**
	 * 创建悬浮球
	 */
	public void createBar() {
		// The timer is replaced on every call, but the isBarCreate guard keeps the views from
		// being added twice. Both windows exist from here on, and the half window starts
		// invisible.
		timeToSwitch();
		if (mWindowManager != null && !isBarCreate) {
			debug("创建悬浮球");
			isBarCreate = true;
			barView.setVisibility(View.VISIBLE);
			mWindowManager.addView(barView, mParams);
			halfBarView.setVisibility(View.INVISIBLE);
			mWindowManager.addView(halfBarView, halfParam);
			mHideTimer.start();
		}
	}

	/**
	 * 移除悬浮球
	 */
	public void removeBar() {
		// Removes both windows and cancels the countdown, so nothing swaps views after removal.
		if (mWindowManager != null && isBarCreate) {
			debug("移除悬浮球");
			isBarCreate = false;

			if (mWindowManager != null) {
				mWindowManager.removeView(barView);
				mWindowManager.removeView(halfBarView);
			}

			if (mHideTimer != null) {
				mHideTimer.cancel();
			}
		}
	}

	/**
	 * 隐藏整圆悬浮球
	 */
	public void hideBar() {
		if (barView != null && isBarCreate) {
			debug("隐藏整圆悬浮球");
			// INVISIBLE keeps the window attached, so showBar can bring it back without adding it
			// again.
			barView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示整圆悬浮球
	 */
	public void showBar() {
		if (barView != null && isBarCreate) {
			debug("显示整圆悬浮球");
			barView.setVisibility(View.VISIBLE);
			// mHideTimer is set here, because isBarCreate can only be true after createBar has
			// called timeToSwitch.
			mHideTimer.start();
		}
	}

	/**
	 * 隐藏半圆悬浮球
	 */
	public void hideHalfBar() {
		if (halfBarView != null && isBarCreate) {
			debug("隐藏半圆悬浮球");
			halfBarView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示半圆悬浮球
	 */
	public void showHalfBar() {
		if (halfBarView != null && isBarCreate) {
			debug("显示半圆悬浮球");
			halfBarView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示红点
	 */
	public void showKefuRed() {
		// Turns on three dots: half-ball, ball and customer service, but not the hide entry's dot.
		if (mHalfBarRed != null) {
			mHalfBarRed.setVisibility(View.VISIBLE);
		}

		if (mBarRed != null) {
			mBarRed.setVisibility(View.VISIBLE);
		}

		if (mkefuRed != null) {
			mkefuRed.setVisibility(View.VISIBLE);
		}
	}

	// 隐藏客服红点
	public void hideKefuRed() {
		if (mkefuRed != null) {
			mkefuRed.setVisibility(View.GONE);
		}
	}

	// 隐藏所有红点
	public void hideAllRed() {
		// Unlike hideKefuRed, this also clears the half-ball, ball and hide-entry dots.
		if (mHalfBarRed != null) {
			mHalfBarRed.setVisibility(View.GONE);
		}

		if (mBarRed != null) {
			mBarRed.setVisibility(View.GONE);
		}

		if (mkefuRed != null) {
			mkefuRed.setVisibility(View.GONE);
		}

		if (mHideRed != null) {
			mHideRed.setVisibility(View.GONE);
		}
	}
}
