/*
 * Binds a list of tournaments to rows that each show an icon, a title, a reward or description
 * line and one action label, and turns a tap on the row's action area into the matching request to
 * the hosting activity. The getView method chooses the label from the tournament's state, join
 * status and reward-claimed flag. The click listener repeats the same decision to choose the
 * action: play, join then play, claim, redeem a coupon, or open the scores screen. Claim and join
 * swap the label for a progress indicator. Results go back through activity methods, and joining
 * goes through the asynchronous Games.Tournaments.join call.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.leaderboard.LeaderboardBuffer;
import com.renlavel.android.gms.games.tournament.Tournament;
import com.renlavel.android.gms.games.tournament.TournamentBuffer;
import com.renlavel.android.gms.games.tournament.Tournaments;
import com.renlavel.android.gms.games.ui.activities.VClientTournamentsActivity;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;

public class TournamentsListAdapter extends BaseAdapter {

    /**
     * Holds the rows in buffer order, so a list position is an index into this list.
     */
    private ArrayList<Tournament> mListTournaments = new ArrayList<>();
    private LayoutInflater inflater = null;
    private RenlavelClient renlavelClient = null;
    private VClientTournamentsActivity activity;
    LeaderboardBuffer leaderboardsBuffer = null;

    /**
     * Fills the row list from the buffer once at construction, so a later change to the buffer
     * does not reach the adapter.
     */
    public TournamentsListAdapter(VClientTournamentsActivity context, TournamentBuffer leaderboards, RenlavelClient mtClient) {

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        renlavelClient = mtClient;
        for (Tournament item : leaderboards) { mListTournaments.add(item); }
        activity= context;
    }

    @Override
    public int getCount() {
        return mListTournaments.size();
    }

    @Override
    public Tournament getItem(int position) {
        return mListTournaments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are stable only while the list order stays the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            final Tournament oData = getItem(position);

            // A fresh holder is made on each call, but a recycled view replaces it with the holder
            // stored in its tag, so the findViewById lookups run only once per inflated row.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.n_vg_layout_tournament_item, null);

                holder.vTournamnetIcon = (ImageView) convertView.findViewById(R.id.n_itm_thumbnail);
                holder.vTournamnetTitle = (TextView) convertView.findViewById(R.id.n_itm_title);
                holder.vRewardText = (TextView) convertView.findViewById(R.id.n_itm_ShortDescr);
                holder.vClainBtn = (TextView) convertView.findViewById(R.id.claimbutton);
                holder.claimlayout = (RelativeLayout) convertView.findViewById(R.id.claimlayout);
                holder.itemProgress = (LinearLayout)convertView.findViewById(R.id.itemProgressbar);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Every bound field is set again here because a recycled row still shows the previous
            // tournament's text and visibility.
            if (oData != null) {

                holder.vTournamnetTitle.setText(oData.getTournamentName());

                // Shows the reward text only when a reward exists and its text is non-empty, and
                // otherwise falls back to the short description.
                if (oData.getReward()!=null && !oData.getReward().rewardText().equals("")){
                    holder.vRewardText.setText(oData.getReward().rewardText());
                }
                else {
                    holder.vRewardText.setText(oData.getShortDescription());
                }
                // The click listener reads the tournament from this tag instead of from oData, so
                // a recycled row acts on whatever tournament it was last bound to.
                holder.claimlayout.setTag(oData);
                // Clears any progress indicator left visible by a claim or join started on this
                // row before it was recycled.
                holder.itemProgress.setVisibility(View.GONE);

                // These label rules match the branches of the click listener below, so a change to
                // one must be made in the other too.
                if(oData.getState() == 1){
                    holder.vClainBtn.setVisibility(View.VISIBLE);
                    holder.vClainBtn.setText(TextConstants.M_TOURNAMENTS_Screen_TEXT_PLAY);
                }
                else{
                    if(oData.getState() == 0){

                        if(oData.getJoinStatus() == 1
                                && (oData.getReward() != null && oData.getReward().isRewardClaimed())){
                            holder.vClainBtn.setVisibility(View.VISIBLE);
                            holder.vClainBtn.setText(TextConstants.M_TOURNAMENTS_Screen_TEXT_VIEW);
                        }
                        else if(oData.getJoinStatus() == 1
                                && (oData.getReward() != null && !oData.getReward().isRewardClaimed())){
                            holder.vClainBtn.setVisibility(View.VISIBLE);
                            holder.vClainBtn.setText(TextConstants.M_TOURNAMENTS_Screen_TEXT_CLAIM);
                        }
                        else{
                            // For a state 0 tournament that is not joined or has no reward, the
                            // short description replaces any reward text set above.
                            holder.vRewardText.setText(oData.getShortDescription());

                            holder.vClainBtn.setVisibility(View.VISIBLE);
                            holder.vClainBtn.setText(TextConstants.M_TOURNAMENTS_Screen_TEXT_VIEW);
                        }
                    }
                }

                holder.claimlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both v and its tag come from claimlayout, so ClaimClickAction and
                        // joinToTournamnet look up the button and progress views inside
                        // claimlayout, and those views must be its descendants in the row layout.
                        Tournament claimTournament = (Tournament)v.getTag();
                        if(claimTournament!=null){

                            // In state 1, a joined tournament opens play directly, and any other
                            // tournament is joined first and then opens play only if the join
                            // succeeds.
                            if(claimTournament.getState() == 1){

                                if (claimTournament.getJoinStatus() == 1) {

                                    OpenGameAct(claimTournament);
                                }
                                else{
                                    joinToTournamnet(claimTournament,v);
                                }
                            }
                            else{
                                if(claimTournament.getState() == 0){
                                    if(claimTournament.getJoinStatus() == 1
                                            && (claimTournament.getReward() != null && claimTournament.getReward().isRewardClaimed())){

                                        openTournamentScoresAct(claimTournament);
                                    }
                                    else if(claimTournament.getJoinStatus() == 1
                                            && (claimTournament.getReward() != null && !claimTournament.getReward().isRewardClaimed())){

                                        // An unclaimed reward of type currency is claimed in
                                        // place, a coupon with a non-empty claim URL opens the
                                        // redeem screen, and any other type does nothing on tap.
                                        if(claimTournament.getReward().rewardType().equals("currency")){
                                            ClaimClickAction(claimTournament, v);
                                        }
                                        else if (claimTournament.getReward().rewardType().equals("coupon")
                                                && !claimTournament.getReward().rewardClaimUrl().equals("")) {
                                            activity.openCouponRedeemAct(claimTournament);
                                        }
                                    }
                                    else{
                                        openTournamentScoresAct(claimTournament);
                                    }
                                }
                            }
                        }
                    }
                });

                // Image loading has its own catch, so a failed load still leaves the text and
                // click handling already bound.
                try
                {
                    VGameUtils.loadImages(oData.getIconImageUrl(), holder.vTournamnetIcon, activity.getApplicationContext());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Errors caught above are only printed, and the view is returned in whatever state it
        // reached, which is null if inflation itself failed.
        return convertView;
    }

    /**
     * Does nothing for a null tournament, and prints but does not rethrow an exception from the
     * activity.
     */
    private void openTournamentScoresAct(Tournament claimTournament) {

        if(claimTournament!=null){
            try{
                activity.openTournScoresActivity(claimTournament);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Caches the row's child views in the row's tag, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        ImageView vTournamnetIcon;
        TextView vTournamnetTitle;
        TextView vRewardText;
        TextView vClainBtn;
        RelativeLayout claimlayout;
        LinearLayout itemProgress;
    }

    /**
     * Swaps the row's label for a progress indicator and sends a claim of the reward value to the
     * activity, or 0 when there is no reward. Nothing here hides the indicator again; the next
     * getView bind of that row does.
     */
    public void ClaimClickAction(Tournament tournment, View v){

        try {
            TextView claimtext = (TextView)v.findViewById(R.id.claimbutton);
            LinearLayout itemprogress = (LinearLayout)v.findViewById(R.id.itemProgressbar);

            claimtext.setVisibility(View.GONE);
            itemprogress.setVisibility(View.VISIBLE);

            if(tournment!=null && tournment.getReward()!=null){
                // For example, a tournament with id 42 and a reward value of 500 sends
                // sendClaimResult(1, 42, 500).
                activity.sendClaimResult(1, tournment.getTournamentId(), tournment.getReward().rewardValue());
            }
            else if(tournment!=null){
                activity.sendClaimResult(1, tournment.getTournamentId(), 0L);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Shows progress while an asynchronous join request is in flight, and restores the label when
     * the result arrives.
     */
    private void joinToTournamnet(final Tournament activeTournamnet, View parentView) {

        try {

            final TextView claimtext = (TextView)parentView.findViewById(R.id.claimbutton);
            final LinearLayout itemprogress = (LinearLayout)parentView.findViewById(R.id.itemProgressbar);

            claimtext.setVisibility(View.GONE);
            itemprogress.setVisibility(View.VISIBLE);

            // The callback keeps the row views and tournament captured at tap time, not the ones
            // bound to the row when the result arrives.
            Games.Tournaments.join(renlavelClient, activeTournamnet.getTournamentId())
                    .setResultCallback(new ResultCallback<Tournaments.TournamentResult>() {
                        @Override
                        public void onResult(Tournaments.TournamentResult tournamentResult) {
                            itemprogress.setVisibility(View.GONE);
                            claimtext.setVisibility(View.VISIBLE);
                            // Only a non-null result whose status code is 0 counts as success and
                            // goes on to play. A null result, a null status or any other code
                            // shows a toast instead.
                            if (tournamentResult != null && tournamentResult.getStatus() != null && tournamentResult.getStatus().getStatusCode() == 0) {

                                OpenGameAct(activeTournamnet);
                            }
                            else{
                                Toast.makeText(activity.getApplicationContext(), "Something wrong, try again!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Play requests always send 0 as the first argument to the activity, where claims send 1, and
     * a null tournament sends nothing.
     */
    private void OpenGameAct(Tournament activeTournamnet) {

        if(activeTournamnet!=null)
        {
            try
            {
                activity.sendPlayResult(0, activeTournamnet.getTournamentId());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
