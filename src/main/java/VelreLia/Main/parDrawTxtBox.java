/*
 * Paints a titled box for panel n using its size, border width, corner radius, colours and title
 * text from cLib. It draws the border first, rounded when the radius is positive and square when
 * only the width is, then fills the inner area with a flat colour, a vertical gradient or nothing.
 * The title is drawn last, bold and centred, and shrunk when it is wider than the inner area.
 * setClipPath is a separate helper that clips a canvas to the same rounded inner area.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

public class parDrawTxtBox {

	/**
	 * The inner rectangle is inset by the border width bw, and its corner radius is reduced by bw
	 * so that the inner curve follows the border.
	 */
	static void setClipPath(Canvas c, int bw, int w, int h, int br)
	{
        RectF rf = new RectF();
        Path path = new Path();

		rf.left=bw;
		rf.top=bw;
		rf.right=w-bw;
		rf.bottom=h-bw;
		path.addRoundRect(rf,br-bw,br-bw,Path.Direction.CCW);
		c.clipPath(path);		

		
	}
	
 static void DrawTxtBox(int n, Canvas c, Paint p)
{
        RectF rf = new RectF();
        Rect r = new Rect();
		int w = Parameters.scx(cLib.w(n));
		int h = Parameters.scy(cLib.h(n));
		int bw = Parameters.scx(cLib.bw(n));
		int br = Parameters.scx(cLib.BorderRadius(n));
		int tbc = cLib.TitleBackColor(n);
		String TitleText = cLib.TitleText(n);
		boolean bd = false;
		if(TitleText.equals("Text2"))
			bd=true;
		if(bd)
		{
			w = Parameters.scx(cLib.w(n));
		}
		
		p.setAntiAlias(true);

		// The stroke is centred on the path, so insetting by bw/2 keeps it within the box. For
		// example, with bw=4 the path runs at 2 and the stroke covers 0 to 4.
		if(br>0)
        {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(bw);
            p.setColor((int)cLib.BorderColor(n));
            rf.left=0+bw/2;
        	rf.top=0+bw/2;
        	rf.right=w-bw/2;
        	rf.bottom=h-bw/2;
            c.drawRoundRect(rf, br, br, p);
        }
        else if(bw>0)
        {
        	
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(bw);
            p.setColor((int)cLib.BorderColor(n));
            c.drawRect(0+bw/2,0+bw/2,w-bw/2,h-bw/2,p);
        }

		
        if(br>0)
        {
        	// Style 1 is a top-to-bottom gradient from the title background colour to that colour
        	// scaled 0.7 toward white.
        	if(cLib.TitleBackStyle(n)==1)
        	{
        		int c2 = Parameters.ColorScaleRGB(tbc,Global.RGB(255,255,255),0.7);
        		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {tbc,c2 });
            	g.setCornerRadius(br);
            	g.setBounds(bw,bw,w-bw,h-bw);
            	g.draw(c);
        	}
        	else
        	{
	            p.setStyle(Paint.Style.FILL);
	            p.setColor(tbc);
	            rf.left=(bw);
	        	rf.top=(bw);
	        	rf.right=(w-bw);
	        	rf.bottom=(h-bw);
	            c.drawRoundRect(rf, br-bw, br-bw, p);
        	}
        }
        else
        {
	        int TitleBackStyle=cLib.TitleBackStyle(n);
	        if(TitleBackStyle==1)
	    	{
	    		int c2 = Parameters.ColorScaleRGB(tbc,Global.RGB(255,255,255),0.7);
	    		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {tbc,c2 });
	        	g.setBounds(bw,bw,w-bw,h-bw);
	        	g.draw(c);
	    	}
	        else
	        {
	            p.setStyle(Paint.Style.FILL);
	            p.setColor(tbc);
	            // Style 2 sets colour 0, which has zero alpha, so the fill leaves the background
	            // showing through.
	            if(TitleBackStyle==2) p.setColor(0);
	            c.drawRect(bw, bw, w-bw, h-bw, p);
	    	}
        }

		// The configured title size is scaled by 1.45 before being turned into a pixel size.
		int tfs = Parameters.scxy(cLib.TitleFontSize(n)*1.45);
        p.setTextSize(tfs);
        p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		int th = Global.TextHeight(p, "Agpqy");
		int tw = Global.TextWidth(p, cLib.TitleText(n));
		// A title wider than the inner width is resized by FontAutoSize to fit the inner width and
		// height, and its size is then measured again.
		if(tw>w-bw*2)
		{
			int j=Parameters.FontAutoSize(p,w-bw*2, h-bw*2, 1, TitleText);
            p.setTextSize(j);
    		th = Global.TextHeight(p, TitleText);
    		tw = Global.TextWidth(p, TitleText);
		}
		p.setColor((int)cLib.TitleForeColor(n));
		p.setStyle(Paint.Style.FILL);
		// The baseline is set from the top of the bounds of "Agpq0". For example, with h=40 and
		// r.top=-12, y1=20+6=26, which centres capitals vertically.
		p.getTextBounds("Agpq0", 0, 5, r);
		int y1  = h/2 + Math.abs(r.top)/2;
		// (w-2*bw)/2+bw equals w/2, so the title is centred horizontally in the full box.
		c.drawText(TitleText, (w-2*bw)/2+bw-tw/2, y1, p);
}
}
