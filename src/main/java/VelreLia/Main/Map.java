/*
 * Opens a map file and readies the zoom and cursor state for it. OpenMap closes any previous OZF
 * map, gets the map type from cLib, and on success moves the file to the front of a 32-entry
 * recent-maps list and saves the list. Then mapGetScales builds the zoom-scale table for types 1,
 * 3 and 4 and chooses the zoom level whose scale matches the one in use before the change. The
 * cursor is centred on the new image and the GPS position is converted into the new map's datum.
 */
package VelreLia.Main;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Map {

    /**
     * Holds the scale in use before the map change, so the new table can pick the matching zoom
     * level.
     */
    static double OldsFactorX = 1;

    /**
     * Returns 0 on every path, whether or not the file exists or loads; the outcome is read from
     * Global.MapLoadedType.
     */
    public static int OpenMap(String fn) {

        if (!Global.FileExists(fn)) {
            return 0;
        }

        OldsFactorX = Global.sFactorX[Global.ZoomNum];

        cLib.CloseOZF();

        Global.MapLoadedType = cLib.getTrack(fn);

        Global.MapFileName = fn;

		// Copies every entry except fn, in order, then shifts them down one place with fn at index
		// 0. Opening B from [A, B, C] gives [B, A, C]; when fn was not listed, only 31 entries are
		// copied back and the last one drops off.
		if( Global.MapLoadedType > 0 )
		{
			String ml[] = new String[32];
			int j = 0;
			for( int i = 0 ; i < 32 ; i ++ ) ml[i] = "";

			for( int i = 0 ; i < 32 ; i ++ )
			{
				if( !fn.equals( Global.mruMapList2[i] ) )
				{ ml[j] = Global.mruMapList2[i]; j++; } // keep the other entries in order
			}

			for( int i = 0 ; i < 31 ; i ++ ) Global.mruMapList2[i+1] = ml[i];
			Global.mruMapList2[0] = fn; // set newest map @ top of stack

            MySettings.SaveMruMapList(); // update list
        }

        if (Global.MapLoadedType == 9)
        {
            Global.Zoom100 = GetZoomNumber(1.0);
            Global.ZoomNum = GetZoomNumber(OldsFactorX);
            Global.ZoomNum = 3;
        }

        Global.DrawLevel = 1;

        if (Global.MapLoadedType == 1) // OZF map
        {
            mapGetScales();
            Global.ImageWidth = cLib.GetImageWidth();
            Global.ImageHeight = cLib.GetImageHeight();
        }

        if (Global.MapLoadedType == 3)
        {
            mapGetScales();
            Global.ImageWidth = cLib.GetImageWidth();
            Global.ImageHeight = cLib.GetImageHeight();
            Global.DrawLevel = 3;
        }

        if (Global.MapLoadedType == 4)
        {
            mapGetScales();
            Global.ImageWidth = cLib.GetImageWidth();
            Global.ImageHeight = cLib.GetImageHeight();
        }

        if (Global.MapLoadedType > 0) {
            Global.LastMap = fn;
            // The cursor starts at the image centre; type 9 moves it a further quarter width to
            // the right.
            Global.mapCx = Global.ImageWidth / 2;
            Global.mapCy = Global.ImageHeight / 2;

            // Same zero-sum no-fix test as in Gps, repeated here because the datum may change with
            // the map.
            if ((Global.GpsLat84 + Global.GpsLon84) == 0) {
                Global.GpsLat = 0;
                Global.GpsLon = 0;
            } else { // converting GPS position to current maps datum
                Global.GpsLat = cLib.latWGS842Map(Global.GpsLat84, Global.GpsLon84);
                Global.GpsLon = cLib.lonWGS842Map(Global.GpsLat84, Global.GpsLon84);
            }

            if (Global.MapLoadedType == 9) {
                Global.mapCx = Global.ImageWidth / 2;
                Global.mapCx += Global.ImageWidth / 4;
                Global.mapCy = Global.ImageHeight / 2;
            }
        }

        return 0;
    }

    /**
     * Both scales are compared after truncating to tenths, so 1.33333333 matches 1.3 (13 = 13).
     * With no match it returns the current Zoom100.
     */
    public static int GetZoomNumber(double z) {
        for (int i = 0; i < Global.NumZoomLevels; i++) {
            if ((int) (Global.sFactorX[i] * 10) == (int) (z * 10)) {
                return i;
            }
        }
        return Global.Zoom100;
    }

    public static void mapGetScales() {
        if (Global.MapLoadedType == 0) {
            return;
        }

        if (Global.MapLoadedType == 1) // populate zoom sFactorX[]
        {
            FloatBuffer bufferAsFloat;

            // Room for 100 bytes, that is 25 floats: element 0 holds a count k, and the loop reads
            // elements k+1 down to 1.
            bufferAsFloat = ByteBuffer.allocateDirect(100)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();

            cLib.OzfGetScales(bufferAsFloat);
            bufferAsFloat.rewind();

            int k = (int) bufferAsFloat.get(0);

            int j = -1;

            // Each recognised native scale f maps to 100 / f (2.5 gives 40); 33 is compared after
            // truncation so that a value such as 33.3 matches. Unrecognised values add no level.
            for (int i1 = k; i1 >= 0; i1--) {
                float f = bufferAsFloat.get(i1 + 1);

                if (f == 1) {
                    j += 1;
                    Global.sFactorX[j] = 100;
                }
                if (f == 2.5f) {
                    j += 1;
                    Global.sFactorX[j] = 40;
                }
                if (f == 5) {
                    j += 1;
                    Global.sFactorX[j] = 20;
                }
                if (f == 10) {
                    j += 1;
                    Global.sFactorX[j] = 10;
                }
                if (f == 20) {
                    j += 1;
                    Global.sFactorX[j] = 5;
                }
                if (f == 25) {
                    j += 1;
                    Global.sFactorX[j] = 4;
                }
                if ((int) f == 33) {
                    j += 1;
                    Global.sFactorX[j] = 3;
                }
            }

            // Fixed levels follow the native ones, so NumZoomLevels is j + 5: with three native
            // matches j ends at 5 on factor 1 and the table has 10 levels.
            j += 1;
            Global.sFactorX[j] = 2;
            j += 1;
            Global.sFactorX[j] = 1.33333333;
            j += 1;
            Global.sFactorX[j] = 1;

            Global.sFactorX[j + 1] = 0.66666667;
            Global.sFactorX[j + 2] = 0.5;
            Global.sFactorX[j + 3] = 0.4;
            Global.sFactorX[j + 4] = 0.2;
            Global.NumZoomLevels = j + 4 + 1;

            Global.Zoom100 = GetZoomNumber(1);
            Global.ZoomNum = GetZoomNumber(OldsFactorX); // get new zoom level number on file change
        }

        if (Global.MapLoadedType == 3)
        {
            // A fixed table of 11 levels from 100 down to 0.2.
            Global.sFactorX[0] = 100;
            Global.sFactorX[1] = 20;
            Global.sFactorX[2] = 10;

            Global.sFactorX[3] = 4;

            Global.sFactorX[4] = 2;
            Global.sFactorX[5] = 1.333333333;
            Global.sFactorX[6] = 1;
            Global.sFactorX[7] = 0.66666667;
            Global.sFactorX[8] = 0.5;
            Global.sFactorX[9] = 0.4;
            Global.sFactorX[10] = 0.2;
            Global.NumZoomLevels = 11;

            Global.Zoom100 = GetZoomNumber(1);
            Global.ZoomNum = GetZoomNumber(OldsFactorX); // get new zoom level number on file change
        }

        if (Global.MapLoadedType == 4) {
            // A fixed table of 7 levels from 2 down to 0.2.
            Global.sFactorX[0] = 2f;
            Global.sFactorX[1] = 1.333333333;
            Global.sFactorX[2] = 1;
            Global.sFactorX[3] = 0.66666667;
            Global.sFactorX[4] = 0.5f;
            Global.sFactorX[5] = 0.4;
            Global.sFactorX[6] = 0.2;

            Global.NumZoomLevels = 7;

            Global.Zoom100 = GetZoomNumber(1);
            Global.ZoomNum = GetZoomNumber(OldsFactorX); // get new zoom level number on file change
        }
    }

}
