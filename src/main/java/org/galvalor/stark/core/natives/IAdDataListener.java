package org.galvalor.stark.core.natives;

import org.json.JSONException;

/**
 * Provide for first layer of PlacementID
 */

public interface IAdDataListener {
    /**
     * Parses the placement id out of the ad source's JSON class data.
     * */
    String onParseJsonParameter(String Json) throws JSONException;

}
