/*
 * Offers the same connectivity checks, URL building and GET/POST sending, but keeps only a success
 * callback on the instance that getInstance shares. Failed requests, unreadable files and JSON
 * errors show a toast and reach no callback. The POST accepts only File values, each sent as a
 * file part.
 */
package com.meldatro.andr.lib.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meldatro.andr.lib.model.JsonModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtilBak {
	/**
	 * wifi 网络
	 */
	public static final int NETTYPE_WIFI = 0x01;
	/**
	 * wap 网络
	 */
	public static final int NETTYPE_CMWAP = 0x02;
	/**
	 * net 网络
	 */
	public static final int NETTYPE_CMNET = 0x03;
	/**
	 * The shared instance, made on the first getInstance call. The implicit constructor is public,
	 * so other instances can still be created.
	 */
	private static NetUtilBak _NetUtil = null;
	/**
	 * A static Volley queue shared by every instance and created on the first GET.
	 */
	private static RequestQueue requestQueue;
	/**
	 * Receives the parsed JsonModel on success; set it through setCallBack before sending, since
	 * the handlers call it without a check.
	 */
	private INetCallBack callBack;

	/**
	 * 检查网络是否可用---wifi or mobile
	 *
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 返回当前网络类型，没有网络时为 0
	 */
	public static int getNetworkType(Context context) {
		int netType = 0x00;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = networkInfo.getExtraInfo();
				if (extraInfo != null && !extraInfo.equals("")) {
					if (extraInfo.toLowerCase().equals("cmnet")) {
						netType = NETTYPE_CMNET;
					} else {
						netType = NETTYPE_CMWAP;
					}
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = NETTYPE_WIFI;
			}
		}
		return netType;
	}

	/**
	 * Lazily creates one shared instance, so a callback set through it applies to every caller of
	 * getInstance.
	 */
	public static NetUtilBak getInstance() {
		if (_NetUtil == null) {
			_NetUtil = new NetUtilBak();
		}
		return _NetUtil;
	}

	/**
	 * Builds root plus data from resources, adds "?" once, then adds key=value& for each entry.
	 * With strings "R" and "D" and {a=1}, the result is "RD?a=1" after the trailing "&" is
	 * dropped.
	 */
	public String spellUrl(Context context, int i_rootPath, int i_dataPath,
			Map<String, Object> maps) {
		String S_rootPath = context.getResources().getString(i_rootPath);
		String S_dataPath = context.getResources().getString(i_dataPath);
		String JSONDataUrl = null;
		if (S_rootPath == null || S_dataPath == null) {
			return JSONDataUrl;
		}
		JSONDataUrl = S_rootPath + S_dataPath;
		for (Map.Entry<String, Object> entry : maps.entrySet()) {
			if (!JSONDataUrl.contains("?")) {
				JSONDataUrl += "?";
			}
			JSONDataUrl += entry.getKey() + "=" + entry.getValue().toString()
					+ "&";
		}
		if (JSONDataUrl.endsWith("&")) {
			JSONDataUrl = JSONDataUrl.substring(0, JSONDataUrl.length() - 1);
		}

		return JSONDataUrl;
	}

	/**
	 * Stores the only callback; there is no error callback, so failures are visible only as
	 * toasts.
	 */
	public void setCallBack(INetCallBack callBack) {
		this.callBack = callBack;
	}

	public void TransferData_Get(final Context context, String JSONDataUrl) {

		// One queue, made on the first call, serves every call; a conversion failure shows a
		// toast and callBack is not called.
		synchronized (NetUtilBak.class) {
			if (requestQueue == null)
				requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// The null body selects the JsonObjectRequest overload that takes a JSONObject, and a GET
		// sends none.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				JSONDataUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JsonModel _JsonModel = new JsonModel();
						try {
							_JsonModel.convert2Obj(response);
							callBack.postExec(_JsonModel);
						} catch (JSONException e) {
							Toast.makeText(context,
									"数据异常：" + e.getMessage(),
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context,
								"网络或者服务器异常",
								Toast.LENGTH_SHORT).show();
					}
				});
		requestQueue.add(request);
	}

	public void TransferData_Post(final Context context,
			Map<String, File> files, String JSONDataUrl) {

		// A file that can't be read sends no request and shows the failure toast.
		try {
			RequestParams params = new RequestParams();
			// Each value goes in as a file part, and put throws FileNotFoundException for a
			// missing file.
			for (Map.Entry<String, File> entry : files.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
			// A new client is made per call; post returns at once, and the handler runs when the
			// response or the failure arrives.
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(JSONDataUrl, params, new AsyncHttpResponseHandler() {
				// Called for connection errors and non-2xx statuses; only a toast follows.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Toast.makeText(context, "请求失败！", Toast.LENGTH_LONG)
							.show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					JsonModel _JsonModel = new JsonModel();
					try {
						// The body is read as UTF-8 text and must hold a JSON object; otherwise
						// the toast shows the parse message.
						String str_responseBody = new String(responseBody,
								"UTF-8");
						JSONObject jsonResponse = new JSONObject(
								str_responseBody);
						_JsonModel.convert2Obj(jsonResponse);
						callBack.postExec(_JsonModel);
					} catch (JSONException e) {
						Toast.makeText(context,
								"数据异常：" + e.getMessage(),
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (FileNotFoundException e) {
			Toast.makeText(context, "请求失败！", Toast.LENGTH_LONG).show();
		}

	}
}
