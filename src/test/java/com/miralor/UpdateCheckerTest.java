/*
 * Checks UpdateChecker.shouldUpdate and the host path that passes update info to it. Robolectric's
 * package manager is given installed packages and stored APK archives with chosen version codes
 * and signatures. An offer is judged by its version against the installed and stored ones, by
 * signatures and verifySource, by the update type and by the dialog interval from the SDK config.
 * tearDown re-inits SdkCore with the plain ExampleNoxConfig, because interval() swaps in a config
 * that overrides only the interval.
 */
package com.miralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.miralor.data.NoxInfo;
import com.sylatec.example.ExampleActivity;
import com.sylatec.example.ExampleNoxConfig;

import internal.core.SdkCore;
import internal.download.DownloadInfo;
import internal.download.DownloadRecords;
import internal.util.ApkFiles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private static final String PKG = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * onReadyToInstall does nothing, so the tests see only shouldUpdate's return value and the
     * DownloadRecords state.
     */
    private final UpdateChecker checker = new UpdateChecker(app, "test") {
        @Override
        public void onReadyToInstall(NoxInfo info) {
        }
    };

    @After
    public void tearDown() {
        // SdkCore is a singleton that outlives each test, so the default config is restored after
        // any test that called interval().
        SdkCore.getInstance().init(app, new ExampleNoxConfig());
    }

    private static NoxInfo info(int versionCode) {
        NoxInfo info = new NoxInfo();
        info.packageName = PKG;
        info.versionCode = versionCode;
        // updateType is 1 unless a test changes it; the invalid-info test sets -1 to show that
        // this value is refused.
        info.updateType = 1;
        return info;
    }

    private static PackageInfo pkg(int versionCode, String cert) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.versionCode = versionCode;
        // The signature bytes are the cert string's bytes, so an installed package and a stored
        // APK match only when their cert strings are equal.
        pi.signatures = new Signature[]{new Signature(cert.getBytes())};
        return pi;
    }

    private void install(int versionCode, String cert) {
        shadowOf(app.getPackageManager()).installPackage(pkg(versionCode, cert));
    }

    private void store(int versionCode, String cert) throws Exception {
        // Every call uses the path for info(1), so a later store() overwrites the archive info of
        // an earlier one. An empty file is enough, because the archive info is registered with the
        // package manager for that path.
        File file = ApkFiles.getApkFile(app, info(1));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), pkg(versionCode, cert));
    }

    private void interval(final long ms) {
        // Re-inits SdkCore with a config whose minimum dialog interval is ms; with 0, consecutive
        // shouldUpdate calls are not held back.
        SdkCore.getInstance().init(app, new ExampleNoxConfig() {
            @Override
            public long getDialogPopupMinIntervalInMs() {
                return ms;
            }
        });
    }

    /** The host hands an update to its checker; it is recorded and offered on the UI thread. */
    @Test
    public void hostOffersAnUpdateNewerThanTheInstalledOne() throws Exception {
        // Installed version 10 against an offer of 12, so the offer is newer.
        install(10, "host");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        activity.onUpdateInfo(info(12));
        // Polls up to 500 times with 10 ms sleeps (about 5 s), running the looper each time, until
        // the offer's toast appears.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(NoxResources.StringRes.app_update_normal_install_title), ShadowToast.getTextOfLatestToast());
        DownloadInfo record = DownloadRecords.getDownloadInfo(app, PKG);
        assertEquals(DownloadInfo.STATE_PENDING, record.state);
        assertEquals(12, record.versionCode);
        assertEquals("example", record.key);
    }

    @Test
    public void typeMinusOneAndInvalidInfoAreNotOffered() {
        NoxInfo none = info(12);
        none.updateType = -1;
        assertFalse(checker.shouldUpdate(none));
        assertFalse(checker.shouldUpdate(info(0)));
        // Neither refusal leaves a download record; -1 is the same state seen once a pending
        // record is dropped.
        assertEquals(-1, DownloadRecords.getDownloadInfo(app, PKG).state);
    }

    @Test
    public void offeredVersionIsComparedWithStoredAndInstalledVersions() throws Exception {
        interval(0);
        // Nothing is installed yet, so only the stored APK at 13 counts: an offer of 12 is refused
        // and an equal offer of 13 passes.
        store(13, "host");
        assertFalse("stored APK newer, not installed", checker.shouldUpdate(info(12)));
        assertTrue(checker.shouldUpdate(info(13)));
        install(10, "host");
        // Offer 9 is below installed 10, so it is refused, and the pending record left by the
        // accepted offer of 13 is removed.
        assertFalse("installed newer", checker.shouldUpdate(info(9)));
        assertEquals("pending record dropped", -1, DownloadRecords.getDownloadInfo(app, PKG).state);
        assertFalse("stored APK newer", checker.shouldUpdate(info(12)));
        // Replacing the stored APK with version 11 leaves 12 newer than both 10 and 11, so it
        // passes.
        store(11, "host");
        assertTrue(checker.shouldUpdate(info(12)));
    }

    @Test
    public void storedApkSignedOtherwiseIsReplacedUnlessTheSourceMustBeVerified() throws Exception {
        interval(0);
        install(10, "host");
        // The stored APK at 13 is signed with a different cert than the installed app, so it does
        // not hold the offer back and 12 passes.
        store(13, "other");
        assertTrue(checker.shouldUpdate(info(12)));
        NoxInfo verified = info(12);
        verified.verifySource = true;
        // With verifySource, the mismatched stored APK blocks the offer; a host-signed 11 in its
        // place lets 12 through.
        assertFalse(checker.shouldUpdate(verified));
        store(11, "host");
        assertTrue(checker.shouldUpdate(verified));
    }

    @Test
    public void anUpdateIsOfferedAgainOnlyAfterTheDialogInterval() {
        assertTrue(checker.shouldUpdate(info(12)));
        // The default config's interval holds back the second identical offer; interval(0) then
        // lets it through.
        assertFalse(checker.shouldUpdate(info(12)));
        interval(0);
        assertTrue(checker.shouldUpdate(info(12)));
    }
}
