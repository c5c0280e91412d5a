/*
 * Lookup table from a sensor's MAC address to its descriptive fields, filled by subclass
 * constructors via addSensor.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensorrepository.environmental;

import java.util.HashMap;

/**
 * The environmental sensors of a place by MAC address: sensor type, location, object type and
 * name. Each getter answers null for a MAC it does not know.
 */
public abstract class EnvironmentalSensorConfigurationWithNames {
	private HashMap<String, String[]> sensors = new HashMap<String, String[]>();

	protected void addSensor(String mac, String sensorType, String location, String objectType, String name) {
		// A second call with the same MAC replaces the earlier entry. The array order (type,
		// location, object type, name) must match the indexes the getters below pass.
		sensors.put(mac, new String[] {sensorType, location, objectType, name});
	}

	private String get(String mac, int field) {
		String[] sensor = sensors.get(mac);
		// An unknown MAC gives null instead of throwing.
		return sensor == null ? null : sensor[field];
	}

	public String getSensorType(String mac) {
		return get(mac, 0);
	}

	public String getLocation(String mac) {
		return get(mac, 1);
	}

	public String getObjectType(String mac) {
		return get(mac, 2);
	}

	public String getName(String mac) {
		return get(mac, 3);
	}
}
