/*
 * Stand-in for the Facebook SDK (not served here): the activity that login and share start for a
 * result. Its result is the outcome: an EXTRA_ERROR extra is an error, else RESULT_OK is success
 * (with EXTRA_ACCESS_TOKEN for login, EXTRA_POST_ID for share) and anything else is a cancel.
 * There is no Facebook on this machine, so it answers with an error at once.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_LINK = "link";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, "Facebook is not available"));
        finish();
    }

    /** Calls the callback for the outcome that resultCode and data give. */
    public static <R> void deliver(int resultCode, Intent data, FacebookCallback<R> callback, R success) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == RESULT_OK) {
            callback.onSuccess(success);
        } else {
            callback.onCancel();
        }
    }
}
