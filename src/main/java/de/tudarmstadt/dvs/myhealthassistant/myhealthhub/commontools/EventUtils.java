/*
 * Builds event ids and timestamps for one event type and producer, both fixed at construction.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.commontools;

import java.util.Calendar;

/**
 * Makes ids and timestamps for the events of one producer.
 */
public class EventUtils {
	private String eventType;
	private String producerID;
	/**
	 * Starts at 0 and is raised before use, so the first id of an instance ends in _1 and two ids
	 * made in the same millisecond still differ.
	 */
	private int count;

	public EventUtils(String eventType, String producerID) {
		this.eventType = eventType;
		this.producerID = producerID;
	}

	/** A new id on each call: event type, producer, creation time and a running number. */
	public String getEventID() {
		return eventType + "_" + producerID + "_" + System.currentTimeMillis() + "_" + (++count);
	}

	public String getTimestamp() {
		return Calendar.getInstance().getTime().toGMTString();
	}
}
