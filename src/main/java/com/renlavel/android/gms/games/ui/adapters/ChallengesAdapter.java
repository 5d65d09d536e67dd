/*
 * Binds a list of Challenge objects into recycled list rows, using a view holder so that each
 * inflated row looks up its views and attaches its two click listeners only once. Every bind
 * rewrites the name, text, button tags and button visibility, so a reused row carries nothing over
 * from the position it showed before. The adapter keeps the caller's list itself rather than a
 * copy, so any change to that list appears only after notifyDataSetChanged.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.challenges.Challenge;
import com.renlavel.android.gms.games.ui.activities.VClientChallengesActivity;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;

/**
 * The challenges list: who challenged the player, the score to beat and the game, with Accept
 * and Ignore buttons that go to VClientChallengesActivity.hanldeClickEvent. A declined
 * challenge (state 2, as the activity sets after an ignore) shows no buttons.
 */
public class ChallengesAdapter extends BaseAdapter {

    private VClientChallengesActivity activity;
    private ArrayList<Challenge> mList;

    public ChallengesAdapter(VClientChallengesActivity activity, ArrayList<Challenge> challenges) {
        this.activity = activity;
        this.mList = challenges;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow positions rather than challenges and change when
        // the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only the first bind of a row inflates it and wires it up; later binds take the holder
        // stored as the view's tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.n_vg_view_challenges_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.n_vg_challenged_played_name);
            holder.text = (TextView) convertView.findViewById(R.id.n_vg_challenge_txt);
            holder.accept = (TextView) convertView.findViewById(R.id.n_vg_challenge_accept_btn);
            holder.ignore = (TextView) convertView.findViewById(R.id.n_vg_challenge_ignore_btn);
            holder.buttons = (LinearLayout) convertView.findViewById(R.id.n_vg_buttons_layout);
            holder.accept.setText(TextConstants.M_Inbox_Screen_ACCEPT);
            holder.ignore.setText(TextConstants.M_Inbox_Screen_IGNORE);
            // This listener belongs to the row, not to one position, so it reads the current
            // challenge from the button's tag at click time.
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.hanldeClickEvent("accept", (Challenge) v.getTag());
                }
            });
            holder.ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.hanldeClickEvent("ignore", (Challenge) v.getTag());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Challenge challenge = mList.get(position);
        holder.name.setText(challenge.getChallengerName());
        // The tags are reset on every bind; otherwise a recycled row's buttons would act on the
        // challenge it showed before.
        holder.accept.setTag(challenge);
        holder.ignore.setTag(challenge);
        // Both branches set the buttons' visibility, because a recycled row may come from a
        // declined challenge whose buttons were hidden.
        if (challenge.getChallengeState() == 2) {
            holder.text.setText(TextConstants.M_CHALLENGES_Screen_YOU + " " + TextConstants.M_CHALLENGES_Screen_DECLINED);
            holder.buttons.setVisibility(View.GONE);
        } else {
            // For example, a challenger score of 1200 in game Chess gives CHALLENGED, YOU,
            // TO_BEAT, 1200, IN and Chess, joined by single spaces.
            holder.text.setText(TextConstants.M_CHALLENGES_Screen_CHALLENGED + " " + TextConstants.M_CHALLENGES_Screen_YOU + " "
                    + TextConstants.M_CHALLENGES_Screen_TO_BEAT + " " + challenge.getChallengerScore() + " "
                    + TextConstants.M_ALL_FEEDS_Screen_IN + " " + challenge.getGameName());
            holder.buttons.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name, text, accept, ignore;
        LinearLayout buttons;
    }
}
