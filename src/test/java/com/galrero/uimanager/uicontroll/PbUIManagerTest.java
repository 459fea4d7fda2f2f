package com.galrero.uimanager.uicontroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Page routing: a page command opens the activity registered for its page id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PbUIManagerTest {

    public static class TargetActivity extends Activity {
    }

    @Test
    public void pageCommandOpensRegisteredActivity() {
        PbUIManager.getInstance().regUIListener(990001, TargetActivity.class, new PbUIListener() {
        });
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        PbUIManager.getInstance().execUICommand(new PbUICommand(990001, from, new Intent().putExtra("pageId", 990001), false));

        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(990001, started.getIntExtra("pageId", 0));
    }
}
