/*
 * Lets the user take or pick a photo, crop it, tune its brightness, contrast and saturation, then
 * drag a magnifying glass over it to sample a color and open the nearest stored color.
 * Options-menu picks go to PrepareCameraHelper, whose results come back through
 * onCustomActivityResult as gallery, camera and crop steps; the cropped file is decoded by a
 * PhotoTask, and afterPictureLoaded shows it and slides in the adjust panel under an action mode.
 * Ending that action mode slides the panel out and hands the magnifier a fresh snapshot of the
 * photo. The OK button then runs FindColorTask on the last sampled RGB. isPictureLoaded picks the
 * menu and the starting views, isAnimating keeps the two panel animations from overlapping, and
 * mR, mG and mB carry the sampled color from the magnifier listener to the OK button.
 */
package us.elrotro.colormatch.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.util.ArrayList;

import us.elrotro.colormatch.android.CustomProgressDialogFactory;
import us.elrotro.colormatch.android.MainActivity;
import us.elrotro.colormatch.android.R;
import us.elrotro.colormatch.android.model.CustomColor;
import us.elrotro.colormatch.android.model.SlidingMenuItem;
import us.elrotro.colormatch.android.ram.RAMModelManager;
import us.elrotro.colormatch.android.tools.HelpOverlayManager;
import us.elrotro.colormatch.android.tools.PhotoTask;
import us.elrotro.colormatch.android.tools.PrepareCameraHelper;
import us.elrotro.colormatch.android.tools.Utils;
import us.elrotro.colormatch.android.view.MagnifyingImageView;

public class MagnifyingFragment extends SherlockFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{

	/**
	 * Built in onActivityCreated and read in onSaveInstanceState, so saving state relies on
	 * onActivityCreated having run first; it holds the photo file between the camera and crop
	 * steps.
	 */
	private PrepareCameraHelper cameraHelper;
	
	// Request codes
	private static int TAKE_IMAGE = 22;	
	private static int IMAGE_FROM_GALLERY = 33;
	private static int CROP_INTENT = 44;
	/**
	 * Set to true only in afterPictureLoaded and never cleared here; it decides which menu
	 * onCreateOptionsMenu inflates and whether onCreateView shows the magnifier or the empty
	 * state.
	 */
	private boolean isPictureLoaded;
	
	// OnSaveInstanceState Bundle keys;
	private static final String PHOTO_TAKEN_KEY = "file";
	/**
	 * Copied from the helper when state is saved and restored into it in onActivityCreated; the
	 * TAKE_IMAGE result crops this file.
	 */
	private File mCurrentPhotoFile;
	
	private LinearLayout llAdjustPanel;
	/**
	 * True from the start to the end of a show or hide animation; a show or hide request that
	 * arrives meanwhile is dropped, not queued.
	 */
	private boolean isAnimating;
	private SeekBar seekBrightness;
	private SeekBar seekContrast;
	private SeekBar seekSaturation;
	private LinearLayout llMagnifyingView;
	private RelativeLayout llNoImage;
	private TextView tvNoImage;
	private ImageView ivNoImage;
	
	private ImageView ivAvarageColor;
	
	private MagnifyingImageView ivPhoto;
	private Button bOk;
	private ActionMode mMode;
	private RelativeLayout llHelpTakePicture;
	private RelativeLayout llHelpAdjustPicture;
	private RelativeLayout llHelpMagnifyingPicture;
	/**
	 * When false, closing the action mode leaves the adjust panel where it is; only
	 * dissableActionMode clears it.
	 */
	private boolean activeActionMode = true;
	/**
	 * -1 means no color has been sampled yet, so the OK button does nothing until the magnifier
	 * listener has reported one.
	 */
	private int mR = -1, mG = -1, mB = -1;	
	/**
	 * Last bitmap returned by PhotoTask; null before any decode or after a failed one.
	 */
	private Bitmap croppedBitmap = null;
	/**
	 * Stores the helper's current photo path, or null when there is none, so a camera shot can
	 * still be cropped after the fragment is recreated.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
    	// HACK: workaround for bug 19917
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		
		// Store the current photo file 
		mCurrentPhotoFile = cameraHelper.getCurrentPhotoFile();
		
		if (mCurrentPhotoFile != null) {
			outState.putString(PHOTO_TAKEN_KEY, mCurrentPhotoFile.getPath());
		} else {
			outState.putString(PHOTO_TAKEN_KEY, null);
		}
		
        super.onSaveInstanceState(outState);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The helper is rebuilt on every activity creation, so the restored path must be pushed
		// back into it before any camera result arrives.
		cameraHelper = new PrepareCameraHelper(getSherlockActivity());
		
		if (savedInstanceState != null) {
			String fileStr = savedInstanceState.getString(PHOTO_TAKEN_KEY);
			if (fileStr != null) {
				mCurrentPhotoFile = new File(fileStr);
				cameraHelper.setCurrentPhotoFile(mCurrentPhotoFile);
			}
		}
		
		setHasOptionsMenu(true);
		// Color store that FindColorTask scans.
		ram = RAMModelManager.getInstance(getSherlockActivity());
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binds the views: overlays, the OK button and the empty-state views route taps to
		// onClick, and the three sliders report to onProgressChanged.
		View root = inflater.inflate(R.layout.fragment_magnifying, container, false);
		
		ivPhoto = (MagnifyingImageView) root.findViewById(R.id.ivMagnifyingGlass);
		llAdjustPanel = (LinearLayout) root.findViewById(R.id.llAdjustPanel);
		// Starts hidden; the show animation makes it visible when it starts.
		llAdjustPanel.setVisibility(View.GONE);
		
		llHelpTakePicture = (RelativeLayout) root.findViewById(R.id.llHelpTakePicture);
		llHelpTakePicture.setOnClickListener(this);
		
		llHelpAdjustPicture = (RelativeLayout) root.findViewById(R.id.llHelpAdjustPicture);
		llHelpAdjustPicture.setOnClickListener(this);	
		
		llHelpMagnifyingPicture = (RelativeLayout) root.findViewById(R.id.llHelpMagnifyingPicture);
		llHelpMagnifyingPicture.setOnClickListener(this);
		
		seekBrightness = (SeekBar) root.findViewById(R.id.seekBrightness);
		seekBrightness.setOnSeekBarChangeListener(this);
		
		seekContrast = (SeekBar) root.findViewById(R.id.seekContrast);
		seekContrast.setOnSeekBarChangeListener(this);
		
		seekSaturation = (SeekBar) root.findViewById(R.id.seekSaturation);
		seekSaturation.setOnSeekBarChangeListener(this);
		
		ivAvarageColor = (ImageView) root.findViewById(R.id.ivAvarageColor);
		
		llMagnifyingView = (LinearLayout) root.findViewById(R.id.llMagnifyingGlass);		
		llNoImage = (RelativeLayout) root.findViewById(R.id.llNoImage);
		ivNoImage = (ImageView) root.findViewById(R.id.ivNoImage);
		ivNoImage.setOnClickListener(this);

		tvNoImage = (TextView) root.findViewById(R.id.tvNoImage);
		tvNoImage.setOnClickListener(this);
		
		bOk = (Button) root.findViewById(R.id.bAvarageColorOk);
		bOk.setOnClickListener(this);
			
		// Waits for the first layout so ivPhoto has a size, gives the magnifier a snapshot of it,
		// then removes the listener so this runs only once.
		ViewTreeObserver vto = ivPhoto.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override
            public void onGlobalLayout() { 
            		ivPhoto.setDrawingCacheExternal(Utils.takeScreenshot(ivPhoto));
            		ivPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } 
        }); 

		
		// The magnifier reports each sampled color here; the swatch previews it and the components
		// are kept for the OK button.
		ivPhoto.setOnColorChangeListener(new MagnifyingImageView.OnColorChangeListener() {
			
			@Override
			public void OnColorChange(int color, int r, int g, int b)
			{
				ivAvarageColor.setBackgroundColor(color);
				mR = r;
				mG = g;
				mB = b;
			}
		});
		
		// When the view is rebuilt after a picture has loaded, the magnifier stays and the empty
		// state is hidden.
		if(!isPictureLoaded) {
			llMagnifyingView.setVisibility(View.GONE);
		} else {
			llNoImage.setVisibility(View.GONE);
		}
		
		// The take-photo help appears only while HelpOverlayManager still asks for it.
		if(!HelpOverlayManager.showOverlay(HelpOverlayManager.Overlay.CAMERA_TAKE_PHOTO)) {
			llHelpTakePicture.setVisibility(View.GONE);
		}
		
		setHasOptionsMenu(true);
		return root;
	}
	
	
	/**
	 * Before a picture loads the menu offers camera and library; afterPictureLoaded invalidates
	 * the menu so the adjust menu replaces it. The action bar is also reset to a plain titled bar
	 * with no tabs, whose home button toggles the sliding menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {	
		
		if(!isPictureLoaded) {
			inflater.inflate(R.menu.menu_choose_photo, menu);
		} else {
			inflater.inflate(R.menu.menu_adjust, menu);
		}

		ActionBar bar = getSherlockActivity().getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.layout_navbar));

		
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowCustomEnabled(false);

		bar.removeAllTabs();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		bar.setTitle(getResources().getString(R.string.title_color_from_picture));
		bar.setLogo(R.drawable.logo_sidebar);
		
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setHomeButtonEnabled(true);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	/**
	 * Callback for the adjust action mode started by the show animation; closing the mode slides
	 * the panel away unless dissableActionMode ran first.
	 */
	private ActionMode.Callback ActionActivityCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.setTitle(getResources().getString(R.string.title_adjust));
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			if(activeActionMode) {
				hideAdjustPanelAndHelpWithAnimation();
			}
		}

	};
	
	/**
	 * Home returns at once after toggling the sliding menu; the other items act and then fall
	 * through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	        ((SlidingFragmentActivity) getSherlockActivity()).toggle();
	        return true;				
		case R.id.action_edit:
			showAdjustPanelWithAnimation();
			break;
		case R.id.action_camera:
			// The help is only faded here, not recorded with setOverlayShowed as the tap in
			// onClick does.
			if(llHelpTakePicture.isShown()) {
				Utils.fadeOut(llHelpTakePicture);
			}			
			startCamera();
			break;
		case R.id.action_library:
			if(llHelpTakePicture.isShown()) {
				Utils.fadeOut(llHelpTakePicture);
			}			
			startLibrary();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	private RAMModelManager ram;

	private void startLibrary() {
		cameraHelper.onPickFromGalleryChosen();
	}
	
	private void startCamera() {
		cameraHelper.onTakePhotoChosen();
	}
	
	/**
	 * Three steps: a gallery pick is cropped, a camera shot is cropped from mCurrentPhotoFile, and
	 * a finished crop is decoded; any result other than RESULT_OK is ignored, and a failing
	 * gallery crop is only printed.
	 */
	public void onCustomActivityResult(final int requestCode, int resultCode, Intent data)
	{
		if(requestCode==IMAGE_FROM_GALLERY) {

			if(resultCode == Activity.RESULT_OK){
				try {
					cameraHelper.doGalleryCrop(data);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
			}
			
		} else if (requestCode == TAKE_IMAGE){
			if(resultCode == Activity.RESULT_OK){	
				cameraHelper.doCropPhoto(mCurrentPhotoFile);
			}
			
		} else if (requestCode == CROP_INTENT) {
			if(resultCode == Activity.RESULT_OK){					
				// The save-uri extra is only logged; the image is read from the helper's temp
				// file.
				String saveUri = data.getExtras().getString("save-uri");					
				Log.v("SAVE_URI", saveUri);
				File f = cameraHelper.getTempFile();				
				
				// Hides the empty-state view at once, before the background decode finishes; it
				// comes back if the file does not decode and no picture is shown.
				prePictureLoaded(croppedBitmap);
				processPhotoUpdate(f);
			}
		}
	}

	/**
	 * Decodes the cropped file through PhotoTask; on a null bitmap the empty state returns only if
	 * no earlier picture is shown, otherwise the old picture stays.
	 */
	private void processPhotoUpdate(File f) {
		PhotoTask task = new PhotoTask() {
			
		
			@Override
			protected void onPostExecute(Bitmap result)
			{
				croppedBitmap = result;
				if(croppedBitmap != null) {
					afterPictureLoaded(croppedBitmap);	
				} else if(!isPictureLoaded) {
					llNoImage.setVisibility(View.VISIBLE);
				}
			}
		};
		task.execute(f);
	}
	
	/**
	 * The bitmap is set before the snapshot so the magnifier samples the new image. Sliders go
	 * back to 100, the neutral point, before the panel slides in.
	 */
	public void afterPictureLoaded(Bitmap b) {
	
		ivPhoto.setImageBitmap(b);
		ivPhoto.setDrawingCacheExternal(Utils.takeScreenshot(ivPhoto));
		this.isPictureLoaded = true;
		getSherlockActivity().invalidateOptionsMenu();
		llMagnifyingView.setVisibility(View.VISIBLE);
		seekBrightness.setProgress(100);
		seekContrast.setProgress(100);
		seekSaturation.setProgress(100);
		showAdjustPanelWithAnimation();
		
		if(HelpOverlayManager.showOverlay(HelpOverlayManager.Overlay.CAMERA_ADJUST_PHOTO)) {
			llHelpAdjustPicture.setVisibility(View.VISIBLE);
		}
	}

	public void prePictureLoaded(Bitmap croppedBitmap) {
		llNoImage.setVisibility(View.GONE);
	}
	
	/**
	 * Slides the panel up from its own height below to its place while the OK button fades out;
	 * the height is read at call time.
	 */
	private void showAdjustPanelWithAnimation() {
		int height = llAdjustPanel.getHeight();
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(llAdjustPanel, "translationY", height, 0),
				ObjectAnimator.ofFloat(bOk, "alpha", 1f, 0f));
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				isAnimating = true;
				llAdjustPanel.setVisibility(View.VISIBLE);
				seekBrightness.setEnabled(true);
				seekContrast.setEnabled(true);
				seekSaturation.setEnabled(true);
				// Touch is turned off so the magnifier cannot move while the photo is being
				// adjusted.
				ivPhoto.setTouchable(false);
				// The activity can be gone by the time the animation starts, so the action mode is
				// started only when it is still attached.
				if(getSherlockActivity()!= null) {
					mMode = getSherlockActivity().startActionMode(ActionActivityCallback);					
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// Hidden once faded so the invisible button cannot be tapped while adjusting.
				bOk.setVisibility(View.GONE);
				isAnimating = false;
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		set.setDuration(300).setInterpolator(new DecelerateInterpolator(2));
		
		if(!isAnimating) {
			set.start();
		}
	}
	
	/**
	 * When the adjust help is showing it is recorded as seen and faded first, and the panel slides
	 * out only from the fade's callback, so the two run one after the other.
	 */
	private void hideAdjustPanelAndHelpWithAnimation() {
		if(llHelpAdjustPicture.isShown()) {
			HelpOverlayManager.setOverlayShowed(HelpOverlayManager.Overlay.CAMERA_ADJUST_PHOTO);
			Utils.fadeOut(llHelpAdjustPicture, new Runnable() {								
				@Override
				public void run() {
					hideAdjustPanelWithAnimation();
				}
			});
		} else {
			hideAdjustPanelWithAnimation();
		}
	}
	
	/**
	 * Reverse of showAdjustPanelWithAnimation: the panel slides down by its height while the OK
	 * button fades back in.
	 */
	private void hideAdjustPanelWithAnimation() {
		int height = llAdjustPanel.getHeight();
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(llAdjustPanel, "translationY", 0, height),
				ObjectAnimator.ofFloat(bOk, "alpha", 0f, 1f));
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				isAnimating = true;
				bOk.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				llAdjustPanel.setVisibility(View.GONE);
				seekBrightness.setEnabled(false);
				seekContrast.setEnabled(false);
				seekSaturation.setEnabled(false);
				ivPhoto.setTouchable(true);
				// A new snapshot is taken after the panel closes so the magnifier samples the
				// adjusted pixels rather than the old image.
				ivPhoto.setDrawingCacheExternal(Utils.takeScreenshot(ivPhoto));
				isAnimating = false;
				// The magnifier help fades in only after the panel has gone.
				if(HelpOverlayManager.showOverlay(HelpOverlayManager.Overlay.CAMERA_GLASS)) {
					Utils.fadeIn(llHelpMagnifyingPicture);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {				
			}
		});
		set.setDuration(300).setInterpolator(new DecelerateInterpolator(2));
		if(!isAnimating) {
			set.start();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Seek bars rest at 100, so the adjustment is centered on zero
		switch(seekBar.getId()) {
		case R.id.seekBrightness:
			// For example, progress 130 gives +30 and progress 60 gives -40.
			ivPhoto.setBrightness(progress-100);
			break;
		case R.id.seekContrast:
			ivPhoto.setContrast(progress-100);
			break;
		case R.id.seekSaturation:
			ivPhoto.setSaturation(progress-100);
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.llHelpTakePicture: 
			Utils.fadeOut(llHelpTakePicture);
			HelpOverlayManager.setOverlayShowed(HelpOverlayManager.Overlay.CAMERA_TAKE_PHOTO);			
			break;
		case R.id.bAvarageColorOk:
			// Ignored until the magnifier has sampled a color.
			if(mR != -1 && mG != -1 && mB != -1) {
				findFinestColor(mR, mG, mB);
			}
			break;
		// The empty-state image and its text both open the camera.
		case R.id.ivNoImage:
		case R.id.tvNoImage:
			startCamera();
			break;
		case R.id.llHelpAdjustPicture:
			Utils.fadeOut(llHelpAdjustPicture);
			HelpOverlayManager.setOverlayShowed(HelpOverlayManager.Overlay.CAMERA_ADJUST_PHOTO);
			break;
		case R.id.llHelpMagnifyingPicture:
			Utils.fadeOut(llHelpMagnifyingPicture);
			HelpOverlayManager.setOverlayShowed(HelpOverlayManager.Overlay.CAMERA_GLASS);
			break;
		}
		
	}
	
	private void findFinestColor(int r, int g, int b) {
		FindColorTask task = new FindColorTask(r, g, b);
		task.execute();
	}
	
	/**
	 * Finds the stored color closest to the sampled RGB off the main thread behind a cancelable
	 * progress dialog, then opens its detail screen.
	 */
	private class FindColorTask extends AsyncTask<String, Object, String> {

		private int r, g, b;		
		private Dialog dialog;
		
		public FindColorTask(int r, int g, int b) {
			this.r = r;
			this.g = g;
			this.b = b;	
			dialog = CustomProgressDialogFactory.makeDialogCancelable(getSherlockActivity());
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task; onCancelled then dismisses the
					// dialog, and onPostExecute does not run.
					cancel(true);							
				}
			});
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			ArrayList<CustomColor> colors = ram.getAllColors();
			// Any finite distance beats the start value; on a tie the first color in the list
			// wins. An empty list leaves id null, which is passed on as it is.
			double best = Float.MAX_VALUE;
			String id = null;
			for(CustomColor c: colors) {
				double temp = c.countDistance(r, g, b);
				if(temp < best) {
					best = temp;
					id = c.getNotation();
				}
			}
			
			return id;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		@Override
		protected void onPostExecute(String id) {
			super.onPostExecute(id);
			
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
			
			// The detail screen gets the chosen color's notation under color_id plus the
			// addFavourite and activeItem values.
			Bundle extras = new Bundle();
			extras.putString("color_id", id);
			extras.putBoolean("addFavourite", true);
			extras.putInt("activeItem", 4);
			((MainActivity) getSherlockActivity()).addFragmentToCustomBackStack(SlidingMenuItem.ItemFragment.COLOR_DETAIL, extras);
		}
	}	
	
	/**
	 * Clears the flag before finishing the mode so onDestroyActionMode skips the hide animation;
	 * the flag is never set back to true here.
	 */
	public void dissableActionMode() {
		activeActionMode = false;
		if(mMode!=null) {
			mMode.finish();
		}
	}

}
