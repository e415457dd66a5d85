package org.cylato.recommend.model;

/**
 * One promoted app, as handed to the host game in JSON.
 */
public class CloudSqcardModel {
    private String title;
    private String url;
    private String icon;
    private String packageName;

    public CloudSqcardModel(String title, String url, String icon, String packageName) {
        this.title = title;
        this.url = url;
        this.icon = icon;
        this.packageName = packageName;
    }
}
