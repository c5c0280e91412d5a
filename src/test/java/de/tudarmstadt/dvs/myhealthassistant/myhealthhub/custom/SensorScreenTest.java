/*
 * Opens the launcher under Robolectric with a real SensorModuleManager bound in setup, then checks
 * the sensor list against state set through the manager binder and preferences. Rows are built
 * fresh through the adapter so each check sees current sensor state, and clicks go through the
 * adapter's own listeners. Assertions index rows by a fixed order, so reordering the list breaks
 * them.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.Host;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.MainActivity;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.Preferences;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.R;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.custom.MSensorConfigFragment.MSensor;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.services.SensorModuleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The sensor screen, started from the launcher, with the real SensorModuleManager bound. */
@RunWith(RobolectricTestRunner.class)
public class SensorScreenTest {
	private SensorModuleManager.SensorModuleManagerBinder manager;
	private SharedPreferences preferences;
	private ListFragment screen;

	@Before
	public void bindManager() {
		// Bound before start(), so the screen's binding reaches this same service and state set
		// through manager here is what the screen should show.
		manager = (SensorModuleManager.SensorModuleManagerBinder) Host.bind(SensorModuleManager.class);
		preferences = PreferenceManager.getDefaultSharedPreferences(Host.app());
	}

	/**
	 * setupActivity runs MainActivity through create, start and resume; MainActivity adds the
	 * fragment under android.R.id.content, which is why it is looked up by that id.
	 */
	private ListAdapter start() {
		screen = (ListFragment) Robolectric.setupActivity(MainActivity.class)
				.getSupportFragmentManager().findFragmentById(android.R.id.content);
		return screen.getListAdapter();
	}

	private View row(int position) {
		// A null convertView makes the adapter inflate a new row bound to the sensor's current
		// state, so each call reflects changes since the last.
		return screen.getListAdapter().getView(position, null, screen.getListView());
	}

	@Test
	public void listsTheSensorsWithStateFromManagerAndPreferences() {
		// commit writes synchronously, so both values are stored before the screen reads them.
		preferences.edit().putBoolean(Preferences.AUTO_CONNECT_ENABLED, true)
				.putBoolean(Preferences.ENABLE_CORSCIENCE_ECG, true).commit();
		manager.enableHeartRateZephyrHxM(true);
		ListAdapter list = start();
		int[] names = {R.string.sensor_name_zephyrhxm, R.string.sensor_name_polarbleutooth,
				R.string.sensor_name_corscience_ecg, R.string.sensor_name_iem_scale,
				R.string.sensor_name_boso_bloodpressure, R.string.sensor_name_acc_chest,
				R.string.sensor_name_acc_leg, R.string.sensor_name_acc_wrist, R.string.sensor_name_roving,
				R.string.sensor_name_infrawot, R.string.sensor_name_acc_debug};
		// Eleven rows in this fixed order; the indexes used below (0 HxM, 1 Polar, 2 ECG, 3 scale,
		// 9 WOT) rely on it.
		assertEquals(names.length, list.getCount());
		for (int i = 0; i < names.length; i++) {
			MSensor s = (MSensor) list.getItem(i);
			assertEquals(Host.app().getString(names[i]), s.toString());
			assertTrue(s.isClickable());
			// Only row 0 is active, from the enableHeartRateZephyrHxM call made before the screen
			// opened.
			assertEquals(i == 0, s.isActiveModule());
			// Only row 2 is checked, restored from the ECG preference; the active HxM module does
			// not tick its own box.
			assertEquals(i == 2, s.isChecked());
		}
		assertTrue(row(0).findViewById(R.id.msensor_enable).isEnabled());
	}

	@Test
	public void checkBoxEnablesItsModuleAndSavesTheCheck() {
		start();
		// performClick toggles the box, which fires the adapter's listener exactly as a user tap
		// would.
		CheckBox hxm = row(0).findViewById(R.id.msensor_enable);
		hxm.performClick();
		assertTrue(manager.isActiveModule(MSensorContract.S_HXM_HR_ID));
		// The adapter saves under the row's type, which the test expects to be the contract's
		// S_HXM_HR key.
		assertTrue(preferences.getBoolean(MSensorContract.S_HXM_HR, false));
		hxm.performClick();
		assertFalse(manager.isActiveModule(MSensorContract.S_HXM_HR_ID));
		// With a default of true, a false result can only come from a stored false, so this shows
		// the uncheck was written rather than the key missing.
		assertFalse(preferences.getBoolean(MSensorContract.S_HXM_HR, true));

		// the scale is not connectable: enabling it starts it; WOT has no module
		row(3).findViewById(R.id.msensor_enable).performClick();
		// Index 3 is the scale; the manager starts it on enable, so it should report connected
		// without any connect click.
		assertTrue(manager.isConnected(MSensorContract.S_IEM_ID));
		row(9).findViewById(R.id.msensor_enable).performClick();
		// Index 9 is WOT, which has no binder enable method, so clicking leaves no module behind.
		assertFalse(manager.isActiveModule(MSensorContract.S_INFRA_WOT_ID));
	}

	@Test
	public void connectButtonConnectsItsSensor() {
		start();
		// The scale row is not connectable, so its button is removed from the layout.
		assertEquals(View.GONE, row(3).findViewById(R.id.msensor_connect).getVisibility());
		row(1).findViewById(R.id.msensor_connect).performClick();
		assertEquals("Connect " + Host.app().getString(R.string.sensor_name_polarbleutooth), ShadowToast.getTextOfLatestToast());
		assertTrue(manager.isConnected(MSensorContract.S_HR_POLAR_BT_ID));
		// A freshly built row shows the connected label, which the adapter picks from the sensor's
		// isConnected.
		assertEquals(Host.app().getString(R.string.connected), ((Button) row(1).findViewById(R.id.msensor_connect)).getText().toString());
	}
}
