package com.miralor.data;

import android.text.TextUtils;

/**
 * An update offered for a package: filled by the update's source and handed to an UpdateChecker.
 */
public class NoxInfo {
    public int updateType;
    public String packageName;
    public int versionCode;
    /** Set by a source whose updates must be checked against the installed package's signature. */
    public boolean verifySource;

    public boolean isValid() {
        return !TextUtils.isEmpty(packageName) && versionCode > 0;
    }

    public boolean requiresVerification() {
        return verifySource;
    }
}
