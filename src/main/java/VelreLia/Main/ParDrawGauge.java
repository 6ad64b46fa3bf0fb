/*
 * Draws a circular gauge for one item, and only when the item's page is the active one. Calls are
 * split by mode. Mode 0 draws the static face: the disk, major ticks with value labels, minor
 * ticks and the border ring. Mode 1 draws the needle and pin from the data string. The gauge
 * caption is drawn in both modes. The scale sweeps 250 degrees centred on the top. Limits, tick
 * counts, colours and font size come from the item's settings.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.text.DecimalFormat;

public class ParDrawGauge
{
	//================================================================================================================
	static void DrawGauge(Canvas canvas, Paint paint, int no, int titlebarHeight, int w, int h, String data, String unit, int mode)
	{
		int i, x, y, x1, y1, x2, y2, x4, y4, x5, y5;
		int radius = 100;
		int cx, cy;
		int tw;   // text width
		int th;   // text height
		double tx;   // text x
		double ty;   // text y
		double ox;   // tick start x
		double oy;   // tick start y
		double ex;   // tick end x
		double ey;   // tick end y

		double ta;  // text angle
		double ba;   // bearing angle
		double r;    // radians
		double aa; // arc angle
		double d;
		double v;
		double value; // scale label value

		float xpt[] = new float[8];
		float ypt[] = new float[8];
		float[] pts = new float[4];
		double xpt1[] = new double[8];
		double ypt1[] = new double[8];

		boolean TransparentGaugeColor = false;

		// Items on other pages draw nothing.
		if (cLib.PageNo(no) == Global.ActivePageNumber)
		{

			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);

			// Magenta as the gauge colour sets the flag.
			if (cLib.GaugeColor(no) == Color.rgb(255, 0, 255)) TransparentGaugeColor = true;

			// The scale limits are stored as strings; a non-numeric value makes parseDouble throw
			// NumberFormatException.
			double max = Double.parseDouble(cLib.GaugeMax(no));
			double min = Double.parseDouble(cLib.GaugeMin(no));
			// The scale runs clockwise from 125 degrees left of the top to 125 degrees right of
			// it.
			double angle = -125;
			Parameters.scx(cLib.x(no));
			Parameters.scy(cLib.y(no));

			// The radius fits the smaller side of the area below the title bar, less a 4
			// dpi-scaled margin. The border width is then taken off the radius.
			if (w > (h - titlebarHeight)) radius = (h - titlebarHeight) / 2 - Parameters.ScaleXdpi(4);
			else radius = (w / 2) - Parameters.ScaleXdpi(4);
			cx = w / 2;
			cy = (h - titlebarHeight) / 2 + titlebarHeight;

			int border = cLib.GaugeBorderWidth(no);
			// A border width of 0 means one eighth of the radius. Example: radius 160 gives border
			// 20, leaving radius 140.
			if (border == 0) border = (int) (radius / 8.0);
			radius = radius - border;
			int major_tick = cLib.GaugeMajorTicks(no);
			int minor_tick = cLib.GaugeMinorTicks(no);

			// back border main
			paint.setAntiAlias(true);
			//--------------------------
			if (mode == 0)
			{
				// The fill ignores the stroke width, so the face disk reaches radius + border/2.
				// The border-coloured stroke that follows, centred 2 px further in, spans from
				// radius - 2 to radius - 2 + border.
				paint.setStrokeWidth(border);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(cLib.GaugeColor(no));
				canvas.drawCircle(cx, cy, radius + (border / 2), paint);
				paint.setColor(cLib.GaugeBorderColor(no));
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(cx, cy, (radius - 2) + (border / 2), paint);
				paint.setStrokeWidth(1);
			}

			paint.setColor(cLib.GaugeTextColor(no));
			paint.setTextSize((float) (cLib.GaugeFontSize(no) * 1.4));
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			if (mode == 0)
			{
				x1 = radius - Parameters.ScaleXdpi(10);
				x2 = radius + Parameters.ScaleXdpi(10);
				ox = 0;
				oy = -radius - Parameters.ScaleXdpi(0);
				ex = 0;
				ey = -radius + Parameters.ScaleXdpi(8);
				tx = 0;
				ty = -radius + Parameters.ScaleXdpi(18);
				// Step between major ticks. Example: 5 major ticks give 50 degrees, placing ticks
				// at -125, -75, -25, 25, 75 and 125, including both ends.
				aa = (Math.abs(angle) * 2) / major_tick;

				for (i = 0; i <= (major_tick); i++)
				{
					ta = i * aa + angle;

					ba = ta;
					if (ba < 0) ba = ba + 360;
					if (ba > 360) ba = ba - 360;
					r = ba * Global.DEG2RAD;

					// The same rotation as the compass: card-top coordinates with y negative
					// upward, turned clockwise by r about the centre.
					x4 = (int) (cx + ox * Math.cos(r) - oy * Math.sin(r) + 0.5);
					y4 = (int) (cy + ox * Math.sin(r) + oy * Math.cos(r) + 0.5);
					x5 = (int) (cx + ex * Math.cos(r) - ey * Math.sin(r) + 0.5);
					y5 = (int) (cy + ex * Math.sin(r) + ey * Math.cos(r) + 0.5);

					if (TransparentGaugeColor)
					{
						pts[0] = x4;
						pts[1] = y4;
						pts[2] = x5;
						pts[3] = y5;
						canvas.drawLines(pts, paint);
					}
					else
					{
						pts[0] = x4;
						pts[1] = y4;
						pts[2] = x5;
						pts[3] = y5;
						canvas.drawLines(pts, paint);
					}

					x = (int) (cx + tx * Math.cos(r) - ty * Math.sin(r) + 0.5);
					y = (int) (cy + tx * Math.sin(r) + ty * Math.cos(r) + 0.5);

					// Evenly spaced scale values. Example: min 0, max 100 and 5 ticks label 0, 20,
					// 40, 60, 80 and 100.
					value = (max - min) / major_tick * i + min;
					String nd2 = Global.int2str(cLib.GaugeDecimals(no));
					String nd1 = "%.";
					nd1 = nd1 + nd2;
					// Only this pattern is used; the decimal count sets the fraction digits, for
					// example 2 gives "20.00".
					nd1 = "####0";
					// The fraction digits are fixed to the item's decimal count. Example: 1
					// decimal formats 20 as "20.0".
					DecimalFormat dec = new DecimalFormat(nd1);
					dec.setMinimumFractionDigits(cLib.GaugeDecimals(no));
					dec.setMaximumFractionDigits(cLib.GaugeDecimals(no));
					String text = dec.format(value);
					th = Global.TextHeight(paint, text);
					tw = Global.TextWidth(paint, text);
					canvas.drawText(text, x - tw / 2, th / 2 + y, paint);

				}
			}

			// gauge text
			paint.setStyle(Paint.Style.STROKE);
			th = Global.TextHeight(paint, cLib.GaugeText(no));
			tw = Global.TextWidth(paint, cLib.GaugeText(no));
			// The caption is centred horizontally, 0.6 radius below the centre less half its
			// height. Example: radius 140 puts it about 84 px below the centre.
			canvas.drawText(cLib.GaugeText(no), cx - tw / 2, (float) (cy + radius - radius / 2.5 - th / 2), paint);

			if (mode == 0)
			{
				ox = 0;
				oy = -radius - Parameters.ScaleXdpi(0);
				ex = 0;
				ey = -radius + Parameters.ScaleXdpi(0) + Parameters.ScaleXdpi(5);
				// Minor ticks run 5 dpi-scaled units inward from the rim across the same 250
				// degree sweep.
				aa = (Math.abs(angle) * 2) / minor_tick;
				for (i = 0; i <= (minor_tick); i++)
				{
					ta = i * aa + angle;

					ba = ta;
					if (ba < 0) ba = ba + 360;
					if (ba > 360) ba = ba - 360;
					r = ba * Global.DEG2RAD;

					x1 = (int) (cx + ox * Math.cos(r) - oy * Math.sin(r) + 0.5);
					y1 = (int) (cy + ox * Math.sin(r) + oy * Math.cos(r) + 0.5);
					x2 = (int) (cx + ex * Math.cos(r) - ey * Math.sin(r) + 0.5);
					y2 = (int) (cy + ex * Math.sin(r) + ey * Math.cos(r) + 0.5);

					if (TransparentGaugeColor)
					{
						pts[0] = x1;
						pts[1] = y1;
						pts[2] = x2;
						pts[3] = y2;
						canvas.drawLines(pts, paint);
					}
					else
					{
						pts[0] = x1;
						pts[1] = y1;
						pts[2] = x2;
						pts[3] = y2;
						canvas.drawLines(pts, paint);
					}
				}
			}

			if (mode == 1)
			{
				// needle
				//--------------------------------
				if (data.length() == 0) v = (double) 0;
				else v = Double.parseDouble(data);
				// Subtracting min maps min to -125 degrees and max to +125. Example: min 0, max
				// 100 and data 50 give 250 / 100 * 50 - 125 = 0, straight up. Values are not
				// clamped, so out-of-range data points past the ends of the scale.
				v = v - min;
				aa = (Math.abs(angle) * 2) / (max - min) * (v) + angle;

				if (aa < 0) aa = aa + 360;
				if (aa > 360) aa = aa - 360;
				xpt1[0] = 0;
				// The needle is a triangle: its tip sits 9 dpi-scaled units inside the radius, and
				// its base through the centre has a half-width of radius / ScaleXdpi(7).
				ypt1[0] = (float) -(radius - Parameters.ScaleXdpi(9));
				xpt1[1] = (float) radius / Parameters.ScaleXdpi(7);
				ypt1[1] = 0;
				xpt1[2] = (float) -radius / Parameters.ScaleXdpi(7);
				ypt1[2] = 0;
				xpt1[3] = 0;
				ypt1[3] = (float) -(radius - Parameters.ScaleXdpi(9));

				aa = aa * Global.DEG2RAD;

				Path polyPath = new Path();
				for (int i2 = 0; i2 <= 3; i2++)
				{
					// The needle vertices are rotated by the needle angle in radians.
					xpt[i2] = (float) (cx + xpt1[i2] * Math.cos(aa) - ypt1[i2] * Math.sin(aa) + 0.5);
					ypt[i2] = (float) (cy + xpt1[i2] * Math.sin(aa) + ypt1[i2] * Math.cos(aa) + 0.5);
					if (i2 == 0) polyPath.moveTo(xpt[i2], ypt[i2]);
					else polyPath.lineTo(xpt[i2], ypt[i2]);
				}
				polyPath.close();

				// out of range values get a grey needle
				if (data.length() == 0) d = 0;
				else d = Double.parseDouble(data);
				if (d < min  || d > max) paint.setColor(Color.rgb(120, 120, 120));
				else paint.setColor(cLib.GaugeNeedleColor(no));
				paint.setStrokeWidth(4);
				// The needle is drawn part-transparent; alpha is set back to 255 so the pin and
				// later drawing with this paint are opaque.
				paint.setAlpha(190);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawPath(polyPath, paint);
				paint.setAlpha(255);

				// needle pin
				paint.setStrokeWidth(2);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(cLib.GaugePinColor(no));
				// The pin's radius is radius / ScaleXdpi(6), so it scales with the gauge.
				canvas.drawCircle(cx, cy, ((float) radius / Parameters.ScaleXdpi(6)), paint);
			}

			// back border
			if (mode == 0)
			{

				// This border ring is drawn last in mode 0. Its stroke, centred on radius +
				// border/2, spans from radius out to radius + border.
				paint.setStrokeWidth(border);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(cLib.GaugeBorderColor(no));
				canvas.drawCircle(cx, cy, (float) radius + border / 2, paint);
				paint.setStrokeWidth(1);
			}
		}
	}
}
