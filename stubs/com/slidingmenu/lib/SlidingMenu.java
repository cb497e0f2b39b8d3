/*
 * Stand-in for the SlidingMenu library (not served): a small working replacement. A FrameLayout
 * holding the menu (behind) and the content (above); showMenu() shows the menu and moves the
 * content aside, leaving behindOffset pixels of it on screen; showContent() hides the menu again.
 * With TOUCHMODE_MARGIN, a finger that goes down within MARGIN_DP of the left edge while the menu
 * is hidden and moves right opens the menu. The look settings (shadow, fade, canvas transformer,
 * scroll scale) are not kept.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;

	private static final float MARGIN_DP = 48;

	public interface CanvasTransformer {
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	private View mMenu;
	private View mContent;
	private boolean mMenuShowing;
	private int mBehindOffset;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	private float mDownX;
	private boolean mEdgeDown;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The menu, drawn under the content; hidden until showMenu(). */
	public void setMenu(View menu) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = menu;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = mBehindOffset;
		addView(menu, 0, lp);
		update();
	}

	/** The content, drawn over the menu. */
	public void setContent(View content) {
		if (mContent != null)
			removeView(mContent);
		mContent = content;
		addView(content);
		update();
	}

	public void showMenu() {
		mMenuShowing = true;
		update();
	}

	public void showContent() {
		mMenuShowing = false;
		update();
	}

	public void toggle() {
		if (mMenuShowing)
			showContent();
		else
			showMenu();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** Width of the content left on screen while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		if (mMenu != null) {
			LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
			lp.rightMargin = mBehindOffset;
			mMenu.setLayoutParams(lp);
		}
		update();
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
	}

	public void setBehindScrollScale(float scale) {
	}

	/**
	 * Any mode other than TOUCHMODE_MARGIN turns edge swipes off here, whereas the library also
	 * has a full-screen mode.
	 */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return edgeSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Takes the gesture from its start when a finger goes down in the margin on no view.
		return edgeSwipe(ev) || mEdgeDown;
	}

	/** True when a finger that went down in the left margin, menu hidden, has moved right. */
	private boolean edgeSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			// Swiping only opens the menu here, while the library also lets the content be dragged
			// back to close it.
			mEdgeDown = !mMenuShowing && mTouchModeAbove == TOUCHMODE_MARGIN
					&& mDownX <= MARGIN_DP * getResources().getDisplayMetrics().density;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mEdgeDown && ev.getX() - mDownX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mEdgeDown = false;
				showMenu();
				return true;
			}
			return false;
		default:
			mEdgeDown = false;
			return false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The content's shift depends on the width, known only now.
		update();
	}

	private void update() {
		if (mMenu != null)
			mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
		if (mContent != null)
			mContent.setTranslationX(mMenuShowing ? Math.max(0, getWidth() - mBehindOffset) : 0);
	}
}
