/*
 * Exercises the notification listener service. Every posted notification first triggers a
 * package-on-bar broadcast. Clearable notifications, and non-clearable ones from the four
 * messenger packages, also trigger a second broadcast with a sender name and text parsed from the
 * ticker or from title and text. The same message repeated within 20 seconds, or one with an empty
 * name or text, gets no second broadcast. The class-level Config instruments the service package
 * so its clock follows Robolectric's, and idleFor on the main looper moves that clock. Creating
 * the service starts SampleBleService with cmd "test", and removing the app's own notification
 * starts it again.
 */
package com.lanratra.ibraceletplus.keepfit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.lanratra.ibraceletplus.keepfit.CommonAttributes;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** NLService is instrumented so that its System.currentTimeMillis follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanratra.ibraceletplus.keepfit.service")
public class NLServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NLService nls;

    @Before
    public void create() {
        // setupService runs onCreate; the BLE-start check at the start of the last test depends on
        // this.
        nls = Robolectric.setupService(NLService.class);
    }

    /**
     * The notification gets id 1, a null tag and post time 0. Its flags alone decide whether it
     * counts as clearable.
     */
    private static StatusBarNotification sbn(String pkg, int flags, String ticker, String title, String text) {
        Notification n = new Notification();
        n.flags = flags;
        n.tickerText = ticker;
        n.extras.putString(Notification.EXTRA_TITLE, title);
        n.extras.putString(Notification.EXTRA_TEXT, text);
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    private List<Intent> sent(String pkg, boolean clearable, boolean posted) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent bar = sent.get(0);
        assertEquals("keepfitACTION_NOTIFY_PACKAGE_ON_BAR", bar.getAction());
        assertEquals(app.getPackageName(), bar.getPackage());
        assertEquals(pkg, bar.getStringExtra("package_name"));
        // The default passed is the opposite of the expected value, so a missing extra fails the
        // check instead of passing by default.
        assertEquals(clearable, bar.getBooleanExtra("isClearable", !clearable));
        assertEquals(posted, bar.getBooleanExtra("isPosted", !posted));
        return sent;
    }

    /** Posts a notification; returns "user/text" of the forwarded message, or null if none is sent. */
    private String post(String pkg, int flags, String ticker, String title, String text) {
        // Clearing first makes index 0 the bar broadcast for this post.
        shadowOf(app).clearBroadcastIntents();
        nls.onNotificationPosted(sbn(pkg, flags, ticker, title, text));
        // Both flags the tests use (ongoing and no-clear) make a notification non-clearable, so
        // clearable is expected exactly when flags is 0.
        List<Intent> sent = sent(pkg, flags == 0, true);
        // A single broadcast means the message was not forwarded.
        if (sent.size() == 1) return null;
        assertEquals(2, sent.size());
        Intent it = sent.get(1);
        assertEquals("keepfitACTION_NOTIFY_NLS", it.getAction());
        assertEquals(app.getPackageName(), it.getPackage());
        assertEquals(pkg, it.getStringExtra("notification_package"));
        return it.getStringExtra("notification_user") + "/" + it.getStringExtra("notification_text");
    }

    private String post(String ticker, String title, String text) {
        return post("com.other", 0, ticker, title, text);
    }

    private void assertBleStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SampleBleService.class.getName(), started.getComponent().getClassName());
        assertEquals("test", started.getStringExtra("cmd"));
    }

    @Test
    public void nonClearableIsForwardedOnlyFromTheFourMessengers() {
        assertNull(post("com.other", Notification.FLAG_ONGOING_EVENT, "Ann: hi", null, null));
        for (String pkg : new String[]{CommonAttributes.NOTIFICATION_PACKAGE_WECHAT,
                CommonAttributes.NOTIFICATION_PACKAGE_MOBILEQQ, CommonAttributes.NOTIFICATION_PACKAGE_LINE,
                CommonAttributes.NOTIFICATION_PACKAGE_WHATSAPP}) {
            // The ticker starts with the package name, so the sender name expected is the package
            // itself.
            assertEquals(pkg + "/hi", post(pkg, Notification.FLAG_NO_CLEAR, pkg + ": hi", null, null));
        }
    }

    @Test
    public void takesNameAndTextFromTickerElseFromTitleAndText() {
        // A ticker of the form "name: text" takes precedence over title and text.
        assertEquals("Ann/hi there", post("Ann: hi there", "Title", "body"));
        // The full-width colon also splits name from text.
        assertEquals("Bob/yo", post("Bob\uff1ayo", null, null));
        // A ticker without a colon is used as the text, and the title supplies the name.
        assertEquals("Cid/new mail", post("new mail", "Cid", "body"));
        assertEquals("Dan/plain", post(null, "Dan", "plain"));
        // With no ticker, a colon prefix in the text stays in the text when it differs from the
        // title.
        assertEquals("Eve/Zed: hello", post(null, "Eve", "Zed: hello"));
        // A prefix equal to the title followed by ": " is stripped from the text.
        assertEquals("Fay/bye", post(null, "Fay", "Fay: bye"));
        assertEquals("Gus/ok", post(null, "Gus", "Gus\uff1aok"));
    }

    @Test
    public void dropsRepeatsWithin20SecondsAndEmptyNamesOrTexts() {
        assertEquals("Ann/hi", post("Ann: hi", null, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        // Sent 19 s after the first, the repeat is dropped.
        assertNull(post("Ann: hi", null, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // At 21 s it is forwarded again, even though the drop came only 2 s earlier, so the window
        // counts from the last forwarded message.
        assertEquals("Ann/hi", post("Ann: hi", null, null));
        // "hello" has no colon and there is no title, so the name is empty; "Bob:" has an empty
        // text. Neither is forwarded.
        assertNull(post("hello", null, null));
        assertNull(post("Bob:", null, null));
    }

    @Test
    public void startsBleServiceOnCreateAndWhenItsOwnNotificationIsRemoved() {
        assertBleStarted();
        nls.onNotificationRemoved(sbn("com.other", 0, "Ann: hi", null, null));
        // On removal, isClearable is expected false even for a flagless notification, and another
        // package's removal starts no service.
        assertEquals(1, sent("com.other", false, false).size());
        assertNull(shadowOf(app).peekNextStartedService());
        shadowOf(app).clearBroadcastIntents();
        // Removing the app's own notification restarts the BLE service.
        nls.onNotificationRemoved(sbn(app.getPackageName(), 0, null, null, null));
        sent(app.getPackageName(), false, false);
        assertBleStarted();
    }
}
