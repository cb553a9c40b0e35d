// Stand-in for ShareSDK: nothing to set up, as sharing goes through Android's share sheet (see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
