/*
 * Handles a tap on a push notification. It logs the click, starts the app's launcher activity,
 * then 300 ms later opens MainActivity with the notification's tab_index and from set to push. It
 * finishes itself right away.
 */
package com.jalnenor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/*
推送通知的中转页
 */
public class NotificationTransferActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventClick();
        final Intent intentGameCenter = new Intent();
        intentGameCenter.putExtra("tab_index",getIntent().getStringExtra("tab_index"));
        intentGameCenter.putExtra("from", "push"); //标识从哪里开启
        intentGameCenter.setClass(this,MainActivity.class);
        startActivity(getPackageManager().getLaunchIntentForPackage(this.getPackageName()));
        // The launcher intent goes out first. The game-center intent follows after the delay, and
        // finish() below does not cancel the posted Runnable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intentGameCenter);
            }
        }, 300);

        finish();
    }

    private static void  eventClick(){
        Bundle bundle = new Bundle();
        bundle.putString("name_s","_push");
        bundle.putString("action_s","push_notify_click");
        StatisticLogger.logEvent(67244405, bundle);
    }
}
