package com.sylatec.example;

import android.app.Activity;
import android.os.Bundle;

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
}
