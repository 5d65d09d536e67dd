/*
 * Checks that FlowLayout places children left to right and moves a child that does not fit to a
 * new line below. The spacing values in each child's layout params become the minimum gaps between
 * children, 10 across and 5 down.
 */
package com.renlavel.android.gms.games.ui.adapters;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void chipsThatDoNotFitWrapToTheNextLine() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication(), null);
        TextView[] chips = new TextView[3];
        for (int i = 0; i < chips.length; i++) {
            chips[i] = new TextView(RuntimeEnvironment.getApplication());
            chips[i].setText("player " + i);
            flow.addView(chips[i], new FlowLayout.LayoutParams(10, 5));
        }
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        chips[0].measure(width, width);
        int chipWidth = chips[0].getMeasuredWidth();
        // This leaves room for two chips and their two 10-pixel gaps with 5 to spare, but never
        // for a third, which would need 3 * chipWidth + 30. With chipWidth 60 the line is 145 and
        // three chips need 210.
        int lineWidth = 2 * chipWidth + 20 + 5;

        // The width is exact and the height unspecified, so the layout must work out its own
        // height from the lines it makes.
        flow.measure(View.MeasureSpec.makeMeasureSpec(lineWidth, View.MeasureSpec.EXACTLY), width);
        flow.layout(0, 0, lineWidth, flow.getMeasuredHeight());

        assertEquals(chips[0].getTop(), chips[1].getTop());
        assertTrue(chips[1].getLeft() >= chips[0].getRight() + 10);
        // The wrapped chip starts again at the left edge, below the first line plus the vertical
        // gap.
        assertEquals(0, chips[2].getLeft());
        assertTrue(chips[2].getTop() >= chips[0].getBottom() + 5);
        assertTrue(flow.getMeasuredHeight() >= chips[2].getBottom());
    }
}
