/*
 * Stand-in for ShareSDK's share target (cn.sharesdk.framework.Platform). OnekeyShare hands one
 * to PlatformActionListener.
 */
package cn.sharesdk.framework;

public class Platform {
}
