/*
 * Static facade over PushClient for starting and stopping the push service and for managing this
 * device's tags and alias. Every method forwards its arguments directly and returns nothing, so no
 * outcome is available here.
 */
package com.valnetec;

import android.app.Activity;
import android.content.Context;

import com.valnetec.push.client.PushClient;
import com.valnetec.push.service.util.CocoLog;

import java.util.List;

public class CCPush {

    /**
     * Takes an Activity, while every other call accepts any Context.
     */
    public static void init(Activity activity) {
        PushClient.init(activity);
    }

    /**
     * 启动推送服务
     */
    public static void startPush(Context context) {
        // Pair this with stopPush below, using the same kind of Context.
        PushClient.start(context);
    }

    /**
     * 停止推送服务
     */
    public static void stopPush(Context context) {
        PushClient.stop(context);
    }

    /**
     * 给推送设备设置自定义的tag
     *
     * @param list    Tag的列表
     */
    public static void setTags(Context context, List<String> list) {
        // The list is forwarded as given; there is no check here for null or empty input.
        PushClient.setTags(context, list);
    }

    /**
     * 删除推送设备上自定义的tag
     *
     * @param list    Tag的列表
     */
    public static void delTags(Context context, List<String> list) {
        PushClient.deleteTags(context, list);
    }

    /**
     * 给设备设置别名
     *
     * @param strAlias 设置的别名
     */
    public static void setAlias(Context context, String strAlias) {
        PushClient.setAlias(context, strAlias);
    }

    /**
     * 删除推送设备上的别名
     */
    public static void delAlias(Context context) {
        // Deleting the alias is done by setting an empty one. CCPushRecevier turns an empty alias
        // in the reply into onDelAlias rather than onSetAlias.
        PushClient.setAlias(context, "");
    }

    /**
     * 设置为debug模式
     */
    public static void setDebugMode(final boolean flag) {
        // This only switches CocoLog output; analysis logging is separate.
        CocoLog.setDebugEnabled(flag);
    }

}
