// Stand-in for the Easemob chat UI demo's helper: logged in once EMChatManager has a current user.
package com.easemob.chatuidemo;

import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper {
	private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
