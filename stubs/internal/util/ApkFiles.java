/*
 * Stand-in for the maker's APK file helpers (not served by any registry): where a downloaded
 * update is kept, and the version and signing certificate of an APK or installed package.
 */
package internal.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.miralor.data.NoxInfo;

import java.io.File;
import java.security.MessageDigest;

public final class ApkFiles {
    private ApkFiles() {
    }

    /** The downloaded update of the package. */
    public static File getApkFile(Context context, NoxInfo info) {
        return new File(new File(context.getFilesDir(), "nox"), info.packageName + ".apk");
    }

    /** The APK's version code; -1 when it can't be read. */
    public static int getApkVersionCode(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? -1 : info.versionCode;
    }

    public static String getInstalledSignature(Context context, String packageName) {
        try {
            return digest(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getApkSignature(Context context, String path) {
        return digest(context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES));
    }

    /** SHA-256 of the signing certificates, in hex; null when there are none. */
    private static String digest(PackageInfo info) {
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (Signature signature : info.signatures) {
                md.update(signature.toByteArray());
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
