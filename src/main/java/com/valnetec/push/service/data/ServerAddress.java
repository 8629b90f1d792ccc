/*
 * One host and port pair. The no-argument constructor leaves host null and port 0 for the setters
 * to fill.
 */
package com.valnetec.push.service.data;

public class ServerAddress {
	private String host;
	private int port;

	public ServerAddress() {
	}

	public ServerAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
