// Stand-in for the NetEase IM SDK: the kind of chat (only one-to-one is used).
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
	P2P
}
