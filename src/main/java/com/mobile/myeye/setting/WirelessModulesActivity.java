/*
 * Loads the device's sensor list config through the Dev2ConfigBase get/set machinery and keeps it
 * as a list of JSON objects. That list is mirrored into display rows for a plain ListView. The
 * rename and delete dialogs change the JSON objects in place and then rebuild the rows, so
 * mModules is the only source the rows are built from. A failed load empties the list, drops the
 * config from the get/set set and shows a not-supported toast.
 */
package com.mobile.myeye.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.mobile.myeye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Peripherals management: the wireless modules (door sensors, remote controls, ...) paired with
 * the device, kept in its "Consumer.SensorList" config as [{"ID","Name","Type"}, ...]. A tap
 * renames a module, a long tap removes it; Save writes the list back.
 */
public class WirelessModulesActivity extends Dev2ConfigBase
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public static final String SENSOR_LIST = "Consumer.SensorList";
	/**
	 * The modules as read from the device. Row i of mRows is built from entry i here, so positions
	 * from the list view index straight into it.
	 */
	private List<JSONObject> mModules = new ArrayList<JSONObject>();
	/**
	 * Backing list of mAdapter. It is cleared and refilled in place, because the adapter holds
	 * this same list object.
	 */
	private List<String> mRows = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private ConfigParam mParam;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wireless_modules);
		SetTitle("Peripherals_Management");
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRows);
		ListView list = (ListView) findViewById(R.id.lv_wireless_modules);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		mParam = new ConfigParam(SENSOR_LIST, new JSONObject(), mModules);
		mParam.chnnel = -1;
		AddGetAndSetCfg(mParam);
		GetConfig();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updateUI(boolean ok, String name, Object obj) {
		if (ok) {
			// On success, the list delivered with the result replaces mModules, so later renames
			// and deletes act on that list.
			mModules = (List<JSONObject>) obj;
		} else {
			mModules.clear();
			removeGetAndSet(mParam);
			Toast.makeText(this, FunSDK.TS("Not_support"), Toast.LENGTH_SHORT).show();
		}
		showModules();
	}

	private void showModules() {
		mRows.clear();
		for (JSONObject module : mModules) {
			// Row text is the name, two spaces, then the Type run through FunSDK.TS in brackets.
			// String.valueOf turns a missing Type into the text "null" rather than passing null
			// on.
			mRows.add(module.getString("Name") + "  (" + FunSDK.TS(String.valueOf(module.getString("Type"))) + ")");
		}
		// Shows the empty hint in place of the list when there are no modules.
		findViewById(R.id.tv_wireless_modules_empty).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final EditText name = new EditText(this);
		name.setText(mModules.get(position).getString("Name"));
		new AlertDialog.Builder(this).setTitle(FunSDK.TS("Rename")).setView(name)
				.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = name.getText().toString().trim();
						// A blank or whitespace-only name is ignored, and the old name is kept.
						if (!text.isEmpty()) {
							mModules.get(position).put("Name", text);
							showModules();
						}
					}
				}).setNegativeButton(FunSDK.TS("Cancel"), null).show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(this).setMessage(FunSDK.TS("Delete") + " " + mModules.get(position).getString("Name") + "?")
				.setPositiveButton(FunSDK.TS("OK"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is the one captured when the dialog opened. Rebuilding the rows
						// right after the removal keeps row indexes aligned with mModules.
						mModules.remove(position);
						showModules();
					}
				}).setNegativeButton(FunSDK.TS("Cancel"), null).show();
		// Returning true consumes the long press, so the rename dialog of a normal click does not
		// follow it.
		return true;
	}

	@Override
	public int setValues() {
		return 0;
	}

	@Override
	public void updateUI(String json, String name) {
	}

	@Override
	@Deprecated
	public void updateUI(int id, boolean isSetting) {
	}
}
