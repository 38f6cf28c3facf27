package com.cynonor.mtbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	@Test
	public void startShowsTitleAndButtonsWithLightControlsOff() {
		MtBt mtBt = start();
		Intent launch = mtBt.getPackageManager().getLaunchIntentForPackage(mtBt.getPackageName());
		assertEquals(MtBt.class.getName(), launch.getComponent().getClassName());
		assertEquals("MtBt", ((TextView) mtBt.findViewById(R.id.titleLeftText)).getText().toString());
		assertEquals("not connected", title(mtBt));
		for (int id : new int[] { R.id.strobe, R.id.onoff, R.id.searchfordevices,
				R.id.advancedsettings, R.id.about, R.id.exit }) {
			assertTrue(mtBt.findViewById(id) instanceof ImageButton);
		}
		assertFalse(mtBt.findViewById(R.id.dimseekbar).isEnabled());
		assertFalse(mtBt.findViewById(R.id.strobe).isEnabled());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void withoutBluetoothTheAppToastsAndEnds() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertExits(() -> Robolectric.buildActivity(MtBt.class).create());
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutButtonShowsAboutText() {
		MtBt mtBt = start();
		touch(mtBt.findViewById(R.id.about), MotionEvent.ACTION_DOWN);
		Intent intent = shadowOf(mtBt).getNextStartedActivity();
		assertEquals(About.class.getName(), intent.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		assertEquals(about.getString(R.string.aboutWhat),
				((TextView) about.findViewById(R.id.about_what)).getText().toString());
	}

	@Test
	public void exitButtonAndSecondBackEndTheApp() {
		MtBt mtBt = start();
		assertExits(() -> touch(mtBt.findViewById(R.id.exit), MotionEvent.ACTION_UP));
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

		MtBt again = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(again.getString(R.string.onKeyDownOncemoreExitMessage),
				ShadowToast.getTextOfLatestToast());
		assertExits(() -> again.onKeyDown(KeyEvent.KEYCODE_BACK, back));
	}
}
