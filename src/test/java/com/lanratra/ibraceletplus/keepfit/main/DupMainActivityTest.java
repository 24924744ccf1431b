/*
 * Drives the main screen through one run. It binds a real SampleBleService through Robolectric's
 * bind-service hook and clicks the first child of the content root to start a run. It then fakes
 * the run screen's result and checks that the detail screen opens on the newest stored run. The
 * database helper singleton is shared with the activity, so the records inserted here are the ones
 * the result handler reads.
 */
package com.lanratra.ibraceletplus.keepfit.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;

import com.lanratra.ibraceletplus.keepfit.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.keepfit.bean.RunRecordItem;
import com.lanratra.ibraceletplus.keepfit.service.SampleBleService;
import com.lanratra.ibraceletplus.keepfit.sport.RunDetailActivity;
import com.lanratra.ibraceletplus.keepfit.sport.RunRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DupMainActivityTest {

    @Test
    public void startsARunAndOpensTheNewestRunsDetail() {
        Application app = RuntimeEnvironment.getApplication();
        SampleBleService ble = Robolectric.setupService(SampleBleService.class);
        // Registering the binder before the activity is built makes the activity's bindService
        // connect to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SampleBleService.class),
                new ComponentName(app, SampleBleService.class), ble.onBind(null));

        DupMainActivity main = Robolectric.buildActivity(DupMainActivity.class).setup().get();
        // The static mService field is expected to hold the same binder object the service returns
        // from onBind.
        assertSame(ble.onBind(null), DupMainActivity.mService);

        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The click is expected to start RunRecordActivity for a result.
        ShadowActivity.IntentForResult run = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RunRecordActivity.class.getName(), run.intent.getComponent().getClassName());

        // Two runs are inserted before the result arrives, and the expected runid is the second
        // one, "1700000100".
        for (String runid : new String[]{"1700000000", "1700000100"}) {
            RunRecordItem item = new RunRecordItem();
            item.setRunid(runid);
            IBraceletplusSQLiteHelper.getInstance().insertRunRecord(item);
        }
        // An OK result with null data is enough for the main screen to open the detail screen.
        shadowOf(main).receiveResult(run.intent, Activity.RESULT_OK, null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RunDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1700000100", detail.getStringExtra("runid"));
    }
}
