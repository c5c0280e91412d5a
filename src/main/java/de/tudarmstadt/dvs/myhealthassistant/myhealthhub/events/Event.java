/*
 * Common fields of every event: the type string, a unique id, the creation timestamp and the
 * producing component.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events;

import java.io.Serializable;

/**
 * Base of all events; travels in the Intent extra PARCELABLE_EXTRA_EVENT.
 */
public abstract class Event implements Serializable {
	public static final String PARCELABLE_EXTRA_EVENT = "event";

	/**
	 * These fields are public and mutable; subclasses and receivers read them directly.
	 */
	public String eventType;
	public String eventID;
	public String timestamp;
	public String producerID;

	public Event(String eventType, String eventID, String timestamp, String producerID) {
		this.eventType = eventType;
		this.eventID = eventID;
		this.timestamp = timestamp;
		this.producerID = producerID;
	}
}
