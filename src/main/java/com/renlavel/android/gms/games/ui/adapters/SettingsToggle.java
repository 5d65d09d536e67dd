package com.renlavel.android.gms.games.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renlavel.android.gms.games.R;
import com.renlavel.android.gms.games.ui.activities.VClientLeaderboardTopscoresListActivity;

/**
 * The leaderboard's two-state switch (layout change_collection_type_toggle): a circle that slides
 * from the left (off) to the right (on) over an oval whose colour shows the state. A tap flips the
 * state, stores it as SharedPreferences "toggle" / "state", and tells the leaderboard screen
 * (VClientLeaderboardTopscoresListActivity.onClickListener) so that it reloads with that
 * collection.
 */
public class SettingsToggle extends FrameLayout implements View.OnClickListener {

    private final View ovalOff;
    private final View ovalOn;
    private final View circle;
    private final int travel;
    private boolean state;

    public SettingsToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.change_collection_type_toggle, this, true);
        ovalOff = findViewById(R.id.background_oval_off);
        ovalOn = findViewById(R.id.background_oval_on);
        circle = findViewById(R.id.toggleCircle);
        travel = getResources().getDimensionPixelSize(R.dimen.settings_toggle_width)
                - getResources().getDimensionPixelSize(R.dimen.settings_toggle_height);
        state = context.getSharedPreferences("toggle", Context.MODE_PRIVATE).getBoolean("state", false);
        showState(false);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        state = !state;
        try {
            SharedPreferences.Editor editor = getContext().getSharedPreferences("toggle", Context.MODE_PRIVATE).edit();
            editor.putBoolean("state", state);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showState(true);
        if (VClientLeaderboardTopscoresListActivity.onClickListener != null) {
            VClientLeaderboardTopscoresListActivity.onClickListener.onClickResult();
        }
    }

    private void showState(boolean animate) {
        ovalOn.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        ovalOff.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
        float x = state ? travel : 0;
        if (animate) {
            circle.animate().translationX(x).setDuration(200).start();
        } else {
            circle.setTranslationX(x);
        }
    }
}
