// Stand-in for the Easemob chat UI demo's user: nick and avatar shown in chats.
package com.easemob.chatuidemo.domain;

public class User {
	private String nick, avatar;

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
