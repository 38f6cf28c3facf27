/*
 * Edits a ClientData's user name, passwords and power-on flag in a settings screen. onCreate takes
 * the object from the launching intent's "SET" extra and fills the fields. The default button
 * refills them with ClientData's hint constants. Pressing Back copies the field values into the
 * same object and returns it under "SETBACK" with result code 3.
 */
package com.cynonor.mtbt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class SetValue extends Activity {

	private static final int SETREQUESTCODE = 2;
	/**
	 * Result code the caller receives along with the edited data when Back is pressed.
	 */
	private static final int SETRESULTCODE = 3;
	
	private Context thisContext;
	
	private ClientData clientData = null;
	
	private RelativeLayout setValueRelatieLayout = null;
	
	private EditText userNameText;
	private EditText passwordText;
	private EditText newPasswordText;
	private EditText checkNewPasswordText;
	private CheckBox powerOnCheckBox;
	private Button defaultButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setvalue);
		
		thisContext = this;
		
		// The intent must carry this extra; every following line dereferences clientData, so a
		// missing one fails here.
		clientData = (ClientData) this.getIntent().getSerializableExtra("SET");
		
		userNameText = (EditText) findViewById(R.id.userNameText);
		userNameText.setText(clientData.user);
		
		passwordText = (EditText) findViewById(R.id.passwordText);
		passwordText.setText(clientData.password);
		// After the stored password is shown, the object's password is replaced by lastPassword;
		// Back later overwrites it with whatever the password field then holds.
		clientData.password = clientData.lastPassword;
		
		newPasswordText = (EditText) findViewById(R.id.newPasswordText);
		newPasswordText.setText(clientData.newPassword);
		
		checkNewPasswordText = (EditText) findViewById(R.id.checkNewPasswordText);
		checkNewPasswordText.setText(clientData.checknewPassword);
		
		powerOnCheckBox = (CheckBox) findViewById(R.id.powerOnCheckBox);
		powerOnCheckBox.setChecked(clientData.powerOn);
		
		defaultButton = (Button) findViewById(R.id.defaultButton);
		defaultButton.setOnClickListener(listener);
		
		// Making the layout focusable in touch mode and focusing it keeps initial focus off the
		// EditText fields.
		this.setValueRelatieLayout = (RelativeLayout) this.findViewById(R.id.setValueRelatieLayout); 
		if (!this.setValueRelatieLayout.isFocusableInTouchMode()) {
			this.setValueRelatieLayout.setFocusableInTouchMode(true);
		}
		this.setValueRelatieLayout.requestFocus();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {         
            // Back key returns the edited settings to the caller
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            	// Edits are saved only on a Back key-down event; the object received in onCreate
            	// is changed in place and sent back whole.
            	clientData.user = userNameText.getText().toString();
        		clientData.password = passwordText.getText().toString();
        		clientData.newPassword = newPasswordText.getText().toString();
        		clientData.checknewPassword = checkNewPasswordText.getText().toString();
        		clientData.powerOn = powerOnCheckBox.isChecked();
        		Intent intent = new Intent();
        		intent.putExtra("SETBACK",this.clientData);
				setResult(SETRESULTCODE, intent);
				finish();
			}
            // Back still reaches the superclass after finish(), so the default key handling runs
            // as well.
            return super.onKeyDown(keyCode, event);
    }
	private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.defaultButton:
                	userNameText.setText(ClientData.USERHINTSTRING);
        			passwordText.setText(ClientData.PASSWORDHINTSTRING);
        			newPasswordText.setText(ClientData.NEWPASSWORDHINTSTRING);
        			checkNewPasswordText.setText(ClientData.CHECKNEWPASSWORDHINTSTRING);
        			// The defaults change only the screen, except lastPassword, which goes
        			// straight into the object and is returned on Back.
        			clientData.lastPassword = ClientData.PASSWORDHINTSTRING;
        			powerOnCheckBox.setChecked(ClientData.POWERONHINTBOOLEAN);
        			break;
                default:
                        break;
                }
        }
	};
	
}
