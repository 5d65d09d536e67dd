package com.custom.textView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The library's text view for labels in its layouts. It shows text as a plain TextView does.
 */
public class MCustomTextView extends TextView {

    public MCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
