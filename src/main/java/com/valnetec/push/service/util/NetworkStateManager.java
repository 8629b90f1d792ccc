package com.valnetec.push.service.util;

import android.net.NetworkInfo;

public final class NetworkStateManager {

    private static NetworkStateManager instance = null;

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            CocoLog.debug("new net manager");
            instance = new NetworkStateManager();
        }
        return instance;
    }

    private String networkType = "none";

    public final synchronized String getNetworkType() {
        return networkType;
    }

    public final synchronized boolean updateNetworkState(final NetworkInfo info) {
        String tmp = networkType;
        networkType = getNetworkType(info);
        CocoLog.debug("net state change");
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
        if (netInfo != null && netInfo.isConnected()) {
            network = getNetworkTypeFromNetInfo(netInfo);
        }

        return network;
    }

    private String getNetworkTypeFromNetInfo(final NetworkInfo netInfo) {
        String network = "none";

        String typeName = netInfo.getTypeName();
        if (typeName.toLowerCase().equals("wifi")) {
            network = "wifi";
        } else if (typeName.toLowerCase().equals("mobile")) {
            String subTypeName = netInfo.getSubtypeName();
            if (subTypeName.toLowerCase().equals("gsm")
                    || subTypeName.toLowerCase().equals("gprs")
                    || subTypeName.toLowerCase().equals("edge")) {
                network = "2g";
            } else if (subTypeName.toLowerCase().startsWith("cdma")
                    || subTypeName.toLowerCase().equals("umts")
                    || subTypeName.toLowerCase().equals("1xrtt")
                    || subTypeName.toLowerCase().equals("ehrpd")
                    || subTypeName.toLowerCase().equals("hsupa")
                    || subTypeName.toLowerCase().equals("hsdpa")
                    || subTypeName.toLowerCase().equals("hspa")) {
                network = "3g";
            } else if (subTypeName.toLowerCase().equals("lte")
                    || subTypeName.toLowerCase().equals("umb")
                    || subTypeName.toLowerCase().equals("hspa+")) {
                network = "4g";
            }
        }
        return network;
    }

}
