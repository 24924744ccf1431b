/*
 * Checks the run detail screen. The first test stores a run with three track points, then goes
 * through the main screen's start-run flow so the detail screen opens with the extras the main
 * screen supplies. It checks map overlays, formatted figures, row visibility, sharing as a JPEG
 * and the back button. The other tests launch the screen directly with a few extras to see how
 * missing fixes, missing heart rate and the sport type hide rows.
 */
package com.lanratra.ibraceletplus.keepfit.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanratra.ibraceletplus.keepfit.IBraceletplusSQLiteHelper;
import com.lanratra.ibraceletplus.keepfit.R;
import com.lanratra.ibraceletplus.keepfit.bean.RunHistoryItem;
import com.lanratra.ibraceletplus.keepfit.bean.RunRecordItem;
import com.lanratra.ibraceletplus.keepfit.main.DupMainActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RunDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static RunDetailActivity open(Intent intent) {
        RunDetailActivity activity = Robolectric.buildActivity(RunDetailActivity.class, intent).setup().get();
        // Idling one second of looper time runs posted and delayed UI work before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Overlays are filtered by class and kept in map order, so index 0 is the first of that type.
     */
    private static <T> List<T> overlays(RunDetailActivity activity, Class<T> type) {
        MapView map = activity.findViewById(R.id.mapview);
        return map.getOverlays().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    @Test
    public void showsTheStoppedRunThatTheLauncherOpens() {
        IBraceletplusSQLiteHelper db = IBraceletplusSQLiteHelper.getInstance();
        RunRecordItem run = new RunRecordItem();
        run.setRunid("1700000000");
        run.setTotaldistance(2500);
        run.setTotaltime(750);
        run.setPace(300);
        run.setTotalcalories(150.7f);
        run.setHasheart(1);
        run.setHeartrateavg(120);
        run.setHeartratemax(150);
        run.setHasstep(1);
        run.setTotalstep(3000);
        db.insertRunRecord(run);
        // Three fixes lie along one longitude, so latitude alone identifies each point.
        for (double lat : new double[]{39.90, 39.91, 39.92}) {
            RunHistoryItem fix = new RunHistoryItem();
            fix.setRunid("1700000000");
            fix.setLatitude(lat);
            fix.setLongitude(116.4);
            db.insertRunHistory(fix);
        }
        DupMainActivity main = Robolectric.buildActivity(DupMainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Faking an OK result from the run screen makes the main screen open the detail of the
        // newest run.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        RunDetailActivity detail = open(shadowOf(main).getNextStartedActivity());

        List<Polyline> tracks = overlays(detail, Polyline.class);
        // The polyline holds all three stored points in insertion order.
        assertEquals(3, tracks.get(0).getActualPoints().size());
        assertEquals(39.91, tracks.get(0).getActualPoints().get(1).getLatitude(), 1e-9);
        List<Marker> markers = overlays(detail, Marker.class);
        // Two markers sit at the first fix (39.90) and the last fix (39.92).
        assertEquals(2, markers.size());
        assertEquals(39.90, markers.get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(39.92, markers.get(1).getPosition().getLatitude(), 1e-9);

        // 2500 m shows as "2.50" km, 750 s as "12:30", 300 s pace as "05'00", and 150.7 calories
        // truncate to "150".
        assertEquals("2.50", text(detail, R.id.tvDistance));
        assertEquals("12:30", text(detail, R.id.tvTime));
        assertEquals("05'00", text(detail, R.id.tvPace));
        assertEquals("150", text(detail, R.id.tvCalor));
        assertEquals("km", text(detail, R.id.tvUnit));
        assertEquals(app.getString(R.string.sport_run), text(detail, R.id.tvSportName));
        assertEquals("120/150", text(detail, R.id.tvHeartrate));
        assertEquals("avg/max", text(detail, R.id.tvHeartrateDesc));
        // With heart rate present, the calorie row is hidden; the next test shows the opposite
        // case.
        assertEquals(View.GONE, visibility(detail, R.id.llCalorie));
        assertEquals("3000", text(detail, R.id.tvStep));
        assertEquals(View.VISIBLE, visibility(detail, R.id.llStep));

        // Sharing is expected to open a chooser wrapping a SEND of image/jpeg whose stream points
        // to a non-empty file under the app's external files directory.
        detail.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.getPath().startsWith(app.getExternalFilesDir(null).getPath()) && shared.length() > 0);

        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.ivBack).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void opensARunWithoutFixesOrHeartRate() {
        // Runid "1" has no stored fixes. The calorie text comes straight from the extra, and
        // bShowStep alone does not show the step row.
        RunDetailActivity detail = open(new Intent(app, RunDetailActivity.class).putExtra("runid", "1")
                .putExtra("tvCalor", "12").putExtra("bShowStep", true));
        assertEquals(0, overlays(detail, Marker.class).size());
        // The track polyline exists even when it has no points.
        assertEquals(0, overlays(detail, Polyline.class).get(0).getActualPoints().size());
        assertEquals("12", text(detail, R.id.tvCalor));
        assertEquals(View.VISIBLE, visibility(detail, R.id.llCalorie));
        assertEquals(View.GONE, visibility(detail, R.id.llHeartrate));
        assertEquals(View.GONE, visibility(detail, R.id.llStep));
    }

    @Test
    public void hidesStepsForOtherSports() {
        RunDetailActivity detail = open(new Intent(app, RunDetailActivity.class).putExtra("runid", "1")
                .putExtra("hasheart", 1).putExtra("bShowStep", true).putExtra("ivType", 2));
        assertEquals(View.VISIBLE, visibility(detail, R.id.llHeartrate));
        assertEquals(View.GONE, visibility(detail, R.id.llStep));
    }
}
