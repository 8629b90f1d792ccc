package com.valnetec.push.service.data;

/**
 * The 2001 reply: the server list.
 */
public class ServerListResult {
	/**
	 * The array is stored and returned as it is, so callers share it; it is null until set.
	 */
	private ServerAddress[] serverList;

	public ServerAddress[] getServerList() {
		return serverList;
	}

	public void setServerList(ServerAddress[] serverList) {
		this.serverList = serverList;
	}
}
