/*
 * Base broadcast receiver that turns push-service broadcasts into typed callbacks for subclasses
 * to implement. onReceive reads the send flag, result code, message id and JSON body from the
 * intent's extras. Flag 1 carries device-side events whose JSON it parses directly, and flag 2
 * carries server results that DeviceMessenger decodes into result objects. Message id 1003 maps to
 * start or stop, 1004 to setting or deleting tags, and 1005 to setting or deleting the alias.
 * Parse failures are printed and swallowed, so a malformed body just produces no callback.
 */
package com.valnetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valnetec.push.service.DeviceInfo;
import com.valnetec.push.service.data.BindResult;
import com.valnetec.push.service.data.PushMessage;
import com.valnetec.push.service.data.RegisterResult;
import com.valnetec.push.service.data.TagResult;
import com.valnetec.push.service.protocol.DeviceMessenger;
import com.valnetec.push.service.util.CocoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可继承该类 用于处理推送服务反馈的数据
 */
public abstract class CCPushRecevier extends BroadcastReceiver {

    /**
     * 当接受服务器广播时触发
     */
    public void onReceive(Context context, Intent intent) {
        // Missing extras default to -1, which matches neither send flag nor any message id, so
        // such a broadcast triggers nothing.
        int sendFlag, retCode, msgId = -1;
        // Used only on the flag 2 path, to drop results whose app id does not match this app's.
        String appId = DeviceInfo.getAppId(context);
        DeviceInfo.getPackageName(context);

        sendFlag = intent.getIntExtra("send_flag", -1); // 客户端或服务端发数据包
        retCode = intent.getIntExtra("error_code", -1); // 对发送数据的反馈码(0表示正确，其它表示错误)
        msgId = intent.getIntExtra("msg_id", -1); // 消息id

        String jsonBody = intent.getStringExtra("package_body"); // 包的实体
        // Every broadcast is passed to CocoLog.info before any filtering.
        CocoLog.info("sendFlag:" + sendFlag + ", retCode:" + retCode
                + ", msgId=" + msgId);

        // On flag 1, the intent's error_code is passed straight through as retCode.
        if (sendFlag == 1) {
            // 对设备内部事件进行分发处理
            switch (msgId) {
                case 1003:
                    // A. 对启动服务事件进行回调通知
                    if (!TextUtils.isEmpty(jsonBody)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonBody);
                            // A missing key or a non-string value throws and is caught below, so
                            // no callback fires; the action "register" also produces no callback.
                            String actionName = (String) jsonObject.get("action");
                            if ("register".equals(actionName)) {
                                // 暂无接口提供
                            } else if ("login".equals(actionName)) {
                                onStartPush(context, retCode);
                            } else if ("logout".equals(actionName)) {
                                onStopPush(context, retCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1004:
                    // B. 对设置推送标签事件进行回调通知
                    if (!TextUtils.isEmpty(jsonBody)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonBody);
                            // This path has no success list: successTags stays null and every tag
                            // in the body is reported as failed, using the intent's retCode.
                            List<String> successTags = null;
                            List<String> failTags = new ArrayList<String>();
                            String cmd = (String) jsonObject.get("cmd");
                            // A missing tags array throws, so neither tag callback runs.
                            JSONArray array = jsonObject.getJSONArray("tags");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    failTags.add(array.getString(i));
                                }
                            }

                            // Any cmd other than set or del gives no callback.
                            if ("set".equals(cmd)) {
                                onSetTags(context, retCode, successTags, failTags);
                            } else if ("del".equals(cmd)) {
                                onDelTags(context, retCode, successTags, failTags);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1005:
                    // C. 对设置推送别名事件进行回调通知
                    if (!TextUtils.isEmpty(jsonBody)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonBody);
                            String alias = (String) jsonObject.get("alias");
                            // An empty alias means a delete, which matches CCPush.delAlias sending
                            // an empty string.
                            if (!TextUtils.isEmpty(alias)) {
                                onSetAlias(context, retCode, alias);
                            } else {
                                onDelAlias(context, retCode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Any other message id on flag 1 is ignored.
                default:
                    break;
            }
        } else if (sendFlag == 2) {
            //  处理服务端返回的操作结果
            switch (msgId) {
                case 1001:
                    break;

                case 1003:
                    // decodeBody is asked for the type that matches the message id; a null result
                    // gives no callback.
                    BindResult bindResult = (BindResult) DeviceMessenger.decodeBody(
                            1003, jsonBody);
                    if (bindResult != null) {
                        // Results for another app id are ignored; a result with a null app id also
                        // fails this check.
                        if (appId.equals(bindResult.getAppId())) {
                            if ("login".equals(bindResult.getAction())) {
                                // Here retCode comes from the decoded result, not from the
                                // intent's error_code.
                                onStartPush(context, bindResult.getRetCode());
                            } else if ("logout".equals(bindResult.getAction())) {
                                onStopPush(context, bindResult.getRetCode());
                            } else {
                                bindResult.getAction();
                            }
                        }
                    }
                    break;

                case 1004:
                    // Both tag lists are forwarded exactly as decoded, so either one may be null
                    // in the callbacks.
                    TagResult tagResult = (TagResult) DeviceMessenger.decodeBody(
                            1004, jsonBody);
                    if (tagResult != null) {
                        if (appId.equals(tagResult.getAppId())) {
                            // Success means at least one tag is in the success list; a null or
                            // empty list keeps the result's own code.
                            boolean isSuccess = false;
                            if (tagResult.getSuccessTags() != null
                                    && tagResult.getSuccessTags().size() > 0) {
                                isSuccess = true;
                            }

                            if ("set".equals(tagResult.getCmd())) {
                                // For example, successTags [a], failTags [b] and retCode 5 report
                                // 0 with both lists, while an empty successTags with retCode 5
                                // reports 5.
                                int transResult = (isSuccess ? 0 : tagResult.getRetCode());
                                onSetTags(context, transResult, tagResult.getSuccessTags(),
                                        tagResult.getFailTags());
                            } else if ("del".equals(tagResult.getCmd())) {
                                int transResult = (isSuccess ? 0 : tagResult.getRetCode());
                                onDelTags(context, transResult, tagResult.getSuccessTags(),
                                        tagResult.getFailTags());
                            }
                        }
                    }
                    break;

                case 1005:
                    RegisterResult registerResult = (RegisterResult) DeviceMessenger
                            .decodeBody(1005, jsonBody);
                    if (registerResult != null) {
                        if (appId.equals(registerResult.getAppId())) {
                            // Same rule as the flag 1 path: a non-empty alias is reported as a
                            // set, and an empty or null one as a delete.
                            if (!TextUtils.isEmpty(registerResult.getAlias())) {
                                onSetAlias(context, registerResult.getRetCode(),
                                        registerResult.getAlias());
                            } else {
                                onDelAlias(context, registerResult.getRetCode());
                            }
                        }
                    }
                    break;
                case 1006:
                    PushMessage payloadData = (PushMessage) DeviceMessenger.decodeBody(
                            1006, jsonBody);
                    if (payloadData != null) {
                        payloadData.getAppId();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called for the action login from either path, with the intent's error_code on flag 1 and the
     * decoded result's code on flag 2.
     */
    public abstract void onStartPush(Context context, int retCode);

    /**
     * The counterpart for the action logout, with the same choice of code as onStartPush.
     */
    public abstract void onStopPush(Context context, int retCode);

    /**
     * 设置标签的回调
     *
     * @param retCode     反馈码
     * @param successTags 成功设置的标签
     * @param failTags    失败设置的标签
     */
    public abstract void onSetTags(Context context, int retCode,
                                   List<String> successTags, List<String> failTags);

    /**
     * 删除标签的回调
     *
     * @param retCode     反馈码
     * @param successTags 成功删除的标签
     * @param failTags    失败删除的标签
     */
    public abstract void onDelTags(Context context, int retCode,
                                   List<String> successTags, List<String> failTags);

    /**
     * 设置别名的回调
     *
     * @param retCode 反馈码
     * @param alias   成功设置的别名
     */
    public abstract void onSetAlias(Context context, int retCode, String alias);

    /**
     * 删除别名的回调
     *
     * @param retCode 反馈码
     */
    public abstract void onDelAlias(Context context, int retCode);

}
