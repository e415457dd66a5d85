package org.cylato.recommend.cloudv5;

/**
 * Cloud values of the splash promotion.
 */
public class SplashCloudControl {

    public static String getLabel() {
        return GameCenterCloudHelper.INSTANCE.getString("");
    }
}
