/*
 * Tracks the current connection as one of the labels "none", "wifi", "2g", "3g" or "4g".
 * updateNetworkState classifies a NetworkInfo, stores the label and reports whether it changed.
 * Both accessors synchronize on the single lazily created instance, so readers see the last stored
 * label.
 */
package com.valnetec.push.service.util;

import android.net.NetworkInfo;

import java.util.Locale;

public final class NetworkStateManager {

    private static NetworkStateManager instance = null;

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            CocoLog.debug("new net manager");
            instance = new NetworkStateManager();
        }
        return instance;
    }

    /**
     * Stays "none" until the first update.
     */
    private String networkType = "none";

    public final synchronized String getNetworkType() {
        return networkType;
    }

    public final synchronized boolean updateNetworkState(final NetworkInfo info) {
        String tmp = networkType;
        networkType = getNetworkType(info);
        CocoLog.debug("net state change");
        // Reference comparison works because every label returned is a string literal, and Java
        // interns literals.
        if (tmp != networkType) {
            CocoLog.debug("net state change from [" + tmp + "] to ["
                    + networkType + "]");
            return true;
        } else {
            return false;
        }
    }

    private String getNetworkType(final NetworkInfo netInfo) {
        String network = "none";
        // A null or disconnected NetworkInfo always maps to "none".
        if (netInfo != null && netInfo.isConnected()) {
            network = getNetworkTypeFromNetInfo(netInfo);
        }

        return network;
    }

    private String getNetworkTypeFromNetInfo(final NetworkInfo netInfo) {
        String network = "none";

        String typeName = netInfo.getTypeName();
        // Names are lowercased with Locale.US so that matching does not depend on the device
        // locale.
        if (typeName.toLowerCase(Locale.US).equals("wifi")) {
            network = "wifi";
        } else if (typeName.toLowerCase(Locale.US).equals("mobile")) {
            // A mobile subtype that matches no list stays "none" even while connected. For
            // example, "HSPA+" lowercases to "hspa+", misses the exact "hspa" test and maps to
            // "4g".
            String subTypeName = netInfo.getSubtypeName();
            if (subTypeName.toLowerCase(Locale.US).equals("gsm")
                    || subTypeName.toLowerCase(Locale.US).equals("gprs")
                    || subTypeName.toLowerCase(Locale.US).equals("edge")) {
                network = "2g";
            } else if (subTypeName.toLowerCase(Locale.US).startsWith("cdma")
                    || subTypeName.toLowerCase(Locale.US).equals("umts")
                    || subTypeName.toLowerCase(Locale.US).equals("1xrtt")
                    || subTypeName.toLowerCase(Locale.US).equals("ehrpd")
                    || subTypeName.toLowerCase(Locale.US).equals("hsupa")
                    || subTypeName.toLowerCase(Locale.US).equals("hsdpa")
                    || subTypeName.toLowerCase(Locale.US).equals("hspa")) {
                network = "3g";
            } else if (subTypeName.toLowerCase(Locale.US).equals("lte")
                    || subTypeName.toLowerCase(Locale.US).equals("umb")
                    || subTypeName.toLowerCase(Locale.US).equals("hspa+")) {
                network = "4g";
            }
        }
        return network;
    }

}
