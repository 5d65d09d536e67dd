/*
 * Binds the saved Player accounts into rows, reusing inflated rows but looking up their child
 * views again on every bind. The placeholder entry shows the new-profile icon and hides the e-mail
 * line. Every other entry loads its picture through VGameUtils.loadImages with a default icon and
 * shows the e-mail or, when that is null or empty, the phone number.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;

import java.util.ArrayList;

/**
 * The accounts saved on the device, to pick one for login: picture, name and e-mail (or phone).
 * The last entry, id "vgnewuser", is "use another account" and shows the new-profile icon.
 */
public class ProfileSelectionListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is kept rather than copied.
     */
    private ArrayList<Player> mList;

    public ProfileSelectionListAdapter(Context context, ArrayList<Player> players) {
        this.mContext = context;
        this.mList = players;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.n_vg_view_profile_selection_item, parent, false);
        }
        Player player = mList.get(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.profileImage);
        TextView email = (TextView) convertView.findViewById(R.id.useremailid);
        ((TextView) convertView.findViewById(R.id.profileName)).setText(player.getDisplayName());
        // equalsIgnoreCase is called on the player id, so every player in the list needs a
        // non-null id.
        if (player.getPlayerId().equalsIgnoreCase("vgnewuser")) {
            image.setImageResource(R.drawable.n_vg_create_new_profile_icon);
            // Both branches set the e-mail visibility, because a recycled row may come from the
            // placeholder entry, where it is hidden.
            email.setVisibility(View.GONE);
        } else {
            VGameUtils.loadImages(player.getIconImageUrl(), image, mContext, R.drawable.user_default_icon);
            String emailid = player.getEmailid();
            email.setText(emailid != null && !emailid.equals("") ? emailid : player.getPhoneNumber());
            email.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
