/* Stand-in for the Facebook SDK (not served here). */
package com.facebook;

public interface FacebookCallback<R> {
    void onSuccess(R result);

    void onCancel();

    void onError(FacebookException error);
}
