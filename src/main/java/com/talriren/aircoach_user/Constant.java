/*
 * Holds the server endpoints, the cache key for the clock offset and the test countdown lengths.
 * Each URL is BASE plus a path, joined once when the class loads, so the aircoach.api property
 * must be set before first use and BASE must end in a slash. For instance, 25 beats counted in the
 * 20-second test give 75 per minute.
 */
package com.talriren.aircoach_user;

/**
 * 常量: 服务器地址与缓存键
 */
public class Constant {
	/** 服务器根地址; 系统属性 aircoach.api 可指向别的服务器(测试与启动时指向本机的替身服务器) */
	public static final String BASE = System.getProperty("aircoach.api", "http://api.trainer.example/v2/");

	/** 本机与服务器的时间差(秒)的缓存键 */
	public static final String USERTIME = "usertime";

	/** 力量测试倒计时(秒) */
	public static final int STRENGTH_TEST_SECONDS = 30;
	/** 心率测试倒计时(秒), 计数乘3即每分钟心率 */
	public static final int HEART_RATE_TEST_SECONDS = 20;

	/**
	 * Paths ending in ?token= take the token appended to the URL, while SEND_CODE, FORGET_PASS and
	 * REGISTER_DETAIL are posted with token as a body field.
	 */
	public static final String XXID_LOGIN = BASE + "user/login/xxid";
	public static final String USER_LOGIN = BASE + "user/login";
	public static final String SEND_CODE = BASE + "sms/code";
	public static final String PHONE_PASS_REGISTER = BASE + "user/register";
	public static final String REGISTER_DETAIL = BASE + "user/register/detail";
	public static final String FORGET_PASS = BASE + "user/password/reset";
	public static final String BIND_PHONE_PASS = BASE + "user/bind/mobile";
	public static final String USER_PASS_BIND_PHONE = BASE + "user/register/bind";
	public static final String USER_DETAIL = BASE + "user/detail?token=";
	public static final String UPDATE_USER_INFO = BASE + "user/update";
	public static final String USER_PURPOSE = BASE + "user/purpose";
	public static final String COACH_LIST = BASE + "coach/list?token=";
	public static final String COACH_INFO = BASE + "coach/detail?token=";
	public static final String ISMY_COACH = BASE + "coach/ismy";
	public static final String BIND_COACH = BASE + "coach/bind";
	public static final String COACH_PROJECT = BASE + "plan/list?token=";
	public static final String Down_list = BASE + "plan/detail?token=";
	public static final String PLAYER_LIST = BASE + "plan/playlist?token=";
	public static final String ISMY_PLAN = BASE + "plan/ismy";
	public static final String BIND_PLAN = BASE + "plan/bind";
	public static final String USER_TICE = BASE + "test/score";
	public static final String TICE_HISTORY = BASE + "history/add";
	public static final String USER_HISTORY = BASE + "history/list?token=";
	public static final String USER_SHARE = BASE + "share";
	public static final String DIET_PAGE = BASE + "diet/page?token=";
}
