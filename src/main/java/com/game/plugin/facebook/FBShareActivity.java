/*
 * Opens the Facebook share dialog for one link and reports how it ended. start stores the link and
 * an optional listener in static fields before launching, and onCreate builds the link content
 * from that static link. The dialog callback tells the listener and records a result code.
 * onResultFinish hands that code to setResult before the base class closes the page.
 */
package com.game.plugin.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class FBShareActivity extends BaseFacebookActivity {


    //分享监听器
    public interface ShareListener {
        //分享成功的回调
        void onSuccess();

        //分享取消的回调
        void onCancel();

        //分享出错的回调
        void onError(String message);
    }

    ShareDialog shareDialog;
    public static String shareLink;
    /**
     * 1 for success, 0 for cancel, -1 for error. It stays 0 if no callback has run.
     */
    private int resultCode;
    /**
     * Static and kept across launches. start replaces it only when given a non-null listener.
     */
    public static ShareListener listener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("FBShareActivity", "onSuccess:" + result.toString());
                resultCode = 1;
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                Log.e("FBShareActivity", "onCancel:");
                resultCode = 0;
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("FBShareActivity", "onError:" + error.getMessage() + "  " + error);
                resultCode = -1;
                if (listener != null) {
                    listener.onError(error.toString());
                }
            }
        });

        // start must already have set shareLink, since it is read from the static field, not from
        // the intent.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareLink))
                .build();
        shareDialog.show(shareLinkContent);
    }


    @Override
    protected void onResultFinish() {
        Log.e("FBShareActivity", "destroy  resultCode: " + resultCode);
        setResult(resultCode);
    }

    /**
     * With a listener, the outcome goes through that listener. Without one, an Activity caller
     * gets the result code in onActivityResult with request code 42. The new-task flag is cleared
     * for this case, since a result is not delivered back across a new task. Any other context
     * just starts the dialog.
     */
    public static void start(Context context, String shareLink, ShareListener listener) {
        FBShareActivity.shareLink = shareLink;
        Intent intent = new Intent(context, FBShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (listener != null) {
            FBShareActivity.listener = listener;
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            intent.setFlags(0);
            ((Activity) context).startActivityForResult(intent, 42);
        } else {
            context.startActivity(intent);
        }
    }

}
