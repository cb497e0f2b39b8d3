/*
 * Shows a help menu of three tappable rows. Each row starts MainActivity with a "clazz" extra that
 * picks the screen it opens first, and then this screen closes itself.
 */
package us.elrotro.colormatch.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

public class HelpDetailActivity extends Activity implements OnClickListener{
	
	private LinearLayout llHelpTakePicture, llHelpPaint, llHelpColors;
	/**
	 * These numbers match MainActivity's selector constants for the camera, colors and painting
	 * screens. Changing one here without changing it there would open the wrong screen.
	 */
	private final int FRAGMENT_CAMERA = 0,
			FRAGMENT_COLORS = 4,
			FRAGMENT_PAINTING = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_detail);		
		
		// Each row goes through setClickable and then gets this activity as its listener, so every
		// tap reaches onClick.
		llHelpTakePicture = (LinearLayout) findViewById(R.id.llHelpTakePicture);
		llHelpTakePicture.setClickable(true);		
		llHelpTakePicture.setOnClickListener(this);

		llHelpPaint = (LinearLayout) findViewById(R.id.llHelpPaint);
		llHelpPaint.setClickable(true);		
		llHelpPaint.setOnClickListener(this);
		
		llHelpColors = (LinearLayout) findViewById(R.id.llHelpColors);
		llHelpColors.setClickable(true);		
		llHelpColors.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		Intent i;
		Bundle extras;
		i = new Intent(this, MainActivity.class);
		extras = new Bundle();
		
		// An id outside the three cases leaves the bundle empty, and MainActivity then falls back
		// to its camera screen because getInt defaults to that value.
		switch (v.getId()) {
		

		case R.id.llHelpTakePicture:{
			extras.putInt("clazz", FRAGMENT_CAMERA);
			break;
		}
		
		case R.id.llHelpPaint:{
			extras.putInt("clazz", FRAGMENT_PAINTING);
			break;
		}		
		case R.id.llHelpColors:{
			extras.putInt("clazz", FRAGMENT_COLORS);
			break;
		}
		}
		
		i.putExtras(extras);
		startActivity(i);
		// The activity finishes right after starting MainActivity, so this help menu is no longer
		// on the task when the user goes back.
		finish();
	}

}
