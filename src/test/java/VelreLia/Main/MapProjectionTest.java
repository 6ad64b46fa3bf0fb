package VelreLia.Main;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static VelreLia.Main.MapTest.*;
import static org.junit.Assert.*;

/** Maps in other projections and OZF images, opened from the file browser. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MapProjectionTest {
	@Test
	public void mercatorMapShowsThePositionAtAPixel() throws Exception {
		Main main = startOn("test");
		// 30-60 N, 0-30 E on 100 x 100 pixels, by lat/lon points
		writeMap(new File(Global.MapFilePath), "merc", "merc.png", 100, "WGS 84", "Mercator", "",
				"Point01,xy,0,0,in, deg,60,0.0,N,0,0.0,E, grid,,,,N", "Point02,xy,100,100,in, deg,30,0.0,N,30,0.0,E, grid,,,,N");
		open(main, "merc");
		// Mercator stretches y, so the middle pixel is 47.07 N, not 45; the longitude stays linear
		// at 15.
		assertEquals("N47.07145° E015.00000°", boxAt(50, 50));
	}

	@Test
	public void mapAcross180ShowsThePositionOnEachSide() throws Exception {
		Main main = startOn("test");
		// 165 E to 165 W on 300 x 300 pixels, by points at 170 E and 170 W
		writeMap(new File(Global.MapFilePath), "across", "across.png", 300, "WGS 84", "Mercator", "",
				"Point01,xy,50,0,in, deg,10,0.0,N,170,0.0,E, grid,,,,N", "Point02,xy,250,300,in, deg,10,0.0,S,170,0.0,W, grid,,,,N");
		open(main, "across");
		// 200 pixels span 20°, so 10 pixels is 1°. Pixel 20 is 30 pixels west of 170 E, giving 167
		// E. Pixel 280 is 30 pixels east of 170 W, giving 167 W.
		assertEquals("N10.00000° E167.00000°", boxAt(20, 0));
		assertEquals("N10.00000° W167.00000°", boxAt(280, 0));
	}

	@Test
	public void utmMapCalibratedByGridPointsShowsThePositionAtAPixel() throws Exception {
		Main main = startOn("test");
		// 100 m a pixel, zone 56 south
		writeMap(new File(Global.MapFilePath), "utm", "utm.png", 100, "WGS 84", "(UTM) Universal Transverse Mercator", "",
				"Point01,xy,0,0,in, deg,,,S,,,E, grid,56,495000,6965000,S",
				"Point02,xy,100,100,in, deg,,,S,,,E, grid,56,505000,6955000,S");
		open(main, "utm");
		// At 100 m a pixel, pixel (0, 0) is easting 495000, northing 6965000.
		assertEquals("S27.43845° E152.94941°", boxAt(0, 0));
		// The middle is easting 500000, on zone 56's central meridian at 153 E.
		assertEquals("S27.48360° E153.00000°", boxAt(50, 50));
	}

	@Test
	public void ozfMapOpensWithItsStoredZoomLevelsAndDraws() throws Exception {
		Main main = startOn("test");
		writeOzf(new File(Global.MapFilePath, "ozf.ozf2"));
		writeMap(new File(Global.MapFilePath), "ozf", "ozf.ozf2", 0, "WGS 84", "Latitude/Longitude", "",
				"Point01,xy,0,0,in, deg,27,0.0,S,152,0.0,E, grid,,,,N", "Point02,xy,128,128,in, deg,28,0.0,S,153,0.0,E, grid,,,,N");
		open(main, "ozf");
		assertEquals(1, Global.MapLoadedType);
		assertEquals(128, Global.ImageWidth);
		// stored 25 and 10 % give the factors 4 and 10 before the fixed ones
		double[] zooms = { 10, 4, 2, 1.33333333, 1, 0.66666667, 0.5, 0.4, 0.2 };
		assertEquals(zooms.length, Global.NumZoomLevels);
		assertArrayEquals(zooms, Arrays.copyOf(Global.sFactorX, zooms.length), 0);
		Bitmap s = frame();
		// Pixel (100, 10) lies in the top right tile (x 64 to 127, y 0 to 63).
		assertEquals(RED, at(s, 100, 10));
		assertEquals(GREEN, at(s, 10, 10));
		assertEquals(GREEN, at(s, 100, 100));
		// Halfway between the points: 27.5 S 152.5 E.
		assertEquals("S27.50000° E152.50000°", boxAt(64, 64));
	}

	/** Opens Maps/name.map from the file browser. */
	static void open(Main main, String name) {
		ParDoCommand.DoCommand(-1, 1205);
		App.pick(App.next(main, AndroidFileBrowser.class), name + ".map");
		// Waits until this map is loaded with a nonzero type.
		App.waitFor(() -> MapSearchTest.loaded(name) && Global.MapLoadedType > 0);
	}

	/** The position box, in degrees on page 4, with the view centred on map pixel (x, y). */
	static String boxAt(int x, int y) {
		if (Global.ActivePageNumber != 4) {
			ParDoCommand.DoCommand(-1, 1168);
			App.runDrawLoop(() -> Global.ActivePageNumber == 4);
		}
		// Format 0, degrees, is set on each call so every box compares as the same text form.
		Global.mmPositionFormat = 0;
		Global.mapCx = x;
		Global.mapCy = y;
		return MapPositionTest.box(164);
	}

	/** Writes dir/name.map and, for a size > 0, a size x size PNG image. */
	static void writeMap(File dir, String name, String image, int size, String datum, String projection, String setup,
			String... points) throws Exception {
		// A size of 0 writes no image, for maps whose image is written separately.
		if (size > 0)
			try (FileOutputStream o = new FileOutputStream(new File(dir, image))) {
				Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		App.write(new File(dir, name + ".map"), "VelreLia Map Data File Version 2.2\r\n" + name + "\r\n" + image
				+ "\r\n1 ,Map Code,\r\n" + datum + ",WGS 84,0.0000,0.0000,WGS 84\r\nReserved 1\r\nReserved 2\r\n"
				+ "Magnetic Variation,,,E\r\nMap Projection," + projection + ",PolyCal,No,AutoCalOnly,No,BSBUseWPX,No\r\n"
				+ String.join("\r\n", points) + "\r\nProjection Setup," + setup + ",,,,,,,,,\r\n");
	}

	/**
	 * Writes an OZF2 image as GDAL reads it: 128 x 128 pixels in 64 x 64 tiles, stored at 100, 25 and
	 * 10 %; the top right tile of the full size is red, the rest green.
	 */
	static void writeOzf(File f) throws Exception {
		// 128 at 100 %, 32 at 25 %, 13 at 10 % (12.8 rounded up). levels holds where each level
		// starts.
		int[] sizes = { 128, 32, 13 }, levels = new int[3];
		// All three levels must fit in 64 KiB, little-endian as the format's fields are.
		ByteBuffer b = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] { 0x78, 0x77, 0, 0, 0, 0, 0x40, 0, 1, 0, 0x36, 4, 0, 0 });
		b.putInt(40).putInt(128).putInt(128).putShort((short) 1).putShort((short) 8).putInt(0).putInt(128 * 128)
				.putInt(0).putInt(0).putInt(0x100).putInt(0x100);
		b.putInt(0x77777777).putShort((short) 3).putFloat(100).putFloat(25).putFloat(10).putInt(0x77777777);
		for (int l = 0; l < 3; l++) {
			levels[l] = b.position();
			// Tiles per side, rounded up: 128 gives 2, while 32 and 13 give 1.
			int n = (sizes[l] + 63) / 64;
			b.putInt(sizes[l]).putInt(sizes[l]).putShort((short) n).putShort((short) n);
			for (int c = 0; c < 256; c++) // blue, green, red, 0
				b.putInt(c == 1 ? 0xFF0000 : c == 2 ? 0x00FF00 : 0);
			int table = b.position(); // where each tile starts, and the end of the last
			// n × n + 1 entries leave room for the extra one that marks the last tile's end.
			b.position(table + 4 * (n * n + 1));
			for (int t = 0; t <= n * n; t++) {
				b.putInt(table + 4 * t, b.position());
				if (t == n * n)
					break;
				byte[] tile = new byte[64 * 64], z = new byte[256];
				// Only tile 1 of the full size, the top right of its 2 × 2, is red.
				Arrays.fill(tile, (byte) (l == 0 && t == 1 ? 1 : 2));
				Deflater d = new Deflater(Deflater.BEST_COMPRESSION); // a zlib stream: 0x78 0xDA first
				d.setInput(tile);
				d.finish();
				// A 4096-byte tile of one value compresses well inside the 256 bytes of z.
				b.put(z, 0, d.deflate(z)).position(b.position() + 16); // GDAL wants more than 16 bytes a tile
			}
		}
		// The file ends with each level's start, then where that list begins.
		int table = b.position();
		for (int l : levels)
			b.putInt(l);
		b.putInt(table);
		// Only the written part of the buffer goes to the file.
		Files.write(f.toPath(), Arrays.copyOf(b.array(), b.position()));
	}
}
