/*
 * Runs the main screen of a Bluetooth light controller. The on/off button, strobe button, dim seek
 * bar and settings screen turn user actions into text commands. Each command carries a rolling
 * serial number and goes into sendList, and a background thread sends the head of that list
 * through BluetoothChatService while a link is up. mHandler receives state and device-name
 * messages from that service and updates the title and window background. onCreate builds the
 * views, loads the saved ClientData and gets the adapter. onStart creates the service and the
 * sender thread, onResume starts the service, and shutdown stops everything and ends the process.
 */
package com.cynonor.mtbt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MtBt extends Activity {

	public static final String TAG = "MtBt";
	/**
	 * Directory on external storage handed to HandleSave in onCreate, with a trailing slash.
	 */
	public static final String MESSAGEFILEDIR = Environment
			.getExternalStorageDirectory().getPath() + "/com.cynonor.MtBt/";
	/**
	 * Tab that separates the user name from the new password inside the data field of the set-user
	 * command.
	 */
	public static final String dataSection = "\t";
	public Context thisContext = null;
	private HandleSave handleSave = null;
	private ClientData clientData = null;
	/**
	 * Incremented before each queued command and wrapped back to 1 once it passes 99999, so sent
	 * values run from 1 to 99999; for example 99999 becomes 100000 and is reset to 1.
	 */
	private int serialNumber = 0;
	/**
	 * Set by MESSAGE_DEVICE_NAME and appended to the title when the state becomes connected; it is
	 * null until the first name arrives.
	 */
	private String connectedDeviceName = null;
	// 本地蓝牙适配器
	private BluetoothAdapter mBluetoothAdapter = null;
	// 聊天服务
	private BluetoothChatService mChatService = null;

	// onCreate里初始化

	private TextView leftTitle = null;
	private TextView rightTitle = null;

	// onStart里初始化
	private Thread handleMcu = null;

	/**
	 * Loop flag read by the sender thread; shutdown clears it so the waiting loop, the sending
	 * loop and the outer loop all end.
	 */
	private boolean handleMcuContinue = true;
	/**
	 * Command codes placed after the sn field; with serialNumber 7 and progress 40, a dim frame is
	 * {sn:"7",'cmd:"001",data:"40"} followed by CR LF.
	 */
	public static final String SOSLIGHTCMD = "cmd:\"002\",";
	public static final String DIMCMD = "cmd:\"001\",";
	public static final String SETUSERMESSAGECMD = "cmd:\"003\",";
	public static final String TESTCONNECTCMD = "cmd:\"004\",";
	/**
	 * FIFO shared by the UI thread, which only appends, and the sender thread, which reads and
	 * removes the head; onCreate wraps it as a synchronized list.
	 */
	private List<String> sendList = null;

	// onCreate里初始化赋值
	private SeekBar dimseekbar = null;
	private RelativeLayout dimRelativeLayout = null;
	private ImageButton strobe = null;
	private ImageButton onoff = null;
	/**
	 * Toggle states flipped on each ACTION_DOWN of their button.
	 */
	private boolean onoffPush = false;
	private boolean strobePush = false;
	private ImageButton searchfordevices = null;
	private ImageButton advancedsettings = null;
	private ImageButton about = null;
	private ImageButton exit = null;
	/**
	 * Filled in onCreate and used only for the log line there.
	 */
	private int displayWidth = 0;
	private int displayHeight = 0;

	// 消息类型
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// 收到消息的关键字
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// 切换到子程序的消息
	public static final int SETREQUESTCODE = 2;
	/**
	 * Request and result codes that onActivityResult must both match before it treats the result
	 * as returned settings.
	 */
	public static final int SETRESULTCODE = 3;

	// 请求连接的结果代码
	private static final int REQUEST_CONNECT_DEVICE = 1;

	// 捕获back键返回时间
	private long exitTime = 0;

	/**
	 * Changes the background on every progress change, but queues a command only when the finger
	 * is lifted.
	 */
	protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@SuppressLint("NewApi")
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress 0 selects the dimseekbar2 background and any other value selects
			// dimseekbar3. Any change, including the setProgress calls made by the on/off button,
			// also clears the strobe state and image.
			switch (seekBar.getId()) {
			case R.id.dimseekbar:
				if (dimseekbar.getProgress() == 0) {
					dimRelativeLayout.setBackground(thisContext
							.getResources().getDrawable(
									R.drawable.dimseekbar2));
				} else {
					dimRelativeLayout.setBackground(thisContext
							.getResources().getDrawable(
									R.drawable.dimseekbar3));
				}
				strobePush = false;
				strobe.setImageDrawable(thisContext.getResources().getDrawable(
						R.drawable.strobe1));
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Sending here rather than in onProgressChanged means a whole drag produces one
			// command carrying only the final value.
			switch (seekBar.getId()) {
			case R.id.dimseekbar:
				// 3: 已连接
				if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
					Toast.makeText(thisContext,
							thisContext.getString(R.string.notConnected),
							Toast.LENGTH_LONG).show();
				} else {
					serialNumber++;
					// Keeps the serial number within 1..99999; the same wrap is repeated wherever
					// a command is queued.
					if (serialNumber > 99999) {
						serialNumber = 1;
					}
					String message2send = "{sn:\"" + serialNumber + "\",'"
							+ DIMCMD + "data:\"" + dimseekbar.getProgress()
							+ "\"}\r\n";
					sendList.add(message2send);
				}
				break;
			}
		}
	};

	/**
	 * One listener serves all six buttons, dispatching on the view id; it returns false so the
	 * event is not consumed.
	 */
	protected View.OnTouchListener touchListener = new View.OnTouchListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.strobe:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Pressing strobe while it is on switches it off and resends the current dim
					// level. Pressing it while off sends the strobe command with empty data and
					// resets the seek bar background.
					if (strobePush) {
						strobePush = false;
						strobe.setImageDrawable(thisContext.getResources()
								.getDrawable(R.drawable.strobe1));
						if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
							Toast.makeText(thisContext,
									thisContext.getString(R.string.notConnected),
									Toast.LENGTH_LONG).show();
						} else {
							serialNumber++;
							if (serialNumber > 99999) {
								serialNumber = 1;
							}
							String message2send = "{sn:\"" + serialNumber + "\",'"
									+ DIMCMD + "data:\"" + dimseekbar.getProgress()
									+ "\"}\r\n";
							sendList.add(message2send);
						}
					} else {
						strobePush = true;
						strobe.setImageDrawable(thisContext.getResources()
								.getDrawable(R.drawable.strobe2));
						dimRelativeLayout.setBackground(thisContext
								.getResources().getDrawable(
										R.drawable.dimseekbar2));
						if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
							Toast.makeText(thisContext,
									thisContext.getString(R.string.notConnected),
									Toast.LENGTH_LONG).show();
						} else {
							serialNumber++;
							if (serialNumber > 99999) {
								serialNumber = 1;
							}
							String message2send = "{sn:\"" + serialNumber + "\",'"
									+ SOSLIGHTCMD + "data:\"\"}\r\n";
							sendList.add(message2send);
						}
					}
				}
				break;
			case R.id.onoff:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// setProgress(0) or setProgress(100) fires onProgressChanged, which updates
					// the background and clears strobe, so the command below carries 0 or 100. The
					// seek bar and strobe are enabled only while the light is on.
					if (onoffPush) {
						onoffPush = false;
						dimseekbar.setEnabled(false);
						strobe.setEnabled(false);
						dimseekbar.setProgress(0);
						onoff.setImageDrawable(thisContext.getResources()
								.getDrawable(R.drawable.onoff1));
						strobePush = false;
						strobe.setImageDrawable(thisContext.getResources()
								.getDrawable(R.drawable.strobe1));
					} else {
						onoffPush = true;
						dimseekbar.setEnabled(true);
						strobe.setEnabled(true);
						dimseekbar.setProgress(100);
						onoff.setImageDrawable(thisContext.getResources()
								.getDrawable(R.drawable.onoff2));
					}
					// The local on/off state changes even without a link; only the command is
					// dropped, and a toast is shown.
					if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
						Toast.makeText(thisContext,
								thisContext.getString(R.string.notConnected),
								Toast.LENGTH_LONG).show();
					} else {
						serialNumber++;
						if (serialNumber > 99999) {
							serialNumber = 1;
						}
						String message2send = "{sn:\"" + serialNumber + "\",'"
								+ DIMCMD + "data:\"" + dimseekbar.getProgress()
								+ "\"}\r\n";
						sendList.add(message2send);
					}
				}
				break;
			case R.id.searchfordevices:
				// Navigation buttons launch their action on DOWN and show the pressed image until
				// UP restores it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent serverIntent = new Intent(thisContext,
							DeviceListActivity.class);
					startActivityForResult(serverIntent,
							REQUEST_CONNECT_DEVICE);
					searchfordevices.setImageDrawable(thisContext.getResources()
							.getDrawable(R.drawable.searchfordevices2));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					searchfordevices.setImageDrawable(thisContext.getResources()
							.getDrawable(R.drawable.searchfordevices1));
				}
				break;
			case R.id.advancedsettings:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent setIntent = new Intent();
					setIntent.setClass(thisContext, SetValue.class);
					// The settings screen receives clientData under "SET" and returns it under
					// "SETBACK", which onActivityResult reads.
					setIntent.putExtra("SET", clientData);
					startActivityForResult(setIntent, SETREQUESTCODE);
					advancedsettings.setImageDrawable(thisContext
							.getResources().getDrawable(
									R.drawable.advancedsettings2));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					advancedsettings.setImageDrawable(thisContext.getResources()
							.getDrawable(R.drawable.advancedsettings1));
				}
				break;
			case R.id.about:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent aboutIntent = new Intent();
					aboutIntent.setClass(thisContext, About.class);
					startActivity(aboutIntent);
					about.setImageDrawable(thisContext.getResources()
							.getDrawable(R.drawable.about2));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					about.setImageDrawable(thisContext.getResources().getDrawable(
							R.drawable.about1));
				}
				break;
			case R.id.exit:
				// Exit only shows its pressed image on DOWN and calls shutdown on UP.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					exit.setImageDrawable(thisContext.getResources().getDrawable(
							R.drawable.exit2));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					shutdown();
					exit.setImageDrawable(thisContext.getResources().getDrawable(
							R.drawable.exit1));
				}
				break;
			}
			return false;
		}
	};
	
	private Runnable handleMcuRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs in two phases, each polling every 200 ms: it waits while the link is down, then
			// sends at most one queued message per tick while it is up. It returns to waiting when
			// the link drops, so entries left in the list are sent after reconnecting.
			while (handleMcuContinue) {
				while (mChatService.getState() != BluetoothChatService.STATE_CONNECTED
						&& handleMcuContinue) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
				while (mChatService.getState() == BluetoothChatService.STATE_CONNECTED
						&& handleMcuContinue) {
					if (sendList.size() > 0) {
						// Only this thread removes entries and the others only append, so the
						// entry read by get(0) is the one removed by remove(0).
						sendMessage(sendList.get(0));
						sendList.remove(0);
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	};

	// 处理消息的句柄
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created with the Activity on the main thread, so these cases may
			// touch views directly.
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				// 连接状态: 0/1 未连接, 2 连接中, 3 已连接
				switch (msg.arg1) {
				// Connected shows the title with the stored device name and switches to back2;
				// listen and none restore back1.
				case BluetoothChatService.STATE_CONNECTED:
					rightTitle.setText(R.string.titleConnectedTo);
					rightTitle.append(connectedDeviceName);
					getWindow().setBackgroundDrawableResource(
							R.drawable.back2);
					break;
				case BluetoothChatService.STATE_CONNECTING:
					rightTitle.setText(R.string.titleConnecting);
					break;
				case BluetoothChatService.STATE_LISTEN:
				case BluetoothChatService.STATE_NONE:
					rightTitle.setText(R.string.titleNotConnected);
					getWindow().setBackgroundDrawableResource(
							R.drawable.back1);
					break;
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// 保存已连接的设备名称
				connectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(
						thisContext,
						thisContext.getString(R.string.connectedTo)
								+ connectedDeviceName, Toast.LENGTH_SHORT)
						.show();
				break;
			case MESSAGE_TOAST:
				Toast.makeText(thisContext,
						msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires the custom-title feature to be requested before setContentView, and
		// setFeatureInt to come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		getWindow().setBackgroundDrawableResource(R.drawable.back1);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		Log.i(TAG, "width=" + displayWidth + ";" + "Height ="
				+ displayHeight + ".");
		// 初始化标签
		leftTitle = (TextView) findViewById(R.id.titleLeftText);
		leftTitle.setText(R.string.app_name);
		rightTitle = (TextView) findViewById(R.id.titleRightText);
		// Assigned before HandleSave and the listeners use it.
		thisContext = this;
		handleSave = new HandleSave(thisContext, MESSAGEFILEDIR);
		handleSave.debug = false;
		sendList = Collections.synchronizedList(new ArrayList<String>());

		// 初始化按钮
		dimRelativeLayout = (RelativeLayout) findViewById(R.id.dimRelativeLayout);
		dimRelativeLayout.setBackground(thisContext.getResources()
				.getDrawable(R.drawable.dimseekbar2));
		dimseekbar = (SeekBar) findViewById(R.id.dimseekbar);
		// A maximum of 100 matches the full-on value that the on/off button sets.
		dimseekbar.setMax(100);
		dimseekbar.setProgressDrawable(thisContext.getResources().getDrawable(
				R.drawable.dimseekbar1));
		dimseekbar.setThumb(thisContext.getResources().getDrawable(
				R.drawable.seekbarthem1));
		dimseekbar.setThumbOffset(0);
		dimseekbar.setOnSeekBarChangeListener(seekBarListener);
		// Stays disabled until the on/off button turns the light on; strobe below is disabled the
		// same way.
		dimseekbar.setEnabled(false);
		strobe = (ImageButton) findViewById(R.id.strobe);
		strobe.setAdjustViewBounds(true);
		strobe.setMaxWidth(700);
		strobe.setOnTouchListener(touchListener);
		strobe.setEnabled(false);
		onoff = (ImageButton) findViewById(R.id.onoff);
		onoff.setAdjustViewBounds(true);
		onoff.setMaxWidth(700);
		onoff.setOnTouchListener(touchListener);
		searchfordevices = (ImageButton) findViewById(R.id.searchfordevices);
		searchfordevices.setAdjustViewBounds(true);
		searchfordevices.setMaxWidth(330);
		searchfordevices.setOnTouchListener(touchListener);
		advancedsettings = (ImageButton) findViewById(R.id.advancedsettings);
		advancedsettings.setAdjustViewBounds(true);
		advancedsettings.setMaxWidth(330);
		advancedsettings.setOnTouchListener(touchListener);
		about = (ImageButton) findViewById(R.id.about);
		about.setAdjustViewBounds(true);
		about.setMaxWidth(330);
		about.setOnTouchListener(touchListener);
		exit = (ImageButton) findViewById(R.id.exit);
		exit.setAdjustViewBounds(true);
		exit.setMaxWidth(330);
		exit.setOnTouchListener(touchListener);

		// 存取用户信息
		ClientData cd = (ClientData) handleSave.readObject("userMessage",
				"clientData");
		// A null read means nothing is stored yet, so defaults are built from the hint constants
		// and the miss is logged.
		if (cd == null) {
			// 如果不存在用户信息则建立
			handleSave.saveMessage("not found clientData");
			clientData = new ClientData(ClientData.USERHINTSTRING,
					ClientData.PASSWORDHINTSTRING,
					ClientData.NEWPASSWORDHINTSTRING,
					ClientData.CHECKNEWPASSWORDHINTSTRING,
					ClientData.POWERONHINTBOOLEAN);
		} else {
			// 有则取用
			clientData = cd;
			// The logged summary writes *** in place of the three password fields.
			String usemsg = "user:" + clientData.user
					+ "\r\npassword:***"
					+ "\r\nnewPassword:***"
					+ "\r\nchecknewPassword:***"
					+ "\r\npowerOn:" + clientData.powerOn + "\r\n";
			handleSave.saveMessage(usemsg);
		}

		// 获得本地蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// 没有蓝牙功能提示并关闭
		if (mBluetoothAdapter == null) {
			Toast.makeText(thisContext,
					thisContext.getString(R.string.noBluetoothAdapter),
					Toast.LENGTH_LONG).show();
			shutdown();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// If the adapter is off, enabling is requested and any existing service is stopped and
		// replaced. Otherwise an existing service is reused. The sender thread is created only
		// while handleMcu is null, which shutdown resets.
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
			if (mChatService != null)
				mChatService.stop();
			mChatService = new BluetoothChatService(thisContext, mHandler);
		} else {
			if (mChatService == null)
				mChatService = new BluetoothChatService(thisContext, mHandler);
		}
		if (handleMcu == null) {
			handleMcuContinue = true;
			handleMcu = new Thread(handleMcuRunnable);
			handleMcu.start();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();

		if (mChatService != null) {
			// The service is started only from STATE_NONE, so a resume while connecting or
			// connected leaves it alone.
			if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
				mChatService.start();
			}
		}
	}

	/**
	 * Called from the sender thread, so the not-connected toast is posted to the UI thread. Empty
	 * strings are skipped, text is encoded as GBK, and an encoding failure drops the message
	 * silently.
	 */
	private void sendMessage(String message) {
		try {
			if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
				// 由发送线程调用, 提示须回到界面线程
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(thisContext,
								thisContext.getString(R.string.notConnected),
								Toast.LENGTH_LONG).show();
					}
				});
				return;
			}
			if (message.length() > 0) {
				byte[] send = message.getBytes("GBK");
				mChatService.write(send);
			}
		} catch (UnsupportedEncodingException e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SETREQUESTCODE && resultCode == SETRESULTCODE) {
			// 提取修改的数据
			clientData = (ClientData) data.getExtras().getSerializable(
					"SETBACK");
			// A non-empty new password replaces password and is sent; an empty one is filled from
			// lastPassword. For example, user "a" with new password "b" sends data "a", tab, "b".
			if (clientData.newPassword.length() > 0) {
				clientData.password = clientData.newPassword;
			} else {
				clientData.newPassword = clientData.lastPassword;
			}
			if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
				Toast.makeText(thisContext,
						thisContext.getString(R.string.notConnected),
						Toast.LENGTH_LONG).show();
			} else {
				serialNumber++;
				if (serialNumber > 99999) {
					serialNumber = 1;
				}
				String message2send = "{sn:\"" + serialNumber + "\",'" + SETUSERMESSAGECMD
						+ "data:\"" + clientData.user + dataSection
						+ clientData.newPassword + "\"}\r\n";
				sendList.add(message2send);
				// Always true here, because this branch was entered only when connected, so the
				// success toast follows each queued update.
				if (mChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
					Toast.makeText(
							thisContext,
							thisContext
									.getString(R.string.onActivityResultSetValueOkMessage),
							Toast.LENGTH_LONG).show();
				}
			}
			// Both fields are cleared before saving, so neither is written to storage.
			clientData.newPassword = null;
			clientData.checknewPassword = null;
			// 永久保存
			handleSave.saveObject("userMessage", "clientData", clientData);
			// 修改开机自启动
			ComponentName cm = new ComponentName("com.cynonor.mtbt",
					"com.cynonor.mtbt.BootBroadcastReceiver");
			PackageManager pm = this.getPackageManager();
			pm.setComponentEnabledSetting(
					cm,
					clientData.powerOn ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
							: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		} else if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == RESULT_OK) {
			// 传回设备的MAC地址
			String address = data.getExtras().getString(
							DeviceListActivity.EXTRA_DEVICE_ADDRESS);
			// 得到蓝牙设备类
			BluetoothDevice device = mBluetoothAdapter
					.getRemoteDevice(address);
			// 尝试连接
			mChatService.connect(device);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		shutdown();
	}

	/**
	 * Logs the close, stops the service, disables the adapter if it is on, and ends the sender
	 * loop through its flag. Thread.interrupted() clears the calling thread's interrupt status.
	 * The window is hidden and System.exit ends the process, so nothing after this runs.
	 */
	private void shutdown() {
		handleSave.saveMessage("close WifiSwitch");

		if (mChatService != null)
			mChatService.stop();

		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}

		handleMcuContinue = false;
		handleMcu = null;

		Thread.interrupted();

		setVisible(false);
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The first back press, or one more than 2000 ms after the last, only shows a hint and
			// records the time; a second press within 2000 ms shuts down. The event is consumed
			// either way.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(thisContext,
						thisContext.getString(R.string.onKeyDownOncemoreExitMessage),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				shutdown();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
