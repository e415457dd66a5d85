/*
 * Stand-in for the Facebook SDK (not served here): login starts FacebookActivity for a result, and
 * the outcome reaches the registered callback through CallbackManager.onActivityResult.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * In this stub, login opens the stub's FacebookActivity, and the token lives only in a field that
 * logOut clears, unlike the real SDK, which also sets and clears the current AccessToken and
 * Profile.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 5101;
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private volatile AccessToken currentToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        this.loginBehavior = behavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerHandler(REQUEST_CODE, new CallbackManagerImpl.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
                LoginResult result = new LoginResult(new AccessToken(token));
                if (resultCode == Activity.RESULT_OK && token != null) {
                    currentToken = result.getAccessToken();
                }
                FacebookActivity.deliver(resultCode, data, callback, result);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .setAction("login." + loginBehavior.name())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        currentToken = null;
    }
}
