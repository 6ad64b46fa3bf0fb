/*
 * Draws GPS satellite status from two shared static arrays indexed by satellite number: a sky plot
 * over an Earth bitmap, a bar graph of signal strength with number labels, and a compact bar
 * strip. Each drawing method resets the supplied Paint, reads Sats and SatInUse, and draws
 * straight onto the given Canvas. Satellites are drawn only for non-null entries whose elevation,
 * azimuth and signal sum above zero. The two graph methods clamp snr inside the stored records, so
 * drawing also changes the shared arrays.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

public class ParDrawGpsSatellites {

    /**
     * Reading for one satellite; the slot index in Sats, not a field here, is the number shown in
     * labels.
     */
    public static class SATSRECORD {
        float snr;
        float elevation;
        float azimuth;
    }

    /**
     * Fixed 100 slots indexed by satellite number; null slots mean no data and are skipped.
     * SatInUse is a parallel flag array with the same indexing.
     */
    public static SATSRECORD[] Sats = new SATSRECORD[100];
    public static boolean[] SatInUse = new boolean[100];

    //=======================================================================
    // Draw the satellites
    //=======================================================================
    static void DrawSatellites(Canvas dc, Paint p, int n, int w, int h, int bw /* parameter no, width, height, border width */) {
        p.reset();
        p.setAntiAlias(true);

        int dsx = w / 2; // dest centre x
        int dsy = h / 2; // dest centre y

        int sw = Global.SatEarth.getWidth(); // source width
        int sh = Global.SatEarth.getHeight(); // source height
        int ssw = Parameters.scxy(sw); // scaled source width
        int ssh = Parameters.scxy(sh); // scaled source height
        p.setARGB(0, 0, 0, 0);
        p.setTextSize((float) (cLib.ParFontSize(n) * 1.7));

        Rect sr = new Rect(); // source rect
        Rect dr = new Rect(); // dest rect

        sr.left = 0;
        sr.top = 0;
        sr.right = sw;
        sr.bottom = sh;

        // Centres the scaled Earth bitmap in the box; the source rect covers the whole bitmap, so
        // it is stretched to ssw by ssh.
        dr.left = dsx - ssw / 2;
        dr.top = dsy - ssh / 2;
        dr.right = dr.left + ssw;
        dr.bottom = dr.top + ssh;

        dc.drawBitmap(Global.SatEarth, sr, dr, null); // Earth background

        // Three passes draw not-in-view satellites (snr 0, red), then those in view but not used
        // (blue), then those in use (green), so later groups paint over earlier ones where markers
        // overlap.
        for (int k = 0; k < 3; k++) {

            int j = -1;
            for (int i = 0; i < 100; i++) {
                if (Sats[i] == null) continue;
                if (k == 0 && Sats[i].snr != 0) continue; // 0 = Not in view
                if (k == 1 && (Sats[i].snr == 0 || SatInUse[i])) continue; // 1 = In view
                if (k == 2 && !SatInUse[i]) continue; // 2 = In use
                if (Sats[i].elevation + Sats[i].azimuth + Sats[i].snr <= 0) continue;
                j++;
                // Elevation sets the distance from centre and azimuth the angle. Elevation 90
                // gives e = 0, the centre. Elevation 0 with azimuth 0 gives sx = 0 and sy =
                // -90/1.9 ≈ -47.4, above centre. Azimuth 90 gives sx ≈ +47.4, to the right. scxy
                // then scales both.
                float e = Sats[i].elevation - 90;
                double sx = e * Math.cos((Sats[i].azimuth + 90) * Global.DEG2RAD) / 1.9;
                int sx1 = Parameters.scxy(sx);
                double sy = e * Math.sin((Sats[i].azimuth + 90) * Global.DEG2RAD) / 1.9;
                int sy1 = Parameters.scxy(sy);
                String s = Integer.toString(i);
                int tw = Global.TextWidth(p, s);
                int th = Global.TextHeight(p, s);
                // Marker radius is tw/1.4 using the larger of text width and height, so the circle
                // covers the number at any digit count.
                if (th > tw) tw = th;

                if (k == 0) p.setColor(Color.RED);
                if (k == 1) p.setARGB(255, 0, 0, 175);
                if (k == 2) p.setARGB(255, 0, 175, 0);

                dc.drawCircle(dsx + sx1, dsy + 3 + sy1, (float)(tw / 1.4), p);

                if (k == 0) p.setColor(Color.WHITE);
                if (k == 1) p.setColor(Color.WHITE);
                if (k == 2) p.setColor(Color.WHITE);

                dc.drawText(s, dsx + sx1 - tw / 2, dsy + 2 + sy1 + th / 2, p);
            }
        }

    }

    //=======================================================================
    // Satellite Graph
    //=======================================================================
    static void DrawSatelliteGraph(Canvas c, Paint p, int n, int w, int h, int bw /* parameter no, width, height, border width */, int titley) {
        p.reset();
        p.setAntiAlias(true);
        p.setStrokeWidth(1);

        // Draw Background/Border
        if (cLib.ParBackStyle(n) == 1) { // gradient background
            int c2 = Parameters.ColorScaleRGB((int) cLib.ParBackColor(n), Global.RGB(255, 255, 255), 0.7);
            GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{(int) cLib.ParBackColor(n), c2});
            g.setCornerRadius(cLib.BorderRadius(n));
            g.setBounds(bw, bw, w - bw * 2, h - bw * 2);
            g.draw(c);
        } else {
            p.setColor((int) cLib.ParBackColor(n));
            c.drawRect(bw, bw + titley, w - bw * 2, h - titley - bw * 2, p);
        }

        // Splits the inner height into 12 rows; rows then advance by dy - 1, and the first row
        // sits half a row down, less 2 pixels.
        double dy = 1.0 * (h - bw - bw - titley) / 12.0;

        double y = titley + bw + dy / 2.0 - 2;

        p.setTextSize(12);
        p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // The width of a two-digit label reserves the number column, so every bar starts at bw + 2
        // + tw + 3.
        String s = "13";
        int th = Global.TextHeight(p, s);
        int tw = Global.TextWidth(p, s);

        int gw = Parameters.scx(w) - bw * 2 - 2 - tw - 3 - 4; // max graph width

        // First pass draws 12 empty tracks: a 5-pixel black line with a 3-pixel grey line inside
        // it, one pixel shorter at each end.
        for (int i = 0; i < 12; i++) { // Iterate through the channels and draw max horizontal bar graph line
            float f;
            if (Sats[i] == null) f = 0;
            else f = Sats[i].elevation + Sats[i].azimuth + Sats[i].snr;

            s = "";
            c.drawText(s, bw + 2, (int) (0.5 + y), p);
            p.setARGB(255, 0, 0, 0);
            p.setStrokeWidth(5);
            c.drawLine(bw + 2 + tw + 3, (int) (0.5 + y) + th / 2 + 1, bw + 2 + tw + 3 + gw + 2, (int) (0.5 + y) + th / 2 + 1, p);
            p.setARGB(255, 100, 100, 100);
            p.setStrokeWidth(3);
            c.drawLine(bw + 2 + tw + 4, (int) (0.5 + y) + th / 2 + 1, bw + 2 + tw + 3 + gw + 1, (int) (0.5 + y) + th / 2 + 1, p);

            y = y + dy - 1;
        }

        // Draw the numbers and values after the max line graphs drawn
        double y1;
        y1 = titley + bw + dy / 2.0 - 2;

        int j = -1;
        // Second pass takes the first 12 qualifying satellites in index order and stops once j
        // reaches 12, so rows follow satellite number and later satellites are dropped.
        for (int i = 0; i < 100; i++) { // Iterate through the channels

            float f;
            if (Sats[i] == null) f = 0;
            else f = Sats[i].elevation + Sats[i].azimuth + Sats[i].snr;

            if (f > 0) {
                j++;
                if (j >= 12) break;

                String s1 = utils.inttostr(i);
                th = Global.TextHeight(p, s1);

                p.setColor((int) cLib.ParForeColor(n));
                c.drawText(s1, bw + 2, (int) (th + y1 + 0.5), p);

                int gw1 = Parameters.scx(w) - bw * 2 - 2 - tw - 3 - 4; // max graph width
                // Signal maps onto a 0..60 range: with gw1 = 300, sx = 5, and snr 35 gives a
                // 175-pixel orange bar.
                double sx = 1.0 * gw1 / 60.0;

                // Clamping writes back into the shared record, so later readers see snr limited to
                // 0..60.
                if (Sats[i].snr > 60.0) Sats[i].snr = 60.0f;
                if (Sats[i].snr < 0.0) Sats[i].snr = 0.0f;

                int x1 = (int) (Sats[i].snr * sx + 0.5);

                p.setARGB(255, 0, 0, 0);
                p.setStrokeWidth(5);
                c.drawLine(bw + 2 + tw + 3, (int) (0.5 + y1) + th / 2 + 1, bw + 2 + tw + 3 + gw1 + 2, (int) (0.5 + y1) + th / 2 + 1, p);

                p.setARGB(255, 100, 100, 100);
                p.setStrokeWidth(3);
                c.drawLine(bw + 2 + tw + 4, (int) (0.5 + y1) + th / 2 + 1, bw + 2 + tw + 3 + gw1 + 1, (int) (0.5 + y1) + th / 2 + 1, p);

                p.setARGB(255, 255, 156, 1);
                p.setStrokeWidth(3);

                // A zero signal leaves only the grey track.
                if (Sats[i].snr > 0) c.drawLine(bw + 2 + tw + 4, (int) (0.5 + y1) + th / 2 + 1, bw + 2 + tw + 3 + x1, (int) (0.5 + y1) + th / 2 + 1, p);

                y1 = y1 + dy - 1;
            }
        }

    }

    //=======================================================================
    // Satellite Graph (Small)
    //=======================================================================
    static void DrawSatelliteGraphSmall(Canvas c, Paint p, int n, int w, int h, int bw /* parameter no, width, height, border width */, int titley) {
        p.reset();
        p.setAntiAlias(true);

        // Vertically centres 12 rows of 3 pixels (36 in all) below the title: h = 100, titley =
        // 20, bw = 2 gives ty = 19; a negative result becomes 1.
        int ty = (h - titley - bw * 2 - 36) / 2 - 1;
        if (ty < 0) ty = 1;

        p.setStrokeWidth(1);

        // Draw Background/Border
        if (cLib.ParBackStyle(n) == 1) { // gradient background
            int c2 = Parameters.ColorScaleRGB((int) cLib.ParBackColor(n), Global.RGB(255, 255, 255), 0.7);
            GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{(int) cLib.ParBackColor(n), c2});
            g.setCornerRadius(cLib.BorderRadius(n));
            g.setBounds(bw, bw, w - bw * 2, h - bw * 2);
            g.draw(c);
        } else {
            p.setColor((int) cLib.ParBackColor(n));
            c.drawRect(bw, bw + titley, w - bw * 2, h - titley - bw * 2, p);
        }

        int i = titley + bw + 2 + ty;
        int gw = w - bw * 2 - 2 - 2; // max graph width
        int y = titley + bw + 2 + ty;

        int j = -1;
        for (int i1 = 0; i1 < 100; i1++) { // Iterate through the channels

            if (Sats[i1] == null || Sats[i1].elevation + Sats[i1].azimuth + Sats[i1].snr <= 0) continue;

            j++;
            if (j >= 12) break;

            double sx = 1.0 * gw / 60.0;

            // Only the upper limit is enforced here, and it is written back into Sats.
            if (Sats[i1].snr > 60.0) Sats[i1].snr = 60.0f;

            int x1 = (int) (Sats[i1].snr * sx + 0.5);

            p.setARGB(255, 0, 0, 225);

            if (y < h - 2) c.drawLine(bw + 2, y, bw + 2 + x1, y, p);

            y = y + 3;
        }

    }

}
