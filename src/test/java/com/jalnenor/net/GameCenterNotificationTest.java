/*
 * Drives the game-center notification round against a local GameCenterServer and checks which
 * notifications the shadow NotificationManager shows, what their taps open and which gamecenter
 * analytics events are logged. setUp starts the server, passes its cloud values to CloudManager
 * under g_mod_flutter and sets local time to noon. tearDown restores the JVM time zone and resets
 * the server, cloud and analytics statics so the next test starts from nothing. A round counts as
 * done only once the server's request list has grown, so each assertion waits on the network
 * request before it counts notifications.
 */
package com.jalnenor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jalnenor.MainActivity;
import com.jalnenor.MainLooper;
import com.jalnenor.NotificationTransferActivity;
import com.sylatec.example.ExampleActivity;

import core.cloud.CloudManager;
import server.gamecenter.GameCenterServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.alex.analytics.AnalyticsLoggers;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notification round that GameCenterManager.init starts (the host's Application calls
 * it). Once an invite notification was shown, the process never shows a lottery one again (a
 * static flag), so the lottery rules run first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameCenterNotificationTest {
    /**
     * Read when the test object is built, before localHour changes it, so tearDown can put the
     * zone back; TimeZone.setDefault is JVM-wide and would otherwise carry into later tests.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;
    private GameCenterServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The tests write the lottery and invite keys into this file before a round and read the
        // invite counts back after it.
        prefs = app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A new server for each test; its request list is what round() and the first test poll to
        // tell that a round has reached the network.
        server = GameCenterServer.start();
        CloudManager.update("g_mod_flutter", server.cloudValues());
        // Noon is the default hour; the lottery test moves it to 23 and then to 8 to check the
        // allowed hours.
        localHour(12);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
        server.stop();
        CloudManager.reset();
        AnalyticsLoggers.reset();
    }

    /** Makes the JVM's local time of day fall in the given hour. */
    private static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is the wanted hour minus the current UTC hour, and the next line folds it
        // into -11..+12 so it names a valid GMT zone. Example: wanted 8 at UTC 22 gives -14, which
        // becomes +10, and 22 + 10 = 32, which is 8 o'clock the next day. Wanted 23 at UTC 3 gives
        // 20, which becomes -4, and 3 - 4 is 23 o'clock the day before.
        int offset = hour - utcHour;
        offset = offset > 12 ? offset - 24 : offset < -11 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+d", offset)));
    }

    private List<Notification> shown() {
        // Every notification currently posted; cancelAll in the lottery test empties this list.
        return shadowOf(notifications).getAllNotifications();
    }

    /** One more round, as init starts it (the invite count is asked for after 1 s); then the notifications shown. */
    private int round(int expected) throws InterruptedException {
        // The count is taken before the round, so the wait below ends only on a request made by
        // this round.
        int asked = server.requests().size();
        GameCenterNetManager.delaySendMessage(app);
        MainLooper.idleUntil(() -> server.requests().size() > asked);
        // With an expected count, waits for that many notifications; with 0 there is nothing to
        // wait for and only the fixed idle below runs.
        if (expected > 0) {
            MainLooper.idleUntil(() -> shown().size() >= expected);
        }
        // A further 15 s of looper time lets late or extra notifications appear before counting,
        // which is what lets round(0) show that nothing was posted.
        MainLooper.idleAwhile();
        return shown().size();
    }

    /**
     * Formats in the default zone that localHour set, so the stored text reads as local time.
     * Example: at 08:40 local, minutesAgo(10) gives today's date with 08:30:00.
     */
    private static String minutesAgo(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, -minutes);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(time.getTime());
    }

    @Test
    public void a_lotteryNotificationOnlyInsideHoursWithTimesLeftAndAfterTheInterval() throws Exception {
        // Two lottery chances are left, so the first checks turn only on the hour.
        prefs.edit().putInt("cloud_lottery_left_times", 2).commit();
        // 23 o'clock is outside the allowed hours: the round started at startup completes without
        // a notification or a gamecenter event.
        localHour(23);
        MainLooper.idleUntil(() -> !server.requests().isEmpty()); // the round init started
        MainLooper.idleAwhile();
        assertEquals(0, shown().size());
        assertEquals(0, AnalyticsLoggers.events("gamecenter").size());

        // 8 o'clock is inside the allowed hours, so one lottery notification appears.
        localHour(8);
        assertEquals(1, round(1));
        Notification lottery = shown().get(0);
        assertEquals("Get the reward now！", lottery.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent carries tab_index "0", while the invite in the next test carries "1".
        assertEquals("0", shadowOf(lottery.contentIntent).getSavedIntent().getStringExtra("tab_index"));
        assertEquals("push_receive_message", AnalyticsLoggers.events("gamecenter").get(0).params.getString("action_s"));

        // Cleared so that the rounds below count from zero.
        notifications.cancelAll();
        // The last lottery was 10 minutes ago, which is still inside the interval.
        prefs.edit().putString("last_lottery_time", minutesAgo(10)).commit();
        assertEquals(0, round(0)); // the interval is 30 minutes when its value is not a number
        // 31 minutes is past the interval, but zero chances left still blocks the notification.
        prefs.edit().putString("last_lottery_time", minutesAgo(31)).putInt("cloud_lottery_left_times", 0).commit();
        assertEquals(0, round(0));
        // One chance left and the time past the interval: both conditions hold, so a notification
        // shows again.
        prefs.edit().putInt("cloud_lottery_left_times", 1).commit();
        assertEquals(1, round(1));
    }

    @Test
    public void b_initShowsTheInviteNotificationThatLeadsIntoTheGameCenter() throws Exception {
        // Two invites on the server against a stored total of 1 means one new invite. The text
        // therefore says 1 friend, and the stored total and this-time counts become 2 and 1.
        server.addInvite("comSylatecLibrary", CloudManager.getClientId(), "friend-1");
        server.addInvite("comSylatecLibrary", CloudManager.getClientId(), "friend-2");
        prefs.edit().putInt("last_total_invite_number", 1).commit();

        // No round() call here: the round started at startup shows the invite.
        MainLooper.idleUntil(() -> !shown().isEmpty());
        Notification invite = shown().get(0);
        assertEquals("Reward notification", invite.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(invite.extras.getString(Notification.EXTRA_TEXT).contains("for 1 friends"));
        assertEquals("111", invite.getChannelId());
        assertEquals(com.sylatec.library.R.drawable.logo, invite.getSmallIcon().getResId());
        assertEquals(2, prefs.getInt("total_invite_number", 0));
        assertEquals(1, prefs.getInt("this_time_invite_number", 0));

        Intent tap = shadowOf(invite.contentIntent).getSavedIntent();
        // Tapping goes through NotificationTransferActivity, which finishes at once and first
        // starts the example host.
        NotificationTransferActivity transfer = Robolectric.buildActivity(NotificationTransferActivity.class, tap).create().get();
        assertTrue(transfer.isFinishing());
        assertEquals(ExampleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The game-center activity starts only after a delay that 300 ms of looper time covers, so
        // the clock is moved past it before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent center = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), center.getComponent().getClassName());
        assertEquals("push", center.getStringExtra("from"));
        assertEquals("1", center.getStringExtra("tab_index"));
        List<AnalyticsLoggers.Event> events = AnalyticsLoggers.events("gamecenter");
        // The click is logged as the last gamecenter event.
        assertEquals("push_notify_click", events.get(events.size() - 1).params.getString("action_s"));
    }
}
