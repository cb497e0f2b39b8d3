/*
 * Feeds a ViewPager with one help screen per list entry, building each page's views in code. The
 * pager calls getCount for the total and instantiateItem to build and attach a page as it nears
 * the screen. It calls isViewFromObject to match the returned key to its view, and destroyItem to
 * detach that view again. The page's LinearLayout itself serves as the key, so the same object is
 * added, returned and later removed.
 */
package us.elrotro.colormatch.android.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import us.elrotro.colormatch.android.model.HelpPage;
import us.elrotro.colormatch.android.tools.Utils;

/**
 * One page per HelpPage: title, icon and description, one under the other.
 */
public class HelpPagerAdapter extends PagerAdapter {

	/**
	 * Held as given, not copied, so the caller's later changes to the list show in getCount.
	 */
	private ArrayList<HelpPage> pages;

	public HelpPagerAdapter(ArrayList<HelpPage> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		Context context = collection.getContext();
		HelpPage page = pages.get(position);
		// 16 dp in pixels for this screen's density, used for the page's outer padding and the gap
		// above and below the icon.
		int padding = Utils.dpToPixels(context, 16);

		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setPadding(padding, padding, padding, padding);

		TextView tvTitle = new TextView(context);
		tvTitle.setText(page.getTitle());
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		tvTitle.setGravity(Gravity.CENTER);
		view.addView(tvTitle);

		ImageView ivIcon = new ImageView(context);
		ivIcon.setImageResource(page.getIconResource());
		ivIcon.setPadding(0, padding, 0, padding);
		view.addView(ivIcon);

		TextView tvDesc = new TextView(context);
		tvDesc.setText(page.getDesc());
		tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvDesc.setGravity(Gravity.CENTER);
		view.addView(tvDesc);

		((ViewPager) collection).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object is always the view that instantiateItem returned, so identity is enough.
		return view == ((View) object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
