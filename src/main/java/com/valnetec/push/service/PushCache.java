/*
 * Runs as a periodic ServiceTask that starts a MessageTask whenever the network type is not
 * "none", lengthening its own delay after each run. It also holds static helpers that keep push
 * state in plain files under joyCache/push: the server list, heartbeat settings, the app register
 * list, the device submit list and cached push packets. Most helpers choose their root at call
 * time, preferring external storage when it is mounted and the directories can be made, else the
 * app's files directory. A save and its load only meet when both resolve to the same root, and the
 * server list always uses the app's files directory. Records are stored either as '#'-separated
 * "a;b" pairs or as JSON objects holding one array.
 */
package com.valnetec.push.service;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.valnetec.push.service.data.AppInfo;
import com.valnetec.push.service.data.ClientInfo;
import com.valnetec.push.service.data.HeartbeatConfig;
import com.valnetec.push.service.data.ServerAddress;
import com.valnetec.push.service.protocol.DeviceMessenger;
import com.valnetec.push.service.util.CocoLog;
import com.valnetec.push.service.util.FileUtil;
import com.valnetec.push.service.util.NetworkStateManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:  缓存器，
 *
 */
public class PushCache implements ServiceTask {

    /**
     * Current delay step in seconds; getNextDelay replaces it on each call, so it is both the
     * constructor's starting value and the back-off state.
     */
    private int period = 0;

    public PushCache(PackageHandler handler, Context context, int period) {
        this.period = period;
    }

    public PushCache() {

    }

    /**
     * Reports a fixed type value of 1 to whatever schedules ServiceTask instances.
     */
    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final int getPeriod() {
        return period;
    }

    /**
     * Each call advances period one step and returns it in milliseconds. Starting from 0, a random
     * step of 3 to 12 seconds comes first, then 60, 180, 300 and 600, after which 600 repeats. For
     * example 0 → 7 (7000 ms) → 60000 → 180000 → 300000 → 600000 → 600000.
     */
    @Override
    public final long getNextDelay() {

        if (period == 0) {
            final Random random = new Random();
            // nextInt(10) yields 0..9, so the first delay is 3..12 seconds and always falls in the
            // 3..13 band tested next.
            period = random.nextInt(10) + 3;
        }else if(period >= 3 && period <= 13){
            period = 60;
        }else if(period == 60){
            period = 180;
        }else if(period == 180){
            period = 300;
        }else{
            period = 600;
        }

        // The product is computed in int and then widened; with 600 as the largest step it stays
        // far below int overflow.
        return period * 1000;

    }

    @Override
    public final boolean execute() {
        // The string is compared by reference, so a different "none" instance from
        // NetworkStateManager passes this test.
        String type = NetworkStateManager.getInstance().getNetworkType();
        if(type != "none"){
            CocoLog.debug("start connect");
            // The connection work runs on TaskExecutor, so execute returns without waiting for it.
            TaskExecutor.execute(new MessageTask(0));
        }

        // Returns false on every path, whether or not a MessageTask was started.
        return false;
    }

    /**
     * 创建缓存文件的目录
     */
    public static boolean ensureSdCardDirs() {
        // Without mounted external storage, no directory work is tried and callers fall back to
        // the app's files directory.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        }
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            String rootDirs[] = { "/joyCache", "/joyCache/push" };
            File dataDir = new File(root + rootDirs[1]);
            // When the inner push directory already exists, the parent is assumed present and
            // nothing is created.
            if (dataDir.exists()) {
                return true;
            }
            // Parent first, then child; mkdirs would create both anyway, and true is returned
            // after the loop whatever mkdirs reported.
            for (int i = 0; i < rootDirs.length; i++) {
                File dir = new File(root + rootDirs[i]);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 创建缓存文件的目录
     */
    public static boolean ensureDataDirs(Context context) {
        // Same steps as ensureSdCardDirs, but rooted at the app's private files directory and with
        // no mount check.
        try {
            File file = context.getFilesDir();
            String root = file.getAbsolutePath();
            String rootDirs[] = { "/joyCache", "/joyCache/push" };
            File dataDir = new File(root + rootDirs[1]);
            if (dataDir.exists()) {
                return true;
            }
            for (int i = 0; i < rootDirs.length; i++) {
                File dir = new File(root + rootDirs[i]);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 获取sd卡或应用程序可以访问的根目录
     */
    private static String getStorageRoot(Context context) {
        // Returns the external storage path, else the files directory, else null when neither set
        // of directories could be ensured.
        String root = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                && ensureSdCardDirs()) {
            root = Environment.getExternalStorageDirectory().toString();
        } else if (ensureDataDirs(context)) {
            File file = context.getFilesDir();
            root = file.getAbsolutePath();
        }

        return root;
    }

    /**
     * 保存链接列表缓存
     */
    public static boolean saveServerList(Context context, List<ServerAddress> serverInfos) {
        // A null or empty list returns false and leaves any earlier file untouched.
        if (serverInfos != null && serverInfos.size() > 0) {
            try {
                StringBuilder sb = new StringBuilder();
                // Each server becomes "#host;port", so two servers a:1 and b:2 are written as
                // "#a;1#b;2".
                for (int i = 0; i < serverInfos.size(); i++) {
                    ServerAddress info = serverInfos.get(i);
                    sb.append("#");
                    sb.append(info.getHost());
                    sb.append(";");
                    sb.append(info.getPort());
                }
                if (TextUtils.isEmpty(sb)) {
                    return true;
                }
                // kept in the app's own files, where no other app can change it
                String root = ensureDataDirs(context) ? context.getFilesDir().getAbsolutePath() : null;

                // Returns FileUtil.writeFile's result; an exception while building or writing is
                // printed and falls through to false.
                return FileUtil.writeFile(context, sb.toString(), root
                        + "/joyCache/push/serverList");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 加载链接列表缓存
     */
    public static List<ServerAddress> loadServerList(Context context) {
        // Reads only from the app's files directory, the same place saveServerList writes,
        // whatever the external storage state.
        List<ServerAddress> servers = new ArrayList<ServerAddress>();

        try {
            String root = null;
            if (ensureDataDirs(context)) {
                File file = context.getFilesDir();
                root = file.getAbsolutePath();
            }


            // If ensureDataDirs failed, root is still null and the path starts with the text
            // "null".
            String ret = FileUtil.readFile(root
                    + "/joyCache/push/serverList");

            if (!TextUtils.isEmpty(ret)) {
                // The leading '#' makes the first split item empty, e.g. "#a;1#b;2" gives "",
                // "a;1" and "b;2"; empty items are skipped.
                String[] items = ret.split("#");
                for (String item : items) {
                    if (!TextUtils.isEmpty(item)) {
                        String[] contents = item.split(";");
                        // A missing port or a non-numeric one throws; the catch keeps the servers
                        // parsed before it and drops the rest.
                        ServerAddress info = new ServerAddress(contents[0], Integer
                                .parseInt(contents[1]));

                        servers.add(info);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // default server when the cache holds none
        if (servers.size() == 0) {
            ServerAddress info = new ServerAddress("203.0.113.10", 8081);
            servers.add(info);
        }

        return servers;
    }

    /**
     * 保存心跳缓存
     */
    public static void saveBeatStrategy(Context context, HeartbeatConfig heartBeat) {

        if(heartBeat != null){
            // The root can differ between calls as external storage comes and goes, so
            // loadBeatStrategy may then read another copy or none.
            String root = getStorageRoot(context);
            try {
                JSONObject json = new JSONObject();
                json.put("interval", heartBeat.getInterval());
                json.put("timeout", heartBeat.getTimeout());
                json.put("retrys", heartBeat.getRetrys());
                // Stored as one JSON object with keys interval, timeout and retrys; the write's
                // result is not returned to the caller.
                FileUtil.writeFile(context, json.toString(), root
                        + "/joyCache/push/beatStrategy");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载心跳缓存
     */
    public static HeartbeatConfig loadBeatStrategy(Context context) {
        // Every path returns this object, either filled from the file or given the defaults below.
        HeartbeatConfig heartBeat = new HeartbeatConfig();
        try{
            String root = getStorageRoot(context);
            try {
                String json = FileUtil.readFile(root
                        + "/joyCache/push/beatStrategy");
                // A missing file or missing key throws a JSONException, which the outer catch
                // takes, so execution falls to the defaults.
                if(json != null) {
                    JSONObject jsonObj = new JSONObject(json);
                    heartBeat.setInterval(jsonObj.getInt("interval"));
                    heartBeat.setTimeout(jsonObj.getInt("timeout"));
                    heartBeat.setRetrys(jsonObj.getInt("retrys"));
                    return heartBeat;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Default heartbeat when nothing usable was read: interval 300, timeout 10, retrys 3; all
        // three overwrite any value set before a failure.
        heartBeat.setInterval(300);
        heartBeat.setTimeout(10);
        heartBeat.setRetrys(3);
        return heartBeat;
    }

    /**
     * 保存注册信息缓存，每一个参数都不能为空
     */
    public static boolean saveAppRegister(Context context) {
        boolean ret = false;
        // The request is built from the current app; isValid decides whether anything is stored,
        // and false is returned when it fails.
        ClientInfo appState = DeviceMessenger.createAppStateRequest(context);
        appState.setAction("register");
        if(appState.isValid()){
            String root;
            // Same root choice as getStorageRoot, but returns false directly when neither
            // directory can be made.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    && ensureSdCardDirs()) {
                root = Environment.getExternalStorageDirectory().toString();
            }else if (ensureDataDirs(context)) {
                File file = context.getFilesDir();
                root = file.getAbsolutePath();
            }else
                return false;

            try {
                String json = FileUtil.readFile(root
                        +"/joyCache/push/appRegisterTask");

                // The file holds {"list":[{appid,pkg,gamever,channel,action},…]}; text that is not
                // such JSON raises JSONException and the method returns false.
                if(!TextUtils.isEmpty(json)){
                    try{
                        JSONObject jsonAll = new JSONObject(json);
                        JSONArray list = jsonAll.getJSONArray("list");
                        boolean exist = false;
                        for (int i=0; i<list.length(); i++)
                        {
                            JSONObject jsonBody = list.getJSONObject(i);
                            // Entries are keyed by appid alone; a match returns true without
                            // rewriting, so a stored entry keeps its old pkg, gamever and channel.
                            if(appState.getAppId().equals(jsonBody.getString("appid"))){
                                exist = true;
                                break;
                            }
                        }
                        if(exist){
                            ret = true;
                        }else{
                            JSONObject jsonBody = new JSONObject();
                            jsonBody.put("appid", appState.getAppId());
                            jsonBody.put("pkg", appState.getPkg());
                            jsonBody.put("gamever", appState.getGameVer());
                            jsonBody.put("channel", appState.getChannel());
                            jsonBody.put("action", appState.getAction());
                            list.put(jsonBody);
                            jsonAll.put("list", list);
                            // New entries are appended, so the last element is the most recently
                            // registered app, which loadLastAppRegister relies on.
                            FileUtil.writeFile(context, jsonAll.toString(), root
                                    + "/joyCache/push/appRegisterTask");

                            ret = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    // An empty or unreadable file starts a fresh one-element list.
                    try{
                        JSONObject jsonAll = new JSONObject();
                        JSONArray list = new JSONArray();
                        JSONObject jsonBody = new JSONObject();
                        jsonBody.put("appid", appState.getAppId());
                        jsonBody.put("pkg", appState.getPkg());
                        jsonBody.put("gamever", appState.getGameVer());
                        jsonBody.put("channel", appState.getChannel());
                        jsonBody.put("action", appState.getAction());
                        list.put(jsonBody);
                        jsonAll.put("list", list);
                        FileUtil.writeFile(context, jsonAll.toString(), root
                                + "/joyCache/push/appRegisterTask");
                        ret = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Removes the app from the register cache on both the SD card and the app data directory;
     * true only when both succeeded, or without an SD card when the app data directory's did.
     */
    public static boolean removeAppRegister(Context context, String appId) {
        // Because removeAppRegisterFromFile returns true on every path, the result here depends
        // only on whether ensureDataDirs succeeded.
        boolean retSDCard = false;
        boolean retAppData = false;
        String root = null;

        if(TextUtils.isEmpty(appId))
            return false;

        // The external copy is edited only when storage is mounted and its directories exist;
        // otherwise that side counts as done.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && ensureSdCardDirs()) {
            root = Environment.getExternalStorageDirectory().toString();
            retSDCard = removeAppRegisterFromFile(context, appId, root);
        } else {
            retSDCard = true;
        }
        // The files directory copy is always tried as well, since saveAppRegister may have written
        // to either root.
        if (ensureDataDirs(context)) {
            File file = context.getFilesDir();
            root = file.getAbsolutePath();
            retAppData = removeAppRegisterFromFile(context, appId, root);
        }

        if(retSDCard && retAppData)
            return true;
        else
            return false;
    }

    /**
     * Rebuilds the list without any entry whose appid matches, so duplicates of one appid all go
     * in one pass.
     */
    private static boolean removeAppRegisterFromFile(Context context,
                                                     String appId, String root) {
        boolean ret = false;
        try {
            String json = FileUtil.readFile(root
                    + "/joyCache/push/appRegisterTask");

            if(!TextUtils.isEmpty(json)){
                try{
                    JSONObject jsonAll = new JSONObject(json);
                    JSONArray list = jsonAll.getJSONArray("list");
                    JSONArray listNew = new JSONArray();
                    boolean exist = false;
                    // An empty list is left as it is, and the file is rewritten only when
                    // something was removed.
                    if(list != null && list.length()>0){
                        for (int i=0; i<list.length(); i++)
                        {
                            JSONObject jsonBody = list.getJSONObject(i);
                            if(appId.equals(jsonBody.getString("appid"))){
                                exist = true;
                            }else{
                                listNew.put(jsonBody);
                            }
                        }
                        if(exist){
                            jsonAll.remove("list");
                            jsonAll.put("list", listNew);
                            FileUtil.writeFile(context, jsonAll.toString(), root
                                    + "/joyCache/push/appRegisterTask");
                        }
                    }

                    ret = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is true here whatever happened above.
        ret = true;

        return ret;
    }

    /**
     * 加载注册信息缓存
     */
    public static ClientInfo loadLastAppRegister(Context context) {
        // Reads the same root saveAppRegister would choose now and returns null when no directory
        // can be made.
        ClientInfo info = null;
        String root;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && ensureSdCardDirs()) {
            root = Environment.getExternalStorageDirectory().toString();
        }else
            if (ensureDataDirs(context)) {
                File file = context.getFilesDir();
                root = file.getAbsolutePath();
            } else
                return info;

        try {
            String json = FileUtil.readFile(root
                    + "/joyCache/push/appRegisterTask");

            if(!TextUtils.isEmpty(json)){
                try{
                    JSONObject jsonAll = new JSONObject(json);
                    JSONArray list = jsonAll.getJSONArray("list");
                    if(list != null && list.length()>0){
                        // The last array element is the newest entry because saves append to the
                        // end.
                        JSONObject jsonBody = (JSONObject) list.get(list.length()-1);
                        info = new ClientInfo();
                        info.setAppId(jsonBody.getString("appid"));
                        info.setPkg(jsonBody.getString("pkg"));
                        info.setGameVer(jsonBody.getString("gamever"));
                        info.setChannel(jsonBody.getString("channel"));
                        info.setAction(jsonBody.getString("action"));
                    }
                } catch (JSONException e) {
                    // Any entry missing one of the five keys makes the whole result null instead
                    // of a partly filled ClientInfo.
                    info = null;
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 保存包名列表缓存
     */
    public static boolean saveDeviceSubmit(Context context) {
        // Builds the current app's record from DeviceInfo; unlike the register list, these entries
        // carry no action field.
        boolean ret = false;
        AppInfo deviceSubmit = new AppInfo();

        deviceSubmit.setAppId(DeviceInfo.getAppId(context));
        deviceSubmit.setPkg(DeviceInfo.getPackageName(context));
        deviceSubmit.setGamever(DeviceInfo.getVersionName(context));
        deviceSubmit.setChannel(DeviceInfo.getChannel(context));

        // Invalid data stores nothing and returns false.
        if(deviceSubmit.isValid()){
            String root;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    && ensureSdCardDirs()) {
                root = Environment.getExternalStorageDirectory().toString();
            }else if (ensureDataDirs(context)) {
                File file = context.getFilesDir();
                root = file.getAbsolutePath();
            }else
                return false;

            try {
                String json = FileUtil.readFile(root
                        +"/joyCache/push/deviceSubmitTask");

                // Layout is {"applist":[{appid,pkg,gamever,channel},…]}, handled like the register
                // file, with an existing appid returning true unchanged.
                if(!TextUtils.isEmpty(json)){
                    try{
                        JSONObject jsonAll = new JSONObject(json);
                        JSONArray applist = jsonAll.getJSONArray("applist");
                        boolean exist = false;
                        for (int i=0; i<applist.length(); i++)
                        {
                            JSONObject jsonBody = applist.getJSONObject(i);
                            if(deviceSubmit.getAppId().equals(jsonBody.getString("appid"))){
                                exist = true;
                                break;
                            }
                        }
                        if(exist){
                            ret = true;
                        }else{
                            JSONObject jsonBody = new JSONObject();
                            jsonBody.put("appid", deviceSubmit.getAppId());
                            jsonBody.put("pkg", deviceSubmit.getPkg());
                            jsonBody.put("gamever", deviceSubmit.getGamever());
                            jsonBody.put("channel", deviceSubmit.getChannel());
                            applist.put(jsonBody);
                            jsonAll.put("applist", applist);
                            FileUtil.writeFile(context, jsonAll.toString(), root
                                    + "/joyCache/push/deviceSubmitTask");

                            ret = true;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    try{
                        JSONObject jsonAll = new JSONObject();
                        JSONArray applist = new JSONArray();
                        JSONObject jsonBody = new JSONObject();
                        jsonBody.put("appid", deviceSubmit.getAppId());
                        jsonBody.put("pkg", deviceSubmit.getPkg());
                        jsonBody.put("gamever", deviceSubmit.getGamever());
                        jsonBody.put("channel", deviceSubmit.getChannel());
                        applist.put(jsonBody);
                        jsonAll.put("applist", applist);
                        FileUtil.writeFile(context, jsonAll.toString(), root
                                + "/joyCache/push/deviceSubmitTask");
                        ret = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Removes the app from the device submit cache under the given root.
     */
    public static boolean removeDeviceSubmit(Context context,
                                             String appId, String root) {
        // The caller picks the root, so each copy must be removed with its own call.
        boolean ret = false;

        // An empty appId counts as nothing to remove and returns true.
        if(TextUtils.isEmpty(appId))
            return true;

        try {
            String json = FileUtil.readFile(root
                    + "/joyCache/push/deviceSubmitTask");

            if(!TextUtils.isEmpty(json)){
                try{
                    JSONObject jsonAll = new JSONObject(json);
                    JSONArray applist = jsonAll.getJSONArray("applist");
                    JSONArray listNew = new JSONArray();
                    boolean exist = false;
                    // A missing file, empty applist or bad JSON leaves ret false; an absent appid
                    // gives true; a removal returns writeFile's result.
                    if(applist != null && applist.length()>0){
                        for (int i=0; i<applist.length(); i++)
                        {
                            JSONObject jsonBody = applist.getJSONObject(i);
                            if(appId.equals(jsonBody.getString("appid"))){
                                exist = true;
                            }else{
                                listNew.put(jsonBody);
                            }
                        }
                        if(exist){
                            jsonAll.remove("applist");
                            jsonAll.put("applist", listNew);
                            ret = FileUtil.writeFile(context, jsonAll.toString(), root
                                    + "/joyCache/push/deviceSubmitTask");
                        }else{
                            ret = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns the raw device submit cache, or null when it holds no apps.
     */
    public static String loadDeviceSubmit(Context context) {
        // Returns the file text unchanged rather than a parsed object, and only when applist has
        // at least one entry.
        String ret = null;
        String root = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && ensureSdCardDirs()) {
            root = Environment.getExternalStorageDirectory().toString();
        } else
            if (ensureDataDirs(context)) {
                File file = context.getFilesDir();
                root = file.getAbsolutePath();
            }else
                return ret;

        try {
            String json = FileUtil.readFile(root
                    +"/joyCache/push/deviceSubmitTask");

            if(!TextUtils.isEmpty(json)){
                try{
                    JSONObject jsonAll = new JSONObject(json);
                    JSONArray applist = jsonAll.getJSONArray("applist");
                    if(applist != null && applist.length()>0){
                        ret = json;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Shares the class lock with loadCachePackages, so in this process a save and a load never
     * touch the file at the same time.
     */
    public static synchronized void saveCachePackages(Context context,
                                                      ArrayList<PushPacket> packages) {

        // packages must be non-null; the loop runs outside the try, so a null list or null data
        // throws to the caller.
        String root = getStorageRoot(context);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < packages.size(); i++) {
            PushPacket pack = packages.get(i);
            sb.append("#");
            sb.append(pack.getMsgId());
            sb.append(";");
            // '#' and ';' separate the entries, so the JSON data holds them as unicode escapes
            sb.append(pack.getData().replace("#", "\\u0023").replace(";", "\\u003b"));
        }

        try {
            // The whole file is replaced; an empty list writes an empty file and clears earlier
            // packets.
            FileUtil.writeFile(context, sb.toString(), root
                    + "/joyCache/push/cachePackage");
        } catch (Exception e) {
            CocoLog.debug("saveCachePackage failed " + e.getMessage());
        }

    }

    public static synchronized ArrayList<PushPacket> loadCachePackages(Context context) {

        ArrayList<PushPacket> packages = new ArrayList<PushPacket>();

        String root = getStorageRoot(context);

        try {
            CocoLog.debug("load cache package");
            String ret = FileUtil.readFile(root
                    + "/joyCache/push/cachePackage");

            CocoLog.debug("load cache package ret " + ret);

            if (!TextUtils.isEmpty(ret)) {

                // As with the server list, the leading '#' yields an empty first item that is
                // skipped.
                String[] items = ret.split("#");
                for (String item : items) {
                    if (!TextUtils.isEmpty(item)) {
                        // An item with no ';' or a non-numeric msgId throws; the catch keeps
                        // packets read before it.
                        String[] contents = item.split(";");
                        PushPacket pack = new PushPacket(
                                Integer.parseInt(contents[0]), contents[1]);
                        // Sequence numbers are not stored, so each loaded packet gets a fresh one
                        // from CCPushService.
                        pack.setSeq(CCPushService.nextSequence());

                        packages.add(pack);
                    }
                }

            }

        } catch (Exception e) {
            // Failures are only logged, so callers get a possibly empty list and never an
            // exception.
            CocoLog.debug("loadCachePackage failed " + e.getMessage());
        }
        return packages;
    }

}
