/*
 * Produces a device id and keeps it stable by storing a JSON record of the android id, IMEI, MAC,
 * the id and a timestamp in two places: shared preferences and a "clog" file in app directories.
 * getUniqueId first reads both copies, then loads the current hardware ids into static fields that
 * composeJson and parseCachedUniqId read, so those helpers work only after that step. It then
 * keeps the id from whichever copy still matches this device and rewrites the missing or stale
 * copy, or else builds a new id. The result is cached in a static field, so later calls on any
 * instance return it without touching storage.
 */
package com.valnetec.analyse;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdentifier {
    private final static String TAG = DeviceIdentifier.class.getName();
    /**
     * Shared by all instances; once it is non-empty, getUniqueId returns it at once.
     */
    private static String uniqueId = null;
    /**
     * Opened lazily by getUniqueId or saveToPrefs, and held per instance, unlike the id fields.
     */
    private SharedPreferences prefs = null;
    /**
     * androidId, imei and macAddress are refilled on each full lookup; after that step imei and
     * macAddress are never null.
     */
    private static String androidId = null;
    private static String imei = null;
    private static String macAddress = null;
    /**
     * These are folder names passed to Context.getDir, so they name app-private dirs; reads check
     * them in this order.
     */
    private String[] storageDirs = { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC };

    /**
     * get the unique id. first read it from SharedPreferences, then from SDcard. if both are empty, just generate a
     * uniqueId.
     */
    public final String getUniqueId(Context ctx) {
        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }

        if (prefs == null) {
            prefs = ctx.getSharedPreferences("coco_pref", Context.MODE_PRIVATE);
        }
        // The prefs copy is the JSON string stored under "cocouid", or "" if it was never written.
        String strFileCache = prefs.getString("cocouid", "");

        String strSDcardCache = "";
        // With external storage mounted, the app's own DCIM and then Music folders are checked,
        // and the first non-empty "clog" file is used. Without external storage, the app cache dir
        // is checked instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String storageDir;
            for (String storage : this.storageDirs) {
                storageDir = ctx.getDir(storage, Context.MODE_PRIVATE).getAbsolutePath();
                File cache = new File(storageDir + "/clog");
                if (cache.exists()) {
                    strSDcardCache = readFile(cache);
                    if (!TextUtils.isEmpty(strSDcardCache)) {
                        break;
                    }
                }
            }

        } else {
            String cacheDir = ctx.getCacheDir().getAbsolutePath();
            File cache = new File(cacheDir + "/clog");
            if (cache.exists()) {
                strSDcardCache = readFile(cache);
                if (TextUtils.isEmpty(strSDcardCache)) {
                    strSDcardCache = "";
                }
            }
        }

        // Read fresh on each full lookup so each cached record can be compared with the current
        // device.
        androidId = android.provider.Settings.Secure.getString(ctx.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        String str = "Settings.Secure.ANDROID_ID: " + androidId;
        Log.d(TAG, str);

        // Without READ_PHONE_STATE the IMEI is "", and in the comparisons below it then equals any
        // record that also stored an empty IMEI.
        if (ctx.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null) {
                imei = tManager.getDeviceId();
                if (imei == null) {
                    imei = "";
                }
            } else {
                String log = "get TELEPHONY_SERVICE failed.";
                Log.d(TAG, log);
                imei = "";
            }
        } else {
            imei = "";
        }

        macAddress = "";
        if (ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
            }
        }
        if (macAddress == null) {
            macAddress = "";
        } else {
            // Colons are stripped, so the stored and compared MAC is only its hex digits.
            macAddress = macAddress.replaceAll(":", "");
        }

        // Neither copy exists, so a new id is made and written to both; if composing fails and
        // returns "", nothing is saved but the id is still returned.
        if (TextUtils.isEmpty(strFileCache) && TextUtils.isEmpty(strSDcardCache)) {
            uniqueId = generateUniqId(androidId, imei);
            String cacheData = composeJson();
            if (!TextUtils.isEmpty(cacheData)) {
                saveToPrefs(ctx, cacheData);
                saveToStorage(ctx, cacheData);
            }
        } else if (TextUtils.isEmpty(strFileCache)) {
            // Only the file copy exists. Its id is kept if any one of its android id, IMEI or MAC
            // equals the current value, and prefs are refilled from a fresh record; otherwise a
            // new id replaces both copies.
            String uniqId = parseCachedUniqId(strSDcardCache);
            if (!TextUtils.isEmpty(uniqId)) {
                uniqueId = uniqId;
                String cacheData = composeJson();
                saveToPrefs(ctx, cacheData);
            } else {
                // re-generate unique id
                uniqueId = generateUniqId(androidId, imei);
                String cacheData = composeJson();
                saveToPrefs(ctx, cacheData);
                saveToStorage(ctx, cacheData);
            }

        } else if (TextUtils.isEmpty(strSDcardCache)) {
            // Only the prefs copy exists. The same matching rule applies, and the file copy is
            // rewritten from a fresh record.
            String uniqId = parseCachedUniqId(strFileCache);
            if (!TextUtils.isEmpty(uniqId)) {
                uniqueId = uniqId;
                String cacheData = composeJson();
                saveToStorage(ctx, cacheData);
            } else {
                // re-generate unique id
                uniqueId = generateUniqId(androidId, imei);
                String cacheData = composeJson();
                saveToPrefs(ctx, cacheData);
                saveToStorage(ctx, cacheData);
            }
        } else {
            // compare both cache data, determin which cache data could be believed.
            try {
                // Both copies exist; if either fails to parse, the catch below makes a fresh id
                // and rewrites both.
                JSONObject sdcacheData = new JSONObject(strSDcardCache);
                JSONObject filecacheData = new JSONObject(strFileCache);
                String sdCacheId = sdcacheData.optString("uniqid", "");
                String fileCacheId = filecacheData.optString("uniqid", "");
                if (sdCacheId.equals(fileCacheId)) {
                    uniqueId = sdCacheId;
                } else {
                    // there are not same uniqueId. some device identities may be changed. find out which cache still
                    // matches this device
                    String sdCacheAid = sdcacheData.optString("anid", "");
                    String sdCacheIMEI = sdcacheData.optString("imei", "");
                    String sdCacheMac = sdcacheData.optString("mac", "");
                    Long sdTimestamp = sdcacheData.optLong("time");
                    String fileCacheAid = filecacheData.optString("anid", "");
                    String fileCacheIMEI = filecacheData.optString("imei", "");
                    String fileCacheMac = filecacheData.optString("mac", "");
                    Long fileTimestamp = filecacheData.optLong("time");

                    // Both records still match the device, so the one with the smaller time wins
                    // and overwrites the other. For example, file time 1000 and prefs time 2000
                    // keep the file id and copy the file JSON to prefs. Equal times keep the prefs
                    // record. optLong gives 0 for a missing time, so that record wins unless both
                    // lack a time.
                    if ((sdCacheAid.equals(androidId) || sdCacheIMEI.equals(imei) || sdCacheMac.equals(macAddress)) && (fileCacheAid
                            .equals(androidId) || fileCacheIMEI.equals(imei)
                            || fileCacheMac.equals(macAddress))) {
                        if (sdTimestamp < fileTimestamp) {
                            uniqueId = sdcacheData.optString("uniqid", "");
                            saveToPrefs(ctx, strSDcardCache);
                        } else {
                            uniqueId = filecacheData.optString("uniqid", "");
                            saveToStorage(ctx, strFileCache);
                        }
                    } else if ((sdCacheAid.equals(androidId) || sdCacheIMEI.equals(imei) || sdCacheMac
                            .equals(macAddress))) {
                        uniqueId = sdcacheData.optString("uniqid", "");
                        saveToPrefs(ctx, strSDcardCache);
                    } else if (fileCacheAid.equals(androidId) || fileCacheIMEI.equals(imei)
                            || fileCacheMac.equals(macAddress)) {
                        uniqueId = filecacheData.optString("uniqid", "");
                        saveToStorage(ctx, strFileCache);
                    } else {
                        // Neither record matches the device, so a new id replaces both copies.
                        uniqueId = generateUniqId(androidId, imei);
                        String cacheData = composeJson();
                        saveToPrefs(ctx, cacheData);
                        saveToStorage(ctx, cacheData);
                    }
                }
            } catch (JSONException e) {
                String msg = e.getMessage();
                if (msg == null) {
                    msg = "";
                }
                String str_ = "compare both cache data error:" + msg;
                Log.d(TAG, str_);
                uniqueId = generateUniqId(androidId, imei);
                String cacheData = composeJson();
                saveToPrefs(ctx, cacheData);
                saveToStorage(ctx, cacheData);
            }
        }
        return uniqueId;
    }

    private static String composeJson() {
        // The save time lets getUniqueId prefer the older record when two matching copies
        // disagree.
        Long timestamp = System.currentTimeMillis();
        JSONObject myData = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null androidId is simply
            // absent from the record and reads back as "".
            myData.put("anid", androidId);
            myData.put("imei", imei);
            myData.put("uniqid", uniqueId);
            myData.put("mac", macAddress);
            myData.put("time", timestamp);

            return myData.toString();
        } catch (JSONException e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = "";
            }
            String str = "compose json string error:" + msg;
            Log.d(TAG, str);
            return "";
        }
    }

    private static String parseCachedUniqId(String cacheData) {
        try {
            JSONObject deviceInfo = new JSONObject(cacheData);
            String cAndroid_id = deviceInfo.optString("anid", "");
            String cIMEI = deviceInfo.optString("imei", "");
            String cMac = deviceInfo.optString("mac", "");
            String cUniqId = deviceInfo.optString("uniqid", "");
            // One matching identifier is enough. An empty uniqid still gives "", so the caller
            // makes a new id.
            if (cAndroid_id.equals(androidId) || cIMEI.equals(imei) || cMac.equals(macAddress)) {
                if (TextUtils.isEmpty(cUniqId)) {
                    return "";
                }
                return cUniqId;
            } else {
                return "";
            }
        } catch (JSONException e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = "";
            }
            String str = "cache data can not be changed to invalid json, error:" + msg;
            Log.d(TAG, str);
        }
        return "";
    }

    private void saveToPrefs(Context ctx, String data) {
        // Empty data is skipped, so a failed composeJson never overwrites a stored record; commit
        // writes synchronously.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (prefs == null) {
            prefs = ctx.getSharedPreferences("coco_pref", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cocouid", data);
        editor.commit();
    }

    /**
     * Reads byte by byte and decodes with the platform charset. Any failure is logged and gives
     * "", which callers treat as no cache.
     */
    private static String readFile(File f) {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int i;
            while ((i = fin.read()) != -1) {
                out.write(i);
            }
            return new String(out.toByteArray());
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File:" + f.getName() + " not found");
        } catch (IOException e) {
            String msg = (TextUtils.isEmpty(e.getMessage())) ? "unknow exception" : e.getMessage();
            Log.d(TAG, "IOException:" + msg);
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception e) {
                String msg_ = (TextUtils.isEmpty(e.getMessage())) ? "unknow exception" : e.getMessage();
                Log.d(TAG, msg_);
            }
        }
        return "";
    }

    private void saveToStorage(Context ctx, String data) {
        // Writes the same data to both of the app's folders, so either one can restore the id later.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String storageDir;
            for (String storage : this.storageDirs) {
                storageDir = ctx.getDir(storage, Context.MODE_PRIVATE).getAbsolutePath();
                // Each folder gets its own "clog" file, written the same way as the cache-dir
                // fallback below.
                writeCacheFile(storageDir, data);
            }
        } else {
            String cacheDir = ctx.getCacheDir().getAbsolutePath();
            writeCacheFile(cacheDir, data);
        }
    }

    private static void writeCacheFile(String path, String data) {
        File cache = new File(path + "/clog");
        // The file is created first if absent, and a failure to create it skips the write;
        // FileOutputStream truncates, so the file then holds only the new data.
        if (!cache.exists()) {
            try {
                cache.createNewFile();
            } catch (IOException e) {
                String log = "create new file failed.";
                Log.d(TAG, log);
                return;
            }
        }
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(cache);
            fout.write(data.getBytes());
        } catch (Exception e) {
            String log = "write file failed.";
            Log.d(TAG, log);
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e) {
                String log = "close FileOutPutStream failed.";
                Log.d(TAG, log);
            }
        }
    }

    private static String generateUniqId(String androidID, String imei) {
        // The high 64 bits hold the androidId hash in the upper half and the IMEI hash in the
        // lower half, masked so its sign does not spill into the upper bits. The low 64 bits hold
        // the current time in milliseconds, so the same device ids at a different millisecond give
        // a different id.
        UUID uuid = new UUID((long) androidID.hashCode() << 32 | (imei.hashCode() & 0xffffffffL), System.currentTimeMillis());
        return uuid.toString();
    }

}
