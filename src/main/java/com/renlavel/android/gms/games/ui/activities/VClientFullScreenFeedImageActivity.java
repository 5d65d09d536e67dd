/*
 * Shows one feed image full screen, reading its URL from the "imgaeurl" intent extra. The activity
 * finishes when the extra is missing or empty, and when loading throws.
 */
package com.renlavel.android.gms.games.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.games.R;

public class VClientFullScreenFeedImageActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in  = getIntent();
        String imgUrl ="";
        if(in !=null){
            // The key is spelled exactly as the sender must put it; any other spelling yields
            // null.
            imgUrl = in.getStringExtra("imgaeurl");
        }

        if(imgUrl ==null || imgUrl.equalsIgnoreCase("")){
            finish();
        }
        setContentView(R.layout.n_vg_layout_fullscreen_feed_image);
        ImageView iv = (ImageView) findViewById(R.id.imageView);
        try{
            // Loading Image
            VGameUtils.loadImages(imgUrl,iv,getApplicationContext());

        }catch(Exception ee){
            ee.printStackTrace();
            finish();
        }


    }

}
