/*
 * Stand-in for Google Maps (not served here): a plain View that draws its GoogleMap's markers as
 * pins on a flat ground, and calls the map's OnInfoWindowClickListener when a pin is tapped.
 *
 * Projection (equirectangular): the camera target is the centre of the view, and one degree of
 * latitude or longitude is 256 * 2^zoom / 360 dp, so
 *   x = width / 2 + (longitude - target.longitude) * scale
 *   y = height / 2 - (latitude - target.latitude) * scale
 * with scale = 256 * 2^zoom / 360 * density. A pin is a circle centred on its point; a tap
 * (ACTION_UP) within PIN_TOUCH_DP of a pin's point picks the nearest such pin.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {

	private static final float PIN_RADIUS_DP = 8;
	private static final float PIN_TOUCH_DP = 24;

	private GoogleMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The map exists from onCreate until onDestroy; null outside that. */
	public GoogleMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		map = new GoogleMap(this);
	}

	public void onResume() {
		invalidate();
	}

	/** Nothing runs in the background, so there is nothing to stop. */
	public void onPause() {
	}

	public void onDestroy() {
		map = null;
	}

	private PointF toScreen(LatLng point) {
		CameraPosition camera = map.getCameraPosition();
		float scale = (float) (256 * Math.pow(2, camera.zoom) / 360) * getResources().getDisplayMetrics().density;
		return new PointF(
				getWidth() / 2f + (float) (point.longitude - camera.target.longitude) * scale,
				getHeight() / 2f - (float) (point.latitude - camera.target.latitude) * scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		if (map == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		for (Marker marker : map.markers) {
			PointF p = toScreen(marker.getPosition());
			paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
			canvas.drawCircle(p.x, p.y, PIN_RADIUS_DP * density, paint);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(p.x, p.y, PIN_RADIUS_DP * density / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map == null) {
			return false;
		}
		// Only a tap acts here: unlike the library's map, dragging or pinching never moves the
		// camera.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float best = PIN_TOUCH_DP * getResources().getDisplayMetrics().density;
			Marker tapped = null;
			for (Marker marker : map.markers) {
				PointF p = toScreen(marker.getPosition());
				float distance = (float) Math.hypot(event.getX() - p.x, event.getY() - p.y);
				if (distance <= best) {
					best = distance;
					tapped = marker;
				}
			}
			if (tapped != null && map.onInfoWindowClickListener != null) {
				map.onInfoWindowClickListener.onInfoWindowClick(tapped);
			}
		}
		return true;
	}
}
