// Stand-in for the Easemob chat SDK (no chat server here): login succeeds for a non-empty user,
// answered on the main thread, and the user is then the current one.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void login(final String user, String password, final EMCallBack callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (user == null || user.length() == 0) {
					callback.onError(-1005, "invalid user");
				} else {
					currentUser = user;
					callback.onSuccess();
				}
			}
		});
	}
}
