/*
 * Checks that BadgerTextView draws its badge circle only after setBadgerVisibility(true), and
 * checks where it draws it. A canvas subclass records the circle that a draw requests. With the
 * view laid out at 100 by 80, the badge is centred at (80, 20) with radius 20. It therefore
 * touches the right edge (80 + 20 = 100) and the top edge (20 − 20 = 0).
 */
package com.quamevan.player.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BadgerTextViewTest {
    /** Records the one circle a draw asks for. */
    static class CircleCanvas extends Canvas {
        /**
         * Stays null when a draw never asks for a circle, and a later circle overwrites an earlier
         * one.
         */
        float[] circle;

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circle = new float[] {cx, cy, radius};
        }
    }

    private static CircleCanvas draw(BadgerTextView view) {
        CircleCanvas canvas = new CircleCanvas();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void badgerShowsInTheTopRightCornerOnlyWhenVisible() {
        BadgerTextView view = new BadgerTextView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 80);

        assertNull(draw(view).circle);

        view.setBadgerVisibility(true);
        float[] circle = draw(view).circle;
        assertEquals(80f, circle[0], 0f);
        assertEquals(20f, circle[1], 0f);
        assertEquals(20f, circle[2], 0f);
    }
}
