package VelreLia.Main;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map jobs, through the program's own screens and commands. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Writes dir/name.map and dir/name.png: 200 x 100 pixels from 27 S 152 E to 28 S 154 E in
	 * `datum`, green with a red 10 x 10 block at the top right (map pixels 190..199, 0..9).
	 * Line 3 names the image by a Windows path, as desktop-made maps do.
	 */
	static String makeMap(File dir, String name, String datum) throws Exception {
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		for (int i = 0; i < 100; i++)
			b.setPixel(190 + i % 10, i / 10, Color.RED);
		try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		File f = new File(dir, name + ".map");
		try (FileWriter w = new FileWriter(f)) {
			w.write("VelreLia Map Data File Version 2.2\r\n" + name + "\r\nC:\\Maps\\" + name + ".png\r\n1 ,Map Code,\r\n"
					+ datum + ",WGS 84,0.0000,0.0000,WGS 84\r\nReserved 1\r\nReserved 2\r\nMagnetic Variation,,,E\r\n"
					+ "Map Projection,Latitude/Longitude,PolyCal,No,AutoCalOnly,No,BSBUseWPX,No\r\n"
					+ "Point01,xy,0,0,in, deg,27,0.0,S,152,0.0,E, grid,,,,N\r\n"
					+ "Point02,xy,200,100,in, deg,28,0.0,S,154,0.0,E, grid,,,,N\r\nIWH,Map Image Width/Height,200,100\r\n");
		}
		return f.getPath();
	}
}
