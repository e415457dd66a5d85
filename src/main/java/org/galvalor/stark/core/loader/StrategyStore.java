/*
 * Stores ad placement strategies in the UnitStrategy table and rebuilds them on read.
 * saveStrategies uses toContentValues to flatten each AdPlacementInfo into rows, one per offer or
 * a single offer-less row, and writes them in one transaction. queryStrategies reads rows through
 * readStrategy, merges rows of the same position into a PositionStrategies, and buildResult
 * regroups its offers into echelons sorted by level and index. Rows with source type "1" act as
 * cached offers: cache mode updates them in place and reads them selectively, and clearResponse
 * blanks them. Public methods are synchronized on the singleton and share one SQLiteDatabase whose
 * opens and closes are counted, so each openDatabase call must be paired with closeDatabase.
 */
package org.galvalor.stark.core.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.galvalor.stark.core.strategy.model.AdOffer;
import org.galvalor.stark.core.strategy.model.AdPlacementInfo;
import org.galvalor.stark.core.strategy.model.NativeElement;
import org.galvalor.stark.core.util.JsonListUtils;

public class StrategyStore {
    private static volatile StrategyStore instance;
    private StrategyDbHelper dbHelper;
    /**
     * Counts openDatabase calls not yet matched by closeDatabase; the shared handle is closed only
     * when this reaches zero.
     */
    private AtomicInteger openCount = new AtomicInteger(0);

    private SQLiteDatabase database;

    /**
     * The constructor opens the database without a matching close, so openCount stays at one or
     * more afterwards and the later closeDatabase calls leave the shared handle open.
     */
    private StrategyStore(Context context) {
        dbHelper = StrategyDbHelper.getInstance(context.getApplicationContext());
        openDatabase();
    }

    /**
     * Double-checked locking on the volatile field makes one store per process.
     */
    public static StrategyStore getInstance(Context context) {
        if (instance == null) {
            synchronized (StrategyStore.class) {
                if (instance == null) {
                    instance = new StrategyStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Replace mode: every listed position loses its old rows before the new ones are inserted.
     */
    public synchronized long saveStrategies(Map<String, AdPlacementInfo> strategies) {
        return saveStrategies(strategies, false);
    }

    /**
     * Returns -1 for a null or empty map, otherwise the sum of the row ids returned by the
     * inserts, not a row count: inserting rows 10 and 11 gives 21, updates add nothing, and a
     * failed insert adds -1. All writes run in one transaction, so an exception rolls every
     * position back.
     */
    public synchronized long saveStrategies(Map<String, AdPlacementInfo> strategies, boolean isCacheStrategy) {
        if (strategies == null || strategies.size() == 0) {
            return -1;
        }
        long index = 0;
        SQLiteDatabase db = openDatabase();
        db.beginTransaction();
        try {

        for (Map.Entry<String, AdPlacementInfo> entry : strategies.entrySet()) {
            String adPositionId = entry.getKey();
            AdPlacementInfo strategy = entry.getValue();

            // In replace mode a null strategy still clears the position, since the delete runs
            // before toContentValues returns null and the loop skips it.
            if (!isCacheStrategy) {
                db.delete(StrategyDbHelper.TABLE_NAME,
                        StrategyDbHelper.COL_AD_POSITION_ID + "=?", new String[]{adPositionId});
            }
            // In cache mode only a null strategy deletes, and only the cached rows (source type
            // "1"); rows of other source types are kept.
            if (strategy == null && isCacheStrategy) {
                db.delete(StrategyDbHelper.TABLE_NAME,
                        StrategyDbHelper.COL_AD_POSITION_ID + "=? and " + StrategyDbHelper.COL_SOURCE_TYPE + "=?",
                        new String[]{adPositionId, "1"});
            }

            // Null for a null strategy, and empty when every echelon is null or empty, in which
            // case nothing is written for this position.
            List<ContentValues> items = toContentValues(strategy);
            if (items == null || items.size() == 0) {
                continue;
            }
            for (ContentValues values : items) {
                if (isCacheStrategy) {
                    // Update the cached offer in place; insert it with the strategy columns only when no row matched
                    values.put(StrategyDbHelper.COL_OFFER_CREATED_TIME_IN_MS, System.currentTimeMillis());
                    // Position-level columns are lifted out before the update so an existing
                    // cached row keeps its own echelon placement, creation time, interval and
                    // strategy ids; they are put back only if the offer has to be inserted. The
                    // two long values are unboxed directly, which relies on toContentValues always
                    // putting creation time and interval.
                    Integer echelonLevel = values.getAsInteger(StrategyDbHelper.COL_ECHELON_LEVEL);
                    Integer indexInEchelon = values.getAsInteger(StrategyDbHelper.COL_INDEX_IN_ECHELON);
                    long createdTimeInMS = values.getAsLong(StrategyDbHelper.COL_CREATE_TIME_IN_MS);
                    long interval = values.getAsLong(StrategyDbHelper.COL_INTERVAL);
                    String strategyId = values.getAsString(StrategyDbHelper.COL_STRATEGY_ID);
                    String polarisStrategyId = values.getAsString(StrategyDbHelper.COL_POLARIS_STRATEGY_ID);
                    values.remove(StrategyDbHelper.COL_ECHELON_LEVEL);
                    values.remove(StrategyDbHelper.COL_INDEX_IN_ECHELON);
                    values.remove(StrategyDbHelper.COL_CREATE_TIME_IN_MS);
                    values.remove(StrategyDbHelper.COL_INTERVAL);
                    values.remove(StrategyDbHelper.COL_STRATEGY_ID);
                    values.remove(StrategyDbHelper.COL_POLARIS_STRATEGY_ID);
                    String adId = values.getAsString(StrategyDbHelper.COL_AD_ID);
                    // Matches cached rows of this position whose ad id equals the offer's ad id or
                    // is the literal text "null"; every matched row also gets the offer created
                    // time set above.
                    int updateRow = db.update(
                            StrategyDbHelper.TABLE_NAME,
                            values,
                            StrategyDbHelper.COL_AD_POSITION_ID + "=? and "
                                    + StrategyDbHelper.COL_SOURCE_TYPE + "=? and ("
                                    + StrategyDbHelper.COL_AD_ID + "=? or "
                                    + StrategyDbHelper.COL_AD_ID + "=?)",
                            new String[]{adPositionId, "1", adId, "null"});
                    // No cached row matched, so the offer becomes a new row carrying the restored
                    // position-level columns.
                    if (updateRow == 0) {
                        if (echelonLevel != null) {
                            values.put(StrategyDbHelper.COL_ECHELON_LEVEL, echelonLevel);
                        }
                        if (indexInEchelon != null) {
                            values.put(StrategyDbHelper.COL_INDEX_IN_ECHELON, indexInEchelon);
                        }
                        values.put(StrategyDbHelper.COL_CREATE_TIME_IN_MS, createdTimeInMS);
                        values.put(StrategyDbHelper.COL_INTERVAL, interval);
                        values.put(StrategyDbHelper.COL_STRATEGY_ID, strategyId);
                        values.put(StrategyDbHelper.COL_POLARIS_STRATEGY_ID, polarisStrategyId);

                        index += db.insert(StrategyDbHelper.TABLE_NAME, null, values);
                    }
                } else {
                    index += db.insert(StrategyDbHelper.TABLE_NAME, null, values);
                }
            }
        }
        // Reached only when no exception escaped the loop; otherwise endTransaction rolls back.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Pairs with the openDatabase call at the start, also when an exception propagates.
            closeDatabase();
        }
        return index;
    }

    /**
     * Blanks the res column of cached rows (source type "1") for the position whose ad id matches
     * adId or is the text "null", and returns the number of rows changed. Cache-mode reads go
     * through readStrategy, which drops rows whose res yields no native elements.
     */
    public synchronized long clearResponse(String posId, String adId) {
        SQLiteDatabase db = openDatabase();
        int row = db.update(StrategyDbHelper.TABLE_NAME, getEmptyValues(), StrategyDbHelper.COL_AD_POSITION_ID + "=? and "
                        + StrategyDbHelper.COL_SOURCE_TYPE + "=? and ("
                        + StrategyDbHelper.COL_AD_ID + "=? or "
                        + StrategyDbHelper.COL_AD_ID + "=?)",
                new String[]{posId, "1", adId, "null"});
        closeDatabase();
        return row;
    }

    /**
     * Only res is overwritten, so the offer's other columns stay as they were.
     */
    private ContentValues getEmptyValues() {
        ContentValues values = new ContentValues();
        values.put(StrategyDbHelper.COL_RES, "");
        return values;
    }

    public synchronized Map<String, AdPlacementInfo> queryStrategies(String requestId, String... posIds) {
        return queryStrategies(requestId, false, posIds);
    }

    /**
     * Returns null for no ids and an empty map when no row qualifies. The WHERE clause ORs one
     * placeholder per id: for ids a and b, replace mode gives "adPositionId=? OR adPositionId=?"
     * with arguments [a, b].
     */
    public synchronized Map<String, AdPlacementInfo> queryStrategies(String requestId, boolean isReadCache, String... posIds) {
        if (posIds == null || posIds.length == 0) {
            return null;
        }
        StringBuilder condition = new StringBuilder(posIds.length * 3);
        for (int i = 0; i < posIds.length; i++) {
            condition.append(StrategyDbHelper.COL_AD_POSITION_ID).append("=?");
            if (i != posIds.length - 1) {
                condition.append(" OR ");
            }
        }
        String[] ids;
        if (isReadCache) {
            // Cache mode wraps the OR list in parentheses before appending the source-type test,
            // since AND binds tighter than OR. For a and b it becomes "(adPositionId=? OR
            // adPositionId=?) AND sourceType=?" with [a, b, "1"]; without the parentheses only the
            // last id would be limited to source "1".
            condition.insert(0, '(').append(')');
            condition.append(" AND ").append(StrategyDbHelper.COL_SOURCE_TYPE).append("=?");
            List<String> idList = JsonListUtils.toArrayList(posIds);
            idList.add("1");
            ids = idList.toArray(new String[idList.size()]);
        } else {
            ids = posIds;
        }

        SQLiteDatabase db = openDatabase();

        Cursor cursor = db.query(StrategyDbHelper.TABLE_NAME, null,
                condition.toString(), isReadCache ? ids : posIds,
                null, null, null);
        Map<String, AdPlacementInfo> adPlacements = new HashMap<>();

        PositionStrategies ps;
        Map<String, PositionStrategies> records = new HashMap<>();
        // The first row of a position supplies its position-level fields; each later row of that
        // position contributes only its offer through addStrategy.
        while (cursor.moveToNext()) {
            ps = readStrategy(cursor, isReadCache);
            if (ps == null) {
                continue;
            }
            PositionStrategies oldPs = records.get(ps.positionId);
            if (oldPs != null) {
                oldPs.addStrategy(ps);
                continue;
            }
            records.put(ps.positionId, ps);
        }

        // Cursor and database are released before results are built, since buildResult needs no
        // database.
        cursor.close();
        closeDatabase();

        // Results are keyed by the requested ids. A position with no readable row is absent from
        // the map, and each built result is marked with data type "2".
        for (String posId : posIds) {
            ps = records.get(posId);
            if (ps != null) {
                adPlacements.put(posId, ps.buildResult(requestId, "2"));
            }
        }
        return adPlacements;
    }

    /**
     * Turns one row into a PositionStrategies holding the position-level fields and, when the row
     * has an ad id, one AdOffer. Returns null for a null cursor, for an empty position id, or in
     * cache mode for a row whose res parses to no native elements, so such rows never reach the
     * result.
     */
    private synchronized PositionStrategies readStrategy(Cursor cursor, boolean hasResponse) {
        if (cursor == null) {
            return null;
        }
        String adPositionId = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_AD_POSITION_ID));
        String adId = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_AD_ID));

        if (TextUtils.isEmpty(adPositionId)) {
            return null;
        }
        String res = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_RES));
        JSONArray jsonArray = JsonListUtils.parseJsonArray(res);
        List<NativeElement> resCodeList = AdResponseParser.parseNativeElements(jsonArray);
        if (hasResponse && (resCodeList == null || resCodeList.size() == 0)) {
            return null;
        }

        String sessionId = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_SESSION_ID));
        int echelonLevel = cursor.getInt(cursor.getColumnIndex(StrategyDbHelper.COL_ECHELON_LEVEL));
        int indexInEchelon = cursor.getInt(cursor.getColumnIndex(StrategyDbHelper.COL_INDEX_IN_ECHELON));
        long createTimeInMS = cursor.getLong(cursor.getColumnIndex(StrategyDbHelper.COL_CREATE_TIME_IN_MS));
        long offerCreateTimeInMS = cursor.getLong(cursor.getColumnIndex(StrategyDbHelper.COL_OFFER_CREATED_TIME_IN_MS));
        long interval = cursor.getLong(cursor.getColumnIndex(StrategyDbHelper.COL_INTERVAL));
        long expiredTime = cursor.getLong(cursor.getColumnIndex(StrategyDbHelper.COL_EXPIRED_TIME));
        String sourceType = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_SOURCE_TYPE));
        String actClassName = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_CLASS_DATA));
        String adapterClassName = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_CLASS_NAME));
        String clickTrackingList = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_CLICK_TRACKING));
        String impressionTrackingList = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_IMPRESSION_TRACKING));
        String noFillingTrackingList = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_NO_FILLING_TRACKING));
        String downloadUrl = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_DOWNLOAD_URL));
        String clickUrl = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_CLICK_URL));
        String deepLink = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_DEEP_LINK));
        String pkgName = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_PACKAGE_NAME));
        String contentType = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_CONTENT_TYPE));
        String polarisPlacementType = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_AD_TYPE));
        String bucketId = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_BUCKET_ID));
        String resCode = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_RES_CODE));
        String resMsg = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_RES_MSG));
        int weight = cursor.getInt(cursor.getColumnIndex(StrategyDbHelper.COL_WEIGHT));
        String strategyId = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_STRATEGY_ID));
        String polarisStrategyId = cursor.getString(cursor.getColumnIndex(StrategyDbHelper.COL_POLARIS_STRATEGY_ID));

        PositionStrategies strategies = new PositionStrategies(adPositionId);
        strategies.createdTimeInMS = createTimeInMS;
        strategies.resCode = resCode;
        strategies.resMsg = resMsg;
        strategies.interval = interval;
        strategies.requestId = sessionId;
        strategies.strategyId = strategyId;
        strategies.polarisStrategyId = polarisStrategyId;

        // An empty ad id marks the offer-less row that toContentValues writes for a strategy
        // without echelons; only position-level fields are returned.
        if (TextUtils.isEmpty(adId)) {
            return strategies;
        }

        AdOffer strategy = new AdOffer();
        strategy.setAdId(adId);
        strategy.setEchelonLevel(echelonLevel);
        strategy.setIndexInEchelon(indexInEchelon);
        strategy.setExpiredTime(expiredTime);
        strategy.setCreatedTimeInMS(createTimeInMS);
        strategy.setOfferCreatedTimeInMS(offerCreateTimeInMS);
        strategy.setSourceType(sourceType);
        strategy.setClassData(actClassName);
        strategy.setClassName(adapterClassName);
        strategy.setClassInfo(adapterClassName, actClassName);
        // Tracking lists are stored as JSON strings by toContentValues and parsed back into lists
        // here.
        strategy.setClickTrackings(JsonListUtils.parseStringList(clickTrackingList));
        strategy.setImpressionTrackings(JsonListUtils.parseStringList(impressionTrackingList));
        strategy.setNoFillingTrackings(JsonListUtils.parseStringList(noFillingTrackingList));
        strategy.setClickUrl(clickUrl);
        strategy.setDeepLink(deepLink);
        strategy.setDownloadUrl(downloadUrl);
        strategy.setPackageName(pkgName);
        strategy.setContentType(contentType);
        strategy.setAdType(polarisPlacementType);
        strategy.setResCodes(resCodeList);
        strategy.setBucketId(bucketId);
        strategy.setWeight(weight);

        strategies.addOffer(strategy);
        return strategies;
    }

    /**
     * Produces one row per offer, each repeating the strategy's position-level fields, or a single
     * offer-less row with an empty ad id when there are no echelons at all. The result code is
     * stored as "0" when there is no error, otherwise as the error's code and message, and
     * buildResult turns any code other than "0" back into an error. Null or empty echelons are
     * skipped, so a strategy whose echelons are all empty yields an empty list.
     */
    private synchronized List<ContentValues> toContentValues(AdPlacementInfo strategyResult) {
        if (strategyResult == null) {
            return null;
        }
        List<ContentValues> contentValuesList = new ArrayList<>();
        List<List<AdOffer>> list = strategyResult.getEchelons();
        if (list == null || list.size() == 0) {
            ContentValues values = new ContentValues();
            values.put(StrategyDbHelper.COL_AD_POSITION_ID, strategyResult.getPositionId());
            // This row sets no source type, so cache-mode reads, which require source type "1",
            // never return it.
            values.put(StrategyDbHelper.COL_AD_ID, "");
            values.put(StrategyDbHelper.COL_CREATE_TIME_IN_MS, strategyResult.getCreatedTimeInMS());
            values.put(StrategyDbHelper.COL_INTERVAL, strategyResult.getInterval());
            values.put(StrategyDbHelper.COL_STRATEGY_ID, strategyResult.getStrategyId());
            values.put(StrategyDbHelper.COL_POLARIS_STRATEGY_ID, strategyResult.getPolarisStrategyId());
            values.put(StrategyDbHelper.COL_SESSION_ID, strategyResult.getSessionId());
            if (strategyResult.error == null) {
                values.put(StrategyDbHelper.COL_RES_CODE, "0");
            } else {
                ResCode resCode = strategyResult.error;
                values.put(StrategyDbHelper.COL_RES_CODE, resCode.code);
                values.put(StrategyDbHelper.COL_RES_MSG, resCode.message);
            }
            contentValuesList.add(values);
            return contentValuesList;
        }

        for (List<AdOffer> strategies : list) {
            if (strategies == null || strategies.size() == 0) {
                continue;
            }
            for (AdOffer strategy : strategies) {
                ContentValues values = new ContentValues();
                values.put(StrategyDbHelper.COL_AD_POSITION_ID, strategyResult.getPositionId());
                values.put(StrategyDbHelper.COL_CREATE_TIME_IN_MS, strategyResult.getCreatedTimeInMS());
                if (strategyResult.error == null) {
                    values.put(StrategyDbHelper.COL_RES_CODE, "0");
                } else {
                    ResCode resCode = strategyResult.error;
                    values.put(StrategyDbHelper.COL_RES_CODE, resCode.code);
                    values.put(StrategyDbHelper.COL_RES_MSG, resCode.message);
                }
                values.put(StrategyDbHelper.COL_INTERVAL, strategyResult.getInterval());
                values.put(StrategyDbHelper.COL_STRATEGY_ID, strategyResult.getStrategyId());
                values.put(StrategyDbHelper.COL_POLARIS_STRATEGY_ID, strategyResult.getPolarisStrategyId());
                values.put(StrategyDbHelper.COL_SESSION_ID, strategyResult.getSessionId());

                //offer
                values.put(StrategyDbHelper.COL_AD_ID, strategy.getAdId());
                values.put(StrategyDbHelper.COL_ECHELON_LEVEL, strategy.getEchelonLevel());
                values.put(StrategyDbHelper.COL_INDEX_IN_ECHELON, strategy.getIndexInEchelon());
                values.put(StrategyDbHelper.COL_EXPIRED_TIME, strategy.getExpiredTime());
                values.put(StrategyDbHelper.COL_SOURCE_TYPE, strategy.getSourceType());
                values.put(StrategyDbHelper.COL_CLASS_DATA, strategy.getClassData());
                values.put(StrategyDbHelper.COL_CLASS_NAME, strategy.getClassName());
                values.put(StrategyDbHelper.COL_CLICK_TRACKING, JsonListUtils.toJsonString(strategy.getClickTrackings()));
                values.put(StrategyDbHelper.COL_IMPRESSION_TRACKING, JsonListUtils.toJsonString(strategy.getImpressionTrackings()));
                values.put(StrategyDbHelper.COL_NO_FILLING_TRACKING, JsonListUtils.toJsonString(strategy.getNoFillingTrackings()));
                values.put(StrategyDbHelper.COL_DOWNLOAD_URL, strategy.getDownloadUrl());
                values.put(StrategyDbHelper.COL_CLICK_URL, strategy.getClickUrl());
                values.put(StrategyDbHelper.COL_DEEP_LINK, strategy.getDeepLink());
                values.put(StrategyDbHelper.COL_PACKAGE_NAME, strategy.getPackageName());
                values.put(StrategyDbHelper.COL_CONTENT_TYPE, strategy.getContentType());
                values.put(StrategyDbHelper.COL_AD_TYPE, strategy.getAdType());
                // readStrategy parses this column back into native elements and, in cache mode,
                // drops the row when none result.
                values.put(StrategyDbHelper.COL_RES, strategy.getResJson());
                values.put(StrategyDbHelper.COL_BUCKET_ID, strategy.getBucketId());
                values.put(StrategyDbHelper.COL_WEIGHT, strategy.getWeight());

                contentValuesList.add(values);
            }
        }
        return contentValuesList;
    }

    /**
     * The first open after the count was zero fetches the writable database. A handle found
     * closed, for any reason, is fetched again before being returned.
     */
    private synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            database = dbHelper.getWritableDatabase();
        }
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * Decrements the count and closes the shared handle only when no open remains: two opens
     * followed by two closes close it on the second close.
     */
    private synchronized void closeDatabase() {
        int result = openCount.decrementAndGet();
        if (result <= 0 && database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Accumulator for one position: the position-level fields of its first row plus the offers of
     * all its rows, later regrouped by buildResult.
     */
    private static class PositionStrategies {
        String positionId;
        long createdTimeInMS;
        long interval;
        String resCode;
        String resMsg;
        String requestId;
        String strategyId;
        String polarisStrategyId;

        private List<AdOffer> strategies;

        PositionStrategies(String positionId) {
            this.positionId = positionId;
            strategies = new ArrayList<>();
        }

        void addOffer(AdOffer offer) {
            strategies.add(offer);
        }

        List<AdOffer> getStrategies() {
            return strategies;
        }

        /**
         * Merges only the other instance's offers; its position-level fields are ignored.
         */
        void addStrategy(PositionStrategies newStrategy) {
            if (newStrategy == null) {
                return;
            }
            List<AdOffer> strategies = newStrategy.getStrategies();
            if (strategies == null || strategies.size() == 0) {
                return;
            }
            this.strategies.addAll(strategies);
        }

        /**
         * The session id is the given requestId when non-empty, otherwise the one stored with the
         * rows. Any stored result code other than "0", null included, becomes an error.
         */
        AdPlacementInfo buildResult(String requestId, String dataType) {
            AdPlacementInfo strategyResult = new AdPlacementInfo(positionId);
            strategyResult.setInterval(interval);
            strategyResult.setStrategyId(strategyId);
            strategyResult.setPolarisStrategyId(polarisStrategyId);
            strategyResult.setCreatedTimeInMS(createdTimeInMS);
            strategyResult.setSessionId(TextUtils.isEmpty(requestId) ? this.requestId : requestId);
            if (!"0".equals(resCode)) {
                ResCode code = new ResCode(resCode, resMsg);
                strategyResult.error = code;
            }
            strategyResult.setDataType(dataType);
            // Offers are bucketed by echelon level, the levels are sorted ascending, and each
            // bucket is sorted by index. Offers with (level, index) of (2,0), (1,1), (1,0) become
            // the echelons [(1,0), (1,1)] then [(2,0)]. Gaps between levels collapse, so levels 1
            // and 3 become consecutive echelons.
            if (strategies != null && strategies.size() > 0) {
                Map<Integer, List<AdOffer>> map = new HashMap<>();
                List<Integer> levelList = new ArrayList<>();
                for (AdOffer s : strategies) {
                    int level = s.getEchelonLevel();
                    List<AdOffer> list = map.get(level);
                    if (list == null) {
                        list = new ArrayList<>();
                        map.put(level, list);
                    }
                    if (!levelList.contains(level)) {
                        levelList.add(level);
                    }
                    list.add(s);
                }

                Collections.sort(levelList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer o1, Integer o2) {
                        return o1 - o2;
                    }
                });

                Comparator<AdOffer> comparator = new Comparator<AdOffer>() {
                    @Override
                    public int compare(AdOffer o1, AdOffer o2) {
                        return o1.getIndexInEchelon() - o2.getIndexInEchelon();
                    }
                };

                for (Integer level : levelList) {
                    List<AdOffer> list = map.get(level);
                    Collections.sort(list, comparator);
                    strategyResult.addEchelon(list);
                }
            }
            return strategyResult;
        }
    }
}
