/*
 * Shows a row of dot images, one per pager page, with the current page drawn in one image and the
 * rest in another. setPageCount must run before any page is selected, because onPageSelected reads
 * the dots back by child index and expects child i to be the ImageView for page i.
 */
package us.elrotro.colormatch.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.tools.Utils;

public class HelpPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	
	private Context context;
	/**
	 * Number of dots created; onPageSelected resets exactly this many children.
	 */
	private int mCount;
	
	//initial size of the views
	private final int SIZE = 12;
	
	public HelpPageIndicator(Context context) {
		super(context);
		this.context = context;
		prepare();
	}

	public HelpPageIndicator(Context context, int displayWidth) {
		super(context);
		this.context = context;
		prepare();
	}
	
	public HelpPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prepare();
	}

	public HelpPageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		prepare();
	}
	
	private void prepare() {
		//setup the view
		setGravity(Gravity.CENTER);
	}
	
	public void setPageCount(int c) {
		mCount = c;
		// One 12 dp square params object is shared by all dots; at density 2.0 that is 24 by 24
		// pixels.
		LayoutParams params = new LayoutParams(Utils.dpToPixels(context, SIZE), Utils.dpToPixels(context, SIZE));
		for (int i = 0; i < mCount; i ++) {
			ImageView indicator = new ImageView(context);
			indicator.setId(i);
			indicator.setLayoutParams(params);
			indicator.setAdjustViewBounds(true);
			// Page 0 starts marked, matching a pager that opens on its first page.
			if (i == 0) {
				indicator.setImageResource(R.drawable.pagninacja_01);
			} else {
				indicator.setImageResource(R.drawable.pagninacja_02);
			}
			// Inserting at index i keeps child order equal to page order.
			addView(indicator, i);
		}
		invalidate();
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int pos) {
		// Every dot is reset first, then the one at pos is marked, so exactly one is highlighted;
		// pos must be below the dot count.
		for (int i = 0; i < mCount; i++) {
			((ImageView) getChildAt(i)).setImageResource(R.drawable.pagninacja_02);
		}

		((ImageView) getChildAt(pos)).setImageResource(R.drawable.pagninacja_01);	
	}
	
}
