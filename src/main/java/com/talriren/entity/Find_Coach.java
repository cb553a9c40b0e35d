package com.talriren.entity;

/**
 * 发现页教练列表的一行(字段同教练详情)
 */
public class Find_Coach extends Coach_details {
}
