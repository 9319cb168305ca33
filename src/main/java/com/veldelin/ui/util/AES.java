/*
 * Builds the public-login request. The nickname, username and type go into a JSON object, and
 * encrypt turns that object's text into Base64 AES ciphertext. AppContext.publicLogin posts the
 * ciphertext and returns the reply text, which is read into a PublicLoginResult.
 */
package com.veldelin.ui.util;

import android.util.Base64;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.PublicLoginResult;

import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Public (third-party account) login: the account's name, id and type go to the platform
 * encrypted with AES, as its public-login protocol asks.
 */
public class AES {

	/**
	 * Its 16 UTF-8 bytes form a 128-bit AES key.
	 */
	private static final String KEY = "ableskyPublicKey";

	public static String encrypt(String content) throws Exception {
		// ECB with PKCS5 padding rounds the input up to the next 16-byte block; for example, 20
		// bytes give 32 bytes, which are then Base64-encoded without line breaks.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** 第三方账号登录，失败时返回 null */
	public static PublicLoginResult login(String nickname, String username, AppContext appContext, String type) {
		try {
			JSONObject account = new JSONObject();
			account.put("nickname", nickname);
			account.put("username", username);
			account.put("type", type);
			String reply = appContext.publicLogin(URLs.BASE_URL03 + "publicLogin.do?action=login",
					encrypt(account.toString()));
			JSONObject json = new JSONObject(reply);
			PublicLoginResult result = new PublicLoginResult();
			// opt* reads give false and empty text for missing fields, so a reply without success
			// reads as a failed login, not an exception.
			result.setSuccess(json.optBoolean("success"));
			result.setUsername(json.optString("username"));
			result.setAccountid(json.optString("accountid"));
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
