// Stand-in for the NetEase IM UI kit's chat screen: names the peer account (no IM server, no messages).
package com.netease.nim.uikit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NimChatActivity extends Activity {
	public static final String EXTRA_ACCOUNT = "account";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView peer = new TextView(this);
		peer.setText(getIntent().getStringExtra(EXTRA_ACCOUNT));
		setContentView(peer);
	}
}
