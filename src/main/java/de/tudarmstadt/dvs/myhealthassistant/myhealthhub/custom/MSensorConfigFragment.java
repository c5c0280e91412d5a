/*
 * Shows a list of body sensor modules and forwards the user's connect and enable actions to the
 * bound SensorModuleManager service. onActivityCreated builds eleven MSensor rows, restores their
 * checked state from shared preferences when auto-connect is on, makes every row unclickable and
 * starts binding the service. onServiceConnected then copies each module's active state from the
 * service and makes the rows clickable again, and onDestroyView unbinds. MSensor is an inner
 * class, so each row shares the fragment's binder and adapter and maps its numeric id to the
 * matching service call. Until the binder arrives, connect and enable requests only log an error.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.custom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.Preferences;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.R;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.services.SensorModuleManager;

import java.util.ArrayList;

public class MSensorConfigFragment extends ListFragment{
	private static final String TAG = "MSensorConfigFragment";
	/**
	 * Non-final flag that gates the debug logs in this class; the error logs and toasts are shown
	 * regardless of it.
	 */
	private static boolean D = true;
	
	private View rootView;
	private MSensorListAdapter mAdapter;
	
	private SharedPreferences preferences;
	/**
	 * Rows in display order; null until onActivityCreated runs, which is why the service callback
	 * and the helpers check it first.
	 */
	private ArrayList<MSensor> mList;
	
	//sensor module
	private SensorModuleManager.SensorModuleManagerBinder mSensorModuleManager;
	/**
	 * The binder field above stays null until onServiceConnected, so every MSensor call into the
	 * service checks it first.
	 */
	private Intent mSensorModuleManagerIntent;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		
		
		//list
		mList = new ArrayList<MSensor>();
		mAdapter = new MSensorListAdapter(getActivity(), getActivity().getApplicationContext());
		setListAdapter(mAdapter);
		
		
		//**********************************************
		//init mSensors
		//dont foget to name your msensor in strings.xml	
		MSensor s_hr = new MSensor(MSensorContract.S_HXM_HR_ID, MSensorContract.S_HXM_HR, getResources().getString(R.string.sensor_name_zephyrhxm));
		// Each row gets its numeric id for the service switches, its type string, which doubles as
		// its preference key in checkAutoConnectPreferences, and a display name from string
		// resources.
		MSensor s_ecg = new MSensor(MSensorContract.S_ECG_ID, MSensorContract.S_ECG, getResources().getString(R.string.sensor_name_corscience_ecg));
		MSensor s_iem = new MSensor(MSensorContract.S_IEM_ID, MSensorContract.S_IEM, getResources().getString(R.string.sensor_name_iem_scale));
		MSensor s_boso = new MSensor(MSensorContract.S_BOSO_BLOOD_PRESSURE_ID, MSensorContract.S_BOSO_BLOOD_PRESSURE, getResources().getString(R.string.sensor_name_boso_bloodpressure));
		
		MSensor s_leg = new MSensor(MSensorContract.S_ACC_LEG_ID, MSensorContract.S_ACC_LEG, getResources().getString(R.string.sensor_name_acc_leg));
		MSensor s_chest = new MSensor(MSensorContract.S_ACC_CHEST_ID, MSensorContract.S_ACC_CHEST, getResources().getString(R.string.sensor_name_acc_chest));
		MSensor s_wirst = new MSensor(MSensorContract.S_ACC_WRIST_ID, MSensorContract.S_ACC_WRIST, getResources().getString(R.string.sensor_name_acc_wrist));
		MSensor s_roving = new MSensor(MSensorContract.S_ROVING_ID, MSensorContract.S_ROVING, getResources().getString(R.string.sensor_name_roving));
		MSensor s_infra_wot = new MSensor(MSensorContract.S_INFRA_WOT_ID, MSensorContract.S_INFRA_WOT, getResources().getString(R.string.sensor_name_infrawot));
		MSensor s_polar = new MSensor(MSensorContract.S_HR_POLAR_BT_ID, MSensorContract.S_HR_POLAR_BT, getResources().getString(R.string.sensor_name_polarbleutooth));
		MSensor s_debug = new MSensor(MSensorContract.S_ACC_DEBUG_ID, MSensorContract.S_ACC_DEBUG, getResources().getString(R.string.sensor_name_acc_debug));
		
		
		//not connectables
		s_iem.setConnectable(false);
		s_boso.setConnectable(false);
		s_roving.setConnectable(false);
		s_infra_wot.setConnectable(false);
		
		// The adding order sets the on-screen order, which differs from the construction order
		// above; for example, the second heart-rate row is listed second although it is built near
		// the end.
		mList.add(s_hr);
		mList.add(s_polar);
		mList.add(s_ecg);
		mList.add(s_iem);
		mList.add(s_boso);
		mList.add(s_chest);
		mList.add(s_leg);
		mList.add(s_wirst);
		mList.add(s_roving);
		mList.add(s_infra_wot);
		mList.add(s_debug);
		// Preferences are loaded only after this, and checkAutoConnectPreferences skips its work
		// while preferences is null, so the load must stay ahead of that call.
		mAdapter.setData(mList);
		//********************************************************
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		//set autoconnect preferences
		checkAutoConnectPreferences();
		//disable buttons while connection services are not callback
		setButtonsEnabled(false);
		
		//bind Sensor Module Service
		mSensorModuleManagerIntent = new Intent(getActivity(), SensorModuleManager.class);
		// Binding is asynchronous: BIND_AUTO_CREATE starts the service if needed, and the binder
		// arrives later in mSensorModuleManagerConnection, which makes the rows clickable again;
		// onDestroyView releases this binding.
		getActivity().bindService(mSensorModuleManagerIntent, mSensorModuleManagerConnection, Context.BIND_AUTO_CREATE);
		
		registerForContextMenu(this.getListView());
		setHasOptionsMenu(true);
	}
	
 
    @Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView  = inflater.inflate(
                R.layout.fragment_list_with_empty_container, container, false);
		
		if(D)Log.d(TAG, "MSensorConfigFragment: onCreateView");
		return rootView;
	}

    
    /**
     * Runs on the main thread once binding succeeds; the active flags are copied before
     * setButtonsEnabled so that its adapter refresh already shows the service's state.
     */
    private ServiceConnection mSensorModuleManagerConnection = new ServiceConnection() {
		  public void onServiceConnected(ComponentName className, IBinder binder) {
		    if(D) Log.d(TAG, "I am connected.");
		    mSensorModuleManager = (SensorModuleManager.SensorModuleManagerBinder) binder;
		    //UPDATE IS ACTIVE MODULES
		    if (mList!= null){
		    	for (MSensor s : mList){
		    		// The service is asked per sensor id, e.g. id 100 for the first heart-rate
		    		// row, and the answer overwrites the false set in the constructor.
		    		s.setActiveModule(mSensorModuleManager.isActiveModule(s.getId()));
		    	}
		    }
		    setButtonsEnabled(true);
		  }

		  // Android calls this when the service connection is lost, not on unbindService; the rows
		  // stay visible but become unclickable, and the old binder remains in
		  // mSensorModuleManager.
		  public void onServiceDisconnected(ComponentName className) {
		    setButtonsEnabled(false);
		    Toast.makeText(getActivity(), "mSensorModuleManager: disconnected from service.", Toast.LENGTH_SHORT).show();
		    
		  }
		};
    
    /**
     * Sets the clickable flag on every row, then notifies the adapter so the rows are redrawn with
     * it; it is false from creation until a binder is available.
     */
    private void setButtonsEnabled(Boolean enabled){
    	if (mList!= null){
    		for (MSensor s : mList){
    			s.setClickable(enabled);
    		}
    	}
    	if (mAdapter!= null){
    		mAdapter.notifyDataSetChanged();
    	}
    }
	
    
	/**
	 * Restores each row's checkbox from the preference stored under its type key, defaulting to
	 * unchecked; when auto-connect is off or unset, no row changes and each keeps isChecked false
	 * from construction.
	 */
	private void checkAutoConnectPreferences(){
		
	    if (mList != null && preferences != null && preferences.getBoolean(Preferences.AUTO_CONNECT_ENABLED, false) == true) {
	    	for (MSensor s : mList){
	    		s.setChecked(preferences.getBoolean(s.getType(), false));
	    	}
	    }
		
	}
	
	
	/**
	 * Actions a row can request: a one-off connect, and switching its module on or off.
	 */
	interface OnConnectEvent {
		void onConnectEvent();
		void onEnableEvent(boolean enable);
    }
	
	
	/**
	 * Non-static inner class, so each instance reaches the fragment's binder, adapter and
	 * activity; isActiveModule, isClickable and isConnectable start as false, true and true.
	 */
	public class MSensor implements OnConnectEvent{
		public static final String ID_TAG = "msensor_id";
		private boolean isActiveModule;
		private int id;
		private String type;
		private String name;
		private boolean isChecked;
		private boolean isClickable;
		private boolean isConnectable;
	
		public MSensor (int id, String type, String name){
			this.id = id;
			isActiveModule = false;
			isClickable = true;
			this.type = type;
			this.name = name;
			isConnectable = true;
		}
		
		public void setActiveModule(boolean ac){
			isActiveModule = ac;
		}
	
		public void setClickable(boolean en){
			isClickable = en;
		}
		
		public String getType(){
			return type;
		}
		
		public boolean isActiveModule(){
			return isActiveModule;
		}
	
		public boolean isClickable(){
			return isClickable;
		}
	
		public int getId(){
			return id;
		}
		
		
		/* -------------------------------------------------------
		 * ON CONNECT EVENTS
		 * ------------------------------------------------------*/
		
		@Override
		public void onConnectEvent(){
	    	// The toast appears even while unbound, because it comes before the null check.
	    	Toast.makeText(getActivity().getApplicationContext(), "Connect " + this.toString(), Toast.LENGTH_LONG).show();
			
	    	if (mSensorModuleManager != null){
	    		
	    		// Only seven ids have a connect call; the four rows marked not connectable, such
	    		// as id 300, fall to default, so only the list refresh happens for them.
	    		switch (this.id) {
				case MSensorContract.S_HXM_HR_ID:
					mSensorModuleManager.connectToHeartRateZephyrHxM();
					break;
				case MSensorContract.S_ECG_ID:
					mSensorModuleManager.connectToECGCorscienceSensor();
					break;
					
				case MSensorContract.S_ACC_LEG_ID:
					mSensorModuleManager.connectToLegAccSensor();
					break;
					
				case MSensorContract.S_ACC_CHEST_ID:
					mSensorModuleManager.connectToChestAccSensor();
					break;
					
				case MSensorContract.S_ACC_WRIST_ID:
					mSensorModuleManager.connectToWristAccSensor();
					break;
					
					
				case MSensorContract.S_HR_POLAR_BT_ID:
					mSensorModuleManager.connectToHeartRatePolarBT();
					break;
					
				case MSensorContract.S_ACC_DEBUG_ID:
					mSensorModuleManager.connectToAccDebugSensor();
					break;
					
				default:
					break;
				}
	    		
	    			// The refresh happens only when a binder exists, so the list redraws after the
	    			// request has gone to the service.
	    			if (mAdapter != null){
	    				mAdapter.notifyDataSetChanged();
	    			}
	    	}
	    	else{
	    		Log.e(TAG,"mSensorModuleManager is null pointer");
	    	}
			
		}
		
		
		/**
		 * Switches a module on or off in the service; ten ids are mapped, and id 900 falls to
		 * default, so for that row only the list refresh happens.
		 */
		@Override
		public void onEnableEvent(boolean enable){
			if (mSensorModuleManager != null){
				
				switch (this.id) {
				case MSensorContract.S_HXM_HR_ID:
					mSensorModuleManager.enableHeartRateZephyrHxM(enable);
					break;
				case MSensorContract.S_ECG_ID:
					mSensorModuleManager.enableECGCorscienceSensor(enable);
					break;
					
				case MSensorContract.S_HR_POLAR_BT_ID:
					mSensorModuleManager.enableHeartRatePolarBT(enable);
					break;
					
				case MSensorContract.S_ACC_DEBUG_ID:
					mSensorModuleManager.enableAccHedgehogDebug(enable);
					break;
					
				case MSensorContract.S_ACC_LEG_ID:
					mSensorModuleManager.enableAccPorcupineLeg(enable);
					break;
					
				case MSensorContract.S_ACC_CHEST_ID:
					mSensorModuleManager.enableAccPorcupineChest(enable);
					break;
					
				case MSensorContract.S_ACC_WRIST_ID:
					mSensorModuleManager.enableAccPorcupineWrist(enable);
					break;
					
				case MSensorContract.S_IEM_ID:
					mSensorModuleManager.enableScaleIEM(enable);
					break;
				case MSensorContract.S_BOSO_BLOOD_PRESSURE_ID:
					mSensorModuleManager.enableBosoBloodPressureModule(enable);
					break;
					
				case MSensorContract.S_ROVING_ID:
					mSensorModuleManager.enableRovingSensorModule(enable);
					break;
					
				default:
					break;
				}
	    
	    		if (mAdapter != null){
    				mAdapter.notifyDataSetChanged();
    			}
				}
	    	else{
	    		Log.e(TAG,"mSensorModuleManager is null pointer");
	    	}
				
	    			
	    }
		
		/**
		 * Asks the service by id on every call instead of caching the answer; the result is false
		 * while unbound.
		 */
		public boolean isConnected() {
			boolean con = false;
			if (mSensorModuleManager != null){
				con = mSensorModuleManager.isConnected(id);
			}
			return con;
		}
		
		public boolean isChecked() {
			return isChecked;
		}
		public void setChecked(boolean en) {
			isChecked = en;
		}
		@Override
		public String toString() {
			return name;
		}


		public boolean isConnectable() {
			return isConnectable;
		}


		public void setConnectable(boolean connectable) {
			this.isConnectable = connectable;
		}
		
	}

	
	@Override
	public void onDestroyView(){
		if(D) Log.d(TAG, "onDestroyView");
		// Pairs with the bindService call in onActivityCreated, so each view creation binds once
		// and each view destruction unbinds once.
		getActivity().unbindService(mSensorModuleManagerConnection);
		super.onDestroyView();
	}
	
    @Override
    public void onPause() {
    	if(D) Log.d(TAG, "onPauseView");
        super.onPause();
    }
	

}
