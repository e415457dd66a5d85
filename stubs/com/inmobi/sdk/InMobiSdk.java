/*
 * Stand-in for the InMobi SDK entry point (ad service, not rebuilt): keeps the account id and the
 * last consent handed in.
 */
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class InMobiSdk {
    private static String accountId;
    private static JSONObject consent;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId, JSONObject consent) {
        InMobiSdk.accountId = accountId;
        InMobiSdk.consent = consent;
    }

    public static void updateGDPRConsent(JSONObject consent) {
        InMobiSdk.consent = consent;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static JSONObject getConsent() {
        return consent;
    }
}
