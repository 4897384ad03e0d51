/*
 * Stand-in for ShareSDK's QZone share target (cn.sharesdk.tencent.qzone.QZone). The service is not
 * rebuilt: the class names the target for OnekeyShare.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";
}
