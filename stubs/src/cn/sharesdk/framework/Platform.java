/*
 * Stand-in for ShareSDK's share target (cn.sharesdk.framework.Platform). It only carries the
 * target's name; OnekeyShare hands one to PlatformActionListener.
 */
package cn.sharesdk.framework;

public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
