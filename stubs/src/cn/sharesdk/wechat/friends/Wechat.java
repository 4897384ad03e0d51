/*
 * Stand-in for ShareSDK's Wechat share target (cn.sharesdk.wechat.friends.Wechat). The service is not
 * rebuilt: the class names the target for OnekeyShare.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";
}
