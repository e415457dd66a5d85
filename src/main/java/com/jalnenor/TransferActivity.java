/*
 * Starts the app's launcher activity and finishes itself at once, so opening it hands straight off
 * to the launch screen.
 */
package com.jalnenor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

/**
 * 本地中转页：打开应用的启动页后关闭自身
 */
public class TransferActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(getPackageManager().getLaunchIntentForPackage(this.getPackageName()));
        finish();
    }
}
