/*
 * Shows a registration screen whose labels are built from long arrays and translated with rs.rs.
 * It then takes one of three paths. When Global.expired5 is 8 or external storage is not mounted,
 * it shows a blocking dialog that finishes with result 1. When Global.Alpha is set, it shows a
 * dialog that sets Global.regOK to true before finishing. Otherwise it wires an OK button that
 * normalises a license code and checks it with cLib, plus a second button that just finishes.
 */
package VelreLia.Main;

import VelreLia.Main.util.ObfuscatedString;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class datum_entry extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datum_entry);
		
		// Translation
		String s = new ObfuscatedString(new long[] { -2363781512973938329L,
				3458388309680507595L, 4321056315051317835L,
				8921714998163073732L, -3674354434702359831L }).toString();
		setTitle(rs.rs(s));
		TextView tv1 = (TextView) findViewById(R.id.label); 
		s = new ObfuscatedString(new long[] { -4602370719397439008L,
				-5503616965724656621L, -642633601095685112L,
				6381901853680098563L }).toString();
		tv1.setText(rs.rs(s));
   	 
	    TextView tv2 = (TextView)findViewById(R.id.label2); 
		s = new ObfuscatedString(new long[] { 6689987620831254124L,
				7115791835401102495L, 1679172568139150195L,
				2694670194363281652L }).toString();
		tv2.setText(rs.rs(s));

		TextView tv4 = (TextView) findViewById(R.id.label4); 
		s = new ObfuscatedString(new long[] { -6024412206907407051L,
				-3248784749458724266L, 8704491293889754693L }).toString();
		// The label is the translated text followed by the value from cLib.getSizeCode().
		tv4.setText(rs.rs(s) + cLib.getSizeCode());

	    TextView tv3 = (TextView)findViewById(R.id.label3); 
		s = new ObfuscatedString(new long[] { -6762998431497897163L,
				7617154725410607268L, -2350040800684747257L,
				-6254710527972042225L, -3486181777822114878L,
				5341450207638590247L, 859578469423517729L,
				-3939179269436657803L, -4429218688757012215L,
				3332093508981842156L, -3900264708869463908L }).toString();
		tv3.setText(rs.rs(s));

		if (Global.expired5 == 8) {
			ShowAlert2();
		} else {

			// Check memory card: mounted read and write
			boolean r;
			// Only the exact state "mounted" counts; any other storage state takes the
			// blocking-dialog path.
			r = Environment.getExternalStorageState().equals("mounted");
			if (r == false) {
				ShowAlert2();

			} else if (Global.Alpha) {
				// Initialise Alpha
				ShowAlertAlpha();
			} else {

				// Register
				EditText text = (EditText) findViewById(R.id.entry);
				EditText text1 = (EditText) findViewById(R.id.entry2);
				Button button = (Button) findViewById(R.id.ok);
				String s2 = new ObfuscatedString(new long[] {
						3900185698499983586L, 8310146254561918299L }).toString();
				button.setText("   " + rs.rs(s2) + "   ");
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Both buttons ask MainView to refresh its screen before acting.
						MainView.RefreshScreen();
						EditText et1 = (EditText) findViewById(R.id.entry);
						EditText et2 = (EditText) findViewById(R.id.entry2);
						String s1 = et1.getText().toString();

						// format license code
						String s2 = et2.getText().toString();
						// After trimming, a 17-character entry has the characters at indices 5 and
						// 11 replaced by hyphens, so "ABCDE FGHIJ KLMNO" becomes
						// "ABCDE-FGHIJ-KLMNO". Any remaining spaces then become hyphens. Length
						// never changes, so only trimmed 17-character input reaches the check.
						s2 = s2.trim();
						if (s2.length() == 17) {
							s2 = s2.substring(0, 5) + "-" + s2.substring(6);
							s2 = s2.substring(0, 11) + "-" + s2.substring(12);
						}
						s2 = s2.replaceAll(" ", "-");
						if (s2.length() == 17) {
							// The result is kept in Global.regOK and reported through ShowAlert.
							Global.regOK = cLib.CheckWpFileExists(s1, s2, 1, 49856);
							ShowAlert(Global.regOK);
						} else {
							// Any other length gets a message through Global, and the screen stays
							// open.
							Global.MainViewMessage(rs
									.rs("License Code does not have correct number of characters"));
						}
					}
				});

				Button xxl = (Button) findViewById(R.id.xxl);
				s = new ObfuscatedString(new long[] { 7319715639493532048L,
						438656713908740727L, 7434591592489221662L }).toString();
				xxl.setText("  " + rs.rs(s) + "  ");
				xxl.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MainView.RefreshScreen();

						Quit();
					}
				});
			}
		}
	}
	/**
	 * The dialog cannot be cancelled by back or outside taps. Its button sets result 0 and
	 * finishes only on success, so a rejected code leaves the entry screen up for another try.
	 */
	public void ShowAlert(final boolean ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String s;
		if (ok) {
			s = rs.rs(new ObfuscatedString(new long[] { 549311083022238469L,
					597347992271626460L, -7172330656227175572L }).toString());
		} else {
			s = rs.rs(new ObfuscatedString(new long[] { 878287018809051617L,
					5799203841678013380L, -6558075606317776003L,
					7523598998562448581L }).toString());
		}
		builder.setMessage(s)
				.setCancelable(false)
				.setNegativeButton(rs.rs("Close"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();

								setResult(0);
								if (ok) {
									Quit();
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * This blocking dialog's only button sets result 1 and finishes, which separates this exit
	 * from the result 0 set by ShowAlert and ShowAlertAlpha.
	 */
	public void ShowAlert2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String s;
		if (Global.expired5 == 8)
			s = "Enter Datum Name";
		else
			s = "Enter Ellipsoid Name";
		builder.setMessage(s)
				.setCancelable(false)
				.setNegativeButton("Close Application",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								setResult(1);
								Quit();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * regOK is cleared first and set to true only when Continue is pressed, just before the
	 * activity finishes with result 0.
	 */
	public void ShowAlertAlpha() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String s;
		Global.regOK = false;
		s = "VelreLia Alpha version 1.00";
		builder.setMessage(s)
				.setCancelable(false)
				.setNegativeButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Global.regOK = true;
								dialog.cancel();
								setResult(0);
								Quit();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Calls Activity.finish directly; each dialog and button in this class that closes the screen
	 * goes through here.
	 */
	void Quit() {
		super.finish();
	}
}
