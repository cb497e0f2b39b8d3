/*
 * Shows a contact screen whose single button opens a fixed web address in whichever app handles a
 * view intent. It also styles the action bar as a top-level screen, with the sidebar logo and no
 * up arrow. The home button toggles the host activity's sliding menu.
 */
package us.elrotro.colormatch.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import us.elrotro.colormatch.android.R;

public class ContactFragment extends SherlockFragment {

    private Button bContact;

    public ContactFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_contact, container, false);   
        
        bContact = (Button) root.findViewById(R.id.bContact);
        
        
        bContact.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The address is handed to whichever app handles ACTION_VIEW for it; if no app can
                // handle it, startActivity throws ActivityNotFoundException.
                String video_path = "http://www.company.example";
                Intent intent  = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(video_path));
                startActivity(intent);
                
            }
        });
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ActionBar bar = getSherlockActivity().getSupportActionBar();
        bar.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.layout_navbar));
           
        // The up arrow is off but home stays enabled, so tapping the logo still reaches
        // onOptionsItemSelected and the sliding menu.
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayShowCustomEnabled(false);
        bar.setTitle(getResources().getString(R.string.title_contact));
        bar.setLogo(R.drawable.logo_sidebar);
        bar.removeAllTabs();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {
        // The cast assumes the host activity is a SlidingFragmentActivity; home opens or closes
        // its menu.
        case android.R.id.home:
            ((SlidingFragmentActivity) getSherlockActivity()).toggle();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }

}
