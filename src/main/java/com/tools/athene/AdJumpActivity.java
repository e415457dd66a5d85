package com.tools.athene;

import android.app.Activity;
import android.os.Bundle;

/**
 * Translucent, no UI: launches the campaign of extra "AtheneAdCampaign" and closes.
 */
public class AdJumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdCampaign campaign = (AdCampaign) getIntent().getSerializableExtra("AtheneAdCampaign");
        // The handler opens the target itself; a callback must be set or a market URL is only reported.
        new AdJumpHandler(getApplicationContext()).launch(campaign, new InstallCallback() {
            @Override
            public void onResult(int code, String url) {
            }

            @Override
            public void onResolved(String url) {
            }
        });
        finish();
    }
}
