/*
 * Starts the camera or a gallery picker from the host activity, then sends the chosen image to
 * CropImage for a square crop. The camera path stores its target file in mCurrentPhotoFile before
 * launching. When the host gets the TAKE_IMAGE result, it can pass getCurrentPhotoFile() to
 * doCropPhoto. A gallery result intent goes to doGalleryCrop instead. Both crop paths write to the
 * same temp file and start CropImage with CROP_INTENT, so the host reads the cropped image from
 * getTempFile() when that code returns.
 */
package us.elrotro.colormatch.android.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import us.elrotro.colormatch.android.HomeApplication;
import us.elrotro.colormatch.android.R;
import us.elrotro.cropimage.CropImage;

/**
 * Prepare helper for camera intents
 */
public class PrepareCameraHelper {
    /**
     * Camera output folder under the external storage root; it is resolved once when the class
     * loads and created on demand in onTakePhotoChosen.
     */
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    private File mCurrentPhotoFile;
    /**
     * Used as a single file, not a folder: getTempFile creates it and every crop writes to its
     * path, so each crop replaces the previous output.
     */
    private File PHOTO_TEMP_DIR;

    private Activity activity;
    // Request codes
    private int TAKE_IMAGE = 22;
    private int IMAGE_FROM_GALLERY = 33;
    private int CROP_INTENT = 44;

    private Dialog actionSheet;
    
    /**
     * Edge length in pixels of the crop output; with aspect 1:1 every crop is requested at 640 by
     * 640.
     */
    private final int photoSize = 640;

    public PrepareCameraHelper(Activity hostActivity) {
        this.activity = hostActivity;
        // The constructor only keeps the File returned for the "temp" entry; getTempFile is what
        // creates it on use.
        PHOTO_TEMP_DIR = new FileCache(activity).getFile("temp");
    }

    public void setCurrentPhotoFile(File photoFile) {
        mCurrentPhotoFile = photoFile;
    }

    public File getCurrentPhotoFile() {
        return mCurrentPhotoFile;
    }

    public void showActionSheet() {
         actionSheet.show();
    }

    public static boolean hasCamera() {
        PackageManager pm = HomeApplication.getAppContext().getPackageManager();
        // Front cameras only count from Gingerbread, where FEATURE_CAMERA_FRONT was added; on
        // older devices only the main camera feature is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                    || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        }
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public void onTakePhotoChosen() {
        try {
            PHOTO_DIR.mkdirs();
            // The file is picked before the capture starts because the camera app writes straight
            // to it via EXTRA_OUTPUT, so the result intent is not needed to find the photo.
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            final Intent intent = getTakePickIntent(mCurrentPhotoFile);
            activity.startActivityForResult(intent, TAKE_IMAGE);
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.zoom_out_with_fade);
        } catch (ActivityNotFoundException e) {
        }
    }

    public void onPickFromGalleryChosen() {
        try {
            final Intent intent = getPhotoPickIntent();
            // createChooser wraps the pick intent so the user picks the app each time; that app's
            // result comes back under IMAGE_FROM_GALLERY.
            if (intent != null)
                activity.startActivityForResult(Intent.createChooser(intent, activity.getResources()
                        .getString(R.string.title_library_chooser)), IMAGE_FROM_GALLERY);
        } catch (ActivityNotFoundException e) {
        }
    }

    private String getPhotoFileName() {
        final Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal text; the rest is the date and the time to the second, in
        // the default locale and time zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    private Intent getPhotoPickIntent() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return intent;
    }

    private static Intent getTakePickIntent(File f) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }
    
    private Uri getTempUri() {
        final File f = getTempFile();
        if (f != null)
            return Uri.fromFile(f);
        else
            return null;
    }
    
    /**
     * createNewFile returns false for an existing file without throwing, so the same file is
     * returned on every call. Returns null only when creation throws and external storage is not
     * mounted.
     */
    public File getTempFile() {
        File f;
        try {
            f = PHOTO_TEMP_DIR;
            f.createNewFile();
        } catch (final Exception e) {
            // On failure, creation is tried once more when storage is mounted; if that also
            // throws, f still holds the file, so the caller gets it uncreated.
            if (isSDCARDMounted()) {
                f = null;
                try {
                    f = PHOTO_TEMP_DIR;
                    f.createNewFile();
                } catch (final Exception e1) {
                }
            } else {
                f = null;
            }
        }
        return f;
    }
    
    private boolean isSDCARDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Reads the DATA column of the first row. Returns null when the query gives no cursor or no
     * row, as it can for URIs the media store cannot resolve. The cursor is managed by the activity.
     */
    private String getPath(Uri uri) {
        final String[] projection = { MediaStore.Images.Media.DATA };
        final Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        String ret = null;
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
            // column, and that escapes to doGalleryCrop's caller.
            final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst())
                ret = cursor.getString(column_index);
        }
        return ret;
    }
    
    public void doGalleryCrop(Intent data) throws Exception {
        // A null data or data.getData() throws NullPointerException here, out to the caller.
        Uri selectedImageUri = data.getData();
        String filemanagerstring = selectedImageUri.getPath();
        // MEDIA GALLERY
        String selectedImagePath = getPath(selectedImageUri);
        
        final Uri temp = getTempUri();
        // A media-store path is preferred; when the store cannot resolve the URI, the raw URI path
        // is handed to CropImage instead.
        if (selectedImagePath != null) {
            final Intent intent = new Intent(activity, CropImage.class);
            intent.putExtra("image-path", selectedImagePath);
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", photoSize);
            intent.putExtra("outputY", photoSize);
            intent.putExtra("extra-output", temp.getPath());
            activity.startActivityForResult(intent, CROP_INTENT);
        } else {
	        filemanagerstring.length();
	        final Intent intent = new Intent(activity, CropImage.class);
	        intent.putExtra("image-path", filemanagerstring);
	        intent.putExtra("scale", true);
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        intent.putExtra("outputX", photoSize);
	        intent.putExtra("outputY", photoSize);
	        intent.putExtra("extra-output", temp.getPath());
	        activity.startActivityForResult(intent, CROP_INTENT);
        }
    }

    public void doCropPhoto(File f) {
        try {
            // Scanning lets the media store index the new photo; the one-element array of null
            // lets the scanner infer the type from the .jpg extension. Scan failures are ignored
            // because the crop does not depend on them.
            MediaScannerConnection.scanFile(activity, new String[] { f.getAbsolutePath() },
                    new String[1], null);
        } catch (Exception e) {
        }
        
        try {
            final Intent i = getCropImageIntent(Uri.fromFile(f));
            if (i != null)
                activity.startActivityForResult(i, CROP_INTENT);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    /**
     * Uses the same extras as doGalleryCrop; keep the two in step. Null when there is no temp file.
     */
    private Intent getCropImageIntent(Uri photoUri) {
        final Uri temp = getTempUri();
        if (temp == null)
            return null;
        final Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra("image-path", photoUri.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", photoSize);
        intent.putExtra("outputY", photoSize);
        intent.putExtra("extra-output", temp.getPath());
        return intent;
    }
}
