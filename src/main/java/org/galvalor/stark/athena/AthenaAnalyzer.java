/*
 * Converts an ad offer into statistics data: the package name becomes both package and advertiser,
 * and the type is "1" when a package name exists or "NULL" otherwise.
 */
package org.galvalor.stark.athena;

import android.os.Bundle;
import android.text.TextUtils;

import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.core.bodensee.AnalyzeData;
import org.galvalor.stark.core.bodensee.BaseAnalyze;

/**
 * 将 Athena 广告数据转换为统计分析数据
 */

public class AthenaAnalyzer extends BaseAnalyze {

    @Override
    public AnalyzeData analyzeAd(Bundle bundle, Object originData) {
        // The source object is cast straight to AdOffer, so callers must pass an AdOffer here.
        return toAnalyzeData((AdOffer) originData);
    }

    private AnalyzeData toAnalyzeData(AdOffer adOffer) {
        AnalyzeData analyzeData = new AnalyzeData();
        analyzeData.pkg = adOffer.getPackageName();
        analyzeData.advertiser = analyzeData.pkg;
        analyzeData.type = "NULL";
        if (!TextUtils.isEmpty(analyzeData.pkg)) {
            analyzeData.type = "1";
        }
        return analyzeData;
    }
}
