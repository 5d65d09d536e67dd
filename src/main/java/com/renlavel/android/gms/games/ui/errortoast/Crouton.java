package com.renlavel.android.gms.games.ui.errortoast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlavel.android.gms.games.R;

/**
 * An in-screen message bar. makeText builds a new bar (layout croutoun_layout) with the text on the
 * style's background colour; the caller places getView() in its own container, and the bar hides
 * itself once the style's duration has passed.
 */
public class Crouton {

    private static View view = null;

    /** How long a bar shows (ms) and its background colour resource. */
    public static class Style {
        final int durationMs;
        final int colorResId;

        public Style(int durationMs, int colorResId) {
            this.durationMs = durationMs;
            this.colorResId = colorResId;
        }
    }

    public static void makeText(Context context, Activity activity, String text, Style style) {
        final View bar = LayoutInflater.from(activity).inflate(R.layout.croutoun_layout, null);
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView message = (TextView) bar.findViewById(R.id.toastMessage);
        message.setText(text);
        bar.setBackgroundColor(context.getResources().getColor(style.colorResId));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                bar.setVisibility(View.GONE);
            }
        }, style.durationMs);
        view = bar;
    }

    /** The bar built by the last makeText. */
    public static View getView() {
        return view;
    }
}
