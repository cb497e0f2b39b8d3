/*
 * Stand-in for the SlidingMenu library (not served): a small working replacement. A FrameLayout
 * holding the menu (behind) and the content (above); showMenu() shows the menu and moves the
 * content aside, leaving behindOffset pixels of it on screen; showContent() hides the menu again.
 * The look settings (shadow, fade, canvas transformer, scroll scale, touch mode) are only kept.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;

	public interface CanvasTransformer {
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	private View mMenu;
	private View mContent;
	private boolean mMenuShowing;
	private int mBehindOffset;

	private int mShadowWidth;
	private int mShadowDrawableRes;
	private float mFadeDegree;
	private float mBehindScrollScale;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private CanvasTransformer mBehindCanvasTransformer;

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
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawableRes = resId;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mBehindCanvasTransformer = transformer;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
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
