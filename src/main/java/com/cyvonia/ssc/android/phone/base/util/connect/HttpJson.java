/*
 * Runs one HTTP request and turns the reply into a JSONObject. The constructor attaches an inst
 * cookie and a Cam-Charset header. con then builds a client, executes the request and decodes the
 * body in the charset the reply names, mapping each failure to a static error object with a
 * retcode and message. Finally it shuts down the client's connection manager. create wraps a JSON
 * body in a POST, and parseHost adds or upgrades the URL scheme depending on whether the app
 * requests through the SSL client.
 */
package com.cyvonia.ssc.android.phone.base.util.connect;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.config.PropertiesConfig;
import com.cyvonia.ssc.android.phone.base.https.HttpsUtil;
import com.cyvonia.ssc.android.phone.base.util.SSCLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个HTTP和JSON的请求连接
 * 
 * 
 */

public class HttpJson {
	public static final String HEADER_CHARSET = "Cam-Charset";
	public static final String UTF8 = "utf-8";
	public static final String GBK = "GBK";

	public static final Charset CHARSET_GBK = Charset.forName(GBK);
	public static final Charset CHARSET_UTF8 = Charset.forName(UTF8);
	/** 超时时间 */
	public static final int TIMEOUT = 20000;

	/**
	 * Shared error replies returned by con and getJSONObject instead of throwing; every caller
	 * gets the same instance, so changing one changes what later failures return.
	 */
	public final static JSONObject err_IO = new JSONObject();
	public final static JSONObject err_noConnect = new JSONObject();
	public final static JSONObject err_clientProtocol = new JSONObject();
	public final static JSONObject err_Json = new JSONObject();
	public final static JSONObject err_OutOfTime = new JSONObject();
	public final static JSONObject err_Parse = new JSONObject();
	public final static JSONObject err_NoResponse = new JSONObject();
	public final static JSONObject err_OutOfTimeSocket = new JSONObject();
	public final static JSONObject err_uriEmpty = new JSONObject();

	/**
	 * Cookie value shared by all instances, sent as "inst=" followed by this value.
	 */
	private static String inst;

	public static void setCookie(String str) {
		inst = str;
	}

	/**
	 * False for null, empty or whitespace-only values, which sends the constructor to the config
	 * file.
	 */
	public static boolean hasInst() {
		return inst != null && inst.trim().length() != 0;
	}

	private HttpClient client;
	private HttpResponse respone;
	private HttpUriRequest uri;

	public HttpJson(HttpUriRequest uri) {
		try {
			err_clientProtocol
					.put("retcode", 1001)
					.put("explanation", "连接失败，请检查网络并尝试切换网络");// http请求获得结果错误
			err_Json.put("retcode", 1002)
					.put("explanation", "连接失败，请检查网络并尝试切换网络");// http请求json值無法解析
			err_IO.put("retcode", 1003).put("explanation",
					"连接失败，请检查网络并尝试切换网络");// IO错误
			err_OutOfTime.put("retcode", 1100).put("explanation",
					"网络连接较慢，请检查网络并尝试切换网络");// 连接超时
			err_OutOfTimeSocket.put("retcode", 1009).put("explanation",
					"网络连接较慢，请检查网络并尝试切换网络");// 连接超时
			err_Parse.put("retcode", 1101).put("explanation",
					"连接失败，请检查网络并尝试切换网络");// http请求json值無法解析
			err_NoResponse.put("retcode", 1005).put("explanation",
					"连接失败，请检查网络并尝试切换网络");// 没有连接服务器
			err_noConnect.put("retcode", 1004).put("explanation", "请打开网络连接");
			err_uriEmpty.put("retcode", 1102).put("explanation", "网络链接访问不到");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (hasInst()) {
			uri.addHeader("Cookie", "inst=" + inst);
		} else {
			// Falls back to the "cookie" property from the app config; if that is absent, inst
			// keeps its value and the header still carries it, rendered as "null" when unset.
			Properties rbPro = new PropertiesConfig()
					.loadConfig(SSCApp.getInstance());
			if (rbPro.containsKey("cookie")) {
				setCookie(rbPro.getProperty("cookie", ""));
			}
			uri.addHeader("Cookie", "inst=" + inst);
		}
		uri.addHeader(HEADER_CHARSET, UTF8);
		this.uri = uri;
	}

	/**
	 * Builds a new client on each call. Only the plain branch applies time, as both the connect
	 * and read timeout in milliseconds.
	 */
	private HttpResponse exe(int time) throws ClientProtocolException,
			ConnectTimeoutException, SocketTimeoutException,
			NoHttpResponseException, IOException, IllegalArgumentException,
			IllegalStateException {
		if (SSCApp.getInstance().isRequestBySSLClient()) {
			try {
				HttpsUtil httpsUtil = new HttpsUtil();

				/**
				 * dakahrhttps.bks : 由服务器证书转换得到的 BKS 证书，放在 android 项目中读取。
				 */

				client = httpsUtil.getSSLHttpClient(SSCApp.getInstance(),
						"dakahrhttps.bks", "<keystore-password>", "dakahrhttps.bks",
						"<keystore-password>"); // 获取httpclient对象，该对象对https请求都可以访问
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Setting DEFAULT_PROXY to NO_HOST makes the client connect straight to the target
			// instead of through a proxy.
			final HttpParams httpParams = new BasicHttpParams();
			// 获取系统默认的参数
			if (httpParams.getParameter(ConnRoutePNames.DEFAULT_PROXY) != null) {
				// 删除原有的 代理配置
				httpParams.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			}
			// 设置不使用代理
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					ConnRouteParams.NO_HOST);
			HttpConnectionParams.setConnectionTimeout(httpParams, time);
			HttpConnectionParams.setSoTimeout(httpParams, time);

			client = new DefaultHttpClient(httpParams);
		}
		respone = client.execute(uri);
		return respone;
	}

	private JSONObject getJSONObject(HttpResponse response)
			throws ParseException, IOException, JSONException {
		// The charset comes from the first Cam-Charset reply header and defaults to utf-8; a reply
		// naming GBK is decoded as GBK.
		String charset = UTF8;
		Header[] headers = response.getHeaders(HEADER_CHARSET);
		if (headers != null && headers.length > 0) {
			charset = headers[0].getValue();
		}
		try {
			String message = EntityUtils.toString(response.getEntity(), charset);
			SSCLog.v("respone", "httpjson getJsonobject:" + message);
			return new JSONObject(message);
		} catch (IOException e) {
			e.printStackTrace();
			SSCLog.e("respone", "getjsonobject" + e.toString());
			// A read failure here is returned as the connect-timeout error, retcode 1100, instead
			// of being thrown.
			return HttpJson.err_OutOfTime;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns parsed JSON or an error object instead of throwing for these failures. The timeout,
	 * no-response and protocol catches come before IOException because those classes extend it, so
	 * the specific retcode wins: a read timeout gives 1009, a connect timeout 1100, any other I/O
	 * error 1003.
	 */
	public JSONObject con(int time) {

		JSONObject json = null;
		try {
			HttpResponse r = exe(time);
			json = getJSONObject(r);
		} catch (ClientProtocolException e) {

			SSCLog.e("httpjson", "ClientProtocolException=" + e.toString());
			return HttpJson.err_clientProtocol;
		} catch (ParseException e) {

			SSCLog.e("httpjson", "ParseException=" + e.toString());
			return HttpJson.err_Parse;
		} catch (NoHttpResponseException e) {
			SSCLog.e("httpjson", "NoHttpResponseException=" + e.toString());
			return HttpJson.err_NoResponse;

		} catch (ConnectTimeoutException e) {

			SSCLog.e("httpjson", "ConnectTimeoutException=" + e.toString());
			return HttpJson.err_OutOfTime;

		} catch (SocketTimeoutException e) {

			SSCLog.e("httpjson", "SocketTimeoutException=" + e.toString());
			return HttpJson.err_OutOfTimeSocket;
		} catch (IOException e) {

			SSCLog.e("httpjson", "IOException=" + e.toString());
			return HttpJson.err_IO;
		} catch (JSONException e) {

			SSCLog.e("httpjson", "JSONException=" + e.toString());
			return HttpJson.err_Json;
		} catch (IllegalArgumentException e) {

			SSCLog.e("httpjson", "IllegalArgumentException=" + e.toString());
			return HttpJson.err_uriEmpty;// 当请求的URI为空的时候发生这个异常，网络为抛错
		} catch (IllegalStateException e) {

			SSCLog.e("httpjson", "IllegalStateException=" + e.toString());

			/**
			 * get请求 的uri 为 null 会抛错 后面存在 其他错误；
			 */
			return HttpJson.err_uriEmpty; // 预想的是当url为空时 会抛 连接错误的时
											// 网络，但json上会传递一个异常过来 为了统一 所得结果为
											// 请检查网络
		} finally {
			// client is still null if no client was ever created, for example when SSL setup
			// failed on first use.
			if (null != client) {
				client.getConnectionManager().shutdown();
			}
		}

		return json;
	}

	public static HttpJson create(JSONObject json, String path) {
		StringEntity entity = null;
		try {
			// If encoding throws, the entity stays null and the POST is sent without a body.
			entity = new StringEntity(json.toString(), HttpJson.UTF8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(path);
		httpPost.setEntity(entity);

		return new HttpJson(httpPost);
	}

	public HttpResponse getRespone() {
		return respone;
	}

	public static String parseHost(String url) {
		if (SSCApp.getInstance().isRequestBySSLClient()) {
			if (url.startsWith("https")) {

			} else if (url.startsWith("http://")) {
				url = "https://" + url.substring("http://".length());
			} else {
				url = "https://" + url;
			}
		} else {
			if (url.startsWith("http")) {

			} else {
				url = "http://" + url;
			}
		}

		return url;
	}

}
