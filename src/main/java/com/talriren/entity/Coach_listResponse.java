/*
 * Wraps the coach list under data, which stays null if nothing fills it.
 */
package com.talriren.entity;

import java.util.List;

/**
 * 教练列表应答
 */
public class Coach_listResponse {
	private List<Coach_list> data;

	public List<Coach_list> getData() {
		return data;
	}
}
