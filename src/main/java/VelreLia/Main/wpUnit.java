/*
 * Draws on-screen waypoints, creates waypoints and raises proximity alerts, all through static
 * cLib calls and shared Global settings, with no per-instance state. DrawWaypoints asks cLib for
 * the indices of visible waypoints, caps how many it draws, then converts each waypoint's lat/lon
 * to map x/y and rotates it to screen before painting the proximity disc, marker and labels. Both
 * create methods report success or failure through Global.MainViewMessage and then refresh the
 * screen.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class wpUnit {


    static int MaxWaypoints = 200;

    public static void DrawWaypoints(Canvas c, Paint p) {


        if (Global.ShowWaypoints) {
            int  wpSize = Global.WpSize;

            // Receives waypoint indices from cLib.wpScreenWps; only the first np2 entries, at most
            // 500, are read.
            int[] buffer = new int[1002];
            int NumPoints = cLib.wpScreenWps(buffer, Global.wMapWidth2, Global.wMapHeight2, Global.mapCx, Global.mapCy, Global.sFactorX[Global.ZoomNum], Global.MapRotation, Global.ppf,Global.DrawPerspective2());

            // The drawn count is capped at 500 and at Global.MaxPirateWaypoints, and the marker
            // shrinks as it grows: 120 visible points with a limit of 1000 leaves np2 = 120 and
            // wpSize = 4.
            int np2 = NumPoints;
            if (np2 > 500) np2 = 500;
            if (Global.ALPHAtextExpired2 == 87564){}
            if (np2 > Global.MaxPirateWaypoints){np2 = Global.MaxPirateWaypoints;}
            if (np2 > 30) wpSize = 6;
            if (np2 > 100) wpSize = 4;

            p.setAntiAlias(true);
            p.setColor(Color.CYAN);

            // Walks the buffer backwards so earlier entries are painted last and end up on top;
            // setting MainView.ExitPaint stops the loop early.
            for (int j = np2 - 1; j >= 0 && !MainView.ExitPaint; j--) {
                int i = buffer[j];
                String wpName=cLib.wpGetName(i);

                // Skips waypoints with an empty name and those lying exactly at latitude 0 and
                // longitude 0.
                if (wpName.length() > 0 && (cLib.wpGetLat(i) !=0  || cLib.wpGetLon(i) !=0 )) {
                    int x1 = cLib.LatLon2x(cLib.wpGetLat(i), cLib.wpGetLon(i));
                    int y1 = cLib.LatLon2y(cLib.wpGetLat(i), cLib.wpGetLon(i));

                    // Rotate from map to screen
                    int x = Global.RotateXYmap2Screen(x1, y1, 1);
                    int y = Global.RotateXYmap2Screen(x1, y1, 2);

                    if (Global.ShowWpProximity) {
                        int proximity = cLib.wpGetProximity(i);
                        // Turns the proximity distance into pixels via the map scale and zoom
                        // factor, rounding by adding 0.5: proximity 100, scale 2, factor 5 gives
                        // 10.5, so 10 pixels.
                        int radius = (int) (1.0 * proximity / cLib.getMapScaleX() / Global.sFactorX[Global.ZoomNum]+.5);
                        p.setStyle(Paint.Style.FILL);
                        p.setARGB(50, 200, 0, 0);
                        c.drawCircle(x, y, radius, p);
                    }

                    p.setStyle(Paint.Style.FILL);
                    p.setARGB(255, 255, 255, 0);
                    p.setColor(cLib.wpGetBackColor(i));
                    p.setAlpha(255);
                    // Fills with the back colour, then outlines and draws the cross in the fore
                    // colour at the same radius.
                    c.drawCircle(x, y, wpSize, p);
                    p.setStyle(Paint.Style.STROKE);
                    p.setColor(cLib.wpGetForeColor(i));
                    p.setAlpha(255);
                    c.drawCircle(x, y, wpSize, p);

                    c.drawLine(x - wpSize, y, x + wpSize, y, p);
                    c.drawLine(x, y - wpSize, x, y + wpSize, p);

                    // Tests the uncapped NumPoints, so labels appear only when cLib reports 100 or
                    // fewer visible waypoints.
                    if (NumPoints<101) {
                        int DescY = 0;
                        if (Global.ShowWpNames) {
                            p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            p.setTextSize(Global.WpNameSize);
                            int tw = Global.TextWidth(p, wpName);
                            int th = Global.TextHeight(p, wpName);
                            p.setARGB(180, 255, 255, 255);
                            p.setStyle(Paint.Style.FILL);
                            c.drawRect(x + wpSize + 4.0f * Global.Density, y - th - 1, x + wpSize + 4.0f * Global.Density + tw + 4.0f * Global.Density, y + th + 1, p);
                            p.setARGB(255, 0, 0, 0);
                            c.drawText(wpName, x + wpSize + 6 * Global.Density, th / 2 + y, p);
                            // Pushes the description 1.5 text heights below the name; without a
                            // name it sits on the marker's line.
                            DescY = (int) (th * 1.5);
                        }

                        if (Global.ShowWpDesc) {
                            p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            p.setTextSize(Global.WpNameSize);
                            String Desc = cLib.wpGetDescription(i);
                            int tw = Global.TextWidth(p, Desc);
                            int th = Global.TextHeight(p, Desc);
                            p.setARGB(180, 255, 255, 255);
                            p.setStyle(Paint.Style.FILL);
                            c.drawRect(x + wpSize + 4.0f * Global.Density, y - th - 1 + DescY, x + wpSize + 4.0f * Global.Density + tw + 4.0f * Global.Density, y + th + 1 + DescY, p);
                            p.setARGB(255, 0, 0, 0);
                            c.drawText(Desc, x + wpSize + 6 * Global.Density, th / 2 + y + DescY, p);
                        }
                    }
                }
            }
        }
    }


    public static void createWaypoint() {

        double lat;
        double lon;
        double alt;

        lat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
        lon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
        // Without an active, tracked GPS fix the map centre is used with altitude -777; a GPS
        // altitude is multiplied by 3.2808, converting metres to feet.
        alt = -777;

        if(Global.GpsActive && Global.TrackingGps) {
            lat = Global.GpsLat;
            lon = Global.GpsLon;
            alt = Global.GpsAltitude * 3.2808;
        }

        int r = cLib.createWaypoint(lat, lon, alt, Global.DefaultWpColor, "");
        // A negative result from cLib.createWaypoint means the waypoint limit was reached.
        if (r < 0) {
            Global.MainViewMessage(rs.rs("Number Waypoints Exceeded"));
        } else {
            Global.MainViewMessage(rs.rs("Waypoint Created"));
        }
        Global.RefreshScreen();
    }

    /**
     * Same reporting as createWaypoint, but with caller-given position and ids, returning cLib's
     * result so callers can detect a negative failure.
     */
    public static int createWaypoint2(double lat,double lon,double alt,String ids) {


        int r = cLib.createWaypoint(lat, lon, alt, Global.DefaultWpColor, ids);
        if (r < 0) {
            Global.MainViewMessage(rs.rs("Number Waypoints Exceeded"));
        } else {
            Global.MainViewMessage(rs.rs("Waypoint Created"));
        }
        Global.RefreshScreen();
        return r;
    }

    public static void CheckWaypointProximity2(double lat,double lon) {
        // Check if waypoint proximity has been entered
        if (Global.CheckWpProximity) {
            int j = cLib.wpCheckProximityWaypoints(lat, lon);
            // j is the index of the entered waypoint, or -1 for none; a missing sound file falls
            // back to the bundled wp_proximity.wav.
            if (j > -1) {
                String pfn = cLib.wpGetProximityFile(j);
                if (!Global.FileExists(pfn)) pfn = Global.sdAppPath + "/Sound Files/wp_proximity.wav";
                int time = cLib.wpGetProximityTime(j);
                SoundManager.PlaySound(pfn, time);

                String s=cLib.wpGetName(j);
                Global.MainViewMessage(rs.rs("Proximity entered for waypoint")+" "+s);

            }
        }
    }




}
