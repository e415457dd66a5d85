/*
 * Constants for analytics events: int ids passed as the event type to
 * StarkEventsReporter.logEvent, and string keys for the Bundle entries of those events. In this
 * document, keys ending in _s are written with putString and take_l is written with putLong.
 */
package org.galvalor.stark.core.bodensee;

public class EventsKey {
    /**
     * Int event ids; only XBI_STARK_SDK_EVENT_STARK_DEBUG is used in this document, by
     * AdEventsTracker.
     */
    public static final int XBI_STARK_SOURCE_FILL = 0x4021A75;
    public static final int XBI_STARK_UNIT_FILL = 0x4021B75;
    public static final int XBI_STARK_IMPRESSION = 0x4021975;
    public static final int XBI_STARK_IMAGE_LOAD = 0x4021875;
    public static final int XBI_STARK_CLICK = 0x4021675;
    public static final int XBI_STARK_CLOSE = 0x5025775;
    public static final int XBI_STARK_REWARD = 0x5025975;
    public static final int XBI_STARK_CONFIG_FILL = 0x5026475;
    public static final int XBI_STARK_SDK_EVENT_STARK_DEBUG = 0x402BC75;

    // Config event
    public static final String XBI_STARK_CONFIG_REQUEST_ADPOS_ID_STRING = "adpos_id_s";
    /**
     * These config keys have the same string values as EVENT_KEY_ADPOSITION_ID and
     * EVENT_KEY_STRATEGY_TYPE below, so either constant writes the same Bundle entry.
     */
    public static final String XBI_STARK_CONFIG_REQUEST_STRATEGY_TYPE_STRING = "strategy_type_s";
    
    // Debug Events
    public static final String XBI_STARK_SDK_EVENT_STARK_DEBUG_NAME_STRING = "name_s";
    /**
     * The debug session id, type and result code keys have the same values as
     * EVENT_KEY_SESSION_ID, EVENT_KEY_AD_TYPE and EVENT_KEY_RESULT_CODE; if both are used in one
     * Bundle, the later put replaces the earlier one.
     */
    public static final String XBI_STARK_SDK_EVENT_STARK_DEBUG_SESSION_ID_STRING = "session_id_s";
    /**
     * The seven keys from action to flag are filled by position from logStarkDebugEvent's values,
     * indexes 0 to 6, in the order declared here.
     */
    public static final String XBI_STARK_SDK_EVENT_STARK_DEBUG_ACTION_STRING = "action_s";
    public static final String XBI_STARK_SDK_EVENT_STARK_DEBUG_TYPE_STRING = "type_s";
    public static final String XBI_STARK_SDK_EVENT_STARK_DEBUG_TEXT_STRING = "text_s";
    public static final String XBI_STARK_SDK_EVENT_STARK_DEBUG_FROM_SOURCE_STRING = "from_source_s";
    public static final String XBI_STARK_SDK_EVENT_STARK_DEBUG_TO_DESTINATION_STRING = "to_destination_s";
    public static final String XBI_STARK_SDK_EVENT_STARK_DEBUG_RESULT_CODE_STRING  = "result_code_s";
    public static final String XBI_STARK_SDK_EVENT_STARK_DEBUG_FLAG_STRING  = "flag_s";

    // Extra Key
    public static final String EVENT_KEY_STARK_VERSION = "stark_version_l";
    public static final String EVENT_KEY_SOURCE_ID = "source_id_s";
    public static final String EVENT_KEY_SOURCE_LEVEL = "priority_s";
    public static final String EVENT_KEY_SOURCE_INDEX = "weight_l";
    public static final String EVENT_KEY_SOURCE_TIMEOUT = "source_timeout_l";
    public static final String EVENT_KEY_SESSION_ID = "session_id_s";
    public static final String EVENT_KEY_UNIT_ID = "unit_id_s";
    public static final String EVENT_KEY_UNIT_PREPARE_ICON = "unit_prepare_icon_l";
    public static final String EVENT_KEY_UNIT_PREPARE_BANNER = "unit_prepare_banner_l";
    public static final String EVENT_KEY_RESULT_CODE = "result_code_s";
    public static final String EVENT_KEY_RESULT_INFO = "result_info_s";

    public static final String EVENT_KEY_SOURCE_REQUEST_NUM = "source_request_num_l";
    public static final String EVENT_KEY_UNIT_REQUEST_NUM = "unit_request_num_l";

    public static final String EVENT_KEY_UNIT_BEST_WAITING = "unit_best_waiting_l";

    public static final String EVENT_KEY_UNIT_REQUEST_TYPE = "unit_request_type_l";

    // FB Debug
    public static final String EVENT_KEY_TAKE = "take_l";

    public static final String EVENT_KEY_AD_ID = "ad_id_s";
    public static final String EVENT_KEY_PLACEMENT_ID = "placement_id_s";
    public static final String EVENT_KEY_BUCKET_ID = "bucket_id_s";
    public static final String EVENT_KEY_MEDIATION_ID = "mediation_id_s";
    public static final String EVENT_KEY_STRATEGY_TYPE = "strategy_type_s";
    public static final String EVENT_KEY_AD_TYPE = "type_s";
    public static final String EVENT_KEY_STYLE = "style_s";
    public static final String EVENT_KEY_ADPOSITION_ID = "adpos_id_s";
    public static final String EVENT_KEY_OFFER_RESOURCE_ID = "offer_resource_id_s";
    public static final String EVENT_KEY_FILL_COUNT = "fill_count_l";

    /**
     * These keys match the AnalyzeData fields advertiser, pkg, bid_price and charge_price.
     */
    public static final String EVENT_KEY_ADVERTISER_STRING = "advertiser_s";
    public static final String EVENT_KEY_PKG_STRING = "pkg_s";
    public static final String EVENT_KEY_BID_PRICE_STRING = "bid_price_s";
    public static final String EVENT_KEY_CHARGE_PRICE_STRING = "charge_price_s";

    public static final String EVENT_KEY_CONFIG_RESULT_CODE = "config_result_code_s";
}
