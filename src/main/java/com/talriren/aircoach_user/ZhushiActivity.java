/*
 * A RouleiActivity that answers type() with "staple".
 */
package com.talriren.aircoach_user;

/**
 * 主食
 */
public class ZhushiActivity extends RouleiActivity {

	@Override
	protected String type() {
		return "staple";
	}
}
