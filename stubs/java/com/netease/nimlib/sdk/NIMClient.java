// Stand-in for the NetEase IM SDK (no IM server here): login succeeds for a non-empty account and token,
// answered on the main thread; observers are kept, but no message arrives.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class NIMClient {
	private static final List<Observer<?>> observers = new ArrayList<>();

	private static final AuthService auth = new AuthService() {
		public AbortableFuture<LoginInfo> login(final LoginInfo info) {
			return new AbortableFuture<LoginInfo>() {
				public void setCallback(final RequestCallback<LoginInfo> callback) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (info.getAccount() != null && info.getAccount().length() > 0 && info.getToken() != null && info.getToken().length() > 0) {
								callback.onSuccess(info);
							} else {
								callback.onFailed(302);
							}
						}
					});
				}
			};
		}
	};

	private static final MsgServiceObserve msgServiceObserve = new MsgServiceObserve() {
		public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
			observe(observer, register);
		}

		public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
			observe(observer, register);
		}

		public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
			observe(observer, register);
		}
	};

	private static void observe(Observer<?> observer, boolean register) {
		if (register) {
			observers.add(observer);
		} else {
			observers.remove(observer);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> service) {
		// Any class other than AuthService gets the MsgServiceObserve object, so asking for
		// another service fails with ClassCastException where the caller uses it, whereas the SDK
		// returns the matching service.
		return (T) (service == AuthService.class ? auth : msgServiceObserve);
	}
}
