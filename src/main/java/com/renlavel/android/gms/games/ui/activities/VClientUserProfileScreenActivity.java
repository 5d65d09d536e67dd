/*
 * Shows one player's profile page with a header and a feed grid below it. onCreate reads the
 * Player from the "playerdata" intent extra and starts connecting the RenlavelClient. onConnected
 * then fills serverParams with a feed request and runs GetprofileDetailsTask, which POSTs that
 * request over HTTPS. Its onPostExecute refreshes the profile from the reply, builds the header
 * with addHeaderView, and fills the grid through FeedsAdapter, or through NoDataAdapter when there
 * are no items. The shared state is curretnProfileData, friendsList and serverParams. The header
 * hides or shows its controls depending on whether the profile belongs to the signed-in player.
 * The friend button toggles membership through the Players API and updates friendsList only after
 * a successful result.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.VUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.PlayerEntity;
import com.renlavel.android.gms.games.Players;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.adapters.CircleTransform;
import com.renlavel.android.gms.games.ui.adapters.ExpandableHeightGridView;
import com.renlavel.android.gms.games.ui.adapters.FeedsAdapter;
import com.renlavel.android.gms.social.feed.FeedBuffer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as both connection listeners, so onConnected starts the profile load and
 * onConnectionFailed shows an error in place of the grid.
 */
public class VClientUserProfileScreenActivity extends Activity implements RenlavelClient.OnConnectionFailedListener, RenlavelClient.ConnectionCallbacks {

    /**
     * Set each time addHeaderView runs and used only there to inflate the header layout.
     */
    private LayoutInflater layoutInfalter = null;
    /**
     * Created on the first popupMenu call and reused afterwards, so the list, adapter and click
     * handling are built only once.
     */
    PopupWindow popupWindow;
    /**
     * Height and width in pixels, read by getDeviceResolution in onCreate and again on every
     * configuration change; they size the banner image.
     */
    private int mScreenheight = 0;
    private int mScreenwidth = 0;
    /**
     * Full-screen loading overlay. showProgressBar and closeProgressbar toggle it and tolerate it
     * being null.
     */
    public RelativeLayout progressloading = null;

    private RenlavelClient mRenlavelClient = null;
    /**
     * The profile being shown. It starts as the intent extra and is replaced by the server profile
     * in onPostExecute, by the current player after a successful edit result, and by the current
     * player when the overflow "Friends" option is picked.
     */
    private Player curretnProfileData = null;
    /**
     * JSON array text of friend ids, handed to the friends manager screen; it keeps its last value
     * when a later friends list comes back empty.
     */
    private String curretnProfileFriends = "";
    /**
     * Form fields for the POST in GetprofileDetailsTask; onConnected must fill it before the task
     * executes, because doInBackground encodes it as it is at that moment.
     */
    private HashMap<String, Object> serverParams = new HashMap<String, Object>();
    private RelativeLayout no_data_layout = null;
    private TextView no_data_text = null;
    /**
     * Passed to setNumColumns, so the feed grid shows a single column.
     */
    private int nunmberOfRows = 1;


    /**
     * Player ids counted as friends; its contents decide whether the header's friend button offers
     * add or remove, and the add/remove callbacks keep it in step.
     */
    ArrayList<String> friendsList = new ArrayList<>();
    /**
     * Remembers the last orientation handed to decideView.
     */
    int curentOrientation;



    ExpandableHeightGridView expGridview = null;
    /**
     * Banner image inside the header; it stays null until addHeaderView has run, which is why
     * decideView checks it before resizing.
     */
    ImageView profileBig_image = null;
    private GridViewWithHeaderAndFooter mainGridView = null;

    /**
     * Only created when the feed has items, so onPause checks it for null.
     */
    FeedsAdapter mAdapter = null;
    VImageViewRounded profile_Image = null;
    TextView username = null;
    TextView displayname = null;

    /**
     * The order matters here. The extras are read first because decideView and getFriends both use
     * curretnProfileData. connect() is asynchronous, and the actual data load waits for
     * onConnected.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_vg_act_layout_new_profilescreen);

        Bundle bun = getIntent().getExtras();
        if (bun != null){
            // Without this extra curretnProfileData stays null, and onConnected then shows the
            // "Unable load your profile!" message instead of loading.
            if (bun.containsKey("playerdata")){
                curretnProfileData = bun.getParcelable("playerdata");
            }
        }

        getDeviceResolution();
        progressloading = (RelativeLayout)findViewById(R.id.progressloading_layout);
        mainGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.n_vg_id_feeds_grid);
        // The overlay is shown until the connection callback or the task's result hides it again.
        showProgressBar();
        no_data_layout = (RelativeLayout) findViewById(R.id.n_vg_no_data_layout);
        no_data_text = (TextView) findViewById(R.id.no_data_txt);



        mRenlavelClient = new RenlavelClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        mRenlavelClient.connect();

        int currentOrientation = getResources().getConfiguration().orientation;
        // Runs before any header exists, so profileBig_image is still null and only the image load
        // call is attempted; its exceptions are caught.
        decideView(currentOrientation);
        // Fills friendsList before the header is built, so the friend button starts with the
        // correct add or remove icon.
        getFriends(curretnProfileData);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Width and height swap on rotation, so they are read again before the banner is resized
        // from the new width.
        try {
            getDeviceResolution();
        }catch (Exception e){
            e.printStackTrace();
        }
        int orientation = newConfig.orientation;
        decideView(orientation);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets the banner height from the current width and loads the banner URL that matches the
     * orientation. Landscape uses a third of the width, for example 1920 → 640. Portrait uses
     * 9/16, for example 1080 → 9720/16 = 607 after integer division. The multiplication happens
     * before the division, so small widths do not truncate to zero early.
     */
    private void decideView(int orientation) {
        try {
            curentOrientation = orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (profileBig_image != null) {
                    // The layout params are RelativeLayout params because the banner sits inside a
                    // RelativeLayout in the header.
                    profileBig_image.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            mScreenwidth * 1 / 3));
                }
                // Reading the URL throws if curretnProfileData is null; the catch keeps the resize
                // above in effect and skips only the image.
                try {
                    VGameUtils.loadImages(curretnProfileData.getBannerImageLandscapeUrl(), profileBig_image, getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (profileBig_image != null) {
                    profileBig_image.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            mScreenwidth * 9 / 16));
                }
                try {
                    VGameUtils.loadImages(curretnProfileData.getBannerImagePortraitUrl(), profileBig_image, getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to whole pixels using the display density, rounding to nearest. For example, 80
     * dp at density 2.75 gives 220 px; popupMenu uses it for its width.
     */
    private int px(float dp) {
        final float scale = this.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * Asks the Players API for the friend ids of the given player. A null or empty answer leaves
     * the existing friendsList untouched rather than clearing it. Any exception is swallowed and
     * has the same effect.
     */
    private void getFriends(Player data){
        if (data != null){
            try{
                // This local list shadows the field; its contents are copied into the field below
                // rather than the field being replaced.
                ArrayList<String> friendsList = Games.Players.getFriendsList(mRenlavelClient, data.getPlayerId());
                    if (friendsList != null && friendsList.size() > 0) {
                        this.friendsList.clear();
                        this.friendsList.addAll(friendsList);
                    }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the profile header, wires its buttons, and adds it to mainGridView.
     * processProfileData and both no-data paths call it before setting an adapter. If
     * curretnProfileData is null, setting the display name throws. The outer catch then swallows
     * it, so the header is not added.
     */
    private void addHeaderView(){
        try {
            layoutInfalter = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View headerView = layoutInfalter.inflate(R.layout.n_vg_layout_profiledetails_header, null);
            profileBig_image = (ImageView) headerView.findViewById(R.id.profile_bg_image);
            ImageView backbutton = (ImageView) headerView.findViewById(R.id.ic_action_back);
            TextView useridText = (TextView) headerView.findViewById(R.id.profile_username);
            LinearLayout vg_id_friendsheader = (LinearLayout) headerView.findViewById(R.id.n_vg_id_friendsheader);
            LinearLayout extra = (LinearLayout) headerView.findViewById(R.id.n_vg_id_uploadlayout);
            LinearLayout platformlayout = (LinearLayout) headerView.findViewById(R.id.myprofile_platform_layout);
            // The upload section, the platform section and the friends header from the shared
            // layout are not used on this screen.
            extra.setVisibility(View.GONE);
            platformlayout.setVisibility(View.GONE);
            vg_id_friendsheader.setVisibility(View.GONE);
            // Uses the shorter screen side so the banner keeps one height in either orientation.
            // For example, 1920x1080 gives 1080 * 9 / 16 = 607 px.
            int actualscreenheight = 0;
            if (mScreenwidth > mScreenheight) {
                actualscreenheight = mScreenheight;
            } else {
                actualscreenheight = mScreenwidth;
            }
            profileBig_image.setLayoutParams(new RelativeLayout.LayoutParams(mScreenwidth, actualscreenheight * 9 / 16));
            try {
                int currentOrientation = getResources().getConfiguration().orientation;
                // Orientations other than landscape and portrait match neither branch, and no
                // banner is loaded.
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    VGameUtils.loadImages(curretnProfileData.getBannerImageLandscapeUrl(), profileBig_image, getApplicationContext());
                } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    VGameUtils.loadImages(curretnProfileData.getBannerImagePortraitUrl(), profileBig_image, getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            profile_Image = (VImageViewRounded) headerView.findViewById(R.id.profile_icon);
            profile_Image.setBorderColor(Color.WHITE);
            profile_Image.setBorderWidth(10);
            profile_Image.setShadowRadius(5.0F);
            profile_Image.setShadowColor(Color.BLACK);
            final ImageView share_icon = (ImageView) headerView.findViewById(R.id.share_game);
            share_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing needs at least one configured social platform; with none, the tap
                    // does nothing.
                    if (VPraserUtils.socialPatforms != null && VPraserUtils.socialPatforms.size() > 0) {
                        SocialPlatforms platform = VPraserUtils.socialPatforms.get(0);
                        // The initial client params plus action=gameinvite become the query string
                        // of the first platform's URL.
                        HashMap initialParams = mRenlavelClient.getInitialParams();
                        initialParams.put("action", "gameinvite");

                        String clickURL = platform.url;
                        try {
                            // If encoding fails, clickURL is left as the bare platform URL and the
                            // login screen opens without a query.
                            clickURL = clickURL + "?" + VGameUtils.getPostDataString(initialParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent in = new Intent(getApplicationContext(), VClientSocialPlatformLoginActivity.class);
                        in.putExtra("clickurl", clickURL);
                        // Request code 2000 pairs with the branch in onActivityResult that shows
                        // "Sent successfully!".
                        startActivityForResult(in, 2000);

                    }
                }
            });

            backbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            try {
                VGameUtils.loadImages(curretnProfileData.getIconImageUrl(), profile_Image, getApplicationContext(), R.drawable.user_default_icon);
            }catch (Exception e){
                e.printStackTrace();
            }
            username = (TextView) headerView.findViewById(R.id.profile_username);
            displayname = (TextView) headerView.findViewById(R.id.profile_displayname);
            displayname.setText(curretnProfileData.getDisplayName());

            ImageView peoplesearch = (ImageView) headerView.findViewById(R.id.people_search);
            ImageView overflow = (ImageView) headerView.findViewById(R.id.dropdownbutton);
            RelativeLayout uploadlayout = (RelativeLayout) headerView.findViewById(R.id.uploadimagelayout);
            ImageView edit_icon = (ImageView) headerView.findViewById(R.id.edit_image_icon);
            final ImageView add_frnd = (ImageView) headerView.findViewById(R.id.addfriend_profile);
            // Both the icon here and the click test below use the player id. The id is stored as
            // the view tag and checked against friendsList at click time, so repeated taps follow
            // the latest state.
            try {
                if (friendsList.contains(curretnProfileData.getPlayerId())) {
                    add_frnd.setImageResource(R.drawable.vg_remove_frnd_1);
                } else {
                    add_frnd.setImageResource(R.drawable.vg_add_frnd_1);
                }
                add_frnd.setTag(curretnProfileData.getPlayerId());
                add_frnd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = (String) v.getTag();
                        if (friendsList.contains(id)) {
                            addorRemoveFriend(curretnProfileData, v, "remove");
                        } else {
                            addorRemoveFriend(curretnProfileData, v, "add");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Request code 4000 pairs with the edit branch of onActivityResult. Only the signed-in
            // player's own header makes this layout clickable.
            uploadlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getApplicationContext(), VClientProfileEditScreenActivity.class);
                    in.putExtra("action", "update");
                    in.putExtra("type", "callback");
                    startActivityForResult(in, 4000);
                }
            });

            // Compares the signed-in player's id with the shown profile. Another player's profile
            // gets the friend button and hides the overflow, share, edit and account-id views.
            // One's own profile gets the reverse. A null or empty current id leaves every control
            // in its layout default.
            try {
                String currentPlayer = Games.Players.getCurrentPlayerId(mRenlavelClient);
                if (currentPlayer != null && !currentPlayer.equalsIgnoreCase("")) {
                    if (curretnProfileData != null) {
                        if (!curretnProfileData.getPlayerId().equals(currentPlayer)) {
                            peoplesearch.setVisibility(View.VISIBLE);
                            overflow.setVisibility(View.GONE);
                            add_frnd.setVisibility(View.VISIBLE);
                            share_icon.setVisibility(View.GONE);
                            uploadlayout.setClickable(false);
                            edit_icon.setVisibility(View.GONE);
                            useridText.setVisibility(View.GONE);
                        } else {
                            peoplesearch.setVisibility(View.VISIBLE);
                            overflow.setVisibility(View.VISIBLE);
                            add_frnd.setVisibility(View.GONE);
                            share_icon.setVisibility(View.VISIBLE);
                            edit_icon.setVisibility(View.VISIBLE);
                            uploadlayout.setClickable(true);
                            useridText.setVisibility(View.VISIBLE);

                            // The account line prefers the email, falls back to the phone number,
                            // and is hidden when both are null or empty.
                            if (curretnProfileData.getEmailid() != null && !curretnProfileData.getEmailid().equals("")) {
                                useridText.setText(curretnProfileData.getEmailid());
                            } else if (curretnProfileData.getPhoneNumber() != null && !curretnProfileData.getPhoneNumber().equals(""))
                                useridText.setText(curretnProfileData.getPhoneNumber());
                            else {
                                useridText.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            peoplesearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getApplicationContext(), VClientSearchActivity.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                }
            });

            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupMenu(v);
                }
            });

            // Adding the header last means every view inside it is configured before it reaches
            // the grid.
            mainGridView.addHeaderView(headerView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Opens the leaderboard screen for one leaderboard id and time span. The API call takes the id
     * before the span, the reverse of this method's parameter order. Failures are only printed.
     */
    public void getLeaderboardIntent(String leaderboardTimeSpan, String leaderboardID) {
        try {
            Intent intent = Games.Leaderboards.getLeaderboardIntent(mRenlavelClient, leaderboardID, leaderboardTimeSpan);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
        }

    /**
     * Replaces the loading state with the header and a FeedsAdapter bound to this grid, client and
     * profile. The header is added before setAdapter. refreshList is handed the parsed feed, and
     * notifyDataSetChanged makes the grid redraw.
     */
    private void processProfileData(FeedBuffer results){
        closeProgressbar();
        addHeaderView();
        mAdapter = new FeedsAdapter(this, mainGridView, mRenlavelClient,"", 0, true,curretnProfileData);
        // Passes false to the grid's setTouchDiapatch method before the adapter is attached.
        mainGridView.setTouchDiapatch(false);
        mainGridView.setAdapter(mAdapter);
        mainGridView.setNumColumns(nunmberOfRows);
        mAdapter.refreshList(results);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stops any playback the feed adapter has started when the screen leaves the foreground;
     * nothing is done if no feed was loaded.
     */
    public void onPause(){
        super.onPause();
        if (mAdapter != null) {
            mAdapter.stopAnyPlayback();
        }
    }

    /**
     * Request 4000 is the edit screen and needs result code 4000 too. A non-empty "status" applies
     * the returned username, name and image; an empty or missing status shows a retry toast.
     * Request 2000 is the share flow; any "status" extra triggers the success toast without
     * reading its value.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4000 && resultCode == 4000){
            if (data != null){
                String status = data.getStringExtra("status");
                if (status != null && !status.equalsIgnoreCase("")){
                    if (data.hasExtra("username")){
                        String user = data.getStringExtra("username");
                        if (user != null && user.length() > 0){
                            // Null or empty values are ignored, so an edit that changed only the
                            // name leaves the shown username as it was.
                            username.setText(user);
                        }
                    }
                    if (data.hasExtra("name")){
                        String nameid = data.getStringExtra("name");
                        if (nameid != null && nameid.length() > 0){
                            displayname.setText(nameid);
                        }
                    }
                    // Refreshes the cached profile from the client so that later actions use the
                    // edited data; a null answer keeps the old one.
                    Player data1 = Games.Players.getCurrentPlayer(mRenlavelClient);
                    if (data1 != null){
                        curretnProfileData = data1;
                    }

                    if (data.hasExtra("imagedata")){
                        byte[] bytes = data.getByteArrayExtra("imagedata");
                        if (bytes != null && bytes.length > 0){
                            // The returned bytes are decoded and re-encoded as PNG at quality 100,
                            // then Glide loads them with CircleTransform into the round profile
                            // icon.
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            decodedByte.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            try {
                                Glide.with(getApplicationContext()).load(stream.toByteArray()).transform(new CircleTransform(getApplicationContext())).into(profile_Image);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_LONG).show();
                }
            }
        }else if (requestCode == 2000 && resultCode == 2000){
            if (data != null){
                if (data.hasExtra("status")){
                    String status = data.getStringExtra("status");
                    Toast.makeText(getApplicationContext(),"Sent successfully!",Toast.LENGTH_LONG).show();
                }
            }
        }
    }





    /**
     * Toggles friendship for serverId when screenType is "friend". It adds the id when it is not
     * in friendsList and removes it otherwise. The list and icon change only when the result's
     * status code is 0. The view must be an ImageView. The other recognised types do nothing.
     */
    public void handleItemClickEvents(final String screenType, final String serverId, final View view)
    {
        try {
            if (screenType.equalsIgnoreCase("friend")) {
                if (!friendsList.contains(serverId)) {
                    Games.Players.addPlayers(mRenlavelClient, serverId).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                        @Override
                        public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                            if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                                // The callback updates friendsList before swapping the icon, so a
                                // tap that comes after it sees the new state.
                                friendsList.add(serverId);
                                ((ImageView) view).setImageResource(R.drawable.vg_remove_frnd_1);
                            }
                        }
                    });
                } else {
                    Games.Players.removePlayers(mRenlavelClient, serverId).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                        @Override
                        public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                            if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                                friendsList.remove(serverId);
                                ((ImageView) view).setImageResource(R.drawable.vg_add_frnd_1);
                            }
                        }
                    });
                }
            } else if (screenType.equalsIgnoreCase("message")) {

            } else if (screenType.equalsIgnoreCase("invite")) {

            } else if (screenType.equalsIgnoreCase("gmail")) {

            } else if (screenType.equalsIgnoreCase("wap")) {

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Routes a feed card tap by its type. "player" opens another instance of this screen,
     * "leaderboard" opens top scores with time span 0, "achievement" opens the achievement list,
     * and "link" opens serverId as a URI in any app that can view it. "game" and unknown types do
     * nothing, and every exception is only printed.
     */
    public void handleCardClickEvents(final String screenType, final String serverId){
        try{
            if(screenType.equalsIgnoreCase("game")){
            }else if(screenType.equalsIgnoreCase("player")){

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent in = new Intent(getApplicationContext(), VClientUserProfileScreenActivity.class);
                        // Only the second constructor argument carries data, serverId; the others
                        // are empty strings, zeros and one null. The new screen sends that id as
                        // "playerid", and its onPostExecute replaces this placeholder with the
                        // server profile.
                        in.putExtra("playerdata",new PlayerEntity(0,serverId,"","","",0L,0L,"","",null,"","","","",""));
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                    }
                });
            }else if(screenType.equalsIgnoreCase("leaderboard")){
                Intent intent = new Intent(getApplicationContext(), VClientLeaderboardTopscoresListActivity.class);
                intent.putExtra("leaderboardid", serverId);
                // The time span is sent as the int 0, not a String, so the receiver must read it
                // as an int extra.
                intent.putExtra("timespan", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else if(screenType.equalsIgnoreCase("achievement")){
                Intent intent = new Intent(getApplicationContext(), VClientAchievementsListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else if(screenType.equalsIgnoreCase("link")){
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Uri.parse accepts any string, so a value no installed app can handle makes
                // startActivity throw, and the catch below absorbs it.
                i.setData(Uri.parse(serverId));
                startActivity(i);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the default display's pixel size; on failure the previous values, initially 0,
     * remain.
     */
    private void getDeviceResolution(){
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mScreenheight = displayMetrics.heightPixels;
            mScreenwidth = displayMetrics.widthPixels;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void showProgressBar(){
        // Posting through runOnUiThread lets the loading overlay be toggled from any thread; the
        // null check covers calls made before onCreate finds the view.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressloading != null) {
                    progressloading.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    private void closeProgressbar(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressloading != null){
                    progressloading.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the feed request once the client is connected. The JSON has the shape {appId: {feed:
     * {action, ts, count, leaderboardid, tournamentid, type, posttype}}}. It is stored as
     * "gamespcfcreq" next to the client's initial params and "playerid" in serverParams. The task
     * is started even if building the request threw partway.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            // Hides the overlay, but the task's onPreExecute shows it again right away when a
            // profile is present.
            closeProgressbar();
            if (curretnProfileData != null) {

                try {
                    JSONObject requestmain = new JSONObject();
                    JSONObject reqhead = new JSONObject();
                    reqhead.put("action","getfeed");
                    reqhead.put("ts", System.currentTimeMillis());
                    // count is sent as the string "10", not a number.
                    reqhead.put("count", "10");
                    String appName = Games.GamesMetadata.getCurrentGame(mRenlavelClient).getApplicationId();
                    // The list of type codes is sent exactly as written, including this order of
                    // values.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(0);
                    jsonArray.put(1);
                    jsonArray.put(2);
                    jsonArray.put(3);
                    jsonArray.put(5);
                    jsonArray.put(4);
                    jsonArray.put(7);
                    jsonArray.put(8);

                    reqhead.put("leaderboardid", "");
                    reqhead.put("tournamentid", "");
                    reqhead.put("type", jsonArray);
                    reqhead.put("posttype", 0);
                    JSONObject nreq = new JSONObject();
                    nreq.put("feed", reqhead);

                    // The current game's application id is the top-level key, so a missing current
                    // game makes this line throw and leaves "gamespcfcreq" unset.
                    requestmain.put(appName, nreq);

                    serverParams.putAll(mRenlavelClient.getInitialParams());
                    serverParams.put("gamespcfcreq", requestmain);
                    serverParams.put("playerid", curretnProfileData.getPlayerId());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The string argument is ignored by doInBackground; the request data travels
                // through serverParams.
                new GetprofileDetailsTask().execute("");
            }else{
                // Reached only when no "playerdata" extra arrived.
                no_data_layout.setVisibility(View.VISIBLE);
                no_data_text.setText("Unable load your profile!");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnects the client so its callbacks are not delivered once the screen is gone.
        if (mRenlavelClient != null) {
            mRenlavelClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Shows a retry message in place of the grid; nothing tries to connect again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgressbar();
                no_data_layout.setVisibility(View.VISIBLE);
                no_data_text.setText("Something went wrong, try again !");
            }
        });

    }

    /**
     * Placeholder adapter with exactly one row that shows the layout's "no friends" panel. It is
     * used when the feed is empty or the request did not report success. getItem and getItemId
     * return fixed values because the row carries no data.
     */
    public class NoDataAdapter extends BaseAdapter {

        private Context mContext;

        public NoDataAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return 1;
        }

        public Object getItem(int position) {
            return 1;
        }

        public long getItemId(int position) {
            return 0;
        }

        // single placeholder view shown when there is no feed data
        public View getView(int position, View convertView, ViewGroup parent) {
            // The context passed in must be an Activity for this cast to work. A new row is
            // inflated on every call because there is only one row.
            LayoutInflater li = ((Activity) mContext).getLayoutInflater();

            convertView = li.inflate(R.layout.n_vg_view_friendsview_vertical, null);
            // getResources comes from the enclosing activity, not from mContext.
            convertView.setBackgroundColor(getResources().getColor(R.color.feeds_bg_color));
            LinearLayout container = (LinearLayout) convertView.findViewById(R.id.vg_id_mainlayout);
            LinearLayout moreview = (LinearLayout) convertView.findViewById(R.id.n_vg_id_viewmore);
            // Hides the normal list content and the "view more" strip, then stretches the
            // empty-state panel to fill the row and centres it.
            container.setVisibility(View.GONE);
            moreview.setVisibility(View.GONE);
            LinearLayout noview = (LinearLayout) convertView.findViewById(R.id.nofrndslayout);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutparams.gravity = Gravity.CENTER;
            noview.setLayoutParams(layoutparams);
            noview.setGravity(Gravity.CENTER);
            noview.setVisibility(View.VISIBLE);
            return convertView;
        }

    }

    /**
     * Turns a reply's "profview" array into Widget cards. Each entry of a card's "data" array
     * becomes a child Widget in that card's data list. A nested entry that parseitem cannot read
     * comes back null and is skipped. It returns null when the key is missing or any step throws.
     */
    private ArrayList<Widget> parsing(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("profview")) {
                JSONArray cardinfo = jsonObject.getJSONArray("profview");
                ArrayList<Widget> widget = new ArrayList<>();
                for (int i = 0; i < cardinfo.length(); i++) {
                    JSONObject jobj = cardinfo.getJSONObject(i);
                    Widget singleWidget = new Widget();

                    singleWidget = parseitem(jobj);
                    if (jobj != null && jobj.has("data")) {
                        JSONArray data = jobj.getJSONArray("data");
                        if (data != null && data.length() > 0) {
                            for (int j = 0; j < data.length(); j++) {
                                Widget singleWidget1 = new Widget();

                                JSONObject jobj1 = data.getJSONObject(j);
                                singleWidget1 = parseitem(jobj1);
                                if (singleWidget1 != null) {
                                    singleWidget.data.add(singleWidget1);
                                }
                            }
                        }
                    }
                    widget.add(singleWidget);
                }
                return widget;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the fixed i1–i3, t1–t6, l1–l4 and b1–b4 keys as strings, with missing keys becoming
     * "". "cardmeta" gives an optional type/value pair. In "itemsmeta" each key must map to an
     * object; that object's JSON text is stored under the same key. Otherwise getJSONObject throws
     * and the whole item comes back null.
     */
    private Widget parseitem(JSONObject jobj) {
        try {
            Widget singleWidget = new Widget();

            singleWidget.cardtype = jobj.optString("cardtype", "");
            singleWidget.i1 = jobj.optString("i1", "");
            singleWidget.i2 = jobj.optString("i2", "");
            singleWidget.i3 = jobj.optString("i3", "");
            singleWidget.t1 = jobj.optString("t1", "");
            singleWidget.t2 = jobj.optString("t2", "");
            singleWidget.t3 = jobj.optString("t3", "");
            singleWidget.t4 = jobj.optString("t4", "");
            singleWidget.t5 = jobj.optString("t5", "");
            singleWidget.t6 = jobj.optString("t6", "");

            singleWidget.l1 = jobj.optString("l1", "");
            singleWidget.l2 = jobj.optString("l2", "");
            singleWidget.l3 = jobj.optString("l3", "");
            singleWidget.l4 = jobj.optString("l4", "");
            singleWidget.b1 = jobj.optString("b1", "");
            singleWidget.b2 = jobj.optString("b2", "");
            singleWidget.b3 = jobj.optString("b3", "");
            singleWidget.b4 = jobj.optString("b4", "");
            if (jobj.has("cardmeta")) {
                JSONObject object = jobj.getJSONObject("cardmeta");
                if (object != null) {
                    CardMetadata cardMeta = new CardMetadata();
                    cardMeta.type = object.optString("type", "");
                    cardMeta.value = object.optString("value", "");
                    singleWidget.cardMeta = cardMeta;
                }

            }
            if (jobj.has("itemsmeta")) {
                JSONObject itemsmeta = jobj.getJSONObject("itemsmeta");
                if (itemsmeta != null) {
                    // itemMeta is created only when the first key appears, so an empty "itemsmeta"
                    // object leaves singleWidget.itemMeta null.
                    Iterator<String> iterator = itemsmeta.keys();
                    ItemMetaData itemMeta = null;
                    while (iterator.hasNext()) {
                        if (itemMeta == null) {
                            itemMeta = new ItemMetaData();
                        }
                        String key = iterator.next();
                        JSONObject data = itemsmeta.getJSONObject(key);
                        itemMeta.itemData.put(key, data.toString());
                    }
                    singleWidget.itemMeta = itemMeta;
                }
            }
            return singleWidget;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Adds or removes the given player through the Players API depending on type, with "add" or
     * "remove" compared ignoring case. Other values do nothing. The icon swap and the friendsList
     * update use the player id returned in the result, not the one sent. A success with a null or
     * empty id therefore changes nothing, and the view must be an ImageView.
     */
    public void addorRemoveFriend(Player mPlayerDetails,View view,String type){
        try{
            String currentPlayer = Games.Players.getCurrentPlayerId(mRenlavelClient);
            if (type.equalsIgnoreCase("add")) {
                Games.Players.addPlayers(mRenlavelClient, mPlayerDetails.getPlayerId()).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                    @Override
                    public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                        if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                            String playerId = addRemovePlayersResult.getPlayerId();
                            // Only a success that carries a player id changes the icon to "remove"
                            // and records the friend.
                            if (playerId != null && !playerId.equalsIgnoreCase("")) {
                                ((ImageView)view).setImageResource(R.drawable.vg_remove_frnd_1);
                                friendsList.add(playerId);
                            }
                        }
                    }
                });
            } else if (type.equalsIgnoreCase("remove")) {
                Games.Players.removePlayers(mRenlavelClient, mPlayerDetails.getPlayerId()).setResultCallback(new ResultCallback<Players.AddRemovePlayersResult>() {
                    @Override
                    public void onResult(Players.AddRemovePlayersResult addRemovePlayersResult) {
                        if (addRemovePlayersResult != null && addRemovePlayersResult.getStatus().getStatusCode() == 0) {
                            String playerId = addRemovePlayersResult.getPlayerId();
                            // The same rule applies to removal: a missing returned id leaves the
                            // add/remove state as it was.
                            if (playerId != null && !playerId.equalsIgnoreCase("")) {
                                ((ImageView)view).setImageResource(R.drawable.vg_add_frnd_1);
                                friendsList.remove(playerId);
                            }
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Runs the profile POST off the UI thread. doInBackground records the raw reply and the status
     * and msg from the reply's "reqQuery" object in these fields. AsyncTask then hands them to
     * onPostExecute on the UI thread, where status decides which branch runs.
     */
    private class GetprofileDetailsTask extends AsyncTask<String, Void, String> {
        String response = "";
        String status = "";
        String errormsg = "";

        /**
         * Runs on the UI thread before the background work, so the loading overlay covers the
         * screen during the request.
         */
        protected void onPreExecute() {
            showProgressBar();
        }

        /**
         * Trusts server certificates that chain to the bundled "admca.pem" asset. If that setup
         * fails it is logged, and the connection uses the default socket factory. The URL-encoded
         * serverParams are POSTed with 15-second connect and read timeouts. Only an HTTP 200 reply
         * is read. Any other code or failure leaves response, status and errormsg as "".
         */
        protected String doInBackground(String... urls) {
            SSLContext context = null;
            try {
                //setup ssl cert
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    AssetManager am = getApplicationContext().getApplicationContext().getAssets();
                    InputStream caInput = new BufferedInputStream(am.open("admca.pem"));
                    Certificate ca;
                    try {
                        ca = cf.generateCertificate(caInput);
                    } finally {
                        caInput.close();
                    }

                    String keyStoreType = KeyStore.getDefaultType();
                    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                    // Loading with null creates an empty key store, which must happen before an
                    // entry can be added.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);

                    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                    tmf.init(keyStore);

                    context = SSLContext.getInstance("TLS");
                    // The resulting context's trust managers accept only chains that lead to the
                    // single CA placed in the key store above.
                    context.init(null, tmf.getTrustManagers(), null);

                } catch (Exception e) {
                    VUtils.logMessage(null, Log.DEBUG, "Error setting Secure Cert: " + e);
                }
                URL url = new URL(VGameUtils.serverURL);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Without a custom context the connection keeps the platform's default TLS
                // settings.
                if (context != null) {
                    // Tell the URLConnection to use a SocketFactory from our SSLContext
                    conn.setSSLSocketFactory(context.getSocketFactory());
                }

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // serverParams is read here, so it must be fully filled before execute() is
                // called.
                writer.write(VGameUtils.getPostDataString(serverParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer sb = new StringBuffer("");
                        String line;
                        // readLine drops the line breaks; joining the lines still gives valid
                        // JSON, since JSON does not need them between tokens.
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();
                        response = sb.toString();
                        JSONObject object = new JSONObject(response);
                        // A 200 reply without "reqQuery" or its "status" and "msg" fields throws
                        // here. status then stays "", and onPostExecute takes the failure path.
                        JSONObject reqQuery = object.getJSONObject("reqQuery");
                        status = reqQuery.getString("status");
                        errormsg = reqQuery.getString("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                closeProgressbar();
                if (status.equalsIgnoreCase("success") && status != null && !status.equalsIgnoreCase("")) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.has("profile")) {
                            JSONObject currentsr = object.getJSONObject("profile");
                            // The first player in the parsed buffer replaces the shown profile; an
                            // empty buffer keeps the intent's profile.
                            PlayerBuffer mplayerbuffer =  VPraserUtils.getcurrentPlayerbuffer(currentsr);
                            if (mplayerbuffer != null && mplayerbuffer.getCount() > 0){
                                curretnProfileData = mplayerbuffer.get(0);
                            }

                            if (currentsr != null && currentsr.has("friends")) {
                                JSONArray friendsarray = currentsr.getJSONArray("friends");
                                if (friendsarray != null && friendsarray.length() > 0) {
                                    // The friends array is kept as JSON text for the overflow
                                    // menu's friends screen; an empty array keeps the previous
                                    // value.
                                    curretnProfileFriends = friendsarray.toString();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FeedBuffer results = null;
                    try {
                        ArrayList<String> appIds = new ArrayList<String>();
                        Game metadata = Games.GamesMetadata.getCurrentGame(mRenlavelClient);
                        if (metadata != null && !metadata.getApplicationId().equals("")) {
                            appIds.add(metadata.getApplicationId());
                            // The feed is filtered to the current game's application id only.
                            results = VPraserUtils.getFeedBufferFromJson(response, appIds);
                        } else {
                            // onPostExecute already runs on the UI thread, so runOnUiThread runs
                            // this block at once, before the results check below.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainGridView.setVisibility(View.GONE);
                                    no_data_layout.setVisibility(View.VISIBLE);
                                    no_data_text.setText("No data available!");
                                }
                            });
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    if (results != null && results.getCount() > 0) {
                        mainGridView.setVisibility(View.VISIBLE);
                        no_data_layout.setVisibility(View.GONE);

                            processProfileData(results);
                    }else{
                        // The overlay may already be hidden; hiding it again is harmless and keeps
                        // this branch self-contained.
                        closeProgressbar();
                        addHeaderView();
                        mainGridView.setVisibility(View.VISIBLE);
                        NoDataAdapter nodata = new NoDataAdapter(VClientUserProfileScreenActivity.this);
                        mainGridView.setAdapter(nodata);
                    }

                } else {
                    // Failure or a non-success status still builds the header, so the back button
                    // and profile details remain usable over the placeholder row.
                    VClientUserProfileScreenActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressbar();
                            addHeaderView();
                            mainGridView.setVisibility(View.VISIBLE);
                            NoDataAdapter nodata = new NoDataAdapter(VClientUserProfileScreenActivity.this);
                            mainGridView.setAdapter(nodata);
                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows a drop-down of three icon-only options below the given view. Positions 0, 1 and 2 open
     * achievements, leaderboards and the signed-in player's friends manager, and any tap then
     * dismisses the popup. The window is built only on the first call and reused afterwards.
     */
    public void popupMenu(View view) {

        // The icons array is indexed by list position, so its order must match optionArray.
        int[] icons = {R.drawable.achievement_icon, R.drawable.leaderboard_icon, R.drawable.friends_icon};
        List<String> optionArray = new ArrayList<>();
        optionArray.add("Achievements");
        optionArray.add("Leaderboards");
        optionArray.add("Friends");
        if(popupWindow == null) {
            popupWindow = new PopupWindow(this);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            popupWindow.setBackgroundDrawable(colorDrawable);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.n_layout_popup_overflow, null);
            ListView popupList = (ListView) popupView.findViewById(R.id.popup_listvw);
            // Resource id 0 is safe here because getView is overridden and inflates its own row
            // layout. The item text is hidden and only icons[position] is shown.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, optionArray){
                @Override
                public View getView(int position, View convertView, ViewGroup parent){
                    // The item string is read but not displayed; only the icon appears in the row.
                    String item = getItem(position);

                    convertView = inflater.inflate(R.layout.n_vg_menu_textitem, null);
                    TextView menuItemTxt = (TextView) convertView.findViewById(R.id.textMenuitem);
                    menuItemTxt.setVisibility(View.GONE);
                    ImageView imageview = (ImageView) convertView.findViewById(R.id.menuItemImage);
                    imageview.setVisibility(View.VISIBLE);
                    imageview.setImageResource(icons[position]);
                    return convertView;
                }
            };
            // A transparent drawable used as both selector and divider removes the tap highlight
            // and the separator lines.
            ColorDrawable sage = new ColorDrawable(Color.TRANSPARENT);
            popupList.setSelector(sage);
            popupList.setDivider(sage);
            popupList.setAdapter(adapter);
            popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position){
                        case 0:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent in = new Intent(getApplicationContext(), VClientAchievementsListActivity.class);
                                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(in);
                                }
                            });
                            break;
                        case 1:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent in1 = new Intent(getApplicationContext(), VClientLeaderboardsListActivity.class);
                                    in1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(in1);
                                }
                            });
                            break;
                        case 2:
                            // Picking "Friends" switches curretnProfileData to the signed-in
                            // player. The friend list is fetched again and encoded as a JSON array
                            // string, so the friends screen always receives the viewer's own data.
                            // An empty or null list keeps the old curretnProfileFriends value.
                            curretnProfileData = Games.Players.getCurrentPlayer(mRenlavelClient);
                            String current = Games.Players.getCurrentPlayerId(mRenlavelClient);
                            ArrayList<String> friends = Games.Players.getFriendsList(mRenlavelClient,current);
                            JSONArray frnds = new JSONArray();
                            if (friends != null && friends.size()>0){

                                for (int i=0; i<friends.size();i++){
                                    frnds.put(friends.get(i));
                                }
                                curretnProfileFriends = frnds.toString();
                            }
                            // The friends screen opens only when a current player was found;
                            // curretnProfileFriends starts as "" and is never null here.
                            if (curretnProfileData != null && curretnProfileFriends != null){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent in2 = new Intent(getApplicationContext(), VClientUserFriendsManagerActivity.class);
                                        in2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        in2.putExtra("player", curretnProfileData);
                                        in2.putExtra("friends", curretnProfileFriends);
                                        startActivity(in2);
                                    }
                                });
                            }
                            break;

                    }
                    if(popupWindow != null){
                        popupWindow.dismiss();
                    }


                }
            });
            popupWindow.setFocusable(true);
            // The popup is 80 dp wide, converted by px for the current density, and as tall as its
            // content.
            popupWindow.setWidth(px(80));
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(popupView);

        }
        // showAsDropDown anchors the popup below the overflow button, whether the window was just
        // built or reused.
        popupWindow.showAsDropDown(view);
    }
}
