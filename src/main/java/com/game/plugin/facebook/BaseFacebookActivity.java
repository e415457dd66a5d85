/*
 * Base for the one-shot Facebook activities. onCreate makes the CallbackManager and starts the SDK
 * if it is not yet initialized. onActivityResult hands the returned intent to that manager so the
 * subclass's registered callback runs, then calls onResultFinish and closes the page.
 */
package com.game.plugin.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

public abstract class BaseFacebookActivity extends Activity {
    protected CallbackManager callbackManager;
    //抽象方法,在onActivityResult之后、关闭页面之前回调
    protected abstract void onResultFinish();

    /**
     * Defaults to true, so each result closes the page right after the subclass callback has run.
     */
    protected boolean finishOnResult = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (finishOnResult) {
            onResultFinish();
            finish();
        }
    }


    /**
     * 打印log
     *
     * @param tag     标签
     * @param message 内容
     */
    protected void log(String tag, String message) {
        Log.d(tag, message);
    }
}
