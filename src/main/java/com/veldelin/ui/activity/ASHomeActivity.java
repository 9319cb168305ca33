package com.veldelin.ui.activity;

import android.app.Activity;
import android.database.Cursor;

import com.veldelin.ui.util.URLs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ASHomeActivity extends Activity {

	/** 已用的离线授权：{"list":[{"courseContentId":课程id,"useTimes":已用次数}]} */
	public String buildJson(Cursor cursor) throws JSONException {
		JSONArray list = new JSONArray();
		while (cursor.moveToNext()) {
			list.put(new JSONObject().put("courseContentId", cursor.getString(8)).put("useTimes", cursor.getInt(13)));
		}
		cursor.close();
		return new JSONObject().put("list", list).toString();
	}

	/** 提交已用的授权，返回服务器的回答（deductOperList），出错时为空串 */
	public String sendjson(String json, String cookie) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(URLs.BASE_URL + "download.do?action=deductOper").openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Cookie", cookie);
			con.setRequestProperty("User-Agent", "ableskyapp");
			con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
