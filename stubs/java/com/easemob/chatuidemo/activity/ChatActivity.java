// Stand-in for the Easemob chat UI demo's chat screen (no chat server): shows the peer's nick
// (extra "userId") and the prefilled text (extra "text") in the input box.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.utils.UserUtils;

public class ChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView nick = new TextView(this);
		nick.setText(UserUtils.getUserInfo(getIntent().getStringExtra("userId")).getNick());
		EditText text = new EditText(this);
		text.setText(getIntent().getStringExtra("text"));
		layout.addView(nick);
		layout.addView(text);
		setContentView(layout);
	}
}
