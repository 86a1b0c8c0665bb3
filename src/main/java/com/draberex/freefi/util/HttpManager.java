package com.draberex.freefi.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.draberex.freefi.MyApplication;
import com.draberex.freefi.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Network helpers. commonHttpGet hands the parsed reply to setViewData on the UI thread whatever
 * its status; the callers read status and message themselves.
 */
public abstract class HttpManager {

	protected abstract void setViewData(JSONObject json);

	/**
	 * GETs the url behind a progress dialog. No network, a network error and a reply that is not
	 * JSON each toast the app's message instead, and setViewData is not called.
	 */
	public void commonHttpGet(String url, final Context context, String message) {
		commonHttpPost(url, null, context, message);
	}

	/**
	 * As commonHttpGet, but POSTs form (URL-encoded name=value pairs joined by &), so that what it
	 * carries, such as a password, stays out of the URL. A null form GETs.
	 */
	public void commonHttpPost(String url, String form, final Context context, String message) {
		if (!isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.intnet_err, Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog dialog = ProgressDialog.show(context, null, message);
		MyApplication.getRequestQueue().add(new MyStringRequest(url, form, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 先关闭对话框，回调里可能会结束页面
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				JSONObject json;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					Toast.makeText(context, R.string.parse_err, Toast.LENGTH_SHORT).show();
					return;
				}
				setViewData(json);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(context, R.string.server_err, Toast.LENGTH_SHORT).show();
			}
		}));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Synchronous form-urlencoded UTF-8 POST; call it off the UI thread. params may be null. Any
	 * failure, a status other than 200 included, returns "ERROR", never null.
	 */
	public static String doPost(String url, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
		} catch (IOException e) {
			return "ERROR";
		}
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8",
				body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Uploads the file at path as one multipart/form-data part in the background. When the server
	 * answers status "1", the view shows the bitmap and data.photourl is stored as "headurl". The
	 * result is toasted.
	 */
	public static void uploadpic(final String path, final Bitmap bitmap, final Context context,
			final String url, final ImageView headpic) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final String res = postFile(url, new File(path));
				handler.post(new Runnable() {
					@Override
					public void run() {
						String msg = "上传失败";
						try {
							JSONObject json = new JSONObject(res);
							if ("1".equals(json.getString("status"))) {
								headpic.setImageBitmap(bitmap);
								new SP(context).updateLoginMessage("headurl",
										json.getJSONObject("data").getString("photourl"));
								msg = "上传成功";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	private static String postFile(String url, File file) {
		String boundary = "----freefi" + System.currentTimeMillis();
		String type = URLConnection.guessContentTypeFromName(file.getName());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: "
					+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			InputStream in = new FileInputStream(file);
			copy(in, body);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return "ERROR";
		}
		return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	/** POSTs the body; the reply's body, or "ERROR" on any failure or a status other than 200. */
	private static String post(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "ERROR";
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(conn.getInputStream(), reply);
			return new String(reply.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "ERROR";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
