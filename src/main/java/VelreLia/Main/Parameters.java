/*
 * Loads a parameter-layout file through cLib, builds per-page tables of box indices and map
 * rectangles, and draws the boxes of the active page onto a view canvas. OpenParFile prepares a
 * glyph folder, has cLib load the file, fills NumPagePars, PagePars and the PageMap arrays, then
 * calls GotoPage to copy the active page's map geometry into Global and drop cached box bitmaps.
 * Drawing runs DrawParameters, then DrawParameterBox under Global.ParDrawLock. For each box it
 * calls GetParameterOffset, then DrawParameterBox2 to rebuild the cached frame in pvBmp, then
 * DrawParameterBoxValues2 to copy that frame, draw live values on the copy and blit it. The pScale
 * fields are shared state: GetParameterOffset sets them and scx, scy and scxy read them, so it
 * must run before any coordinate is scaled.
 */
package VelreLia.Main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//#######################################################################
//#                                                                     #
//#                 class Parameters                                    #
//#                                                                     #
//#######################################################################
public class Parameters {

    /**
     * Per-parameter arrays below are indexed by the parameter index used with cLib and sized
     * MaxNavPar (300). Per-page arrays are sized MaxNavPages + 1 and are indexed by page number,
     * with pages counted from 1.
     */
    static boolean NoExit = false;
    static String GlyphPath = "";
    static int ParViewWidth = 0;
    static int ParViewHeight = 0;
    static boolean ParBmpOK = false;
    static boolean InitPars = false;
    static int MaxNavPages = 21;
    static int MaxNavPar = 300;
    static int MaxPages = 0;
    static int NumNavPar = 0;
    /**
     * Scale factors from design size to view size, set by GetParameterOffset; pScalexy is the
     * smaller of the two, for sizes that must keep their aspect, such as fonts.
     */
    static double pScalex = 1.0;
    static double pScaley = 1.0;
    static double pScalexy = 1.0;
    static int FSx = 0;
    static int FSy = 0;
    static boolean ExpandMap = false;
    /**
     * Height of the title strip drawn for each box; the title drawing methods set it, and the
     * value and glyph code below it use it as the top of the content area.
     */
    static int Titley[] = new int[MaxNavPar];
    /**
     * Cached bitmap of each box's static frame, rebuilt by DrawParameterBox2 and freed by GotoPage
     * on every page change.
     */
    static Bitmap pvBmp[] = new Bitmap[MaxNavPar];
    static boolean lastButtonActiveState[] = new boolean[MaxNavPar];
    static int[] PageHasNmea = new int[MaxNavPages + 1];
    static int[] PageHasSatellites = new int[MaxNavPages + 1];
    static int[] PageHasSatelliteSmall = new int[MaxNavPages + 1];
    static int[] PageHasNearestWp = new int[MaxNavPages + 1];
    static int[] PageHasCompass = new int[MaxNavPages + 1];
    static int[] PageHasSpeedProfile = new int[MaxNavPages + 1];
    static int[] PageHasAltProfile = new int[MaxNavPages + 1];
    static int[] PageMaxRight = new int[MaxNavPages + 1];
    static int[] PageMaxBottom = new int[MaxNavPages + 1];
    static boolean[] PageNumDisplay = new boolean[MaxNavPages + 1];
    static int[] PageMenuButtonID = new int[MaxNavPages + 1];
    static boolean[] PageZoomUpButton = new boolean[MaxNavPages + 1];
    static boolean[] PageZoomDownButton = new boolean[MaxNavPages + 1];
    static boolean[] PageZoomDisplay = new boolean[MaxNavPages + 1];
    static String[] PageName = new String[MaxNavPages + 1];
    static long[] PageMapBorderColor = new long[MaxNavPages + 1];
    static int[] PageMapBW = new int[MaxNavPages + 1];
    static int[] PageMapX = new int[MaxNavPages + 1];
    static int[] PageMapY = new int[MaxNavPages + 1];
    static int[] PageMapW = new int[MaxNavPages + 1];
    static int[] PageMapH = new int[MaxNavPages + 1];
    /**
     * PagePars[pn] lists, in file order, the parameter indices on page pn; NumPagePars[pn] holds
     * how many entries are valid. Both are rebuilt by OpenParFile.
     */
    static int[][] PagePars;
    static int[] NumPagePars;
    static int maph;
    static int mapw;
    static int LargestPage = 0;
    static int dpiScaleX = 1;

    /**
     * Rounds half up for non-negative results, e.g. x = 15 with pScalex = 1.5 gives 22.5 + 0.5 =
     * 23; negative products are truncated toward zero by the int cast.
     */
    static int scx(int x) {
        return (int) (1.0 * x * pScalex + 0.5);
    }

    static int scy(int y) {
        return (int) (1.0 * y * pScaley + 0.5);
    }

    static int scxy(double d) {
        return (int) (1.0 * d * pScalexy + 0.5);
    }

    static int ScaleXdpi(int x) {
        return (x);
    }


    /**
     * Reads three fixed-width decimal fields at character positions 1-3, 5-7 and 9-11, skipping
     * positions 0, 4 and 8; e.g. "(010,020,030)" yields red 10, green 20, blue 30. Strings shorter
     * than 12 characters throw StringIndexOutOfBoundsException, and non-digit fields throw
     * NumberFormatException.
     */
    static long RGBstr2color(String rgbText) {
        int rr = 0;
        int gg = 0;
        int bb = 0;

        String redText = rgbText.substring(1, 4);
        rr = Integer.parseInt(redText);

        String greenText = rgbText.substring(5, 8);
        gg = Integer.parseInt(greenText);

        String blueText = rgbText.substring(9, 12);
        bb = Integer.parseInt(blueText);

        // Alpha is fixed at 255, so the result is always opaque.
        long color = Global.RGBA(255L, rr, gg, bb);

        return color;

    }

    /**
     * Clears the bitmap cache without freeing the bitmaps, and gives every page a 1 by 1 map
     * rectangle at the origin until OpenParFile records a real one.
     */
    static void InitParameterFields() {
        int i;

        for (i = 0; i < MaxNavPar; i++) {
            pvBmp[i] = null;
        }

        for (i = 0; i <= MaxNavPages; i++) {
            PageMapX[i] = 0;
            PageMapY[i] = 0;
            PageMapW[i] = 1;
            PageMapH[i] = 1;
        }
    }

    /**
     * The argument is ignored; the method only asks the JVM to run garbage collection.
     */
    static void ClearParameterFields(boolean ClearPages) {

        System.gc();
    }

    /**
     * Returns false when the file does not exist or the glyph marker files cannot be created;
     * otherwise returns true after the page tables are rebuilt and the active page is applied.
     */
    static boolean OpenParFile(String fn) {

        // Scratch list of the parameter indices found on the page being scanned; it is reused for
        // every page and copied out into PagePars.
        int[] PagePars2 = new int[MaxNavPar];
        boolean SaveGlyphs = true;
        int pn = 0;
        String s = "";

        boolean result = true;

        // Checked before the lock is taken, so a missing file returns without touching any shared
        // state.
        if (!Global.FileExists(fn)) return false;


        for (pn = 0; pn < MaxNavPages; pn++) {
        }

        Global.ParDrawLock.lock();

        try {
            long date1 = Global.getFileDate(fn);
            // The glyph folder is named after the file name minus ".pa1", under the app's "System
            // Files" folder, so each layout file keeps its own scaled glyphs.
            s = new File(fn).getName();
            s = s.replace(".pa1", "");
            GlyphPath = Global.sdAppPath + "/System Files/" + s;

            // file.id is an empty marker whose modification time mirrors the parameter file's. A
            // new folder always gets SaveGlyphs = true, and .nomedia keeps Android's media scanner
            // out of the folder.
            if (!Global.FileExists(GlyphPath + "/file.id")) { // kreiraj novi prostor za skalirane glifove
                Global.MakeFolder(GlyphPath);

                try {
                    FileOutputStream out = null;
                    out = new FileOutputStream(GlyphPath + "/file.id");
                    out.close();
                    out = null;

                    Global.setFileDate(GlyphPath + "/file.id", date1);

                    out = new FileOutputStream(GlyphPath + "/.nomedia");
                    out.close();

                } catch (FileNotFoundException e) {
                    // These returns leave through the finally block, so ParDrawLock is still
                    // released.
                    return false;
                } catch (IOException e) {
                    return false;
                }
            } else {
                // Same date as the parameter file means the stored glyphs match it, so cLib is
                // told not to save them again. A different date, after an edit, updates the marker
                // and keeps SaveGlyphs true.
                long date2 = Global.getFileDate(GlyphPath + "/file.id");

                if (date2 == date1)
                    SaveGlyphs = false;
                else
                    Global.setFileDate(GlyphPath + "/file.id", date1);
            }

            ClearParameterFields(true);

            // NumNavPar is the count of loaded parameters and bounds every index scan below;
            // MaxPages bounds page numbers for the page tables and the navigation methods.
            NumNavPar = cLib.LoadParameters(fn, GlyphPath, SaveGlyphs);

            MaxPages = cLib.MaxPages();

            // Index 0 of both arrays is unused, because pages are numbered from 1.
            NumPagePars = new int[MaxPages + 1];
            PagePars = new int[MaxPages + 1][];

            // The lock taken above is held here and released once by the finally block, also
            // when building the page tables throws.
            for (pn = 1; pn <= MaxPages; pn++) {

                // For each page, the scan walks every parameter once, so building the tables costs
                // MaxPages × NumNavPar calls to cLib.PageNo.
                int NumPagePars2 = 0;

                for (int i = 0; i < NumNavPar; i++) {
                    if (cLib.PageNo(i) == pn) {
                        PagePars2[NumPagePars2] = i;
                        NumPagePars2++;

                        // A map entry's geometry is recorded in scaled view pixels.
                        // GetParameterOffset runs first so scx and scy use this view's factors; if
                        // a page has several map entries, the last one wins.
                        if (cLib.Type(i).equals("map")) {
                            NumPagePars[pn]++;

                            GetParameterOffset(i, FSx, FSy);

                            int bw = scx(cLib.bw(i));
                            int x = scx(cLib.x(i));
                            int y = scy(cLib.y(i));
                            int w = scx(cLib.w(i));
                            int h = scy(cLib.h(i));

                            PageMapBorderColor[pn] = cLib.BorderColor(i);
                            PageMapBW[pn] = bw;
                            PageMapX[pn] = x;
                            PageMapY[pn] = y;
                            PageMapW[pn] = w;
                            PageMapH[pn] = h;
                        }
                    }
                }

                // init pages arrays
                NumPagePars[pn] = NumPagePars2;
                // One spare slot beyond the count; readers rely on NumPagePars[pn], not on the
                // array length.
                PagePars[pn] = new int[NumPagePars2 + 1];
                for (int j = 0; j < NumPagePars2; j++) {
                    PagePars[pn][j] = PagePars2[j];
                }
            }

            // Applies the newly built tables to the current page, which also frees any bitmaps
            // cached from the previous layout.
            Parameters.GotoPage();

        } finally {
            Global.ParDrawLock.unlock();
        }
        return result;
    }

    /**
     * Recomputes the shared scale factors; it must run before scx, scy or scxy is used for box n.
     */
    static void GetParameterOffset(int n, int FSx, int FSy) {

        // default scale factors
        pScalex = 1.0;
        pScaley = 1.0;
        pScalexy = 1.0;

        // Factors stay at 1.0 unless both design dimensions are positive. For example, a 1080×1600
        // view with a 540×960 design gives pScalex 2.0, pScaley about 1.667 and pScalexy about
        // 1.667.
        if (cLib.DesignW() > 0 && cLib.DesignH() > 0) {

            pScalex = 1.0 * ParViewWidth / cLib.DesignW();
            pScaley = 1.0 * ParViewHeight / cLib.DesignH();
            pScalexy = pScalex;

            if (pScaley < pScalex) pScalexy = pScaley;
        }

        // The remaining offset work applies only when the active page has a map, n is a real
        // index, ExpandMap is set and box n has OnMap value 4 with a valid map number.
        if (cLib.PageHasMap(Global.ActivePageNumber) == 1 && n > -1) { // only if page has map

            if (ExpandMap && cLib.OnMap(n) == 4) {

                // get map params
                if (cLib.MapNumber(n) > -1) {

                    int k = cLib.MapNumber(n);

                    int mx = scx(cLib.x(k));
                    int my = scy(cLib.y(k));
                    int mw = scx(cLib.w(k));
                    int mh = scy(cLib.h(k));
                    int mb = scx(cLib.bw(k));

                    if ((scx(cLib.x(n)) + scx(cLib.w(n)) / 2) < (mx + mw / 2))
                        FSx = -(mx + mb);
                    else
                        FSx = ParViewWidth - (mx + mb + mw - 2 * mb);

                    if ((scy(cLib.y(n)) + scy(cLib.h(n)) / 2) < (my + mh / 2))
                        FSy = -(my + mb);
                    else
                        FSy = ParViewHeight - (my + mb + mh - 2 * mb);
                }
            }
        }
    }

    /**
     * Returns the index of the "bb" box containing (x, y) in scaled view pixels, or -1 when none
     * does.
     */
    static int FindButtonPressed(int x, int y) {

        try {
            // Walks the page list backwards, so when boxes overlap, the one drawn last, which lies
            // on top, wins.
            for (int j = NumPagePars[Global.ActivePageNumber] - 1; j >= 0; j--) {

                int i = PagePars[Global.ActivePageNumber][j];

                // Only "bb" entries are hit-tested; the scale factors are refreshed before the box
                // rectangle is computed.
                if (cLib.Type(i).equals("bb")) {
                    Parameters.GetParameterOffset(i, 0, 0);

                    int x1 = Parameters.scx(cLib.x(i));
                    int y1 = Parameters.scy(cLib.y(i));
                    int w = Parameters.scx(cLib.w(i));
                    int h = Parameters.scy(cLib.h(i));

                    // Bounds are inclusive on both sides; a box at x1 = 100 with w = 50 accepts x
                    // from 100 to 150.
                    if (x >= x1 && x <= x1 + w && y >= y1 && y <= y1 + h)
                        return i;
                }
            }
        } catch (Exception e) {
        }
        // Also reached when any step throws, for example if the page tables have not been built
        // yet.
        return -1;
    }

    /**
     * Only requests a page change through Global.NewPageNumber; the active page itself is switched
     * elsewhere.
     */
    public static void setNewPage(int pn) {
        Global.NewPageNumber = pn;
        // Any number outside 1..MaxPages falls back to page 1; with MaxPages = 5, both 6 and 0
        // become 1.
        if (Global.NewPageNumber > MaxPages) Global.NewPageNumber = 1;
        if (Global.NewPageNumber < 1) Global.NewPageNumber = 1;
        // Setting the exit-paint flag makes the drawing loops stop early, since they check
        // MainView.ExitPaint before each box.
        if (Global.NewPageNumber != Global.ActivePageNumber) {
            MainView.setExitPaint(true);
            Global.MainViewMessageCancel();
            Global.MainViewMessage(rs.rs(rs.Page) + " " + Global.NewPageNumber + " - " + rs.rs(cLib.PageName(Global.NewPageNumber)));
        }
    }

    /**
     * Makes the active page's map rectangle current in Global and empties the box bitmap cache, so
     * every box of the new page is redrawn from scratch.
     */
    public static void GotoPage() {

        // Clamps the same way as setNewPage: out-of-range page numbers become 1.
        if (Global.ActivePageNumber > MaxPages) Global.ActivePageNumber = 1;
        if (Global.ActivePageNumber < 1) Global.ActivePageNumber = 1;

        Global.PageBackgroundColor = Parameters.getBackgroundColor();
        Global.MapBorderColor = PageMapBorderColor[Global.ActivePageNumber];

        // Map params
        Global.bMapBW = PageMapBW[Global.ActivePageNumber];
        Global.bMapX = PageMapX[Global.ActivePageNumber];
        Global.bMapY = PageMapY[Global.ActivePageNumber];
        Global.bMapWidth2 = PageMapW[Global.ActivePageNumber];
        Global.bMapHeight2 = PageMapH[Global.ActivePageNumber];

        // The w* values are the map's inner area inside its border. For example, x = 10, w = 200
        // and border 3 give wMapX 13 and wMapWidth2 194.
        Global.wMapX = PageMapX[Global.ActivePageNumber] + Global.bMapBW;
        Global.wMapY = PageMapY[Global.ActivePageNumber] + Global.bMapBW;
        Global.wMapWidth2 = PageMapW[Global.ActivePageNumber] - 2 * Global.bMapBW;
        Global.wMapHeight2 = PageMapH[Global.ActivePageNumber] - 2 * Global.bMapBW;
        // Integer area divided by 1000; a 194×100 inner map gives 19.
        Global.MapSizeFactor = Global.wMapWidth2 * Global.wMapHeight2 / 1000;

        Global.scalePosX1 = Global.scalePosX1stored;
        Global.scalePosY1 = Global.scalePosY1stored;

        // Every slot is freed, not only those of the old page, because the indices of all pages
        // share the same array.
        for (int i = 0; i < MaxNavPar; i++) {
            Global.freeBitmap(pvBmp[i]);
            pvBmp[i] = null;
        }

    }

    /**
     * Advances the requested page and wraps past MaxPages to 1; with MaxPages = 3, page 3 goes to
     * 1. Repeated calls before the page switches keep counting from NewPageNumber.
     */
    public static void NextPage() {
        Global.NewPageNumber++;
        if (Global.NewPageNumber > MaxPages) Global.NewPageNumber = 1;
        if (Global.NewPageNumber != Global.ActivePageNumber) {
            MainView.setExitPaint(true);
            Global.MainViewMessageCancel();
            Global.MainViewMessage(rs.rs(rs.Page) + " " + Global.NewPageNumber + " - " + rs.rs(cLib.PageName(Global.NewPageNumber)));
        }
    }

    /**
     * Steps back and wraps below 1 to MaxPages; with MaxPages = 3, page 1 goes to 3.
     */
    public static void PrevPage() {
        Global.NewPageNumber--;
        if (Global.NewPageNumber < 1) Global.NewPageNumber = MaxPages;
        if (Global.NewPageNumber != Global.ActivePageNumber) {
            MainView.setExitPaint(true);
            Global.MainViewMessageCancel();
            Global.MainViewMessage(rs.rs(rs.Page) + " " + Global.NewPageNumber + " - " + rs.rs(cLib.PageName(Global.NewPageNumber)));
        }
    }

    /**
     * Blends two colours linearly per RGB channel. Input alpha is ignored and the blended result
     * is always opaque.
     */
    static int ColorScaleRGB(int Col1, int Col2, double Ratio) {

        // get RGB parts in int
        int R1 = Col1 >> 16 & 0xFF;
        int G1 = Col1 >> 8 & 0xFF;
        int B1 = Col1 & 0xFF;

        int R2 = Col2 >> 16 & 0xFF;
        int G2 = Col2 >> 8 & 0xFF;
        int B2 = Col2 & 0xFF;

        // At or beyond the ends, the input colour is returned unchanged, including its own alpha.
        if (Ratio <= 0.0) return Col1;
        if (Ratio >= 1.0) return Col2;

        // Black to white at Ratio 0.7 gives 255 × 0.7 + 0.5 = 179 per channel, so 0xFFB3B3B3.
        R1 = (int) (R1 + (R2 - R1) * Ratio + 0.5);
        G1 = (int) (G1 + (G2 - G1) * Ratio + 0.5);
        B1 = (int) (B1 + (B2 - B1) * Ratio + 0.5);

        return 0xFF000000 | R1 << 16 | G1 << 8 | B1;

    }

    /**
     * Returns the largest text size that fits s into w by h. Sizes 10, 20 and 30 are probed first
     * to choose a starting size of 2, 10, 20 or 30, which saves stepping up from 2 for large
     * boxes.
     */
    static int FontAutoSize(Paint p, int w, int h, int Style, String s) {

        Rect r = new Rect();

        int j = 2;

        boolean ok = true;
        boolean tosmall = true;

        // Style 0 selects the normal typeface and any other value selects bold; the paint keeps
        // this typeface and the last size tested.
        if (Style == 0) {
            p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        p.setTextSize(10);
        p.getTextBounds(s, 0, s.length(), r);
        int boundsH = r.bottom - r.top;
        int boundsW = r.right - r.left;
        int th = Global.TextHeight(p, "AWgjp");
        int tw = Global.TextWidth(p, s);

        // The height test uses the tall sample "AWgjp", so that ascenders and descenders are
        // included regardless of s.
        if (tw > (w - 2 + 0) || th > (h - 2)) tosmall = false;

        if (tosmall) {

            j = 10;
            tosmall = true;

            p.setTextSize(20);
            p.getTextBounds(s, 0, s.length(), r);
            boundsH = r.bottom - r.top;
            boundsW = r.right - r.left;
            th = Global.TextHeight(p, "AWgjp");
            tw = Global.TextWidth(p, s);

            if (tw > (w - 2 - 3) || th > (h - 2)) tosmall = false;
        }

        if (tosmall) {

            j = 20;
            tosmall = true;

            p.setTextSize(30);
            p.getTextBounds(s, 0, s.length(), r);
            boundsH = r.bottom - r.top;
            boundsW = r.right - r.left;
            th = Global.TextHeight(p, "AWgjp");
            tw = Global.TextWidth(p, s);

            if (tw > (w - 2 - 6) || th > (h - 2)) tosmall = false;
        }

        if (tosmall) j = 30;

        // Steps the size up by 1 until the text overflows. The width margin grows with size (j /
        // 3), so large text keeps some side padding.
        while (ok) {

            p.setTextSize(j);
            p.getTextBounds(s, 0, s.length(), r);
            boundsH = r.bottom - r.top;
            boundsW = r.right - r.left;
            th = Global.TextHeight(p, "AWgjp");
            tw = Global.TextWidth(p, s);

            if (tw > (w - 2 - (j / 3)) || th > (h - 2)) ok = false;
            j++;
        }

        // j is one past the first failing size, so j - 2 is the last size that fit; e.g. sizes 20
        // to 24 fit, 25 fails, j ends at 26 and 24 is returned. If the starting size already
        // fails, one less than it is returned.
        return (j - 2);
    }

    /**
     * Draws box n's title strip along the top and records its height in Titley[n]; titles wider
     * than the inner width are shrunk with FontAutoSize.
     */
    static void DrawTxt(Canvas c, Paint p, int n, int w, int h, int bw) {

        int tfs = scxy(cLib.TitleFontSize(n));
        // Reset first so that a box without a title, or with a zero font size, has no title area.
        Titley[n] = 0;

        String titletext = rs.rs(cLib.TitleText(n));

        if (titletext.length() > 0 && tfs > 0) {

            p.setTextSize(tfs);
            p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            int th = Global.TextHeight(p, "AWgpy");
            int tw = Global.TextWidth(p, titletext);

            Titley[n] = th;

            p.setColor(cLib.TitleBackColor(n));
            c.drawRect(bw, bw, w - 2 * bw, th, p);

            if (tw > w - 2 * bw) {
                int j = FontAutoSize(p, w - 2 * bw, Titley[n], 1, titletext);
                p.setTextSize(j);
                p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                th = Global.TextHeight(p, "Awgyp");
                tw = Global.TextWidth(p, titletext);
            }

            // Any background style other than 1 repaints the strip in the box background colour
            // before the text is drawn.
            if (cLib.TitleBackStyle(n) != 1) {
                p.setColor((int) cLib.ParBackColor(n));
                c.drawRect(bw, bw, w - 2 * bw, Titley[n] + bw, p);
            }

            p.setColor((int) cLib.TitleForeColor(n));
            // The text is centred on the box width, and its baseline is placed one descent above
            // the bottom of the strip.
            c.drawText(titletext, (w / 2 + bw) - (tw / 2), th + bw - p.descent(), p);
        }
    }

    /**
     * Draws the title of box n, clipped to the box's rounded outline, and sets Titley[n]; save and
     * restore limit the clip to this method.
     */
    static void DrawTitle(Canvas c, Paint p, int n, int w, int h, int bw) {

        RectF rectF = new RectF();
        Rect r = new Rect();



        c.save();
        p.setAntiAlias(true);

        String titletext = rs.rs(cLib.TitleText(n));

        if (cLib.BorderRadius(n) > 0) {

            Path path = new Path();
            rectF.left = 0;
            rectF.top = 0;
            rectF.right = w;
            rectF.bottom = h;
            path.addRoundRect(rectF, (float) cLib.BorderRadius(n), (float) cLib.BorderRadius(n), Path.Direction.CCW);
            c.clipPath(path);
        }

        // Title text is 1.45 times the configured title size, scaled with the aspect-keeping
        // factor.
        int tfs = scxy(1.45 * cLib.TitleFontSize(n));

        Titley[n] = 0;

        if (titletext.length() > 0 && tfs > 0) {

            p.setTextSize(tfs);
            p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            int th = Global.TextHeight(p, "Agpqy");
            int tw = Global.TextWidth(p, titletext);

            // A few pixels of padding below the text. For "txt" boxes the title strip takes the
            // whole inner height, so the title fills the box.
            Titley[n] = th + 3;
            if ((cLib.Type(n)).equals("txt")) Titley[n] = h - 2 * bw;

            p.setStyle(Paint.Style.FILL);
            p.setColor(cLib.TitleBackColor(n));
            // The strip is filled from the very top edge; the border drawn later by DrawFrame
            // covers its outer bw pixels.
            c.drawRect(0, (float)0, w, Titley[n] + bw, p);

            if (tw > w - 2 * bw) {
                int j = FontAutoSize(p, w - 2 * bw, Titley[n], 1, titletext);
                p.setTextSize(j);
                p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                th = Global.TextHeight(p, titletext);
                tw = Global.TextWidth(p, titletext);
            }

            // TitleBackStyle 1 = gradient from top to bottom
            if (cLib.TitleBackStyle(n) == 1) {

                // Style 1 paints the whole inner box, not only the strip, with a top-to-bottom
                // gradient from the background colour to a tint 70% of the way toward white.
                int ce = ColorScaleRGB((int) cLib.ParBackColor(n), Global.RGB(255, 255, 255), 0.7);
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{(int) cLib.ParBackColor(n), ce});
                gradient.setCornerRadius(cLib.BorderRadius(n));
                gradient.setBounds(bw, bw, w - bw, h - bw);
                gradient.draw(c);

            } else {
                if (cLib.BorderRadius(n) > 0) {
                    p.setColor(cLib.TitleBackColor(n));
                    rectF.left = bw;
                    rectF.top = bw;
                    rectF.right = w - 2 * bw;
                    rectF.bottom = Titley[n] + bw;
                } else
                    p.setColor(cLib.TitleBackColor(n));
            }

            p.setStyle(Paint.Style.FILL);

            p.setColor((int) cLib.TitleForeColor(n));

            p.getTextBounds("Agpq0", 0, 5, r);

            // Vertically centres the text in the strip. r.top is negative, about the ascent of
            // "Agpq0", so half of it is added; e.g. Titley 30, bw 2 and r.top -14 give a baseline
            // of 15 + 2 + 7 = 24.
            int y1 = Titley[n] / 2 + bw + Math.abs(r.top) / 2;

            c.drawText(titletext, ((w - 2 * bw) / 2 + bw) - tw / 2, y1, p);
        }

        c.restore();
    }

    /**
     * Paints box n's background, then its title, then its border. The border comes last so that it
     * overlays the edge of the title strip.
     */
    static void DrawFrame(Canvas c, Paint p, int n, int w, int h, int bw) {

        RectF rectF = new RectF();

        p.setAntiAlias(true);
        // Rounded boxes use background style 1 for a gradient; otherwise a filled rounded
        // rectangle whose radius is reduced by bw so that it sits inside the border curve.
        if (cLib.BorderRadius(n) > 0) {

            if (cLib.ParBackStyle(n) == 1) {
                int ce = ColorScaleRGB((int) cLib.ParBackColor(n), Global.RGB(255, 255, 255), 0.7);
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{(int) cLib.ParBackColor(n), ce});
                gradient.setCornerRadius(cLib.BorderRadius(n));
                gradient.setBounds(bw, bw, w - bw, h - bw);
                gradient.draw(c);
            } else {
                p.setStyle(Paint.Style.FILL);
                p.setColor((int) cLib.ParBackColor(n));
                rectF.left = bw;
                rectF.top = bw;
                rectF.right = w - bw;
                rectF.bottom = h - bw;
                c.drawRoundRect(rectF, (float) (cLib.BorderRadius(n) - bw), (float) (cLib.BorderRadius(n) - bw), p);
            }

        } else {

            // Square boxes: style 1 is a gradient, style 992 draws no background and leaves the
            // cache transparent, and any other style fills a plain rectangle.
            int i = cLib.ParBackStyle(n);

            if (i == 1) {
                int ce = ColorScaleRGB((int) cLib.ParBackColor(n), Global.RGB(255, 255, 255), 0.7);
                GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{(int) cLib.ParBackColor(n), ce});
                gradient.setBounds(bw, bw, w - bw, h - bw);
                gradient.draw(c);
            } else if (i == 992) {

            } else {

                p.setStyle(Paint.Style.FILL);
                i = (int) cLib.ParBackColor(n);

                p.setColor((int) cLib.ParBackColor(n));

                c.drawRect(bw, bw, w - bw, h - bw, p);
            }
        }

        DrawTitle(c, p, n, w, h, bw);

        // The stroke is centred bw / 2 inside the edges, so the whole stroke stays within the w by
        // h bitmap; with bw = 4, it spans pixels 0 to 4.
        if (bw > 0) {

            if (cLib.BorderRadius(n) > 0) {
                p.setColor((int) cLib.BorderColor(n));
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth((float) bw);
                rectF.left = (float) (bw / 2.0);
                rectF.top = (float) (bw / 2.0);
                rectF.right = (float) (w - bw / 2.0);
                rectF.bottom = (float) (h - bw / 2.0);
                c.drawRoundRect(rectF, (float) cLib.BorderRadius(n), (float) cLib.BorderRadius(n), p);
            } else {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth((float) bw);
                p.setColor((int) cLib.BorderColor(n));
                c.drawRect((float) (bw / 2.0), (float) (bw / 2.0), (float) (w - bw / 2.0), (float) (h - bw / 2.0), p);
            }
        }
    }

    /**
     * Draws a background box: its frame, then an optional glyph bitmap loaded from the layout's
     * glyph folder by its StdGlyphCode.
     */
    static void DrawBgBox(int n, Canvas c, Paint p) {

        Bitmap gbmp = null;
        int j = 0;
        int xx = 0;
        int yy = 0;

        cLib.h(n);

        if (cLib.TitleText(n).equals("Position"))
            j++;

        // Size and border are scaled with the factors left by the caller's GetParameterOffset
        // call.
        int w = scx(cLib.w(n));
        int h = scy(cLib.h(n));
        int bw = scx(cLib.bw(n));

        DrawFrame(c, p, n, w, h, bw);

        if (cLib.GlyphStyle(n) != 0) {

            // The glyph file is GlyphPath/<code>.bmp, the same folder whose save step OpenParFile
            // controls; if it cannot be loaded, only the frame is drawn.
            String GlyphName = cLib.StdGlyphCode(n);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // load glyph bitmap
            gbmp = ParDrawButton.MyLoadBitmap(GlyphPath + "/" + GlyphName + ".bmp");

            if (gbmp != null) {

                int gw = gbmp.getWidth();
                int gh = gbmp.getHeight();

                // Styles 1 and 2 place one copy centred on the box, shifted down by the title
                // height.
                if (cLib.GlyphStyle(n) == 1) { // single centered
                    if (gbmp != null)
                        c.drawBitmap(gbmp, (w - gw) / 2 + bw, Titley[n] + bw + (h - gh) / 2, null);
                }

                if (cLib.GlyphStyle(n) == 2) {

                    if (gbmp != null)
                        c.drawBitmap(gbmp, (w - gw) / 2 + bw, Titley[n] + bw + (h - gh) / 2, null);
                }

                // Style 3 tiles the area below the title. The column and row counts round up by
                // one so the last partial tile is covered; e.g. wa = 100 and gw = 30 give 4
                // columns, and the bitmap edge clips the excess.
                if (cLib.GlyphStyle(n) == 3) { // tiled

                    int wa = w - bw - bw;
                    int ha = h - Titley[n] - bw - bw;

                    xx = wa / gw + 1;
                    yy = ha / gh + 1;

                    for (int y1 = 0; y1 < yy; y1++) {

                        for (int x1 = 0; x1 < xx; x1++) {

                            if (gbmp != null)
                                c.drawBitmap(gbmp, ScaleXdpi(gw) * x1 + bw, Titley[n] + bw + y1 * gh, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws box n's current value text, and for gauge style its gauge with the value, below the
     * title strip.
     */
    static void DrawValue(Canvas c, Paint p, int n, int w, int h, int bw) {

        Rect r = new Rect();
        RectF rectF = new RectF();

        // Only when the value string is non-empty is text drawn below, so an empty value leaves
        // just the gauge, if any.
        String s = ParGetValue.GetBoxValue(n);

        if (cLib.ParStyle(n) == 1) {
            ParDrawGauge.DrawGauge(c, p, n, Titley[n], w, h, s, ParGetValue.Units, 1);
        }

        if (s.length() > 0) {

            p.setColor((int) cLib.ParForeColor(n));

            int h1 = h - Titley[n] - 1;

            r.top = Titley[n] + 0 - 1;
            r.bottom = h + 0;

            int uFS = 8;

            if (cLib.ParFontSize(n) > 0 && cLib.ParFontSize(n) < 10) uFS = scxy(cLib.ParFontSize(n));

            if (w > 120 && h > 100) uFS = 10;

            int j;
            // A positive configured font size is used as is after scaling; otherwise the size is
            // fitted to the area below the title, minus both borders and 4 pixels of slack.
            if (cLib.ParFontSize(n) > 0) {
                j = scxy(cLib.ParFontSize(n));

            } else {
                int tw = w;
                int th = h - Titley[n];
                j = FontAutoSize(p, tw - bw - bw - 4, th, 1, s);
            }

            p.setTextSize(j);
            p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            int th = Global.TextHeight(p, "A8gpqy");
            int tw = Global.TextWidth(p, s);

            p.getTextBounds("Agpq0", 0, 5, r);

            // Centres the baseline in the area below the title, using half the sample's ascent as
            // in DrawTitle.
            int y1 = Titley[n] + bw + h1 / 2 + Math.abs(r.top) / 2;

            // "C" or an empty justification centres the text; "L" and "R" keep a padding of one
            // sixth of the font size from the border.
            if (cLib.Justification(n).equals("C") || cLib.Justification(n).length() == 0) {
                c.drawText(s, (w / 2 + bw) - tw / 2, y1, p);
            }

            if (cLib.Justification(n).equals("L")) {
                c.drawText(s, j / 6 + bw, y1, p);
            }
            if (cLib.Justification(n).equals("R")) {
                c.drawText(s, w - bw - j / 6 - tw, y1, p);
            }
        }
    }

    /**
     * Draws the static part of a numeric or text display box: its frame, plus the gauge background
     * when ParStyle is 1; the value itself is drawn later on a copy.
     */
    static void DrawParBox(int n, Canvas c, Paint p) {

        String s = cLib.TitleText(n);

        if (s.equals("Battery")) s = "Battery";

        int w = scx(cLib.w(n));
        int h = scy(cLib.h(n));

        int bw = scx(cLib.bw(n));

        DrawFrame(c, p, n, w, h, bw);

        if (cLib.ParStyle(n) == 1)  // gauge
            ParDrawGauge.DrawGauge(c, p, n, Titley[n], w, h, s, ParGetValue.Units, 0);
    }

    static void DrawParBoxValue(int n, Canvas c, Paint p) {

        int w = scx(cLib.w(n));
        int h = scy(cLib.h(n));
        int bw = scx(cLib.bw(n));
        // The value layout always uses a border width of 1, whatever the box's own border width
        // is.
        bw = 1;

        DrawValue(c, p, n, w, h, bw);
    }

    /**
     * Scales box n and delegates all drawing to ParDrawButton.
     */
    static void DrawButton(int n, Canvas c, Paint p) {

        int w = scx(cLib.w(n));
        int h = scy(cLib.h(n));
        int bw = scx(cLib.bw(n));

        ParDrawButton.DrawButton(c, p, n, w, h, bw);
    }

    /**
     * Rebuilds box n's cached frame bitmap when needed; map boxes are not cached and are drawn
     * straight onto the view canvas by MainView.DrawMap.
     */
    static void DrawParameterBox2(int n, Canvas cv, int mode, int FSx, int FSy, boolean FromMap) {

        String Type = cLib.Type(n);

        if (Type.equals("map")) {
            MainView.DrawMap(cv);

        } else {

            int x = scx(cLib.x(n));
            int y = scy(cLib.y(n));
            int w = scx(cLib.w(n));
            int h = scy(cLib.h(n));

            // Boxes that scale to zero or negative size are skipped and get no cached bitmap.
            if (w > 0 && h > 0) {

                // A non-numeric code throws here, outside the local try, and is caught per box by
                // DrawParameterBox.
                int Code = Integer.parseInt(cLib.Code(n));
                boolean buttonActive = ParDrawButton.GetButtonActiveState(Code);


                try {

                    // The cache is rebuilt only when it is missing, its size no longer matches the
                    // scaled box, or the button active state differs from the recorded one, so
                    // unchanged boxes cost nothing per frame.
                    if (pvBmp[n] == null || pvBmp[n].getWidth() != w || pvBmp[n].getHeight() != h || lastButtonActiveState[n] != buttonActive) {

                        Global.freeBitmap(pvBmp[n]);

                        pvBmp[n] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                        Canvas c = new Canvas(pvBmp[n]);

                        String s = cLib.TitleText(n);

                        Paint p = new Paint();

                        p.setAntiAlias(false);

                        Titley[n] = 0;

                        p.setStrokeWidth(1);
                        p.setStyle(Paint.Style.FILL);

                        // Starts from fully transparent pixels, so areas a box does not paint let
                        // the view behind show through.
                        p.setARGB(0, 255, 255, 255);
                        c.drawRect(0, 0, w, h, p);

                        Rect src = new Rect();
                        Rect dst = new Rect();

                        // draw params box on bitmap
                        src.left = x;
                        src.top = y;
                        src.right = x + w;
                        src.bottom = y + h;

                        dst.left = 0;
                        dst.top = 0;
                        dst.right = w;
                        dst.bottom = h;

                        // Only types "bg", "txt", "np", "mp", "sp" and "bb" draw anything; other
                        // types keep an empty transparent bitmap.
                        if (Type.equals("bg"))  // background image
                            DrawBgBox(n, c, p);

                        if (Type.equals("txt")) { // text box
                            parDrawTxtBox.DrawTxtBox(n, c, p);
                        }

                        if (Type.equals("np") || Type.equals("mp") || Type.equals("sp"))  // num, marq, scroll text display
                            DrawParBox(n, c, p);

                        if (Type.equals("bb")) {

                            DrawButton(n, c, p);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Integer.parseInt(cLib.Code(n));
                    cLib.Type(n);
                }
            }
        }
    }

    /**
     * Draws box n's live content onto a copy of its cached frame and blits the result at the box
     * position on the view canvas.
     */
    static void DrawParameterBoxValues2(int n, Canvas cv, int mode, int FSx, int FSy, boolean FromMap) {

        try {
            String Type = cLib.Type(n);
            String Code = cLib.Code(n);

            if (!Type.equals("map")) {

                int x = scx(cLib.x(n));
                int y = scy(cLib.y(n));
                int w = scx(cLib.w(n));
                int h = scy(cLib.h(n));
                int bw = scx(cLib.bw(n));

                if (w > 0 && h > 0) {

                    Paint p = new Paint();
                    p.setAntiAlias(true);

                    // Working on a mutable copy keeps the cached frame clean, so values drawn each
                    // frame never accumulate in pvBmp. The cache must already have been filled by
                    // DrawParameterBox2.
                    Bitmap bmp = pvBmp[n].copy(Bitmap.Config.ARGB_8888, true);
                    Canvas c3 = new Canvas(bmp);


                    // adjust Type for parameter to enable graphic display
                    if (Code.equals("168")) Type = "satearth";
                    // These parameter codes are drawn by dedicated graphic renderers instead of as
                    // text.
                    if (Code.equals("169")) Type = "satgraph";
                    if (Code.equals("174")) Type = "satsmall";
                    if (Code.equals("360")) Type = "compass";
                    if (Code.equals("163")) Type = "nearestwp";
                    if (Code.equals("150")) Type = "trackAltProfile";
                    if (Code.equals("151")) Type = "trackSpeedProfile";
                    if (Code.equals("1249")) Type = "nth_arrow";


                    if (Type.equals("np") || Type.equals("mp") || Type.equals("sp")) { // num, marq, scroll text display
                        DrawParBoxValue(n, c3, p);
                    }

                    // Satellite views clear the copy to transparent, discarding the cached frame,
                    // before drawing.
                    if (Type.equals("satearth")) {
                        bmp.eraseColor(0xFF000000);
                        bmp.eraseColor(0x00000000);

                        ParDrawGpsSatellites.DrawSatellites(c3, p, n, w, h, bw);
                    }

                    if (Type.equals("satgraph")) {
                        // The colour has alpha 0, so this also leaves the copy fully transparent.
                        bmp.eraseColor(0x0000FF00);
                        ParDrawGpsSatellites.DrawSatelliteGraph(c3, p, n, w, h, bw, Titley[n]);
                    }

                    if (Type.equals("satsmall")) {
                        bmp.eraseColor(0x0000FF00);
                        ParDrawGpsSatellites.DrawSatelliteGraphSmall(c3, p, n, w, h, bw, Titley[n]);
                    }

                    if (Type.equals("compass")) {
                        ParDrawCompass.DrawCompass(c3, p, n, w, h, bw, Titley[n]);
                    }

                    if (Type.equals("nearestwp")) {
                        parDrawNearestWaypoints.DrawNearestWps(n, c3, p);
                    }

                    if (Type.equals("trackAltProfile")) {
                        ParDrawTrackProfile.DrawTrackProfile(n, c3, p, 0);
                    }

                    if (Type.equals("trackSpeedProfile")) {
                        ParDrawTrackProfile.DrawTrackProfile(n, c3, p, 1);
                    }

                    if (Type.equals("nth_arrow"))
                        ParDrawButton.DrawButton(c3, p, n, w, h, bw);

                    x = scx(cLib.x(n));
                    y = scy(cLib.y(n));

                    // Position is recomputed with the current scale factors, which the renderers
                    // above do not change in the code shown here.
                    cv.drawBitmap(bmp, x, y, null);

                }
            }
        } catch (Exception e) {
            // A failure affects only this box; the caller's loop carries on with the next box.
            e.printStackTrace();
        }
    }

    /**
     * Redraws only the values of page pn's boxes over their cached frames, holding ParDrawLock so
     * OpenParFile cannot rebuild the tables mid-loop.
     */
    static void DrawParameterBoxValues(int pn, Canvas c) {

        Global.ParDrawLock.lock();

        try {
            for (int i = 0; i < NumPagePars[pn]; i++) {

                // Stops when a page change has been requested; the return still passes through
                // finally and releases the lock.
                if (MainView.ExitPaint) return;

                int j = PagePars[pn][i];

                Parameters.GetParameterOffset(j, 0, 0);

                DrawParameterBoxValues2(j, c, 0, 0, 0, false);
            }

        } finally {
            Global.ParDrawLock.unlock();
        }
    }

    /**
     * Draws each box of page pn in list order, frame then values, so later boxes paint over
     * earlier ones, matching the reverse hit test in FindButtonPressed.
     */
    static void DrawParameterBox(int pn, Canvas c) {

        Global.ParDrawLock.lock();

        try {

            for (int i = 0; i < NumPagePars[pn]; i++) {

                if (MainView.ExitPaint) return;

                // A per-box catch keeps one failing box from stopping the rest of the page.
                try {

                    int j = PagePars[pn][i];

                    Parameters.GetParameterOffset(j, 0, 0);

                    DrawParameterBox2(j, c, 0, 0, 0, false);
                    DrawParameterBoxValues2(j, c, 0, 0, 0, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } finally {
            Global.ParDrawLock.unlock();
        }
    }

    /**
     * Entry point for painting the active page's boxes; nothing is drawn while Global.DrawMapOnly
     * is set.
     */
    static void DrawParameters(Canvas c) {

        if (Global.DrawMapOnly) return;

        if (Global.debug) Log.d("DEBUG", "enter DrawParameters");

        try {
            DrawParameterBox(Global.ActivePageNumber, c);
        } catch (Exception e) {
            e.printStackTrace();
            if (Global.debug) Log.d("DEBUG", "exit DrawParameters");
        }
    }

    /**
     * Every page uses opaque white as its background; the page number is not consulted.
     */
    static int getBackgroundColor() {
        return (0xFFFFFFFF);
    }
}
