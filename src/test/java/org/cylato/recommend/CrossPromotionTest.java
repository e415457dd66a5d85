/*
 * Checks the cross-promotion flow. A cloud value under g_trade_game_app_v1 lists a promoted
 * package, and a click on it is stored as an install&<package>&<source>& key in
 * GameCenterCloudHelper's preferences. A later ACTION_PACKAGE_ADDED broadcast turns each matching
 * click key into one promote event and removes that key. tearDown clears the listener and resets
 * the static CloudManager and AnalyticsLoggers state.
 */
package org.cylato.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.alex.analytics.AnalyticsLoggers;
import org.cylato.recommend.cloudv5.GameCenterCloudHelper;
import org.cylato.recommend.cloudv5.SqcardCloudV5;
import org.cylato.recommend.cloudv5.XalLogUtil;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import analytics.event.EventConstants;
import core.cloud.CloudManager;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    private static final String PROMO = "com.example.promo";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SqcardCloudV5.setSqcardCloudInterListener(null);
        CloudManager.reset();
        AnalyticsLoggers.reset();
    }

    private void installed(String packageName) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        // Registers the package with the shadow package manager before broadcasting, so the
        // receiver finds it installed.
        shadowOf(app.getPackageManager()).installPackage(pi);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        // The receiver runs on the main looper, so the looper is idled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences clicks() {
        return GameCenterCloudHelper.INSTANCE.getPreferences();
    }

    private static List<AnalyticsLoggers.Event> events() {
        return AnalyticsLoggers.events(EventConstants.EVENT_NAME);
    }

    /** A promoted app from cloud config is listed, its click recorded and its install logged. */
    @Test
    public void promotedAppIsListedClickedAndItsInstallLogged() {
        final List<Boolean> heard = new ArrayList<>();
        // The listener hears true once the update below lists PROMO.
        SqcardCloudV5.setSqcardCloudInterListener(heard::add);
        // The one cloud value is used for title, url, icon and package name alike, as the JSON
        // below shows.
        CloudManager.update("g_trade_game_app_v1", Collections.singletonMap("", PROMO));
        assertEquals(Collections.singletonList(true), heard);

        String json = SqcardCloudV5.getSqcardInfo(app, "", "");
        assertEquals("[{\"title\":\"" + PROMO + "\",\"url\":\"" + PROMO + "\",\"icon\":\"" + PROMO
                + "\",\"packageName\":\"" + PROMO + "\"}]", json);

        XalLogUtil.RecordClickTime(PROMO, XalLogUtil.LabelSource.SqCard.ordinal());
        // The click is stored under a key made of the package and the source's name, such as
        // install&com.example.promo&SqCard&.
        assertTrue(clicks().contains("install&" + PROMO + "&SqCard&"));
        installed(PROMO);

        assertEquals(1, events().size());
        assertEquals(XalLogUtil.XGAME_PROMOTE, events().get(0).eventId);
        Bundle params = events().get(0).params;
        assertEquals("SqCard", params.getString(XalLogUtil.XGAME_PROMOTE_TYPE_STRING));
        assertEquals(PROMO, params.getString(XalLogUtil.XGAME_PROMOTE_GAME_LABEL_STRING));
        assertEquals(PROMO, params.getString(XalLogUtil.XGAME_PROMOTE_TARGET_PKG_NAME_STRING));
        // The click key is removed once its event is logged, and the listing is empty now that the
        // app is installed.
        assertTrue(clicks().getAll().isEmpty());
        assertEquals("[]", SqcardCloudV5.getSqcardInfo(app, "", ""));
        // Installed promoted packages are listed, each followed by a semicolon.
        assertEquals(PROMO + ";", SqcardCloudV5.GetInstalledPackage());
    }

    @Test
    public void eachClickSourceOfTheInstalledAppGivesOneEvent() {
        XalLogUtil.RecordClickTime(PROMO, XalLogUtil.LabelSource.GameCenter.ordinal());
        XalLogUtil.RecordClickTime(PROMO, XalLogUtil.LabelSource.Splash.ordinal());
        // Clicks from two sources on PROMO and one on another package; installing an unclicked
        // package logs nothing.
        XalLogUtil.RecordClickTime("com.example.other", XalLogUtil.LabelSource.SqCard.ordinal());
        installed("com.example.unclicked");
        assertTrue(events().isEmpty());

        installed(PROMO);
        // One event per source key for PROMO; the types are sorted before comparing so the check
        // does not rely on their order.
        assertEquals(2, events().size());
        List<String> types = new ArrayList<>();
        for (AnalyticsLoggers.Event e : events()) {
            types.add(e.params.getString(XalLogUtil.XGAME_PROMOTE_TYPE_STRING));
        }
        Collections.sort(types);
        assertEquals(List.of("GameCenter", "Splash"), types);
        // Only the other package's click is left.
        assertEquals(Collections.singleton("install&com.example.other&SqCard&"), clicks().getAll().keySet());
    }

    /** A cloud update keeps the clicks of the apps it still promotes and drops the others. */
    @Test
    public void cloudUpdateKeepsClicksOfStillPromotedApps() {
        XalLogUtil.RecordClickTime(PROMO, XalLogUtil.LabelSource.SqCard.ordinal());
        XalLogUtil.RecordClickTime("com.example.other", XalLogUtil.LabelSource.SqCard.ordinal());
        // An update that lists only PROMO keeps its click and drops the other package's.
        CloudManager.update("g_trade_game_app_v1", Collections.singletonMap("AHBJfm7", PROMO));
        assertEquals(Collections.singleton("install&" + PROMO + "&SqCard&"), clicks().getAll().keySet());
    }

    @Test
    public void statusAndPlayIntervalComeFromCloudValues() {
        // The raw value -5 appears unchanged in the status bundle, while the play interval comes
        // out as 0 and the flag as false.
        CloudManager.update("game_promote", Collections.singletonMap("", "-5"));
        assertEquals(0, SqcardCloudV5.getPlayerIntervalTimes());
        assertEquals(-5, CloudManager.collectStatus(app).getInt("sqcard_enable_l"));
        assertFalse(GameCenterCloudHelper.INSTANCE.getBoolean(""));
    }
}
