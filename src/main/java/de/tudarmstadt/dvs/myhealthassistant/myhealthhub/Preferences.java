/*
 * String keys into the app's default SharedPreferences: one boolean per sensor telling whether it
 * is enabled, plus an auto-connect flag. Shared constants keep every reader and writer on the same
 * spelling of each key.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub;

/**
 * Keys of the default SharedPreferences. Each ENABLE_* key holds whether its sensor is enabled.
 */
public class Preferences {
	public static final String ENABLE_HXM_HEART_RATE = "enable_hxm_heart_rate";
	public static final String ENABLE_CORSCIENCE_ECG = "enable_corscience_ecg";
	public static final String ENABLE_IEM_SCALE = "enable_iem_scale";
	public static final String ENABLE_BOSO_BLOOD_PRESSURE = "enable_boso_blood_pressure";
	public static final String ENABLE_ACC_LEG = "enable_acc_leg";
	public static final String ENABLE_ACC_CHEST = "enable_acc_chest";
	public static final String ENABLE_ACC_WRIST = "enable_acc_wrist";
	public static final String ENABLE_ROVING = "enable_roving";
	public static final String ENABLE_INFRA_WOT = "enable_infra_wot";
	public static final String ENABLE_HEART_RATE_POLAR_BT = "enable_heart_rate_polar_bt";
	public static final String ENABLE_ACC_DEBUG = "enable_acc_debug";
	/**
	 * This is not one sensor's enable flag; the sensor screen test sets it to true before the list
	 * opens.
	 */
	public static final String AUTO_CONNECT_ENABLED = "auto_connect_enabled";
}
