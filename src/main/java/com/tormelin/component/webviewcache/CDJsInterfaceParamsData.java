package com.tormelin.component.webviewcache;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.Map;

/**
 * One request of a web page through the bridge, as JSON: its id and parameters, and the answer
 * data sent back under the same id.
 */
public class CDJsInterfaceParamsData {
    private String requestId;
    private JsonObject params;
    private Map<String, Object> respData;

    public String getRequestId() {
        return requestId;
    }

    public JSONObject getParamsJson() {
        try {
            return params == null ? new JSONObject() : new JSONObject(params.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public Map<String, Object> getRespData() {
        return respData;
    }

    public void setRespData(Map<String, Object> respData) {
        this.respData = respData;
    }

    /** The answer carries the id and the data, not the parameters again. */
    public void clearParams() {
        params = null;
    }

    public String toJsonStr() {
        return new Gson().toJson(this);
    }
}
