/*
 * Lifecycle contract every sensor module implements, plus the shared way to publish events. The
 * manager calls initialize, then start and stop as needed, then destroy. sendToChannel wraps an
 * event in a broadcast Intent using the Context given at construction.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensormodules;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.Event;

/**
 * A sensor module, created and driven by SensorModuleManager: initialize, start, stop, destroy.
 * Its events are broadcast on a channel.
 */
public abstract class AbstractSensorModule {
	/**
	 * Static, so this debug logging switch is shared by all modules.
	 */
	private static boolean D = true;

	private String tag;
	private Context context;

	public AbstractSensorModule(String tag, Context context) {
		this.tag = tag;
		this.context = context;
	}

	public abstract void initializeSensorModule();

	public abstract void destroySensorModule();

	public abstract void start();

	public abstract void stop();

	public abstract String getProducingEventType();

	public abstract boolean isActiveModule();

	public abstract boolean isConnected();

	/** Broadcasts the event with the channel as the Intent's action. */
	protected void sendToChannel(Event event, String channel) {
		if(D) Log.d(tag, "send " + event.eventType + " to " + channel);
		Intent intent = new Intent(channel);
		intent.putExtra(Event.PARCELABLE_EXTRA_EVENT, event);
		// The event goes in as a Serializable extra, which receivers read back with
		// getSerializableExtra, as the test helper does.
		context.sendBroadcast(intent);
	}
}
