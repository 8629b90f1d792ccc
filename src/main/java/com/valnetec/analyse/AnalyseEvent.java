/*
 * Holds one recorded event and turns it into the JSON object that is uploaded; its timestamp in
 * seconds and the network type are captured when it is built.
 */
package com.valnetec.analyse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyseEvent {
	
	public String eventId = "";
	
	private String label = "";
	
	private Map<String, Object> params = null;
	
	public long timestamp; 
	
	public boolean highLevel = false;
	
	private String networkState = "";
	
	public boolean isBegin = false;
	
	public boolean isEnd = false;
	
	public long duration = 0;
    
    private JSONObject account = null;
    
    /**
     * Because this is static, every event serialized in one process shares the session id taken
     * from the clock at the first toJson call.
     */
    private static String sessionId = null;
	
	AnalyseEvent(String id, String label, Map<String, Object> params, JSONObject account, boolean highLevel) {
		eventId = id;
		this.label = label;
		this.params = params;
		timestamp = System.currentTimeMillis()/1000;
		networkState = NetworkState.getNetworkType();
		this.highLevel = highLevel;
		this.account = account;
	}
	
	public final JSONObject toJson() throws JSONException, UnsupportedEncodingException {
		JSONObject obj = new JSONObject();
		// Only the event id is URL-encoded; the label and network state are written unchanged.
		obj.put("e", URLEncoder.encode(eventId, "UTF-8"));
		obj.put("lb", label);
		obj.put("t", String.valueOf(timestamp));
		obj.put("n", networkState);
		obj.put("d", String.valueOf(duration));
		if (sessionId == null) {
			sessionId = String.valueOf(System.currentTimeMillis() / 1000);
		}
		obj.put("s", sessionId);
		// The params key is written only for a non-empty map, so an empty map and null produce the
		// same JSON.
		if (params != null && !params.isEmpty()) {
			obj.put("p", FileUploadCallback.mapToJson(params));
		}
        if (account != null) {
        	obj.put("u", account);
        }
		return obj;
	}
}
