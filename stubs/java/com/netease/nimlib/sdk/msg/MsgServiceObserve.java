// Stand-in for the NetEase IM SDK: registering listeners for messages, receipts and recent chats.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgServiceObserve {
	void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

	void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register);

	void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);
}
