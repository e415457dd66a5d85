/*
 * Holds the key names under which the Chartboost app key and app signature are read.
 */
package org.galvalor.stark.chartboost.constant;

public interface Constant {
    String APPKEY = "chartboost_api_appkey";
    String APPSIGN = "chartboost_api_appsign";
}
