/*
 * A RouleiActivity that answers type() with "fat".
 */
package com.talriren.aircoach_user;

/**
 * 油脂
 */
public class YouzhiAcvitity extends RouleiActivity {

	@Override
	protected String type() {
		return "fat";
	}
}
