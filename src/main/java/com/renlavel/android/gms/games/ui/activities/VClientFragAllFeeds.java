/*
 * Fragment that shows the current game's feed in a grid with a posting header. The host must call
 * setApiClient, and isFullScreen if needed, before the first onCreateView, because that call reads
 * both to fetch the player, build the adapter and request feeds. The view hierarchy is built only
 * once per instance, while mAdapter is null, and later calls return the same convertView.
 * getallFeeds asks for a page offset by the adapter's current item count, and its callback
 * refreshes the adapter or, only when nothing was loaded before, shows the empty text. onPause
 * stops adapter playback, and isViewBeingDragged lets a host query drag state on the grid.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.textView.MCustomTextView;
import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.common.api.RenlavelClient;
import com.renlavel.android.gms.common.api.PendingResult;
import com.renlavel.android.gms.common.api.ResultCallback;
import com.renlavel.android.gms.games.Games;
import com.renlavel.android.gms.games.Player;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.adapters.FeedsAdapter;
import com.renlavel.android.gms.games.ui.coordinatortabslayout.AbsListViewDelegate;
import com.renlavel.android.gms.social.feed.FeedBuffer;
import com.renlavel.android.gms.social.feed.FeedRequest;
import com.renlavel.android.gms.social.feed.Feeds;
import com.renlavel.localization.TextConstants;

import java.util.ArrayList;

public class VClientFragAllFeeds extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Root view kept across onCreateView calls and returned unchanged once the adapter exists.
     */
    View convertView = null;
    private FeedsAdapter mAdapter;
    private GridViewWithHeaderAndFooter mGridView;
    private RenlavelClient mRenlavelClient = null;

    private RelativeLayout progressloading = null;
    private RelativeLayout no_items = null;
    private MCustomTextView no_items_text = null;

    /**
     * Read only when the adapter is constructed, so changing it after the first onCreateView has
     * no effect on the shown grid.
     */
    private boolean isDialog = false;
    Player currplayer = null;

    /**
     * Drag detection is delegated here against mGridView, which is null until onCreateView has
     * run.
     */
    private AbsListViewDelegate mAbsListViewDelegate = new AbsListViewDelegate();

    public boolean isViewBeingDragged(MotionEvent event) {
        return mAbsListViewDelegate.isViewBeingDragged(event, mGridView);
    }


    LinearLayout frndHeader = null;
    private LinearLayout uploadLayout = null;
    private MCustomTextView uploadLayout_text = null;

    private ImageView uploadImage = null;
    private TextView uploadBtn = null,uploadText = null;
    private MCustomTextView n_vg_upload_video_btn = null,n_vg_upload_img_btn = null,n_vg_post_btn_more = null,n_vg_user_activities = null;


    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before any view was created.
        if (mAdapter != null)
            mAdapter.stopAnyPlayback();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole setup is guarded, so inflation, adapter creation and the first request happen
        // once per fragment instance.
        if(mAdapter==null) {
            convertView = inflater.inflate(R.layout.n_vg_view_frag_allfeeds, container, false);
            no_items = (RelativeLayout) convertView.findViewById(R.id.n_vg_no_data_layout);
            no_items_text = (MCustomTextView) convertView.findViewById(R.id.n_vg_nofeedtext);
            no_items_text.setText(TextConstants.M_ALL_FEEDS_Screen_NO_DATA_AVAILABLE);
            progressloading  = (RelativeLayout) convertView.findViewById(R.id.progressloading_layout);
            mGridView = (GridViewWithHeaderAndFooter) convertView.findViewById(R.id.n_vg_id_feeds_grid);

            // Requires mRenlavelClient from setApiClient; the same player is handed to the adapter
            // and later used for the header icon.
            currplayer = Games.Players.getCurrentPlayer(mRenlavelClient);
            mAdapter = new FeedsAdapter(getActivity(),mGridView,mRenlavelClient,"",1,isDialog,currplayer);
            mGridView.setTouchDiapatch(false);
            mGridView.setAdapter(mAdapter);

            // The loading panel is shown before the request so the callback can hide it; each of
            // the three methods catches its own exceptions, so one failing does not skip the
            // others.
            try{
                showProgressBar();
                getallFeeds();
                addprofileHeader();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return convertView;
    }

    private void addprofileHeader(){
        try {

            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent and attached to the grid as a header at the end; this
            // local convertView shadows the fragment's root view field.
            View convertView = (View) inflater.inflate(R.layout.n_vg_view_friends_frag_header, null);
            frndHeader = (LinearLayout) convertView.findViewById(R.id.n_vg_id_friendsheader);

            uploadLayout = (LinearLayout) convertView.findViewById(R.id.n_vg_id_uploadlayout);
            uploadLayout.setVisibility(View.VISIBLE);
            n_vg_upload_video_btn = (MCustomTextView) convertView.findViewById(R.id.n_vg_upload_video_btn);
            n_vg_upload_video_btn.setText(TextConstants.M_ALL_FEEDS_Screen_BUTTON_UPLOAD_VIDEO);
            n_vg_upload_img_btn = (MCustomTextView) convertView.findViewById(R.id.n_vg_upload_img_btn);
            n_vg_upload_img_btn.setText(TextConstants.M_ALL_FEEDS_Screen_BUTTON_UPLOAD_POST);
            n_vg_post_btn_more = (MCustomTextView) convertView.findViewById(R.id.n_vg_post_btn_more);
            n_vg_post_btn_more.setText(TextConstants.M_ALL_FEEDS_Screen_TEXT_MORE);
            n_vg_user_activities = (MCustomTextView) convertView.findViewById(R.id.n_vg_user_activities);
            n_vg_user_activities.setText(TextConstants.M_ALL_FEEDS_Screen_TEXT_USER_ACIVITY);

            uploadLayout_text = (MCustomTextView) convertView.findViewById(R.id.n_vg_id_uploadlayout_text);
            uploadLayout_text.setText(TextConstants.M_ALL_FEEDS_Screen_BUTTON_UPLOADNEWPOST);

            RelativeLayout openpostLayout = (RelativeLayout) convertView.findViewById(R.id.n_vg_id_layout_openpostlayout);
            openpostLayout.setClickable(true);
            // Tapping the post area opens VClientFeedPostAct.
            openpostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent postintent = new Intent(getActivity(), VClientFeedPostAct.class);
                    getActivity().startActivity(postintent);
                }
            });
            uploadImage = (ImageView) convertView.findViewById(R.id.n_vg_upload_image);
            uploadText = (TextView) convertView.findViewById(R.id.n_vg_upload_text);
            uploadText.setText(TextConstants.M_ALL_FEEDS_Screen_BUTTON_WHATS_ON_MIND);
            uploadBtn = (TextView) convertView.findViewById(R.id.n_vg_post_btn);
            VImageViewRounded UpdProfile = (VImageViewRounded) convertView.findViewById(R.id.n_id_user_profileicon);
            UpdProfile.setBorderColor(Color.WHITE);
            UpdProfile.setBorderWidth(5);
            UpdProfile.setShadowRadius(5.0f);
            UpdProfile.setShadowColor(Color.BLACK);
            UpdProfile.setClickable(true);

            // The icon is loaded only when the player and its URL are non-null; otherwise the
            // rounded view keeps whatever the layout gives it.
            if(currplayer!=null&& currplayer.getIconImageUrl()!=null && UpdProfile!=null) {
                VGameUtils.loadImages(currplayer.getIconImageUrl(), UpdProfile, getActivity().getApplicationContext());
            }
            mGridView.addHeaderView(convertView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * To set the FullScreen if the flag is true then we will display in Full screen mode else in the normal mode.
     */
    public void isFullScreen(boolean fullScreen){
        // Only stores the flag; it takes effect when onCreateView builds the adapter.
        this.isDialog = fullScreen;
    }

    public void setApiClient(RenlavelClient mGamesClient){
        this.mRenlavelClient = mGamesClient;
    }

    /**
     * To Show the progressBar when there is an async operation.
     */
    private void showProgressBar(){
        try{
            if (progressloading!= null)
                progressloading.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * To hide the progress bar when async operation gets completed.
     */
    private void closeProgressbar(){
        try{
            if (progressloading!= null)
                progressloading.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Offset sent with the request, equal to the adapter's item count at request time; 0 marks a
     * first load, which alone may show the empty panel.
     */
    int loaded=0;
    /**
     * Both lists are passed with every request; this class only creates them.
     */
    public ArrayList<String> leaderids=new ArrayList<String>();
    public ArrayList<String> tournids=new ArrayList<String>();

    /**
     * Async callback to get the all Feeds data in Background thread without blocking the the Main UI thread
     */
    private void getallFeeds(){
        try{
            FeedRequest request = new FeedRequest();
            request.gameId = Games.GamesMetadata.getCurrentGame(mRenlavelClient).getApplicationId();
            request.feedType.add(0);
            request.feedType.add(1);
            request.feedType.add(2);
            request.feedType.add(3);
            // Compared with VClientFeedsActivity, this request also includes type code 5.
            request.feedType.add(5);
            request.feedType.add(4);
            request.feedType.add(7);
            request.feedType.add(8);

            ArrayList<FeedRequest>feedRequestArrayList = new ArrayList<>();
            feedRequestArrayList.add(request);
            // Example: the first request from onCreateView sees an empty adapter, so loaded is 0;
            // if 10 items were already shown, loaded becomes 10 and is passed as the offset.
            if (mAdapter != null) {
                loaded = mAdapter.getCount();
            }
            // The values 1 and 10 are passed as they stand, together with the offset and both id
            // lists.
            PendingResult<Feeds.FeedsResult> result = Games.Feeds.getFeedsByGameId(mRenlavelClient,feedRequestArrayList,1,10,loaded,leaderids,tournids);
            result.setResultCallback(new ResultCallback<Feeds.FeedsResult>() {
                @Override
                public void onResult(final Feeds.FeedsResult feedsResult) {

                    try {
                        // getActivity is null once the fragment is detached; then only the loading
                        // panel is hidden, on the callback's thread, and the result is dropped.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The loading panel is hidden first, so it disappears on
                                    // success, on an empty page and on failure alike.
                                    closeProgressbar();
                                    if(feedsResult != null && feedsResult.getStatus()!=null && feedsResult.getStatus().getStatusCode()== 0){
                                        final FeedBuffer feedBuffer = feedsResult.getFeedData();
                                        if(feedBuffer != null && feedBuffer.getCount()>0){
                                            mGridView.setVisibility(View.VISIBLE);
                                            no_items.setVisibility(View.GONE);
                                            mAdapter.refreshList(feedBuffer);
                                            mAdapter.notifyDataSetChanged();
                                        }else {
                                            // An empty page after earlier items keeps the existing
                                            // grid visible; only an empty first load swaps it for
                                            // the empty panel.
                                            if (loaded == 0) {
                                                mGridView.setVisibility(View.GONE);
                                                no_items.setVisibility(View.VISIBLE);
                                            }

                                        }
                                    }else {
                                        // A failed request is handled the same way, keeping
                                        // already loaded items on screen when loaded is above 0.
                                        if (loaded == 0) {
                                            mGridView.setVisibility(View.GONE);
                                            no_items.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                        }else {
                            closeProgressbar();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
