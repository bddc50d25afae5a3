// Stand-in for the Estimote SDK com.estimote.sdk.Region: the beacons to monitor; a null uuid,
// major or minor matches any value.
package com.estimote.sdk;

public class Region {

	private final String identifier;
	private final String proximityUUID;
	private final Integer major;
	private final Integer minor;

	public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
		this.identifier = identifier;
		this.proximityUUID = proximityUUID;
		this.major = major;
		this.minor = minor;
	}

	/**
	 * Ignores proximityUUID, unlike the SDK's Region.
	 */
	boolean matches(Beacon beacon) {
		return (major == null || major.intValue() == beacon.getMajor())
				&& (minor == null || minor.intValue() == beacon.getMinor());
	}
}
