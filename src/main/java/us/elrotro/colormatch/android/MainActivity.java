/*
 * Hosts a sliding side menu and one content fragment, tagged "mContent", which the other methods
 * look up by that tag. The first content screen is chosen by the "clazz" extra. A detail screen is
 * opened by starting another MainActivity instance on top, and a clear-backstack broadcast
 * finishes the stacked instances when the menu switches screens. For 600 ms after each resume the
 * window ignores touches and back presses are dropped. Activity results are passed to whichever
 * content fragment can use them.
 */
package us.elrotro.colormatch.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.WindowManager;

import com.actionbarsherlock.view.Window;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.CanvasTransformer;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Date;

import us.elrotro.colormatch.android.fragment.ColorDetailFragment;
import us.elrotro.colormatch.android.fragment.ColorsFragment;
import us.elrotro.colormatch.android.fragment.ContactFragment;
import us.elrotro.colormatch.android.fragment.FavouritesFragment;
import us.elrotro.colormatch.android.fragment.HelpFragment;
import us.elrotro.colormatch.android.fragment.MagnifyingFragment;
import us.elrotro.colormatch.android.fragment.MenuFragment;
import us.elrotro.colormatch.android.fragment.PaintingDetailFragment;
import us.elrotro.colormatch.android.fragment.PaintingGridFragment;
import us.elrotro.colormatch.android.fragment.ShopDetailFragment;
import us.elrotro.colormatch.android.fragment.ShopsFragment;
import us.elrotro.colormatch.android.model.SlidingMenuItem.ItemFragment;

public class MainActivity extends SlidingFragmentActivity {

	/**
	 * This is the menu list. It is either restored by the fragment manager or created fresh with
	 * the launch extras as its arguments.
	 */
	protected ListFragment mFrag;
	private Fragment mContent;
	/**
	 * br finishes this instance on a clear-backstack broadcast, but it is registered only while
	 * this instance sits under another one it started. brPush stays registered from onCreate until
	 * onDestroy.
	 */
	private BroadcastReceiver br, brPush;
	private IntentFilter intentFilter;

	/**
	 * These are the values of the "clazz" extra, read in onCreate and written by
	 * addFragmentToCustomBackStack. HelpDetailActivity uses the same numbers.
	 */
	private final int FRAGMENT_CAMERA = 0, FRAGMENT_SHOP_DETAIL = 1,
			FRAGMENT_COLOR_DETAIL = 2, FRAGMENT_PAINTING_DETAIL = 3,
			FRAGMENT_COLORS = 4, FRAGMENT_PAINTING = 5;

	private Handler mHandler;
	private Runnable mRunnable;
	private Runnable mTouchableRunnable;

	private Date startDate;
	/**
	 * TIME, in milliseconds, sets both the back-press guard in onBackPressed and how long the
	 * window stays untouchable after resume.
	 */
	private final int TIME = 600;

	/**
	 * Request codes for onActivityResult. 11 goes to the painting detail screen, and 22, 33 and 44
	 * go to the camera screen.
	 */
	private static final int REQUEST_ADD_COLOR = 11,
			IMAGE_FROM_GALLERY = 33,
			TAKE_IMAGE = 22, CROP_INTENT = 44;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intentFilter = new IntentFilter();
		intentFilter.addAction("us.elrotro.colormatch.intent.ACTION_CLEAR_BACKSTACK");
		br = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.v("onReceive", "Clearing in progress");
				MainActivity.this.finish();
			}
		};

		IntentFilter pushIntentFilter = new IntentFilter();
		pushIntentFilter
				.addAction("us.elrotro.colormatch.intent.ACTION_PUSH_NOTIFICATION");
		brPush = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.v("onReceive", "Clearing in progress");
				MainActivity.this.finish();
			}
		};
		// brPush is registered for the whole life of the activity and is unregistered in
		// onDestroy.
		registerReceiver(brPush, pushIntentFilter);

		// action bar overlay feature
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		Bundle extras = getIntent().getExtras();

		setBehindContentView(R.layout.menu_frame);
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		// A recreated activity keeps its restored menu, which keeps its marked item.
		mFrag = (ListFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		// A fresh MenuFragment is created only when none was restored, and it receives the launch
		// extras as its arguments.
		if (mFrag == null) {
			mFrag = new MenuFragment();
			if (extras != null) {
				mFrag.setArguments(extras);
			}
			t.replace(R.id.menu_frame, mFrag);
		}
		t.commit();

		// restore the content fragment after recreation
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		// The screen is chosen from "clazz", which defaults to the camera screen when there are no
		// extras or no such key. For example, clazz 2 gives a ColorDetailFragment that receives
		// every launch extra as its arguments.
		if (mContent == null) {
			int clazz = FRAGMENT_CAMERA;
			if (extras != null) {
				clazz = extras.getInt("clazz", FRAGMENT_CAMERA);
			}
			switch (clazz) {
			case FRAGMENT_CAMERA:
				mContent = new MagnifyingFragment();
				break;
			case FRAGMENT_SHOP_DETAIL:
				mContent = new ShopDetailFragment();
				mContent.setArguments(extras);
				break;
			case FRAGMENT_COLOR_DETAIL:
				mContent = new ColorDetailFragment();
				mContent.setArguments(extras);
				break;
			case FRAGMENT_PAINTING_DETAIL:
				mContent = new PaintingDetailFragment();
				mContent.setArguments(extras);
				break;
			case FRAGMENT_PAINTING:
				mContent = new PaintingGridFragment();
				break;
			case FRAGMENT_COLORS: {
				mContent = new ColorsFragment();
				mContent.setArguments(extras);

				break;
			}
			default:
				break;
			}
		}

		// set the Above View
		setContentView(R.layout.content_frame);
		// A restored content fragment is already in place.
		if (!mContent.isAdded()) {
			// The content is added under the tag "mContent", which onActivityResult,
			// onBackPressed, onSaveInstanceState and checkActionMode all use to find it again.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, mContent, "mContent").commit();
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.sliding_shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.8f);
		CanvasTransformer zoom = new CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The menu layer is scaled linearly around the canvas center: 0.85 when closed,
				// 0.925 when half open and 1.0 when fully open.
				float scale = (float) (percentOpen * 0.15 + 0.85);
				canvas.scale(scale, scale, canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		};
		sm.setBehindCanvasTransformer(zoom);
		sm.setBehindScrollScale(0.0f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		// changeFragment posts these runnables, and onStop and startNotTouchableWindow use them,
		// so they and the handler must exist before the first resume or menu click.
		mRunnable = new ToggleRunnable();
		mTouchableRunnable = new TouchRunnable();
		mHandler = new Handler();

		String message = getIntent().getStringExtra("push_message");
		if (message != null) {
			// Show the push message delivered with the intent

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Wiadomość");
			builder.setMessage(message);
			builder.setPositiveButton("OK", null);
			builder.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs the reverse of the slide-in animation used when a stacked instance was started.
		overridePendingTransition(R.anim.zoom_in_with_fade,
				R.anim.slide_out_right);
		Fragment f = getSupportFragmentManager().findFragmentByTag("mContent");

		switch (requestCode) {

		// A color-add result is passed on only when the current content is a
		// PaintingDetailFragment, and other content ignores it.
		case REQUEST_ADD_COLOR: {
			if (f instanceof PaintingDetailFragment) {
				((PaintingDetailFragment) f).onCustomActivityResult(
						requestCode, resultCode, data);
			}
			break;
		}

		// Crop, camera and gallery results all go to the camera screen, which tells them apart by
		// requestCode. Unmatched codes reach only super.
		case CROP_INTENT:
		case TAKE_IMAGE:
		case IMAGE_FROM_GALLERY:{
			if (f instanceof MagnifyingFragment) {
				((MagnifyingFragment) f).onCustomActivityResult(requestCode,
						resultCode, data);
			}
			break;
		}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Changes the fragment on item click of left drawer menu */
	public boolean changeFragment(ItemFragment fragmentClazz) {
		// The stacked instances are cleared first. Then the content is replaced under "mContent"
		// with a commit that tolerates saved state, and the menu is toggled 300 ms later. The
		// method returns true only for in-app screens. YOUTUBE opens an external viewer and
		// returns false, and any other value also returns false without changing the content.
		boolean res = false;
		clearMyBackStack();
		switch (fragmentClazz) {
		case COLORS_LIST: {
			final Bundle extras = new Bundle();
			extras.putBoolean("addFavourite", true);
			Fragment colorsFragment = new ColorsFragment();
			colorsFragment.setArguments(extras);
			this.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, colorsFragment, "mContent")
					.commitAllowingStateLoss();
			mHandler.postDelayed(mRunnable, 300);
			res = true;
			break;
		}

		case CAMERA: {
			Fragment cameraFragmnet = new MagnifyingFragment();
			this.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, cameraFragmnet, "mContent")
					.commitAllowingStateLoss();
			mHandler.postDelayed(mRunnable, 300);
			res = true;
			break;
		}

		case PAINTING: {
			Fragment paintingGridFragment = new PaintingGridFragment();
			this.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, paintingGridFragment,
							"mContent").commitAllowingStateLoss();
			mHandler.postDelayed(mRunnable, 300);
			res = true;
			break;
		}

		case SHOPS_LIST: {
			Fragment shopsFragment = new ShopsFragment();
			this.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, shopsFragment, "mContent")
					.commitAllowingStateLoss();
			mHandler.postDelayed(mRunnable, 300);
			res = true;
			break;
		}

		case SHOPPING_LIST: {
			Fragment shoppingListsFragment = new FavouritesFragment();
			this.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, shoppingListsFragment,
							"mContent").commitAllowingStateLoss();
			mHandler.postDelayed(mRunnable, 300);
			res = true;
			break;
		}

		case CONTACT: {
			Fragment contactFragment = new ContactFragment();
			this.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, contactFragment, "mContent")
					.commitAllowingStateLoss();
			mHandler.postDelayed(mRunnable, 300);
			res = true;
			break;
		}

		case HELP: {
			Fragment helpFragment = new HelpFragment();
			this.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content_frame, helpFragment, "mContent")
					.commitAllowingStateLoss();
			mHandler.postDelayed(mRunnable, 300);
			res = true;
			break;
		}

		case YOUTUBE: {
			String video_path = "http://www.youtube.com/user/ExampleChannel";

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(video_path));

			startActivity(intent);
			break;
		}

		}
		return res;
	}

	@Override
	public void onBackPressed() {

		// Measures the time since the last onResume. A press within TIME (600 ms) does nothing at
		// all.
		Date endDate = new Date();

		long checkTime = endDate.getTime() - startDate.getTime();
		if (checkTime > TIME) {
			Fragment f = this.getSupportFragmentManager()
					.findFragmentByTag("mContent");
			boolean goBack;
			// On top-level screens, back first opens a closed menu, and only a press with the menu
			// already showing goes back. A ColorsFragment whose isUpFinishing is true goes back at
			// once. Any other content, such as a detail screen, first closes an open menu and
			// otherwise goes back.
			if (f instanceof ColorsFragment) {
				if (((ColorsFragment) f).isUpFinishing()) {
					goBack = true;
				} else {
					goBack = !openSlidingMenu();
				}
			} else if (f instanceof MagnifyingFragment) {
				goBack = !openSlidingMenu();
			} else if (f instanceof PaintingGridFragment) {
				goBack = !openSlidingMenu();
			} else if (f instanceof ShopsFragment) {
				goBack = !openSlidingMenu();
			} else if (f instanceof FavouritesFragment) {
				goBack = !openSlidingMenu();
			} else if (f instanceof HelpFragment) {
				goBack = !openSlidingMenu();
			} else if (f instanceof ContactFragment) {
				goBack = !openSlidingMenu();
			} else {
				goBack = !closeSlidingMenu();
			}

			if (goBack) {
				super.onBackPressed();

				// Leaving a detail screen, or a ColorsFragment that is finishing upward, plays the
				// reverse of the slide-in animation.
				if (f instanceof ShopDetailFragment) {
					overridePendingTransition(R.anim.zoom_in_with_fade,
							R.anim.slide_out_right);
				} else if (f instanceof ColorDetailFragment) {
					overridePendingTransition(R.anim.zoom_in_with_fade,
							R.anim.slide_out_right);
				} else if (f instanceof PaintingDetailFragment) {
					overridePendingTransition(R.anim.zoom_in_with_fade,
							R.anim.slide_out_right);
				} else if (f instanceof ColorsFragment) {
					if (((ColorsFragment) f).isUpFinishing()) {
						overridePendingTransition(R.anim.zoom_in_with_fade,
								R.anim.slide_out_right);
					}
				}
			}
		}
	}

	/** Opens the Sliding Menu if it is closed */
	private boolean openSlidingMenu() {
		// Returns true only when this call opened the menu, so onBackPressed treats the press as
		// used up.
		boolean res = false;
		if (getSlidingMenu().isMenuShowing()) {

		} else {
			getSlidingMenu().showMenu();
			res = true;
		}
		return res;
	}

	/** Closes the Sliding Menu if it is opened */
	private boolean closeSlidingMenu() {
		// Returns true only when this call closed the menu.
		boolean res = false;
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
			res = true;
		}
		return res;
	}

	
	/**
	 * Stacks a detail screen by starting a new MainActivity whose args carry the matching "clazz".
	 * It then registers br, so this instance finishes when a later menu switch broadcasts the
	 * clear action. COLORS_LIST uses startActivityForResult with REQUEST_ADD_COLOR so the result
	 * comes back through onActivityResult here.
	 */
	public void addFragmentToCustomBackStack(ItemFragment clazz, Bundle args) {
		Intent i = new Intent(this, MainActivity.class);

		switch (clazz) {
		case SHOP_DETAIL: {
			if (args != null) {
				args.putInt("clazz", FRAGMENT_SHOP_DETAIL);
			}
			break;
		}
		case PAINTING_DETAIL: {
			if (args != null) {
				args.putInt("clazz", FRAGMENT_PAINTING_DETAIL);
			}
			break;
		}
		case COLOR_DETAIL: {
			if (args != null) {
				args.putInt("clazz", FRAGMENT_COLOR_DETAIL);
			}
			break;
		}
		case COLORS_LIST: {
			if (args != null) {
				args.putInt("clazz", FRAGMENT_COLORS);
				i.putExtras(args);
				startActivityForResult(i, REQUEST_ADD_COLOR);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.zoom_out_with_fade);
				registerReceiver(br, intentFilter);
				return;
			}
			break;
		}

		}

		i.putExtras(args);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.zoom_out_with_fade);
		registerReceiver(br, intentFilter);
	}

	/**
	 * Every instance that currently has br registered finishes. The resumed one unregistered br in
	 * onResume, so it stays.
	 */
	private void clearMyBackStack() {

		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("us.elrotro.colormatch.intent.ACTION_CLEAR_BACKSTACK");
		sendBroadcast(broadcastIntent);
	}

	//
	//
	// POMOCNICZE KLASY RUNNABLE
	//
	//

	private class ToggleRunnable implements Runnable {
		/**
		 * Toggles the sliding menu. changeFragment runs it 300 ms after switching content.
		 */
		public void run() {
			toggle();
		}
	}

	private class TouchRunnable implements Runnable {
		public void run() {
			// Lets touches through again once TIME has passed after resume.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept for onCreate, so a recreated activity shows the screen last chosen in the menu.
		getSupportFragmentManager().putFragment(outState, "mContent",
				getSupportFragmentManager().findFragmentByTag("mContent"));
	}

	@Override
	protected void onStop() {
		// Drops any pending toggle or touch-restore. If a touch-restore is dropped, onResume sets
		// the flag again and posts a new one.
		super.onStop();
		mHandler.removeCallbacks(mRunnable);
		mHandler.removeCallbacks(mTouchableRunnable);
	}

	/**
	 * Blocks all touches on the window and posts their restore after TIME ms, so the screen stays
	 * inert while it appears.
	 */
	private void startNotTouchableWindow() {
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		mHandler.postDelayed(mTouchableRunnable, TIME);
	}

	@Override
	protected void onResume() {
		// Unregistering br when this instance becomes visible keeps the clear broadcast from
		// finishing the screen the user is on. The exception raised when br was never registered
		// is caught.
		try{
			unregisterReceiver(br);
		}catch (IllegalArgumentException e) { e.printStackTrace(); }
		
		startDate = new Date();
		startNotTouchableWindow();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// br may not be registered at this point, so its exception is ignored silently.
		unregisterReceiver(brPush);

		try{
			unregisterReceiver(br);
		}catch (IllegalArgumentException e) {}
		super.onDestroy();
	}

	/**
	 * Only a MagnifyingFragment has an action mode to end here. For any other content the call
	 * does nothing.
	 */
	public void checkActionMode() {
		Fragment f = this.getSupportFragmentManager()
				.findFragmentByTag("mContent");
		if (f instanceof MagnifyingFragment) {
			((MagnifyingFragment) f).dissableActionMode();
		}
	}
}
