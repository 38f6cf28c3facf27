package com.cynonor.mtbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	/** Opens SetValue from MtBt's Advanced settings button. */
	static SetValue openSettings(MtBt mtBt) {
		touch(mtBt.findViewById(R.id.advancedsettings), MotionEvent.ACTION_DOWN);
		Intent intent = shadowOf(mtBt).peekNextStartedActivity();
		assertEquals(SetValue.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SetValue.class, intent).setup().get();
	}

	static void edit(SetValue setValue, int id, String text) {
		((EditText) setValue.findViewById(id)).setText(text);
	}

	static String text(SetValue setValue, int id) {
		return ((EditText) setValue.findViewById(id)).getText().toString();
	}

	/** Back in SetValue, and its result handed to MtBt. */
	static void back(MtBt mtBt, SetValue setValue) {
		setValue.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(3, shadowOf(setValue).getResultCode());
		shadowOf(mtBt).receiveResult(shadowOf(mtBt).getNextStartedActivity(), 3,
				shadowOf(setValue).getResultIntent());
		idle();
	}

	@Test
	public void changedSettingsAreSavedAndReadByTheNextStart() {
		MtBt mtBt = start();
		SetValue setValue = openSettings(mtBt);
		edit(setValue, R.id.userNameText, "Alice");
		edit(setValue, R.id.newPasswordText, "5678");
		((CheckBox) setValue.findViewById(R.id.powerOnCheckBox)).setChecked(false);
		back(mtBt, setValue);
		assertEquals(mtBt.getString(R.string.notConnected), ShadowToast.getTextOfLatestToast());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, mtBt.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(mtBt, BootBroadcastReceiver.class)));

		SetValue again = openSettings(start());
		assertEquals("Alice", text(again, R.id.userNameText));
		assertEquals("5678", text(again, R.id.passwordText));
		assertFalse(((CheckBox) again.findViewById(R.id.powerOnCheckBox)).isChecked());
	}

	@Test
	public void newPasswordIsSentToAConnectedLamp() throws Exception {
		MtBt mtBt = start();
		connect(mtBt);
		SetValue setValue = openSettings(mtBt);
		edit(setValue, R.id.userNameText, "Alice");
		edit(setValue, R.id.newPasswordText, "5678");
		back(mtBt, setValue);
		assertEquals(mtBt.getString(R.string.onActivityResultSetValueOkMessage),
				ShadowToast.getTextOfLatestToast());
		assertEquals("{sn:\"1\",'cmd:\"003\",data:\"Alice\t5678\"}\r\n", readLamp());
	}

	@Test
	public void emptyNewPasswordSendsTheLastPassword() throws Exception {
		MtBt mtBt = start();
		connect(mtBt);
		back(mtBt, openSettings(mtBt));
		assertEquals("{sn:\"1\",'cmd:\"003\",data:\"MTCPE\t1234\"}\r\n", readLamp());
	}

	@Test
	public void defaultResetsTheFields() {
		SetValue setValue = openSettings(start());
		edit(setValue, R.id.userNameText, "Alice");
		edit(setValue, R.id.passwordText, "9999");
		CheckBox powerOn = (CheckBox) setValue.findViewById(R.id.powerOnCheckBox);
		powerOn.setChecked(false);
		setValue.findViewById(R.id.defaultButton).performClick();
		assertEquals("MTCPE", text(setValue, R.id.userNameText));
		assertEquals("1234", text(setValue, R.id.passwordText));
		assertTrue(powerOn.isChecked());
	}

	@Test
	public void bootStartsMtBt() {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MtBt.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void readObjectGivesNullForMissingOrBrokenValue() {
		Context context = RuntimeEnvironment.getApplication();
		HandleSave handleSave = new HandleSave(context, MtBt.MESSAGEFILEDIR);
		assertNull(handleSave.readObject("userMessage", "clientData"));
		context.getSharedPreferences("userMessage", Context.MODE_PRIVATE).edit()
				.putString("clientData", "bm90IGFuIG9iamVjdA==").commit();
		assertNull(handleSave.readObject("userMessage", "clientData"));
	}

	@Test
	public void debugLogKeepsTheDaysEntriesOnInternalOrExternalStorage() {
		Context context = RuntimeEnvironment.getApplication();
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(ShadowSystem.currentTimeMillis());
		String day = "" + now.get(Calendar.YEAR) + (now.get(Calendar.MONTH) + 1)
				+ now.get(Calendar.DAY_OF_MONTH) + ".txt";
		for (File log : new File[] { context.getFileStreamPath(day), new File(MtBt.MESSAGEFILEDIR, day) }) {
			HandleSave handleSave = new HandleSave(context, MtBt.MESSAGEFILEDIR);
			handleSave.saveMessage("first entry");
			assertTrue(handleSave.saveMessage("second entry").contains("first entry"));
			assertTrue(handleSave.readMessage().contains("second entry"));
			assertTrue(log.exists());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}
	}
}
