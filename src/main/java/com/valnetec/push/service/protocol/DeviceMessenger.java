/*
 * Builds and sends the device report, and converts protocol message objects to and from JSON.
 * uploadDeviceInfo reads the cached app list through PushCache and parses it with parseAppList. It
 * then fills a data-package DeviceInfo from the service-package DeviceInfo helpers, encodes it
 * through encodeBody with id 2002 and posts it on a new thread. A ret_code of 0 clears each
 * reported app's cached record, while a nonzero ret_code, a response parse error or no network
 * schedules an alarm through ServiceController. encodeBody and decodeBody switch on a numeric
 * message id that picks the payload or result type, and the create*Request helpers prefill the app
 * id and package.
 */
package com.valnetec.push.service.protocol;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.valnetec.push.service.DeviceInfo;
import com.valnetec.push.service.HttpTask;
import com.valnetec.push.service.PushCache;
import com.valnetec.push.service.ServiceController;
import com.valnetec.push.service.data.AppInfo;
import com.valnetec.push.service.data.BindResult;
import com.valnetec.push.service.data.ClientInfo;
import com.valnetec.push.service.data.DeviceToken;
import com.valnetec.push.service.data.EmptyRecord;
import com.valnetec.push.service.data.OperationResult;
import com.valnetec.push.service.data.PushIdentity;
import com.valnetec.push.service.data.PushMessage;
import com.valnetec.push.service.data.PushStatus;
import com.valnetec.push.service.data.RegisterResult;
import com.valnetec.push.service.data.ResponseMessage;
import com.valnetec.push.service.data.RetryConfig;
import com.valnetec.push.service.data.ServerAddress;
import com.valnetec.push.service.data.ServerListResult;
import com.valnetec.push.service.data.TagRequest;
import com.valnetec.push.service.data.TagResult;
import com.valnetec.push.service.util.NetworkStateManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器注册设备信息
 */
public class DeviceMessenger {
    /**
     * Lazily created singleton; the Context from the first getInstance call is kept, and the
     * arguments of later calls are ignored.
     */
    private static DeviceMessenger instance;

    /**
     * Used to read cached submissions, device identifiers and the app files directory.
     */
    private Context context;

    private DeviceMessenger(Context context) {
        this.context = context;
    }

    /**
     * 获取DeviceMessenger的单例对象
     * 
     * @param context
     * @return DeviceMessenger实例
     */
    public synchronized static DeviceMessenger getInstance(Context context) {
        // Only the first call creates the instance; synchronized stops two threads from each
        // creating one.
        if (instance == null) {
            instance = new DeviceMessenger(context);
        }
        return instance;
    }

    /**
     * 上传设备信息
     */
    public final void uploadDeviceInfo() {
        // The upload is attempted only when this differs from "none"; the else branch at the end
        // schedules an alarm instead.
        String nt = NetworkStateManager.getInstance().getNetworkType();
        if (nt != "none") {
            // Network and file work runs on a new thread, so uploadDeviceInfo returns at once and
            // reports no outcome to its caller.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // Pending app records saved earlier by PushCache; with none cached, the thread
                    // returns before any request is built.
                    String json = PushCache.loadDeviceSubmit(context);
                    final List<AppInfo> ccdeviceSubmits = parseAppList(json);
                    if (ccdeviceSubmits == null || ccdeviceSubmits.size() == 0) {
                        return;
                    }

                    // Fully qualified because the imported DeviceInfo is the helper that reads
                    // identifiers, while this one is the data object handed to encodeBody.
                    com.valnetec.push.service.data.DeviceInfo deviceInfo = new com.valnetec.push.service.data.DeviceInfo();
                    deviceInfo.setCkId(DeviceInfo.getDeviceId(context));
                    deviceInfo.setDvId(DeviceInfo.getUniqueId(context));
                    deviceInfo.setSdkVersion("0.1.6");
                    deviceInfo.setOsVersion(DeviceInfo.getOsVersion());
                    deviceInfo.setOsName(DeviceInfo.getOsName());
                    deviceInfo.setDtn(DeviceInfo.getModel());
                    deviceInfo.setSr(DeviceInfo.getScreenResolution(context));
                    deviceInfo.setCc(DeviceInfo.getCountryCode(context));
                    deviceInfo.setLang(DeviceInfo.getLanguageCode(context));
                    deviceInfo.setMac(DeviceInfo.getMacAddress(context));
                    deviceInfo.setImei(DeviceInfo.getImei(context));
                    deviceInfo.setBrand(DeviceInfo.getManufacturer());
                    deviceInfo.setSim(DeviceInfo.getOperatorType(context));
                    // The network type is read again here, so it reflects the state when the
                    // thread runs, not when the check above ran.
                    deviceInfo.setNet(NetworkStateManager.getInstance().getNetworkType());
                    deviceInfo.setAppList(ccdeviceSubmits);
                    // Id 2002 makes encodeBody write the full device field set plus the applist
                    // array.
                    OperationResult result = HttpTask.postRequest("https://push.service.example/api/gather",
                            DeviceMessenger.encodeBody(2002, deviceInfo));
                    String json2;
                    // Only a successful request with a non-empty body is examined; a failed or
                    // empty response schedules nothing and leaves the cached records in place.
                    if (result != null && result.isSuccess() && !TextUtils.isEmpty(json2 = result.getResult())) {
                        try {
                            JSONObject obj = new JSONObject(json2);
                            // getInt throws when ret_code is missing or not numeric, which reaches
                            // the catch below and schedules an alarm.
                            int retCode = obj.getInt("ret_code");
                            // ret_code 0 means the report was accepted, so the cached records for
                            // the apps just sent are cleared.
                            if (retCode == 0) {
                                if (ccdeviceSubmits == null && ccdeviceSubmits.size() <= 0) {
                                    return;
                                }
                                // Each sent app is cleared by its appid; null items and items with
                                // an empty appid are skipped and stay cached.
                                for (int i = 0; i < ccdeviceSubmits.size(); i++) {
                                    AppInfo item = ccdeviceSubmits.get(i);
                                    boolean ret = false;
                                    if (item != null) {
                                        String appId = item.getAppId();
                                        if (!TextUtils.isEmpty(appId)) {
                                            // 清除SD卡上该应用的待上报记录
                                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                                                    && PushCache.ensureSdCardDirs()) {
                                                // The external-storage copy is removed only when the
                                                // storage is mounted and ensureSdCardDirs succeeds.
                                                ret = PushCache.removeDeviceSubmit(context, appId, Environment
                                                        .getExternalStorageDirectory().toString());
                                            }

                                            // 清除应用程序目录下该应用的待上报记录
                                            if (PushCache.ensureDataDirs(context)) {
                                                // Runs whatever the external-storage step did, so
                                                // the copy under the app files directory is cleared
                                                // even without an SD card.
                                                ret = PushCache.removeDeviceSubmit(context, appId, context
                                                        .getFilesDir().getAbsolutePath());
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A nonzero ret_code keeps the cached records and schedules an
                                // alarm.
                                ServiceController.scheduleAlarm(0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unparseable response is handled like a rejection: records stay
                            // and an alarm is scheduled.
                            ServiceController.scheduleAlarm(0);
                        }
                    }
                }
            }).start();
        } else {
            // Reached when the network type reported no connection.
            ServiceController.scheduleAlarm(0);

        }

    }

    /**
     * 解析json字符串，获取本地记录的应用列表
     * 
     * @param anJsonString
     * @return 应用列表，解析失败或为空时返回null
     */
    public static ArrayList<AppInfo> parseAppList(String anJsonString) {
        // Null or empty input returns null at once.
        if (!TextUtils.isEmpty(anJsonString)) {
            // A list is returned only when applist exists and holds at least one entry; a missing
            // or empty array, or a JSONException, gives null rather than an empty list.
            ArrayList<AppInfo> ccdeviceSubmits = new ArrayList<AppInfo>();
            try {
                JSONObject obj = new JSONObject(anJsonString);
                if (obj.has("applist")) {
                    JSONArray applist = (JSONArray) obj.get("applist");
                    if (applist != null && applist.length() > 0) {
                        for (int i = 0; i < applist.length(); i++) {
                            // Each element needs appid, channel, pkg and gamever; a missing key
                            // throws and the whole result is null, not a partial list. Example:
                            // {"applist":[{"appid":"a","channel":"c","pkg":"p","gamever":"1"}]}
                            // yields one AppInfo with those four values.
                            JSONObject server = (JSONObject) applist.get(i);
                            AppInfo submit = new AppInfo();
                            submit.setAppId(server.getString("appid"));
                            submit.setChannel(server.getString("channel"));
                            submit.setPkg(server.getString("pkg"));
                            submit.setGamever(server.getString("gamever"));
                            ccdeviceSubmits.add(submit);
                        }
                        return ccdeviceSubmits;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    /**
     * Creates an instance outside getInstance whose context field stays null.
     */
    public DeviceMessenger() {
    }

    /**
     * 对发送给服务器的消息体进行Json格式编码
     * 
     * @param msgId
     * @param payload
     * @return Json格式的消息体
     */
    public static String encodeBody(int msgId, Object payload) {
        // msgId decides how payload is cast and which keys are written; a payload of another type
        // throws ClassCastException, which the catch below turns into null.
        JSONObject jsonBody = new JSONObject();
        try {
            // An id with no case leaves the object empty, so "{}" is returned.
            switch (msgId) {
            case 1001:
                // Id 1001 takes a DeviceToken and writes ckid, dvid and ver.
                DeviceToken request = (DeviceToken) payload;
                jsonBody.put("ckid", request.getCkId());
                jsonBody.put("dvid", request.getDvId());
                jsonBody.put("ver", request.getSdkVersion());
                break;
            case 2002:
                // Id 2002 takes the data DeviceInfo that uploadDeviceInfo builds.
                com.valnetec.push.service.data.DeviceInfo deviceRequest = (com.valnetec.push.service.data.DeviceInfo) payload;
                jsonBody.put("ckid", deviceRequest.getCkId());
                jsonBody.put("dvid", deviceRequest.getDvId());
                jsonBody.put("ver", deviceRequest.getSdkVersion());
                jsonBody.put("osv", deviceRequest.getOsVersion());
                jsonBody.put("dt", deviceRequest.getOsName());
                jsonBody.put("dtn", deviceRequest.getDtn());
                jsonBody.put("sr", deviceRequest.getSr());
                jsonBody.put("cc", deviceRequest.getCc());
                jsonBody.put("lang", deviceRequest.getLang());
                jsonBody.put("mac", deviceRequest.getMac());
                jsonBody.put("imei", deviceRequest.getImei());
                jsonBody.put("imsi", deviceRequest.getImsi());
                jsonBody.put("brand", deviceRequest.getBrand());
                jsonBody.put("sim", deviceRequest.getSim());
                jsonBody.put("net", deviceRequest.getNet());
                // Each app becomes an object with appid, gamever, channel and pkg, the same keys
                // parseAppList reads; two apps give an applist array of two objects.
                List<AppInfo> apps = deviceRequest.getAppList();
                if (apps != null && apps.size() > 0) {
                    JSONArray applist = new JSONArray();
                    for (int i = 0; i < apps.size(); i++) {
                        AppInfo app = apps.get(i);
                        JSONObject tempBody = new JSONObject();
                        tempBody.put("appid", app.getAppId());
                        tempBody.put("gamever", app.getGamever());
                        tempBody.put("channel", app.getChannel());
                        tempBody.put("pkg", app.getPkg());
                        applist.put(tempBody);
                    }
                    jsonBody.put("applist", applist);
                } else {
                    // In org.json, putting null removes the key, so a null or empty app list
                    // leaves no applist key in the output.
                    jsonBody.put("applist", null);
                }
                break;
            case 1003: {
                // Id 1003 takes a ClientInfo, such as one from createAppStateRequest with the
                // action set by the caller.
                ClientInfo request2 = (ClientInfo) payload;
                jsonBody.put("appid", request2.getAppId());
                jsonBody.put("pkg", request2.getPkg());
                jsonBody.put("gamever", request2.getGameVer());
                jsonBody.put("channel", request2.getChannel());
                jsonBody.put("action", request2.getAction());
            }
                break;
            case 1004: {
                // Id 1004 takes a TagRequest; tags are copied in order into a JSON array, and a
                // null or empty tag list leaves no tags key.
                TagRequest request2 = (TagRequest) payload;
                jsonBody.put("appid", request2.getAppId());
                jsonBody.put("cmd", request2.getCmd());
                jsonBody.put("pkg", request2.getPkg());
                List<String> tags = request2.getTags();
                if (tags != null && tags.size() > 0) {
                    JSONArray jsonBodyTags = new JSONArray();
                    for (String tag : tags) {
                        jsonBodyTags.put(tag);
                    }
                    jsonBody.put("tags", jsonBodyTags);
                } else {
                    jsonBody.put("tags", null);
                }
            }
                break;
            case 1005: {
                PushIdentity request2 = (PushIdentity) payload;
                jsonBody.put("appid", request2.getAppId());
                jsonBody.put("pkg", request2.getPkg());
                String alias = request2.getAlias();
                // A null alias is sent as an empty string, so the alias key is always present.
                jsonBody.put("alias", alias == null ? "" : alias);
                break;
            }
            case 1006: {
                // Id 1006 writes the reply fields and nests the message id as
                // {"msg":{"msgid":...}}, the msg object decodeBody reads for the same id.
                ResponseMessage request2 = (ResponseMessage) payload;
                jsonBody.put("ret_code", request2.getRetCode());
                jsonBody.put("ret_msg", request2.getRetMsg());
                jsonBody.put("appid", request2.getAppId());
                jsonBody.put("context", request2.getContext());
                JSONObject msgid = new JSONObject();
                msgid.put("msgid", request2.getMsgId());
                jsonBody.put("msg", msgid);
            }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null payload or one of the wrong type, returns null instead
            // of a partial body.
            return null;
        }
        return jsonBody.toString();
    }

    /**
     * 对服务器返回的消息体进行Json格式解码
     * 
     * @param msgId
     *            消息ID
     * @param body
     *            Json格式的消息体
     * @return 解码消息体所得对象
     */
    public static Object decodeBody(int msgId, String body) {
        // The result type depends on msgId; an id without a case, or a body that is not a JSON
        // object, returns null.
        Object result = null;
        try {
            JSONObject jsonObj = new JSONObject(body);
            switch (msgId) {
            case 1001:
                // result is assigned before the fields and the inner try swallows errors, so a
                // 1001 body without strategy still returns a PushStatus holding only the fields
                // set before the failure.
                PushStatus status = new PushStatus();
                result = status;
                try {
                    status.setRetCode(jsonObj.getInt("ret_code"));
                    String ret_msg = jsonObj.getString("ret_msg");
                    JSONObject strategy = jsonObj.getJSONObject("strategy");
                    status.setInterval(strategy.getInt("interval"));
                    status.setTimeout(strategy.getInt("timeout"));
                    status.setRetrys(strategy.getInt("retrys"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1002: {
                RetryConfig strategy2 = new RetryConfig();
                result = strategy2;
                // Unlike 1001, a missing field here reaches the outer catch, so the method returns
                // null although result was already assigned.
                int ret_code = jsonObj.getInt("ret_code");
                String ret_msg = jsonObj.getString("ret_msg");
                JSONObject strategy = jsonObj.getJSONObject("strategy");
                strategy2.setInterval(strategy.getInt("interval"));
                strategy2.setTimeout(strategy.getInt("timeout"));
                strategy2.setRetrys(strategy.getInt("retrys"));
            }
                break;
            case 1003: {
                BindResult bindResult = new BindResult();
                // For 1003 to 1005, result is assigned only after every key is read, and ret_msg
                // must be present though its value is not stored; any missing key returns null.
                bindResult.setRetCode(jsonObj.getInt("ret_code"));
                String ret_msg = jsonObj.getString("ret_msg");
                bindResult.setAppId(jsonObj.getString("appid"));
                bindResult.setPkg(jsonObj.getString("pkg"));
                bindResult.setAction(jsonObj.getString("action"));
                result = bindResult;
            }
                break;
            case 1004: {
                TagResult tagResult = new TagResult();
                tagResult.setRetCode(jsonObj.getInt("ret_code"));
                String ret_msg = jsonObj.getString("ret_msg");
                tagResult.setAppId(jsonObj.getString("appid"));
                tagResult.setCmd(jsonObj.getString("cmd"));
                tagResult.setPkg(jsonObj.getString("pkg"));
                // succeed_tags and failed_tags are optional; an absent or empty array sets null
                // rather than an empty list. Example: {"succeed_tags":["a","b"],"failed_tags":[]}
                // gives success ["a","b"] and fail null.
                if (jsonObj.has("succeed_tags")) {
                    JSONArray succeeTags = jsonObj.getJSONArray("succeed_tags");
                    if (succeeTags != null && succeeTags.length() > 0) {
                        List<String> s_tags = new ArrayList<String>();
                        for (int i = 0; i < succeeTags.length(); i++) {
                            s_tags.add(succeeTags.getString(i));
                        }
                        tagResult.setSuccessTags(s_tags);
                    } else {
                        tagResult.setSuccessTags(null);
                    }
                } else {
                    tagResult.setSuccessTags(null);
                }
                if (jsonObj.has("failed_tags")) {
                    JSONArray failTags = jsonObj.getJSONArray("failed_tags");
                    if (failTags != null && failTags.length() > 0) {
                        List<String> f_tags = new ArrayList<String>();
                        for (int i = 0; i < failTags.length(); i++) {
                            f_tags.add(failTags.getString(i));
                        }
                        tagResult.setFailTags(f_tags);
                    } else {
                        tagResult.setFailTags(null);
                    }
                } else {
                    tagResult.setFailTags(null);
                }
                result = tagResult;
            }
                break;
            case 1005: {
                RegisterResult registerResult = new RegisterResult();
                registerResult.setRetCode(jsonObj.getInt("ret_code"));
                String ret_msg = jsonObj.getString("ret_msg");
                registerResult.setAppId(jsonObj.getString("appid"));
                registerResult.setAlias(jsonObj.getString("alias"));
                registerResult.setPkg(jsonObj.getString("pkg"));
                result = registerResult;
            }
                break;
            case 1006: {
                // Id 1006 expects a msg object holding msgid and a content object with title, msg
                // and appmsg.
                PushMessage pushMessage = new PushMessage();
                pushMessage.setAppId(jsonObj.getString("appid"));
                pushMessage.setContext(jsonObj.getString("context"));
                pushMessage.setPkg(jsonObj.getString("pkg"));
                JSONObject msgJson = jsonObj.getJSONObject("msg");
                pushMessage.setMsgId(msgJson.getString("msgid"));
                JSONObject content = msgJson.getJSONObject("content");
                pushMessage.setTitle(content.getString("title"));
                pushMessage.setMsg(content.getString("msg"));
                pushMessage.setAppmsg(content.getString("appmsg"));
                result = pushMessage;
            }
                break;
            case 2001:
                // An empty list leaves the server list unset; each entry needs an IP string and an
                // integer Port.
                ServerListResult serverListResult = new ServerListResult();
                result = serverListResult;
                int retCode = jsonObj.getInt("ret_code");
                String retMsg = jsonObj.getString("ret_msg");
                JSONArray jsonList = jsonObj.getJSONArray("list");
                if (jsonList != null && jsonList.length() > 0) {
                    ServerAddress[] infos = new ServerAddress[jsonList.length()];
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject temp = jsonList.getJSONObject(i);
                        ServerAddress serverInfo = new ServerAddress();
                        serverInfo.setHost(temp.getString("IP"));
                        serverInfo.setPort(temp.getInt("Port"));
                        infos[i] = serverInfo;
                    }
                    serverListResult.setServerList(infos);
                }
                break;
            case 2002:
                // ret_code and ret_msg must be present with the right types, but only the
                // EmptyRecord is returned.
                EmptyRecord record = new EmptyRecord();
                result = record;
                retCode = jsonObj.getInt("ret_code");
                retMsg = jsonObj.getString("ret_msg");
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 创建Tag请求所需要的对象
     * 
     * @param context
     *            环境上下文对象
     * @return 临时创建的对象
     */
    public static TagRequest createTagRequest(Context context) {
        // cmd and tags are left for the caller to set before the request is encoded with id 1004.
        TagRequest request = new TagRequest();
        request.setAppId(DeviceInfo.getAppId(context));
        request.setPkg(DeviceInfo.getPackageName(context));
        return request;
    }

    /**
     * Alias is left for the caller to set; if it stays null, encodeBody with id 1005 sends "".
     */
    public static PushIdentity createAliasRequest(Context context) {
        PushIdentity request = new PushIdentity();
        request.setAppId(DeviceInfo.getAppId(context));
        request.setPkg(DeviceInfo.getPackageName(context));
        return request;
    }

    /**
     * Also fills the version name and channel, and leaves the action for the caller before
     * encoding with id 1003.
     */
    public static ClientInfo createAppStateRequest(Context context) {
        ClientInfo request = new ClientInfo();
        request.setAppId(DeviceInfo.getAppId(context));
        request.setPkg(DeviceInfo.getPackageName(context));
        request.setGameVer(DeviceInfo.getVersionName(context));
        request.setChannel(DeviceInfo.getChannel(context));
        return request;
    }

}
