/*
 * Launcher screen whose whole content view is the sensor configuration fragment.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.custom.MSensorConfigFragment;

/**
 * Launcher activity: shows the sensor list.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With a saved state the fragment manager restores the fragment itself, so adding another
		// here would stack a second list over it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MSensorConfigFragment()).commit();
		}
	}
}
