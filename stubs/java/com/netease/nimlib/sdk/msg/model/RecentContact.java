// Stand-in for the NetEase IM SDK: the last message of a chat.
package com.netease.nimlib.sdk.msg.model;

public interface RecentContact {
	long getTime();

	String getContent();
}
