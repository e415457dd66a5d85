package com.sylatec.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.miralor.NoxResources;
import com.miralor.UpdateChecker;
import com.miralor.data.NoxInfo;

/**
 * The example host game's launcher activity.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExampleApplication.say("launcher activity resumed");
    }

    /** Hands an update's NoxInfo to an UpdateChecker; when it is ready, the install is offered. */
    public void onUpdateInfo(NoxInfo info) {
        new UpdateChecker(this, "example") {
            @Override
            public void onReadyToInstall(NoxInfo ready) {
                ExampleApplication.say("update offered: " + ready.packageName + " " + ready.versionCode);
                Toast.makeText(context, NoxResources.StringRes.app_update_normal_install_title, Toast.LENGTH_LONG).show();
            }
        }.runCheck(info);
    }
}
