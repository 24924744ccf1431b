/*
 * Drives the slide-to-unlock view with synthetic drags under Robolectric and counts listener
 * calls, checking that only a full drag from the left fires it, and only once until reset.
 */
package com.lanratra.ibraceletplus.keepfit.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideUnlockViewTest {

    private static void drag(SlideUnlockView view, float from, float to) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
    }

    @Test
    public void unlocksOnlyWhenTheThumbReachesTheEnd() {
        SlideUnlockView view = new SlideUnlockView(RuntimeEnvironment.getApplication(), null);
        // Layout gives the view a 400-pixel width, which the drags' end points are measured
        // against.
        view.layout(0, 0, 400, 50);
        List<Boolean> calls = new ArrayList<>();
        view.setOnUnLockListener(calls::add);

        drag(view, 10, 300);
        // One drag stops short and the other starts mid-track, so neither unlocks.
        drag(view, 300, 400);
        assertEquals(0, calls.size());
        drag(view, 10, 400);
        assertEquals(List.of(true), calls);
        // A second full drag adds nothing until reset.
        drag(view, 10, 400);
        assertEquals(1, calls.size());
        view.reset();
        drag(view, 10, 400);
        assertEquals(2, calls.size());
    }
}
