/*
 * Stand-in for ShareSDK's WechatMoments share target (cn.sharesdk.wechat.moments.WechatMoments). The service is not
 * rebuilt: the class names the target for OnekeyShare.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";
}
