/*
 * Produces a per-device identifier and keeps it stable by storing it as a JSON record in two
 * places: a SharedPreferences entry and a "clog" file in app-private folders. The record also
 * holds the Android ID, IMEI and MAC address the id was matched against. getUniqueId reads both
 * copies and gathers the current device values into static fields. It then reuses a stored id,
 * reconciles conflicting copies, or mints a new one with generateUuid, and rewrites whichever copy
 * is missing or stale. composeDeviceJson and parseUniqIdFromCache read those static fields, so the
 * fields must be filled before either runs.
 */
package com.valnetec.push.service.util;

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

public class DeviceIdentity {

    private final static String logTag = DeviceIdentity.class.getName();

    private SharedPreferences prefs = null;

    /**
     * Static, so once getUniqueId has filled it every later call returns it at once;
     * composeDeviceJson writes it into the record, so each branch assigns it before composing.
     */
    private static String uniqId = null;
    private static String androidId = null;
    private static String imei = null;
    private static String macAddress = null;

    /**
     * Folder names passed to context.getDir, so the "clog" copies live in app-private directories
     * named after them rather than in shared media folders; the order sets which copy the read
     * loop tries first.
     */
    private String[] storageDirectories = {Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_MUSIC};

    private static DeviceIdentity instance = null;

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls build only
     * one.
     */
    public static synchronized DeviceIdentity getInstance() {
        if (instance == null) {
            instance = new DeviceIdentity();
        }
        return instance;
    }

    /**
     * prepare for get device informations and compare between SharedPreferences
     * and storage, make sure the device identity info isn't lost.
     *
     * @param context
     * @return String uniqueID
     */
    public final String getUniqueId(final Context context) {
        // A value computed earlier in this process is returned without touching storage or device
        // APIs.
        if (!TextUtils.isEmpty(uniqId)) {
            return uniqId;
        }

        if (prefs == null) {
            prefs = context.getSharedPreferences("coco_pref",
                    Context.MODE_PRIVATE);
        }

        // The empty default means there is no prefs copy; the branches below treat an empty string
        // as absent.
        String strPrefsCache = prefs.getString("cocouid", "");
        String strSDcardCache = "";
        String strFileCache = "";

        // The mounted state only picks where to look: the two getDir folders when mounted, the
        // cache directory otherwise, matching where saveToStorage writes.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            for (final String dir : storageDirectories) {
                String dirAbsolutePath = context.getDir(dir, Context.MODE_PRIVATE)
                        .getAbsolutePath();
                File file = new File(dirAbsolutePath + "/clog");
                // readFile's result is kept in strFileCache inside the condition; the first folder
                // whose file is non-empty wins, and an empty or unreadable file lets the loop try
                // the next one.
                if (file.exists() && !TextUtils.isEmpty(strFileCache = readFile(file))) {
                    strSDcardCache = strFileCache;
                    break;
                }
            }

        } else {
            String dirAbsolutePath = context.getCacheDir().getAbsolutePath();
            File file = new File(dirAbsolutePath + "/clog");
            if (file.exists() && !TextUtils.isEmpty(strFileCache = readFile(file))) {
                strSDcardCache = strFileCache;
            }
        }

        /*
		 * do get device information
		 */
        androidId = Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        Log.d(logTag, "Settings.Secure.ANDROID_ID: " + androidId);

        imei = "";
        // Without the phone-state permission, or if getDeviceId returns null, imei stays the empty
        // string, so the comparisons and JSON below see "" rather than null.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            final TelephonyManager tm;
            if ((tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)) != null) {
                imei = tm.getDeviceId();
                if (imei == null) {
                    imei = "";
                }
            } else {
                Log.d(logTag, "get TELEPHONY_SERVICE failed.");
            }
        }

        macAddress = "";
        // The MAC stays empty when the Wi-Fi state permission is missing or there is no connection
        // info.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo info;
            if ((info = manager.getConnectionInfo()) != null) {
                macAddress = info.getMacAddress();
            }
        }
        // getMacAddress may return null; normalising here lets the colon stripping below run,
        // turning "aa:bb:cc:dd:ee:ff" into "aabbccddeeff".
        if (macAddress == null) {
            macAddress = "";
        }

        // remove ":" in the mac address
        macAddress = macAddress.replaceAll(":", "");

        /**
         * check cache from phone private engine and storage.
         *
         */
        if (TextUtils.isEmpty(strPrefsCache)
                && TextUtils.isEmpty(strSDcardCache)) {
            /**
             * there is none of the device information cache files which
             * contains uniq id. we need to compose new one.
             *
             */
            uniqId = generateUuid(androidId, imei);
            // composeDeviceJson reads uniqId, so it runs only after the new id is assigned; an
            // empty result from a JSON failure skips both saves.
            String newJsonCache = composeDeviceJson();
            if (!TextUtils.isEmpty(newJsonCache)) {
                saveToPrefs(context, newJsonCache);
                saveToStorage(context, newJsonCache);
            }
        } else if (TextUtils.isEmpty(strPrefsCache)) {
            // Only the storage copy exists: its id is reused when any of its anid, imei or mac
            // equals the current value; otherwise a fresh id replaces both copies.
            String tmpUniqId = parseUniqIdFromCache(strSDcardCache);
            if (!TextUtils.isEmpty(tmpUniqId)) {
                /**
                 * if the cache can get uniq id from non-prefs, so will use it;
                 */
                uniqId = tmpUniqId;
                // Prefs gets a freshly composed record with the current identifiers and time,
                // while the storage file is left as it was.
                String newJsonCache = composeDeviceJson();
                saveToPrefs(context, newJsonCache);
            } else {
                uniqId = generateUuid(androidId, imei);
                String newJsonCache = composeDeviceJson();
                saveToPrefs(context, newJsonCache);
                saveToStorage(context, newJsonCache);
            }
        } else if (TextUtils.isEmpty(strSDcardCache)) {
            // Mirror of the branch above: the prefs copy is the source, and storage is refilled
            // with a fresh record when the prefs copy matches the device.
            String tmpUniqId = parseUniqIdFromCache(strPrefsCache);
            if (!TextUtils.isEmpty(tmpUniqId)) {
                uniqId = tmpUniqId;
                String newJsonCache = composeDeviceJson();
                saveToStorage(context, newJsonCache);
            } else {
                uniqId = generateUuid(androidId, imei);
                String newJsonCache = composeDeviceJson();
                saveToPrefs(context, newJsonCache);
                saveToStorage(context, newJsonCache);
            }
        } else {
            /*
             * data from both phone cache and external storage, compare them two
			 * to confirm which one is more correct.
			 */
            try {
                // If either string fails to parse, a JSONException is thrown and the catch below
                // mints a new id.
                JSONObject json_storage = new JSONObject(strSDcardCache);
                JSONObject json_prefs = new JSONObject(strPrefsCache);
                String a_uniqid = json_storage.optString("uniqid", "");
                String b_uniqid = json_prefs.optString("uniqid", "");
                // When both copies carry the same id, it is used as is and neither store is
                // rewritten.
                if (a_uniqid.equals(b_uniqid)) {
                    // if both data from storage and prefs are same in uniqid
                    // filed
                    uniqId = a_uniqid;
                } else {
                    // otherwise, both data are not same in uniqid
                    String a_anid = json_storage.optString("anid", "");
                    String a_imei = json_storage.optString("imei", "");
                    String a_mac = json_storage.optString("mac", "");
                    // optLong yields 0 when "time" is missing, so such a record counts as the
                    // older one in the comparison below.
                    Long a_time = json_storage.optLong("time");

                    String b_anid = json_prefs.optString("anid", "");
                    String b_imei = json_prefs.optString("imei", "");
                    String b_mac = json_prefs.optString("mac", "");
                    long b_time = json_prefs.optLong("time");

                    // Case 1, worked through: storage time 100 and prefs time 200, both matching
                    // the device, give a_time < b_time. The storage id wins and its JSON, original
                    // time included, is copied verbatim over prefs. Equal times favour prefs.
                    if (((a_anid.equals(androidId)) || (a_imei.equals(imei)) || (a_mac
                            .equals(macAddress)))
                            && ((b_anid.equals(androidId))
                            || (b_imei.equals(imei))
                            || (b_mac.equals(macAddress)))) {
                        // case 1: both data in storage and prefs are taken to
                        // match the current device information.
                        // use data which modified time is the earlier one.

                        if (a_time < b_time) {
                            uniqId = a_uniqid;
                            saveToPrefs(context, strSDcardCache);
                        } else {
                            uniqId = b_uniqid;
                            saveToStorage(context, strPrefsCache);
                        }

                    } else {
                        // case 2: only one data in storage or prefs, there are
                        // something same with original device information;
                        if ((a_anid.equals(androidId))
                                || (a_imei.equals(imei))
                                || (a_mac.equals(macAddress))) {
                            // data is who in storage

                            uniqId = a_uniqid;
                            // The stored record is copied unchanged, so its original time carries
                            // into prefs.
                            saveToPrefs(context, strSDcardCache);
                        } else if ((b_anid.equals(androidId))
                                || (b_imei.equals(imei))
                                || (b_mac.equals(macAddress))) {
                            // data is who in prefs

                            uniqId = b_uniqid;
                            // Likewise the prefs record, time unchanged, overwrites the storage
                            // file.
                            saveToStorage(context, strPrefsCache);
                        } else {
                            // case 3: there is nothing in history cache, that
                            // is same with device information
                            // compose new uuid and save new device information
                            // into both storage and prefs.
                            uniqId = generateUuid(androidId, imei);
                            String newJsonCache = composeDeviceJson();
                            saveToPrefs(context, newJsonCache);
                            saveToStorage(context, newJsonCache);
                        }
                    }
                }
            } catch (JSONException e) {
                // data string is not json, json error happen.
                Log.d(logTag,
                        "compare both cache data error:"
                                + (e.getMessage() == null ? "" : e.getMessage()));
                // Unparsable JSON in either copy is handled like a full mismatch: a new id
                // replaces both stores.
                uniqId = generateUuid(androidId, imei);
                String newJsonCache = composeDeviceJson();
                saveToPrefs(context, newJsonCache);
                saveToStorage(context, newJsonCache);
            }
        }

        return uniqId;
    }

    /**
     * Builds the stored record from the static fields plus the current time; if a put fails it
     * returns "", which saveToPrefs ignores.
     */
    private static String composeDeviceJson() {
        long time = System.currentTimeMillis();
        String cache = "";
        JSONObject json = new JSONObject();
        try {
            json.put("anid", androidId);
            json.put("imei", imei);
            json.put("uniqid", uniqId);
            json.put("mac", macAddress);
            json.put("time", time);
            cache = json.toString();
        } catch (JSONException e) {
            Log.d(logTag, "compose json string error:"
                    + (e.getMessage() == null ? "" : e.getMessage()));
            return "";
        }
        return cache;
    }

    /**
     * Returns the stored id only when the record parses, at least one of anid, imei or mac equals
     * the current static value, and its uniqid is non-empty. Every other outcome, including bad
     * JSON, yields "", which callers read as "generate a new id".
     */
    private static String parseUniqIdFromCache(String str) {
        String no_change_uniqid = "";
        try {
            JSONObject oldJson = new JSONObject(str);
            String old_anid = oldJson.optString("anid", "");
            String old_imei = oldJson.optString("imei", "");
            String old_mac = oldJson.optString("mac", "");
            String old_uniqid = oldJson.optString("uniqid", "");

            if ((old_anid.equals(androidId)) || (old_imei.equals(imei))
                    || (old_mac.equals(macAddress))) {
			/*
			 * one of the device information keys is same with history data,
			 * should use the uniqid in history data.
			 */

                if (TextUtils.isEmpty(old_uniqid)) {
				/*
				 * one device info key is same, but uniqid is empty, the
				 * history data is error. use composed uniqid
				 */
                    no_change_uniqid = "";
                } else {
                    no_change_uniqid = old_uniqid;
                }
            } else {
			/*
			 * if all of keys are different, then compose new uniqid, update new
			 * data JSON and update into both storage files
			 */
                no_change_uniqid = "";
            }
        } catch (JSONException e1) {
            Log.d(logTag,
                    "cache data can not be changed to invalid json, error:"
                            + (e1.getMessage() == null ? "" : e1.getMessage()));
            return "";
        }
        return no_change_uniqid;
    }

    /**
     * Writes under the same "coco_pref" file and "cocouid" key that getUniqueId reads; empty data
     * is ignored, and commit writes synchronously before returning.
     */
    private void saveToPrefs(Context context, String data) {
        if (!TextUtils.isEmpty(data)) {
            if (prefs == null) {
                prefs = context.getSharedPreferences("coco_pref",
                        Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("cocouid", data);
            edit.commit();
        }
    }

    /**
     * Reads the whole file byte by byte and decodes it with the platform default charset, the same
     * charset writeFile encodes with. A missing or unreadable file yields "", which getUniqueId
     * treats as no cache; the stream is closed in finally either way.
     */
    private static String readFile(File file) {
        FileInputStream fis = null;
        StringBuilder cacheData = null;
        try {
            fis = new FileInputStream(file);
            int ch = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((ch = fis.read()) != -1) {
                baos.write(ch);
            }
            cacheData = new StringBuilder(new String(baos.toByteArray()));
            return cacheData.toString();
        } catch (FileNotFoundException e) {
            Log.d(logTag, "File:" + file.getName() + " not found");
            return "";
        } catch (IOException e1) {
            Log.d(logTag,
                    "IOException:"
                            + (TextUtils.isEmpty(e1.getMessage()) ? "unknow exception"
                            : e1.getMessage()));
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.d(logTag,
                            TextUtils.isEmpty(e.getMessage()) ? "unknow exception"
                                    : e.getMessage());
                }
            }
        }
    }

    /**
     * Writes the same string to "clog" in each folder that getUniqueId scans, so any one surviving
     * copy is enough for the read loop.
     */
    private void saveToStorage(Context context, String str) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            for (String dir : storageDirectories) {
                String dirAbsolutePath = context.getDir(dir, Context.MODE_PRIVATE)
                        .getAbsolutePath();
                writeFile(dirAbsolutePath, str);
            }
        } else {
            String dirAbsolutePath = context.getCacheDir().getAbsolutePath();
            writeFile(dirAbsolutePath, str);
        }
    }

    /**
     * Creates the file if needed, then FileOutputStream truncates and overwrites it; every failure
     * is only logged, and the caller is not told.
     */
    private static void writeFile(String dirAbsolutePath, String cacheString) {
        File file = new File(dirAbsolutePath + "/clog");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.d(logTag, "create new file failed.");
                return;
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(cacheString.getBytes());
        } catch (Exception e1) {
            Log.d(logTag, "write file failed.");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.d(logTag, "close FileOutPutStream failed.");
                }
            }
        }
    }

    /**
     * The most significant half holds the Android ID hash in its top 32 bits and the IMEI hash in
     * its bottom 32. The least significant half is the current time in milliseconds, so repeat
     * calls differ. Example: "a" hashes to 97 (0x61) and "" to 0, giving 0x0000006100000000; at
     * time 1000 the result is 00000061-0000-0000-0000-0000000003e8.
     */
    private static String generateUuid(String base_string, String imei) {
        int hash = base_string.hashCode();
        // The mask keeps a negative hash from sign-extending, which would set every upper bit and
        // wipe out the Android ID part after the OR.
        long least = imei.hashCode() & 0xffffffffL;
        long most = (long) hash;
        UUID uuid = new UUID((most << 32) | least, System.currentTimeMillis());
        return uuid.toString();
    }

}
