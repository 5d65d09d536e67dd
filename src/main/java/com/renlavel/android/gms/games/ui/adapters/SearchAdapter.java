/*
 * Binds a list of Player objects to grid cells, each showing a rounded avatar, a display name and
 * a toggle icon whose image reflects whether the player's id is in a list of friend ids. The
 * constructor copies the friend ids and measures the screen, and getView sizes each cell from that
 * width and the column count, which setGridDimension can replace. Tapping a cell opens the profile
 * screen for that player, and tapping the icon hands the player id to the hosting search or
 * friends activity. updateList swaps the rows and redraws the grid.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.activities.VClientSearchActivity;
import com.renlavel.android.gms.games.ui.activities.VClientUserFriendsManagerActivity;
import com.renlavel.android.gms.games.ui.activities.VClientUserProfileScreenActivity;

import java.util.ArrayList;

/*
 * this class displays all the player games search details
 */
public class SearchAdapter extends BaseAdapter {

    /**
     * Host activity, used to inflate cells, load resources, start the profile screen and receive
     * friend-toggle clicks.
     */
    Activity activity = null;
    /**
     * After construction this refers to the very list passed in, not a copy, so updateList's clear
     * and addAll change that caller-owned list too.
     */
    ArrayList<Player> mList = new ArrayList<Player>();
    /**
     * The screen dimensions are in pixels and are filled by getDeviceResolution. numberofcolumns
     * picks the cell-width rule in getView and is 3 by default.
     */
    int mScreenheight = 0, mScreenWidth = 0, numberofcolumns = 3;
    /**
     * Player ids treated as friends; a cell whose player id is in here shows the remove icon.
     */
    ArrayList<String> friendsList = new ArrayList<String>();

    public SearchAdapter(Activity activity, ArrayList<Player> playerslist, ArrayList<String> list) {
        super();
        friendsList.clear();
        this.activity = activity;
        mList = playerslist;
        // Must run after activity is assigned; otherwise the lookup throws, the exception is
        // caught and both dimensions stay 0, so a 3-column cell would be 0 pixels wide.
        getDeviceResolution();
        // The ids are copied, so later changes to the caller's list do not reach this adapter;
        // list must not be null.
        friendsList.addAll(list);
    }

    /*
     * calculating device screen resolution
     */
    private void getDeviceResolution() {
        try {
            final DisplayMetrics metrics = new DisplayMetrics();
            // Reads the default display's full size in pixels, for example 1080 wide by 1920 tall.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mScreenheight = metrics.heightPixels;
            mScreenWidth = metrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * setting grid width and number of columns
     */
    public void setGridDimension(int width, int numberofColums) {
        // Only stores the values; call notifyDataSetChanged afterwards so visible cells pick up
        // the new width.
        this.numberofcolumns = numberofColums;
        this.mScreenWidth = width;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = activity.getLayoutInflater();

        final Player item = mList.get(position);

        ViewHolder viewHolder = null;
        View viewToUse = null;

        // check to see if we can use a previously created view
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // inflate a new view and setup the view holder for future use
            viewToUse = inflater.inflate(R.layout.n_vg_view_profile_displaytype1, null);
            viewHolder.txtb1 = (ImageView) viewToUse.findViewById(R.id.vg_id_button1);
            viewHolder.image = (VImageViewRounded) viewToUse.findViewById(R.id.vg_id_image);
            viewHolder.txtname = (TextView) viewToUse.findViewById(R.id.vg_id_txt_name);
            viewHolder.txtsubname = (TextView) viewToUse.findViewById(R.id.vg_id_txt_subname);
            viewHolder.txtl1 = (TextView) viewToUse.findViewById(R.id.vg_id_l1);
            viewHolder.txtl3 = (TextView) viewToUse.findViewById(R.id.vg_id_l3);
            viewHolder.txtl4 = (TextView) viewToUse.findViewById(R.id.vg_id_l4);
            viewHolder.mainlayout = (LinearLayout) viewToUse.findViewById(R.id.mainlayout);

            // Border and shadow are set only when a cell is inflated, because a recycled view
            // keeps them.
            viewHolder.image.setBorderColor(Color.WHITE);
            viewHolder.image.setBorderWidth(15);
            viewHolder.image.setShadowRadius(5f);
            viewHolder.image.setShadowColor(Color.BLACK);

            viewToUse.setTag(viewHolder);

        } else {
            // use a previously created view, avoid calling inflate if possible
            viewToUse = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Icon choice: with friends ["a","b"], player "b" gets the remove icon and player "c" the
        // add icon; an empty list gives every cell the add icon.
        if (friendsList != null && friendsList.size() > 0) {
            if (friendsList.contains(item.getPlayerId())) {
                viewHolder.txtb1.setImageResource(R.drawable.vg_remove_frnd_1);
            } else {
                viewHolder.txtb1.setImageResource(R.drawable.vg_add_frnd_1);
            }
        } else {
            viewHolder.txtb1.setImageResource(R.drawable.vg_add_frnd_1);
            viewHolder.txtb1.setVisibility(View.VISIBLE);
        }

        // Each bind re-tags the view with the current row's player, so a recycled cell never opens
        // the player it showed before.
        viewHolder.mainlayout.setTag(item);
        viewHolder.mainlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Player playerObj = (Player) v.getTag();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (playerObj != null && activity != null) {
                            try {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // Launches the profile screen with the tapped player
                                            // under the "playerdata" extra.
                                            Intent i = new Intent(activity.getApplicationContext(), VClientUserProfileScreenActivity.class);
                                            i.putExtra("playerdata", playerObj);
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(i);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        });

        viewHolder.txtb1.setTag(item);
        viewHolder.txtb1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object object = v.getTag();
                Player d = (Player) object;
                String playerId = d.getPlayerId();
                // Whichever screen hosts the adapter (search or friends) toggles the friend.
                try {
                    // Any other host fails the cast; the ClassCastException is caught and printed,
                    // so the tap does nothing.
                    if (activity instanceof VClientSearchActivity) {
                        ((VClientSearchActivity) activity).handleItemClickEvents("", playerId, v);
                    } else {
                        ((VClientUserFriendsManagerActivity) activity).handleItemClickEvents("", playerId, v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        viewHolder.txtname.setText(item.getDisplayName());
        // The subtitle is hidden on every bind in this adapter.
        viewHolder.txtsubname.setVisibility(View.GONE);
        try {
            int viewWidth;

            // Width rule: with 3 columns on a 1080-pixel width each cell is 360 px. A column count
            // other than 3 or 4, including 0, uses 80 dp, which is 160 px at density 2.0.
            if (numberofcolumns != 0) {
                if (numberofcolumns == 3) {
                    viewWidth = (mScreenWidth / 3);
                } else if (numberofcolumns == 4) {
                    viewWidth = (mScreenheight / 3);
                } else {
                    viewWidth = px(80f);
                }
            } else {
                viewWidth = px(80f);
            }

            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewHolder.mainlayout.setLayoutParams(mLayoutParams);

            // The avatar is a square with the cell's width as its side, centered in its frame.
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(viewWidth, viewWidth);
            params1.gravity = Gravity.CENTER;
            viewHolder.image.setLayoutParams(params1);
            // Loads the icon URL into the avatar, passing the default user icon resource as well.
            VGameUtils.loadImages(item.getIconImageUrl(), viewHolder.image, activity.getApplicationContext(), R.drawable.user_default_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewToUse;
    }

    private int px(float dp) {
        // Converts dp to pixels with the current display density, rounded to the nearest pixel: 80
        // dp at density 1.5 gives 120.
        return Math.round((dp * activity.getResources().getDisplayMetrics().density));
    }

    /*
     * replacing the list contents and refreshing the view
     */
    public void updateList(ArrayList<Player> result) {
        // A null result throws inside addAll after the clear; the exception is swallowed, leaving
        // the list empty and the grid not refreshed.
        try {
            mList.clear();
            mList.addAll(result);
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a player across updateList.
        return position;
    }

    /**
     * Caches each cell's child views in the cell's tag so findViewById runs once per inflated
     * cell.
     */
    public static class ViewHolder {
        ImageView txtb1 = null;
        VImageViewRounded image = null;
        TextView txtname = null;
        TextView txtsubname = null;
        TextView txtl1 = null;
        TextView txtl3 = null, txtl4 = null;
        LinearLayout mainlayout = null;

    }

}
