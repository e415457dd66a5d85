/*
 * Holds the values a BaseAnalyze subclass extracts from an ad and formats them for logging,
 * printing "null" for any field that is null or empty.
 */
package org.galvalor.stark.core.bodensee;

import android.text.TextUtils;

public class AnalyzeData {
    public String headline;
    public String advertiser;
    public String pkg;
    public String bid_price;
    public String charge_price;
    public String type;

    @Override
    public String toString() {
        return String.format("AnalyzeData = [headline = %s, advertiser = %s, pkg = %s, bid_price = %s, charge_price = %s, type = %s]",
                valueOrNull(headline),
                valueOrNull(advertiser),
                valueOrNull(pkg),
                valueOrNull(bid_price),
                valueOrNull(charge_price),
                valueOrNull(type));
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both print as the literal text null.
     */
    private String valueOrNull(String value) {
        return TextUtils.isEmpty(value) ? "null" : value;
    }
}
