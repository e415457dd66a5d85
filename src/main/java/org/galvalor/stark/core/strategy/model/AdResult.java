package org.galvalor.stark.core.strategy.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A strategy server's answer: its header (result, code, message, log id) and one placement info
 * per requested placement id (null where the server sent none).
 */
public class AdResult {
    private int result;
    private int code;
    private String msg;
    private String logId;
    private final Map<String, AdPlacementInfo> placementInfos = new HashMap<>();

    public void setResult(int result) {
        this.result = result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getLogId() {
        return logId;
    }

    public boolean isFailed() {
        return result != 1;
    }

    public void putPlacementInfo(String placementId, AdPlacementInfo info) {
        placementInfos.put(placementId, info);
    }

    public Map<String, AdPlacementInfo> getPlacementInfos() {
        return placementInfos;
    }
}
