package com.sylatec.example;

import com.miralor.NoxConfig;

import internal.download.Downloader;

/**
 * The example host game's self-update settings: its site, notification icon and downloader.
 */
public class ExampleNoxConfig extends NoxConfig {

    @Override
    public String getOfficialUrl() {
        return "https://example.com/";
    }

    @Override
    public int getNotificationIconRes() {
        return android.R.drawable.stat_sys_download_done;
    }

    @Override
    protected Downloader createDownloader() {
        return new Downloader() {
        };
    }
}
