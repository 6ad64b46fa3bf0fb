/*
 * Handles each incoming position fix and places the map around it. ProcessGpsEvent copies
 * position, time, accuracy, speed, heading and altitude into Global, either from an Android
 * Location (mode 1) or from raw arguments (mode 2), and converts the position to the map datum. It
 * then keeps rolling averages in two ring buffers, derives climb rates, updates extremes, runs
 * waypoint, route-leg, odometer and track-log updates, and saves this fix's time and altitudes for
 * the next call's rates. In development mode it replaces or drifts the position, speed and
 * altitude with synthetic values. getMapCxCy and getMapRotation use a position and heading to set
 * the cursor pixel and the map's quarter-turn rotation.
 */
package VelreLia.Main;

import android.location.Location;

import java.util.Random;

public class Gps {

    /**
     * 777 lies outside any valid latitude or longitude, so it serves as a "no previous fix"
     * marker.
     */
    static double lastLat84 = 777.0;
    static double lastLon84 = 777.0;
    /**
     * Counts calls to ProcessGpsEvent.
     */
    static long cc4 = 0;

    /**
     * Synthetic position and heading that development mode advances on every call.
     */
    static double xlat = -27.39;
    static double xlon = 153.00;
    static double xHeading = 0;

    static int MaxSpeedArray = 60;
    /**
     * Sized one past MaxSpeedArray; the write pointer wraps to 0 at MaxSpeedArray, so the last slot
     * is never used.
     */
    static double SpeedArray[] = new double[MaxSpeedArray + 1];
    /**
     * -1 means the buffer has not been set up; the first AddAverageSpeed call fills it with the
     * -777 sentinel and sets the pointer to 0.
     */
    static int SpeedArrayPointer = -1;

    static int MaxAltitudeArray = 10;
    /**
     * Same layout as SpeedArray: one spare slot, and -777 marks slots not yet written.
     */
    static double AltitudeArray[] = new double[MaxAltitudeArray + 1];
    static int AltitudeArrayPointer = -1;

    private static double gpsLat = 0;
    private static double gpsLon = 0;
    private static double gpsSpeed = 0;
    private static double gpsTrueHeading = 0;
    private static double gpsAltitude = 0;
    private static long gpsTime = 0;
    private static float gpsAccuracy = 0;

    /**
     * Marking all 10 read slots with -777 lets GetAverageAltitude skip those that no fix has
     * written yet.
     */
    static void InitAltitudeArray() {
        AltitudeArrayPointer = 0;
        for (int i = 0; i < MaxAltitudeArray; i++) {
            AltitudeArray[i] = -777;
        }
    }

    /**
     * The first call initialises the buffer lazily, so no separate setup call is needed.
     */
    static void AddAverageAltitude(double Altitude) {
        if (AltitudeArrayPointer == -1) {
            InitAltitudeArray();
        }

        // Ring buffer write. The pointer runs from 0 to MaxAltitudeArray-1, so the 10 slots that
        // the average reads are written in turn.
        AltitudeArray[AltitudeArrayPointer] = Altitude;
        AltitudeArrayPointer += 1;
        if (AltitudeArrayPointer >= MaxAltitudeArray) {
            AltitudeArrayPointer = 0;
        }
    }

    /**
     * Only slots other than -777 are averaged, so after fixes of 100, 110 and 120 it returns 330 /
     * 3 = 110 rather than dividing by 10. An altitude of exactly -777 is skipped as well, and it
     * returns 0 before any fix is stored.
     */
    static double GetAverageAltitude() {
        double t = 0;
        int n = 0;
        for (int i = 0; i < MaxAltitudeArray; i++) {
            if (AltitudeArray[i] != -777) {
                t = t + AltitudeArray[i];
                n += 1;
            }
        }
        if (n == 0) {
            return 0;
        } else {
            return t / n;
        }
    }

    /**
     * Marks the 60 read slots with -777 so unwritten ones are left out of the average.
     */
    static void InitSpeedArray() {
        SpeedArrayPointer = 0;
        for (int i = 0; i < MaxSpeedArray; i++) {
            SpeedArray[i] = -777;
        }
    }

    /**
     * After 60 writes the pointer wraps, so the average covers at most the last 60 speeds.
     */
    static void AddAverageSpeed(double Speed) {
        if (SpeedArrayPointer == -1) {
            InitSpeedArray();
        }

        SpeedArray[SpeedArrayPointer] = Speed;
        SpeedArrayPointer += 1;
        if (SpeedArrayPointer >= MaxSpeedArray) {
            SpeedArrayPointer = 0;
        }
    }

    /**
     * Averages up to the last 60 stored speeds, skipping -777 slots; returns 0 when none are
     * stored.
     */
    static double GetAverageSpeed() {
        double t = 0;
        int n = 0;
        for (int i = 0; i < MaxSpeedArray; i++) {
            if (SpeedArray[i] != -777) {
                t = t + SpeedArray[i];
                n += 1;
            }
        }
        if (n == 0) {
            return 0;
        } else {
            return t / n;
        }
    }

    /**
     * loc is read only in mode 1 and the r-arguments only in mode 2; with any other mode those
     * Global fields keep their values from the previous call. Position and time are set first
     * because the datum conversion, climb rates, waypoint checks and odometer below all read them.
     */
    public static void ProcessGpsEvent(int mode, Location loc,
                                       double rLat,
                                       double rLon,
                                       double rSpeed,
                                       double rHeading,
                                       double rAltitude,
                                       float rAccuracy,
                                       long rTime
    ) {
        // Random is used only by the development-mode branches.
        Random rand = new Random();

        if (mode == 1) {
            Global.GpsLat84 = loc.getLatitude();
            Global.GpsLon84 = loc.getLongitude();
        }

        if (mode == 2) {
            Global.GpsLat84 = rLat;
            Global.GpsLon84 = rLon;
        }

        if (Global.development) {

            // Each call moves the synthetic point 0.00015° north and 0.0002° west, plus a jitter
            // of up to ±0.0005° on each axis.
            xlat = xlat + 0.00015 + (rand.nextFloat() - 0.5) / 1000;
            xlon = xlon - 0.0002 + (rand.nextFloat() - 0.5) / 1000;

            Global.GpsLat84 = xlat;
            Global.GpsLon84 = xlon;

            if (Global.simNumPoints > 0) // using simulated gps input
            {
                // A loaded simulation track overrides the synthetic drift, using the point at
                // simPointer, which advances further down.
                Global.GpsLat84 = Global.simLat[Global.simPointer];
                Global.GpsLon84 = Global.simLon[Global.simPointer];
            }
        }

        cc4 += 1;

        lastLat84 = Global.GpsLat84;
        lastLon84 = Global.GpsLon84;

        if (lastLat84 != 777) {
            if (cLib.CircleDistanceMeters(Global.GpsLat84, Global.GpsLat84, lastLat84, lastLon84) > 500) {
            }
        }

        if (mode == 1) {
            Global.GpsTime = loc.getTime();
        }
        if (mode == 2) {
            Global.GpsTime = rTime;
        }

        if (Global.ALPHAtextExpired2 == 87564) {
        }

        // A latitude and longitude that sum to 0 (such as 0,0) count as no fix, and the map-datum
        // position is zeroed rather than converted; getMapCxCy treats this sum the same way.
        if ((Global.GpsLat84 + Global.GpsLon84) == 0) {
            Global.GpsLat = 0;
            Global.GpsLon = 0;
        } else { // converting GPS position to current maps datum
            Global.GpsLat = cLib.latWGS842Map(Global.GpsLat84, Global.GpsLon84);
            Global.GpsLon = cLib.lonWGS842Map(Global.GpsLat84, Global.GpsLon84);
        }

        if (mode == 1) {
            Global.GpsAccuracy = loc.getAccuracy();
        }
        if (mode == 2) {
            Global.GpsAccuracy = rAccuracy;
        }

        if (mode == 1) {
            Global.GpsSpeedmps = loc.getSpeed();
        }
        if (mode == 2) {
            Global.GpsSpeedmps = rSpeed;
        }

        // Scaling happens before the maximum, the average and the track logs, so all of them see
        // the scaled speed.
        Global.GpsSpeedmps *= Global.GpsSpeedFactor;

        if (mode == 1) {
            Global.GpsTrueHeading = loc.getBearing();
        }

        if (mode == 2) {
            Global.GpsTrueHeading = rHeading;
        }

        if (Global.development) {
            Global.GpsSpeedmps = 5.0f + ((rand.nextFloat()) * 15.0f);
            Global.GpsSpeedmps = 5.0f;
            xHeading += 2.0;
            if (xHeading > 360.0) {
                xHeading = 0;
            }

            // One simulated point is used per call; once the pointer has gone past simNumPoints it
            // restarts at 1.
            if (Global.simNumPoints > 0) {
                Global.GpsTrueHeading = Global.simHeading[Global.simPointer];

                Global.simPointer += 1;
                if (Global.simPointer > Global.simNumPoints) {
                    Global.simPointer = 1;
                }
            }
        }

        if (mode == 1) {
            Global.GpsAltitude = loc.getAltitude();
        }

        if (mode == 2) {
            Global.GpsAltitude = rAltitude;
        }

        // The geoid value is subtracted before the average, the rates and the min/max, so every
        // later use sees the corrected altitude.
        if (Global.doAltitudeGeoidFix) {
            Global.GpsAltitude = Global.GpsAltitude - cLib.getGeoidValue(Global.GpsLat84, Global.GpsLon84);
        }

        if (Global.development) {
            Global.GpsAltitude = 235.0f + ((rand.nextFloat()) * 15.0f);
            Global.GpsAltitude = cLib.srtmGetElevation(Global.GpsLat84, Global.GpsLon84);
        }

        if (Global.GpsSpeedmps > Global.maxSpeed) {
            Global.maxSpeed = Global.GpsSpeedmps;
        }

        // The current fix goes into both buffers before the averages are read, so they include it.
        AddAverageSpeed(Global.GpsSpeedmps);

        AddAverageAltitude(Global.GpsAltitude);
        double avgAltitude = GetAverageAltitude();

        // Altitudes are in metres and the time difference in milliseconds, so the rates are in
        // metres per second; 800 ms counts as 0.8 s.
        Global.ClimbRate = (Global.GpsAltitude - Global.lastGpsAltitude) / ((Global.GpsTime - Global.lastGpsTime) / 1000.0);
        Global.avgClimbRate = (avgAltitude - Global.lastGpsAvgAltitude) / ((Global.GpsTime - Global.lastGpsTime) / 1000.0);

        // -777 marks an extreme not yet set, so the first fix sets both maxAltitude and
        // minAltitude.
        if (Global.maxAltitude == -777) {
            Global.maxAltitude = Global.GpsAltitude;
        }
        if (Global.GpsAltitude > Global.maxAltitude) {
            Global.maxAltitude = Global.GpsAltitude;
        }

        if (Global.minAltitude == -777) {
            Global.minAltitude = Global.GpsAltitude;
        }
        if (Global.GpsAltitude < Global.minAltitude) {
            Global.minAltitude = Global.GpsAltitude;
        }

        // The waypoint and leg checks take WGS84 coordinates, while the odometer below uses
        // map-datum ones.
        wpUnit.CheckWaypointProximity2(Global.GpsLat84, Global.GpsLon84);

        rt2Unit.CheckEndofLeg(Global.GpsLat84, Global.GpsLon84);

        // Both being 0 means no reference point yet, so the first fix becomes the reference and
        // adds no distance.
        if (Global.lastLatOdometer == 0 && Global.lastLonOdometer == 0) {
            Global.lastLatOdometer = Global.GpsLat;
            Global.lastLonOdometer = Global.GpsLon;
        }

        // Moves are counted only between 2.5 m and 10000 m, and the reference point advances only
        // when a move is counted. Small jitter therefore builds up until a fix is 2.5 m from the
        // last counted point: fixes 1 m apart add nothing until the third reaches 3 m, and then 3
        // is added. A jump of 10 km or more is ignored and leaves the reference where it was.
        double dd = cLib.CircleDistanceMeters(Global.lastLatOdometer, Global.lastLonOdometer, Global.GpsLat, Global.GpsLon);
        if (dd > 2.5) {
            if (dd < 10000) {
                if (Global.Odometer1On) {
                    Global.Odometer1 += dd;
                }
                // Each counter resets to 0 once it passes 999999999 m, whether or not that
                // odometer is switched on.
                if (Global.Odometer1 > 999999999.0) {
                    Global.Odometer1 = 0;
                }

                if (Global.Odometer2On) {
                    Global.Odometer2 += dd;
                }
                if (Global.Odometer2 > 999999999.0) {
                    Global.Odometer2 = 0;
                }

                if (Global.Odometer3On) {
                    Global.Odometer3 += dd;
                }
                if (Global.Odometer3 > 999999999.0) {
                    Global.Odometer3 = 0;
                }

                Global.lastLatOdometer = Global.GpsLat;
                Global.lastLonOdometer = Global.GpsLon;
            }
        }

        // add a current track segment
        TrackUnit.LogTrackTail(Global.GpsLat84, Global.GpsLon84, Global.GpsAltitude, Global.GpsSpeedmps);

        // The in-memory tail above is updated on every fix; writing to a file happens only when
        // LogTrack2File is set.
        if (Global.LogTrack2File) {
            TrackUnit.LogTrack2File(Global.GpsLat84, Global.GpsLon84, Global.GpsSpeedmps, Global.GpsAltitude);
        }

        // These values are saved last so that ClimbRate on the next call measures against this
        // fix, with the altitude as corrected above.
        if (mode == 1) {
            Global.lastGpsTime = loc.getTime();
        }
        if (mode == 2) {
            Global.lastGpsTime = rTime;
        }

        Global.lastGpsAvgAltitude = avgAltitude;
        if (mode == 1) {
            Global.lastGpsAltitude = Global.GpsAltitude;
        }
        if (mode == 2) {
            Global.lastGpsAltitude = Global.GpsAltitude;
        }
    }

    /**
     * The cursor first goes onto the position's map pixel and is then pushed ahead along the
     * heading, so more of the map lies in front. It returns without change when GPS is inactive or
     * the coordinates sum to 0, and leaves the cursor on the position when tracking is on but
     * neither offset mode applies or the heading is -777.
     */
    public static void getMapCxCy(double lat, double lon, double TrueHeading) {
        // update Map CursorX/Y positions to Gps position

        int x, y;

        if (!Global.GpsActive) {
            return;
        }

        if (lat + lon != 0) {
            x = cLib.LatLon2x(lat, lon);
            y = cLib.LatLon2y(lat, lon);
        } else {
            return;
        }

        if (!Global.TrackingGps) {
            return;
        }

        Global.mapCx = x;
        Global.mapCy = y;

        // want the cursor somewhere up the screen so we see more where we're going

        if (Global.mmScreenPosition <= 0 && !Global.DrawPerspective2()) {
            return;
        }

        if (TrueHeading == -777) {
            return;
        }

        // calculate new Map CursorX/Y from Heading & mmScreenPosition

        double mva = cLib.GetMapVerticleAngle(Global.mapCx, Global.mapCy, 0, Global.MapRotation);

        double h = TrueHeading;
        h = h - mva;

        // dz divides the half-screen offset, so a larger dz moves the cursor less. In the flat
        // view an mmScreenPosition of 7.5 gives dz 1 (a full half screen) and 15 gives 0.5; values
        // of 0 or below have already returned above.
        double dz = 1;
        if (Global.DrawPerspective2()) {
            if (Global.PerspectiveStyle == 1) {
                dz = 1.675;
            }
            if (Global.PerspectiveStyle == 2) {
                dz = 1.5;
            }
            if (Global.PerspectiveStyle == 3) {
                dz = 1.45;
            }
        } else {
            dz = 7.5 / Global.mmScreenPosition;
        }

        float dx = Global.wMapWidth2 / 2;
        float dy = Global.wMapHeight2 / 2;

        if (Global.DrawPerspective2()) {
            // In perspective the half-screen sizes are scaled by ppf and truncated to whole
            // pixels.
            dx = (int) ((Global.wMapWidth2 * Global.ppf) / 2);
            dy = (int) ((Global.wMapHeight2 * Global.ppf) / 2);
        }

        float dtx = dx;
        float dty = dy;

        // At 90° or 270° the screen's width lies along the map's y axis, so the two half sizes
        // swap.
        if (Global.MapRotation == 90 || Global.MapRotation == 270) {
            dtx = dy;
            dty = dx;
        }

        // North-up: the offset follows sine and cosine of the relative heading; at 90° it is sin 1
        // and cos 0, so the cursor moves only in x. Course-up: the map is already rotated, so the
        // offset runs straight along the screen's up direction for that rotation.
        if (!Global.mmCourseUp) {
            Global.mapCx += (int) (Math.sin(Global.DEG2RAD * h) * dtx / dz * Global.sFactorX[Global.ZoomNum]);
            Global.mapCy -= (int) (Math.cos(Global.DEG2RAD * h) * dty / dz * Global.sFactorX[Global.ZoomNum]);
        } else {
            if (Global.MapRotation == 0) {
                Global.mapCx = x;
                Global.mapCy = y - (int) (dty / dz * Global.sFactorX[Global.ZoomNum]);
            }

            if (Global.MapRotation == 180) {
                Global.mapCx = x;
                Global.mapCy = y + (int) ((dty / dz) * Global.sFactorX[Global.ZoomNum]);
            }

            if (Global.MapRotation == 90) {
                Global.mapCx = x - (int) (dtx / dz * Global.sFactorX[Global.ZoomNum]);
                Global.mapCy = y;
            }

            if (Global.MapRotation == 270) {
                Global.mapCx = x + (int) (dtx / dz * Global.sFactorX[Global.ZoomNum]);
                Global.mapCy = y;
            }
        }
    }

    /**
     * Chooses 0, 90, 180 or 270, and the result is 0 unless GPS tracking and course-up are both
     * on. Within ±10° of a diagonal the current rotation is kept if it is one of the two
     * neighbours; otherwise the diagonal itself splits them. Example: at 50° a current rotation of
     * 0 stays 0, while 180 becomes 270. Headings below 35° or above 325° match no range and give
     * 0.
     */
    public static void getMapRotation(double TrueHeading) {
        int tMapRotation = 0;

        if (Global.TrackingGps) {
            if (!Global.mmCourseUp) {
                tMapRotation = 0;
            }
        }

        if (Global.TrackingGps && Global.mmCourseUp) // and we are tracking gps and cursor is on gps
        {
            int tmr = Global.MapRotation; // get the current map rotation

            tMapRotation = 0;

            int tolerance = 10; // keep the current rotation while the heading is this close to a diagonal

            if (TrueHeading >= (45 - tolerance) && TrueHeading <= (45 + tolerance)) {
                if (tmr == 0 || tmr == 270) {
                    tMapRotation = tmr;
                } else {
                    if (TrueHeading >= (45 - tolerance) && TrueHeading <= 45) {
                        tMapRotation = 0;
                    }
                    if (TrueHeading > 45 && TrueHeading <= (45 + tolerance)) {
                        tMapRotation = 270;
                    }
                }
            }
            if (TrueHeading >= (135 - tolerance) && TrueHeading <= (135 + tolerance)) {
                if (tmr == 270 || tmr == 180) {
                    tMapRotation = tmr;
                } else {
                    if (TrueHeading >= (135 - tolerance) && TrueHeading <= 135) {
                        tMapRotation = 270;
                    }
                    if (TrueHeading > 135 && TrueHeading <= (135 + tolerance)) {
                        tMapRotation = 180;
                    }
                }
            }

            if (TrueHeading >= (225 - tolerance) && TrueHeading <= (225 + tolerance)) {
                if (tmr == 180 || tmr == 90) {
                    tMapRotation = tmr;
                } else {
                    if (TrueHeading >= (225 - tolerance) && TrueHeading <= 225) {
                        tMapRotation = 180;
                    }
                    if (TrueHeading > 225 && TrueHeading <= (225 + tolerance)) {
                        tMapRotation = 90;
                    }
                }
            }

            if (TrueHeading >= (315 - tolerance) && TrueHeading <= (315 + tolerance)) {
                if (tmr == 90 || tmr == 0) {
                    tMapRotation = tmr;
                } else {
                    if (TrueHeading >= (315 - tolerance) && TrueHeading <= 315) {
                        tMapRotation = 90;
                    }
                    if (TrueHeading > 315 && TrueHeading <= (315 + tolerance)) {
                        tMapRotation = 0;
                    }
                }
            }
            if (TrueHeading > (45 + tolerance) && TrueHeading < (135 - tolerance)) {
                tMapRotation = 270;
            }
            if (TrueHeading > (135 + tolerance) && TrueHeading < (225 - tolerance)) {
                tMapRotation = 180;
            }
            if (TrueHeading > (225 + tolerance) && TrueHeading < (315 - tolerance)) {
                tMapRotation = 90;
            }
        }

        // Written on every call, so leaving tracking or course-up resets the rotation to 0.
        Global.MapRotation = tMapRotation;

        return;
    }
}
