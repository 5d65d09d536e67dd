/*
 * Builds the views in onCreate, then waits for updateList to refill a score list that a private
 * adapter renders row by row. The constructor only stores the activity and the score; the activity
 * later inflates rows and gives the context for picture loading.
 */
package com.renlavel.android.gms.games.challenges;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScore;
import com.renlavel.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;

/**
 * Shown by Leaderboards.submitScore(Activity, ...) while a score is submitted: the score with a
 * spinner, then, once updateList brings them, the scores around the player's own (rank, picture,
 * name, score). Back and outside touches are disabled by the caller, so it has its own close
 * button.
 */
public class VClientCenteredScoresDialog extends Dialog {

    private Activity mActivity;
    private long mScore;
    /**
     * Filled by updateList and read by ScoresAdapter; because it starts empty, the list shows no
     * rows before the first update.
     */
    private ArrayList<LeaderboardScore> mScores = new ArrayList<LeaderboardScore>();
    /**
     * These views are null until onCreate finds them; if updateList runs earlier, the resulting
     * exception is caught and only printed.
     */
    private ProgressBar progressBar = null;
    private ListView listView = null;
    private TextView noScores = null;

    /**
     * The arguments are those of the submission. The third one is unused: its only caller
     * passes null.
     */
    public VClientCenteredScoresDialog(Activity activity, RenlavelClient client, Object unused,
                                       String leaderboardId, long score, String gameId) {
        super(activity);
        mActivity = activity;
        mScore = score;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android only accepts window feature requests
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.n_vg_view_centered_scores_layout);
        ((TextView) findViewById(R.id.title)).setText(TextConstants.M_LEADERBOARD_Screen_MY_SCORE + mScore);
        noScores = (TextView) findViewById(R.id.n_vg_noScores);
        noScores.setText(TextConstants.M_ALL_FEEDS_Screen_NO_SCORES);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ScoresAdapter());
        findViewById(R.id.canceldialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Shows the loaded scores; a null buffer means there are none.
     */
    public void updateList(LeaderboardScoreBuffer scores) {
        try {
            // Cleared first so a second call replaces the rows rather than appending to them.
            mScores.clear();
            // The null check in the loop condition makes a null buffer run zero times, so the list
            // ends up empty.
            for (int i = 0; scores != null && i < scores.getCount(); i++) {
                mScores.add(scores.get(i));
            }
            progressBar.setVisibility(View.GONE);
            noScores.setVisibility(mScores.size() > 0 ? View.GONE : View.VISIBLE);
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders one row per entry of the outer mScores list; the position doubles as the item id
     * since the rows carry no ids of their own.
     */
    private class ScoresAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mScores.size();
        }

        @Override
        public Object getItem(int position) {
            return mScores.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when the ListView has none to reuse; a reused row just gets its
            // texts and picture overwritten.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.n_vg_view_centered_score_dialog_item, parent, false);
            }
            LeaderboardScore score = mScores.get(position);
            ((TextView) convertView.findViewById(R.id.playerrank)).setText(score.getDisplayRank());
            ((TextView) convertView.findViewById(R.id.playername)).setText(score.getScoreHolderDisplayName());
            ((TextView) convertView.findViewById(R.id.playerscore)).setText(score.getDisplayScore());
            // A failure while loading the picture is printed, and the row is still returned with
            // its texts set.
            try {
                VGameUtils.loadImages(score.getScoreHolderIconImageUrl(), (ImageView) convertView.findViewById(R.id.playerimage),
                        mActivity.getApplicationContext(), R.drawable.user_default_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
