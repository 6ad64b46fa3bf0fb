/*
 * Starts Main for the first time and waits three seconds for its timer to open the registration
 * screen. It then enters a name with codes of the right and the wrong length. A well-formed code
 * is still refused with a fixed message, and regOK stays false. A code of the wrong length is
 * reported on MainView's button instead.
 */
package VelreLia.Main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import VelreLia.Main.util.ObfuscatedString;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Trial registration: its own JVM, since it needs a first start (the 3 s timer runs only then). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	@Test
	public void trialRegistrationRefusesEveryCode() {
		Main main = App.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(datum_entry.class.getName(), i.getComponent().getClassName());
		datum_entry d = Robolectric.buildActivity(datum_entry.class, i).setup().get();
		// The size code must be non-empty, and label4 must end with it.
		String code = cLib.getSizeCode();
		assertTrue(code.length() > 0 && ((TextView) d.findViewById(R.id.label4)).getText().toString().endsWith(code));

		((EditText) d.findViewById(R.id.entry)).setText("Test User");
		((EditText) d.findViewById(R.id.entry2)).setText("ABCDE FGHIJ KLMNO");
		d.findViewById(R.id.ok).performClick();
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(new ObfuscatedString(new long[] { 878287018809051617L, 5799203841678013380L,
				-6558075606317776003L, 7523598998562448581L }).toString(), shadowOf(a).getMessage().toString());
		assertFalse(Global.regOK);

		((EditText) d.findViewById(R.id.entry2)).setText("ABCDE");
		d.findViewById(R.id.ok).performClick();
		App.idle();
		// The length error appears as the button's text, and registration stays off.
		assertEquals("License Code does not have correct number of characters", MainView.btn.getText().toString());
		assertFalse(Global.regOK);
	}
}
