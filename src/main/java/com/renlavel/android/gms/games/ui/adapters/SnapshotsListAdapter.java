/*
 * Shows saved-game snapshot metadata in a list, one row per entry, with a cover image, title,
 * description, last-modified timestamp and played time. The constructor copies every entry out of
 * the metadata buffer into its own list and reads the display width. getView uses that width and
 * each entry's cover aspect ratio to size the cover box. Rows are recycled through a ViewHolder
 * kept in each row view's tag.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavel.android.gms.common.VGameUtils;
import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.snapshot.SnapshotMetadata;
import com.renlavel.android.gms.games.snapshot.SnapshotMetadataBuffer;

import java.util.ArrayList;
import java.util.Iterator;

public class SnapshotsListAdapter extends BaseAdapter {
	
	/**
	 * Entries are copied from the buffer once at construction and the buffer is not read again, so
	 * later buffer changes do not show here.
	 */
	private ArrayList<SnapshotMetadata> mListSnapshots = new ArrayList<SnapshotMetadata>();
	private SnapshotMetadataBuffer snapshotsBuffer = null;
	private Activity activity;
	/**
	 * Display size in pixels from the application's resources; both values stay 0 if the lookup
	 * fails.
	 */
	private int screenHeight;
	private int screenWidth;
	
	public SnapshotsListAdapter(Activity activity,
			SnapshotMetadataBuffer snapshots) {
		Iterator<SnapshotMetadata> it;
		it = snapshots.iterator();

		// The buffer is drained into the list before activity is set, so a null snapshots argument
		// throws out of the constructor.
		while (it.hasNext()) {
			mListSnapshots.add(it.next());
		}
		this.activity = activity;
		try {
			findDeviceResolution();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void findDeviceResolution() {
		try {
			DisplayMetrics displayMetrics = activity.getApplicationContext()
					.getResources().getDisplayMetrics();
			screenHeight = displayMetrics.heightPixels;
			screenWidth = displayMetrics.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public int getCount() {
		return mListSnapshots.size();
	}

	@Override
	public Object getItem(int position) {
		return mListSnapshots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = activity.getLayoutInflater();
		SnapshotMetadata metadata = mListSnapshots.get(position);
		ViewHolder holder = null;
		View viewToUse = null;
		if (convertView == null) {
			holder = new ViewHolder();
			viewToUse = inflater.inflate(R.layout.n_vg_view_snapshots_item,
					null);
			holder.imgSnapshot = (ImageView) viewToUse
					.findViewById(R.id.snapshot_image);
			holder.txtViewTitle = (TextView) viewToUse
					.findViewById(R.id.snapshot_name);
			holder.txtViewSubTitle = (TextView) viewToUse
					.findViewById(R.id.snapshot_sub_name);
			holder.txtTimestamp = (TextView) viewToUse
					.findViewById(R.id.snapshot_timestamp);
			holder.txtTimeinHours = (TextView) viewToUse
					.findViewById(R.id.snapshot_timeHours);
			holder.imgViewLayout = (RelativeLayout) viewToUse
					.findViewById(R.id.snapshot_image_layout);
			// Saves the cover box's params as inflated, so a recycled row that was given the
			// square box can be restored for a wide cover.
			holder.defaultImgViewLayoutParams = holder.imgViewLayout.getLayoutParams();
			holder.imgDelete=(ImageView) viewToUse
					.findViewById(R.id.snapshot_delete);
					
			viewToUse.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			viewToUse = convertView;
		}

		float coverImageAspectRatio = metadata.getCoverImageAspectRatio();

		// A square box with sides half the display width, for example 540 by 540 on a 1080-pixel
		// screen.
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				screenWidth / 2, screenWidth / 2);

		// Only a ratio of 0 or below 1 gets the square box. A ratio of 1 or above gets the
		// params the layout was inflated with.
		if (coverImageAspectRatio == 0.0f) {

			holder.imgViewLayout.setLayoutParams(params2);

		} else if (coverImageAspectRatio >= 1.0f) {

			holder.imgViewLayout.setLayoutParams(holder.defaultImgViewLayoutParams);

		} else if (coverImageAspectRatio < 1.0f) {

			holder.imgViewLayout.setLayoutParams(params2);

		}
		// Loads the cover URL into the image without passing a placeholder resource.
		VGameUtils.loadImages(metadata.getCoverImageUrl(), holder.imgSnapshot,activity.getApplicationContext());
		
		holder.txtViewTitle.setText(metadata.getTitle());
		holder.txtViewSubTitle.setText(metadata.getDescription());
		
		
		// Both numbers are shown raw as their decimal string, with no date or hours formatting.
		holder.txtTimestamp.setText(""+metadata.getLastModifiedTimestamp());
		holder.txtTimeinHours.setText(""+metadata.getPlayedTime());
		
		return viewToUse;

	}
	
	/**
	 * Holds one row's child views plus the cover box's original params, stored in the row's tag.
	 */
	public static class ViewHolder {
		public ImageView imgSnapshot = null;
		public TextView txtViewTitle = null;
		public TextView txtViewSubTitle = null;
		public TextView txtTimestamp = null;
		public TextView txtTimeinHours = null;
		public RelativeLayout imgViewLayout = null;
		public ViewGroup.LayoutParams defaultImgViewLayoutParams = null;
		public ImageView imgDelete=null;
	}

}
