package com.valnetec.analyse;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valnetec.push.service.util.NetworkStateManager;

/**
 * The current network as "none", "wifi", "2g", "3g" or "4g", mapped as the push service maps it.
 */
public final class NetworkState {

	public static String getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) AppContext.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A new manager is made for each call, so no earlier state carries over; the result
		// reflects only the currently active network.
		NetworkStateManager state = new NetworkStateManager();
		state.updateNetworkState(manager.getActiveNetworkInfo());
		return state.getNetworkType();
	}
}
