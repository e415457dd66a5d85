/*
 * Uploads stored offers in two rounds: the stored ids go to a check request, the server replies
 * with the ids it wants, and only those entries are sent. Rows the server did not ask for are
 * deleted at once, and accepted rows are deleted only after a confirmed upload. The whole batch
 * runs under a class-wide lock so two batches never overlap in this process, and a true result
 * tells OfferUploader to try another batch.
 */
package org.galvalor.stark.core.upload;

import java.util.ArrayList;
import java.util.HashMap;

import org.network.NetworkLoader;
import org.network.LoadResult;
import org.galvalor.stark.common.StarkSharedpref;
import org.galvalor.stark.config.StarkRemoteConfig;
import org.galvalor.stark.core.StarkGlobalParameter;
import org.galvalor.stark.core.upload.dao.OfferDao;
import org.galvalor.stark.core.offer.model.OfferCheckEntry;
import org.galvalor.stark.core.offer.model.OfferUploadBatch;
import org.galvalor.stark.core.offer.model.OfferUploadEntry;
import org.galvalor.stark.core.offer.model.OfferUploadResult;
import org.galvalor.stark.core.offer.network.OfferCheckBody;
import org.galvalor.stark.core.offer.network.OfferCheckParser;
import org.galvalor.stark.core.offer.network.OfferUploadBody;
import org.galvalor.stark.core.offer.network.OfferUploadParser;

public class OfferBatchUploader {

    public static boolean uploadStoredOffers() {
        if (StarkGlobalParameter.sContext == null) {
            return false;
        }

        try {
            synchronized (OfferBatchUploader.class) {
                int uploadOfferCount = StarkRemoteConfig.getOfferCollectUploadCount();
                OfferDao dao = OfferDao.Companion.getInstance(StarkGlobalParameter.sContext);
                OfferUploadBatch offerStored = dao.queryOffers(uploadOfferCount);

                // queryOffers leaves offerIds unassigned when its query throws, so it may be null
                // here; when set it holds the o_id keys of the rows read.
                if (offerStored.offerIds != null && !offerStored.offerIds.isEmpty()) {

                    OfferCheckBody checkBody = new OfferCheckBody(offerStored.offerIds);
                    LoadResult result = new NetworkLoader<>(StarkGlobalParameter.sContext, checkBody, new OfferCheckParser()).load();

                    // A null result or a failed check deletes nothing, so every row stays for a
                    // later attempt; a result whose data is null makes this call throw, and the
                    // catch returns false.
                    if (result != null && ((OfferCheckEntry) result.data).isSuccess()) {
                        OfferCheckEntry offerCheckEntry = (OfferCheckEntry) result.data;
                        if (offerCheckEntry.offerResourceIds != null && offerCheckEntry.offerResourceIds.size() != 0) {
                            HashMap<String, OfferUploadEntry> sources = offerStored.offers;
                            ArrayList<OfferUploadEntry> checkedList = new ArrayList<>();
                            // Example: stored ids A, B, C and a reply of B, C, X give checkedList
                            // [B, C]; X has no stored entry and is skipped, and offerIds shrinks
                            // to [A], which the next loop deletes.
                            for (String offerId : offerCheckEntry.offerResourceIds) {
                                if (sources.get(offerId) != null) {
                                    checkedList.add(sources.get(offerId));
                                    offerStored.offerIds.remove(offerId);
                                }
                            }

                            for (String id : offerStored.offerIds) {
                                OfferDao.Companion.getInstance(StarkGlobalParameter.sContext).deleteOfferRecord(id);
                            }

                            return uploadEntries(checkedList);
                        } else {
                            // An empty reply means the server wants none of the batch, so every
                            // queried row is deleted and the method falls through to return false.
                            for (String id : offerStored.offerIds) {
                                OfferDao.Companion.getInstance(StarkGlobalParameter.sContext).deleteOfferRecord(id);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    private static boolean uploadEntries(ArrayList<OfferUploadEntry> checkedList) {
        if (StarkGlobalParameter.sContext == null || checkedList == null || checkedList.isEmpty()) {
            return false;
        }

        try {
            // Update the upload time
            StarkSharedpref.setLong("sp_last_upload_t", System.currentTimeMillis());
            // The timestamp above is written before the request, so even a failed upload restarts
            // the interval that uploadIfDue measures.
            OfferUploadBody body = new OfferUploadBody(checkedList);
            LoadResult uploadResult = new NetworkLoader<>(StarkGlobalParameter.sContext,
                    body, new OfferUploadParser()).load();

            // Rows are deleted only after the server confirms the upload. Otherwise they stay
            // stored for a retry.
            OfferUploadResult uploaded = uploadResult == null ? null : (OfferUploadResult) uploadResult.data;
            if (uploaded != null && uploaded.success) {
                for (OfferUploadEntry checkedEntry : checkedList) {
                    OfferDao.Companion.getInstance(StarkGlobalParameter.sContext).deleteOfferRecord(checkedEntry.logId);
                }
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
