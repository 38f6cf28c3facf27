package com.cynonor.mtbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeviceListTest extends AppTest {

	DeviceListActivity open(BluetoothDevice... bonded) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
				new LinkedHashSet<BluetoothDevice>(Arrays.asList(bonded)));
		MtBt mtBt = start();
		touch(mtBt.findViewById(R.id.searchfordevices), MotionEvent.ACTION_DOWN);
		Intent intent = shadowOf(mtBt).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
	}

	static String pick(Activity list, int listId, int position) {
		ListView view = (ListView) list.findViewById(listId);
		View item = view.getAdapter().getView(position, null, view);
		view.performItemClick(item, position, position);
		return ((TextView) item).getText().toString();
	}

	static String picked(Activity list) {
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
		return shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
	}

	@Test
	public void searchListsBondedDevicesAndReturnsThePickedOne() {
		DeviceListActivity list = open(device("00:11:22:33:44:01", "Lamp A"),
				device("00:11:22:33:44:02", "Lamp B"));
		assertEquals(2, ((ListView) list.findViewById(R.id.paired_devices)).getAdapter().getCount());
		assertEquals("Lamp B\n00:11:22:33:44:02", pick(list, R.id.paired_devices, 1));
		assertEquals("00:11:22:33:44:02", picked(list));
	}

	@Test
	public void scanListsFoundDeviceAndReturnsIt() {
		DeviceListActivity list = open(device("00:11:22:33:44:01", "Lamp A"));
		list.findViewById(R.id.button_scan).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertEquals(list.getString(R.string.scanning), list.getTitle().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.title_new_devices).getVisibility());

		for (String address : new String[] { "00:11:22:33:44:01", "00:11:22:33:44:03" }) {
			BluetoothDevice found = device(address, "Lamp");
			shadowOf(found).setBondState(address.endsWith("01") ? BluetoothDevice.BOND_BONDED
					: BluetoothDevice.BOND_NONE);
			list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		}
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		assertEquals(list.getString(R.string.selectDevice), list.getTitle().toString());
		assertEquals(1, ((ListView) list.findViewById(R.id.new_devices)).getAdapter().getCount());
		pick(list, R.id.new_devices, 0);
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		assertEquals("00:11:22:33:44:03", picked(list));
	}

	@Test
	public void noneBondedShowsNonePairedThatCannotBePicked() {
		DeviceListActivity list = open();
		assertEquals(list.getString(R.string.nonePaired), pick(list, R.id.paired_devices, 0));
		assertFalse(list.isFinishing());
	}
}
