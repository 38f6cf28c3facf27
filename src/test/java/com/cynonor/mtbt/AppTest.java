package com.cynonor.mtbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.security.Permission;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives MtBt as a user and a lamp would: touches its buttons, answers its Bluetooth socket
 * through Robolectric's shadows, and catches System.exit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String LAMP_ADDRESS = "00:11:22:33:44:55";
	static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	MtBt start() {
		MtBt mtBt = Robolectric.buildActivity(MtBt.class).setup().get();
		idle();
		return mtBt;
	}

	static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static String title(MtBt mtBt) {
		return ((TextView) mtBt.findViewById(R.id.titleRightText)).getText().toString();
	}

	static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	static BluetoothDevice lamp() {
		return device(LAMP_ADDRESS, "Lamp");
	}

	/** The socket that the app's connect to the lamp uses. */
	static BluetoothSocket lampSocket() throws Exception {
		return lamp().createRfcommSocketToServiceRecord(SERIAL_UUID);
	}

	/** Picks the lamp in the device list that MtBt's Search button opens. */
	static void pickLamp(MtBt mtBt) {
		lamp();
		touch(mtBt.findViewById(R.id.searchfordevices), MotionEvent.ACTION_DOWN);
		Intent search = shadowOf(mtBt).getNextStartedActivity();
		shadowOf(mtBt).receiveResult(search, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, LAMP_ADDRESS));
	}

	static void connect(MtBt mtBt) throws Exception {
		pickLamp(mtBt);
		waitFor(() -> title(mtBt).equals("connected to Lamp"));
	}

	/** Reads the next message that the app has written to the lamp. */
	static String readLamp() throws Exception {
		InputStream sink = shadowOf(lampSocket()).getOutputStreamSink();
		StringBuilder message = new StringBuilder();
		long end = System.currentTimeMillis() + 5000;
		while (!message.toString().endsWith("\r\n") && System.currentTimeMillis() < end) {
			if (sink.available() > 0) {
				message.append((char) sink.read());
			} else {
				Thread.sleep(10);
			}
		}
		return message.toString();
	}

	/** Runs what should end the app, and fails unless it calls System.exit. */
	static void assertExits(Runnable action) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}
}
