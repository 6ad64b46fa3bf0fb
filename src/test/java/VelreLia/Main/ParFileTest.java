/*
 * Tests the page-file loader through the native cLib getters and through the Java Parameters and
 * drawing code that use them. Each test writes its own lines to a temporary file with write, loads
 * them with cLib.LoadParameters or Parameters.OpenParFile, and then checks one of four things: the
 * parsed fields, the lines that were rejected, the files written beside the page file, or the text
 * drawn on a recording canvas. A failed load also clears what an earlier load left, so each check
 * reads only the file just loaded. The last test compares both stock page files with the value
 * codes that ParGetValue's source handles.
 */
package VelreLia.Main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The .pa1 parser's rules and error paths, and the stock page files. */
@RunWith(RobolectricTestRunner.class)
public class ParFileTest {
	/**
	 * A fresh folder for each test; its files are deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes each argument as one line of a new .pa1 file and returns its path. The nanoTime in
	 * the name keeps several files written in one test apart.
	 */
	String write(String... lines) throws Exception {
		File f = tmp.newFile("t" + System.nanoTime() + ".pa1");
		Files.write(f.toPath(), Arrays.asList(lines));
		return f.getPath();
	}

	@Test
	public void fieldsInOrderWithDefaultsForEmptyAndMissingOnes() throws Exception {
		// Blank lines and ';' lines are ignored. The long np line fills every field in order, so
		// the getter checks below fix each field's position.
		String fn = write("; comment", "", "design,480,800", "page,2,Second",
				"np,2,123,10,20,160,80,3,Climb,Climb rate,0,0000,fpm,1,0,1,-5.5,5,2,10,1,Up,3,L,9,12,4,"
						+ "112233,80FF0000,1,445566,778899,2,AABBCC,DDEEFF,4,0,7,5,FF00FF,1,2,3,4",
				"bb,1,x1030,0,720,68,80,,Zoom In,,1,plus");
		// The return value is the number of boxes read: the np line and the bb line, not the
		// design, page or comment lines.
		assertEquals(2, cLib.LoadParameters(fn, "", false));
		assertEquals(2, cLib.MaxPages());
		assertEquals(480, cLib.DesignW());
		assertEquals(800, cLib.DesignH());
		assertEquals("Second", cLib.PageName(2));
		// Page 1 has a box but no page line, so its name stays empty.
		assertEquals("", cLib.PageName(1));

		// After the type, the np fields are: page, code, x, y, w, h, border width, title, name,
		// glyph style, glyph code, unit, decimals, display units and style, in that order.
		assertEquals("np|2|123|10,20,160,80,3|Climb|Climb rate|0|0000|fpm|1|0|1", String.join("|", cLib.Type(0),
				"" + cLib.PageNo(0), cLib.Code(0), cLib.x(0) + "," + cLib.y(0) + "," + cLib.w(0) + "," + cLib.h(0) + ","
						+ cLib.bw(0), cLib.TitleText(0), cLib.NameText(0), "" + cLib.GlyphStyle(0),
				cLib.StdGlyphCode(0), cLib.Unit1(0), cLib.Decimals(0), "" + cLib.DisplayUnits(0), "" + cLib.ParStyle(0)));
		assertEquals(-5.5, Double.parseDouble(cLib.GaugeMin(0)), 0);
		assertEquals(5, Double.parseDouble(cLib.GaugeMax(0)), 0);
		// The gauge fields come next: minimum and maximum, major and minor ticks, gauge decimals
		// and text. Then come button style, justification, the value and title font sizes, and the
		// border radius.
		assertEquals("2 10 1 Up 3 L 9 12 4", cLib.GaugeMajorTicks(0) + " " + cLib.GaugeMinorTicks(0) + " "
				+ cLib.GaugeDecimals(0) + " " + cLib.GaugeText(0) + " " + cLib.ButtonStyle(0) + " "
				+ cLib.Justification(0) + " " + cLib.ParFontSize(0) + " " + cLib.TitleFontSize(0) + " "
				+ cLib.BorderRadius(0));
		// colours: RRGGBB is opaque, AARRGGBB keeps its alpha; long getters are narrowed by (int)
		assertEquals(0xFF112233, (int) cLib.ParForeColor(0));
		assertEquals(0x80FF0000, (int) cLib.ParBackColor(0));
		assertEquals(1, cLib.ParBackStyle(0));
		assertEquals(0xFF445566, (int) cLib.TitleForeColor(0));
		assertEquals(0xFF778899, cLib.TitleBackColor(0));
		assertEquals(2, cLib.TitleBackStyle(0));
		assertEquals(0xFFAABBCC, (int) cLib.ActiveTitleBackColor(0));
		assertEquals(0xFFDDEEFF, (int) cLib.BorderColor(0));
		assertEquals("4 0 7 5", cLib.OnMap(0) + " " + cLib.MapNumber(0) + " " + cLib.GaugeFontSize(0) + " "
				+ cLib.GaugeBorderWidth(0));
		// The trailing fields 1 and 4 are also read as hex RRGGBB, so they come back with the
		// opaque alpha as 0xFF000001 and 0xFF000004.
		assertEquals(0xFFFF00FF, cLib.GaugeColor(0));
		assertEquals(0xFF000001, cLib.GaugeBorderColor(0));
		assertEquals(0xFF000004, cLib.GaugePinColor(0));

		// a short line: the code is read as a number, the hint is the title, the unit follows the
		// settings, and the rest are the defaults
		assertEquals("bb 1 0 0 Zoom In plus Auto C 0000", cLib.Type(1) + " " + cLib.PageNo(1) + " " + cLib.Code(1) + " "
				+ cLib.bw(1) + " " + cLib.NameText(1) + " " + cLib.StdGlyphCode(1) + " " + cLib.Decimals(1) + " "
				+ cLib.Justification(1) + " " + cLib.StdGlyphCode(-1));
		assertEquals("OziCE", cLib.Unit1(1));
		assertEquals(1, cLib.DisplayUnits(1));
		assertEquals(5, cLib.GaugeMajorTicks(1));
		// Neither page has a map box, so both report 0.
		assertEquals(0, cLib.PageHasMap(1) + cLib.PageHasMap(2));
	}

	@Test
	public void badLinesAreSkippedAndOutOfRangeGivesNeutralValues() throws Exception {
		// Page lines numbered 0 or 22, and boxes on those pages, are out of range. The bb line
		// ends before its height, and xx is no known type. So only the map box on page 3 is kept.
		String fn = write("page,0,Zero", "page,22,Too far", "page,3,Three", "bb,1,1030,0,0,60", "np,0,110,0,0,10,10",
				"np,22,110,0,0,10,10", "xx,1,110,0,0,10,10", "map,3,0,0,0,480,700,4");
		assertEquals(1, cLib.LoadParameters(fn, "", false));
		// The page count comes from page 3, the highest page that was accepted.
		assertEquals(3, cLib.MaxPages());
		assertEquals("map", cLib.Type(0));
		assertEquals(1, cLib.PageHasMap(3));
		assertEquals("", cLib.PageName(22));
		assertEquals("", cLib.PageName(0));
		assertEquals(0, cLib.PageHasMap(22));
		// Three indexes must all give neutral values: -1, 1 (one past the single box) and a far
		// index. Neutral means empty texts, zero sizes, a code that parses to 0, positive tick
		// counts, and a gauge range whose maximum exceeds its minimum.
		for (int i : new int[] { -1, 1, 100000 }) {
			assertEquals("", cLib.Type(i) + cLib.TitleText(i) + cLib.NameText(i));
			assertEquals(0, cLib.PageNo(i) + cLib.w(i) + cLib.h(i));
			assertEquals(0, Integer.parseInt(cLib.Code(i)));
			assertEquals(1, cLib.GaugeMajorTicks(i) > 0 && cLib.GaugeMinorTicks(i) > 0 ? 1 : 0);
			assertTrue(Double.parseDouble(cLib.GaugeMax(i)) > Double.parseDouble(cLib.GaugeMin(i)));
		}

		// a missing file loads nothing, so the Java falls back to no pages
		assertEquals(0, cLib.LoadParameters(tmp.getRoot() + "/none.pa1", "", true));
		// The failed load also drops the boxes of the previous load.
		assertEquals(0, cLib.MaxPages());
		assertEquals("", cLib.Type(0));
		Global.sdAppPath = tmp.getRoot().getPath();
		// OpenParFile reports the failed load as false.
		assertFalse(Parameters.OpenParFile(tmp.getRoot() + "/none.pa1"));
	}

	@Test
	public void glyphsAndPageIconsAreWrittenWhenTheFileIsNewOrChanged() throws Exception {
		Global.sdAppPath = tmp.getRoot().getPath();
		// The 19 commas after "plus" skip 18 empty fields to the title fore colour, so FF0000
		// becomes this button's title colour. "nosuch" names a glyph that has no drawing.
		String fn = write("design,480,800", "page,1,One", "map,1,0,0,0,480,700",
				"bb,1,1030,0,720,240,80,2,Zoom In,,1,plus" + ",".repeat(19) + "FF0000", "bb,1,1031,240,720,240,80,2,Out,,1,nosuch");
		// Glyphs go into a folder under System Files named after the page file without ".pa1".
		// That folder also becomes GlyphPath.
		File dir = new File(Global.sdAppPath, "System Files/" + new File(fn).getName().replace(".pa1", ""));
		assertTrue(Parameters.OpenParFile(fn));
		assertEquals(dir.getPath(), Parameters.GlyphPath);
		File plus = new File(dir, "plus.bmp");
		assertTrue(Global.BmpIs32Bit(plus.getPath()));
		Bitmap b = ParDrawButton.MyLoadBitmap(plus.getPath());
		assertEquals(32, b.getWidth());
		assertEquals(0, b.getPixel(1, 1)); // transparent around the glyph
		assertEquals(0xFFFF0000, b.getPixel(16, 16)); // in the button's title colour
		assertFalse(new File(dir, "nosuch.bmp").exists());
		// a 32-bit glyph saved with a 124-byte info header, 1 by 2 pixels: red over blue
		ByteBuffer g = ByteBuffer.allocate(146).order(ByteOrder.LITTLE_ENDIAN);
		// The 14-byte file header plus the 124-byte info header put the pixels at offset 138.
		// Width 1 and a positive height of 2 store the rows bottom-up, so the int at 138 is row 1
		// and the int at 142 is row 0. Read as little-endian BGRA, 0xFF0000FF is opaque blue and
		// 0xFFFF0000 is opaque red.
		g.put("BM".getBytes()).putInt(146).putInt(0).putInt(138).putInt(124).putInt(1).putInt(2).putShort((short) 1)
				.putShort((short) 32).putInt(138, 0xFF0000FF).putInt(142, 0xFFFF0000);
		Files.write(new File(dir, "v5.bmp").toPath(), g.array());
		b = ParDrawButton.MyLoadBitmap(dir + "/v5.bmp");
		assertEquals(0xFFFF0000, b.getPixel(0, 0));
		assertEquals(0xFF0000FF, b.getPixel(0, 1));
		// Opening the page file also writes a miniature of page 1, 48 pixels high.
		Bitmap page = BitmapFactory.decodeFile(dir + "/Page1.bmp");
		assertEquals(48, page.getHeight());
		assertEquals(0xFF1E3C78, page.getPixel(5, 46)); // the button row in miniature

		// the same file again: nothing rewritten; a changed file: written again
		assertTrue(plus.delete());
		assertTrue(Parameters.OpenParFile(fn));
		assertFalse(plus.exists());
		// Only a changed modification time, here one minute earlier, makes the next open write the
		// glyphs again.
		new File(fn).setLastModified(new File(fn).lastModified() - 60000);
		assertTrue(Parameters.OpenParFile(fn));
		assertTrue(plus.exists());
	}

	/**
	 * Filled by the canvas that recorder returns. recorder clears both lists, so each drawing is
	 * read on its own.
	 */
	List<String> texts = new ArrayList<>();
	List<Float> ends = new ArrayList<>();

	/** A canvas that notes each text drawn on it and where the text ends. */
	Canvas recorder() {
		texts.clear();
		ends.clear();
		return new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
			// Records the text instead of drawing it. super is not called, so the bitmap stays
			// blank.
			@Override
			public void drawText(String t, float x, float y, Paint p) {
				texts.add(t);
				ends.add(x + p.measureText(t));
			}
		};
	}

	@Test
	public void gaugeLabelsHaveTheLabelDecimalsAndRightJustifiedValuesEndAtTheRight() throws Exception {
		// The first box is a gauge from -5.5 to 5 with 2 major ticks and 1 label decimal. In the
		// second box, 16 commas skip 15 empty fields to justification R and value font size 20.
		cLib.LoadParameters(write("np,1,110,0,0,200,200,0,,,,,,,,1,-5.5,5,2,10,1",
				"np,1,55,0,0,100,50,0" + ",".repeat(16) + "R,20"), "", false);
		Global.ActivePageNumber = 1;
		ParDrawGauge.DrawGauge(recorder(), new Paint(), 0, 0, 200, 200, "", "", 0);
		// Three labels: the minimum, the midpoint -0.25 shown with one decimal as -0.2, and the
		// maximum shown as 5.0.
		assertEquals(Arrays.asList("-5.5", "-0.2", "5.0"), texts.subList(0, 3));
		Parameters.DrawValue(recorder(), new Paint(), 1, 100, 50, 1);
		// Integer division makes 20 / 6 equal 3, so the text must end at 96, within one pixel.
		assertEquals(100 - 1 - 20 / 6, ends.get(0), 1); // the border and a sixth of the text size left
	}

	@Test
	public void stockFilesShowEveryValueAndPageOneHasMapAndButtons() throws Exception {
		// Reads ParGetValue's source as text, with the path taken relative to the folder the tests
		// run in.
		String src = new String(Files.readAllBytes(Path.of("src/main/java/VelreLia/Main/ParGetValue.java")));
		Set<String> codes = new HashSet<>(Arrays.asList("168", "169", "174", "360", "163", "150", "151"));
		// Collects every case label after GetBoxValue's signature. Together with the fixed codes
		// above, this is the full set of value codes.
		Matcher m = Pattern.compile("case (\\d+):").matcher(src.substring(src.indexOf("String GetBoxValue")));
		while (m.find())
			codes.add(m.group(1));
		assertTrue(codes.size() > 90);
		for (String name : new String[] { "Portrait.pa1", "Landscape.pa1" }) {
			int n = cLib.LoadParameters("src/main/assets/VelreLia/" + name, "", false);
			Set<String> shown = new HashSet<>(), page1 = new HashSet<>();
			for (int i = 0; i < n; i++) {
				if (cLib.Type(i).equals("np"))
					shown.add(cLib.Code(i));
				if (cLib.PageNo(i) == 1)
					page1.add(cLib.Type(i) + cLib.Code(i));
				// Each box must fit inside the file's design size.
				assertTrue(name + " " + i, cLib.x(i) + cLib.w(i) <= cLib.DesignW() && cLib.y(i) + cLib.h(i) <= cLib.DesignH());
				// A box with a non-zero style must have display units 0.
				assertTrue(cLib.ParStyle(i) == 0 || cLib.DisplayUnits(i) == 0);
			}
			// The sets are compared exactly, so each stock file shows every code and no code
			// beyond them.
			assertEquals(name, codes, shown);
			assertTrue(page1.containsAll(Arrays.asList("map0", "np110", "np115", "np116", "bb1030", "bb1031", "bb1900",
					"bb1136", "bb1137", "bb1204", "bb1132")));
			assertEquals(1, cLib.PageHasMap(1));
			for (int p = 1; p <= cLib.MaxPages(); p++)
				assertTrue(cLib.PageName(p).length() > 0);
		}
	}
}
