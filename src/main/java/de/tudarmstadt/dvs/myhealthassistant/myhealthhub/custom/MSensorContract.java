/*
 * Gives each sensor module a type string, taken from a Preferences key, and a numeric id; the
 * fragment uses the ids as switch case labels and the strings as preference keys for the checked
 * state.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.custom;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.Preferences;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.sensorrepository.BodySensors;

public class MSensorContract extends BodySensors{
	/**
	 * Reusing the Preferences key means a row's checkbox is read from the same stored value that
	 * names this module's setting.
	 */
	public static final String S_HXM_HR = Preferences.ENABLE_HXM_HEART_RATE;
	/**
	 * Ids must stay distinct compile-time int constants because they serve as case labels; most
	 * step by 100, while the two later sensors use 110 and 210.
	 */
	public static final int S_HXM_HR_ID = 100;
	
	public static final String S_ECG = Preferences.ENABLE_CORSCIENCE_ECG;
	public static final int S_ECG_ID = 200;
	
	public static final String S_IEM = Preferences.ENABLE_IEM_SCALE;
	public static final int S_IEM_ID = 300;
	
	public static final String S_BOSO_BLOOD_PRESSURE = Preferences.ENABLE_BOSO_BLOOD_PRESSURE;
	public static final int S_BOSO_BLOOD_PRESSURE_ID = 400;
	
	public static final String S_ACC_LEG = Preferences.ENABLE_ACC_LEG;
	public static final int S_ACC_LEG_ID = 500;
	
	public static final String S_ACC_CHEST = Preferences.ENABLE_ACC_CHEST;
	public static final int S_ACC_CHEST_ID = 600;
	
	public static final String S_ACC_WRIST = Preferences.ENABLE_ACC_WRIST;
	public static final int S_ACC_WRIST_ID = 700;
	
	public static final String S_ROVING = Preferences.ENABLE_ROVING;
	public static final int S_ROVING_ID = 800;
	
	//wot
	public static final String S_INFRA_WOT = Preferences.ENABLE_INFRA_WOT;
	public static final int S_INFRA_WOT_ID = 900;
	
	//Polar HR bleutooth
	public static final String S_HR_POLAR_BT = Preferences.ENABLE_HEART_RATE_POLAR_BT;
	public static final int S_HR_POLAR_BT_ID = 110;
	
	//acc debug sensor
	public static final String S_ACC_DEBUG = Preferences.ENABLE_ACC_DEBUG;
	public static final int S_ACC_DEBUG_ID = 210;
	

}
