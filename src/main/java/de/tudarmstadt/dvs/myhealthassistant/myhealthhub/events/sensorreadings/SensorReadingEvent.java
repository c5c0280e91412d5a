/*
 * Base of all sensor readings: the common event fields plus the measuring sensor's id and the time
 * it measured.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.sensorreadings;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.Event;

/**
 * A reading of one sensor, taken at timeOfMeasurement.
 */
public abstract class SensorReadingEvent extends Event {
	public String sensorID;
	/**
	 * Kept as the sensor reported it, apart from the event timestamp.
	 */
	public String timeOfMeasurement;

	public SensorReadingEvent(String eventType, String eventID, String timestamp, String sensorID,
			String producerID, String timeOfMeasurement) {
		super(eventType, eventID, timestamp, producerID);
		this.sensorID = sensorID;
		this.timeOfMeasurement = timeOfMeasurement;
	}
}
