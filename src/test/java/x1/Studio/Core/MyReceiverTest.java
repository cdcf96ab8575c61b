/*
 * Robolectric tests for the receiver of alarm.action.broadcast: an alarm should add an event.db
 * row and post a notification that opens StartupActivity, at most once in two seconds as timed by
 * Global.pushTime, and should do nothing while the push preference is off.
 */
package x1.Studio.Core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import x.jsw.cam.DataBase.Event;
import x.jsw.cam.StartupActivity;
import x.jsw.cam.UI.Global;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Static, so it would otherwise carry an earlier test's last alarm time and could drop
        // this test's first alarm.
        Global.pushTime = 0;
    }

    private void alarm(String message) throws InterruptedException {
        Thread.sleep(1); // each alarm gets its own millisecond, its notification ID
        app.sendBroadcast(new Intent("alarm.action.broadcast").putExtra("message", message));
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor events() {
        Cursor events = new Event(app).getReadableDatabase().rawQuery("SELECT title, message, time FROM event", null);
        // Moves to the newest row, so getString reads the last stored alarm; columns 0 to 2 are
        // title, message and time.
        events.moveToLast();
        return events;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void alarmIsStoredAndNotifiedOnceInTwoSeconds() throws Exception {
        alarm("Cam1;motion");
        Cursor events = events();
        assertEquals(1, events.getCount());
        assertEquals("Cam1", events.getString(0));
        // The text after ';' is not stored; the message column holds Alarm.
        assertEquals("Alarm", events.getString(1));
        assertEquals(19, events.getString(2).length());
        Notification notification = notifications().get(0);
        assertEquals("Cam1", shadowOf(notification).getContentTitle());
        assertEquals("Alarm", shadowOf(notification).getContentText());
        assertEquals(StartupActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        alarm("Cam2;door");
        // Cam2 came within two seconds of Cam1, so no row was added.
        assertEquals(1, events().getCount());
        Global.pushTime -= 2000; // as if two seconds had passed
        alarm("Cam2;door");
        assertEquals("Cam2", events().getString(0));
        assertEquals(2, notifications().size());
        // tapping the older notification still opens the app
        notifications().stream().filter(n -> "Cam1".equals(shadowOf(n).getContentTitle())).findFirst().get().contentIntent.send();
        assertEquals(StartupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Global.pushTime -= 2000;
        // A message without ';' is still stored, again with message Alarm.
        alarm("motion");
        events = events();
        assertEquals(3, events.getCount());
        assertEquals("Alarm", events.getString(1));
    }

    @Test
    public void pushSwitchedOffStoresAndNotifiesNothing() throws Exception {
        // commit writes at once, so the receiver already sees push false for the first alarm.
        app.getSharedPreferences("pushFlag", Context.MODE_PRIVATE).edit().putBoolean("push", false).commit();
        alarm("Cam1;motion");
        assertEquals(0, events().getCount());
        assertEquals(0, notifications().size());
    }
}
