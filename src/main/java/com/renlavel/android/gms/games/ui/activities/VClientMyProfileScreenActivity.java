/*
 * Builds the signed-in player's three-tab screen once its RenlavelClient connects. onCreate titles
 * the toolbar from the "playerdata" extra, wires the search icon and starts the connection.
 * onConnected retitles the toolbar with the current player's name and hands the shared client to
 * each of the three fragments. It then sets the pager adapter and binds the tab strip. Once set,
 * the pager adapter also acts as a flag: later connections leave the tabs as they are.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renlavel.android.gms.common.ConnectionResult;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.adapters.TabsLayout;
import com.renlavel.localization.TextConstants;

/**
 * The signed-in player's home: PROFILE / MY FEEDS / ALL FEEDS tabs over a ViewPager, hosting
 * VClientFragMyProfile, VClientFragMyFeeds and VClientFragAllFeeds once the client is connected.
 * It is started with the Player extra "playerdata" (ProfileOperations.getProfileViewIntent too)
 * and shows the current player. The fragments' own activity results reach them through
 * FragmentActivity.
 */
public class VClientMyProfileScreenActivity extends VClientBaseActvity implements
        RenlavelClient.ConnectionCallbacks, RenlavelClient.OnConnectionFailedListener {

    /**
     * The same client is given to all three fragments through setApiClient. This activity connects
     * it and disconnects it in onDestroy.
     */
    private RenlavelClient mRenlavelClient = null;
    private ViewPager mViewPager = null;
    private TabsLayout mTabs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored from saved state: each one needs the client this screen
        // builds, so the tabs are created anew once it is connected.
        super.onCreate(null);
        setContentView(R.layout.n_vg_act_frag_profilescreen);
        Player player = getIntent().getParcelableExtra("playerdata");
        // Until the client connects, the title is the extra's display name. If the extra is
        // missing, the generic profile text is used instead.
        initActionbar(player != null ? player.getDisplayName() : TextConstants.M_View_Profile_Screen_TEXT_PROFILE, this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabs = (TabsLayout) findViewById(R.id.tabs);
        findViewById(R.id.people_search_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getApplicationContext(), VClientSearchActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mRenlavelClient = new RenlavelClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
        mRenlavelClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            // On a reconnect the adapter is already set, so the method returns here and the
            // fragments are not created a second time.
            if (mViewPager.getAdapter() != null) {
                return;
            }
            // If no current player comes back, the title set in onCreate stays.
            Player player = Games.Players.getCurrentPlayer(mRenlavelClient);
            if (player != null) {
                initActionbar(player.getDisplayName(), this);
            }
            VClientFragMyProfile profile = new VClientFragMyProfile();
            // Each fragment gets the client before setAdapter, so it already has it when the pager
            // first adds that fragment.
            profile.setApiClient(mRenlavelClient);
            VClientFragMyFeeds myFeeds = new VClientFragMyFeeds();
            myFeeds.setApiClient(mRenlavelClient);
            myFeeds.isFullScreen(true);
            VClientFragAllFeeds allFeeds = new VClientFragAllFeeds();
            allFeeds.setApiClient(mRenlavelClient);
            allFeeds.isFullScreen(true);
            // With three pages, a limit of 2 keeps every page alive from any position. From tab 0,
            // pages 1 and 2 are held; from tab 2, pages 0 and 1 are held.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setAdapter(new ProfilePagerAdapter(getSupportFragmentManager(),
                    new Fragment[]{profile, myFeeds, allFeeds},
                    new String[]{TextConstants.M_View_Profile_Screen_TEXT_PROFILE, TextConstants.M_View_Profile_Screen_TEXT_MYFEEDS,
                            TextConstants.M_View_Profile_Screen_TEXT_ALLFEEDS}));
            mTabs.setViewPager(mViewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty, so after a failure the pager never gets an adapter and no tabs appear.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    protected void onDestroy() {
        if (mRenlavelClient != null) {
            mRenlavelClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * The three tabs; the page title is the tab's text.
     */
    private static class ProfilePagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel arrays: index i in each is the same tab. getCount uses
         * fragments.length, so titles must be at least as long.
         */
        private final Fragment[] fragments;
        private final String[] titles;

        ProfilePagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances made in onConnected rather than creating new ones.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
