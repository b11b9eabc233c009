/*
 * An AsyncTask that runs one HTTP request in the background with up to four attempts and hands the
 * body, or a failure, to a CSMasterHttpCallBack on the main thread. doPost gives execute three
 * arguments (URL, body, content type) and doGET gives four; doInBackground uses that count to
 * choose a POST with a body or a plain GET. Each attempt rewrites the URL through
 * CSAsyncTaskUtil.replaceUrl, stores any Set-Cookie headers in a static CookieManager shared by
 * every instance, and stops at the first 200. Because AsyncTask runs execute only once, each
 * instance carries a single request.
 */
package com.cs.master.http;

import android.os.AsyncTask;
import android.util.Log;

import com.cs.master.callback.CSMasterHttpCallBack;
import com.cs.master.utils.AppPreference;
import com.cs.master.utils.CSAsyncTaskUtil;
import com.cs.master.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSMasterAdAsyTask extends AsyncTask<Object, Void, String> {

	/**
	 * Set by doPost or doGET, then cleared after the first delivery in onPostExecute or
	 * onCancelled, so the callback fires at most once.
	 */
	private CSMasterHttpCallBack callBack;
	private static final String TAG = "task";
	/**
	 * Counts attempts made by doInBackground; it also picks the URL variant passed to replaceUrl.
	 */
	private int retryCount = 0; // 重试次数
	public static CSMasterAdAsyTask newInstance() {
		return new CSMasterAdAsyTask();
	}

	/**
	 * A null body becomes "" so the String cast in doInBackground succeeds and an empty body is
	 * sent; a HashMap body is sent as JSON.
	 */
	public void doPost(String httpURL, Object params,
					   String contentType, final CSMasterHttpCallBack callBack) {
		this.callBack = callBack;
		if (null == params) {
			params = "";
		}
		this.execute(httpURL, params, contentType);
	}

	public void doGET(String url, Map<String, Object> params,
					  String contentType, final CSMasterHttpCallBack callBack) {
		this.callBack = callBack;
		if (null == params) {
			params = new HashMap<String, Object>();
		}
		// The parameters go in the query, "k1=v1&k2=v2" as prepareParam writes them.
		if (!params.isEmpty()) {
			// For example, "a.com/x" with {k=v} becomes "a.com/x?k=v", while "a.com/x?a=1" becomes
			// "a.com/x?a=1&k=v".
			url += (url.contains("?") ? "&" : "?") + CSHttpUtil.prepareParam(params);
		}
		// The fourth argument only makes the array longer than three, which selects GET; its value
		// and the map in slot one are not read there.
		this.execute(url, params, contentType, "GET");
	}


	private static final int BUFFER_SIZE = 8192;
	/**
	 * 30000 ms, applied to both the connect and the read timeout of every attempt.
	 */
	private static final int TIME_OUT = 1000 * 30;
	private static final String SERVLET_POST = "POST";
	/**
	 * retryCount runs 0 to 3, so one execution makes at most four attempts.
	 */
	private static final int MAX_RETRY_TIME = 4; // 最大重试次数

	@Override
	protected String doInBackground(Object... params) {
		String response = null;
		int responseCode = 0;
		// response is set only on a 200, so either check ends the loop; a 200 whose body read
		// throws still stops it, and null is returned.
		while (response == null && responseCode != HttpURLConnection.HTTP_OK
				&& retryCount < MAX_RETRY_TIME) {
			// Cancellation is checked only between attempts; a running attempt is not interrupted
			// here.
			if(isCancelled()){
				LogUtil.i("-------isCancelled 取消发送");
				System.out.println("-------isCancelled 取消发送");
				return null;
			}

			URL url = null;
			HttpURLConnection httpURLConnection;
			DataOutputStream dos;
			try {
				String httpUrl = (String) params[0];
				// Since retryCount stays below 4, the modulo leaves it unchanged; the flag is true
				// only on the first attempt.
				httpUrl = CSAsyncTaskUtil.replaceUrl(httpUrl, retryCount
						% MAX_RETRY_TIME, retryCount == 0);

				url = new URL(httpUrl);

				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setConnectTimeout(TIME_OUT);
				httpURLConnection.setReadTimeout(TIME_OUT);

				//参数不超过三个时发起POST请求，否则发起GET请求
				if(params.length <= 3){
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setUseCaches(false);
					httpURLConnection.setRequestMethod(SERVLET_POST);
					httpURLConnection.setInstanceFollowRedirects(true);
					httpURLConnection.setRequestProperty("Content-Type",
							(String) params[2]);
					httpURLConnection.setRequestProperty("Charset", "UTF-8");
					httpURLConnection.connect();
					Object object = params[1];
					String paramStr = "";
					// A HashMap is serialised by CSHttpUtil.JSONParams; any other body is cast to
					// String and sent as given.
					if (object instanceof HashMap) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> map = (HashMap<String, Object>) object;
						paramStr = CSHttpUtil.JSONParams(map);
					} else {
						paramStr = (String) object;
					}
					LogUtil.i("请求域名：" + httpUrl);
					LogUtil.i("请求参数：" + paramStr);
					dos = new DataOutputStream(
							httpURLConnection.getOutputStream());
					dos.write(paramStr.getBytes("UTF-8"));
					dos.flush();
					dos.close();
				} else {
					httpURLConnection.setUseCaches(false);
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setRequestProperty("Charset", "UTF-8");
					httpURLConnection.connect();
				}

				Map<String, List<String>> headerFields = httpURLConnection
						.getHeaderFields();

				// 保存响应头中的cookie
				List<String> setCookies = headerFields.get("Set-Cookie");
				if(setCookies != null){
					for (String cookie : setCookies) {
						// Only the first cookie parsed from each header is kept, and it is stored
						// with a null URI rather than tied to the request host.
						msCookieManager.getCookieStore().add(null,
								HttpCookie.parse(cookie).get(0));
					}
				}

				// Any code other than 200 leaves response null, so the loop tries again while
				// attempts remain.
				responseCode = httpURLConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream streamFromURL = httpURLConnection
							.getInputStream();
					byte[] bytes = readStream(streamFromURL);
					String msg = new String(bytes, "UTF-8");
					response = msg;
					LogUtil.i("请求结果：" + msg);

				} else {
					LogUtil.e("请求失败:"
							+ responseCode);
				}

			} catch (ProtocolException e) {
				// ProtocolException is a subclass of IOException, so it is caught here first and
				// does not reach the updateHost call below.
				response = null;
				Log.e("libMaster", "CSMasterAsyTask-ProtocolException");
			} catch (IOException e) {
				Log.e("libMaster", "CSMasterAsyTask-IOException:"
						+ e.toString());
				// Only plain I/O failures call CSAsyncTaskUtil.updateHost before the next attempt.
				CSAsyncTaskUtil.updateHost();
			} catch (Exception e) {
				response = null;
				Log.e("libMaster", "CSMasterAsyTask-Exception"
						+ e.toString());
			}
			retryCount++;
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		retryCount = 0; // 操作完成后，将重试次数改为0
		super.onPostExecute(result);
		// A null result, meaning every attempt failed, is reported through onCancel, the same as a
		// cancellation.
		if (callBack != null && !isCancelled()) {
			LogUtil.i("Execute：" + result);
			if (result != null) {
				callBack.onResponse(result);
			} else {
				callBack.onCancel();
			}
			callBack = null;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (callBack != null) {
			Log.e("libMaster", "网络请求:onCancelled()");
			callBack.onCancel();
			callBack = null;
		}
	}

	/**
	 * Reads to end of stream in 1 KB chunks, then closes the input stream.
	 */
	private static byte[] readStream(InputStream inStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		inStream.close();
		outStream.close();
		return data;
	}

	static final String COOKIES_HEADER = "Set-Cookie";
	/**
	 * Static, so cookies gathered by one request stay for every later request in the process.
	 */
	static CookieManager msCookieManager = new CookieManager();

	/**
	 * Joins every stored cookie as "name=value;", e.g. "a=1;b=2;", and saves it under
	 * "login_verify" only when the URL starts with one of the two login-verify URLs.
	 */
	private void responseUpdateCookieHttpURL(CookieStore cs, String httpURLStr) {
		List<HttpCookie> httpCookies = cs.getCookies();
		StringBuffer strBfLoginVerify = null;
		if (httpURLStr.startsWith(CSMasterHttp.URL_LOGIN_VERIFY) ||
				httpURLStr.startsWith(CSMasterHttp.V3_URL_LOGIN_VERIFY)
				) {
			strBfLoginVerify = new StringBuffer();
			for (HttpCookie cookie : httpCookies) {
				strBfLoginVerify.append(cookie.getName() + "=" + cookie.getValue() + ";");
			}
		}
		if (strBfLoginVerify != null) {
			AppPreference.instance().putString(
					"login_verify",
					strBfLoginVerify.toString()
			);
		}
	}
	private void setCookie(HttpURLConnection httpURLConnection) {
	}
}
