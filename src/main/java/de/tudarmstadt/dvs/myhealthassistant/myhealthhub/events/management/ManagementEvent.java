/*
 * Base of the advertisement events; it pins their eventType to one constant so they can be told
 * apart from readings.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.management;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.Event;

public abstract class ManagementEvent extends Event {
	private static final String MANAGEMENT = "management";

	public ManagementEvent(String eventID, String timestamp, String producerID) {
		super(MANAGEMENT, eventID, timestamp, producerID);
	}

	/**
	 * Lets callers compare an incoming event's eventType without seeing the private constant.
	 */
	public static String getManagement() {
		return MANAGEMENT;
	}
}
