// Stand-in for the Easemob chat UI demo's user cache: one User per chat id, kept for the app's run.
package com.easemob.chatuidemo.utils;

import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

public class UserUtils {
	private static final Map<String, User> users = new HashMap<>();

	public static User getUserInfo(String username) {
		User user = users.get(username);
		if (user == null) {
			user = new User();
			users.put(username, user);
		}
		return user;
	}
}
