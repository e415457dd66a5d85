/*
 * Runs offer collection and upload on Bolts tasks: each database and network step runs on the
 * background executor, and its Boolean result is read back on the UI thread. reportOffer stores a
 * newly seen ad and then starts an upload, while uploadIfDue uploads when enough rows are stored
 * or enough time has passed. Whenever a batch succeeds, flushPending starts another one, so stored
 * offers drain batch by batch until an attempt returns false.
 */
package org.galvalor.stark.core.upload;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import org.galvalor.stark.common.StarkSharedpref;
import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.natives.BaseStaticNativeAd;
import org.galvalor.stark.core.upload.dao.OfferDao;
import org.galvalor.stark.core.offer.model.OfferUploadEntry;

public class OfferUploader {
    static void flushPending() {
        uploadStoredOffers();
    }

    /**
     * Does nothing without a context or when collection is switched off remotely; an ad whose id
     * is already stored is not stored again and starts no upload.
     */
    public static void reportOffer(final BaseStaticNativeAd ad) {
        if (StarkGlobalParameter.sContext == null) {
            return;
        }

        if (!StarkRemoteConfig.isOfferCollectEnable()) {
            return;
        }

        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    // The ad's offer resource id becomes the row key, so the duplicate check below
                    // compares on it.
                    OfferUploadEntry offer = toOfferEntry(ad);
                    OfferDao dao = OfferDao.Companion.getInstance(StarkGlobalParameter.sContext);
                    if (!dao.isOfferInserted(offer)) {
                        dao.addOfferRecord(offer);
                        return true;
                    }
                } catch (Exception ignored) {
                }
                return false;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task task) {
                if (task != null) {
                    Object result = task.getResult();
                    // call() returns a Boolean on each of its paths, so this cast receives one.
                    if ((Boolean) result) {
                        OfferUploader.flushPending();
                    }
                }
                return false;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }

    /**
     * Each true result schedules this again through flushPending. Example: with a batch size of 10
     * and 25 stored rows that the server all accepts, three batches succeed and a fourth finds the
     * store empty, which ends the chain.
     */
    private static void uploadStoredOffers() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    return OfferBatchUploader.uploadStoredOffers();
                } catch (Exception ignored) {
                }
                return false;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task task) {
                if (task != null) {
                    Object result = task.getResult();
                    if ((Boolean) result) {
                        OfferUploader.flushPending();
                    }
                }
                return false;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }

    public static void uploadIfDue() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    // A missing context makes getInstance throw, and the catch turns that into
                    // false.
                    int offerCountLimit = StarkRemoteConfig.getOfferCollectUploadCount();
                    OfferDao dao = OfferDao.Companion.getInstance(StarkGlobalParameter.sContext);
                    int countRecorded = dao.getOfferCount();

                    long tNow = System.currentTimeMillis();
                    long tPrevious = StarkSharedpref.getLong("sp_last_upload_t", 0L);
                    // Example: an interval of 30 minutes is 1,800,000 ms; with no stored time,
                    // tPrevious is 0, so the first check counts as due.
                    long intervalMs = StarkRemoteConfig.getOfferCollectUploadIntervalMinutes() * 60000L;
                    boolean isTimeToUpload = (tNow - tPrevious) >= intervalMs;

                    if (countRecorded >= offerCountLimit || isTimeToUpload) {
                        return OfferBatchUploader.uploadStoredOffers();
                    }
                } catch (Exception ignored) {
                }

                return false;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task task) {
                if (task != null) {
                    Object result = task.getResult();
                    if ((Boolean) result) {
                        OfferUploader.flushPending();
                    }
                }
                return false;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }


    /**
     * Arguments are positional: the title lands in offerId, the text in appId, the call to action
     * in adId, the icon URL in placementId, the main image URL in resourceId and sourceTag in
     * extra. Status is "1" for an install offer and "-1" otherwise.
     */
    static private OfferUploadEntry toOfferEntry(BaseStaticNativeAd ad) {

        String id = ad.getOfferResourceId();
        String title = ad.getTitle();
        String description = ad.getText();
        String cta = ad.getCallToAction();
        String adIcon = ad.getIconImageUrl();
        String adCover = ad.getMainImageUrl();
        String time = ad.sourceTag;
        String status = ad.isInstallOffer() ? "1" : "-1";

        OfferUploadEntry offerEntry = new OfferUploadEntry(id, title, description, cta,
                adIcon, adCover, status, time);
        return offerEntry;
    }

}
