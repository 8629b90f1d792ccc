/*
 * Static entry points for the analytics SDK, each forwarding its call to AnalyseManager. One of
 * the init variants sets up the app id and channel, onResume and onPause follow the activity
 * lifecycle, and the event methods pass event ids, optional attribute maps, durations and flags to
 * the default analyse object. None of these methods keeps state of its own.
 */
package com.valnetec;

import android.app.Activity;
import android.content.Context;

import com.valnetec.analyse.AnalyseManager;
import com.valnetec.analyse.Logger;

import java.util.Map;

/**
 * Description: 分析SDK
 *
 */
public class CCAnalyse {

    /**
     * 设置为调试模式
     *
     * @param debug true为显示Log
     */
    public static void setDebugMode(boolean debug) {
        // Switches only the analytics Logger; push logging has its own switch in
        // CCPush.setDebugMode.
        Logger.setDebug(debug);
    }

    /**
     * 使用此方法时候，必须设置APPID和渠道
     */
    public static void init(Activity activity) {
        // Unlike the other init variants, this takes no app id or channel, so both must already be
        // configured, as the doc comment requires.
        AnalyseManager.initFromManifest(activity);
    }

    /**
     * 是否已经初始化
     */
    public static boolean isInit() {
        return AnalyseManager.isInitialized();
    }

    /**
     * 开启分析，需要提供appid和渠道
     *
     * @param appid    应用appid
     * @param channel  应用渠道
     */
    public static void init(Activity activity, String appid, String channel) {
        // The Activity variant; initContext below accepts any Context for callers that have no
        // Activity.
        AnalyseManager.initWithIds(activity, appid, channel);
    }

    /**
     * 开启分析，需要提供appid和渠道
     *
     * @param appid   应用appid
     * @param channel 应用渠道
     */
    public static void initContext(Context context, String appid, String channel) {
        AnalyseManager.initWithContext(context, appid, channel);
    }

    /**
     * 需要在onPause中调用
     */
    public static void onPause(Activity activity) {
        AnalyseManager.onActivityPause(activity);
    }

    /**
     * 需要在onResume中调用
     */
    public static void onResume(Activity activity) {
        AnalyseManager.onActivityResume(activity);
    }

    /**
     * 统计点击行为
     *
     * @param eventId 事件的名称
     */
    public static void onEvent(String eventId, boolean ack) {
        // The ack flag is forwarded unchanged, and no attributes are attached.
        AnalyseManager.getDefaultAnalyse().trackEvent(eventId, ack);
    }

    /**
     * 带有属性的统计
     *
     * @param eventId 事件的名称
     * @param map     属性集
     */
    public static void onEvent(String eventId, Map<String, Object> map, boolean ack) {
        // The empty string fills the manager's second argument, which has no counterpart in this
        // facade; the other map overloads pass it the same way.
        AnalyseManager.getDefaultAnalyse().trackEventWithParams(eventId, "", map, ack);
    }

    /**
     * 统计开始时间
     *
     * @param eventId  事件id
     */
    public static void onEventBegin(String eventId, boolean isSaveDb) {
        // isSaveDb is forwarded unchanged. Pair this with onEventEnd for the same eventId, since
        // the doc comments describe the two calls as the start time and the end time.
        AnalyseManager.getDefaultAnalyse().trackEventBegin(eventId, isSaveDb);
    }

    /**
     * 统计开始时间
     *
     * @param eventId  事件id
     * @param map      携带的属性
     */
    public static void onEventBegin(String eventId, Map<String, Object> map, boolean isSaveDb) {
        AnalyseManager.getDefaultAnalyse().trackEventWithParamsBegin(eventId, "", map, isSaveDb);
    }

    /**
     * 统计结束时间
     */
    public static void onEventEnd(String eventId) {
        // Passes only the event id, so no map or flags are given again here.
        AnalyseManager.getDefaultAnalyse().trackEventEnd(eventId);
    }

    /**
     * 统计事件时间（单位毫秒）
     *
     * @param eventId 对应的事件id
     * @param time    统计的毫秒
     */
    public static void onEventDuration(String eventId, long time, boolean ack) {
        // Use this when the caller has measured the duration itself; time is in milliseconds.
        AnalyseManager.getDefaultAnalyse().trackTimedEvent(eventId, time, ack);
    }

    /**
     * 统计事件时间.
     */
    public static void onEventDuration(String eventId, Map<String, Object> map,
                                       long time, boolean ack) {
        // Same as the plain duration call, with the attribute map added and an empty string
        // filling the manager's second argument.
        AnalyseManager.getDefaultAnalyse().trackTimedEventWithParams(eventId, "", map, time, ack);
    }

}
