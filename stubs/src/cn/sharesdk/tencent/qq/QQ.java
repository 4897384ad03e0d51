/*
 * Stand-in for ShareSDK's QQ share target (cn.sharesdk.tencent.qq.QQ). The service is not
 * rebuilt: the class names the target for OnekeyShare.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";
}
