/*
 * Builds and connects a RenlavelClient in onCreate and disconnects it in onDestroy. Rows are
 * filled only once onConnected runs, and they come from VGameUtils' SQLite instance, not from the
 * connection. A connection failure or suspension switches to the no-data layout. The achievements
 * list is shared with the inner adapter, which reads it by position each time it builds a row.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.achievement.Achievement;
import com.renlavel.android.gms.games.achievement.AchievementBuffer;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;

/**
 * The game's achievements as cached on the device, with an "x of y unlocked" summary. State 0
 * is unlocked; locked rows are dimmed and show the revealed image.
 */
public class VClientAchievementsListActivity extends VClientBaseActvity implements
        RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener {

    private RenlavelClient mRenlavelClient = null;
    private GridViewWithHeaderAndFooter mGridView = null;
    private RelativeLayout no_items = null;
    private LinearLayout mTotalAchevLayout = null;
    /**
     * Shared with AchievementsAdapter. It is refilled in place in onConnected, and each refill is
     * followed by a fresh adapter so the grid matches it.
     */
    private ArrayList<Achievement> achievements = new ArrayList<Achievement>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_vg_act_layout_achievements);
        initActionbar(TextConstants.M_ACHIEVEMENTS_Screen_HEADING, this);

        no_items = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
        ((TextView) findViewById(R.id.n_vg_no_data_text)).setText(TextConstants.M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE);
        mTotalAchevLayout = (LinearLayout) findViewById(R.id.n_vg_id_total_achment_layout);
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_achment_list_grid);
        // One column makes the grid behave as a plain list.
        mGridView.setNumColumns(1);

        mRenlavelClient = new RenlavelClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        mRenlavelClient.connect();
    }

    @Override
    protected void onDestroy() {
        if (mRenlavelClient != null) {
            mRenlavelClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Clearing first keeps a repeated onConnected, for example after a reconnect, from
            // duplicating rows.
            achievements.clear();
            AchievementBuffer buffer = VGameUtils.getSqliteInstance().getAllAchievements();
            int unlocked = 0;
            // A null buffer counts as no achievements and leads to the no-data layout.
            if (buffer != null) {
                for (Achievement achievement : buffer) {
                    achievements.add(achievement);
                    if (achievement.getState() == 0) {
                        unlocked++;
                    }
                }
            }
            // Returning here also keeps the percentage below from dividing by zero.
            if (achievements.size() == 0) {
                showNoData();
                return;
            }
            // Integer division rounds down: 2 unlocked of 3 gives 200 / 3 = 66 percent.
            int percent = (unlocked * 100) / achievements.size();
            ((TextView) findViewById(R.id.n_vg_id_total_achment_txt)).setText(unlocked + " " + TextConstants.M_ACHIEVEMENTS_Screen_OF + " "
                    + achievements.size() + " " + TextConstants.M_ACHIEVEMENTS_Screen_TEXT_UNLOCKED);
            ((TextView) findViewById(R.id.n_vg_id_total_achment_percent)).setText(percent + "%");
            ((ProgressBar) findViewById(R.id.n_vg_id_total_achment_progress)).setProgress(percent);
            mTotalAchevLayout.setVisibility(View.VISIBLE);
            no_items.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setAdapter(new AchievementsAdapter());
        } catch (Exception e) {
            e.printStackTrace();
            showNoData();
        }
    }

    private void showNoData() {
        mTotalAchevLayout.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        no_items.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        showNoData();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspension hides the list too, even though its rows came from the local store.
        showNoData();
    }

    /**
     * One row per achievement: image, name and description.
     */
    public class AchievementsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return achievements.size();
        }

        @Override
        public Object getItem(int position) {
            return achievements.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every value below, including alpha both ways, is set on each
            // call to keep a reused row from showing the previous achievement.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.n_vg_layout_achievement_item, parent, false);
            }
            Achievement achievement = achievements.get(position);
            boolean isUnlocked = achievement.getState() == 0;
            ((TextView) convertView.findViewById(R.id.n_vg_id_achment_item_txtvw_title)).setText(achievement.getName());
            ((TextView) convertView.findViewById(R.id.n_vg_id_achment_item_txtvw_desc)).setText(achievement.getDescription());
            convertView.setAlpha(isUnlocked ? 1f : 0.5f);
            // A failed image load leaves the row with its texts rather than breaking the list.
            try {
                // Unlocked rows load the unlocked image and locked rows the revealed image,
                // passing R.drawable.achievement_icon to the loader.
                VGameUtils.loadImages(isUnlocked ? achievement.getUnlockedImageUrl() : achievement.getRevealedImageUrl(),
                        (ImageView) convertView.findViewById(R.id.n_vg_id_achment_item_img), getApplicationContext(), R.drawable.achievement_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
