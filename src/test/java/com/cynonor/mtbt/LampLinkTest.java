package com.cynonor.mtbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class LampLinkTest extends AppTest {

	/** MtBt connected to the lamp through its device list, with the light turned on. */
	MtBt lightOn() throws Exception {
		MtBt mtBt = start();
		connect(mtBt);
		assertEquals("Connected to Lamp", ShadowToast.getTextOfLatestToast());
		touch(mtBt.findViewById(R.id.onoff), MotionEvent.ACTION_DOWN);
		assertEquals("{sn:\"1\",'cmd:\"001\",data:\"100\"}\r\n", readLamp());
		return mtBt;
	}

	@Test
	public void pickedLampConnectsAndOnOffSendsFullPower() throws Exception {
		lightOn();
	}

	@Test
	public void releasingTheSliderSendsItsValue() throws Exception {
		MtBt mtBt = lightOn();
		SeekBar dim = (SeekBar) mtBt.findViewById(R.id.dimseekbar);
		dim.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dim.getWidth() / 3, 1, 0));
		dim.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, dim.getWidth() / 3, 1, 0));
		int value = dim.getProgress();
		assertTrue(value > 0 && value < 100);
		assertEquals("{sn:\"2\",'cmd:\"001\",data:\"" + value + "\"}\r\n", readLamp());
	}

	@Test
	public void strobeSendsSos() throws Exception {
		MtBt mtBt = lightOn();
		touch(mtBt.findViewById(R.id.strobe), MotionEvent.ACTION_DOWN);
		assertEquals("{sn:\"2\",'cmd:\"002\",data:\"\"}\r\n", readLamp());
	}

	@Test
	public void lampConnectingInIsConnected() throws Exception {
		MtBt mtBt = start();
		BluetoothChatService service = ReflectionHelpers.getField(mtBt, "mChatService");
		Object listener = ReflectionHelpers.getField(service, "mAcceptThread");
		BluetoothServerSocket server = ReflectionHelpers.getField(listener, "serverSocket");
		shadowOf(server).deviceConnected(lamp());
		waitFor(() -> title(mtBt).equals("connected to Lamp"));
		assertEquals(BluetoothChatService.STATE_CONNECTED, service.getState());
	}

	@Test
	public void failedConnectToastsAndListensAgain() throws Exception {
		MtBt mtBt = start();
		lampSocket().close();
		pickLamp(mtBt);
		waitFor(() -> mtBt.getString(R.string.connotConnectedDevice).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("not connected", title(mtBt));
	}

	@Test
	public void lostLinkToastsAndListensAgain() throws Exception {
		MtBt mtBt = start();
		connect(mtBt);
		shadowOf(lampSocket()).getInputStreamFeeder().close();
		waitFor(() -> title(mtBt).equals("not connected"));
		assertEquals(mtBt.getString(R.string.lostBluetoothDevice), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void controlWhileNotConnectedToastsAndSendsNothing() throws Exception {
		MtBt mtBt = start();
		View onoff = mtBt.findViewById(R.id.onoff);
		touch(onoff, MotionEvent.ACTION_DOWN);
		assertEquals(mtBt.getString(R.string.notConnected), ShadowToast.getTextOfLatestToast());
		connect(mtBt);
		touch(onoff, MotionEvent.ACTION_DOWN);
		assertEquals("{sn:\"1\",'cmd:\"001\",data:\"0\"}\r\n", readLamp());
	}

	@Test
	public void linkDroppedJustBeforeTheWorkerSendsToastsWithoutCrash() throws Exception {
		MtBt mtBt = start();
		Executors.newSingleThreadExecutor().submit(() -> ReflectionHelpers.callInstanceMethod(mtBt,
				"sendMessage", ClassParameter.from(String.class, "x"))).get();
		idle();
		assertEquals(mtBt.getString(R.string.notConnected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restartWithBluetoothOffStopsTheOldServiceAndListensAgain() {
		ActivityController<MtBt> controller = Robolectric.buildActivity(MtBt.class).setup();
		BluetoothChatService old = ReflectionHelpers.getField(controller.get(), "mChatService");
		BluetoothAdapter.getDefaultAdapter().disable();
		controller.pause().stop().restart().resume();
		assertEquals(BluetoothChatService.STATE_NONE, old.getState());
		assertEquals(BluetoothChatService.STATE_LISTEN, ((BluetoothChatService) ReflectionHelpers.getField(controller.get(), "mChatService")).getState());
	}
}
