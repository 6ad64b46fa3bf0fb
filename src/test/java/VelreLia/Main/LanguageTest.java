/*
 * Checks that language files translate the program's texts, using files that azl writes into the
 * VelreLia folder on external storage. The first test picks an oversized file and then a German
 * one through the main menu's file browser, and confirms that only the German one becomes the
 * saved choice. It then checks the translated menu title, the settings row and the quit question.
 * After reloading English to act as a fresh process, it captures the splash screen's drawn text
 * during start-up. The second test calls rs.LoadStrings directly on small files to fix the parsing
 * rules for odd lines, unknown code pages and a path with no file.
 */
package VelreLia.Main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Language files (layout of rs.java: text from column 11, originals and translations alternate). */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	/**
	 * Writes a header line declaring codePage, then each line ending in CRLF, encoded with
	 * charset. The two can differ: b.azl declares a page the loader does not know but is still
	 * written as UTF-8.
	 */
	static File azl(String name, String codePage, String charset, String... lines) throws Exception {
		StringBuilder b = new StringBuilder("Language Code Page," + codePage + "\r\n");
		for (String l : lines)
			b.append(l).append("\r\n");
		File f = new File(Environment.getExternalStorageDirectory(), "VelreLia/" + name);
		// The folder may not exist yet on Robolectric's storage, and the write below needs it.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), b.toString().getBytes(charset));
		return f;
	}

	@Test
	public void languageFileFromTheMenuTranslatesMenusMessagesAndSplashAndIsBackAfterARestart() throws Exception {
		// "Text     =" and "*Trans*  =" are padded to the same width, so the quoted text starts at
		// the same column on both kinds of line.
		azl("Deutsch.azl", "1252", "windows-1252", "LanguageName,Deutsch", "name1,Anna", "name2,Bernd", "version,2.1",
				"Text     =\"Main Menu\"", "*Trans*  =\"Hauptmenü\"", "Text     =\"General\"", "*Trans*  =\"Allgemein\"",
				"Text     =\"Language\"", "*Trans*  =\"Sprache\"", "Text     =\"Are you sure you want to quit?\"",
				"*Trans*  =\"Wirklich beenden?\"");
		// 1501 copies of the same Text line and no *Trans* lines.
		azl("Big.azl", "UTF-8", "UTF-8", Collections.nCopies(1501, "Text     =\"x\"").toArray(new String[0]));
		Main main = MenuTest.launch();
		shadowOf(main).clickMenuItem(1900);
		MenuTest.choose(MenuTest.next(), "General");
		MainMenus g = MenuTest.next();
		// Big goes first, so the last saved choice must be Deutsch.
		for (String f : new String[] { "Big.azl", "Deutsch.azl" }) { // Big has more texts than rs holds: it fails
			MenuTest.choose(g, "Language");
			// The Language entry starts the file browser, so the test builds it from the intent g
			// started.
			AndroidFileBrowser b = Robolectric.buildActivity(AndroidFileBrowser.class, shadowOf(g).getNextStartedActivity())
					.setup().get();
			App.pick(b, f);
			App.waitFor(b::isFinishing);
			Global.Sleep(300); // the loader thread ends; Deutsch is saved as the language
			// Each poll re-reads the saved language config. For Big the condition is true at once,
			// so the assertion below alone checks that Big was never saved.
			App.waitFor(() -> {
				MySettings.LoadLastLanguageFileCfg();
				return f.startsWith("B") || Global.lastLanguageFileName.endsWith(f);
			});
			assertFalse(f, f.startsWith("B") && Global.lastLanguageFileName.endsWith(f));
		}

		// The menu is built again, so its texts now pass through the German strings.
		shadowOf(main).clickMenuItem(1900);
		MainMenus mm = MenuTest.next();
		assertEquals("Hauptmenü", mm.getTitle().toString());
		MenuTest.choose(mm, "Allgemein");
		g = MenuTest.next();
		// Scans the rows until the one labelled "Sprache", then reads that row's second line for
		// the language name.
		for (int k = 0;; k++)
			if (RouteTest.row(g.getListView(), k, R.id.std_list_2lines2).equals("Sprache")) {
				assertEquals("Deutsch", RouteTest.row(g.getListView(), k, R.id.std_list_2lines3));
				break;
			}
		ParDoCommand.DoCommand(-1, 1091);
		assertEquals("Wirklich beenden?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		rs.LoadStrings(""); // a new process: English until start-up loads the chosen file
		assertEquals("Main Menu", rs.rs("Main Menu"));
		// The overriding drawText only records each string instead of painting, so texts ends up
		// listing what the splash shows.
		Global.SplashBmpLock.lock(); // holds the splash
		App.launch();
		List<String> texts = new ArrayList<>();
		Bitmap bmp = Bitmap.createBitmap(Global.MapView.getWidth(), Global.MapView.getHeight(), Bitmap.Config.ARGB_8888);
		Global.MapView.doDraw(new Canvas(bmp) {
			@Override
			public void drawText(String t, float x, float y, Paint p) {
				texts.add(t);
			}
		});
		Global.SplashBmpLock.unlock();
		App.waitFor(() -> !Global.StartingUp);
		// The splash joins each translated label to its value with " : ", and lists translator
		// names separated by " , ".
		assertTrue(texts.toString(), texts.contains("Sprache : Deutsch"));
		assertTrue(texts.contains("Translated by : Anna , Bernd"));
		assertTrue(texts.contains("Translation Version : 2.1"));
	}

	@Test
	public void loadStringsRulesForMissingUnknownAndMalformedFiles() throws Exception {
		// Covers a pair that parses, a bare "Text" line, a ";" comment line, a quote that is never
		// closed and an empty translation.
		rs.LoadStrings(azl("a.azl", "UTF-8", "UTF-8", "LanguageName,Español", "Text     =\"Yes\"", "*Trans*  =\"Sí\"",
				"Text", "; comment line", "Text     =\"No", "*Trans*  =\"Nein", "Text     =\"Close\"", "*Trans*  =\"")
				.getPath());
		assertEquals("Español", Global.transLanguageName);
		assertEquals("Sí", rs.rs("Yes"));
		assertEquals("Nein", rs.rs("No")); // no closing quote: the text runs to the end
		assertEquals("Close", rs.rs("Close")); // an empty translation keeps the original
		// A text not in the file comes back unchanged.
		assertEquals("Open", rs.rs("Open"));

		rs.LoadStrings(azl("b.azl", "cp-none", "UTF-8", "LanguageName,X", "Text     =\"Yes\"", "*Trans*  =\"Sí\"").getPath());
		assertEquals("Yes", rs.rs("Yes")); // an unknown code page loads nothing
		// Besides loading no strings, the unknown code page resets the language name to English.
		assertEquals("English", Global.transLanguageName);

		// A path with no file behind it leaves zero strings and the language ID at UTF-8.
		rs.LoadStrings(Global.sdAppPath + "/missing.azl");
		assertEquals(0, rs.NumStrings);
		assertEquals("UTF-8", Global.transLanguageID);
		// readString stops at the CRLF and drops it, returning only "Ja".
		assertEquals("Ja", rs.readString(new DataInputStream(new ByteArrayInputStream("Ja\r\nNein".getBytes()))));
	}
}
