package VelreLia.Main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.RadioButton;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The value boxes and the projection that show sun, magnetic, SRTM and geoid values. */
@RunWith(RobolectricTestRunner.class)
public class MiscBoxTest {
	/** What the first box of the stock pages with that code shows. */
	static String box(int code) {
		int i = 0;
		// When no box has the code, i ends at NumNavPar.
		while (i < Parameters.NumNavPar && !cLib.Code(i).equals("" + code))
			i++;
		return ParGetValue.GetBoxValue(i);
	}

	static void fix(double lat, double lon) {
		// The WGS 84 and the map-datum positions are set alike.
		Global.GpsActive = Global.TrackingGps = true;
		Global.GpsLat = Global.GpsLat84 = lat;
		Global.GpsLon = Global.GpsLon84 = lon;
	}

	/** An SRTM tile N50E014 whose height is row + column, with a void at row 10, column 10. */
	static void writeTile(File app) throws Exception {
		new File(app, "SRTM").mkdirs();
		// 1201 x 1201 two-byte heights: 2,884,802 bytes, big-endian by ByteBuffer default.
		ByteBuffer b = ByteBuffer.allocate(1201 * 1201 * 2);
		for (int row = 0; row < 1201; row++)
			for (int col = 0; col < 1201; col++)
				b.putShort((short) (row == 10 && col == 10 ? -32768 : row + col));
		Files.write(new File(app, "SRTM/N50E014.hgt").toPath(), b.array());
	}

	@Test
	public void srtmBoxesShowTheTileUnderTheFix() throws Exception {
		App.start();
		writeTile(new File(Global.sdAppPath));
		Global.AltitudeUnit = 0;
		// Row 600.5 from the north edge and column 300.5: the four heights 900..902 average to
		// 901.
		fix(51 - 600.5 / 1200, 14 + 300.5 / 1200);
		assertEquals("901 m", box(198));
		assertEquals("N50E014.hgt", box(204).trim());
		Global.GpsAltitude = 1000;
		// 1000 m of altitude less the 901 m ground height.
		assertEquals("99.0 m", box(199));
		// Exactly on row 10, column 10: the void.
		fix(51 - 10.0 / 1200, 14 + 10.0 / 1200);
		assertEquals("no value", box(198).trim());
		// No tile is written for this place, so the box is empty.
		fix(-33.5, -70.5);
		assertEquals("", box(198));
	}

	@Test
	public void geoidFixCorrectsTheAltitudeOfAFix() {
		App.start();
		Global.AltitudeUnit = 0;
		Global.doAltitudeGeoidFix = true;
		Gps.ProcessGpsEvent(2, null, -23.617446, 133.874712, 0, 0, 500, 5, 1000); // geoid 15.9 m
		Global.GpsActive = true;
		// 500 m less the 15.9 m geoid height rounds to 484.
		assertEquals("484 m", box(116));
	}

	@Test
	public void magneticVariationHeadingAndProjection() throws Exception {
		App.start();
		SystemClock.setCurrentTimeMillis(MiscTest.JUNE_20_2024);
		fix(40.7, -74); // New York: variation 12.6 west
		assertEquals(-12.6, Double.parseDouble(box(30)), 1);
		fix(50, 14); // Prague: 4.9 east
		Global.HeadingUnit = 1;
		Global.GpsTrueHeading = 10;
		assertEquals("4.9", box(30).trim());
		// True heading 10 less 4.9 east variation gives 5.1, shown as 005.
		assertEquals("005 mg", box(115));
		fix(40.7, -74); // the heading box alone takes the variation at the fix
		// 10 plus 12.6 west variation gives 22.6, which may round either way.
		assertTrue(box(115).matches("02[23] mg"));

		int w = cLib.createWaypoint(50, 14, -777, 0, "");
		wpProject p = Robolectric.buildActivity(wpProject.class, new Intent().putExtra("0", w)).setup().get();
		((EditText) p.findViewById(R.id.wpp_toname)).setText("P");
		((EditText) p.findViewById(R.id.wpp_bearing)).setText("90");
		((RadioButton) p.findViewById(R.id.wpp_radio_magnetic)).setChecked(true);
		((EditText) p.findViewById(R.id.wpp_distance)).setText("10000");
		p.findViewById(R.id.wpp_project).performClick();
		int j = shadowOf(p).getResultIntent().getIntExtra("0", -1);
		// 90 magnetic plus 4.9 east variation is 94.9 true.
		assertEquals(94.9, cLib.CircleBearing(50, 14, cLib.wpGetLat(j), cLib.wpGetLon(j)), 0.3);

		// compasses set to magnetic and to true: the card at the fix's variation, whatever the
		// target; the arrow to the target alike in both; no heading pointer while none is known
		File f = new File(Global.sdAppPath, "c.pa1");
		// The two compasses differ only in their last field, magnetic or true.
		App.write(f, "np,1,360,0,0,240,240,0,C,,,,magnetic\nnp,1,360,0,0,240,240,0,C,,,,true\n");
		cLib.LoadParameters(f.getPath(), "", false);
		Global.HeadingUnit = 0;
		Global.IsNavigating = false;
		Global.navLat84 = -777;
		// With no target set, the card drawn alone must equal the one drawn with a target.
		Bitmap card = compass(0);
		Global.navLat84 = 40.7;
		Global.navLon84 = -74;
		assertTrue(card.sameAs(compass(0)));
		Global.IsNavigating = true;
		// Counts pixels with green above 120 and red below 100. The two compasses may differ in
		// fewer than 10 of them.
		assertTrue(differ(compass(0), compass(1), c -> (c >> 8 & 255) > 120 && (c >> 16 & 255) < 100) < 10);
		Global.GpsTrueHeading = -777;
		// No pixel whose blue exceeds its red by more than 60 may be drawn.
		assertEquals(0, differ(compass(0), Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888),
				c -> (c & 255) - (c >> 16 & 255) > 60));
	}

	static Bitmap compass(int i) {
		Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		ParDrawCompass.DrawCompass(new Canvas(b), new Paint(), i, 240, 240, 0, 0);
		return b;
	}

	/** Pixels that are of the kind in one bitmap and not in the other. */
	static int differ(Bitmap a, Bitmap b, IntPredicate kind) {
		int n = 0;
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 240; x++)
				n += kind.test(a.getPixel(x, y)) != kind.test(b.getPixel(x, y)) ? 1 : 0;
		return n;
	}
}
