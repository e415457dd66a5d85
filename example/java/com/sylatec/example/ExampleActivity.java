package com.sylatec.example;

import android.app.Activity;
import android.os.Bundle;

import com.jalnenor.MainActivity;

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

    /** Opens the H5 game center on a tab, as the game's game-center button does. */
    public void openGameCenter(int tab) {
        MainActivity.startThisActivity(this, tab, "example");
        ExampleApplication.say("game center opened on tab " + tab);
    }
}
