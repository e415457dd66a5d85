/*
 * A per-placement store of loaded ads, keyed by placement id and then by ad key, that hands out
 * ads by weight. putAd re-sorts a placement's ads from highest to lowest weight and drops invalid
 * ones. The take methods scan in that order and remove what they return, so callers get the
 * heaviest valid ad first. The class does not synchronize access, and one pool's maps are shared
 * by all of its callers.
 */
package org.galvalor.stark.core.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.galvalor.stark.core.BaseAd;

public class AdPool<Ad extends BaseAd> {
    private HashMap<String, LinkedHashMap<String, Ad>> adsByPlacement = new HashMap<>();

    /**
     * Reports whether any valid ad with at least minWeight exists, without removing anything.
     */
    public boolean hasAdWithMinWeight(String placementId, int minWeight) {
        LinkedHashMap<String, Ad> ads = adsByPlacement.get(placementId);
        if (ads == null || ads.isEmpty()) {
            return false;
        }

        Ad ad;
        for (Map.Entry<String, Ad> entry : ads.entrySet()) {
            ad = entry.getValue();
            if (ad.isValidAd()) {
                if (ad.getWeight() >= minWeight) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first valid ad, in map order, whose weight is at least minWeight, and removes
     * only that entry; lighter or invalid ads stay. With weights 5, 3, 1 and minWeight 2 it
     * returns the 5 ad; with minWeight 6 it returns null and leaves the pool unchanged.
     */
    public Ad takeAdWithMinWeight(String placementId, int minWeight) {
        LinkedHashMap<String, Ad> ads = adsByPlacement.get(placementId);
        if (ads == null || ads.isEmpty()) {
            return null;
        }

        Ad ad;
        Iterator<Map.Entry<String, Ad>> iterator = ads.entrySet().iterator();
        while (iterator.hasNext()) {
            ad = iterator.next().getValue();
            if (ad != null && ad.isValidAd()) {
                if (ad.getWeight() >= minWeight) {
                    iterator.remove();
                    return ad;
                }
            }
        }
        return null;
    }

    public Ad takeValidAd(String placementId) {
        LinkedHashMap<String, Ad> ads = adsByPlacement.get(placementId);
        if (ads == null || ads.isEmpty()) {
            return null;
        }

        Ad ad;
        for (Iterator<Map.Entry<String, Ad>> iterator = ads.entrySet().iterator(); iterator.hasNext(); ) {
            ad = iterator.next().getValue();
            // Each entry is removed before it is checked, so null or invalid ads passed on the way
            // to the first valid one are discarded, not kept.
            iterator.remove();
            if (ad != null && ad.isValidAd()) {
                return ad;
            }
        }

        return null;
    }

    /**
     * Selects and removes exactly as takeAdWithMinWeight does.
     */
    public Ad removeAdWithMinWeight(String placementId, int minWeight) {
        LinkedHashMap<String, Ad> ads = adsByPlacement.get(placementId);
        if (ads == null || ads.isEmpty()) {
            return null;
        }

        Ad ad;
        Iterator<Map.Entry<String, Ad>> iterator = ads.entrySet().iterator();
        while (iterator.hasNext()) {
            ad = iterator.next().getValue();
            if (ad != null && ad.isValidAd()) {
                if (ad.getWeight() >= minWeight) {
                    iterator.remove();
                    return ad;
                }
            }
        }
        return null;
    }

    public void putAd(String placementId, String adKey, Ad ad) {
        LinkedHashMap<String, Ad> ads = adsByPlacement.get(placementId);
        // The first ad for a placement is stored without sorting or a validity check; each later
        // put sorts and filters the whole placement.
        if (ads == null) {
            ads = new LinkedHashMap<>();
            ads.put(adKey, ad);
            adsByPlacement.put(placementId, ads);
        } else {
            // Putting an existing key replaces its ad but keeps the old position until the sort
            // below reorders it.
            ads.put(adKey, ad);
            sortAdsByWeight(placementId, ads);
        }
    }

    /**
     * Builds a new LinkedHashMap in descending weight order, skipping null or invalid ads, and
     * stores it for the placement, so the map passed in is no longer the stored one afterward.
     */
    private void sortAdsByWeight(String placementId, LinkedHashMap<String, Ad> ads) {
        LinkedHashMap<String, Ad> result = new LinkedHashMap<>();
        List<Map.Entry<String, Ad>> entryList = new ArrayList<>(ads.entrySet());

        Collections.sort(entryList, new Comparator() {
            @Override
            public int compare(Object entry1, Object entry2) {
                return compareEntries((Map.Entry<String, Ad>) entry1, (Map.Entry<String, Ad>) entry2);
            }

            public int compareEntries(Map.Entry<String, Ad> entry1, Map.Entry<String, Ad> entry2) {
                // Subtracting entry1's weight from entry2's gives descending order, and
                // Collections.sort is stable, so equal weights keep insertion order; weights 3, 7,
                // 3 become 7, 3, 3 with the two 3s in their original order.
                return Integer.valueOf(entry2.getValue().getWeight()) - Integer.valueOf(entry1.getValue().getWeight());
            }
        });

        String keyItem;
        Ad ad;
        for (Map.Entry<String, Ad> entry : entryList) {
            keyItem = entry.getKey();
            ad = entry.getValue();
            if (ad == null || !ad.isValidAd()) {
                continue;
            }
            result.put(keyItem, ad);
        }
        adsByPlacement.put(placementId, result);
    }

    /**
     * Returns null when the placement has no ads, but an empty list when it has only invalid ones;
     * the result is a new list in pool order, and nothing is removed.
     */
    public ArrayList<Ad> getValidAds(String placementId) {
        LinkedHashMap<String, Ad> ads = adsByPlacement.get(placementId);
        if (ads == null || ads.isEmpty()) {
            return null;
        }

        ArrayList<Ad> validAds = new ArrayList<>();
        Ad ad;
        for (Map.Entry<String, Ad> entry : ads.entrySet()) {
            ad = entry.getValue();
            if (ad != null && ad.isValidAd()) {
                validAds.add(ad);
            }
        }

        return validAds;
    }
}
