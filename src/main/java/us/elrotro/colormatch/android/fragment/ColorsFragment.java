/*
 * Shows colour palettes as pages of a ViewPager, with arrow buttons, a title naming the current
 * palette and a help overlay, and opens a colour's detail screen when one is tapped. The pager has
 * an extra page at each end that copies the palette at the opposite end. When scrolling stops on
 * one of those pages, the listener jumps without animation to the matching real page, so browsing
 * wraps around. The add mode, favourites or painting toolbar, comes from the "addFavourite"
 * argument and decides the action bar style, the home button and what the detail screen does. The
 * current page lives in mPosition and is saved to private preferences when the fragment is
 * destroyed.
 */
package us.elrotro.colormatch.android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.Field;

import us.elrotro.colormatch.android.MainActivity;
import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.adapter.ColorDetailsListAdapter;
import us.elrotro.colormatch.android.adapter.PalettePagerAdapter;
import us.elrotro.colormatch.android.model.SlidingMenuItem;
import us.elrotro.colormatch.android.tools.FixedSpeedScroller;
import us.elrotro.colormatch.android.tools.HelpOverlayManager;
import us.elrotro.colormatch.android.tools.Utils;

public class ColorsFragment extends SherlockFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Name of the private preferences file that holds the last page under the key "page".
     */
    private static final String STATE_PREFS = "state_prefs";
    private PalettePagerAdapter paletteAdapter;
    /**
     * Null until first resolved in onCreateView or onCreateOptionsMenu; both resolve it the same
     * way and skip the work once it is set.
     */
    private ColorDetailsListAdapter.AddButonAction addAction;
    private ViewPager pagerPalette;
    /**
     * Pager page index; 0 also means not yet set, which is when onActivityCreated restores it from
     * preferences. It keeps its value across view re-creation while the fragment instance lives.
     */
    private int mPosition = 0;
    private ImageView ivLeft, ivRight;
    private TextView tvTitle;
    private RelativeLayout llHelpColors;

    public ColorsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SharedPreferences sharedPrefs = getSherlockActivity()
                .getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);

        // Needs addAction, which onCreateView has already resolved because it runs before this
        // method. The adapter also receives this fragment, which implements both listener
        // interfaces.
        paletteAdapter = new PalettePagerAdapter(getSherlockActivity(),
                addAction, 8, this);

        pagerPalette.setAdapter(paletteAdapter);

        // ////ustawienie pierwszej palety

        if (mPosition == 0) {
            // Without a saved page, index 1 is used, the first real palette, which skips the edge
            // copy at index 0.
            mPosition = sharedPrefs.getInt("page", 1);
        }

        // Jumps without animation; updatePallete then requests the same page again with animation.
        pagerPalette.setCurrentItem(mPosition, false);

        updatePallete();
    }

    /**
     * Lets the adapter save its own state, then commits mPosition synchronously so the next
     * onActivityCreated can restore it.
     */
    private void saveState() {

        
        paletteAdapter.mySaveState();
        SharedPreferences sharedPrefs = getSherlockActivity()
                .getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putInt("page", mPosition);

        edit.commit();

    }

    /**
     * Replaces ViewPager's private mScroller field by reflection with a FixedSpeedScroller that
     * uses a 500 ms duration and a decelerating interpolator of factor 2. Page changes, including
     * those from the arrow buttons, then animate at that fixed pace. If the field is absent or
     * cannot be set, the exception is swallowed and the pager keeps its default scroller.
     */
    private void postInitViewPager(ViewPager mPager) {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(
                    getSherlockActivity(), new DecelerateInterpolator(2f));
            scroller.setFixedDuration(500);
            mScroller.set(mPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_colors_list, container,
                false);
        pagerPalette = (ViewPager) root.findViewById(R.id.pagerColors);

        // Keeps up to ten pages on each side of the current one alive, so palettes are not rebuilt
        // while swiping.
        pagerPalette.setOffscreenPageLimit(10);
        postInitViewPager(pagerPalette);

        ivLeft = (ImageView) root.findViewById(R.id.bLeft);
        ivLeft.setOnClickListener(this);

        ivRight = (ImageView) root.findViewById(R.id.bRight);
        ivRight.setOnClickListener(this);

        tvTitle = (TextView) root.findViewById(R.id.tvTitle);

        llHelpColors = (RelativeLayout) root.findViewById(R.id.llHelpColorsList);
        llHelpColors.setOnClickListener(this);

        // The overlay is hidden unless HelpOverlayManager says it should still be shown; onClick
        // records it as shown once it is dismissed.
        if (!HelpOverlayManager
                .showOverlay(HelpOverlayManager.Overlay.COLORS_LIST)) {
            llHelpColors.setVisibility(View.GONE);
        }

        pagerPalette
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int pos) {
                        // The title is updated only here, so it follows the page the pager
                        // actually settles on.
                        mPosition = pos;

                        updatePalleteNavigationBar();

                    }

                    @Override
                    public void onPageScrolled(int position,
                            float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // wrap around from the edge pages to the real ones
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            // For an adapter count of 10, lastReal is 8. Settling on page 0 then
                            // jumps to page 8, and settling on page 9 jumps to page 1. Each jump
                            // changes the current item, so onPageSelected runs again and updates
                            // mPosition and the title.
                            int curr = pagerPalette.getCurrentItem();
                            int lastReal = pagerPalette.getAdapter().getCount() - 2;
                            if (curr == 0) {
                                pagerPalette.setCurrentItem(lastReal, false);
                            } else if (curr > lastReal) {
                                pagerPalette.setCurrentItem(1, false);
                            }
                        }

                    }
                });

        // Resolved here so it is set before onActivityCreated builds the adapter. Missing
        // arguments, or a missing flag, mean favourite mode.
        if (addAction == null) {
            if (getArguments() != null) {
                boolean addFav = getArguments()
                        .getBoolean("addFavourite", true);
                if (addFav) {
                    addAction = ColorDetailsListAdapter.AddButonAction.FAVOURITE;
                } else {
                    addAction = ColorDetailsListAdapter.AddButonAction.COLOR_TOOLBAR;

                }

            } else {
                addAction = ColorDetailsListAdapter.AddButonAction.FAVOURITE;
            }
        }
        return root;
    }

    // ////animacja przerzucania palet
    private void updatePallete() {

        pagerPalette.setCurrentItem(mPosition, true);
    }

    // ///update paleta w nav barze
    private void updatePalleteNavigationBar() {
        // Maps the page index to a palette title. Pages 1 to 8 show palettes 1 to 8, page 0 shows
        // palette 8 and page 9 shows palette 1, matching the edge copies. Any other index leaves
        // the title unchanged.
        switch (mPosition) {
        case 0:
            tvTitle.setText(getResources().getString(R.string.palette_8)
                    .toUpperCase());
            break;
        case 1:

            tvTitle.setText(getResources().getString(R.string.palette_1)
                    .toUpperCase());
            break;
        case 2:
            tvTitle.setText(getResources().getString(R.string.palette_2)
                    .toUpperCase());

            break;
        case 3:
            tvTitle.setText(getResources().getString(R.string.palette_3)
                    .toUpperCase());
            break;
        case 4:
            tvTitle.setText(getResources().getString(R.string.palette_4)
                    .toUpperCase());
            break;
        case 5:
            tvTitle.setText(getResources().getString(R.string.palette_5)
                    .toUpperCase());
            break;
        case 6:
            tvTitle.setText(getResources().getString(R.string.palette_6)
                    .toUpperCase());
            break;
        case 7:
            tvTitle.setText(getResources().getString(R.string.palette_7)
                    .toUpperCase());
            break;
        case 8:
            tvTitle.setText(getResources().getString(R.string.palette_8)
                    .toUpperCase());
            break;
        case 9:
            tvTitle.setText(getResources().getString(R.string.palette_1)
                    .toUpperCase());
            break;

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ActionBar bar = getSherlockActivity().getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.layout_navbar));

        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setTitle(getResources().getString(R.string.title_colors));
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowCustomEnabled(false);
        bar.setLogo(R.drawable.logo_icon);

        // Same resolution as in onCreateView; it is skipped once addAction is set.
        if (addAction == null) {
            if (getArguments() != null) {
                boolean addFav = getArguments()
                        .getBoolean("addFavourite", true);
                if (addFav) {
                    addAction = ColorDetailsListAdapter.AddButonAction.FAVOURITE;
                } else {
                    addAction = ColorDetailsListAdapter.AddButonAction.COLOR_TOOLBAR;

                }

            } else {
                addAction = ColorDetailsListAdapter.AddButonAction.FAVOURITE;
            }
        }

        // Favourite mode styles the bar as a top-level screen: sidebar logo, no up arrow, and a
        // clickable home button that opens the sliding menu. Toolbar mode keeps the up arrow set
        // above.
        switch (addAction) {
        case FAVOURITE:
            bar.setLogo(R.drawable.logo_sidebar);
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setHomeButtonEnabled(true);

            break;
        case COLOR_TOOLBAR:

            break;
        }

        bar.removeAllTabs();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home either toggles the sliding menu or acts as back, matching the look chosen in
            // onCreateOptionsMenu; the casts assume the host is MainActivity.
            switch (addAction) {
            case FAVOURITE:
                ((MainActivity) getSherlockActivity()).toggle();
                break;
            case COLOR_TOOLBAR:
                ((MainActivity) getSherlockActivity()).onBackPressed();
                break;
            }
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long rowId) {

        // The colour id is stored on each row view under the R.string.color_id tag key, not taken
        // from the adapter data.
        final String id = (String) view.getTag(R.string.color_id);
        Bundle extras = new Bundle();
        extras.putString("color_id", id);
        // Passes the mode and the active menu item on, so the detail screen keeps the same add
        // behaviour. Missing arguments mean favourite mode; activeItem defaults to 1.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        extras.putBoolean("addFavourite", args.getBoolean("addFavourite", true));
        extras.putInt("activeItem", args.getInt("activeItem", 1));

        ((MainActivity) getSherlockActivity()).addFragmentToCustomBackStack(
                SlidingMenuItem.ItemFragment.COLOR_DETAIL, extras);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bLeft:
            // The arrow buttons only move mPosition and animate. onPageSelected then writes back
            // the page the pager really shows, and the idle handler wraps around at the edges.
            mPosition--;

            updatePallete();

            break;
        case R.id.bRight:

            mPosition++;

            updatePallete();

            break;
        case R.id.llHelpColorsList:
            // Fades the overlay out and records it as shown, so the check in onCreateView hides it
            // next time.
            Utils.fadeOut(llHelpColors);
            HelpOverlayManager.setOverlayShowed(HelpOverlayManager.Overlay.COLORS_LIST);
            break;
        }
    }

    /**
     * True only in painting-toolbar mode, the mode in which home acts as back; favourite mode
     * returns false.
     */
    public boolean isUpFinishing() {
        boolean finishing = false;
        switch (addAction) {
        case FAVOURITE:
            break;
        case COLOR_TOOLBAR:
            finishing = true;
            break;
        }
        return finishing;
    }

    @Override
    public void onDestroy() {
        // Saves before calling super, while the activity and the adapter are still reachable.
        saveState();
        super.onDestroy();

    }

}
