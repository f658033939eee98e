/*
 * Fragment version of the token screen: it inflates its own layout and fills the "tokenTV" text
 * view with the MD5 hex digest of the "TOKEN_FIREBASE" preference. The view is looked up and
 * filled inside onCreateView, before the view is returned, so the digest is recomputed each time
 * the fragment's view is created.
 */
package com.garrevik.nextfashion.activities.token;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrevik.nextfashion.R;
import com.garrevik.nextfashion.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TokenActivityFragment extends Fragment {
	private static final String TAG = "CHANGE_PASSWORD";
	private TextView token;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_token, container, false);

		// Must run before the view is returned so the text is set when the fragment is first
		// shown.
		loadView(view);

		return view;
	}

	private void loadView(View view) {
		this.token =  (TextView) view.findViewById(R.id.tokenTV);
		token.setText(md5(Utils.loadPreference("TOKEN_FIREBASE")));
	}

	/**
	 * Same digest as TokenActivity.md5: 16 MD5 bytes become 32 lowercase hex characters. It
	 * returns "" only when the MD5 algorithm is missing, and null input throws.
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
				// The mask keeps negative bytes from widening with a sign, so -16 prints "f0".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
