/*
 * Draws RangeRingsNumber concentric ovals around the GPS fix, rotated to screen coordinates, when
 * GPS is active and being tracked, or around the screen offset point otherwise. Each radius is
 * RangeRingsInterval converted to pixels separately on the x and y axes.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RangeRings 
{

	public static void DrawRangeRings( Canvas c, Paint p )
	{
		if (Global.DrawRangeRings)
		{
			p.setStyle( Paint.Style.STROKE );
			p.setAntiAlias( true );
			p.setColor(Global.RangeRingsColor);
			p.setStrokeWidth( Global.RangeRingsWidth);
			
			double x,y;
			if (Global.GpsActive && Global.TrackingGps)
			{
				int mapX = cLib.LatLon2x( Global.GpsLat, Global.GpsLon); 
				int mapY = cLib.LatLon2y( Global.GpsLat, Global.GpsLon); 

				x = Global.RotateXYmap2Screen(mapX,  mapY, 1);
				y = Global.RotateXYmap2Screen(mapX,  mapY, 2);
			}
			else
			{
				x = Global.deltaX;
				y = Global.deltaY;
			}
			
			double rx, ry;
			for (int j = 1; j <= Global.RangeRingsNumber; j++)
			{
				// Ring j has radius j times the interval divided by the map scale at the GPS
				// position and by the zoom factor; e.g. interval 100, scale 2, factor 0.5 gives
				// 100 px per ring, so ring 3 is 300 px.
				rx = Global.RangeRingsInterval / Global.MapScaleX2( Global.GpsLat84, Global.GpsLon84 ) / Global.sFactorX[Global.ZoomNum] * j;
				ry = Global.RangeRingsInterval / Global.MapScaleY2( Global.GpsLat84, Global.GpsLon84 ) / Global.sFactorX[Global.ZoomNum] * j;
				// At 90 and 270 degrees the screen axes swap map axes, so the two radii are
				// swapped.
				if ((Global.MapRotation == 90) || (Global.MapRotation == 270)) 
				{
					double tr = rx;
					rx = ry;
					ry = tr;
				}
				RectF oval = new RectF( (float)(x - rx), (float)(y - ry), (float)(x + rx), (float)(y + ry));
				c.drawOval( oval, p );
			}
		}
	}

}
