/*
 * Sends a push configuration to the server as a signed request to /client/setPushConfig.
 * sendPushConfig wraps a PushConfig in a PushConfigRequest and passes it to execute. createRequest
 * and parseData override BaseProtocol hooks. createRequest delegates to buildRequest, which puts
 * the config into the body with the common parameters. parseData delegates to parseResponse, which
 * maps the reply onto an empty ResultData.
 */
package com.cynotro.rokk;

import com.google.gson.Gson;
import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.RequestPacket;
import com.cynotro.common.datacenter.network.RequestParams;
import com.cynotro.common.datacenter.network.RequestUtils;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.tool.JsonUtil;
import com.cynotro.rokk.datatype.PushConfig;
import com.cynotro.rokk.protocol.BaseProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSetPushConfig extends BaseProtocol {
    /**
     * Returns nothing, so the caller gets no result of the request.
     */
    public static void sendPushConfig(PushConfig pushConfig) {
        Logger.logDebug("pushConfig=" + pushConfig);
        PushConfigRequest request = new PushConfigRequest();
        request.pushConfig = pushConfig;
        HttpSetPushConfig httpSetPushConfig = new HttpSetPushConfig();
        httpSetPushConfig.execute(request, null);
    }
    
    @Override
    public BaseType parseData(JSONObject result) throws JSONException {
        ResultData resultData = parseResponse(result);
        return resultData;
    }
    
    @Override
    public RequestPacket createRequest(RequestParams paramEntity) {
        // The cast throws ClassCastException for any RequestParams other than a PushConfigRequest.
        PushConfigRequest request = (PushConfigRequest) paramEntity;
        RequestPacket packet = buildRequest(request);
        return packet;
    }
    
    public RequestPacket buildRequest(PushConfigRequest request) {
    	RequestPacket result = new RequestPacket();
    	result.type = RequestPacket.TYPE_SIGNED;
    	
        StringBuilder builder = new StringBuilder();
        builder.append(RequestUtils.getBaseUrl());
        builder.append("/client/setPushConfig");
    	
        try {
            JSONObject json = new JSONObject();
            RequestUtils.putCommonParams(AppContextHolder.getContext(), json);
            
            // The config goes through JsonUtil to a string and back into a JSONObject, so it nests
            // as an object under pushConfigInfo rather than as a quoted string.
            String objectConfig = JsonUtil.toJson(request.pushConfig);
            JSONObject jsonConfig = new JSONObject(objectConfig);
            
            json.put("pushConfigInfo", jsonConfig);

            result.content = json.toString();
            result.url = builder.toString();
        } catch (JSONException e) {
        	// On a JSON failure the url is emptied and content is left unset.
        	result.url = "";
        }
        
        return result;
    }
    
    public ResultData parseResponse(JSONObject result) throws JSONException {
    	ResultData responseInfo = null;
        try {
            Gson gson = new Gson();
            // Any parse error is logged and null is returned instead of a ResultData.
            responseInfo = gson.fromJson(result.toString(), ResultData.class);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return responseInfo;
    }
    
    public static class PushConfigRequest extends RequestParams {
    	
    	public PushConfig pushConfig;
    }
    
    public static class ResultData extends BaseType {
        
    }
}
