/*
 * Binds the waiting room's participants into recycled rows, turning each numeric status into a
 * localized text through STATUS_TEXTS. The adapter keeps its own copy of the participants, so a
 * change to the caller's list appears only through refreshList, which replaces the contents and
 * notifies the list.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.multiplayer.Participant;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;

/**
 * The waiting room's participants: picture, name and status (Participant.getStatus() 0 not
 * invited yet, 1 invited, 2 joined, 3 declined, 4 left, 5 finished, 6 unresponsive).
 */
public class VRTMwaitingAdapter extends BaseAdapter {

    /**
     * The array is indexed by status code, so its order must match the codes: status 2, for
     * example, shows the JOINED text.
     */
    private static final String[] STATUS_TEXTS = {TextConstants.M_Waititng_Screen_NOT_INVITED, TextConstants.M_Waititng_Screen_INVITED,
            TextConstants.M_Waititng_Screen_JOINED, TextConstants.M_Waititng_Screen_DECLINED, TextConstants.M_Waititng_Screen_LEFT,
            TextConstants.M_Waititng_Screen_FINISHED, TextConstants.M_Waititng_Screen_UNRESPONSIVE};
    private Activity activity;
    private ArrayList<Participant> mList = new ArrayList<Participant>();

    public VRTMwaitingAdapter(Activity activity, ArrayList<Participant> participants) {
        this.activity = activity;
        // A null list leaves the adapter empty instead of throwing.
        if (participants != null) {
            mList.addAll(participants);
        }
    }

    public void refreshList(ArrayList<Participant> participants) {
        // Clearing and refilling keeps the same list object, so the adapter never holds the
        // caller's list.
        mList.clear();
        if (participants != null) {
            mList.addAll(participants);
        }
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.n_vg_view_waitingroom_item, parent, false);
        }
        Participant participant = mList.get(position);
        ((TextView) convertView.findViewById(R.id.n_vg_id_participant_name)).setText(participant.getDisplayName());
        int status = participant.getStatus();
        ((TextView) convertView.findViewById(R.id.n_vg_id_participant_status)).setText(
                status >= 0 && status < STATUS_TEXTS.length ? STATUS_TEXTS[status] : "");
        // If the image load throws, the error is only logged, and the row is still returned with
        // its name and status set.
        try {
            VGameUtils.loadImages(participant.getIconImageUrl(), (ImageView) convertView.findViewById(R.id.n_vg_id_participant_image),
                    activity.getApplicationContext(), R.drawable.user_default_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
