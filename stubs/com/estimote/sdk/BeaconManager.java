// Stand-in for the Estimote SDK com.estimote.sdk.BeaconManager (Bluetooth beacons can't be had
// here). The beacons in range are the ones that the System property "estimote.beacons" lists as
// "major:minor" pairs separated by commas (for example "100:1,100:2"); none when it is unset.
// connect() reports the service ready on the main thread after the caller's current work, and
// startMonitoring(region) reports an entry into the region when a listed beacon matches it.
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

	public interface ServiceReadyCallback {
		void onServiceReady();
	}

	public interface MonitoringListener {
		void onEnteredRegion(Region region, List<Beacon> beacons);

		void onExitedRegion(Region region);
	}

	private MonitoringListener monitoringListener;
	private long scanPeriodMillis, waitTimeMillis;

	public BeaconManager(Context context) {
	}

	/**
	 * Always true here; the SDK checks the device.
	 */
	public boolean hasBluetooth() {
		return true;
	}

	public boolean isBluetoothEnabled() {
		return true;
	}

	public void setBackgroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
		this.scanPeriodMillis = scanPeriodMillis;
		this.waitTimeMillis = waitTimeMillis;
	}

	public void connect(final ServiceReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onServiceReady();
			}
		});
	}

	public void setMonitoringListener(MonitoringListener listener) {
		monitoringListener = listener;
	}

	/**
	 * Reports entry once, when called, and never an exit; the SDK keeps scanning.
	 */
	public void startMonitoring(Region region) {
		List<Beacon> inRegion = new ArrayList<Beacon>();
		for (Beacon beacon : beaconsInRange()) {
			if (region.matches(beacon)) {
				inRegion.add(beacon);
			}
		}
		if (inRegion.size() > 0 && monitoringListener != null) {
			monitoringListener.onEnteredRegion(region, inRegion);
		}
	}

	static List<Beacon> beaconsInRange() {
		List<Beacon> beacons = new ArrayList<Beacon>();
		String setting = System.getProperty("estimote.beacons", "").trim();
		if (setting.length() == 0) {
			return beacons;
		}
		for (String pair : setting.split(",")) {
			String[] parts = pair.trim().split(":");
			beacons.add(new Beacon(Integer.parseInt(parts[0].trim()),
					Integer.parseInt(parts[1].trim())));
		}
		return beacons;
	}
}
