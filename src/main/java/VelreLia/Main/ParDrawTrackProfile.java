/*
 * Draws a filled profile of the recorded track against cumulative distance, showing altitude when
 * mode is 0 or speed when mode is 1. It reads up to 1000 points from TrackUnit's parallel arrays
 * and builds distance/value pairs. It then scales them to the parameter box and fills, then
 * outlines, one closed Path. The preparation loops return early when MainView.ExitPaint is set.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class ParDrawTrackProfile {

    //****************************************************************************
    // Track Profile
    //****************************************************************************
    static void DrawTrackProfile(int n, Canvas c, Paint pp, int mode) {
        double[] dist = new double[1000];
        double[] alt = new double[1000];
        double[] speed = new double[1000];

        int w = Parameters.scx(cLib.w(n));
        int h = Parameters.scy(cLib.h(n));
        int bw = Parameters.scx(cLib.bw(n));

        double TotalDistance = 0;

        for (int i = 0; i < 1000; i++) {
            if (MainView.ExitPaint) return;

            alt[i] = 0;
            speed[i] = 0;
            dist[i] = 0;
        }
        if (MainView.ExitPaint) return;

        // Starting from point 0 makes the first accepted point's distance 0. Points where this or
        // the previous position is 0,0 are left out, as are points with a non-zero trackCode.
        double lastlat = TrackUnit.trackLat[0];
        double lastlon = TrackUnit.trackLon[0];

        int np = 0;
        for (int i = 0; i < 1000; i++) {
            if (MainView.ExitPaint) return;

            if ((lastlat != 0 || lastlon != 0) && (!(TrackUnit.trackLat[i] == 0 && TrackUnit.trackLon[i] == 0))) {
                if (TrackUnit.trackCode[i] == 0) {
                    double d = cLib.CircleDistanceMeters(lastlat, lastlon, TrackUnit.trackLat[i], TrackUnit.trackLon[i]);
                    TotalDistance = TotalDistance + d;
                    dist[np] = TotalDistance;
                    alt[np] = TrackUnit.trackAlt[i];
                    speed[np] = TrackUnit.trackSpeed[i];
                    np++;
                }
            }

            // The last position advances on every index, skipped ones included, so each added
            // distance is measured from the immediately preceding array entry.
            lastlat = TrackUnit.trackLat[i];
            lastlon = TrackUnit.trackLon[i];
        }

        // Extremes span all 1000 entries, skipped ones included; the minimums are then forced to
        // 0, so the baseline is zero rather than the lowest value.
        double minAlt = TrackUnit.trackAlt[0];
        double maxAlt = TrackUnit.trackAlt[0];
        double minSpeed = TrackUnit.trackSpeed[0];
        double maxSpeed = TrackUnit.trackSpeed[0];

        for (int i = 0; i < 1000; i++) {
            if (MainView.ExitPaint) return;

            if (TrackUnit.trackAlt[i] < minAlt) minAlt = TrackUnit.trackAlt[i];
            if (TrackUnit.trackAlt[i] > maxAlt) maxAlt = TrackUnit.trackAlt[i];
            if (TrackUnit.trackSpeed[i] < minSpeed) minSpeed = TrackUnit.trackSpeed[i];
            if (TrackUnit.trackSpeed[i] > maxSpeed) maxSpeed = TrackUnit.trackSpeed[i];
        }
        minAlt = 0;
        minSpeed = 0;

        // With no distance covered, or a maximum of 0, the scale stays 1.0 and the points lie at
        // the left or on the baseline.
        double scx = 1.0; // distance scaling
        if (TotalDistance > 0) scx = (w - bw / 2) / TotalDistance;

        double scy = 1.0;
        // Usable height is h less 10, the title height and half the border. With h = 200, Titley
        // 30 and bw 4 that is 158 pixels; maxAlt 316 gives scy 0.5, so altitude 100 plots 50
        // pixels above ch.
        if (mode == 0 && maxAlt != minAlt) scy = (h - 10 - Parameters.Titley[n] - bw / 2) / (maxAlt - minAlt);
        if (mode == 1 && maxSpeed != minSpeed) scy = (h - 10 - Parameters.Titley[n] - bw / 2) / (maxSpeed - minSpeed);

        int ch = h - bw; // y base level height of graph

        Path path = new Path();

        // The path starts on the baseline at the left, runs through every point and drops back to
        // the baseline at the last x before closing, forming the area under the curve.
        path.moveTo(0, h - bw);

        float fx = 0;
        for (int i = 0; i < np && !MainView.ExitPaint; i++) {
            fx = (float)(dist[i] * scx);

            float fy = 0;
            if (mode == 0) fy = (float)(ch - (alt[i] - minAlt) * scy);
            if (mode == 1) fy = (float)(ch - (speed[i] - minSpeed) * scy);

            path.lineTo(fx, fy);
        }

        path.lineTo(fx, h - bw);
        path.close();

        pp.setAntiAlias(true);

        // The same path is filled in light blue, then stroked in a darker blue for the outline.
        pp.setARGB(255, 97, 141, 207);
        pp.setStyle(Paint.Style.FILL);
        c.drawPath(path, pp);

        pp.setStrokeWidth(1 * Global.Density);
        pp.setARGB(255, 37, 100, 193);
        pp.setStyle(Paint.Style.STROKE);
        c.drawPath(path, pp);

    }

}
