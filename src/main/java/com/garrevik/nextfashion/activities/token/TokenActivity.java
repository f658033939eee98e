/*
 * Shows on screen the MD5 hex digest of the stored "TOKEN_FIREBASE" preference, computed once in
 * onCreate after the layout is set.
 */
package com.garrevik.nextfashion.activities.token;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TokenActivity extends AppCompatActivity {
	TextView tokenView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_token);

		// findViewById only finds the view after setContentView has installed the layout.
		tokenView = (TextView) findViewById(R.id.tokenTV);
		tokenView.setText(md5(Utils.loadPreference("TOKEN_FIREBASE")));
	}

	/**
	 * Hashes the default-charset bytes of in and returns 32 lowercase hex characters, one pair for
	 * each of the 16 digest bytes, or "" if MD5 is not available; a null in throws
	 * NullPointerException, which is not caught.
	 */
	public String md5(String in) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(in.getBytes());
			byte[] hash = digest.digest();
			StringBuffer sb = new StringBuffer();
			// Each byte is two hex digits, zero padded
			for (byte b : hash) {
				// b & 0xff widens the signed byte to 0..255, so byte -1 prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
