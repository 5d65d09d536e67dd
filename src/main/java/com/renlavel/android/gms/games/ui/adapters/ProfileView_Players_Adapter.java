/*
 * Fills a grid of profile cards from Widget objects, each showing an image, two title lines, three
 * label lines and an optional friend button. Cell and image width come from the column setting and
 * the screen size, which the constructor measures from the default display and setGridDimension
 * can override. The friend button's icon depends on whether the card's player id is in a friend id
 * list copied at construction. Card taps and button taps go to the hosting activity, which must be
 * a VClientUserProfileScreenActivity, through handleCardClickEvents and handleItemClickEvents.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.VImageViewRounded;
import com.renlavel.android.gms.games.ui.activities.CardMetadata;
import com.renlavel.android.gms.games.ui.activities.ItemMetaData;
import com.renlavel.android.gms.games.ui.activities.VClientUserProfileScreenActivity;
import com.renlavel.android.gms.games.ui.activities.Widget;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProfileView_Players_Adapter extends BaseAdapter {
	
	Activity activity = null;
	ArrayList<Widget> mList = new ArrayList<Widget>();
	ArrayList<String> friendsList = new ArrayList<String>();
	/**
	 * Pixel sizes used for cell width; filled from the display in the constructor and overwritten
	 * by setGridDimension.
	 */
	int mScreenheight=0, mScreenWidth=0;
	/**
	 * Only 3 and 4 select screen-based widths in getView; any other value gives a fixed 80dp cell.
	 */
	int numberofcolumns = 3;
	
	/**
	 * mList is kept by reference while friend ids are copied, so later changes to the caller's
	 * friend list are not seen.
	 */
	public ProfileView_Players_Adapter(Activity activity,ArrayList<Widget> mListref,ArrayList<String> friendsref){
		this.activity = activity;
		getDeviceResolution();
		friendsList.clear();
		mList = mListref;
		friendsList.addAll(friendsref);
	}
	
	/**
	 * Replaces the measured screen size, so later getView calls size cells from these values;
	 * existing rows change only when rebound.
	 */
	public void setGridDimension(int width,int height,int numberofcolums){
		numberofcolumns = numberofcolums;
		mScreenWidth = width;
		mScreenheight = height;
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
	
	public static class ViewHolder{
		ImageView txtb1 = null;
		VImageViewRounded image = null;
		TextView txtname = null;
		TextView txtsubname = null;
		TextView txtl1 = null;
		TextView txtl3 = null;
		TextView txtl4 = null;
		LinearLayout mainlayout = null;
	}
	
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		//---Initialize the view objects.
		LayoutInflater inflater = activity.getLayoutInflater();
		ViewHolder viewHolder = null;
		Widget widget = mList.get(position);
		if (view == null) {
			//---Initialise
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.n_vg_view_profile_displaytype1, null);
			viewHolder.txtb1 = (ImageView)view.findViewById(R.id.vg_id_button1);
			viewHolder.image = (VImageViewRounded)view.findViewById(R.id.vg_id_image);
			viewHolder.image.setBorderColor(Color.WHITE);
			viewHolder.image.setBorderWidth(10);
			viewHolder.image.setShadowRadius(5f);
			viewHolder.image.setShadowColor(Color.BLACK);
			viewHolder.txtname = (TextView)view.findViewById(R.id.vg_id_txt_name);
			viewHolder.txtsubname = (TextView)view.findViewById(R.id.vg_id_txt_subname);
			viewHolder.txtl1 = (TextView)view.findViewById(R.id.vg_id_l1);
			viewHolder.txtl3 = (TextView)view.findViewById(R.id.vg_id_l3);
			viewHolder.txtl4 = (TextView)view.findViewById(R.id.vg_id_l4);
			viewHolder.mainlayout = (LinearLayout)view.findViewById(R.id.mainlayout);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// The Widget rides on the tag so the listener reads the card bound to this recycled view
		// at click time; a card without cardMeta makes the tap do nothing.
		viewHolder.mainlayout.setTag(widget);
		viewHolder.mainlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Widget widget = (Widget) view.getTag();
				final CardMetadata cardMeta = widget.cardMeta;
				
				// Click callbacks already arrive on the UI thread, where runOnUiThread runs the
				// action at once.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(cardMeta!=null){
							((VClientUserProfileScreenActivity)activity).handleCardClickEvents(cardMeta.type, cardMeta.value);		
						}
					}
				});
			}
		});
		
		// Add/remove friend button driven by item meta b2
		viewHolder.txtb1.setVisibility(View.VISIBLE);
		// Only when b2 is empty does the item's b2 JSON drive the button: an absent or empty entry
		// hides it. A type of friend on a player card shows the remove icon if cardMeta.value is
		// in friendsList, and the add icon otherwise. When b2 is non-empty the button stays
		// visible and its image is not set here.
		if(widget.b2.equals("")){
			ItemMetaData itemMeta = widget.itemMeta;
			String item_b2_itemdata = itemMeta.itemData.get("b2");
			if(item_b2_itemdata!=null && !item_b2_itemdata.equalsIgnoreCase("")){
				try{
					JSONObject json = new JSONObject(item_b2_itemdata);
					String item_type = json.optString("type", "");
					if(item_type.equalsIgnoreCase("friend") &&  widget.cardMeta.type.equalsIgnoreCase("player")){
						String pid = widget.cardMeta.value;
						if(friendsList.contains(pid)){
							viewHolder.txtb1.setImageResource(R.drawable.vg_remove_frnd_1);
						}else{
							viewHolder.txtb1.setImageResource(R.drawable.vg_add_frnd_1);
						}
					}	
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				viewHolder.txtb1.setVisibility(View.GONE);
			}
		}
		
		viewHolder.txtb1.setTag(widget);
		viewHolder.txtb1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Widget widget = (Widget) v.getTag();
				String pid = widget.cardMeta != null ? widget.cardMeta.value : null;
				ItemMetaData itemMeta = widget.itemMeta;
				if(itemMeta!=null && widget.cardMeta!=null){	
					try{
						// A missing b2 entry or type key makes this throw; the exception is logged
						// and the tap does nothing.
						JSONObject json_b2 = new JSONObject(itemMeta.itemData.get("b2"));
						String item_type = json_b2.getString("type");
						((VClientUserProfileScreenActivity)activity).handleItemClickEvents(item_type,pid,v);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	
		//---Assign the values.
		viewHolder.txtname.setText(widget.t1);
		viewHolder.txtsubname.setText(widget.t2);
		
		viewHolder.txtl1.setText(widget.l1);
		viewHolder.txtl3.setText(widget.l3);
		viewHolder.txtl4.setText(widget.l4);
		
		// Size the cell and its image from the column setting
		int childImageWidth = 0;
		// On a 1080x1920 display, 3 columns give 1080/3 = 360px and 4 columns use the height,
		// 1920/3 = 640px; any other count gives 80dp.
		if(numberofcolumns == 0){
			childImageWidth = px(80);
		}else if(numberofcolumns == 3){
			childImageWidth = mScreenWidth/3;
		}else if(numberofcolumns == 4){
			childImageWidth = mScreenheight/3;
		}else{
			childImageWidth = px(80);
		}
		
		// The cell gets that width with natural height, and the image a centred square of the same
		// size; these parameter types must match the parents of mainlayout and of the image in the
		// inflated layout.
		LinearLayout.LayoutParams parentParm = new LinearLayout.LayoutParams(childImageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		viewHolder.mainlayout.setLayoutParams(parentParm);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(childImageWidth, childImageWidth);
		layoutParams.gravity = Gravity.CENTER;
		viewHolder.image.setLayoutParams(layoutParams);
		
		// Fetch the image
		if(!widget.i1.equalsIgnoreCase("")) { 
			VGameUtils.loadImages(widget.i1, viewHolder.image, activity.getApplicationContext(),R.drawable.user_default_icon);
		}else {
			viewHolder.image.setImageResource(R.drawable.user_default_icon);
		}
		return view;
	}
	
	/**
	 * A failure to read the display is logged and leaves both sizes at 0 unless setGridDimension
	 * sets them.
	 */
	private void getDeviceResolution(){
		try{
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			mScreenheight = metrics.heightPixels;
			mScreenWidth = metrics.widthPixels;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts dp to pixels by the display density, rounded, so 80dp at density 2.0 gives 160px.
	 */
	private int px(float dp){
		return Math.round(dp * activity.getResources().getDisplayMetrics().density);
	}
}
