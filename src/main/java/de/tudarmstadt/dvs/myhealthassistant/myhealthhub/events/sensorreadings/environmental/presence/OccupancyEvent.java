/*
 * Presence reading that says whether a watched object is occupied, with where the object is and
 * what it is called.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.sensorreadings.environmental.presence;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.sensorreadings.SensorReadingEvent;

/**
 * Whether the object a presence sensor watches (a chair, a bed, a room) is occupied.
 */
public class OccupancyEvent extends SensorReadingEvent {
	/**
	 * Used as the event's type and also by sensor configurations and advertisements to name this
	 * kind of reading.
	 */
	public static final String EVENT_TYPE = "sensorreading.environmental.presence.occupancy";

	public String location;
	public String object;
	public String objectName;
	/**
	 * True means the watched object is in use at timeOfMeasurement.
	 */
	public boolean occupied;

	public OccupancyEvent(String eventID, String timestamp, String sensorID, String producerID,
			String timeOfMeasurement, String location, String object, String objectName, boolean occupied) {
		super(EVENT_TYPE, eventID, timestamp, sensorID, producerID, timeOfMeasurement);
		this.location = location;
		this.object = object;
		this.objectName = objectName;
		this.occupied = occupied;
	}
}
