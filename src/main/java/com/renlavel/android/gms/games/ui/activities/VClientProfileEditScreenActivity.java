/*
 * Runs the sign-in and profile screens inside one ViewFlipper once the API client has been
 * obtained from the static callback listener. With action "load" it loads the game and picks a
 * player id from the connected player or the first cached player. It then either sends the initial
 * request or shows the profile list or the login form, and a successful login or guest edit leads
 * back to that request. With action "update" it shows only the edit-profile form and returns the
 * outcome through setResult with code 4000. Load-mode outcomes reach the listener as "success" or
 * "error" through sendConCalback, which also closes the screen.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.custom.imagecropper.CropImage;
import com.custom.imagecropper.CropImageView;
import com.custom.textView.MCustomTextView;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.RenlavelClientImpl;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.common.api.Status;
import com.renlavel.android.gms.common.api.VPraserUtils;
import com.renlavel.android.gms.games.Game;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.GamesMetadata;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.PlayerBuffer;
import com.renlavel.android.gms.games.PlayerEntity;
import com.renlavel.android.gms.games.Players;
import com.renlavel.android.gms.games.ProfileOperations;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.common.Base64;
import com.renlavel.android.gms.games.ui.adapters.ProfileSelectionListAdapter;
import com.renlavel.android.gms.games.ui.errortoast.Crouton;
import com.renlavel.localization.TextConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the login, registration and forgot-password layouts can share
 * one handler, onClick, for their cross, forgot-password, no-account and guest buttons. Other
 * buttons get their own anonymous listeners.
 */
public class VClientProfileEditScreenActivity extends VClientBaseActvity implements View.OnClickListener {

    /**
     * Child indexes used by this class: 0 is the login form, 1 registration, 2 forgot password, 3
     * edit profile and 4 the profile selection list. onBackPressed and onConfigurationChanged
     * branch on these indexes, so they must match the layout's child order.
     */
    private ViewFlipper viewFlipper = null;
    /**
     * Spinner of the edit-profile form. Besides the submit, onActivityResult also shows it while a
     * cropped picture is being decoded, and processImageSelection hides it again.
     */
    LinearLayout update_progressloading;
    private Animation in_lefttoright;
    private Animation out_lefttoright;
    private LinearLayout login_main_screen = null;
    private LinearLayout reg_main_screen = null;
    private LinearLayout forgot_pwd_main_screen = null;
    private LinearLayout editinfo_main_screen = null;
    private LayoutInflater layoutInflater = null;
    private LinearLayout mProgressbar = null;
    /**
     * Filled from the initial response's "initprofileview" flag for the current game. When true,
     * loadPlayerdata opens the profile screen after a successful sign-in.
     */
    private boolean enableProfileScreen = false;
    /**
     * Pixel size of the default display, refreshed by getDeviceWidth in onCreate and again on
     * configuration change. Landscape panels use half of screenWidth, and the selection list
     * height is a percentage of screenHeight.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Set once any request is sent. While false, back reports "error" at once. While true, back
     * returns a "fail" result in update mode, and in load mode it resends the initial request from
     * the edit form or otherwise reports "error".
     */
    private boolean blockBackPress = false;
    /**
     * intentAction holds the "action" extra and stays "" when the extra is absent, in which case
     * setRenlavelClinet does nothing. playerId is the id sent in the initial request, and
     * InitReqImpl overwrites it with the id parsed from the response.
     */
    private String intentAction = "", playerId = "";
    private boolean isGuestLogin = false;
    private LinearLayout profile_select_screen = null;
    /**
     * True after the user leaves the selection list for the login form, either through the list or
     * through the use-another-account row. It makes back step through the flipper instead of
     * ending the screen.
     */
    private boolean profileselectionscreen = false;
    /**
     * Matches a local part of letters, digits, underscore, hyphen or plus, optionally in
     * dot-separated pieces, then "@", a host label, optional dotted labels, and a last label of
     * two or more letters. An entry whose host has no dot fails, because the final two-letter
     * group must follow a dot.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    /**
     * Static so that the nested static InitReqImpl can read it from its UI runnable. It is set
     * only by the getapiclient callback and keeps its value beyond this activity instance.
     */
    private static RenlavelClient mRenlavelClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every later step depends on the sizes and views set up here, so getDeviceWidth runs
        // before the client is requested. The layout inflater comes from the application context.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_vg_act_editprofile_screen);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("action")) {
                intentAction = intent.getStringExtra("action");
            }
        }
        layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // The platform's slide animations are applied to every change of flipper child made below.
        in_lefttoright = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        out_lefttoright = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        viewFlipper.setInAnimation(in_lefttoright);
        viewFlipper.setOutAnimation(out_lefttoright);
        login_main_screen = (LinearLayout) this.findViewById(R.id.login_main_screen);
        reg_main_screen = (LinearLayout) this.findViewById(R.id.reg_main_screen);
        forgot_pwd_main_screen = (LinearLayout) this.findViewById(R.id.forgot_pwd_main_screen);
        editinfo_main_screen = (LinearLayout) this.findViewById(R.id.editinfo_main_screen);
        profile_select_screen = (LinearLayout) this.findViewById(R.id.profile_select_screen);
        mProgressbar = (LinearLayout) this.findViewById(R.id.progressbar_layout);
        getDeviceWidth();
        getRenlavelApiClient();
    }

    /**
     * Asks the static listener for the client with the "getapiclient" request. The listener
     * answers through deliverresult, and only a non-null client continues to setRenlavelClinet.
     * When the device is offline or no listener is registered, update mode returns a "fail" status
     * with result code 4000 and closes, and every other mode reports "error".
     */
    private void getRenlavelApiClient() {
        if (VGameUtils.isOnline(getApplicationContext()) && RenlavelClientImpl.callbackListener != null) {
            RenlavelClientImpl.callbackListener.onActivityResult("getapiclient", "", new RenlavelClientImpl.ResultListener() {
                @Override
                public void deliverresult(String result, String msg, RenlavelClient renlavelClient) {
                    if (renlavelClient != null) {
                        mRenlavelClient = renlavelClient;
                        setRenlavelClinet();
                    }
                }
            });
        } else {
            if (intentAction.equals("update")) {
                Intent intent = new Intent();
                intent.putExtra("status", "fail");
                setResult(4000, intent);
                finish();
            } else {
                sendConCalback("error");
            }
        }
    }

    /**
     * Chooses the flow by the action, ignoring case: "load" starts with the game metadata.
     * "update" needs the current player to be known already; without one it returns "fail" and
     * closes. The flipper briefly shows child 4 before processProfileEdit switches it to 3.
     */
    public void setRenlavelClinet() {
        if (intentAction != null && intentAction.equalsIgnoreCase("load")) {
            loadGameData();
        } else if (intentAction != null && intentAction.equalsIgnoreCase("update")) {
            closeProgressbar();
            viewFlipper.setVisibility(View.VISIBLE);
            viewFlipper.setDisplayedChild(4);
            Player playerdata = Games.Players.getCurrentPlayer(mRenlavelClient);
            if (playerdata != null) {
                processProfileEdit(playerdata);
            } else {
                setResult(4000, new Intent().putExtra("status", "fail"));
                finish();
            }
        }

    }

    /**
     * Posted through runOnUiThread so that result callbacks on any thread can call it. On the UI
     * thread the change runs at once.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressbar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void closeProgressbar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressbar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the game list and treats status code 0 with at least one game as success. A connected
     * player id goes straight to callInitReq. Without one, cached players lead to the selection
     * list and an empty cache leads to a blank login form. Every failure on the way reports
     * "error" and closes the screen.
     */
    private void loadGameData() {
        try {
            showProgressBar();
            Games.GamesMetadata.loadGame(mRenlavelClient).setResultCallback(new ResultCallback<GamesMetadata.LoadGamesResult>() {
                @Override
                public void onResult(GamesMetadata.LoadGamesResult loadGamesResult) {
                    closeProgressbar();
                    if (loadGamesResult != null && loadGamesResult.getStatus().getStatusCode() == 0) {
                        if (loadGamesResult.getGames() != null && loadGamesResult.getGames().getCount() > 0) {
                            Game currentGame = Games.GamesMetadata.getCurrentGame(mRenlavelClient);
                            // Players kept in the local SQLite store, the same source
                            // onConfigurationChanged reads. The list is fetched before the branch
                            // because both the auto-login override and the fallback screens use
                            // it.
                            PlayerBuffer playerBuffer = VGameUtils.getSqliteInstance().getPlayerDetails();
                            if (currentGame != null) {
                                String playerId = currentGame.getConnectedPlayer();
                                try {
                                    // With external auto login enabled, the first cached player
                                    // replaces the connected player. If the client is not a
                                    // RenlavelClientImpl the cast throws, the exception is caught,
                                    // and the connected player's id is kept.
                                    if (((RenlavelClientImpl) mRenlavelClient).isExternalAutoLoginEnabled() && playerBuffer != null && playerBuffer.getCount() > 0 && playerBuffer.get(0) != null && playerBuffer.get(0).getPlayerId() != null) {
                                        playerId = playerBuffer.get(0).getPlayerId();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (playerId != null && !playerId.equalsIgnoreCase("")) {
                                    // Copied into the activity field because InitReqImpl reads
                                    // activity.playerId when it builds its request.
                                    VClientProfileEditScreenActivity.this.playerId = playerId;
                                    callInitReq();
                                } else if (playerBuffer != null && playerBuffer.getCount() > 0) {
                                    viewFlipper.setVisibility(View.VISIBLE);
                                    processProfileSelection(playerBuffer);
                                } else {
                                    viewFlipper.setVisibility(View.VISIBLE);
                                    processmainloginscreen(null);
                                }
                            } else {
                                sendConCalback("error");
                            }
                        } else {
                            sendConCalback("error");
                        }
                    } else {
                        sendConCalback("error");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the "choose account" list into the selection container and shows flipper child 4. In
     * landscape the panel takes half the screen width; for example, a width of 2340 pixels gives
     * 1170.
     */
    private void processProfileSelection(PlayerBuffer player_list) {
        try {
            int orientation = this.getResources().getConfiguration().orientation;
            viewFlipper.setDisplayedChild(4);
            View rootView = layoutInflater.inflate(R.layout.n_vg_view_profile_selectio, null, false);
            LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.n_vg_profile_selection_main_layout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = (int) (screenWidth / 2);
            }
            mainLayout.setLayoutParams(layoutParams);
            TextView useAnotherAccount = (TextView) rootView.findViewById(R.id.n_vg_userabotheraccount_btn);
            useAnotherAccount.setText(TextConstants.M_USE_ANOTHER_ACCOUNT);
            // The container is cleared first because this method runs again on each configuration
            // change; otherwise a second copy of the list would be added.
            profile_select_screen.removeAllViews();
            profile_select_screen.addView(rootView);
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.n_vg_use_new_profile_layout);
            layout.setClickable(true);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileselectionscreen = true;
                    viewFlipper.setVisibility(View.VISIBLE);
                    processmainloginscreen(null);
                }
            });

            ImageView platform_brandimg_vertical = (ImageView) rootView.findViewById(R.id.profile_screen_brandimg);
            // getBrandIdentifier is called twice, once to test and once to set, and each call
            // repeats the resource lookup. -99999 means no brand image is configured.
            if (getBrandIdentifier() != -99999) {
                platform_brandimg_vertical.setImageResource(getBrandIdentifier());
            }
            MCustomTextView header_text = (MCustomTextView) rootView.findViewById(R.id.n_vg_choose_account_txt);
            header_text.setText(TextConstants.M_participant_select_screen);

            ArrayList<Player> mProfilesList = new ArrayList<>();
            if (player_list != null) {
                for (int i = 0; i < player_list.getCount(); i++) {
                    Player player = player_list.get(i);
                    // Keeps cached players that carry an e-mail address or a phone number, so
                    // every shown row has something to prefill in the login form.
                    if (player != null && (player.getEmailid() != null && !player.getEmailid().equals("")) || ((player.getPhoneNumber() != null && !player.getPhoneNumber().equals("")))) {
                        mProfilesList.add(player);
                    }
                }

                // Trailing entry that lets the user sign in with a different account
                mProfilesList.add(new PlayerEntity(R.drawable.n_vg_create_new_profile_icon, "vgnewuser", TextConstants.M_USE_ANOTHER_ACCOUNT, "", "", 0, 0, "", "", null, "", "","" ,"" ,""));
                if (mProfilesList.size() > 0) {
                    ListView mListView = (ListView) rootView.findViewById(R.id.listView);
                    LinearLayout.LayoutParams list_view_params = (LinearLayout.LayoutParams) mListView.getLayoutParams();
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        list_view_params.height = (screenHeight * 45) / 100;
                    } else {
                        if (mProfilesList.size() > 4) {
                            list_view_params.height = (screenHeight * 40) / 100;
                        } else {
                            list_view_params.height = pxTodp(50) * 4;
                        }
                    }
                    mListView.setLayoutParams(list_view_params);
                    ProfileSelectionListAdapter mProfileSelectionListAdapter = new ProfileSelectionListAdapter(getApplicationContext(), mProfilesList);
                    mListView.setAdapter(mProfileSelectionListAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                if (mProfilesList != null && mProfilesList.size() > 0) {
                                    Player player = mProfilesList.get(position);
                                    if (player != null) {
                                        if (player.getPlayerId().equalsIgnoreCase("vgnewuser")) {
                                            player = null;
                                        }
                                        profileselectionscreen = true;
                                        processmainloginscreen(player);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies by the display density and rounds, so the result is in pixels: 50 at density 2.0
     * gives 100 and at 2.75 gives 138 (137.5 rounded up). If reading the metrics fails, the input
     * is returned truncated to int.
     */
    public int pxTodp(float px) {
        try {
            final float scale = getResources().getDisplayMetrics().density;
            return Math.round(scale * px);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ((int) px);
    }

    /**
     * Reports the outcome string with an empty message and a null client, then closes the
     * activity. When no listener is registered it neither reports nor finishes.
     */
    public void sendConCalback(String calbackResult) {
        if (RenlavelClientImpl.callbackListener != null) {
            RenlavelClientImpl.callbackListener.onActivityResult(calbackResult, "", null);
            finish();
        }
    }

    /**
     * Looks up the drawable whose name the client supplies as its external brand image.
     * getIdentifier returns 0 when no drawable has that name, and that 0 is returned as it is.
     * -99999 is returned when the name is empty or the lookup throws, for example when the client
     * is not a RenlavelClientImpl.
     */
    int getBrandIdentifier() {
        try {
            String brandImageRef = ((RenlavelClientImpl) mRenlavelClient).getExternalBrandimg();
            if (brandImageRef != null && !brandImageRef.equalsIgnoreCase("")) {
                Resources resources = getResources();
                return resources.getIdentifier(brandImageRef, "drawable", getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -99999;
    }

    /**
     * Reads a boolean from the application's manifest meta-data. When the app has no meta-data at
     * all, metaData is null, the exception is caught, and the result is false.
     */
    boolean disableLogo() {
        boolean disablelogo = false;
        try {
            ApplicationInfo appinfo = getApplicationContext().getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            disablelogo = appinfo.metaData.getBoolean("com.renlavel.android.gms.games.DISABLE_LOGO", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return disablelogo;
    }

    /**
     * Builds the login form into flipper child 0. The landscape layout is used only when no player
     * is preselected; otherwise the portrait layout is shown at half width. Both layouts bind the
     * same shared buttons to onClick, but only the portrait one sets the "or" and please-wait
     * texts.
     */
    private void processmainloginscreen(Player playerdata) {
        try {
            viewFlipper.setDisplayedChild(0);
            View rootView = null;
            boolean landscape = false;
            int orientation = this.getResources().getConfiguration().orientation;
            // A preselected profile always uses the portrait layout, narrowed to half width
            if (playerdata != null && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                landscape = true;
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rootView = layoutInflater.inflate(R.layout.n_vg_view_login_screen_horizontal, null, false);
                login_main_screen.removeAllViews();
                login_main_screen.addView(rootView);
                ImageView platform_brandimg_vertical = (ImageView) rootView.findViewById(R.id.platform_brandimg_horizontal);
                if (getBrandIdentifier() != -99999) {
                    platform_brandimg_vertical.setImageResource(getBrandIdentifier());
                    // The powered-by image is hidden whenever the DISABLE_LOGO meta-data is set,
                    // with or without a brand image. Both branches of this check do the same
                    // thing.
                    if (disableLogo()) {
                        ImageView poweredbyImgVw = (ImageView) rootView.findViewById(R.id.n_vg_poweredby_imgvw_horizontal);
                        poweredbyImgVw.setVisibility(View.GONE);
                    }
                } else {
                    if (disableLogo()) {
                        ImageView poweredbyImgVw = (ImageView) rootView.findViewById(R.id.n_vg_poweredby_imgvw_horizontal);
                        poweredbyImgVw.setVisibility(View.GONE);
                    }
                }
                TextView forgotpasword = (TextView) rootView.findViewById(R.id.login_forgotpwd);
                forgotpasword.setOnClickListener(this);
                forgotpasword.setText(TextConstants.M_Login_Screen_BUTTON_FORGOT_PASSWORD);
                TextView donthaaccount = (TextView) rootView.findViewById(R.id.login_donthaveaccount);
                donthaaccount.setOnClickListener(this);
                donthaaccount.setText(TextConstants.M_Login_Screen_BUTTON_DONT_HAVE_ACCOUNT);
                TextView login_as_guest = (TextView) rootView.findViewById(R.id.login_as_guest);
                login_as_guest.setOnClickListener(this);
                login_as_guest.setText(TextConstants.M_Login_Screen_BUTTON_GUEST_LOGIN);
                ImageView login_crossmark = (ImageView) rootView.findViewById(R.id.login_crossmark);
                login_crossmark.setOnClickListener(this);
            } else {
                rootView = layoutInflater.inflate(R.layout.n_vg_view_login_screen, null, false);
                login_main_screen.removeAllViews();
                login_main_screen.addView(rootView);
                if (landscape) {
                    LinearLayout parentView = (LinearLayout) rootView.findViewById(R.id.n_vg_layout_login_parent);
                    ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
                    layoutParams.width = (int) (screenWidth / 2);
                    parentView.setLayoutParams(layoutParams);
                }
                ImageView platform_brandimg_vertical = (ImageView) rootView.findViewById(R.id.platform_brandimg_vertical);
                if (getBrandIdentifier() != -99999) {
                    platform_brandimg_vertical.setImageResource(getBrandIdentifier());
                    if (disableLogo()) {
                        ImageView poweredbyImgVw = (ImageView) rootView.findViewById(R.id.n_vg_poweredby_imgvw);
                        poweredbyImgVw.setVisibility(View.GONE);
                    }
                } else {
                    if (disableLogo()) {
                        ImageView poweredbyImgVw = (ImageView) rootView.findViewById(R.id.n_vg_poweredby_imgvw);
                        poweredbyImgVw.setVisibility(View.GONE);
                    }
                }
                TextView login_as_guest = (TextView) rootView.findViewById(R.id.login_as_guest);
                login_as_guest.setOnClickListener(this);
                login_as_guest.setText(TextConstants.M_Login_Screen_BUTTON_GUEST_LOGIN);
                TextView donthaaccount = (TextView) rootView.findViewById(R.id.login_donthaveaccount);
                donthaaccount.setOnClickListener(this);
                donthaaccount.setText(TextConstants.M_Login_Screen_BUTTON_DONT_HAVE_ACCOUNT);
                TextView forgotpasword = (TextView) rootView.findViewById(R.id.login_forgotpwd);
                forgotpasword.setOnClickListener(this);
                forgotpasword.setText(TextConstants.M_Login_Screen_BUTTON_FORGOT_PASSWORD);
                ImageView login_crossmark = (ImageView) rootView.findViewById(R.id.login_crossmark);
                login_crossmark.setOnClickListener(this);

                MCustomTextView orText = (MCustomTextView) rootView.findViewById(R.id.n_vg_or);
                orText.setText(TextConstants.M_Login_Screen_TEXT_OR);

                MCustomTextView plz_wait_text = (MCustomTextView) rootView.findViewById(R.id.n_vg_plz_wait);
                plz_wait_text.setText(TextConstants.M_Login_Screen_PLEASE_WAIT);
            }

            final EditText view_userepwd = (EditText) rootView.findViewById(R.id.login_pwd);
            view_userepwd.setHint(TextConstants.M_Login_Screen_EDITTXT_ENTERPASSWORD);

            final EditText view_useremail = (EditText) rootView.findViewById(R.id.login_emailid);
            view_useremail.setHint(TextConstants.M_Login_Screen_EDITTXT_ENTEREMAIL);
            final TextView loginButton = (TextView) rootView.findViewById(R.id.login_loginbtn);
            loginButton.setText(TextConstants.M_Login_Screen_BUTTON_LOGIN);
            // These become fields because makeLoginRequest, processGuestLogin and the social-login
            // result all report into the form built last here.
            progressloading_login = (LinearLayout) rootView.findViewById(R.id.login_progressloading);
            errormsg_login = (LinearLayout) rootView.findViewById(R.id.errormsg);
            // Looked up across the whole activity rather than inside rootView. addSocialPlatforms
            // then fills it or hides it, depending on whether any platforms are configured.
            socialPlatforms = (LinearLayout) this.findViewById(R.id.socialplatforms);
            addSocialPlatforms();

            // For a preselected player with an e-mail, or otherwise a phone number, the identifier
            // is filled in and locked. Social buttons, the no-account link, the "or" text and the
            // main view are hidden, so only the password remains to enter. A player with neither,
            // or no player, gets everything visible and editable.
            if (playerdata != null) {
                if (playerdata.getEmailid() != null && !playerdata.getEmailid().equals("")) {
                    view_useremail.setText(playerdata.getEmailid());
                    view_useremail.setEnabled(false);
                    view_useremail.setTextColor(getResources().getColorStateList(R.drawable.n_vg_login_email_disable_textcolor));
                    if (socialPlatforms != null) {
                        socialPlatforms.setVisibility(View.GONE);
                    }
                    TextView donthaaccount = (TextView) rootView.findViewById(R.id.login_donthaveaccount);
                    if (donthaaccount != null) {
                        donthaaccount.setVisibility(View.GONE);
                    }

                    MCustomTextView orTextView = (MCustomTextView) rootView.findViewById(R.id.n_vg_or);
                    if (orTextView != null) {
                        orTextView.setVisibility(View.GONE);
                    }
                    LinearLayout mainview = (LinearLayout) rootView.findViewById(R.id.mainView);
                    mainview.setVisibility(View.GONE);
                } else if (playerdata.getPhoneNumber() != null && !playerdata.getPhoneNumber().equals("")) {
                    view_useremail.setText(playerdata.getPhoneNumber());
                    view_useremail.setEnabled(false);
                    view_useremail.setTextColor(getResources().getColorStateList(R.drawable.n_vg_login_email_disable_textcolor));
                    if (socialPlatforms != null) {
                        socialPlatforms.setVisibility(View.GONE);
                    }
                    TextView donthaaccount = (TextView) rootView.findViewById(R.id.login_donthaveaccount);
                    if (donthaaccount != null) {
                        donthaaccount.setVisibility(View.GONE);
                    }

                    MCustomTextView orTextView = (MCustomTextView) rootView.findViewById(R.id.n_vg_or);
                    if (orTextView != null) {
                        orTextView.setVisibility(View.GONE);
                    }
                    LinearLayout mainview = (LinearLayout) rootView.findViewById(R.id.mainView);
                    mainview.setVisibility(View.GONE);
                } else {
                    view_useremail.setEnabled(true);
                    view_useremail.setTextColor(getResources().getColorStateList(R.drawable.n_vg_login_email_disable_textcolor));
                    if (socialPlatforms != null) {
                        socialPlatforms.setVisibility(View.VISIBLE);
                    }
                    TextView donthaaccount = (TextView) rootView.findViewById(R.id.login_donthaveaccount);
                    if (donthaaccount != null) {
                        donthaaccount.setVisibility(View.VISIBLE);
                    }

                    MCustomTextView orTextView = (MCustomTextView) rootView.findViewById(R.id.n_vg_or);
                    if (orTextView != null) {
                        orTextView.setVisibility(View.VISIBLE);
                    }
                    LinearLayout mainview = (LinearLayout) rootView.findViewById(R.id.mainView);
                    mainview.setVisibility(View.VISIBLE);
                }
            } else {
                view_useremail.setEnabled(true);
                view_useremail.setTextColor(getResources().getColorStateList(R.drawable.n_vg_login_email_disable_textcolor));
                if (socialPlatforms != null) {
                    socialPlatforms.setVisibility(View.VISIBLE);
                }
                TextView donthaaccount = (TextView) rootView.findViewById(R.id.login_donthaveaccount);
                if (donthaaccount != null) {
                    donthaaccount.setVisibility(View.VISIBLE);
                }

                MCustomTextView orTextView = (MCustomTextView) rootView.findViewById(R.id.n_vg_or);
                if (orTextView != null) {
                    orTextView.setVisibility(View.VISIBLE);
                }
                LinearLayout mainview = (LinearLayout) rootView.findViewById(R.id.mainView);
                mainview.setVisibility(View.VISIBLE);
            }

            // Checks the identifier first; an invalid one shows its own error and stops. Then the
            // password must be non-empty. Mode 0 sends the text as an e-mail and mode 1 as a phone
            // number, so entering 12345 calls makeLoginRequest("", password, "12345").
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String userName = view_useremail.getText().toString();
                        String password = view_userepwd.getText().toString();
                        int userNameMode = validateUserName(userName, errormsg_login);
                        if (userNameMode == 0 || userNameMode == 1) {
                            if (password == null || password.equals("")) {
                                Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                showToast(TextConstants.M_Login_Screen_VALID_PWD, errormsg_login, style);
                            } else {
                                progressloading_login.setVisibility(View.VISIBLE);
                                blockBackPress = true;
                                if (userNameMode == 0) {
                                    makeLoginRequest(userName, password, "");
                                }
                                if (userNameMode == 1) {
                                    makeLoginRequest("", password, userName);
                                }
                            }
                        }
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
     * Adds one row for each social platform parsed into VPraserUtils.socialPatforms and hides the
     * container when there are none. Each row keeps its platform object as the view tag, which the
     * click handler reads back.
     */
    private void addSocialPlatforms() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (VPraserUtils.socialPatforms != null && VPraserUtils.socialPatforms.size() > 0) {
            socialPlatforms.setVisibility(View.VISIBLE);
            socialPlatforms.removeAllViews();
            try {
                for (int i = 0; i < VPraserUtils.socialPatforms.size(); i++) {
                    View view = layoutInflater.inflate(R.layout.n_view_social_platform_logib, null);
                    LinearLayout mainView = (LinearLayout) view.findViewById(R.id.mainView);
                    ImageView login_icon = (ImageView) view.findViewById(R.id.login_icon);
                    TextView login_name = (TextView) view.findViewById(R.id.login_name);
                    SocialPlatforms socialPlatform = VPraserUtils.socialPatforms.get(i);
                    login_name.setText(socialPlatform.login_text);
                    try {
                        VGameUtils.loadImages(socialPlatform.icon, login_icon, getApplicationContext(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mainView.setTag(socialPlatform);
                    mainView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SocialPlatforms socialPlatforms = (SocialPlatforms) view.getTag();
                            // Adds action=login to the map returned by getInitialParams and
                            // appends it as a query string to the platform URL. If building the
                            // string throws, the bare URL is used. The result returns to
                            // onActivityResult with request code 2000.
                            HashMap<String, Object> params = mRenlavelClient.getInitialParams();
                            params.put("action", "login");
                            String url = socialPlatforms.url;
                            try {
                                String queryString = VGameUtils.getPostDataString(params);
                                url = url + "?" + queryString;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(getApplicationContext(), VClientSocialPlatformLoginActivity.class);
                            intent.putExtra("clickurl", url);
                            startActivityForResult(intent, 2000);
                        }
                    });
                    socialPlatforms.addView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            socialPlatforms.setVisibility(View.GONE);
        }
    }

    /**
     * The parameters are in the order e-mail, password, phone, while loginUser takes e-mail,
     * phone, password. On success the returned player's id is stored, the flipper is hidden and
     * the initial request follows. Any failure shows the server's message, or a generic one when
     * the message is empty, and leaves the form open for another try.
     */
    private void makeLoginRequest(String devicemailid, String pwd, String phonenumber) {
        try {
            Games.ProfileOperations.loginUser(mRenlavelClient, devicemailid, phonenumber, pwd)
                    .setResultCallback(new ResultCallback<ProfileOperations.ProfileRequestResult>() {
                        @Override
                        public void onResult(ProfileOperations.ProfileRequestResult result) {
                            // Hidden before the result is checked, so the spinner goes away for
                            // every outcome. blockBackPress stays set after a failure.
                            progressloading_login.setVisibility(View.GONE);
                            if (result != null) {
                                if (result.getStatus().getStatusCode() == 0) {
                                    Player playerdata = result.getLoginPlayer();
                                    if (playerdata != null) {
                                        playerId = playerdata.getPlayerId();
                                        Crouton.Style style = new Crouton.Style(2000, R.color.confirm);
                                        showToast(TextConstants.M_Login_Screen_LOGIN_SUCCESS, errormsg_login, style);
                                        viewFlipper.setVisibility(View.GONE);
                                        callInitReq();
                                    } else {
                                        Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                        showToast(TextConstants.M_Login_Screen_LOGIN_FAILED, errormsg_login, style);
                                    }
                                } else {
                                    if (result.getStatus() != null && !result.getStatus().getStatusMessage().equals("")) {
                                        Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                        showToast(result.getStatus().getStatusMessage(), errormsg_login, style);
                                    } else {
                                        Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                        showToast(TextConstants.M_Login_Screen_LOGIN_FAILED, errormsg_login, style);
                                    }
                                }
                            } else {
                                Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                showToast(TextConstants.M_Login_Screen_LOGIN_FAILED, errormsg_login, style);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the edit-profile form into flipper child 3 for the given player and prefills the
     * name, the e-mail or phone, and the picture. In landscape the panel is half the width with
     * 10-pixel margins. In portrait it is the width minus 50 pixels with 30-pixel margins, so 1080
     * gives 1030.
     */
    private void processProfileEdit(final Player player) {
        try {
            int orientation = this.getResources().getConfiguration().orientation;
            viewFlipper.setDisplayedChild(3);
            View rootView = layoutInflater.inflate(R.layout.n_vg_view_edit_profile, null, false);
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.mainFramelayout);
            ViewGroup.MarginLayoutParams relParamsAction = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                relParamsAction.setMargins(10, 10, 10, 10);
                relParamsAction.width = (int) (screenWidth / 2);
            } else {
                relParamsAction.width = (int) (screenWidth - 50);
                relParamsAction.setMargins(30, 30, 30, 30);
            }
            rootView.setLayoutParams(relParamsAction);
            editinfo_main_screen.removeAllViews();
            editinfo_main_screen.addView(rootView);
            LinearLayout uploadagainLayout = (LinearLayout) rootView.findViewById(R.id.uploadimagelayout);
            // Shared with the registration form; whichever form was built last receives the
            // picture chosen in processImageSelection.
            view_profileIcon = (VImageViewRounded) rootView.findViewById(R.id.n_vg_id_profile_icon);
            final EditText view_username = (EditText) rootView.findViewById(R.id.view_username);
            view_username.setHint(TextConstants.M_Login_Screen_ENTER_DISPLAY_NAME);
            final EditText view_emailid = (EditText) rootView.findViewById(R.id.view_emailid);
            view_emailid.setHint(TextConstants.M_Login_Screen_EDITTXT_ENTEREMAIL);
            final EditText view_pwd = (EditText) rootView.findViewById(R.id.view_pwd);
            view_pwd.setHint(TextConstants.M_Login_Screen_BUTTON_UPDATE_PASSWORD);
            ImageView platform_brandimg_vertical = (ImageView) rootView.findViewById(R.id.profile_screen_brandimg);
            if (getBrandIdentifier() != -99999) {
                platform_brandimg_vertical.setImageResource(getBrandIdentifier());
            }
            final EditText pwd_confirm = (EditText) rootView.findViewById(R.id.view_pwd_confirm);
            pwd_confirm.setHint(TextConstants.M_Login_Screen_BUTTON_CONFIRM_PASSWORD);
            final TextView submitButton = (TextView) rootView.findViewById(R.id.view_submit);
            submitButton.setText(TextConstants.M_Login_Screen_BUTTON_SUBMIT);
            final LinearLayout view_error = (LinearLayout) rootView.findViewById(R.id.errormsg);
            update_progressloading = (LinearLayout) rootView.findViewById(R.id.submit_progressloading);
            MCustomTextView plz_waittxt = (MCustomTextView) rootView.findViewById(R.id.n_vg_edit_please_wait);
            plz_waittxt.setText(TextConstants.M_Login_Screen_PLEASE_WAIT);
            TextView welcometext = (TextView) rootView.findViewById(R.id.n_vg_welcometxt);
            welcometext.setText(TextConstants.M_Login_Screen_TEXT_RENLAVEL_WELCOMETEXT);
            TextView editprofiletext = (TextView) rootView.findViewById(R.id.n_vg_editprofile_text);
            editprofiletext.setText(TextConstants.M_Login_Screen_TEXT_EDIT_PROFILE);
            // The welcome line appears only in the sign-in flow, not when the profile is edited
            // from the update action.
            if (intentAction.equals("update")) {
                welcometext.setVisibility(View.GONE);
            } else {
                welcometext.setVisibility(View.VISIBLE);
            }
            ImageView login_crossmark = (ImageView) rootView.findViewById(R.id.login_crossmark);
            login_crossmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In the sign-in flow the cross skips editing and sends the initial request
                    // for this player. In update mode it returns a "close" status with code 4000.
                    if (!intentAction.equals("update")) {
                        blockBackPress = true;
                        playerId = player.getPlayerId();
                        callInitReq();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("status", "close");
                        setResult(4000, intent);
                        finish();
                    }
                }
            });
            if (player.getDisplayName() != null && !player.getDisplayName().equals("")) {
                view_username.setText(player.getDisplayName());
            }
            if (player.getEmailid() != null && !player.getEmailid().equals("")) {
                view_emailid.setText(player.getEmailid());
            } else if (player.getPhoneNumber() != null && !player.getPhoneNumber().equals("")) {
                view_emailid.setText(player.getPhoneNumber());
            }
            if (player.getIconImageUrl() != null && !player.getIconImageUrl().equals("")) {
                try {
                    VGameUtils.loadImages(player.getIconImageUrl(), view_profileIcon, getApplicationContext(), R.drawable.user_default_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each submit resets valemail, valphno and imageData so values from an
                        // earlier attempt are not sent again. They are fields so the worker thread
                        // and the result callback can read them.
                        sName = view_username.getText().toString();
                        sEmil = view_emailid.getText().toString();
                        sPwd = view_pwd.getText().toString();
                        String confirmpwd = pwd_confirm.getText().toString();
                        valemail = "";
                        valphno = "";
                        imageData = "";
                        // The passwords are compared only when either box has text, so leaving
                        // both empty sends an empty password. A mismatch stops the submit with an
                        // error.
                        if ((sPwd != null && confirmpwd != null) && (sPwd.length() > 0 || confirmpwd.length() > 0)) {
                            if (!confirmpwd.equals(sPwd)) {
                                Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                showToast(TextConstants.M_Login_Screen_PWD_ERROR1, view_error, style);
                                return;
                            }
                        }
                        if (sName != null && !sName.equals("")) {
                            // The identifier is optional here. Mode 0 fills valemail and mode 1
                            // fills valphno; an empty entry, or one validateUserName rejects,
                            // leaves both empty.
                            if (sEmil != null && !sEmil.equals("")) {
                                int userNameMode = validateUserName(sEmil, view_error);
                                if (userNameMode == 0) {
                                    valemail = sEmil;
                                } else if (userNameMode == 1) {
                                    valphno = sEmil;
                                }
                            }
                            update_progressloading.setVisibility(View.VISIBLE);
                            // Runs on a worker thread because Glide requires its disk cache to be
                            // cleared off the main thread. The picture is also encoded here, and
                            // clearing the cache lets the new picture load in place of a cached
                            // old one.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Glide.get(getApplicationContext()).clearDiskCache();
                                        Glide.get(getApplicationContext()).clearMemory();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Returns "" unless a picture was chosen since the form
                                        // was last used for picking, so the profile picture is
                                        // changed only when a new one was selected.
                                        imageData = getBase64StringofBitmap(imageBitmap);
                                    } catch (Exception e) {
                                        imageData = "";
                                        e.printStackTrace();
                                    }
                                    HashMap<String, Object> params = mRenlavelClient.getInitialParams();
                                    params.put("playerid", player.getPlayerId());
                                    playerId = player.getPlayerId();
                                    // The request is made with the player's id both here and
                                    // inside the update call. playerId is also set so that
                                    // callInitReq, which runs after success in the sign-in flow,
                                    // uses this player.
                                    Games.ProfileOperations
                                            .updateProfile(mRenlavelClient, valemail, valphno, sPwd, imageData, sName, "", player.getPlayerId(),"")
                                            .setResultCallback(
                                                    new ResultCallback<ProfileOperations.ProfileRequestResult>() {
                                                        @Override
                                                        public void onResult(ProfileOperations.ProfileRequestResult result) {
                                                            update_progressloading.setVisibility(View.GONE);
                                                            if (result != null && result.getStatus().getStatusCode() == 0) {
                                                                Crouton.Style style = new Crouton.Style(5000, R.color.confirm);
                                                                showToast(TextConstants.M_Login_Screen_UPDATE_PROFILE_SUCCESS, view_error, style);
                                                                // Update mode returns "imagedata" (the new picture's
                                                                // bytes) only when a new picture was sent, together
                                                                // with status, the e-mail as "username", and the
                                                                // display name.
                                                                if (intentAction.equalsIgnoreCase("update")) {
                                                                    Player loginPlayer = result.getLoginPlayer();
                                                                    Intent intent = new Intent();
                                                                    // The Base64 text is decoded back to raw bytes for
                                                                    // the caller; with no new picture the extra is left
                                                                    // out.
                                                                    if (!imageData.equals("")) {
                                                                        intent.putExtra("imagedata", Base64.decode(imageData));
                                                                    }
                                                                    intent.putExtra("status", "success");
                                                                    intent.putExtra("username", loginPlayer.getEmailid());
                                                                    intent.putExtra("name", loginPlayer.getDisplayName());
                                                                    setResult(4000, intent);
                                                                    finish();
                                                                } else {
                                                                    // In the sign-in flow a successful edit hides the
                                                                    // forms and continues with the initial request,
                                                                    // which reports the final outcome.
                                                                    viewFlipper.setVisibility(View.GONE);
                                                                    callInitReq();
                                                                }
                                                            } else if (result != null && result.getStatus() != null) {
                                                                Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                                                showToast(result.getStatus().getStatusMessage(), view_error, style);
                                                            } else {
                                                                Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                                                showToast(TextConstants.M_Login_Screen_UPDATE_PROFILE_FAILED, view_error, style);
                                                            }
                                                        }
                                                    });
                                }
                            });
                            thread.start();
                        } else {
                            Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                            showToast(TextConstants.M_Login_Screen_VALID_DISPLAY_NAME, view_error, style);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Picking a picture only replaces the preview and the stored bitmap; it is uploaded
            // with the next submit.
            uploadagainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFileChooser();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creating InitReqImpl is enough to send the request, because its constructor calls doProcess;
     * the object is not stored here. If there is no current game the constructor throws, the
     * exception is caught, and the progress bar stays shown.
     */
    private void callInitReq() {
        try {
            blockBackPress = true;
            showProgressBar();
            new InitReqImpl("initalreq", VClientProfileEditScreenActivity.this, "", "", mRenlavelClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the initial request for the selected player and reports the outcome to the client callback.
     */
    private static class InitReqImpl extends Games.BaseGamesApiMethodImpl<RenlavelClient.ConnectionCallbacks> {
        /**
         * Set by the constructor and cleared at the end of setStatus, so any later setStatus call
         * on the same object does nothing.
         */
        private String requestType = "";
        private InitReqImpl mInstace = null;
        /**
         * -1 until a response arrives. It becomes 0 on success; otherwise it takes the server's
         * statuscode, or the values 1, 4 or 6 chosen in setStatus and loadPlayerdata.
         */
        int intStatus = -1;
        /**
         * Holds the activity so the callbacks can update its fields and report through its
         * sendConCalback.
         */
        private VClientProfileEditScreenActivity activity;

        @Override
        public HashMap<String, Object> getServerparams() {
            return serverParams;
        }

        @Override
        public Status getStatus() {
            return currentstatus;
        }

        /**
         * renlavelClient, currentGameId and serverParams are not declared in this class. The
         * request carries the action "initalreq", an initreq flag and the activity's playerId, so
         * playerId must be set before construction.
         */
        public InitReqImpl(String replayFiredAction, VClientProfileEditScreenActivity activity, String extraParam1, String extraParam2, RenlavelClient mClient) {
            requestType = replayFiredAction;
            mInstace = this;
            renlavelClient = mClient;
            this.activity = activity;
            currentGameId = Games.GamesMetadata.getCurrentGame(renlavelClient).getApplicationId();
            serverParams = new HashMap<>();
            serverParams.put("action", requestType);
            serverParams.put("initreq", "true");
            serverParams.put("playerid", activity.playerId);
            VGameUtils.getinstance().doProcess(renlavelClient, mInstace);
        }

        /**
         * Handles the server answer. A call status of 0 with a non-empty body is parsed; a call
         * status of 6 is reported as 4; any other status, including 0 with an empty body, is
         * reported as 6. The last two report "error" at once.
         */
        @Override
        public void setStatus(Status status, String jsonResponse) {
            activity.closeProgressbar();
            if (status != null && !requestType.equals("")) {
                intStatus = status.getStatusCode();
                if (intStatus == 0 && jsonResponse != null && !jsonResponse.equals("")) {
                    intStatus = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        // "reqQuery" with its "status" and "msg" keys must be present; a missing
                        // key throws, and the catch reports "error". statuscode defaults to 0 when
                        // absent, so "success" without a code counts as success.
                        JSONObject reqQueryObject = jsonObject.getJSONObject("reqQuery");
                        String status_res = reqQueryObject.getString("status").trim();
                        String msg = reqQueryObject.getString("msg").trim();
                        int statuscode = reqQueryObject.optInt("statuscode", 0);
                        if (status_res.equalsIgnoreCase("success") && statuscode == 0) {
                            try {
                                // Each post-success step has its own try, so a failure in one
                                // still lets the following steps and loadGame run.
                                VPraserUtils.parseInitialResponse(jsonResponse, currentGameId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Game currentGame = Games.GamesMetadata.getCurrentGame(renlavelClient);
                                // The id returned here replaces the one sent, so loadPlayerdata
                                // loads the player the server answered for.
                                activity.playerId = VPraserUtils.updateGameData(currentGame.getApplicationId(), jsonResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The flag is read from gamespcfcreq, under the key for the
                                // current game id, then "game", then "initprofileview". Any
                                // missing level leaves enableProfileScreen unchanged.
                                if (jsonObject.has("gamespcfcreq")) {
                                    JSONObject gameobj = jsonObject.getJSONObject("gamespcfcreq");
                                    if (currentGameId != null && !currentGameId.equalsIgnoreCase("") && gameobj != null && gameobj.has(currentGameId)) {
                                        JSONObject gamedetailObj = gameobj.getJSONObject(currentGameId);
                                        if (gamedetailObj != null && gamedetailObj.has("game")) {
                                            JSONObject gameObj = gamedetailObj.getJSONObject("game");
                                            if (gameObj != null && gameObj.has("initprofileview")) {
                                                activity.enableProfileScreen = gameObj.getBoolean("initprofileview");
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The game is loaded again after the response has been parsed, and
                            // only a successful load continues to the player. A failed load
                            // reports "error" with intStatus 1.
                            Games.GamesMetadata.loadGame(renlavelClient).setResultCallback(new ResultCallback<GamesMetadata.LoadGamesResult>() {
                                @Override
                                public void onResult(GamesMetadata.LoadGamesResult loadGamesResult) {
                                    if (loadGamesResult != null && (loadGamesResult.getStatus() != null && loadGamesResult.getStatus().getStatusCode() == 0)) {
                                        loadPlayerdata(activity.playerId);
                                    } else {
                                        intStatus = 1;
                                        activity.sendConCalback("error");
                                    }
                                }
                            });
                        } else {
                            intStatus = statuscode;
                            activity.sendConCalback("error");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        activity.sendConCalback("error");
                    }
                    // Runs for every response that reached this branch, after the parsing above,
                    // whether it succeeded or reported "error".
                    TextConstants.loadFromLocal();
                } else if (intStatus == 6) {
                    intStatus = 4;
                    activity.sendConCalback("error");
                } else {
                    intStatus = 6;
                    activity.sendConCalback("error");
                }
            }
            requestType = "";
        }

        /**
         * Loads the given player and then reads the current player from the client. A successful
         * load with a non-empty id reports "success", which also closes this screen. A failed load
         * or an empty id reports "error" with intStatus 1.
         */
        public void loadPlayerdata(String playerid) {
            try {
                Games.Players.loadPlayer(renlavelClient, playerid).setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
                    @Override
                    public void onResult(Players.LoadPlayersResult loadPlayersResult) {
                        if (loadPlayersResult != null && loadPlayersResult.getStatus() != null && loadPlayersResult.getStatus().getStatusCode() == 0) {
                            Player playerEntity = Games.Players.getCurrentPlayer(renlavelClient);
                            if(playerEntity != null && !playerEntity.getPlayerId().equalsIgnoreCase("")){
                                // The login toast and the optional profile screen are skipped
                                // while the client reports isInBoxAct; "success" is still reported
                                // below in that case.
                                if(renlavelClient != null && !renlavelClient.isInBoxAct()){
                                    VGameUtils.showLoginSuccessToast(playerEntity);
                                    if(activity != null && activity.enableProfileScreen){
                                        if(activity != null) {
                                            // The profile screen is started on the UI thread with
                                            // the player read from the activity's static client.
                                            // It opens in a new task, so the finish that
                                            // sendConCalback performs right after does not close
                                            // it.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        if(activity != null) {
                                                            Player playerdata = Games.Players.getCurrentPlayer(mRenlavelClient);
                                                            Intent intent = new Intent(activity.getApplicationContext(), VClientMyProfileScreenActivity.class);
                                                            intent.putExtra("playerdata", playerdata);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            activity.startActivity(intent);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                                intStatus = 0;
                                activity.sendConCalback("success");
                            }else {
                                intStatus = 1;
                                activity.sendConCalback("error");
                            }
                        } else {
                            intStatus = 1;
                            activity.sendConCalback("error");
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by processmainloginscreen; errormsg_login is where login, social-login and guest-login
     * messages appear.
     */
    LinearLayout progressloading_login = null;
    LinearLayout errormsg_login = null;

    /**
     * The container of social login rows, found by processmainloginscreen and filled by
     * addSocialPlatforms.
     */
    LinearLayout socialPlatforms = null;

    VImageViewRounded view_profileIcon = null;
    /**
     * imageBitmap is written by the worker in processImageSelection. isImageViewSet is set once
     * decoding succeeds, and getBase64StringofBitmap encodes the bitmap only while it is true.
     * showFileChooser clears both before each new pick.
     */
    Bitmap imageBitmap = null;
    boolean isImageViewSet = false;
    /**
     * Snapshots of the edit-profile submit, kept as fields so the worker thread started by the
     * submit can read and pass them on.
     */
    String sName = "";
    String sEmil = "";
    String sPwd = "";
    String valemail = "";
    String valphno = "";
    String imageData = "";

    /**
     * Encodes the chosen picture as PNG and then Base64; PNG is lossless, so the quality value 90
     * has no effect. Returns "" when no picture was chosen or when compression throws.
     */
    private String getBase64StringofBitmap(Bitmap bmp) {
        if (isImageViewSet) {
            String imgstring = "";
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 90, stream);
                byte[] byteArray = stream.toByteArray();
                imgstring = Base64.encode(byteArray);
                return imgstring;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        } else {
            return "";
        }
    }

    /**
     * Clears any earlier pick first, so a pick that is cancelled or denied sends no picture. If
     * permissions must be requested, onRequestPermissionsResult opens the picker after they are
     * granted.
     */
    private void showFileChooser() {
        imageBitmap = null;
        isImageViewSet = false;
        if (checkpermission()) {
            openImageIntent();
        }
    }

    private void openImageIntent() {
        // start(this) makes the cropper return to onActivityResult with CropImage.REQUEST_CODE.
        CropImage.activity(null).setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the picker when the first permission is granted and the second is granted or was
        // not requested. Only one missing permission gives a one-entry array, so length below 2
        // counts as granted. requestCode is not checked; checkpermission only asks with code 0.
        if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
            openImageIntent();
        }
    }

    private boolean checkpermission() {
        // On API levels below Lollipop nothing is checked and the picker opens at once. Otherwise
        // only the storage permissions not yet granted are requested, and false tells
        // showFileChooser to wait for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ArrayList<String> permissionsList = new ArrayList<String>();
            ArrayList<String> permissionsNeeded = new ArrayList<String>();
            permissionsList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionsList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            for (int i = 0; i < permissionsList.size(); i++) {
                if (ActivityCompat.checkSelfPermission(this, permissionsList.get(i)) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permissionsList.get(i));
                }
            }
            if (permissionsNeeded.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 0);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Decodes the cropped file on a worker thread and accepts it only when it is under 5 MiB. The
     * size is in whole MiB by integer division, so 5,200,000 bytes gives 4 and is accepted, while
     * 5,300,000 gives 5 and is rejected.
     */
    private void processImageSelection(final Intent data) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri serverImageUri = result.getUri();
                    if (serverImageUri != null) {
                        File mFile = new File(serverImageUri.getPath());
                        long sizeMB = mFile.length() / 1024 / 1024;
                        if (sizeMB < 5) {
                            try {
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), serverImageUri);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                // The decoded bitmap is kept for the next upload and shown in
                                // whichever profile icon view was bound last. isImageViewSet is
                                // set only after decoding, so a failure leaves no picture to
                                // upload.
                                imageBitmap = bitmap;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    view_profileIcon.setImageBitmap(imageBitmap);
                                                    update_progressloading.setVisibility(View.GONE);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                });
                                isImageViewSet = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (update_progressloading != null) {
                                            update_progressloading.setVisibility(View.GONE);
                                        }
                                        Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                        // The error goes to the edit form's message area when
                                        // child 3 is shown, and otherwise to the registration
                                        // form's area.
                                        showToast(TextConstants.M_Login_Screen_FILE_SIZE_ERROR, viewFlipper.getDisplayedChild() == 3 ? (LinearLayout) editinfo_main_screen.findViewById(R.id.errormsg) : errormsg_reg, style);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the image crop screen
        if (requestCode == CropImage.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (update_progressloading != null) {
                    update_progressloading.setVisibility(View.VISIBLE);
                }
                processImageSelection(data);
            }
        } else if (requestCode == 2000 && resultCode == 2000 && data != null) {
            if (data.hasExtra("status")) {
                String status = data.getStringExtra("status");
                if (status != null && status.equalsIgnoreCase("success")) {
                    String socialdata = data.getStringExtra("data");
                    try {
                        if (socialdata != null && !socialdata.equalsIgnoreCase("")) {
                            showProgressBar();
                            blockBackPress = true;
                            JSONObject socialobj = new JSONObject(socialdata);
                            mRenlavelClient.getInitialParams().put("social", socialobj);
                            makeLoginRequest("", "", "");
                        } else {
                            Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                            showToast(TextConstants.M_Login_Screen_LOGIN_FAILED, errormsg_login, style);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                    showToast(TextConstants.M_Login_Screen_LOGIN_FAILED, errormsg_login, style);
                }
            }
        }
    }

    /**
     * Resolves a content Uri to a file path through the DATA column, for images or otherwise
     * videos. When that yields nothing, it takes the document id, uses the part after the colon as
     * the row id (so "image:42" gives "42"), and looks it up in the external image or video store.
     */
    public String getPath(Uri uri, String type) {
        Cursor cursor = null;
        String path = null;
        int column_index;
        if (type.equals("image")) {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
        } else {
            String[] projection = {MediaStore.Video.Media.DATA};
            cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
        }
        path = cursor.getString(column_index);
        cursor.close();
        if (path == null || path.equals("")) {
            int column_index1;
            String wholeID = DocumentsContract.getDocumentId(uri);
            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];
            Cursor cursor1 = null;
            if (type.equals("image")) {
                String[] column = {MediaStore.Images.Media.DATA};
                // where id is equal to
                String sel = MediaStore.Images.Media._ID + "=?";
                cursor1 = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
                column_index1 = cursor1.getColumnIndex(column[0]);
            } else {
                String[] column = {MediaStore.Video.Media.DATA};
                // where id is equal to
                String sel = MediaStore.Video.Media._ID + "=?";
                cursor1 = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
                column_index1 = cursor1.getColumnIndex(column[0]);
            }

            if (cursor1.moveToFirst()) {
                path = cursor1.getString(column_index1);
            }
            cursor1.close();
        }
        return path;
    }

    /**
     * Builds the sign-up form into flipper child 1, sized like the edit form, and binds its
     * profile icon to the picture picker. The icon becomes the shared view_profileIcon, so a
     * picture picked here is shown and uploaded with the registration.
     */
    private void processmainregistration() {
        try {
            int orientation = this.getResources().getConfiguration().orientation;
            viewFlipper.setDisplayedChild(1);
            View rootView = layoutInflater.inflate(R.layout.n_vg_view_registration_screen, null, false);
            ImageView login_crossmark = (ImageView) rootView.findViewById(R.id.login_crossmark);
            login_crossmark.setOnClickListener(this);
            MCustomTextView signup_text = (MCustomTextView) rootView.findViewById(R.id.n_vg_signup_text);
            signup_text.setText(TextConstants.M_Login_Screen_SIGN_UP);
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.mainFramelayout);
            ViewGroup.MarginLayoutParams relParamsAction = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                relParamsAction.setMargins(10, 10, 10, 10);
                relParamsAction.width = (int) (screenWidth / 2);
            } else {
                relParamsAction.width = (int) (screenWidth - 50);
                relParamsAction.setMargins(30, 30, 30, 30);
            }
            rootView.setLayoutParams(relParamsAction);
            reg_main_screen.removeAllViews();
            reg_main_screen.addView(rootView);
            ImageView platform_brandimg_vertical = (ImageView) rootView.findViewById(R.id.profile_screen_brandimg);
            if (getBrandIdentifier() != -99999) {
                platform_brandimg_vertical.setImageResource(getBrandIdentifier());
            }
            final EditText view_usereconfirmpwd = (EditText) rootView.findViewById(R.id.view_usereconfirmpwd);
            view_usereconfirmpwd.setHint(TextConstants.M_Login_Screen_EDITTXT_ENTER_CONFIRM_PASSWORD);
            final EditText view_userepwd = (EditText) rootView.findViewById(R.id.view_userepwd);
            view_userepwd.setHint(TextConstants.M_Login_Screen_EDITTXT_ENTERPASSWORD);
            final EditText view_useremail = (EditText) rootView.findViewById(R.id.view_useremail);
            view_useremail.setHint(TextConstants.M_Login_Screen_EDITTXT_ENTEREMAIL);
            final EditText view_username = (EditText) rootView.findViewById(R.id.view_username);
            view_username.setHint(TextConstants.M_Login_Screen_ENTER_DISPLAY_NAME);
            MCustomTextView plz_wait = (MCustomTextView) rootView.findViewById(R.id.n_vg_signup_plzwait);
            plz_wait.setText(TextConstants.M_Login_Screen_PLEASE_WAIT);
            view_profileIcon = (VImageViewRounded) rootView.findViewById(R.id.n_vg_id_profile_icon);
            progressloading_reg = (LinearLayout) rootView.findViewById(R.id.submit_progressloading);
            errormsg_reg = (LinearLayout) rootView.findViewById(R.id.errormsg);
            final TextView submitButton = (TextView) rootView.findViewById(R.id.view_submit);
            submitButton.setText(TextConstants.M_Login_Screen_BUTTON_SUBMIT);
            view_profileIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFileChooser();
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Checks run in order: display name, identifier, non-empty password, then
                        // matching confirmation. Each failure shows its message and stops. Mode 0
                        // sends the identifier as an e-mail and mode 1 as a phone number.
                        final String userName = view_username.getText().toString();
                        final String deviceMailid = view_useremail.getText().toString();
                        String password = view_userepwd.getText().toString();
                        String cnfrmpwd = view_usereconfirmpwd.getText().toString();
                        if (userName == null || userName.equals("")) {
                            Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                            showToast(TextConstants.M_Login_Screen_VALID_DISPLAY_NAME, errormsg_reg, style);
                        } else {
                            int userNameMode = validateUserName(deviceMailid, errormsg_reg);
                            if (userNameMode == 0 || userNameMode == 1) {
                                if (password == null || password.equals("")) {
                                    Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                    showToast(TextConstants.M_Login_Screen_VALID_PWD, errormsg_reg, style);
                                } else {
                                    if (password.equals(cnfrmpwd)) {
                                        progressloading_reg.setVisibility(View.VISIBLE);
                                        blockBackPress = true;
                                        if (userNameMode == 0) {
                                            makeRegRequest(deviceMailid, "", password, userName, "");
                                        }
                                        if (userNameMode == 1) {
                                            makeRegRequest("", deviceMailid, password, userName, "");
                                        }
                                    } else {
                                        Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                        showToast(TextConstants.M_Login_Screen_PWD_ERROR1, errormsg_reg, style);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ImageView backButton_reg = (ImageView) rootView.findViewById(R.id.back);
            backButton_reg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes back to the login form without clearing what was typed, since the form
                    // is rebuilt only when the user opens it again.
                    viewFlipper.setDisplayedChild(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Set by processmainregistration and used by makeRegRequest and by the picture-size error in
     * processImageSelection.
     */
    LinearLayout progressloading_reg = null;
    LinearLayout errormsg_reg = null;

    /**
     * Sends the new account together with any chosen picture in Base64. The last argument is false
     * here, while processGuestLogin passes true with blank fields. On success with a player it
     * confirms and steps the flipper back from registration to the login form, so the user signs
     * in next.
     */
    private void makeRegRequest(String devicemailid, String phonenumber, String pwd, String displayname, String usernamefromsocial) {
        try {
            String imgdata = "";
            try {
                imgdata = getBase64StringofBitmap(imageBitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
                imgdata = "";
            }
            Games.ProfileOperations.registerUser(mRenlavelClient, devicemailid, phonenumber, imgdata, pwd, displayname, usernamefromsocial, false)
                    .setResultCallback(new ResultCallback<ProfileOperations.ProfileRequestResult>() {
                        @Override
                        public void onResult(ProfileOperations.ProfileRequestResult result) {
                            // Hidden for every outcome. A success that returns no player shows no
                            // message and leaves the form as it is.
                            progressloading_reg.setVisibility(View.GONE);
                            if (result != null) {
                                if (result.getStatus().getStatusCode() == 0) {
                                    Player playerdata = result.getLoginPlayer();
                                    if (playerdata != null) {
                                        Crouton.Style style = new Crouton.Style(4000, R.color.confirm);
                                        showToast(TextConstants.M_Login_Screen_REG_SUCCESS, errormsg_reg, style);
                                        viewFlipper.showPrevious();
                                    }
                                } else {
                                    if (result.getStatus() != null && !result.getStatus().getStatusMessage().equals("")) {
                                        Crouton.Style style = new Crouton.Style(3000, R.color.alert);
                                        showToast(result.getStatus().getStatusMessage(), errormsg_reg, style);
                                    } else {
                                        Crouton.Style style = new Crouton.Style(3000, R.color.alert);
                                        showToast(TextConstants.M_Login_Screen_REG_FAILED, errormsg_reg, style);
                                    }
                                }
                            } else {
                                Crouton.Style style = new Crouton.Style(3000, R.color.alert);
                                showToast(TextConstants.M_Login_Screen_REG_FAILED, errormsg_reg, style);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the forgot-password form into flipper child 2. Unlike the other forms, the width and
     * margins are applied to the inner layout, not to the inflated root.
     */
    private void processmainforgotpwd() {
        try {
            int orientation = this.getResources().getConfiguration().orientation;
            viewFlipper.setDisplayedChild(2);
            View rootView = layoutInflater.inflate(R.layout.n_vg_view_forgotpwd_screen, null, false);
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.mainFramelayout);
            ViewGroup.MarginLayoutParams relParamsAction = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                relParamsAction.setMargins(10, 10, 10, 10);
                relParamsAction.width = (int) (screenWidth / 2);
            } else {
                relParamsAction.width = (int) (screenWidth - 50);
                relParamsAction.setMargins(30, 30, 30, 30);
            }
            layout.setLayoutParams(relParamsAction);
            forgot_pwd_main_screen.removeAllViews();
            forgot_pwd_main_screen.addView(rootView);
            ImageView login_crossmark = (ImageView) rootView.findViewById(R.id.login_crossmark);
            login_crossmark.setOnClickListener(this);
            ImageView backButton_reg = (ImageView) rootView.findViewById(R.id.back);
            final EditText view_useremail = (EditText) rootView.findViewById(R.id.view_forgotemail);
            view_useremail.setHint(TextConstants.M_Login_Screen_EDITTXT_ENTEREMAIL);
            final TextView submitButton = (TextView) rootView.findViewById(R.id.view_forgotsubmit);
            submitButton.setText(TextConstants.M_Login_Screen_BUTTON_SUBMIT);
            ImageView platform_brandimg_vertical = (ImageView) rootView.findViewById(R.id.profile_screen_brandimg);

            if (getBrandIdentifier() != -99999) {
                platform_brandimg_vertical.setImageResource(getBrandIdentifier());
            }
            final LinearLayout progressloading = (LinearLayout) rootView.findViewById(R.id.forgot_progressloading);
            MCustomTextView plz_wait = (MCustomTextView) rootView.findViewById(R.id.n_vg_fpwd_plzwait);
            plz_wait.setText(TextConstants.M_Login_Screen_PLEASE_WAIT);
            final LinearLayout errormsg_forgot = (LinearLayout) rootView.findViewById(R.id.errormsg_forgot);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String Messeage = view_useremail.getText().toString();
                        String devicemailid = "";
                        String phoneNum = "";
                        // An empty entry gets its own message. A non-empty invalid one already got
                        // an error from validateUserName and simply returns, so no request is
                        // sent. A successful request clears the box.
                        if (Messeage != null && !Messeage.equals("")) {
                            int userNameMode = validateUserName(Messeage, errormsg_forgot);
                            if (userNameMode == 0) {
                                devicemailid = Messeage;
                            } else if (userNameMode == 1) {
                                phoneNum = Messeage;
                            } else {
                                return;
                            }
                            blockBackPress = true;
                            progressloading.setVisibility(View.VISIBLE);
                            Games.ProfileOperations.forgotPassword(mRenlavelClient, devicemailid, phoneNum)
                                    .setResultCallback(new ResultCallback<ProfileOperations.ProfileRequestResult>() {
                                        @Override
                                        public void onResult(ProfileOperations.ProfileRequestResult result) {
                                            progressloading.setVisibility(View.GONE);
                                            if (result != null && result.getStatus().getStatusCode() == 0) {
                                                Crouton.Style style = new Crouton.Style(4000, R.color.confirm);
                                                showToast(TextConstants.M_Login_Screen_FORGOT_PWD_CHECK_EMAIL, errormsg_forgot, style);
                                                view_useremail.setText("");
                                            } else {
                                                if (result != null && result.getStatus() != null && !result.getStatus().getStatusMessage().equals("")) {
                                                    Crouton.Style style = new Crouton.Style(4000, R.color.alert);
                                                    showToast(result.getStatus().getStatusMessage(), errormsg_forgot, style);

                                                } else {
                                                    Crouton.Style style = new Crouton.Style(4000, R.color.alert);
                                                    showToast(TextConstants.M_Login_Screen_TRY_AGAIN, errormsg_forgot, style);

                                                }
                                            }
                                        }
                                    });
                        } else {
                            Crouton.Style style = new Crouton.Style(4000, R.color.alert);
                            showToast(TextConstants.M_Login_Screen_ENTER_VALID_EMAIL, errormsg_forgot, style);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            backButton_reg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the login form; onBackPressed does the same for child 2 when the
                    // user came from the selection list.
                    viewFlipper.setDisplayedChild(0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a guest account with blank fields and the guest flag set. On success it opens the
     * edit-profile form for the new player, and submitting or closing that form continues to the
     * initial request. Errors appear in the login form's message area.
     */
    private void processGuestLogin() {
        try {
            showProgressBar();
            isGuestLogin = true;
            blockBackPress = true;
            Games.ProfileOperations.registerUser(mRenlavelClient, "", "", "", "", "", "", true).setResultCallback(new ResultCallback<ProfileOperations.ProfileRequestResult>() {
                @Override
                public void onResult(ProfileOperations.ProfileRequestResult result) {
                    closeProgressbar();
                    if (result != null) {
                        if (result.getStatus().getStatusCode() == 0) {
                            Player playerdata = result.getLoginPlayer();
                            if (playerdata != null) {
                                processProfileEdit(playerdata);
                            }
                        } else {
                            if (result.getStatus() != null && !result.getStatus().getStatusMessage().equals("")) {
                                Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                showToast(result.getStatus().getStatusMessage(), errormsg_login, style);

                            } else {
                                Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                                showToast(TextConstants.M_Login_Screen_GUEST_LOGIN_FAILED, errormsg_login, style);

                            }
                        }

                    } else {
                        Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                        showToast(TextConstants.M_Login_Screen_GUEST_LOGIN_FAILED, errormsg_login, style);

                    }


                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-measures the screen. Registration, forgot password and edit profile are kept as they are.
     * Otherwise rebuilds either the selection list (when players are cached) or a blank login form.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Dimensions are refreshed before rebuilding, so any form built from now on, including
            // ones kept as they are, is sized for the new orientation. This method runs only when
            // the activity handles configuration changes itself; otherwise Android recreates it.
            getDeviceWidth();
            int shownChild = viewFlipper.getDisplayedChild();
            if (shownChild == 1 || shownChild == 2 || shownChild == 3) {
                return;
            }
            // Rebuilding discards what was typed in the login form, and any preselected player,
            // because the form is built again without one.
            PlayerBuffer player_list = VGameUtils.getSqliteInstance().getPlayerDetails();
            if (player_list != null && player_list.getCount() > 0) {
                viewFlipper.setVisibility(View.VISIBLE);
                processProfileSelection(player_list);
            } else {
                viewFlipper.setVisibility(View.VISIBLE);
                processmainloginscreen(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the default display's pixel width and height, which swap when the device rotates.
     */
    private void getDeviceWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    /**
     * Shared by the login, registration and forgot-password forms: the cross reports "error" and
     * closes, and the other buttons open the forgot-password, registration or guest flows.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_crossmark) {
            sendConCalback("error");
        } else if (v.getId() == R.id.login_forgotpwd) {
            processmainforgotpwd();
        } else if (v.getId() == R.id.login_donthaveaccount) {
            processmainregistration();
        } else if (v.getId() == R.id.login_as_guest) {
            processGuestLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // After leaving the selection list, back from forgot password returns to login and keeps
        // the flag. Any other child steps back one and clears the flag. From the login form, child
        // 0, ViewAnimator wraps the step to its last child.
        if (profileselectionscreen) {
            if (viewFlipper.getDisplayedChild() == 2) {
                viewFlipper.setDisplayedChild(0);
            } else {
                viewFlipper.showPrevious();
                profileselectionscreen = false;
            }
        } else {
            if (!blockBackPress) {
                sendConCalback("error");
            } else {
                // Once a request has been sent, update mode returns "fail". In load mode, back
                // from the edit form continues with the initial request for the current playerId,
                // and from any other child it reports "error".
                if (intentAction.equals("update")) {
                    Intent intent = new Intent();
                    intent.putExtra("status", "fail");
                    setResult(4000, intent);
                    finish();
                } else {
                    if (viewFlipper.getDisplayedChild() == 3) {
                        blockBackPress = true;
                        callInitReq();
                    } else {
                        sendConCalback("error");
                    }
                }
            }
        }
    }

    /**
     * Returns 1 for an all-digit (phone) entry, 0 for a valid e-mail, -1 otherwise after showing an error.
     */
    private int validateUserName(String userEntred, LinearLayout errorview) {
        try {
            if (userEntred != null && !userEntred.equals("")) {
                Matcher matcher = EMAIL_PATTERN.matcher(userEntred);
                // The digit test runs first and on the trimmed text, so " 12345 " gives 1, while
                // the e-mail pattern sees the untrimmed text. An entry of only spaces trims to
                // empty, which the * pattern matches, so it also returns 1.
                if (userEntred.trim().matches("^[0-9]*$")) {
                    return 1;
                } else if (matcher.matches()) {
                    return 0;
                } else {
                    Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                    showToast(TextConstants.M_Login_Screen_EDITTXT_ENTER_VALID_EMAIL, errorview, style);
                }
            } else {
                Crouton.Style style = new Crouton.Style(2000, R.color.alert);
                showToast(TextConstants.M_Login_Screen_EDITTXT_ENTER_VALID_EMAIL, errorview, style);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Puts the message view into the given container in place of any earlier message. When the
     * container is null, removeAllViews throws, the exception is caught, and nothing is shown.
     */
    private void showToast(String msg, LinearLayout errormsg, Crouton.Style style) {
        try {
            Crouton.makeText(getApplicationContext(), this, msg, style);
            View croutonView = Crouton.getView();
            errormsg.removeAllViews();
            errormsg.addView(croutonView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
