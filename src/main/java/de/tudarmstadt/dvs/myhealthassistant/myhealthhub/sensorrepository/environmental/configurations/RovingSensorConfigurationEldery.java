/*
 * Fixed configuration listing four occupancy sensors by MAC address, each tied to a room and an
 * object.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensorrepository.environmental.configurations;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.sensorreadings.environmental.presence.OccupancyEvent;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensorrepository.environmental.EnvironmentalSensorConfigurationWithNames;

/**
 * The roving WiFi presence sensors of one elderly person's home.
 */
public class RovingSensorConfigurationEldery extends EnvironmentalSensorConfigurationWithNames {

	/**
	 * e.g. the second MAC reads back as location bedroom, object type bed and name bed, which the
	 * server test asserts on an event.
	 */
	public RovingSensorConfigurationEldery() {
		addSensor("00:06:66:00:00:01", OccupancyEvent.EVENT_TYPE, "living room", "chair", "armchair");
		addSensor("00:06:66:00:00:02", OccupancyEvent.EVENT_TYPE, "bedroom", "bed", "bed");
		addSensor("00:06:66:00:00:03", OccupancyEvent.EVENT_TYPE, "kitchen", "chair", "kitchen chair");
		addSensor("00:06:66:00:00:04", OccupancyEvent.EVENT_TYPE, "bathroom", "toilet", "toilet seat");
	}
}
