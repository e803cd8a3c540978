/*
 * Builds an Apache HttpClient whose https scheme uses a client key store and a trust store, both
 * loaded as BKS from assets, while http stays on port 80. ThreadSafeClientConnManager lets the
 * returned client be shared across threads.
 */
package com.cyvonia.ssc.android.phone.base.https;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * 用 assets 里的 BKS 证书创建访问 https 的 HttpClient
 */
public class HttpsUtil {

	public HttpClient getSSLHttpClient(Context context, String keyStoreName, String keyStorePwd,
			String trustStoreName, String trustStorePwd) throws Exception {
		KeyStore keyStore = loadKeyStore(context, keyStoreName, keyStorePwd);
		KeyStore trustStore = loadKeyStore(context, trustStoreName, trustStorePwd);
		// Apache's SSLSocketFactory also uses keyStorePwd to unlock the private keys, so keys and
		// store must share that password.
		SSLSocketFactory sslFactory = new SSLSocketFactory(keyStore, keyStorePwd, trustStore);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme(HttpsConst.HTTPS, sslFactory, HttpsConst.HTTPS_PORT));
		HttpParams params = new BasicHttpParams();
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	private KeyStore loadKeyStore(Context context, String name, String pwd) throws Exception {
		KeyStore store = KeyStore.getInstance("BKS");
		InputStream in = context.getAssets().open(name);
		try {
			// A null pwd throws here and a wrong one makes load fail; either way the stream is
			// closed and the exception reaches the caller.
			store.load(in, pwd.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}
}
