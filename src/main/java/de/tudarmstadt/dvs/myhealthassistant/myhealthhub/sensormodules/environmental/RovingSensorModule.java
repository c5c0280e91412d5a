/*
 * Turns readings pushed by a bound HTTP server service into occupancy events and publishes them on
 * the hub's receiver channel. start() sets the activation flag and binds the service. Once
 * connected, and only if still activated, the connection hands the binder this module's Handler
 * and starts the server thread; otherwise it unbinds again. Readings arrive as Handler messages on
 * the looper of the thread that built the module, and processReading enriches each one from the
 * configuration by the sender's MAC. stop() clears the flag, stops the server and unbinds, and
 * destroySensorModule also withdraws the advertisement sent by initializeSensorModule.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensormodules.environmental;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.commontools.EventUtils;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.commontools.mail.GMailSender;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.AbstractChannel;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.management.Advertisement;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.management.ManagementEvent;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.management.Unadvertisement;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.sensorreadings.SensorReadingEvent;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.events.sensorreadings.environmental.presence.OccupancyEvent;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensormodules.AbstractSensorModule;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensorrepository.environmental.EnvironmentalSensorConfigurationWithNames;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensorrepository.environmental.configurations.RovingSensorConfigurationEldery;

import java.util.Calendar;
import java.util.HashMap;

public class RovingSensorModule extends AbstractSensorModule {
	
	protected static String TAG = "RovingSensorModule";
	protected static boolean D = true;
	
	/**
	 * Values of Message.what used by the server: a reading message carries a RovingSensorReading
	 * in obj, and an error message carries a String.
	 */
	public static final int ROVING_SENSOR_READING = 1;
	public static final int ROVING_ERROR_MESSAGE = 0;
	
	/**
	 * Maps each sensor MAC to its sensor type, location, object type and name; every lookup in
	 * processReading is keyed by the reading's MAC.
	 */
	private EnvironmentalSensorConfigurationWithNames sensorConfiguration;
	
	private SensorList mySensorList;
	
	protected EventUtils myManagementUtils;
	protected String myHealthHubReceiver = AbstractChannel.RECEIVER; 
	private Context context;
	
	
	/**
	 * Set by start() and cleared by stop(). The connection callbacks read it, so a bind that
	 * completes after stop() is undone and a disconnect while active leads to a new bind.
	 */
	private boolean moduleActivated;
	/**
	 * Non-null only between a connect that found the module activated and the next stop().
	 * isActiveModule and isConnected report false while it is null.
	 */
	private RovingSensorsHTTPServer.RovingServiceBinder rovingHTTPServerBinder;
	
	public RovingSensorModule(Context context) {
		super(TAG, context);
		
		this.context = context;
		sensorConfiguration = new RovingSensorConfigurationEldery();
				
		mySensorList = new SensorList();
	    	    
		myManagementUtils = new EventUtils(ManagementEvent.getManagement(), TAG); 
		
		moduleActivated = false;
	}

	
/**
 * The event ID comes from the per-MAC generator in mySensorList. The event's own timestamp is the
 * current time, while reading.date is the sensor's Date header, or "" if it sent none. A null MAC
 * (ARP lookup failed) is still passed to every lookup.
 */
private void processReading(RovingSensorReading reading){
		
		String sensorType = sensorConfiguration.getSensorType(reading.macAddress); 
		if(D) Log.d(TAG, "Sensor type: " + sensorType + " for MAC: "+ reading.macAddress); 
		
			OccupancyEvent evt = new OccupancyEvent(
					mySensorList.getEventID(sensorType, reading.macAddress),
					Calendar.getInstance().getTime().toGMTString(),
					reading.macAddress, 
					reading.producer,
					reading.date,
					sensorConfiguration.getLocation(reading.macAddress), 
					sensorConfiguration.getObjectType(reading.macAddress),
					sensorConfiguration.getName(reading.macAddress),
					reading.reading
					);
			injectEvent(evt);
	}
	
	/**
	 * Keeps one EventUtils per sensor MAC, so each sensor numbers its events independently.
	 * eventType only matters the first time a MAC is seen; later calls reuse that entry whatever
	 * type they pass. HashMap accepts a null key, so all readings without a resolved MAC share one
	 * generator.
	 */
	private class SensorList {

		private EventUtils eventUtil;
		private HashMap<String, EventUtils> eventUtilsMap = new HashMap<String, EventUtils>();

		public String getEventID(String eventType, String sensorID){

			eventUtil = eventUtilsMap.get(sensorID);
			if (eventUtil != null) return eventUtil.getEventID();
			else {
				eventUtilsMap.put(sensorID, new EventUtils(eventType, sensorID));
				return eventUtilsMap.get(sensorID).getEventID();
			}
		}
	}

	private void injectEvent(SensorReadingEvent evt) {
		sendToChannel(evt, myHealthHubReceiver);
	}
	
	/**
	 * Connection callbacks arrive on the main thread. They reconcile the bind with
	 * moduleActivated, because stop() may run between bindService and onServiceConnected.
	 */
	private ServiceConnection localRovingService = new ServiceConnection(){

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
			if(D) Log.d(TAG, "Roving HTTP Reading Server: " + "onServiceDisconnected");
			//restart server that it does not give up
			if(moduleActivated) start();
			
			// The notification mail is sent from a new thread so the network call stays off the
			// callback thread; any failure is only logged.
			Thread thread = new Thread(){
			    @Override
			    public void run() {
			        try { 
			            GMailSender sender = new GMailSender("notifier@mailbox.example", "PASSWORD");
			            sender.sendMail("RovingServer", "I'm disconnected from lovalRovingService", 
			                    "notifier@mailbox.example", 
			                    "admin@inbox.example");   
			        } catch (Exception e) {   
			            Log.e("SendMail", e.getMessage(), e);
			        }
			    }
			};
			thread.start();
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if(D) Log.d(TAG, "onServiceConnected");
			// The Handler is set before the server starts, so the first client already has a
			// target for its messages. If stop() came first, the connection is released here,
			// because stop() had no binder to unbind with.
			if(moduleActivated) {
				rovingHTTPServerBinder= (RovingSensorsHTTPServer.RovingServiceBinder)service;
				rovingHTTPServerBinder.setActivityCallbackHandler(mHandler);
				rovingHTTPServerBinder.start();
			} else context.unbindService(localRovingService);
		}
	};
	
	public final Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			Log.d(TAG, "Got a message");
			switch(msg.what){
			// The server only posts this code with a RovingSensorReading as obj, so the cast
			// holds.
			case ROVING_SENSOR_READING:

				RovingSensorReading reading = (RovingSensorReading) msg.obj;

				processReading(reading);

				break;
			case ROVING_ERROR_MESSAGE:
				//TODO: Take appropriate steps to resolve error
				break;
			default:
				Log.d(TAG, "Unkown message type: "+msg.what);
				break;
			}
		}	
	};
	

	/**
	 * The flag is cleared first so a connection callback arriving later unbinds instead of
	 * starting. If no binder was obtained yet, nothing is unbound here and the callback does it.
	 */
	@Override
	public void stop() {
		moduleActivated = false;
		if(rovingHTTPServerBinder != null) {
			rovingHTTPServerBinder.stop();
			context.unbindService(localRovingService);
			rovingHTTPServerBinder = null;
		}
			
	}

	/**
	 * BIND_AUTO_CREATE creates the service if needed. The server thread itself is started from
	 * onServiceConnected, not here, and each call binds again with the same connection.
	 */
	@Override
	public void start() {

		Log.i(TAG,"Starting RovingSensorsHTTPServer service connection...");
		moduleActivated = true;
		
		Intent intent = new Intent(this.context, RovingSensorsHTTPServer.class);
		context.bindService(intent, localRovingService, Context.BIND_AUTO_CREATE);
	}

	
	/**
	 * Announces on the management channel that this module produces occupancy events.
	 */
	@Override
	public void initializeSensorModule() {
		
		//Advertise module on creation
		Advertisement ad = new Advertisement(
				myManagementUtils.getEventID(),
				myManagementUtils.getTimestamp(), 
				TAG, 
				context.getApplicationContext().getPackageName(), OccupancyEvent.EVENT_TYPE,
				"-");
		sendToChannel(ad,AbstractChannel.MANAGEMENT);
		
	}

	
	/**
	 * Stops the server before withdrawing the advertisement with the same event type that
	 * initializeSensorModule announced.
	 */
	@Override
	public void destroySensorModule() {
		
		this.stop();

		Unadvertisement unAd = new Unadvertisement(
				myManagementUtils.getEventID(),
				myManagementUtils.getTimestamp(), 
				TAG, 
				context.getPackageName(), OccupancyEvent.EVENT_TYPE);
		sendToChannel(unAd, AbstractChannel.MANAGEMENT);
	}

	
	@Override
	public String getProducingEventType() {
		return OccupancyEvent.EVENT_TYPE;
	}

	
	/**
	 * Active means the server thread exists and is running, not merely that the service is bound.
	 */
	@Override
	public boolean isActiveModule() {
		
		if(rovingHTTPServerBinder != null) return rovingHTTPServerBinder.isServerAlive();
		else return false;
	}

	@Override
	public boolean isConnected() {
		if(rovingHTTPServerBinder != null) 
			return rovingHTTPServerBinder.isConnected();
		else
			return false;
	}

	

}
