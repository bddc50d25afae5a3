// Stand-in for the Estimote SDK com.estimote.sdk.Beacon (Bluetooth beacons can't be had here): a
// beacon in range, known by its major and minor numbers.
package com.estimote.sdk;

public class Beacon {

	private final int major;
	private final int minor;

	public Beacon(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}
}
