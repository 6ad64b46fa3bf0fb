package VelreLia.Main;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** Range rings around the centre, their axes following the map's rotation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class RangeRingsTest {
	/** The ring's half widths across and down the screen, through the map window's centre. */
	static int[] radii() {
		Bitmap b = App.draw();
		// The centre of the map window in bitmap pixels.
		int cx = Global.wMapX + Global.deltaX, cy = Global.wMapY + Global.deltaY, rx = 0, ry = 0;
		for (int d = 1; d < 100; d++) {
			// Keeps the farthest ring-coloured pixel within 99 pixels along each axis.
			rx = b.getPixel(cx + d, cy) == 0xFF0000FF ? d : rx;
			ry = b.getPixel(cx, cy + d) == 0xFF0000FF ? d : ry;
		}
		return new int[] { rx, ry };
	}

	@Test
	public void ringsKeepTheirGroundSizeWhenTheMapTurns() throws Exception {
		MapTest.startOn("test"); // 27.5 S: a pixel is 987 m wide and 1111 m high
		Global.TrackingGps = false;
		Global.GpsLat84 = -27.5;
		Global.GpsLon84 = 153;
		Global.DrawRangeRings = true;
		Global.RangeRingsNumber = 1;
		Global.RangeRingsInterval = 40000;
		Global.RangeRingsColor = 0xFF0000FF;
		int[] r = radii();
		// 40000 / 987 is about 40 pixels across and 40000 / 1111 about 36 down, so the ring is
		// wider than it is high.
		assertTrue(r[0] > r[1] + 3);
		Global.MapRotation = 180;
		assertArrayEquals(r, radii());
		Global.MapRotation = 270;
		// A quarter turn swaps the two half widths; a half turn keeps them.
		assertArrayEquals(new int[] { r[1], r[0] }, radii());
	}
}
