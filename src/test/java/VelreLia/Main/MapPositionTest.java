package VelreLia.Main;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static VelreLia.Main.MapTest.*;
import static org.junit.Assert.*;

/** The position boxes in each format and display datum, and positions typed as text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MapPositionTest {
	@Test
	public void positionsShowInEachFormatAndDatumAndEnterAsText() throws Exception {
		startOn("test"); // the view centre, map pixel (100, 50), is 27.5 S 153 E
		ParDoCommand.DoCommand(-1, 1168); // page 4: the position boxes
		App.runDrawLoop(() -> Global.ActivePageNumber == 4);
		cfg_units u = Robolectric.buildActivity(cfg_units.class).setup().get();
		Spinner format = u.findViewById(R.id.Spinner_position_format), datum = u.findViewById(R.id.Spinner_display_datum);
		// Formats 0 to 2: degrees, degrees and minutes, degrees, minutes and seconds.
		String[] shown = { "S27.50000° E153.00000°", "S27°30.000' E153°00.000'", "S27°30'00.0\" E153°00'00.0\"" };
		for (int f = 0; f < 3; f++) {
			select(format, f);
			assertEquals(shown[f], box(164));
		}
		select(format, 3);
		// Format 3 is UTM. 153 E is zone 56's central meridian, so the easting is 500000.
		assertTrue(box(164), box(164).startsWith("56J 500000 "));
		assertEquals(box(164), box(165));
		assertEquals("56J", box(157));
		assertEquals("500000", box(158));
		// Box 164 joins the zone, easting and northing of boxes 157 to 159.
		assertEquals(box(164), "56J " + box(158) + " " + box(159));

		// Australian Geodetic 1984: WGS 84 27.5 S 153 E is 27.501604 S 152.998951 E there
		select(datum, cLib.FindDisplayDatumNum("Australian Geod 1984"));
		select(format, 0);
		assertEquals("S27.50160° E152.99895°", box(164));

		// a waypoint at the centre, moved by typing AGD 84 27.5 S 153 E (WGS 84 27.498396 S
		// 153.001048 E) as UTM on the AGD 84 ellipsoid, then as degrees, minutes and seconds
		ParDoCommand.DoCommand(-1, 1070);
		assertEquals(1, cLib.wpNumWaypoints());
		String[][] entries = { { "56J 500000 6958173" }, { "S27 30 00.0", "E153 00 00.0" } };
		for (String[] e : entries) {
			// The waypoint starts elsewhere each time, so only the save can bring it to the
			// checked position.
			cLib.wpSetWaypointLatLon(0, -27, 152);
			Intent i = new Intent().putExtra("0", 0).putExtra("1", 0);
			wpEdit w = Robolectric.buildActivity(wpEdit.class, i).setup().get();
			w.findViewById(e.length == 1 ? R.id.wpe_radio_utm : R.id.wpe_radio_degminsec).performClick();
			((EditText) w.findViewById(e.length == 1 ? R.id.wpe_utm : R.id.wpe_lat)).setText(e[0]);
			if (e.length > 1)
				((EditText) w.findViewById(R.id.wpe_lon)).setText(e[1]);
			w.findViewById(R.id.wpe_save).performClick();
			// 2e-5 degrees is about 2 m.
			assertEquals(e[0], -27.498396, cLib.wpGetLat(0), 2e-5);
			assertEquals(e[0], 153.001048, cLib.wpGetLon(0), 2e-5);
		}
	}

	static void select(Spinner s, int position) {
		s.setSelection(position);
		App.idle();
	}

	/** The text the box with this value code shows on the active page. */
	static String box(int code) {
		// Returns the first box of the active page with this code. The miss text names the code in
		// a failing assertion.
		for (int i = 0; i < Parameters.NumNavPar; i++)
			if (cLib.PageNo(i) == Global.ActivePageNumber && cLib.Code(i).equals("" + code))
				return ParGetValue.GetBoxValue(i).trim();
		return "no box " + code;
	}
}
