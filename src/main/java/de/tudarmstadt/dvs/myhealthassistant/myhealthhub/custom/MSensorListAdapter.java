/*
 * Adapter for the sensor list that turns each MSensor into a row and routes its clicks back to
 * that sensor. A check change updates the sensor, saves the check under the sensor's type and then
 * calls onEnableEvent. A connect click calls onConnectEvent. Rows may be recycled, so every
 * getView rebinds all state and listeners from the current sensor.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.custom;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.R;
import de.tudarmstadt.dvs.myhealthassistant.myhealthhub.custom.MSensorConfigFragment.MSensor;

import java.util.ArrayList;

/**
 * One row per MSensor: its name, a check box that enables it and, on connectable rows, a
 * connect button. The check is saved under the row's type, the key the fragment restores from.
 */
public class MSensorListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context appContext;
	/**
	 * Starts empty, so getCount is 0 until setData is called.
	 */
	private ArrayList<MSensor> mData = new ArrayList<MSensor>();

	public MSensorListAdapter(Context context, Context appContext) {
		this.inflater = LayoutInflater.from(context);
		this.appContext = appContext;
	}

	public void setData(ArrayList<MSensor> data) {
		// Keeps the list it is given rather than a copy, and redraws the rows at once.
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public MSensor getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still carries the previous sensor's views and listeners, which is why
		// every field is reset below.
		View row = convertView != null ? convertView : inflater.inflate(R.layout.msensor_row, parent, false);
		final MSensor s = getItem(position);

		((TextView) row.findViewById(R.id.msensor_name)).setText(s.toString());

		CheckBox enable = row.findViewById(R.id.msensor_enable);
		// Clearing the listener first matters: on a recycled row setChecked would otherwise fire
		// the old sensor's listener, saving and enabling the wrong sensor.
		enable.setOnCheckedChangeListener(null);
		enable.setChecked(s.isChecked());
		enable.setEnabled(s.isClickable());
		enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				s.setChecked(checked);
				// The key is the sensor's type; apply writes in the background, so the in-memory
				// preference is already updated when onEnableEvent runs.
				PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean(s.getType(), checked).apply();
				s.onEnableEvent(checked);
			}
		});

		Button connect = row.findViewById(R.id.msensor_connect);
		// GONE removes the button from the layout rather than just hiding it.
		connect.setVisibility(s.isConnectable() ? View.VISIBLE : View.GONE);
		connect.setText(s.isConnected() ? R.string.connected : R.string.connect);
		connect.setEnabled(s.isClickable());
		connect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				s.onConnectEvent();
			}
		});
		return row;
	}
}
