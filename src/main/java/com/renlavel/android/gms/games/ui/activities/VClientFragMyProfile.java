/*
 * Shows the signed-in player's profile screen: a header with the player's picture, social platform
 * connect buttons and a friends heading, above a grid of friend cells. onCreateView reads the
 * current player through the client passed to setApiClient and fills friendsList, then
 * getPlayerData loads the friends' records asynchronously. Its callback builds the header and
 * chooses between FriendsAdapter and NoDataAdapter. friendsList is shared by the grid, the add and
 * remove toggles in handleItemClickEvents and the "view more" launch. Screens started for request
 * codes 4000 (profile edit) and 2000 (social connect) report back through onActivityResult.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.textView.MCustomTextView;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.PlayerSocialInfo;
import com.renlavel.android.gms.games.Players;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.localization.TextConstants;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class VClientFragMyProfile extends Fragment {
    /**
     * Root view inflated in onCreateView and returned to the fragment manager.
     */
    View convertView = null;
    public RelativeLayout progressloading = null;
    /**
     * Cached current player; set in onCreateView, re-read in the loadPlayers callback and in
     * updateProfile, and read by the header and the "view more" launch.
     */
    private Player curretnProfileData =null;
    /**
     * Player ids of my friends; filled by getFriends, gates the loadPlayers call, and is grown or
     * shrunk by the add and remove callbacks.
     */
    private ArrayList<String> friendsList=new ArrayList<>();
    private RelativeLayout nodata = null;
    private TextView nodata_txt =null;
    private RenlavelClient mRenlavelClient=null;
    /**
     * Pixel size of the default display, filled by getDeviceResolution.
     */
    private int mScreenheight =0,mScreenwidth=0;
    private FriendsAdapter friendsAdaoter =null;
    /**
     * Connect button last tapped, kept so updateSocialTxtvw can restyle it when request 2000
     * returns; its tag holds the SocialPlatforms entry.
     */
    TextView curentSelectedtctvw=null;
    /**
     * Friends heading inside the newest header view; shown by showprofileui and hidden once the
     * last friend is removed.
     */
    LinearLayout frndHeader =null;
    /**
     * My picture in the header; updateProfile puts the edited image here.
     */
    VImageViewRounded profileIcon =null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        convertView = inflater.inflate(R.layout.n_vg_view_frag_myprofile, container,
                false);

        nodata = (RelativeLayout) convertView.findViewById(R.id.n_vg_no_data_layout);
        nodata_txt = (TextView) convertView.findViewById(R.id.no_data_txt);
        progressloading = (RelativeLayout) convertView.findViewById(R.id.progressloading_layout);
        mGridView = (GridViewWithHeaderAndFooter) convertView.findViewById(R.id.n_vg_id_myprofile);
        // The spinner is shown first; the no-data branches below and getPlayerData hide it again,
        // the latter possibly only in its asynchronous callback.
        showProgressBar();
        getDeviceResolution();
        // mRenlavelClient is set only through setApiClient. Without it curretnProfileData stays
        // null, so the next check repeats the same no-data state.
        if (mRenlavelClient != null) {
            // Reads the current player synchronously from the client.
            curretnProfileData = Games.Players.getCurrentPlayer(mRenlavelClient);
        }else{
            closeProgressbar();
            nodata.setVisibility(View.VISIBLE);
            nodata_txt.setText(TextConstants.M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE);
        }
        if(curretnProfileData!=null){
            // getFriends must run before getPlayerData, which only calls loadPlayers when
            // friendsList already holds ids.
            getFriends(curretnProfileData);
            getPlayerData();
        }else{
            closeProgressbar();
            nodata.setVisibility(View.VISIBLE);
            nodata_txt.setText(TextConstants.M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE);
        }
        return convertView;
    }

    /**
     * Loads full Player records for the ids in friendsList. With no ids it calls
     * showprofileui(null) at once, so the header is still built and the grid shows the single "no
     * friends" cell.
     */
    private void getPlayerData() {
        try {
            if(friendsList!=null && friendsList.size()>0){
                Games.Players.loadPlayers(mRenlavelClient,friendsList).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
                    @Override
                    public void onResult(Players.LoadPlayersResult loadPlayersResult) {
                        try {
                            closeProgressbar();
                            // A status code of 0 is taken as success; any other code, or a missing
                            // status, falls through to the empty grid.
                            if(loadPlayersResult!=null && loadPlayersResult.getStatus()!=null && loadPlayersResult.getStatus().getStatusCode() == 0) {
                                // Re-read because the friends lookup on the next line is keyed by
                                // the current player's id.
                                curretnProfileData = Games.Players.getCurrentPlayer(mRenlavelClient);
                                // Only whether this list is empty is used; the cells themselves
                                // come from getPlayers, so an empty list here shows the no-friends
                                // cell even when the buffer has players.
                                ArrayList<String> friendlist = loadPlayersResult.getFriends(curretnProfileData.getPlayerId());
                                if (friendlist != null && friendlist.size() > 0) {
                                    PlayerBuffer playerBuffer = loadPlayersResult.getPlayers();
                                    showprofileui(playerBuffer);
                                } else {
                                    showprofileui(null);
                                }
                            }else{
                                closeProgressbar();
                                showprofileui(null);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                closeProgressbar();
                showprofileui(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh header first, then picks the adapter: friend cells when the buffer has
     * players, otherwise the one-cell NoDataAdapter. The friends heading is shown in both cases.
     */
    private void showprofileui(PlayerBuffer playerBuffer) {
        addprofileHeader();
        if(playerBuffer!=null && playerBuffer.getCount()>0) {
            frndHeader.setVisibility(View.VISIBLE);
            // The adapter gets friendsList so each cell can choose the add or remove icon.
            friendsAdaoter = new FriendsAdapter(getActivity(),playerBuffer,friendsList);
            mGridView.setAdapter(friendsAdaoter);
        }else{
            frndHeader.setVisibility(View.VISIBLE);
            NoDataAdapter noDataAdapter =new NoDataAdapter(getActivity());
             mGridView.setAdapter(noDataAdapter);
        }
    }
    int REQUEST_CODE = 5000;
    String videoPath = "";
    boolean isImage = false;
    boolean isVideo = false;

    /**
     * Grid that holds the header view and the friend cells; found in onCreateView.
     */
    private GridViewWithHeaderAndFooter mGridView;

    /**
     * Inflates one row per platform into platformLayout, with icon, name and a connect button. A
     * null or empty list hides platformLayout and adds nothing.
     */
    private void addSocialPlatforms(LinearLayout platformLayout,ArrayList<SocialPlatforms> platforms){
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if(platforms!=null && platforms.size()>0) {
                platformLayout.setVisibility(View.VISIBLE);
            }else{
                platformLayout.setVisibility(View.GONE);
                return;
            }
            // The bound comes from VPraserUtils.socialPatforms while rows read from platforms, so
            // platforms must be that list or at least as long; addprofileHeader passes it
            // directly.
            for (int i=0;i<VPraserUtils.socialPatforms.size();i++){
                View view = inflater.inflate(R.layout.myaccount_social_login,null);
                ImageView imgPlatform =(ImageView)view.findViewById(R.id.platform_icon);
                TextView textPlatform =(TextView)view.findViewById(R.id.platform_name);
                final TextView btnConnectPlatform =(TextView)view.findViewById(R.id.platforms_connect);
                btnConnectPlatform.setText(TextConstants.M_ALL_FEEDS_Screen_CONNECT);
                final SocialPlatforms platform =platforms.get(i);
                textPlatform.setText(platform.name);
                try {
                    // A failed icon load is caught here so the rest of the row is still built.
                    VGameUtils.loadImages(platform.icon, imgPlatform, getActivity()
                            .getApplicationContext(), 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The platform rides on the button's tag so the click listener can read it back
                // from the clicked view.
                btnConnectPlatform.setTag(platform);
                boolean isclick = true;
                // Social info is keyed by platform name; the lookup below matches platform.name
                // exactly.
                HashMap<String,PlayerSocialInfo> videoGameSocial = Games.Players.getCurrentPlayerSocialInfoList(null);
                // A platform counts as connected only when its entry exists and has a non-empty
                // social id; connected buttons turn green on a transparent background and stop
                // taking clicks.
                if (videoGameSocial !=null && videoGameSocial.size()>0 && videoGameSocial.containsKey(platform.name)){
                   PlayerSocialInfo info = videoGameSocial.get(platform.name);
                    if(info!=null && info.getSocialid()!=null && !info.getSocialid().equalsIgnoreCase("")){
                        isclick =false;
                        btnConnectPlatform.setText(TextConstants.M_ALL_FEEDS_Screen_CONNECTED);
                        btnConnectPlatform.setTextColor(Color.parseColor("#1D8348"));
                        btnConnectPlatform.setBackgroundColor(Color.TRANSPARENT);
                    }else{
                        isclick = true;
                        btnConnectPlatform.setText(TextConstants.M_ALL_FEEDS_Screen_CONNECT);
                        btnConnectPlatform.setTextColor(Color.parseColor("#ffffff"));
                        btnConnectPlatform.setBackgroundColor(Color.parseColor("#E6128BC2"));
                    }
                }else{
                    isclick = true;
                    btnConnectPlatform.setText(TextConstants.M_ALL_FEEDS_Screen_CONNECT);
                    btnConnectPlatform.setTextColor(Color.parseColor("#ffffff"));
                    btnConnectPlatform.setBackgroundColor(Color.parseColor("#E6128BC2"));
                }
                final boolean finalIsclick = isclick;
                btnConnectPlatform.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SocialPlatforms platform = (SocialPlatforms)view.getTag();
                        // Remembered so onActivityResult can restyle this button through
                        // updateSocialTxtvw.
                        curentSelectedtctvw=btnConnectPlatform;
                        curentSelectedtctvw.setTag(platform);
                        // The client's initial params plus action=connect are encoded and appended
                        // after a "?" to the platform URL; if encoding throws, the bare platform
                        // URL is used.
                        HashMap<String, Object> vParams = mRenlavelClient.getInitialParams();
                        vParams.put("action", "connect");
                        String url = platform.url;
                        try {
                            url =platform.url +"?"+VGameUtils.getPostDataString(vParams);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        Intent in = new Intent(getActivity().getApplicationContext(),
                                VClientSocialPlatformLoginActivity.class);
                        in.putExtra("clickurl", url);
                        // Request code 2000 is matched in onActivityResult, which then refreshes
                        // this button.
                        startActivityForResult(in, 2000);
                    }
                });
                // Must follow setOnClickListener, which makes the view clickable again; this is
                // what disables already connected buttons.
                btnConnectPlatform.setClickable(finalIsclick);
                platformLayout.addView(view);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Re-applies the connected test from addSocialPlatforms to the remembered button, using fixed
     * English labels instead of TextConstants. Does nothing when no button was tapped, and
     * swallows any exception.
     */
    void updateSocialTxtvw (){
        try {
            if (curentSelectedtctvw != null) {
                HashMap<String, PlayerSocialInfo> videoGameSocial = Games.Players.getCurrentPlayerSocialInfoList(null);
                SocialPlatforms platform = (SocialPlatforms)curentSelectedtctvw.getTag();
                boolean isclick = true;
                if (videoGameSocial != null && videoGameSocial.size() > 0 && videoGameSocial.containsKey(platform.name)) {
                    PlayerSocialInfo info = videoGameSocial.get(platform.name);
                    if (info != null && info.getSocialid() != null && !info.getSocialid().equalsIgnoreCase("")) {
                        isclick = false;
                        curentSelectedtctvw.setText("CONNECTED");
                        curentSelectedtctvw.setTextColor(Color.parseColor("#1D8348"));
                        curentSelectedtctvw.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        isclick = true;
                        curentSelectedtctvw.setText("CONNECT");
                        curentSelectedtctvw.setTextColor(Color.parseColor("#ffffff"));
                        curentSelectedtctvw.setBackgroundColor(Color.parseColor("#E6128BC2"));
                    }
                } else {
                    isclick = true;
                    curentSelectedtctvw.setText("CONNECT");
                    curentSelectedtctvw.setTextColor(Color.parseColor("#ffffff"));
                    curentSelectedtctvw.setBackgroundColor(Color.parseColor("#E6128BC2"));
                }
                // Connected buttons stop taking clicks; others stay clickable for another try.
                curentSelectedtctvw.setClickable(isclick);
            }
        }catch (Exception ignore){
        }
    }

    /**
     * Builds the profile header: my picture, which opens the edit screen for request 4000, the
     * social section and the friends heading. frndHeader is reassigned to the newest header on
     * every call.
     */
    private void addprofileHeader() {
        try {
            LayoutInflater inflater1 = (LayoutInflater) getActivity()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View headerView = inflater1.inflate(R.layout.n_vg_view_profile_header, null);
            frndHeader = (LinearLayout) headerView.findViewById(R.id.n_vg_id_friendsheader);
            profileIcon = (VImageViewRounded) headerView.findViewById(R.id.profile_icon);
            // Falls back to user_default_icon when the picture cannot be loaded.
            VGameUtils.loadImages(curretnProfileData.getIconImageUrl(), profileIcon, getActivity()
                    .getApplicationContext(), R.drawable.user_default_icon);
            headerView.findViewById(R.id.uploadimagelayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getActivity().getApplicationContext(), VClientProfileEditScreenActivity.class);
                    in.putExtra("action", "update");
                    in.putExtra("type", "callback");
                    // The edit screen answers with result code 4000, which onActivityResult hands
                    // to updateProfile.
                    startActivityForResult(in, 4000);
                }
            });
            MCustomTextView socialAccTxt= (MCustomTextView) headerView.findViewById(R.id.connect_with_social_text);
            socialAccTxt.setText(TextConstants.M_PROFILE_Screen_CONN_SOCIAL_ACC_HEADING);
            MCustomTextView friendsHeaderTxt= (MCustomTextView) headerView.findViewById(R.id.n_vg_friends_text);
            friendsHeaderTxt.setText(TextConstants.M_PROFILE_Screen_HEADING_FRIENDS);

            try {
                LinearLayout social = (LinearLayout)headerView.findViewById(R.id.myprofile_platform_layout);
                LinearLayout layout = (LinearLayout)headerView.findViewById(R.id.myaccount_social_login);

                // The whole social section is hidden when no platforms are known.
                if (VPraserUtils.socialPatforms!=null && VPraserUtils.socialPatforms.size()>0){
                    social.setVisibility(View.VISIBLE);
                    addSocialPlatforms(layout,VPraserUtils.socialPatforms);
                }else{
                    social.setVisibility(View.GONE);
                }
            }catch (Exception e){e.printStackTrace();}
            // Attaches the finished header above the grid cells.
            mGridView.addHeaderView(headerView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows up to ten players from the buffer, each with an add or remove toggle chosen by whether
     * the player's id is in the adapter's own copy of the friend ids.
     */
    public class FriendsAdapter extends BaseAdapter {
        Activity activity = null;
        PlayerBuffer mPlayBuffer = null;
        ArrayList<String> friendsList = new ArrayList<>();
        int mScreenheight = 0;
        int mScreenWidth = 0;

        public FriendsAdapter(Activity _activity,
                              PlayerBuffer _feedbuffer,ArrayList<String> vfrndsList) {
            this.activity = _activity;
            getDeviceResolution();
            friendsList.clear();
            this.mPlayBuffer = _feedbuffer;
            // addAll copies the ids, so later changes to the fragment's friendsList by
            // handleItemClickEvents do not reach this copy; a redrawn cell picks its icon from the
            // ids held at construction.
            friendsList.addAll(vfrndsList);

        }

        // At most 10 friends are shown; the last cell then offers "view more"
        @Override
        public int getCount() {
            if(mPlayBuffer!=null){
                if(mPlayBuffer.getCount()>10){
                    return 10;
                }else {
                    return mPlayBuffer.getCount();
                }
            }else{
                return -1;
            }
        }

        @Override
        public Object getItem(int position) {
            if(mPlayBuffer!=null){
                // Items come straight from the buffer by position.
                return mPlayBuffer.get(position);
            }else{
                return null;
            }
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Reuses a recycled cell through its ViewHolder tag and only inflates and looks up child
         * views for a new cell. Every listener and state is then reset for the current position,
         * because a recycled cell still carries the previous player.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = convertView;
            ViewHolder holder = null;
            LayoutInflater inflater = activity.getLayoutInflater();
            // The player is read before the holder is set up, so every branch below uses the
            // player for this position.
            final Player item = (Player)mPlayBuffer.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                itemView = inflater
                        .inflate(R.layout.n_vg_view_friendsview_vertical,
                                null);
                holder.vAddFriend = (ImageView) itemView
                        .findViewById(R.id.n_vg_add_friend);
                holder.vUserImage = (VImageViewRounded) itemView
                        .findViewById(R.id.vg_id_user_img);
                holder.vPlayername = (TextView) itemView
                        .findViewById(R.id.vg_id_txt_name);
                holder.vPlayerSubName= (TextView) itemView
                        .findViewById(R.id.vg_id_txt_subname);
                holder.vItemLayout = (LinearLayout)itemView.findViewById(R.id.vg_id_mainlayout);

                holder.vViewMore = (LinearLayout)itemView.findViewById(R.id.n_vg_id_viewmore);
                holder.vViewMoreTxt = (TextView) itemView
                        .findViewById(R.id.n_vg_id_viewmoretxt);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }
            holder.vViewMoreTxt.setText(TextConstants.M_ALL_FEEDS_Screen_VIEW_MORE);

            // The player rides on the tag so the listener reads the player of the cell's current
            // position, not the one it was created for.
            holder.vItemLayout.setTag(item);
            holder.vItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Player vItem = (Player)v.getTag();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(vItem!=null) {
                                // Opens that player's profile screen with the Player passed under
                                // "playerdata".
                                Intent intent = new Intent(getActivity(), VClientUserProfileScreenActivity.class);
                                intent.putExtra("playerdata", vItem);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    });
                }
            });
            holder.vAddFriend.setTag(item);
            holder.vAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Player vItem = (Player)v.getTag();
                    if(vItem!=null) {
                        handleItemClickEvents(vItem, v);
                    }
                }
            });

            // Friends get the remove icon, others the add icon.
            if(friendsList.contains(item.getPlayerId())){
                holder.vAddFriend.setImageResource(R.drawable.vg_remove_frnd_1);
            }else{
                holder.vAddFriend.setImageResource(R.drawable.vg_add_frnd_1);
            }
            holder.vPlayername.setText(item.getDisplayName());
            // The location line is hidden when empty or missing.
            if(item.getLocation()!=null && !item.getLocation().equals("")){
                holder.vPlayerSubName.setVisibility(View.VISIBLE);
                holder.vPlayerSubName.setText(item.getLocation());
            }else{
                holder.vPlayerSubName.setVisibility(View.GONE);
            }
            // With more than ten players only position 9, the last visible cell, shows "view
            // more"; for 12 players getCount is 10 and cell 9 carries it, while exactly 10 players
            // show it on none.
            if(mPlayBuffer.getCount()>10){
                if(position ==(10-1)){
                    holder.vViewMore.setVisibility(View.VISIBLE);
                }else{
                    holder.vViewMore.setVisibility(View.GONE);
                }
            }else{
                holder.vViewMore.setVisibility(View.GONE);
            }
            holder.vViewMoreTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Friend ids go to the friends manager as a JSON array string; ids p1 and
                        // p2 become ["p1","p2"] under "friends", with the current player under
                        // "player".
                        final JSONArray jarr = new JSONArray();
                        for(int i=0;i<friendsList.size();i++){
                            jarr.put(friendsList.get(i));
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent vintent = new Intent(getActivity(),VClientUserFriendsManagerActivity.class);
                                vintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                vintent.putExtra("player",curretnProfileData);
                                vintent.putExtra("friends",jarr.toString());
                                startActivity(vintent);
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });


            // An empty URL shows the default icon without attempting a load.
            if(!item.getIconImageUrl().equalsIgnoreCase("")){
                VGameUtils.loadImages(item.getIconImageUrl(), holder.vUserImage, activity.getApplicationContext(), R.drawable.user_default_icon);
            }else{
                holder.vUserImage.setImageResource(R.drawable.user_default_icon);
            }
            return itemView;
        }

        /**
         * Caches a cell's child views so findViewById runs only when the cell is first inflated.
         */
        public class ViewHolder {
            ImageView vAddFriend = null;
            VImageViewRounded vUserImage = null;
            TextView vPlayername = null;
            TextView vPlayerSubName=null;
            LinearLayout vItemLayout = null;
            LinearLayout vViewMore =null;
            TextView vViewMoreTxt =null;

        }

        /**
         * Fills the adapter's own screen size from its activity; errors are printed and the sizes
         * stay 0.
         */
        private void getDeviceResolution() {
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay()
                        .getMetrics(displayMetrics);
                mScreenheight = displayMetrics.heightPixels;
                mScreenWidth = displayMetrics.widthPixels;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Fills the fragment's screen size; if the activity is missing the exception is printed and
     * the sizes stay 0.
     */
    private void getDeviceResolution() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mScreenheight = displayMetrics.heightPixels;
            mScreenwidth = displayMetrics.widthPixels;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the view is created; otherwise onCreateView finds no client and shows
     * the no-data message.
     */
    public void setApiClient(RenlavelClient client) {
        mRenlavelClient = client;
    }

    /**
     * Posts to the UI thread so callers on other threads can use it; does nothing while detached,
     * and the null check covers calls before the layout is inflated.
     */
    private void showProgressBar() {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (progressloading != null)
                                progressloading.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as showProgressBar but hides the spinner; safe to call more than once.
     */
    private void closeProgressbar() {
        try {
            if(getActivity()!=null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressloading != null)
                                progressloading.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces friendsList only when the lookup returns ids; a null or empty result leaves the
     * previous contents in place.
     */
    private void getFriends(Player currentprofile){
        try{
            if(currentprofile!=null) {
                ArrayList<String> vfrndsList =  Games.Players.getFriendsList(mRenlavelClient, currentprofile.getPlayerId());
                if(vfrndsList!=null && vfrndsList.size()>0){
                    friendsList.clear();
                    friendsList.addAll(vfrndsList);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Toggles friendship for the tapped player: adds when the id is not in friendsList, removes
     * otherwise. The list and the button icon change only after the server answers with status 0;
     * a null or empty id does nothing.
     */
    public void handleItemClickEvents(final Player vvItem,final View dView){
        try {
            final String pid = vvItem.getPlayerId();
            if (pid != null && !pid.equals("")) {
                if (!friendsList.contains(pid)) {

                    Games.Players.addPlayers(mRenlavelClient, pid).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                        @Override
                        public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                            if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                                // Keeps the list in step so the next tap on this button sends a
                                // remove.
                                friendsList.add(pid);
                                ((ImageView)dView).setImageResource(R.drawable.vg_remove_frnd_1);
                            }
                        }
                    });
                } else {
                    Games.Players.removePlayers(mRenlavelClient, pid).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                        @Override
                        public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                            if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                                friendsList.remove(pid);
                                ((ImageView)dView).setImageResource(R.drawable.vg_add_frnd_1);
                                // When the last friend is removed the heading is hidden and the
                                // grid switches to the one-cell no-data adapter; the header view
                                // stays attached.
                                if(friendsList!=null && friendsList.size()<=0){
                                    frndHeader.setVisibility(View.GONE);
                                    NoDataAdapter noDataAdapter =new NoDataAdapter(getActivity());
                                    mGridView.setAdapter(noDataAdapter);
                                }
                            }
                        }
                    });
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * One-cell adapter that reuses the friend cell layout, hiding the player and "view more" parts
     * and showing only the no-friends message.
     */
    public class NoDataAdapter extends BaseAdapter {
        private Context mContext;

        public NoDataAdapter(Context context){
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The context must be an Activity, since the inflater comes from it.
            LayoutInflater inflater =((Activity)mContext).getLayoutInflater();
            View itemView = inflater.inflate(R.layout.n_vg_view_friendsview_vertical, null);
            LinearLayout mainlayout = (LinearLayout)itemView.findViewById(R.id.vg_id_mainlayout);
            mainlayout.setVisibility(View.GONE);
            LinearLayout viewLayout = (LinearLayout)itemView.findViewById(R.id.n_vg_id_viewmore);
            viewLayout.setVisibility(View.GONE);
            LinearLayout nofrndslayout = (LinearLayout)itemView.findViewById(R.id.nofrndslayout);
            nofrndslayout.setVisibility(View.VISIBLE);
            MCustomTextView txtNoData = (MCustomTextView)itemView.findViewById(R.id.nofrndslayout_text);
            txtNoData.setText(TextConstants.M_ALL_FEEDS_Screen_NO_FRIENDS_AVAILABLE);

            return itemView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Request 4000 with result 4000 updates the profile, request 1000 is ignored, and request
        // 2000 with result 2000 refreshes the tapped connect button.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 4000
                    && resultCode == 4000 && data != null) {
                if(data!=null) {
                    updateProfile(data);
                }
                return ;
            }
            // Request 1000 results are accepted and dropped here without further work.
            if(requestCode ==1000 && resultCode==getActivity().RESULT_OK && data!=null && data.getData()!=null){
                return;
            }

            if(requestCode ==2000 && resultCode==2000 && data!=null){
                // The button is refreshed from the latest social info before the status is
                // checked, so it reflects the real state even when a failure toast follows.
                updateSocialTxtvw();
                if(data.hasExtra("status")){
                    String status = data.getStringExtra("status");
                    // Only a "success" status, in any letter case, skips the failure toast; a
                    // missing or other status shows it.
                    if(status!=null && status.equalsIgnoreCase("success")){

                    }else{
                        Toast.makeText(getActivity().getApplicationContext(),"Connect failed,try again!",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getActivity().getApplicationContext(),"Connect failed,try again!",Toast.LENGTH_LONG).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Needs a non-empty "status" extra; otherwise it only shows a retry toast. The cached current
     * player is replaced only when a non-null player is returned; a non-empty "name" becomes the
     * screen's title and "imagedata" my picture.
     */
    public void updateProfile(Intent intent){
        try {
            String status = intent.getStringExtra("status");
            if(status!=null && !status.equalsIgnoreCase("")){
                String vusername="";
                if(intent.hasExtra("username")){
                    vusername = intent.getStringExtra("username");
                }
                // The cached player is only replaced by a non-null result, so a failed lookup
                // keeps the old one.
                Player vereDtls = Games.Players.getCurrentPlayer(mRenlavelClient);
                if(vereDtls!=null){
                    curretnProfileData = vereDtls;
                }
                String vname = intent.getStringExtra("name");
                if(vname!=null && vname.length()>0){
                    ((VClientBaseActvity) getActivity()).initActionbar(vname, getActivity());
                }
                if(intent.hasExtra("imagedata")){
                    byte[] image = intent.getByteArrayExtra("imagedata");
                    if(image!=null && image.length>0){
                        // The edited image arrives as encoded bytes and is decoded and shown in
                        // the header picture at once.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                        profileIcon.setImageBitmap(bitmap);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    }
                }
            }else{
                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
