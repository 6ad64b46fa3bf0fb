/*
 * Draws, for panel n, a table of the waypoints nearest the map centre, or the GPS fix while
 * tracking. It draws a shaded header row with distance, bearing and name columns, then one row per
 * named waypoint in the order of cLib's distance-sorted arrays. Waypoints that are approaching get
 * a green row, and those under a distance of 250 get a shaded name cell. Drawing stops at the
 * first -1 index, after 100 sorted entries, or once the next row would fall below the panel
 * height.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class parDrawNearestWaypoints {

	//list the nearest waypoints with distance, bearing and name

	static void DrawNearestWps(int n, Canvas c, Paint pp)
{
        double vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
        double vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
        if(Global.GpsActive && Global.TrackingGps)
        {
            vLat=Global.GpsLat;
            vLon=Global.GpsLon;
        }
        // Fills the distance-sorted arrays that the wpGetDistSortArray* calls below read by rank.
        cLib.wpCalcWpNearest(vLat,vLon,1);

		int w = Parameters.scx(cLib.w(n));
		int h = Parameters.scy(cLib.h(n));
		int bw = Parameters.scx(cLib.bw(n));

		
		pp.setTextSize(14.0F);
		pp.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    	int th = Global.TextHeight(pp, "Ayg");		


        float yf = Parameters.Titley[n];

		String Distance = rs.rs("Distance");
		String Bg = "Bg";

		// HeadingUnit 0 adds "(tr)" and 1 adds "(mag)"; any other value leaves the plain "Bg"
		// label.
		if(Global.HeadingUnit == 0) Bg = Bg+" (tr)";
		if(Global.HeadingUnit == 1) Bg = Bg+" (mag)";
		String Name = rs.rs("Name");
		
		// Each column's x position builds on the previous one, adding the header label's width
		// plus a gap, so the columns widen to fit translated labels.
		float xdf = bw+Parameters.scx(4)*Global.Density;
		float xbf = bw+xdf+Global.TextWidth(pp, Distance)+Parameters.scx(9)*Global.Density;
		float xnf = bw+xbf+Global.TextWidth(pp, Bg)+Parameters.scx(9)*Global.Density;
		
		
		
        float hsf = Global.TextHeight(pp, "Ag")+4*Global.Density;
        pp.setARGB(255, 206, 231, 239);
        pp.setStyle(Paint.Style.FILL);
        c.drawRect(bw, yf, w-bw, yf+hsf,  pp);

        pp.setARGB(255, 0, 0, 0);
        pp.setStrokeWidth(1);
		c.drawLine(bw, yf+hsf+1, w-bw, yf+hsf+1, pp);
		c.drawText(Distance,xdf, th+yf,pp);
		c.drawText(Bg,xbf, th+yf,pp);
		c.drawText(Name,xnf, th+yf,pp);
		
		yf=yf+hsf+th+2;
		
		int nwp=0;
		// Unnamed waypoints are skipped without taking a row, but they still count toward the 100
		// entries scanned.
		for(int j,i=0;i<100;i++)
	 	{
			j = cLib.wpGetDistSortArrayIndex(i);
			if(j==-1) break;
			String wpName = cLib.wpGetName(j);
			if(wpName.length()>0)
			{
				nwp++;
				int a = cLib.wpGetDistSortArrayApproaching(i);
				if(a==1)
				{
			        pp.setARGB(255, 202, 247, 204);
			        c.drawRect(bw, yf-th, w-bw, yf+Parameters.scx(2)*Global.Density, pp);
				}
				double d = cLib.wpGetDistSortArrayDistance(i);
				String p = ParGetValue.Distance2String(n, d,	2);
		        p += " "+ParGetValue.Units;
				// The 250 threshold is compared with the raw distance from cLib, before
				// Distance2String formats it.
				if(d<250)
				{
			        pp.setARGB(255, 224, 177, 187);
			        c.drawRect(xnf-3, yf-th, w-bw, yf+Parameters.scx(2)*Global.Density, pp);
				}
			    pp.setARGB(255, 0, 0, 0);
				c.drawText(p,xdf, yf, pp);
				d = cLib.wpGetDistSortArrayBearing(i);
                p = ParGetValue.Degrees2String(n, d, Global.GpsLat,Global.GpsLon);
                c.drawText(p,Parameters.scx(7)*Global.Density+xbf, yf, pp);
                c.drawText(wpName,xnf, yf, pp);
				// Moves down one text height plus a scaled gap; the method returns once the row
				// baseline passes h plus one text height.
				yf=th+yf+Parameters.scx(2)*Global.Density;
				if(yf>h+th) return ;
			}
		}
		
}
}
