/*
 * Holds only two status flags and opens no device link; getProducingEventType always returns null,
 * so no event type is advertised.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensormodules;

import android.content.Context;

/**
 * STAND-IN, not the real thing: the modules of the body-sensor devices (Bluetooth heart-rate
 * belts, ECG, accelerometers, scale, blood-pressure meter), which no machine here has. It talks
 * to no device and sends no readings: it is active from initialize to destroy and connected from
 * start to stop.
 */
public class BodySensorStandInModule extends AbstractSensorModule {
	private boolean active;
	private boolean connected;

	public BodySensorStandInModule(String tag, Context context) {
		super(tag, context);
	}

	@Override
	public void initializeSensorModule() {
		active = true;
	}

	@Override
	public void destroySensorModule() {
		connected = false;
		active = false;
	}

	@Override
	public void start() {
		connected = true;
	}

	@Override
	public void stop() {
		connected = false;
	}

	@Override
	public String getProducingEventType() {
		return null;
	}

	@Override
	public boolean isActiveModule() {
		return active;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}
}
