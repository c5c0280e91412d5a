/*
 * Broadcast action strings: RECEIVER carries sensor readings and MANAGEMENT carries advertisements
 * and unadvertisements.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events;

/**
 * Names of the broadcast channels events are sent on; a channel is the action of the Intent.
 */
public abstract class AbstractChannel {
	public static final String RECEIVER = "de.tudarmstadt.dvs.myhealthassistant.myhealthhub.channel.RECEIVER";
	public static final String MANAGEMENT = "de.tudarmstadt.dvs.myhealthassistant.myhealthhub.channel.MANAGEMENT";
}
