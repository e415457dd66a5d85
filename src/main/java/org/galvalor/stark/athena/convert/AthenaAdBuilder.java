/*
 * Builds an AdCampaign from the offer behind a native ad, copying its identifiers, text, icon,
 * tracking URLs and target URL, and then opens it at once with AdJumpHandler.openActivity before
 * returning it. Calling createAdRequest therefore launches the ad as well as building the
 * campaign, which is why the click listener calls it on every click.
 */
package org.galvalor.stark.athena.convert;

import android.content.Context;
import android.text.TextUtils;

import com.tools.athene.AdCampaign;
import com.tools.athene.AdJumpHandler;

import java.util.List;

import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.athena.adapter.AthenaNative;

public class AthenaAdBuilder {

    public static AdCampaign createAdRequest(Context context, AthenaNative.AthenaStaticNativeAd starkNativeAd) {
        AdOffer ad = starkNativeAd.getOffer();
        AdCampaign campaign = new AdCampaign();
        String pkgName = ad.getPackageName();
        String strAppIcoSize = ad.getAppIconSize();
        String title = ad.getId();
        String description = ad.getDescription();
        String iconUrl = ad.getIconUrl();
        String strContentType = ad.getContentType();
        String extra = ad.getExtra();
        List<String> clickUrls = ad.getClickTrackings();
        List<String> impressionUrls = ad.getImpressionTrackings();

        // Arrays are sized to the lists, or zero for null, so toArray fills these exact arrays and
        // a missing list gives an empty array instead of null.
        String[] clickTrackings = new String[clickUrls == null ? 0 : clickUrls.size()];
        String[] impressionTrackings = new String[impressionUrls == null ? 0 : impressionUrls.size()];

        if (clickUrls != null && clickUrls.size() > 0) {
            clickTrackings = clickUrls.toArray(clickTrackings);
        }
        if (impressionUrls != null && impressionUrls.size() > 0) {
            impressionTrackings = impressionUrls.toArray(impressionTrackings);
        }

        // A null or non-numeric icon size falls back to 0; "48" gives 48, while "" throws
        // NumberFormatException and leaves 0.
        Integer appIconSize = 0;
        try {
            appIconSize = Integer.valueOf(strAppIcoSize);
        } catch (NumberFormatException ignore) {
        }

        campaign.setSessionId(starkNativeAd.SessionId);
        campaign.setAdId(starkNativeAd.getAdId());
        campaign.setPackageName(pkgName);
        campaign.setTitle(title);
        campaign.setDescription(description);
        campaign.setIconUrl(iconUrl);
        campaign.setAppIconSize(appIconSize);
        campaign.setTimeout(45000L);
        campaign.setImpressionTrackings(impressionTrackings);
        // Content type uses the same fallback: an unparsable value becomes 0.
        int contentType = 0;
        try {
            contentType = Integer.parseInt(strContentType);
        } catch (NumberFormatException ignore) {
        }
        campaign.setContentType(contentType);
        campaign.setClickTrackings(clickTrackings);
        campaign.setExtra(extra);
        // The jump handler opens the click URL (else the download URL); a deep link makes it jump type 4.
        String url = !TextUtils.isEmpty(ad.getClickUrl()) ? ad.getClickUrl() : ad.getDownloadUrl();
        campaign.setUrl(url);
        // The same URL is stored as both the campaign URL and its source.
        campaign.setSource(url);
        if (!TextUtils.isEmpty(ad.getDeepLink())) {
            campaign.setMarketUrl(ad.getDeepLink());
            campaign.setJumpType(4);
        }
        // Opens the campaign before returning, so the campaign is launched even if the caller does
        // nothing with the result.
        AdJumpHandler.openActivity(context, campaign);
        return campaign;
    }
}
