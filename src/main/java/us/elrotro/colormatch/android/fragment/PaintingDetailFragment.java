/*
 * Shows one painting loaded from the app's assets, lets the user pick palette colors from a
 * toolbar and apply them to the painting's shapes, and shares a rendered copy to Facebook.
 * onCreateView wires the views, onActivityCreated loads the image, its JSON shape data, the data
 * managers and the temp file, and onResume rebuilds the toolbar and restores this painting's saved
 * colors, which onPause writes back. Sharing renders a bitmap and saves it as a JPEG first. It
 * then either shows the upload dialog or triggers a Facebook login, and onSessionStateChange
 * finishes that path by opening the dialog once the session opens.
 */
package us.elrotro.colormatch.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

import us.elrotro.colormatch.android.CustomProgressDialogFactory;
import us.elrotro.colormatch.android.MainActivity;
import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.db.DatabaseManager;
import us.elrotro.colormatch.android.model.FavouriteColor;
import us.elrotro.colormatch.android.model.PaintingColor;
import us.elrotro.colormatch.android.model.PaintingColorsForPicture;
import us.elrotro.colormatch.android.model.PaintingObject;
import us.elrotro.colormatch.android.model.SlidingMenuItem.ItemFragment;
import us.elrotro.colormatch.android.ram.RAMModelManager;
import us.elrotro.colormatch.android.tools.ConnectivityTools;
import us.elrotro.colormatch.android.tools.FileCache;
import us.elrotro.colormatch.android.tools.HelpOverlayManager;
import us.elrotro.colormatch.android.tools.HelpOverlayManager.Overlay;
import us.elrotro.colormatch.android.tools.JsonParser;
import us.elrotro.colormatch.android.tools.Utils;
import us.elrotro.colormatch.android.view.PaintingImageView;

/**
 * Android calls onCreate, onCreateView, onActivityCreated and onResume in that order, so the views
 * set in onCreateView exist when onActivityCreated and onResume use them. The fragment itself is
 * the click listener for the add-color button and both help overlays.
 */
public class PaintingDetailFragment extends SherlockFragment implements OnClickListener {

	/**
	 * Size argument passed to makeBitmapWithSize when rendering the image to share.
	 */
	private static final int SHARE_SIZE = 640;

	private LoginButton facebookButton;
	/**
	 * Mirrors the last session state seen by onSessionStateChange: true after an opened state,
	 * false after a closed one.
	 */
	private boolean isLoggedIn = false;
	/**
	 * Set when share() had to start a login, so that the upload dialog opens as soon as the
	 * session reaches an opened state.
	 */
	private boolean facebookClicked = false;
	private UiLifecycleHelper uiHelper;
	/**
	 * Created together with uploadTask in sharePicture; cancelling the dialog cancels the task,
	 * and the request callback dismisses the dialog.
	 */
	private Dialog uploadDialog;
	private RequestAsyncTask uploadTask;
	/**
	 * Holds the painting.jpg file obtained from FileCache, not a directory; getTempFile returns it
	 * after making sure it exists.
	 */
	private File PHOTO_TEMP_DIR;

	private PaintingImageView ivPaintingImageView;
	private LinearLayout llToolbar;
	/**
	 * Toolbar color items from the latest initToolbar call; the click handlers walk it to uncheck
	 * every item except the one tapped.
	 */
	private ArrayList<LinearLayout> ivArrayColors;
	private String imageName;
	private ImageView bAddColor;
	private DatabaseManager db;
	private RAMModelManager ram;
	private PhotoViewAttacher mAttacher;
	private RelativeLayout llHelpPaintingAddColor;
	private RelativeLayout llHelpPaintingDetail;

	/**
	 * Publish permission that sharePicture checks for before it uploads.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Passed to UiLifecycleHelper so that Facebook session changes reach onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu would not be called for this fragment.
		setHasOptionsMenu(true);

		// UiLifecycleHelper only works if every lifecycle callback below forwards to it, including
		// onActivityResult for the login result.
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Requires an "image_name" argument; the same name selects the .png and .json assets and
		// is the key for the saved colors.
		imageName = getArguments().getString("image_name");
		InputStream is = null;
		try
		{
			is = getSherlockActivity().getAssets().open(imageName + ".png");
			ivPaintingImageView.setImageDrawable(Drawable.createFromStream(is, null));
			is.close();
			ivPaintingImageView.setPaintingData(makeShapeArrayFromJSON(imageName));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		db = DatabaseManager.getInstance(getSherlockActivity());
		ram = RAMModelManager.getInstance(getSherlockActivity());

		FileCache cache = new FileCache(getSherlockActivity());
		// Must be set before share() runs, because getTempFile reads this field.
		PHOTO_TEMP_DIR = cache.getFile("painting.jpg");
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Colors saved for this painting by an earlier onPause, or null if there are none yet.
		PaintingColorsForPicture colors = db.getColorsForPictureWithId(imageName);
		ArrayList<PaintingColor> toolbarColors = ram.getAllPaintingColors();

		// The toolbar is emptied and the add button put back first, so the button stays leftmost
		// and color items from an earlier resume are not added twice.
		llToolbar.removeAllViews();
		llToolbar.addView(bAddColor);

		if (colors != null && colors.getColorsForPicture() != null)
		{
			ivPaintingImageView.setColorsList(colors.getColorsForPicture());
		}

		initToolbar(toolbarColors);

		// The session may have opened or closed while the fragment was paused, so isLoggedIn is
		// synced here.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed()))
		{
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Snapshot of the colors currently used in the view, stored under imageName so that
		// onResume can restore them.
		PaintingColorsForPicture colors = new PaintingColorsForPicture(imageName, ivPaintingImageView.getAllColorsUsedInPicture());
		db.createOrUpdateColorsForPicture(colors);

		uiHelper.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * Appends one item per palette color after the add button. A null list leaves only the button
	 * and keeps the previous ivArrayColors.
	 */
	private void initToolbar(ArrayList<PaintingColor> tbColors)
	{
		if (tbColors != null)
		{
			ivArrayColors = new ArrayList<LinearLayout>();
			for (PaintingColor c : tbColors)
			{
				LinearLayout rl = makeImageViewWithColor(c);
				llToolbar.addView(rl);
				ivArrayColors.add(rl);
			}
			llToolbar.invalidate();
		}
	}

	/**
	 * Inflates one toolbar item. Its tags hold the checked flag, the int color and the
	 * PaintingColor object, and both listeners read state from these tags.
	 */
	private LinearLayout makeImageViewWithColor(PaintingColor color)
	{
		LinearLayout rlItem = (LinearLayout) ((LayoutInflater) getSherlockActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolbar_item_color, null);
		ImageView iv = (ImageView) rlItem.findViewById(R.id.ivItem);
		iv.setImageDrawable(new ColorDrawable(color.getColor()));
		rlItem.setTag(R.string.checked_id, false);
		rlItem.setTag(R.string.color_id, color.getColor());
		rlItem.setTag(R.string.color_object_id, color);

		rlItem.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping a checked item unchecks it and clears the active color. Tapping an
				// unchecked item makes its color active and unchecks all the others, so at most
				// one item stays checked.
				boolean checked = (Boolean) v.getTag(R.string.checked_id);
				int color = (Integer) v.getTag(R.string.color_id);
				if (checked)
				{
					v.setBackgroundResource(R.drawable.list_selector);
					v.setTag(R.string.checked_id, false);
					ivPaintingImageView.clearActiveColor();
				}
				else
				{
					v.setBackgroundColor(getResources().getColor(R.color.pressed_niebieskoniebieski));
					v.setTag(R.string.checked_id, true);
					ivPaintingImageView.setActiveColor(color);

					for (LinearLayout iv : ivArrayColors)
					{
						if (!iv.equals(v))
						{
							iv.setBackgroundResource(R.drawable.list_selector);
							iv.setTag(R.string.checked_id, false);
						}
					}
				}
			}
		});

		// Selects the item just as a tap would, then asks whether to delete it. Returning true
		// consumes the long press, so no click event follows it.
		rlItem.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				int color = (Integer) v.getTag(R.string.color_id);
				final PaintingColor object = (PaintingColor) v.getTag(R.string.color_object_id);
				v.setBackgroundColor(getResources().getColor(R.color.pressed_niebieskoniebieski));
				v.setTag(R.string.checked_id, true);
				ivPaintingImageView.setActiveColor(color);

				for (LinearLayout iv : ivArrayColors)
				{
					if (!iv.equals(v))
					{
						iv.setBackgroundResource(R.drawable.list_selector);
						iv.setTag(R.string.checked_id, false);
					}
				}
				showDeleteDialog(v, object);
				return true;
			}
		});

		return rlItem;
	}

	/**
	 * Only OK deletes the color; Cancel just closes the dialog.
	 */
	private void showDeleteDialog(final View v, final PaintingColor object)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		builder.setTitle("Usuń kolor");
		builder.setMessage(getResources().getString(R.string.action_delete_confirm));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				deleteColor(v, object);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	/**
	 * The color is removed from the RAM model only when the collapse animation ends, so the item
	 * shrinks first. The view itself stays in the toolbar as GONE, and in ivArrayColors, until the
	 * toolbar is rebuilt.
	 */
	private void deleteColor(View v, final PaintingColor object)
	{
		AnimationListener listener = new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				ram.deletePainting(object);
			}
		};
		ivPaintingImageView.clearActiveColor();
		collapse(v, listener);
	}

	/**
	 * Shrinks the view's width linearly over 300 ms. For example, with a measured width of 120, at
	 * interpolated time 0.25 the width is 120 - 30 = 90. At time 1 the view is set to GONE instead
	 * of width 0. willChangeBounds returns true because the layout width changes on every frame.
	 */
	private void collapse(final View v, AnimationListener listener)
	{
		final int initialWidth = v.getMeasuredWidth();
		Animation anim = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				if (interpolatedTime == 1)
				{
					v.setVisibility(View.GONE);
				}
				else
				{
					v.getLayoutParams().width = initialWidth - (int) (initialWidth * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};
		if (listener != null)
		{
			anim.setAnimationListener(listener);
		}
		anim.setDuration(300);
		v.startAnimation(anim);
	}

	/**
	 * Reads "<imageName>.json" from assets and hands the text to JsonParser.
	 */
	private PaintingObject makeShapeArrayFromJSON(String imageName) throws IOException
	{
		String jsonString = openFile(imageName + ".json");

		return JsonParser.parsePaintingShapes(getSherlockActivity(), jsonString);
	}

	/**
	 * Copies the asset into a string, decoding it as UTF-8 in 1024-char chunks. Read errors are
	 * only printed, so the caller may get partial text. If the asset cannot be opened, the writer
	 * is never created and the method returns null. Only closing the stream can throw IOException
	 * out of this method.
	 */
	private String openFile(String name) throws IOException
	{
		InputStream is = null;
		Writer writer = null;
		try
		{
			is = getSherlockActivity().getAssets().open(name);
			writer = new StringWriter();

			char[] buffer = new char[1024];
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1)
			{
				writer.write(buffer, 0, n);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (is != null)
			{
				is.close();
			}
		}
		return writer != null ? writer.toString() : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_painting_detail, container, false);
		ivPaintingImageView = (PaintingImageView) root.findViewById(R.id.ivCanvas);
		// The attacher handles zoom and pan, and passes matrix changes and photo taps on to the
		// painting view.
		mAttacher = new PhotoViewAttacher(ivPaintingImageView);
		mAttacher.setOnMatrixChangeListener(ivPaintingImageView);
		mAttacher.setOnPhotoTapListener(ivPaintingImageView);

		bAddColor = (ImageView) root.findViewById(R.id.bAddColor);
		bAddColor.setOnClickListener(this);
		llToolbar = (LinearLayout) root.findViewById(R.id.llToolbar);

		llHelpPaintingAddColor = (RelativeLayout) root.findViewById(R.id.llHelpPaintingAddColor);
		llHelpPaintingAddColor.setOnClickListener(this);

		llHelpPaintingDetail = (RelativeLayout) root.findViewById(R.id.llHelpPaintingDetail);
		llHelpPaintingDetail.setOnClickListener(this);
		
		// The add-color help overlay is hidden once it has been marked as shown. The detail
		// overlay's visibility is changed only in onCustomActivityResult.
		if (!HelpOverlayManager.showOverlay(Overlay.PAINTING_ADD_COLOR))
		{
			llHelpPaintingAddColor.setVisibility(View.GONE);
		}

		facebookButton = (LoginButton) root.findViewById(R.id.authButton);
		// Binds the login button to this fragment so the login result comes back through
		// onActivityResult.
		facebookButton.setFragment(this);
		
		return root;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Restyles the action bar each time this fragment's menu is created, removing tabs and
		// using standard navigation.
		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_black_alpha_light));
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowCustomEnabled(false);
		bar.setTitle(getResources().getString(R.string.title_painting));
		bar.setLogo(R.drawable.logo_icon);
		bar.removeAllTabs();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		inflater.inflate(R.menu.menu_painting, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up navigation behaves like the back button.
				getSherlockActivity().onBackPressed();
				return true;
			case R.id.action_share:
				share();
				return true;
			case R.id.action_add_to_fav:
				addToFav();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Adds every palette color held in the RAM model as a favourite, not just the colors used in
	 * this painting. The toast is shown whether the list is empty or not.
	 */
	private void addToFav()
	{
		ArrayList<PaintingColor> addToFav = ram.getAllPaintingColors();
		for (PaintingColor color : addToFav)
		{
			FavouriteColor favColor = new FavouriteColor(color);
			ram.createOrUpdateFavourite(favColor);
		}
		Toast.makeText(getSherlockActivity(), getSherlockActivity().getResources().getString(R.string.toast_fav_added), Toast.LENGTH_SHORT).show();
	}

	private void share()
	{
		// The bitmap is written to the temp file before any login or upload, so the file is ready
		// whenever sharePicture reads it.
		Bitmap painting = ivPaintingImageView.makeBitmapWithSize(SHARE_SIZE);
		saveOutput(painting);
		if (isLoggedIn)
		{
			facebookClicked = false;
			showUploadDialod();
		}
		else
		{
			if (ConnectivityTools.isOnline(getActivity()))
			{
				facebookClicked = true;
				// Starts the Facebook login through the button; the flow continues in
				// onSessionStateChange because facebookClicked is now set.
				facebookButton.performClick();
			}
			else
			{
				Toast.makeText(getSherlockActivity().getApplicationContext(), getResources().getString(R.string.error_no_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showUploadDialod()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
		builder.setTitle(getResources().getString(R.string.title_facebook_upload));
		builder.setMessage(getResources().getString(R.string.title_facebook_upload_body));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Connectivity is checked again on OK, since it may have changed while the dialog
				// was open.
				if (ConnectivityTools.isOnline(getSherlockActivity()))
				{
					sharePicture();
				}
				else
				{
					Toast.makeText(getSherlockActivity().getApplicationContext(), getResources().getString(R.string.error_no_connection), Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNeutralButton("Cancel", null);
		builder.show();
	}

	/**
	 * Does nothing when there is no active session. If publish_actions is missing, it only
	 * requests the permission and starts no upload in that call.
	 */
	private void sharePicture()
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			List<String> permissions = session.getPermissions();
			if (!isSubsetOf(PERMISSIONS, permissions))
			{
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
			}
			else
			{
				Request.Callback callback = new Request.Callback()
				{
					@Override
					public void onCompleted(Response response)
					{
						if (uploadDialog.isShowing())
						{
							uploadDialog.dismiss();
						}
						// Any request error is reported with the error_find_file message.
						FacebookRequestError error = response.getError();
						if (error != null)
						{
							Toast.makeText(getSherlockActivity().getApplicationContext(), getResources().getString(R.string.error_find_file),
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.success_upload), Toast.LENGTH_LONG)
									.show();
							Log.v("FACEBOOK_SESSION", "uploaded");
						}
					}
				};
				Request request = null;
				try
				{
					// If the temp file cannot be found, a toast is shown and the method returns
					// before any dialog or task is created.
					request = Request.newUploadPhotoRequest(session, getTempFile(), callback);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					Toast.makeText(getSherlockActivity().getApplicationContext(), getResources().getString(R.string.error_find_file), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				Bundle params = request.getParameters();
				// The "name" parameter carries the caption shown below the uploaded photo.
				params.putString("name", getResources().getString(R.string.title_below_picture_to_upload));
				request.setParameters(params);

				// The dialog and its cancel listener are set up before the task starts, so that
				// cancelling the dialog cancels the running upload.
				uploadDialog = CustomProgressDialogFactory.makeDialogCancelable(getSherlockActivity());
				uploadDialog.setOnCancelListener(new OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						uploadTask.cancel(true);
					}
				});
				uploadTask = new RequestAsyncTask(request);
				uploadTask.execute();
				uploadDialog.show();
			}
		}
	}

	/**
	 * Linear containment check; an empty subset yields true. For example, ["publish_actions"]
	 * against ["basic_info"] yields false.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset)
	{
		for (String string : subset)
		{
			if (!superset.contains(string))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * States that are neither opened nor closed leave isLoggedIn unchanged. After a
	 * share-triggered login, the flag is cleared so the dialog opens only once.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception)
	{
		if (state.isOpened())
		{
			Log.v("FACEBOOK_SESSION", "Logged in...");
			isLoggedIn = true;
			if (facebookClicked)
			{
				showUploadDialod();
				facebookClicked = false;
			}
		}
		else if (state.isClosed())
		{
			Log.v("FACEBOOK_SESSION", "Logged out...");
			isLoggedIn = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login activity result to the Facebook helper.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 to the temp file through the content resolver. The
	 * bitmap is recycled after a write, and also when no temp URI exists. When opening the stream
	 * throws, outputStream stays null and the finally block returns before recycling.
	 */
	private void saveOutput(Bitmap croppedImage)
	{
		if (getTempUri() != null)
		{
			OutputStream outputStream = null;
			try
			{
				outputStream = getSherlockActivity().getContentResolver().openOutputStream(getTempUri());
				if (outputStream != null)
				{
					croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
			}
			catch (IOException ex)
			{
				Log.e("PAINTING_DETAIL", "Cannot open file: " + getTempUri(), ex);
			}
			finally
			{
				if (outputStream != null)
				{
					try
					{
						outputStream.close();
					}
					catch (Throwable t)
					{
					}
				}
				else
				{
					// no stream was opened: leave without recycling the bitmap
					return;
				}
			}
		}
		else
		{
			Log.e("PAINTING_DETAIL", "not defined image url");
		}
		croppedImage.recycle();
	}

	/**
	 * Each call goes through getTempFile, which calls createNewFile again.
	 */
	private Uri getTempUri()
	{
		File f = getTempFile();
		return f != null ? Uri.fromFile(f) : null;
	}

	/**
	 * createNewFile returns false for an existing file instead of throwing, so an earlier
	 * painting.jpg is reused. Only on an exception is storage checked: if it is mounted, the same
	 * file is tried again; otherwise null is returned.
	 */
	public File getTempFile()
	{
		File f = null;
		try
		{
			f = PHOTO_TEMP_DIR;
			f.createNewFile();
		}
		catch (Exception e)
		{
			if (isSDCARDMounted())
			{
				f = null;
				try
				{
					f = PHOTO_TEMP_DIR;
					f.createNewFile();
				}
				catch (Exception e1)
				{
				}
			}
			else
			{
				Log.e("PAINTING_DETAIL", "SD card not mounted");
				f = null;
			}
		}
		return f;
	}

	/**
	 * Only MEDIA_MOUNTED counts; states such as read-only return false.
	 */
	private boolean isSDCARDMounted()
	{
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bAddColor:
				Bundle extras = new Bundle();
				extras.putBoolean("addFavourite", false);
				extras.putInt("activeItem", 2);
				((MainActivity) getSherlockActivity()).addFragmentToCustomBackStack(ItemFragment.COLORS_LIST, extras);
				break;
			
			case R.id.llHelpPaintingAddColor:
				// Once marked as shown, the overlay is not displayed again on later views.
				Utils.fadeOut(llHelpPaintingAddColor);
				HelpOverlayManager.setOverlayShowed(Overlay.PAINTING_ADD_COLOR);
				break;
				
			case R.id.llHelpPaintingDetail:
				Utils.fadeOut(llHelpPaintingDetail);
				HelpOverlayManager.setOverlayShowed(Overlay.PAINTING_CHOSE_WALL);
				break;
		}
	}

	/**
	 * The parameters are not used. The painting detail help overlay is shown only if
	 * HelpOverlayManager has not yet recorded it as shown.
	 */
	public void onCustomActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (HelpOverlayManager.showOverlay(Overlay.PAINTING_CHOSE_WALL)) llHelpPaintingDetail.setVisibility(View.VISIBLE);
	}
}
