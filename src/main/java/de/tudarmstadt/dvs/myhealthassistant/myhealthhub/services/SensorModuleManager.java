/*
 * Bound service that owns the sensor modules and serves them through its binder. Enable calls
 * create and initialize a module on first use, and disable calls destroy it and forget it. Connect
 * calls start a module, creating it first if needed. Every module is made by createModule, and the
 * map holds at most one module per id until disable or service destruction.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.custom.MSensorContract;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensormodules.AbstractSensorModule;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensormodules.BodySensorStandInModule;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensormodules.environmental.RovingSensorModule;

import java.util.HashMap;

/**
 * Creates, starts, stops and reports the sensor modules, kept by their MSensorContract id.
 */
public class SensorModuleManager extends Service {
	private static final String TAG = "SensorModuleManager";
	private static boolean D = true;

	/**
	 * A missing entry is what the binder's isActiveModule and isConnected report as false.
	 */
	private HashMap<Integer, AbstractSensorModule> modules = new HashMap<Integer, AbstractSensorModule>();
	/**
	 * The same binder goes to every client, so all of them share this service's module map.
	 */
	private final IBinder binder = new SensorModuleManagerBinder();

	/**
	 * Each method forwards its fixed contract id. There is no method at all for S_INFRA_WOT_ID,
	 * and the scale, blood pressure and roving sensors have enable methods but no connect method.
	 */
	public class SensorModuleManagerBinder extends Binder {

		public void enableHeartRateZephyrHxM(boolean enable) { enableModule(MSensorContract.S_HXM_HR_ID, enable); }
		public void enableECGCorscienceSensor(boolean enable) { enableModule(MSensorContract.S_ECG_ID, enable); }
		public void enableHeartRatePolarBT(boolean enable) { enableModule(MSensorContract.S_HR_POLAR_BT_ID, enable); }
		public void enableAccHedgehogDebug(boolean enable) { enableModule(MSensorContract.S_ACC_DEBUG_ID, enable); }
		public void enableAccPorcupineLeg(boolean enable) { enableModule(MSensorContract.S_ACC_LEG_ID, enable); }
		public void enableAccPorcupineChest(boolean enable) { enableModule(MSensorContract.S_ACC_CHEST_ID, enable); }
		public void enableAccPorcupineWrist(boolean enable) { enableModule(MSensorContract.S_ACC_WRIST_ID, enable); }
		public void enableScaleIEM(boolean enable) { enableModule(MSensorContract.S_IEM_ID, enable); }
		public void enableBosoBloodPressureModule(boolean enable) { enableModule(MSensorContract.S_BOSO_BLOOD_PRESSURE_ID, enable); }
		public void enableRovingSensorModule(boolean enable) { enableModule(MSensorContract.S_ROVING_ID, enable); }

		public void connectToHeartRateZephyrHxM() { connectModule(MSensorContract.S_HXM_HR_ID); }
		public void connectToECGCorscienceSensor() { connectModule(MSensorContract.S_ECG_ID); }
		public void connectToLegAccSensor() { connectModule(MSensorContract.S_ACC_LEG_ID); }
		public void connectToChestAccSensor() { connectModule(MSensorContract.S_ACC_CHEST_ID); }
		public void connectToWristAccSensor() { connectModule(MSensorContract.S_ACC_WRIST_ID); }
		public void connectToHeartRatePolarBT() { connectModule(MSensorContract.S_HR_POLAR_BT_ID); }
		public void connectToAccDebugSensor() { connectModule(MSensorContract.S_ACC_DEBUG_ID); }

		/**
		 * Gives false for an id with no module, so a disabled or never-enabled sensor reads as
		 * inactive without a null check by the caller.
		 */
		public boolean isActiveModule(int id) {
			AbstractSensorModule module = modules.get(id);
			return module != null && module.isActiveModule();
		}

		public boolean isConnected(int id) {
			AbstractSensorModule module = modules.get(id);
			return module != null && module.isConnected();
		}
	}

	private void enableModule(int id, boolean enable) {
		if(D) Log.d(TAG, "enableModule " + id + ": " + enable);
		AbstractSensorModule module = modules.get(id);
		// Enabling an id that already has a module does nothing: it is neither recreated nor
		// restarted.
		if (enable && module == null) {
			module = createModule(id);
			// the rows of these sensors are not connectable, so they start on enable
			if (id == MSensorContract.S_IEM_ID || id == MSensorContract.S_BOSO_BLOOD_PRESSURE_ID
					|| id == MSensorContract.S_ROVING_ID) {
				module.start();
			}
		} else if (!enable && module != null) {
			module.destroySensorModule();
			modules.remove(id);
		}
	}

	private void connectModule(int id) {
		if(D) Log.d(TAG, "connectModule " + id);
		AbstractSensorModule module = modules.get(id);
		// Connecting a sensor that was never enabled still creates and registers its module, which
		// then stays in the map as if enabled.
		if (module == null) {
			module = createModule(id);
		}
		// start runs on every connect, including repeats on a module that is already started.
		module.start();
	}

	private AbstractSensorModule createModule(int id) {
		AbstractSensorModule module;
		// Only the roving id gets a RovingSensorModule; every other id falls to
		// BodySensorStandInModule named "SensorModule" plus the id, e.g. id 3 gives
		// "SensorModule3".
		if (id == MSensorContract.S_ROVING_ID) {
			module = new RovingSensorModule(this);
		} else {
			module = new BodySensorStandInModule("SensorModule" + id, this);
		}
		// Initialization runs before the module is stored or started, so a module in the map has
		// always been initialized.
		module.initializeSensorModule();
		modules.put(id, module);
		return module;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Destroys every module still held, so none outlives the service; clearing the map
		// afterwards keeps the binder from reaching a destroyed module.
		for (AbstractSensorModule module : modules.values()) {
			module.destroySensorModule();
		}
		modules.clear();
		super.onDestroy();
	}
}
