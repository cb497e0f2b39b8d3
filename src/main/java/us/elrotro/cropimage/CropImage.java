/*
 * Activity started for a result, with the source path, output path and target size in its extras;
 * it builds its views in code. onCreate decodes the picture and fixes the crop rectangle once, in
 * bitmap pixels. The crop view maps that rectangle to screen coordinates only when it draws. save
 * cuts the same rectangle from the same bitmap. No code here moves or resizes the region.
 */
package us.elrotro.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the largest centred region of the aspect aspectX:aspectY out of the picture at
 * "image-path", scales it to outputX x outputY when "scale" is set, and writes it as a JPEG to the
 * file path in "extra-output". Save returns RESULT_OK with that file's uri as "save-uri"; Cancel
 * and back return RESULT_CANCELED.
 */
public class CropImage extends Activity implements View.OnClickListener {

	/**
	 * Draws the picture fitted and centred, dims what lies outside the crop region and outlines
	 * the region.
	 */
	private class CropView extends View {

		/**
		 * Shade is a translucent black fill for the strips outside the crop; border is a 2-pixel
		 * white outline.
		 */
		private Paint mPaintShade, mPaintBorder;

		public CropView(Context context) {
			super(context);
			mPaintShade = new Paint();
			mPaintShade.setColor(0x99000000);
			mPaintBorder = new Paint();
			mPaintBorder.setStyle(Paint.Style.STROKE);
			mPaintBorder.setStrokeWidth(2);
			mPaintBorder.setColor(0xFFFFFFFF);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// The smaller ratio wins, so the whole bitmap fits with its aspect kept. For example,
			// a 400x200 bitmap in a 640x800 view gives min(1.6, 4) = 1.6 and is drawn at 640x320
			// with top (800 - 320) / 2 = 240.
			float scale = Math.min((float) getWidth() / mBitmap.getWidth(),
					(float) getHeight() / mBitmap.getHeight());
			float left = (getWidth() - mBitmap.getWidth() * scale) / 2;
			float top = (getHeight() - mBitmap.getHeight() * scale) / 2;
			RectF picture = new RectF(left, top, left + mBitmap.getWidth() * scale,
					top + mBitmap.getHeight() * scale);
			// The crop goes through the same scale and offset as the picture, so it stays over the
			// same pixels whatever the view's size.
			RectF crop = new RectF(left + mCrop.left * scale, top + mCrop.top * scale,
					left + mCrop.right * scale, top + mCrop.bottom * scale);

			canvas.drawBitmap(mBitmap, null, picture, null);
			// The full-width strips above and below the crop, then the strips left and right of it
			// between crop.top and crop.bottom, so no area is shaded twice.
			canvas.drawRect(picture.left, picture.top, picture.right, crop.top, mPaintShade);
			canvas.drawRect(picture.left, crop.bottom, picture.right, picture.bottom, mPaintShade);
			canvas.drawRect(picture.left, crop.top, crop.left, crop.bottom, mPaintShade);
			canvas.drawRect(crop.right, crop.top, picture.right, crop.bottom, mPaintShade);
			canvas.drawRect(crop, mPaintBorder);
		}
	}

	/**
	 * The decoded, possibly subsampled picture. mCrop and the saved output both come from it, so
	 * they are measured in its pixels, not the file's.
	 */
	private Bitmap mBitmap;
	/**
	 * Crop region in the pixels of mBitmap.
	 */
	private Rect mCrop;
	private String mOutputPath;
	/**
	 * Only when this is set do mOutputX and mOutputY fix the saved size; decode uses them as a
	 * lower bound either way.
	 */
	private boolean mScale;
	private int mOutputX, mOutputY;
	private Button bSave, bCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		String imagePath = extras.getString("image-path");
		mOutputPath = extras.getString("extra-output");
		mScale = extras.getBoolean("scale", false);
		mOutputX = extras.getInt("outputX");
		mOutputY = extras.getInt("outputY");
		int aspectX = extras.getInt("aspectX");
		int aspectY = extras.getInt("aspectY");

		mBitmap = decode(imagePath);
		// decodeFile gives null for a missing or unreadable image, and the screen then ends as
		// cancelled before any view exists.
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// Largest region of the aspect that fits, centred.
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		int cropWidth, cropHeight;
		// Compares width/height with aspectX/aspectY by cross-multiplying in long, which avoids
		// division and int overflow. For example, a 400x200 picture with aspect 1:1 gives 400 >
		// 200, so the crop is 200x200 at left 100, top 0.
		if ((long) width * aspectY > (long) height * aspectX) {
			cropHeight = height;
			cropWidth = height * aspectX / aspectY;
		} else {
			cropWidth = width;
			cropHeight = width * aspectY / aspectX;
		}
		int left = (width - cropWidth) / 2;
		int top = (height - cropHeight) / 2;
		mCrop = new Rect(left, top, left + cropWidth, top + cropHeight);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFF000000);

		// Height 0 with weight 1 gives the crop view all the height the button row leaves.
		root.addView(new CropView(this), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		bCancel = new Button(this);
		bCancel.setText("Anuluj");
		bCancel.setOnClickListener(this);
		buttons.addView(bCancel, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		bSave = new Button(this);
		bSave.setText("Zapisz");
		bSave.setOnClickListener(this);
		buttons.addView(bSave, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/**
	 * Decodes the picture halved as often as it stays at least outputX x outputY, so a large
	 * photo is not held at full size.
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);

		int sample = 1;
		// Doubles the sample while the next halving still reaches the output size on both sides.
		// For example, a 4000x3000 photo with output 640x640 stops at sample 4 (1000x750), since
		// sample 8 would give 500x375. For an unreadable file the sizes are not positive, the loop
		// never runs, and the second decode returns null.
		while (options.outWidth / (sample * 2) >= mOutputX
				&& options.outHeight / (sample * 2) >= mOutputY
				&& options.outWidth / (sample * 2) > 0
				&& options.outHeight / (sample * 2) > 0) {
			sample *= 2;
		}

		// New options, so inJustDecodeBounds is off and the pixels are really decoded this time.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		if (v == bSave) {
			save();
		} else if (v == bCancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void save() {
		// mCrop always lies inside mBitmap, as onCreate built it from this bitmap's own size.
		Bitmap cropped = Bitmap.createBitmap(mBitmap, mCrop.left, mCrop.top, mCrop.width(),
				mCrop.height());
		if (mScale) {
			// Scaling ignores the crop's own aspect, so the output is exactly outputX by outputY.
			cropped = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
		}

		File output = new File(mOutputPath);
		OutputStream out = null;
		try {
			out = new FileOutputStream(output);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		Intent data = new Intent();
		// The result travels as a string extra, not as the intent's data.
		data.putExtra("save-uri", Uri.fromFile(output).toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
