/*
 * Stand-in for the Facebook SDK (not served here): show starts FacebookActivity for a result, and
 * the outcome reaches the registered callback through CallbackManager.onActivityResult.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * In this stub, show opens the stub's FacebookActivity with the link as an extra, unlike the real
 * dialog, which opens the Facebook app or web share.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 5102;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerHandler(REQUEST_CODE, new CallbackManagerImpl.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                String postId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_POST_ID);
                FacebookActivity.deliver(resultCode, data, callback, new Sharer.Result(postId));
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .setAction("share")
                .putExtra(FacebookActivity.EXTRA_LINK, String.valueOf(content.getContentUrl()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
