// Stand-in for the NetEase IM UI kit: startChatting opens the stand-in chat screen NimChatActivity.
package com.netease.nim.uikit;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class NimUIKit {

	public static void startChatting(Context context, String id, SessionTypeEnum sessionType, Object customization) {
		context.startActivity(new Intent(context, NimChatActivity.class).putExtra(NimChatActivity.EXTRA_ACCOUNT, id));
	}
}
