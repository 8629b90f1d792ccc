/*
 * Type 0 task whose execute uploads device info and returns false, with a back-off delay that
 * advances on each call. Also holds two blocking static HTTP helpers built on Apache HttpClient: a
 * text/xml POST with 30-second timeouts and a GET with 40-second timeouts. Each helper creates its
 * own client, reports success and the body only on status 200, and shuts the client's connection
 * manager down in finally, so every path returns an OperationResult instead of throwing.
 */
package com.valnetec.push.service;

import android.content.Context;

import com.valnetec.push.service.data.OperationResult;
import com.valnetec.push.service.protocol.DeviceMessenger;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpTask implements ServiceTask {
	private Context context;
	private int period;

	public HttpTask(PackageHandler handler, Context con, int period) {
		this.context = con;
		this.period = period;
	}

	public HttpTask() {
	}

	@Override
	public final int getType() {
		return 0;
	}

	@Override
	public final int getPeriod() {
		return this.period;
	}

	// Back-off sequence in seconds: 1, 3, 5, 10, then 30.
	@Override
	public final long getNextDelay() {
		// The field itself is advanced, so successive calls give 1000, 3000, 5000, 10000, then
		// 30000 ms on every later call; a value outside the ladder, such as 2 from the
		// constructor, jumps straight to 30.
		if (this.period == 0) {
			this.period = 1;
		} else if (this.period == 1) {
			this.period = 3;
		} else if (this.period == 3) {
			this.period = 5;
		} else if (this.period == 5) {
			this.period = 10;
		} else {
			this.period = 30;
		}
		
		return this.period * 1000;
	}

	@Override
	public final boolean execute() {		
		DeviceMessenger.getInstance(context).uploadDeviceInfo();
		return false;
	}

	public static OperationResult postRequest(String serviceUrl, String content) {
		OperationResult resultData = new OperationResult();
		HttpClient httpclient = null;
		try {
			// A new client per call, so no connections are shared between requests.
			httpclient = new DefaultHttpClient();

			// 设置超时
			HttpParams params = httpclient.getParams();
			// Both timeouts are in milliseconds.
			HttpConnectionParams.setSoTimeout(params,
					30000);
			HttpConnectionParams.setConnectionTimeout(params,
					30000);

			HttpPost httpPost = new HttpPost(serviceUrl);
			httpPost.addHeader("Content-Type", "text/xml");
			// The content string is encoded as UTF-8 bytes.
			StringEntity se = new StringEntity(content, "UTF-8");
			httpPost.setEntity(se);
			
			HttpResponse response = httpclient.execute(httpPost);			
			int status = response.getStatusLine().getStatusCode();

			// Any other status, including other 2xx codes, falls through and returns the result
			// with success unset and no body.
			if (status == HttpStatus.SC_OK) {
				String resultString = EntityUtils.toString(response
						.getEntity());
				resultData.setResult(resultString);
				resultData.setSuccess(true);
				// Returning inside try still runs the finally block, so the client is shut down on
				// success too.
				return resultData;
			}
		} catch (UnknownHostException e) {
			// network failures leave resultData unsuccessful
		} catch (SocketTimeoutException e) {
		}catch (ConnectTimeoutException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resultData;
	}
	
	public static OperationResult getRequest(String address) {

		OperationResult resultData = new OperationResult();
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();

			// Same flow as postRequest, but a GET with 40-second timeouts.
			HttpGet request = new HttpGet(address);

			// 设置超时
			HttpParams params = client.getParams();
			HttpConnectionParams.setSoTimeout(params,
					40000);
			HttpConnectionParams.setConnectionTimeout(params,
					40000);

			HttpResponse response = client.execute(request);			
			int status = response.getStatusLine().getStatusCode();

			if (status == HttpStatus.SC_OK) {
				String resultString = EntityUtils.toString(response
						.getEntity());
				resultData.setResult(resultString);
				resultData.setSuccess(true);
				return resultData;
			}
		} catch (UnknownHostException e) {
			// network failures leave resultData unsuccessful
		} catch (SocketTimeoutException e) {
		}catch (ConnectTimeoutException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resultData;
	}
}
