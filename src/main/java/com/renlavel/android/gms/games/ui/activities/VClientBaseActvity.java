package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavel.android.gms.games.R;

/**
 * The base of the library's screens. Screens include the toolbar layout n_vg_layout_toolbar in
 * their own layouts; initActionbar fills it.
 */
public class VClientBaseActvity extends FragmentActivity {

    /**
     * Shows title in the toolbar of activity, whose back button finishes activity.
     */
    public void initActionbar(String title, final Activity activity) {
        try {
            TextView titleView = (TextView) activity.findViewById(R.id.ic_actionabr);
            if (titleView != null) {
                titleView.setText(title);
            }
            ImageView back = (ImageView) activity.findViewById(R.id.ic_action_back);
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
