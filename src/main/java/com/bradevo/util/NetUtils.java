/*
 * Builds pooled HTTP clients whose default proxy depends on the connection. Off Wi-Fi, the
 * preferred carrier APN is mapped to a proxy through a fixed table, with the system proxy as
 * fallback. httpGet creates one such client per call, fetches a URL and shuts the client down.
 * buildUrl assembles a query string, and isNetworkAvailable reports whether any network is active.
 */
package com.bradevo.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class NetUtils {

	public static HttpClient createHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		
		// 10 s limits both the wait for a pooled connection and socket connect, reads may block
		// for 30 s, and at most 10 connections are pooled.
		int nTimeout = 10000;
		{
			ConnManagerParams.setMaxTotalConnections(params, 10);
			ConnManagerParams.setTimeout(params, nTimeout);
			HttpConnectionParams.setConnectionTimeout(params, nTimeout);
			HttpConnectionParams.setSoTimeout(params, 30000);
			HttpConnectionParams.setStaleCheckingEnabled(params, true);
			HttpConnectionParams.setSocketBufferSize(params, 8192);
		}
		
		// A null proxy from getProxyHost leaves requests going direct.
		ConnRouteParams.setDefaultProxy(params, getProxyHost(context));

		// Register standard protocols.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		PlainSocketFactory sf = PlainSocketFactory.getSocketFactory();
		// Only the http scheme, with default port 80, is registered in this client.
		schemeRegistry.register(new Scheme("http", sf, 80));
		String hostname = null;
		if (!TextUtils.isEmpty(hostname)) {
			schemeRegistry.register(new Scheme(hostname, sf, 0));
		}

		final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

		return new DefaultHttpClient(manager, params);
	}
	
	/**
	 * Maps a lowercased APN name to a proxy host and port string. An empty host means that APN
	 * connects without a proxy.
	 */
	private static final String[][] CARRIER_PROXIES = {
			{ "cmwap", "10.0.0.172", "80" },
			{ "uniwap", "10.0.0.172", "80" },
			{ "uninet", "", "" },
			{ "ctwap", "10.0.0.200", "80" },
			{ "ctnet", "", "" },
			{ "3gwap", "10.0.0.172", "80" },
			{ "3gnet", "", "" },
	};
	

	/**
	 * Chooses the proxy in this order: none on Wi-Fi, then the table entry for the APN, then the
	 * system default proxy, else null.
	 */
	private static HttpHost getProxyHost(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The carrier and system proxy lookup runs only when Wi-Fi is absent or not connected.
		if (info == null || !info.isConnected()) {
			// Retrieves APN
			String apn = getCarrierApn(context);

			// Searches matched proxy
			boolean found = false;
			String host = "";
			String port = "";
			for (String[] proxy : CARRIER_PROXIES) {
				if (proxy[0].equals(apn)) {
					host = proxy[1];
					port = proxy[2];
					found = true;
					break;
				}
			}

			// Falls back to the system default proxy
			if (!found) {
				host = Proxy.getDefaultHost();
				int nPort = Proxy.getDefaultPort();
				if (host != null && host.length() > 0) {
					return new HttpHost(host, nPort);
				}

				return null;
			} else if (!TextUtils.isEmpty(host)) {
				// Every table entry that has a host has a numeric port, so parseInt succeeds for
				// matched entries.
				return new HttpHost(host, Integer.parseInt(port));
			}
		}

		return null;
	}
	
	/**
	 * Reads the apn column of the preferred-APN row and lowercases it. A missing cursor or row, an
	 * empty name or any exception yields UNKNOWN.
	 */
	private static String getCarrierApn(Context context) {
		String apnName = "UNKNOWN";
		try {
			Uri apn = Uri.parse("content://telephony/carriers/preferapn");
			Cursor cursor = context.getContentResolver().query(apn, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String name = cursor.getString(cursor
							.getColumnIndex("apn"));
					if (!TextUtils.isEmpty(name)) {
						apnName = name.toLowerCase(Locale.getDefault());
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return apnName;
	}
	
	/**
	 * Names and values are appended as given, without URL encoding. For example, base B, method m
	 * and params a=1, b=2 give Bm?a=1&b=2, and an empty list gives Bm?.
	 */
	public static String buildUrl(String baseUrl, String method,
			List<NameValuePair> queryParams) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl + method + "?");
		for (int i = 0; i < queryParams.size(); i++) {
			NameValuePair param = queryParams.get(i);
			if (i != 0) {
				sb.append("&");
			}
			sb.append(param.getName() + "=" + param.getValue());
		}
		return sb.toString();
	}
	
	/**
	 * Returns the body only for status 200. Any other status or any exception, which is logged,
	 * gives null.
	 */
	public static String httpGet(Context context, String url) {
		String result = null;
		HttpResponse response = null;
		HttpGet get = new HttpGet(url);
		HttpClient client = createHttpClient(context);
		try {
			response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity);
			}
		} catch (Exception e) {
			Log.w("NetUtils", "connect failed", e);
		}
		// Each call builds its own client, so shutting its manager down here releases the pooled
		// connections.
		client.getConnectionManager().shutdown();
		return result;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = mgr.getActiveNetworkInfo();
		// Any active network counts, whether or not it reports being connected.
		return activeNetworkInfo != null;
	}
}
