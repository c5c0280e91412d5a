/*
 * Management event naming a package, the event type it produces and a human-readable description.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.management;

/**
 * A module announces the event type it produces.
 */
public class Advertisement extends ManagementEvent {
	public String packageName;
	public String advertisedEventType;
	public String description;

	public Advertisement(String eventID, String timestamp, String producerID, String packageName,
			String advertisedEventType, String description) {
		// The event type is fixed to the management type by the superclass.
		super(eventID, timestamp, producerID);
		this.packageName = packageName;
		this.advertisedEventType = advertisedEventType;
		this.description = description;
	}
}
