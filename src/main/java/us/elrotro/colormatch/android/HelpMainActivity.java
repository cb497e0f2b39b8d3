/*
 * Asks whether the user wants help. Yes marks the main help overlay and moves on to the help menu.
 * No also calls disableOverlays and goes straight to MainActivity. When the launching intent
 * carries a "push_message" extra, the text is shown first in a dialog.
 */
package us.elrotro.colormatch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import us.elrotro.colormatch.android.tools.HelpOverlayManager;
import us.elrotro.colormatch.android.tools.HelpOverlayManager.Overlay;

public class HelpMainActivity extends Activity implements OnClickListener{
	
	private Button bNo, bYes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_main);
		
		bNo = (Button)findViewById(R.id.bNo);
		bNo.setOnClickListener(this);
		
		bYes = (Button)findViewById(R.id.bYes);
		bYes.setOnClickListener(this);
		
				
        // The dialog has a single OK button with no listener, so tapping it only dismisses the
        // dialog.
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
	public void onClick(View v) {
		// Both branches call setOverlayShowed for Overlay.MAIN_HELP and then finish after starting
		// the next activity, so this question screen is left behind either way.
		switch (v.getId()) {
		case R.id.bYes: {
			HelpOverlayManager.setOverlayShowed(Overlay.MAIN_HELP);
			Intent i = new Intent(HelpMainActivity.this, HelpDetailActivity.class);
			startActivity(i);
			finish();
			break;
		}
		
		case R.id.bNo: {
			// Only this branch calls disableOverlays, and it does so before MAIN_HELP is marked as
			// shown.
			HelpOverlayManager.disableOverlays();
			HelpOverlayManager.setOverlayShowed(Overlay.MAIN_HELP);
			Intent i = new Intent (HelpMainActivity.this, MainActivity.class);
			startActivity(i);
			finish();
			break;
		}

		}
		
	}

}
