/*
 * Fetches the push server list with an HTTP GET and stores it through PushCache. fetchServerList
 * builds a query from device identifiers, parseServerList turns a response with ret_code "0" into
 * ServerAddress entries, and the list is saved only when at least one entry was parsed. A
 * singleton keeps the first Context passed to getInstance.
 */
package com.valnetec.push.service.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valnetec.push.service.DeviceInfo;
import com.valnetec.push.service.HttpTask;
import com.valnetec.push.service.PushCache;
import com.valnetec.push.service.data.OperationResult;
import com.valnetec.push.service.data.ServerAddress;
import com.valnetec.push.service.util.CocoLog;
import com.valnetec.push.service.util.NetworkStateManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取服务器列表
 */
public class ServerListFetcher {

    /**
     * Lazily created; the Context from later getInstance calls is ignored.
     */
    private static ServerListFetcher instance;

    private Context context;

    private ServerListFetcher(Context context) {
        this.context = context;
    }

    /**
     * 获取ServerListFetcher实例
     * 
     * @param context
     * @return 返回ServerListFetcher实例
     */
    public synchronized static ServerListFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new ServerListFetcher(context);
        }
        return instance;
    }

    /**
     * 获取服务器列表
     * 
     * @return 获取服务器列表是否成功
     */
    public final boolean fetchServerList() {
        // True only when the request succeeds, parsing yields at least one server and
        // saveServerList reports success; any other case returns false without saving.
        boolean ret = false;
        // The query is built by plain concatenation, and ver is always 1.
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("?");
        sbParams.append("ckid=").append(DeviceInfo.getDeviceId(context));
        sbParams.append("&dvid=").append(DeviceInfo.getUniqueId(context));
        sbParams.append("&ver=").append(1);
        sbParams.append("&sim=").append(DeviceInfo.getOperatorType(context));
        sbParams.append("&net=").append(NetworkStateManager.getInstance().getNetworkType());
        OperationResult result = HttpTask.getRequest("https://push.service.example/api/push_intf" + sbParams.toString());
        if (result != null && result.isSuccess()) {
            String json = result.getResult();
            CocoLog.debug("get server list " + json);
            List<ServerAddress> serverInfos = parseServerList(json);
            if (serverInfos != null && serverInfos.size() > 0) {
                ret = PushCache.saveServerList(context, serverInfos);
            }
        }
        return ret;
    }

    /**
     * 解析json字符串
     * 
     * @param anJsonString
     * @return 服务器列表，解析失败时可能为null
     */
    private static List<ServerAddress> parseServerList(String anJsonString) {
        if (!TextUtils.isEmpty(anJsonString)) {
            List<ServerAddress> serverInfos = null;
            try {
                JSONObject obj = new JSONObject(anJsonString);
                // getString turns a numeric 0 into "0", so both a number and a string ret_code
                // pass this check.
                if (obj.has("ret_code") && "0".equals(obj.getString("ret_code"))) {
                    if (obj.has("list")) {
                        // serverInfos is created before the loop, so an error on a later entry
                        // still returns the entries parsed so far; if the second entry lacks Port,
                        // a one-entry list comes back.
                        JSONArray serverlist = (JSONArray) obj.get("list");
                        if (serverlist != null && serverlist.length() > 0) {
                            serverInfos = new ArrayList<ServerAddress>();
                            for (int i = 0; i < serverlist.length(); i++) {
                                JSONObject server = (JSONObject) serverlist.get(i);
                                ServerAddress serverInfo = new ServerAddress(server.getString("IP"), server
                                        .getInt("Port"));
                                serverInfos.add(serverInfo);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return serverInfos;
        }
        return null;
    }

    /**
     * Creates an instance outside getInstance whose context field stays null.
     */
    public ServerListFetcher() {
    }

    /**
     * Opens the private "CCPushConfig" preferences from the given context, not the stored one.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("CCPushConfig", Context.MODE_PRIVATE);
    }

}
