/*
 * Shows the user's favourite colours, loaded from RAMModelManager, in a list, and lets the user
 * edit, delete or mail them. onCreateView finds the list and wires row taps, which open the colour
 * detail screen through MainActivity's custom back stack. onResume then reloads the data and
 * builds a fresh adapter, so onCreateView must have run first. The adapter gets this fragment as
 * its click listener, so each row's type and delete buttons reach onClick. From there they either
 * open a paint-type dialog that saves the choice, or collapse the row with an animation and then
 * remove it.
 */
package us.elrotro.colormatch.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuInflater;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

import us.elrotro.colormatch.android.MainActivity;
import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.adapter.FavouriteListAdapter;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.model.PaintTypeObjects;
import us.elrotro.colormatch.android.model.SlidingMenuItem;
import us.elrotro.colormatch.android.ram.RAMModelManager;

public class FavouritesFragment extends SherlockFragment implements View.OnClickListener{

	private ListView lvColors;
	private FavouriteListAdapter adapter;
	private ArrayList<FavouriteColor> colors;
	private RAMModelManager ram;
	private AlertDialog typeChooser;
	private TextView noItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the options-menu flag before super.onCreate so that onCreateOptionsMenu is called
		// for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Reloads the list and builds a new adapter on every resume, so changes made on other
		// screens (for example the detail screen) appear on return; passing this as listener
		// routes the row buttons to onClick.
		ram = RAMModelManager.getInstance(getSherlockActivity()); 
		colors = ram.getAllFavouriteColors();
		adapter = new FavouriteListAdapter(getSherlockActivity(), colors, this);
		lvColors.setAdapter(adapter);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_favourite, container, false);
		lvColors = (ListView) root.findViewById(R.id.lvColors);
		lvColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId) {
				// The row view carries its colour id as a tag under the R.string.color_id key.
				String id = (String) view.getTag(R.string.color_id);
				Log.v("COLOR_ID", id);
				Bundle extras = new Bundle();
				extras.putString("color_id", id);
				extras.putInt("activeItem", 3);
				((MainActivity) getSherlockActivity()).addFragmentToCustomBackStack(SlidingMenuItem.ItemFragment.COLOR_DETAIL, extras);
			}
		});
		noItem = (TextView)root.findViewById(R.id.tvNoItem);
		// When the adapter holds no items, ListView shows tvNoItem in place of the list.
		lvColors.setEmptyView(noItem);
		return root;
	}

	/*
	 * MENU
	 */
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
		// Resets the shared action bar on every menu creation: standard navigation, no tabs, title
		// and logo shown, home button enabled for the sliding menu.
		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_navbar));
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowCustomEnabled(false);
		bar.setTitle(getResources().getString(R.string.title_shopping_list));
		bar.setLogo(R.drawable.logo_sidebar);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setHomeButtonEnabled(true);
		bar.removeAllTabs();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		inflater.inflate(R.menu.menu_favourite, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		// The home button toggles the sliding menu and consumes the event.
		case android.R.id.home: 
			((SlidingFragmentActivity) getSherlockActivity()).toggle();
			return true;
		case R.id.action_mail:
			sendMail();
		}
		return super.onOptionsItemSelected(item);
	}

	private void sendMail() {
		
	    // A bare mailto: URI with no recipient, so the user fills in the address; if no app can
	    // take the chooser, the ActivityNotFoundException is swallowed and nothing happens.
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
	    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_subject));
	    i.putExtra(Intent.EXTRA_TEXT, makeFavouritesListForMail());
	    try {
	        startActivity(Intent.createChooser(i, getResources().getString(R.string.mail_choser)));
	    } catch (android.content.ActivityNotFoundException ex) {
	        
	    }
	}
	
	private String makeFavouritesListForMail() {
		// Reads the list again from ram rather than using the colors field. A typed colour "Red"
		// gives "• Red (<long type text>)\n", an untyped one "• Red\n", and an empty list gives an
		// empty string.
		ArrayList<FavouriteColor> favs = ram.getAllFavouriteColors();
		String mail = new String();
		for(FavouriteColor color: favs) {
			if(color.hasType()) {
				mail += "• " + color.getName() + " (" + color.getCheckedTypeTextLong() + ")" + "\n";
			}
			else {
				mail += "• " + color.getName() + "\n";
			}
		}
		return mail;
	}


	/*
	 * CLICK LISTENER
	 */
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// CHOOSE TYPE IN LIST
		case R.id.bType:
			// VALUES AND EVENT
			final FavouriteColor fav = (FavouriteColor) v.getTag();
			if (fav != null) {
				final PaintTypeObjects objects = fav.getTypeArray();
				// DIALOG CREATE
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getSherlockActivity());
				builder.setTitle("Wybierz typ farby");
				builder.setSingleChoiceItems(objects.getStringArrayLong(),
						objects.getCheckedType(), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								fav.setCheckedType(item);
								typeChooser.dismiss();
								ram.createOrUpdateFavourite(fav);
								adapter.notifyDataSetChanged();
							}
						});
				// DISSMIS AND CREATE
				if (typeChooser != null)
					typeChooser.dismiss();
				typeChooser = builder.create();
				// SHOW
				typeChooser.show();
				break;
			}
			break;
		// DELETE ITEM IN LIST
		case R.id.bDelete:

			// The delete button's tag holds the adapter position. ListView children cover only
			// visible rows, so the first visible position is subtracted: position 7 with 5 first
			// visible gives child 2.
			int pos = (Integer) v.getTag();
			
			final View view = lvColors.getChildAt(pos - lvColors
					.getFirstVisiblePosition());
			deleteCell(view, pos);
			break;

		default:
			break;
		}

	}
	
	
	
	
	/*
	 * INNER ANIMATION
	 */
	private void deleteCell(final View v, final int index) {
		Animation.AnimationListener al = new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// Runs after the collapse ends, so the row shrinks before its data goes; the
				// holder is flagged needInflate and the item at index is removed from the adapter.
				FavouriteListAdapter.ViewHolder vh = (FavouriteListAdapter.ViewHolder) v
						.getTag();
				vh.needInflate = true;
				adapter.removeColor(index);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		};
		collapse(v, al);
	}

	private void collapse(final View v, Animation.AnimationListener al) {

		// Height is captured once; each frame sets initial minus initial×t, so 120px at t=0.25
		// becomes 90. At t=1 the view is set GONE instead.
		final int initialHeight = v.getMeasuredHeight();
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1)
					v.setVisibility(View.GONE);
				else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework the animation resizes the view.
				return true;
			}
		};

		if (al != null)
			anim.setAnimationListener(al);

		// The collapse lasts 300 ms.
		anim.setDuration(300);
		v.startAnimation(anim);
	}


}
