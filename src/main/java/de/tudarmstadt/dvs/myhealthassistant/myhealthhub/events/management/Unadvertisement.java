/*
 * Management event carrying the package and event type being withdrawn; unlike Advertisement it
 * has no description.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.management;

/**
 * A module withdraws the event type it produced.
 */
public class Unadvertisement extends ManagementEvent {
	public String packageName;
	public String advertisedEventType;

	public Unadvertisement(String eventID, String timestamp, String producerID, String packageName,
			String advertisedEventType) {
		super(eventID, timestamp, producerID);
		this.packageName = packageName;
		this.advertisedEventType = advertisedEventType;
	}
}
