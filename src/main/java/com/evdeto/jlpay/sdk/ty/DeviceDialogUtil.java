/*
 * Shows a single-choice dialog listing the Bluetooth devices in the static deviceItems list and
 * reports the user's pick to a Handler. listDevice builds the dialog on first use and otherwise
 * only refreshes it, so callers add found devices to deviceItems and call listDevice again.
 * Tapping an item stops discovery and remembers its device. The negative button sends
 * Device_Ensured with that device, or No_Device_Selected. The positive button clears the list and
 * restarts discovery. dismissDialog sets a boolean field by reflection before dismissing.
 */
package com.evdeto.jlpay.sdk.ty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetooth.manage.util.BluetoothStruct;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DeviceDialogUtil {
	private Handler handler;
	private Dialog mDialog;
	private ArrayAdapter<BluetoothStruct> adapter = null;
	private BluetoothAdapter btAdapter = BluetoothAdapter
			.getDefaultAdapter();
	/**
	 * Static and used as the adapter's backing list, so clearing it empties the shown list once
	 * notifyDataSetChanged runs.
	 */
	public static ArrayList<BluetoothStruct> deviceItems = new ArrayList<BluetoothStruct>();

	private BluetoothDevice device;

	public DeviceDialogUtil(Handler handler) {
		this.handler = handler;
		device =null;
	}

	public void listDevice(Context context) {
		// mDialog goes back to null only after a confirmed choice or Back, so until then repeated
		// calls reuse the same dialog.
		if (mDialog == null) {
			createDialog(context);
		}
			adapter.notifyDataSetChanged();
	}

	private void createDialog(Context context) {
		// Clears any earlier selection, so a new dialog never confirms a device picked in an old
		// one.
		device = null;
		adapter = new ArrayAdapter<BluetoothStruct>(context,
				android.R.layout.select_dialog_singlechoice, deviceItems);
		mDialog = new AlertDialog.Builder(context)
				.setTitle("")
				.setSingleChoiceItems(adapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								BlueToothConfig.cancelDiscovery();
								System.out.println(""+deviceItems.get(which).getName());
								device = deviceItems.get(which).getDevice();
							}
						})
				.setPositiveButton("",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								btAdapter.cancelDiscovery();
								deviceItems.clear();
								adapter.notifyDataSetChanged();
								btAdapter.startDiscovery();
								dismissDialog(mDialog, false);

							}
						})
				.setNegativeButton("",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// device stays null until an item is tapped, so confirming without
								// a tap reports No_Device_Selected and keeps mDialog for reuse.
								if (device!=null) {
									handler.obtainMessage(
											SharedMSG.Device_Ensured,device)
										.sendToTarget();
									dismissDialog(mDialog, true);
									deviceItems.clear();
									mDialog=null;
									btAdapter.cancelDiscovery();
								}else {
									dismissDialog(mDialog, false);
									handler.obtainMessage(
											SharedMSG.No_Device_Selected,"")
												.sendToTarget();
								}
							}
						}).create();
		mDialog.setCancelable(false);
		mDialog.show();
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode==KeyEvent.KEYCODE_BACK) {
					dismissDialog(mDialog, true);
					btAdapter.cancelDiscovery();
					BlueToothUtil.items.clear();
					mDialog=null;
					// Returning true consumes Back so the non-cancelable dialog does not handle it
					// further.
					return true;
				}
				return false;
			}
		});
	}

	private void dismissDialog(Dialog dialog, boolean set) {
		// Any exception in the reflection is swallowed, and dismiss then does not run because it
		// sits inside the try.
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("");
			field.setAccessible(true);
			field.set(dialog, set);
			dialog.dismiss();
		} catch (Exception e) {

		}
	}

}
