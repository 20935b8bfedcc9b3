/*
 * Stores hotspot devices in the WiFiDevice table through ActiveAndroid and finds them by serial
 * number or by hotspot name and MAC. Identity is name plus MAC: equals and hashCode both ignore
 * the serial number, so an entry compares equal before and after its serial number is filled in.
 */
package com.mobile.myeye.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * A device met through its own Wi-Fi hotspot (AP mode): the hotspot's name and MAC, and the
 * device's serial number once it was added. Equal when name and MAC are.
 */
@Table(name = "WiFiDevice")
public class WiFiDevice extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "Ssid")
	public String ssid;
	@Column(name = "Mac")
	public String mac;
	@Column(name = "Sn")
	public String sn;

	public WiFiDevice() {
		super();
	}

	public static List<WiFiDevice> findBySN(String sn) {
		// Returns every stored row with this serial number; more than one can match.
		return new Select().from(WiFiDevice.class).where("Sn = ?", sn).execute();
	}

	/** The stored hotspot with the same name and MAC, or null. */
	public static WiFiDevice findBySsidAndMac(WiFiDevice device) {
		List<WiFiDevice> found = new Select().from(WiFiDevice.class)
				.where("Ssid = ? AND Mac = ?", device.ssid, device.mac).execute();
		return found == null || found.isEmpty() ? null : found.get(0);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WiFiDevice)) {
			return false;
		}
		WiFiDevice other = (WiFiDevice) o;
		return same(ssid, other.ssid) && same(mac, other.mac);
	}

	@Override
	public int hashCode() {
		// Null parts count as 0, in step with same(), which treats two nulls as equal.
		return (ssid == null ? 0 : ssid.hashCode()) * 31 + (mac == null ? 0 : mac.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
