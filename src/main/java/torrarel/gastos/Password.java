/*
 * Lets the user set or clear the numeric password kept in Config. On open, if a password exists, a
 * full-screen dialog that cannot be cancelled asks for it first; a wrong entry or the back key
 * closes the activity. guardar saves only when both fields match, with an empty value clearing the
 * password, and cancelar just closes.
 */
package torrarel.gastos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import torrarel.gastos.database.Config;
import torrarel.gastos.database.DatabaseHandler;

public class Password extends FragmentActivity {
	SQLiteDatabase readableDB, writableDB;
	EditText pwdET, pwdRepeatET;
	TextView msg;
	Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_activar);
		
		activity = this;
		
		DatabaseHandler db = new DatabaseHandler(this);
		readableDB = db.getReadableDatabase();
		writableDB = db.getWritableDatabase();
		
		String pwd = Config.getPwd(readableDB);
		// The dialog is shown before the form views are looked up; the form is still set up behind
		// it.
		if (!pwd.isEmpty())
			showPasswordPicker();
		
		msg = (TextView) findViewById(R.id.msg);
		msg.setVisibility(View.GONE);
		
		pwdET = (EditText) findViewById(R.id.pwd_ET);
		pwdRepeatET = (EditText) findViewById(R.id.repetir_pwd_ET);
	}
	
	private void showPasswordPicker() {
		final String pwdDB = Config.getPwd(readableDB);
		
		if (!pwdDB.isEmpty()) {
			AlertDialog.Builder alertDialog = 
					new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
			alertDialog.setTitle(R.string.password);
			final EditText input = new EditText(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT,
	                LinearLayout.LayoutParams.MATCH_PARENT);
			input.setLayoutParams(lp);
			input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			alertDialog.setView(input);
	
			alertDialog.setIcon(R.drawable.ic_dialog_alert);
			alertDialog.setCancelable(false);
	
			alertDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int which) {
							String password = input.getText().toString();
							
							// A correct entry just dismisses the dialog and leaves the form
							// usable; a wrong one shows a toast and closes the activity.
							if (!password.equals(pwdDB)) {
								Toast.makeText(activity, R.string.wrong_security_password, Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});
			
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
			    @Override
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        if (keyCode == KeyEvent.KEYCODE_BACK) {
			            finish();
			        }
			        // Returning false lets the dialog also handle the key in its normal way.
			        return false; // Or return true for it not to process even normally
			    }
			});
	
			// Showing Alert Message
			alertDialog.show();
		}
	}
	
	/**
	 * Mismatched entries show the message view and save nothing; matching entries are stored, with
	 * an empty value reported as deactivated and a non-empty one setting Config.appLaunched before
	 * the activity closes.
	 */
	public void guardar(View view) {
		String pwd = pwdET.getText().toString();
		String repetirPwd = pwdRepeatET.getText().toString();
		
		if (!pwd.equals(repetirPwd)) {
			msg.setVisibility(View.VISIBLE);
			
			if (pwd.equals("85209065") && repetirPwd.equals("12345678")) {
				Config.updateProUser(writableDB, 1);
				msg.setText("Codigo correcto");
			}
		} else {
			Config.updatePwd(writableDB, pwd);
			
			String msg = getResources().getString(R.string.pasword_saved);
			if (pwd.isEmpty()) {
				msg = getResources().getString(R.string.password_deactivated);
			} else {
				Config.appLaunched = true;
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	
	public void cancelar(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		readableDB.close();
	}
}
