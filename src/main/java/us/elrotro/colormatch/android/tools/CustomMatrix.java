/*
 * Turns three slider values into a single ColorMatrix. It chains three 5x4 matrices with
 * postConcat, so one matrix applies all three adjustments to each pixel.
 */
package us.elrotro.colormatch.android.tools;

import android.graphics.ColorMatrix;

/**
 * Builds one ColorMatrix from brightness, contrast and saturation, each -100..100 with 0 meaning
 * unchanged.
 */
public class CustomMatrix {

	/**
	 * Brightness adds up to +-255 to each channel (100 gives +255). Contrast scales each channel
	 * around 128 by 1 + contrast/100 (0..2). Saturation maps to 0..2 (-100 is grey, 100 double).
	 * Saturation is applied first, then contrast, then brightness.
	 */
	public ColorMatrix setFilters(int brightness, int contrast, int saturation) {
		ColorMatrix result = new ColorMatrix();
		// setSaturation overwrites the whole matrix, so it must come first, before anything is
		// concatenated.
		result.setSaturation(1f + saturation / 100f);

		float scale = 1f + contrast / 100f;
		// Keeps 128 fixed (128 × scale + translate = 128). For example, contrast 50 gives scale
		// 1.5 and translate -64, so 200 becomes 236.
		float translate = 128f * (1f - scale);
		ColorMatrix contrastMatrix = new ColorMatrix(new float[] {
				scale, 0, 0, 0, translate,
				0, scale, 0, 0, translate,
				0, 0, scale, 0, translate,
				0, 0, 0, 1, 0 });
		result.postConcat(contrastMatrix);

		float offset = 255f * brightness / 100f;
		ColorMatrix brightnessMatrix = new ColorMatrix(new float[] {
				1, 0, 0, 0, offset,
				0, 1, 0, 0, offset,
				0, 0, 1, 0, offset,
				0, 0, 0, 1, 0 });
		result.postConcat(brightnessMatrix);

		return result;
	}
}
