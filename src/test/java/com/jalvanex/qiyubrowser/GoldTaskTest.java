package com.jalvanex.qiyubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 39: the gold-task screen works when started directly (nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class GoldTaskTest {

    private static String text(GoldTaskActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Recreated (e.g. on rotation), the screen shows its one task page again. */
    @Test
    public void showsTaskProgressAndCoinsAndCloses() {
        ActivityController<GoldTaskActivity> c = Robolectric.buildActivity(GoldTaskActivity.class).setup();
        c.recreate();
        GoldTaskActivity a = c.get();
        // Exactly one fragment after recreation; a restored page plus a newly added one would make
        // two.
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
        assertEquals("金币任务", text(a, R.id.tv_title_titleBar));
        // With no task data, both the progress and the coin count read zero.
        assertEquals("任务进度：0/0", text(a, R.id.tv_gold_task_count));
        assertEquals("金币：0", text(a, R.id.tv_gold_task_coins));
        // The return button closes the screen.
        a.findViewById(R.id.ib_return_titleBar).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }
}
