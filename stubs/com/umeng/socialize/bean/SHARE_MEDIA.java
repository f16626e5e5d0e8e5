/*
 * Stand-in for the Umeng social SDK's platform list: the three platforms the app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, QQ, WEIXIN
}
