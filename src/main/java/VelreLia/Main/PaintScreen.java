/*
 * Static drawing helpers that paint map overlays onto a Canvas: a titled value box, a white side
 * or bottom panel, navigation lines, the position pointer and a distance scale bar. Map positions
 * go from lat/lon to map pixels through cLib, then to screen through Global.RotateXYmap2Screen (1
 * for x, 2 for y). Most inputs and outputs are Global fields; DrawScale also writes its clamped
 * position and size back to Global. getLatLon fills the static vLat/vLon that DrawScale reads
 * straight afterwards.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

public class PaintScreen {
	
	/**
	 * Paints a black frame, a grey-green title band about 17 px high and a white body from y+18
	 * down, then centres the title (12 px bold, baseline y+13) and the value (28 px, baseline
	 * y+45). Centring uses bounds.right as the text width.
	 */
	public static void DrawBox(Canvas dc,ParameterBox pb)
	 {
	    Paint p=new Paint();
	    Rect bounds=new Rect();
	    p.setAntiAlias(true);
	    p.setARGB(255,0,0,0);
	  	p.setStyle(Style.FILL);
	  	dc.drawRect(pb.x,pb.y,pb.x+pb.w,pb.y +pb.h,p);
	  	
	  	
	  	p.setARGB(255, 150,190,150);
	  	p.setStyle(Style.FILL);
	  	dc.drawRect(pb.x+1,pb.y+1,pb.x+pb.w-1,pb.y+pb.h*1,p);
	  	
	  	p.setARGB(255,255,255,255);
	  	p.setStyle(Style.FILL);
	  	dc.drawRect(pb.x+1,pb.y+18,pb.x+pb.w-1,pb.y+pb.h-1,p);
	  	
	    p.setARGB(255,15,15,15);
	    Typeface typeface=Typeface.defaultFromStyle(Typeface.BOLD);
	    p.setTypeface(typeface);
	    p.setTextSize(12);
	    p.getTextBounds(pb.title,0,pb.title.length(),bounds);
	    float px=(pb.w-bounds.right)/2f;
	    float py=bounds.bottom-bounds.top;
	    dc.drawText(pb.title,pb.x+px,pb.y+13,p); 
	
	    p.setTextSize(28);
	    p.getTextBounds(pb.value,0,pb.value.length(),bounds);
	    px=(pb.w-bounds.right)/2f;
	    py=bounds.bottom-bounds.top;
	    dc.drawText(pb.value,pb.x+px,pb.y+21+24,p); 
	    
	 }
	
	public static void DrawParameters(int mapCx, int mapCy, Canvas canvas) {
       Paint p=new Paint();
	   p.setAntiAlias(true);
       p.setARGB(255,255,255, 255);
       p.setStyle(Style.FILL); 
       // Aspect ratio above 1.2 puts a 113 px white strip on the right edge; otherwise a 115 px
       // strip runs along the bottom.
       if (Global.AspectRatio > 1.2) {
    	   canvas.drawRect(Global.sw-113,0,Global.sw,Global.sh,p);
       } else {
    	   canvas.drawRect(0,Global.sh-115,Global.sw,Global.sh,p);
       }
 	}
	
	/**
	 * Draws up to two lines from the navigation target, each only when navigating and its own flag
	 * is set. The target is converted from WGS84 to map lat/lon, then to map pixels and rotated
	 * screen coordinates.
	 */
	public static void DrawPointerNavLine(Canvas c,Paint pp) {
		if (!Global.IsNavigating) return;
		if (Global.navGpsLineDraw) {
			double lat=cLib.latWGS842Map(Global.navLat84,Global.navLon84);
			double lon=cLib.lonWGS842Map(Global.navLat84,Global.navLon84);
			int x=cLib.LatLon2x(lat,lon);
			int y=cLib.LatLon2y(lat,lon);
			float x1=Global.RotateXYmap2Screen(x,y,1);
			float y1=Global.RotateXYmap2Screen(x,y,2);
			float x2,y2;
			// With GPS active and tracking, the line ends at the GPS fix, which goes straight to
			// LatLon2x without the WGS84 step. Otherwise it ends at deltaX/deltaY, where
			// DrawPointer draws its crosshair.
			if (Global.GpsActive && Global.TrackingGps) {
		       x=cLib.LatLon2x(Global.GpsLat,Global.GpsLon);
               y=cLib.LatLon2y(Global.GpsLat,Global.GpsLon);
		       x2=Global.RotateXYmap2Screen(x,y,1);
		       y2=Global.RotateXYmap2Screen(x,y,2);
			} else {
				x2=Global.deltaX; y2=Global.deltaY;
			}
			pp.setStyle(Paint.Style.STROKE);
		    pp.setStrokeWidth(Global.navGpsLineWidth);
		    pp.setAntiAlias(true);
		    pp.setColor(Global.navGpsLineColor);
	        // Alpha is set after setColor because setColor also replaces the alpha.
	        pp.setAlpha(200);
			c.drawLine(x1,y1,x2,y2,pp);
		}
		if (Global.navLineStartDraw) {
			double lat=cLib.latWGS842Map(Global.navLat84,Global.navLon84);
			double lon=cLib.lonWGS842Map(Global.navLat84,Global.navLon84);
			int x=cLib.LatLon2x(lat,lon);
			int y=cLib.LatLon2y(lat,lon);
			float x1=Global.RotateXYmap2Screen(x,y,1);
			float y1=Global.RotateXYmap2Screen(x,y,2);
			float x2,y2;
			// The start line ends at the navigation start point only when GPS is active and
			// tracking; otherwise it ends at deltaX/deltaY.
			if (Global.GpsActive && Global.TrackingGps) {
			   lat=cLib.latWGS842Map(Global.navLatStart84,Global.navLonStart84);
               lon=cLib.lonWGS842Map(Global.navLatStart84,Global.navLonStart84);
		       x=cLib.LatLon2x(lat,lon);
               y=cLib.LatLon2y(lat,lon);
		       x2=Global.RotateXYmap2Screen(x,y,1);
		       y2=Global.RotateXYmap2Screen(x,y,2);
			} else {
				x2=Global.deltaX; y2=Global.deltaY;
			}
			pp.setStyle(Paint.Style.STROKE);
		    pp.setStrokeWidth(Global.navLineStartWidth);
		    pp.setAntiAlias(true);
		    pp.setColor(Global.navLineStartColor);
	        pp.setAlpha(200);
			c.drawLine(x1,y1,x2,y2,pp);
		}
    }
	
	public static void DrawPointer(Canvas c,Paint pp) {
		float[] points=new float[4];
		float x1,y1,x2,y2;
		int x,y;
		int dd;
		pp.setStrokeWidth(1);
		// When GPS is not both started and tracking, a 14 px crosshair circle marks deltaX/deltaY.
		// The GPS pointer below needs a started GPS and a nonzero GpsLat+GpsLon.
		if (!(Global.GpsStarted && Global.TrackingGps)) {
			pp.setAntiAlias(true);
			pp.setARGB(185,0,0,0);
			pp.setStyle(Style.STROKE);
			pp.setStrokeWidth(1);
			dd=14;
			c.drawCircle(Global.deltaX,Global.deltaY,dd,pp);
			c.drawLine(Global.deltaX-dd,Global.deltaY,Global.deltaX+dd,Global.deltaY,pp);
			c.drawLine(Global.deltaX,Global.deltaY-dd,Global.deltaX,Global.deltaY+dd,pp);
			pp.setStrokeWidth(2);
		}
		if ((Global.GpsLat+Global.GpsLon)!=0 && Global.GpsStarted) {
		   if (Global.TrackingGps) {
			 if ((Global.GpsLat+Global.GpsLon)!=0) {
	    		x=cLib.LatLon2x(Global.GpsLat, Global.GpsLon);
	    		y=cLib.LatLon2y(Global.GpsLat, Global.GpsLon);
		        x1=Global.RotateXYmap2Screen(x,y,1);
		        y1=Global.RotateXYmap2Screen(x,y,2);
			 } else {
		       x1=Global.deltaX;
		       y1=Global.deltaY;
			 }  
		   } else {
	          x=cLib.LatLon2x(Global.GpsLat, Global.GpsLon);
	    	  y=cLib.LatLon2y(Global.GpsLat, Global.GpsLon);
		      x1=Global.RotateXYmap2Screen(x,y,1);
		      y1=Global.RotateXYmap2Screen(x,y,2);
		   }
	    	   
		   // The arrow is used only when |GpsTrueHeading| is not 777 and a pointer style is set;
		   // otherwise the circle pointer is drawn.
		   if ((Math.abs(Global.GpsTrueHeading)!=777) && Global.mmPointerStyle!=0) {
	  	     // Maps the deltaX/deltaY screen point to map pixels with the zoom factor, rounding by
	  	     // +0.5 before the int cast.
	  	     double mapxx=(1.0*Global.mapCx+Global.deltaX*Global.sFactorX[Global.ZoomNum])+0.5;
	         int mapXX=(int)mapxx;
	         double mapyy=(1.0*Global.mapCy+Global.deltaY*Global.sFactorX[Global.ZoomNum])+0.5;
	         int mapYY=(int)mapyy;

		   	 double MapVertAngle=cLib.GetMapVerticleAngle(mapXX,mapYY,1,Global.MapRotation);
		     // The heading is taken relative to the map's vertical at that point, so the arrow
		     // turns with map rotation.
		     double angle=(Global.GpsTrueHeading-MapVertAngle)*Global.DEG2RAD;
		     Path path=new Path();
		     // scale keeps the map y value unless the arrow style sets it
		     double scale=mapyy;
		     if (Global.mmPointerStyle==1) {
		    	 scale=(Global.mmPointerSize/5.0);
		    	 for (int i=0;i<=6;i++) {
		    	     // Scales each of the seven pp1x/pp1y outline points by mmPointerSize/5 and
		    	     // rotates them with x cos−y sin, x sin+y cos before offsetting to x1,y1. Size
		    	     // 5 gives scale 1, so the outline keeps its listed offsets.
		    	     x2=(float)((x1+(Global.pp1x[i]*scale *Math.cos(angle)-Global.pp1y[i]*scale*Math.sin(angle)))+0.5);
	                 y2=(float)((y1+(Global.pp1x[i]*scale *Math.sin(angle)+Global.pp1y[i]*scale*Math.cos(angle)))+0.5);
		    		 
				     if (i==0) { 
					    path.moveTo(x2,y2);
					 }
		    		 else path.lineTo(x2,y2);
	    	  	 }
	    	     path.close(); 
		     }
		     if (Global.mmPointerSolid==0) {}
		     pp.setAntiAlias(true);
		     pp.setColor(Global.mmPointerColor);
		     pp.setStyle(Style.FILL);
		     pp.setAlpha(150);
		     // The translucent fill is drawn only while GPS is active; the black outline, Density
		     // px wide, is always drawn.
		     if (Global.GpsActive) c.drawPath(path,pp);
		     pp.setARGB(255,0,0,0);
		     pp.setStyle(Style.STROKE);
		     pp.setStrokeWidth(1*Global.Density);
		     c.drawPath(path, pp);
		     if (Global.mmShowProjectedLine) {
		    	 x2=0; y2=-2000; float x3,y3;
		         x3=(float)((x1+(x2*scale *Math.cos(angle)-y2*scale*Math.sin(angle)))+0.5);
	             y3=(float)((y1+(x2*scale *Math.sin(angle)+y2*scale*Math.cos(angle)))+0.5);
		    	 pp.setStyle(Style.STROKE);
		    	 pp.setStrokeWidth(Global.mmProjectedLineWidth);
		    	 pp.setColor(Global.mmProjectedLineColor);
		    	 points[0]=x1; points[1]=y1; points[2]=x3;points[3]=y3;
		    	 c.drawLines(points,pp);
		     }
		     pp.setStrokeWidth(1);
		   } else { // draw circle pointer
		     pp.setAntiAlias(true);
		     pp.setColor(Global.mmPointerColor);
		     if (!Global.GpsActive) pp.setColor(Global.RGB(0,0,0));
		     pp.setAlpha(150);
		     // Radii scale with mmPointerSize/5: size 5 gives rings of 12 and 19 px and cross arms
		     // of 24 px.
		     float l=(float) (12 * (Global.mmPointerSize/5.0));
		     float d=(float) (19 * (Global.mmPointerSize/5.0));
		     int ll=(int)l;
		     int dd1=(int)d;
		     c.drawCircle(x1,y1,dd1,pp);
		     c.drawCircle(x1,y1,ll,pp);
		     l=(float) (24*(Global.mmPointerSize/5.0));
		     ll=(int)l;
		     points[0]=x1-ll;points[1]=y1;points[2]=x1+ll;points[3]=y1;
		     c.drawLines(points,pp);
		     points[0]=x1;points[1]=y1-ll;points[2]=x1;points[3]=y1+ll;
		     c.drawLines(points,pp);
		   }
	   	}
	    
	}

	static double vLat,vLon;
	/**
	 * The map centre's lat/lon is used unless GPS is active and tracking, in which case the GPS
	 * fix replaces it.
	 */
	static void getLatLon() {
		  vLat=cLib.xy2Lat(Global.mapCx,Global.mapCy);
          vLon=cLib.xy2Lon(Global.mapCx,Global.mapCy);
          if (Global.GpsActive && Global.TrackingGps) {
            vLat=Global.GpsLat;
            vLon=Global.GpsLon;
          }
	}
	/**
	 * Draws a scale bar whose width is a 1-2-5 round distance near 100 px, placed at scalePosX1/Y1
	 * inside the map.
	 */
	public static void DrawScale(Canvas c,Paint pp) {
	    if (Global.scaleShow) {
		String s_unit="";
		getLatLon();
		double mppx=Global.MapScaleX2(vLat,vLon);
		mppx*=Global.sFactorX[Global.ZoomNum];
		// Units 1 and 3 turn metres per pixel into feet per pixel (3.2808399 ft per metre); units
		// 0 and 2 stay in metres.
		if (Global.DistanceUnit==1) mppx*=3.2808399D; 
        if (Global.DistanceUnit==2) mppx*=1D;
        if (Global.DistanceUnit==3) mppx*=3.2808399D;
		// dx is the distance covered by 100 px. It switches to km, miles (5280 ft) or nautical
		// miles (1852 m or 6076.12 ft) above the given threshold, and sunit records the divisor.
		double dx=mppx*100;
		double sunit=1;
		if (Global.DistanceUnit==0) { 
		   s_unit="meters";
	       if (dx>900) { sunit=1000f; dx/=sunit; s_unit="kms"; }
			}
		if (Global.DistanceUnit==1) { 
		   s_unit="ft";
		   if (dx>=5270) { sunit=5280f; dx/=sunit; s_unit="miles"; }
			}
		if (Global.DistanceUnit==2) { 
		   s_unit="meters";
		   if (dx>=1850) { sunit=1852f; dx/=sunit; s_unit="nm"; }
			}	            
		if (Global.DistanceUnit==3) { 
		   s_unit="ft";
		   if (dx>=6070) { sunit=6076.12D; dx/=sunit; s_unit="nm"; }
			}	            
		double mul=0D; int numdec=0;
		// Each test overrides the one before, so mul ends as the smallest 1-2-5 step not below dx.
		// dx=1.5 gives 2, and dx=2 stays 2. At or below 0.001, mul stays 0 and the bar has zero
		// width.
		if (dx> 0.001D) { mul=0.002D; numdec=3; }
		if (dx> 0.002D) { mul=0.005D; numdec=3; }
		if (dx> 0.005D) { mul=0.01D; numdec=2; }
		if (dx> 0.01D) { mul=0.02D; numdec=2; }
		if (dx> 0.02D) { mul=0.05D; numdec=2; }
		if (dx> 0.05D) { mul=0.1D; numdec=1; }
		if (dx> 0.1D) { mul=0.2D; numdec=1; }
		if (dx> 0.2D) { mul=0.5D; numdec=1; }
		if (dx> 0.5D) { mul=1D; numdec=0; }
		if (dx> 1D) { mul=2D; numdec=0; }
		if (dx> 2D) { mul=5D; numdec=0; }
		if (dx> 5D) { mul=10D; numdec=0; }
		if (dx> 10D) { mul=20D; numdec=0; }
		if (dx> 20D) { mul=50D; numdec=0; }
		if (dx> 50D) { mul=100D; numdec=0; }
		if (dx> 100D) { mul=200D; numdec=0; }
		if (dx> 200D) { mul=500D; numdec=0; }
		if (dx> 500D) { mul=1000D; numdec=0; }
		if (dx> 1000D) { mul=2000D; numdec=0; }
		if (dx> 2000D) { mul=5000D; numdec=0; }
		if (dx> 5000D) { mul=10000D; numdec=0; }
		if (dx> 10000D) { mul=20000D; numdec=0; }
		if (dx> 20000D) { mul=50000D; numdec=0; }
		if (dx> 50000D) { mul=100000D; numdec=0; }
		if (dx> 100000D) { mul=200000D; numdec=0; }
		if (dx> 200000D) { mul=500000D; numdec=0; }

		int x,y,w2,w,h;
		 
		// Bar pixels are mul·sunit/mppx. At 3 m/px, dx=300 gives mul=500 and w=167. At 12 m/px,
		// dx=1200 becomes 1.2 km, giving mul=2 and w=2000/12+0.5, which is 167.
		w=(int)(mul*sunit/mppx+0.5);
		int th=Global.TextHeight(pp,"01234567890");
		h=th+12;
		x=Global.scalePosX1;
		y=Global.scalePosY1;
		// A negative position counts from the right or bottom edge. At scalePosX1=−10, width 480
		// and w=167, x=303.
		if (x<0) x=Global.wMapWidth2+x-w;
		if (y<0) y=Global.wMapHeight2+y-h;
		// Clamped values are written back to Global so the stored position stays within the map.
		if (x<0) {x=0; Global.scalePosX1=x; }
		if (x>(Global.wMapWidth2-w)) {x=Global.wMapWidth2-w; Global.scalePosX1=x;  }
		if (y<0) {y=0; Global.scalePosY1=y; }
		if (y>(Global.wMapHeight2-h)) {y=Global.wMapHeight2-h; Global.scalePosY1=y;  }
		if (Global.scaleMoving) {
		  Global.scalePosX1stored=Global.scalePosX1;
		  Global.scalePosY1stored=Global.scalePosY1;
		}
		Global.scaleWidth=w;
		Global.scaleHeight=h;
		
		pp.setAntiAlias(false);
		pp.setStyle(Paint.Style.FILL);
		pp.setARGB(200,244,236,222);
		c.drawRect(x,y,x+w,y+h,pp);
		pp.setARGB(255,0,0,0);
		pp.setStyle(Style.STROKE);
		pp.setStrokeWidth(1);
		// These lines draw a double frame, 2 px apart, open along the top except for short corner
		// ticks that join the inner and outer sides.
		c.drawLine(x+0, y+0, x+0,    y+h,pp);
		c.drawLine(x+0, y+h, x+w+1, y+h,pp);
		c.drawLine(x+w, y+h, x+w,    y+0,pp);
		c.drawLine(x+0+2, y+0, x+0+2, y+h-2,pp);
		c.drawLine(x+0+2, y+h-2, x+w-2+1, y+h-2,pp);
		c.drawLine(x+w-2, y+h-2, x+w-2, y+0,pp);
		c.drawLine(x+0, y+0, x+0+2, y+0,pp);
		c.drawLine(x+w-2, y+0, x+w, y+0,pp);
		pp.setTextSize(15);
		Typeface typeface=Typeface.defaultFromStyle(Typeface.BOLD);
		pp.setTypeface(typeface);
		pp.setStyle(Paint.Style.FILL);
		String valstr=Global.f2strfixed(mul, numdec);
		th=Global.TextHeight(pp, "01234567890");
		w2=Global.TextWidth(pp,valstr+" "+s_unit);
		c.drawText(valstr+" "+s_unit,x+w/2-w2/2,y+h/2+th/2-2,pp);
	
	    }	
    }


}
