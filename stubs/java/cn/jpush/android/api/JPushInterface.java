// Stand-in for the JPush SDK (no push server here): keeps the alias and tags it is given and
// answers TagAliasCallback with 0 (success) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	private static String alias;
	private static Set<String> tags;

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		answer(callback);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.tags = tags;
		answer(callback);
	}

	private static void answer(final TagAliasCallback callback) {
		final String a = alias;
		final Set<String> t = tags;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, a, t);
			}
		});
	}
}
