/*
 * Keeps a rolling history of one acceleration axis and draws it as a filled trace.
 * processAcceleration stores at most one sample per 100 ms, newest at index 0, for up to 100
 * samples. DrawAcceleration reads the same static arrays and plots them down from the title.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.hardware.SensorEvent;

public class ParDrawAcceleration  {
 	  static int accelMaxPoints=100;
 	  static int accelNumPoints=0;
	  static  float []accelEW=new float[accelMaxPoints];
  	  static long lastTime=0;

    public static void processAcceleration(SensorEvent event) {
	    if (System.currentTimeMillis()-lastTime > 100) {
		      lastTime=System.currentTimeMillis();
		      if (accelNumPoints < accelMaxPoints) accelNumPoints++;
		      // Shifts the whole history right by one so the newest value lands at index 0; the
		      // oldest falls off the end.
		      System.arraycopy(accelEW, 0, accelEW, 1, accelMaxPoints-1);
     	      accelEW[0] = event.values[0];
	    }
    }
    
    public static void DrawAcceleration(Canvas canvas,Paint paint,int n,int width,int height,int border,int titley) {
       Path path=new Path();
       int wx=(width-border*2)/2;
	   // sx makes ±9.8 m/s² reach the inner left or right edge from the centre axis. sy spreads
	   // all 100 slots over the height below the title.
	   float sx=(float)(wx/9.8), sy=(float)((double)(height-titley-border*2)/accelMaxPoints);
	   float yp=border+titley;
	   float yp2=yp;
	   path.moveTo(wx+border,yp);
	   for (int i=0;i<accelNumPoints;i++) {
	      float xp=accelEW[i]*sx+wx+border;
	      yp2=i*sy+border+titley;
	      path.lineTo(xp,yp2);
	   }
	   // Returning to the centre axis before close makes the filled area lie between the trace and
	   // the axis.
	   path.lineTo(wx+border,yp2);
	   path.close();
	   paint.setColor(Color.BLACK);
       paint.setAntiAlias(true);
	   paint.setARGB(180,120,210,120);
	   paint.setStyle(Style.FILL);
	   paint.setStrokeWidth(1);
	   canvas.drawPath(path,paint);
	   paint.setStyle(Style.STROKE); paint.setColor(Color.BLACK);
	   canvas.drawPath(path,paint);
	   paint.setStrokeWidth(1);
       canvas.drawLine(wx+border,border+titley,wx+border,height-border,paint);
	}
}
