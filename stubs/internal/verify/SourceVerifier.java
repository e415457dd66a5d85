/*
 * Stand-in for the maker's update-source check (not served by any registry): a stored update must
 * be signed like the installed package; with nothing stored there is nothing to refuse yet.
 */
package internal.verify;

import android.content.Context;

import com.miralor.data.NoxInfo;

import internal.util.ApkFiles;

import java.io.File;

public final class SourceVerifier {
    private SourceVerifier() {
    }

    public static boolean verify(Context context, NoxInfo info) {
        File file = ApkFiles.getApkFile(context, info);
        if (!file.exists()) {
            return true;
        }
        String installed = ApkFiles.getInstalledSignature(context, info.packageName);
        return installed != null && installed.equals(ApkFiles.getApkSignature(context, file.getAbsolutePath()));
    }
}
