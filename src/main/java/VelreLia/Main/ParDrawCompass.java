/*
 * Draws a compass card that turns so the current heading sits at the top, with an optional arrow
 * toward the navigation target. The item's unit setting picks a true or magnetic reference. A
 * magnetic reference subtracts the variation found for the current GMT date and GPS position from
 * both the heading and the bearing. The card is sized to the smaller side of the area below the
 * title bar. Ticks, degree labels and N/E/S/W letters are placed by rotating card-top coordinates
 * about the centre. The heading pointer is drawn last and never rotates.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.format.Time;

public class ParDrawCompass
{
	//================================================================================================================
	static void DrawCompass(Canvas canvas, Paint paint, int no, int w, int h, int bw, int titlebarHeight)
	{
		int i;
		int radius = 100;
		int cx, cy;
		String s = "";
		int tw;   // text width
		int th;   // text height
		double tx;   // text x
		double ty;   // text y
		double ox;   // tick start x
		double oy;   // tick start y
		double ex;   // tick end x
		double ey;   // tick end y
		double ba;   // bearing arc
		double ra;   // radians
		int p1, p2, p3, p4;
		double rotate = 0; // rotate
		double dif = 0;
		double bear = 0;
		boolean DrawArrow = false;
		boolean DrawHead = false;
		double r, rv;
		double mv = 0;

		double xpt[] = new double[8];
		double ypt[] = new double[8];

		// Reset clears settings left by earlier drawing with this paint; the FILL style it
		// restores makes the two circles below solid disks.
		paint.reset();
		paint.setAntiAlias(true);

		String unit = "true";

		// The value "OziCE" defers to the global heading setting, where 0 means true and 1
		// magnetic; any other global value leaves "true". Any other unit value is used directly,
		// so only "true" skips the variation step.
		if (cLib.Unit1(no).equals("OziCE"))
		{
			if (Global.HeadingUnit == 0) unit = "true";
			if (Global.HeadingUnit == 1) unit = "magnetic";
		}
		else unit = cLib.Unit1(no);

		if (unit.equals("true"))
		{
			dif = Global.GpsTrueHeading;
		}
		else
		{
			dif = Global.GpsTrueHeading;
			Time t1 = new Time("gmt");
			t1.setToNow();
			// Month is zero-based in Time, so one is added. Variation is taken at the GPS
			// position.
			mv = cLib.getMagVar(t1.year, t1.month + 1, t1.monthDay, Global.GpsLat84, Global.GpsLon84);
			// -777 marks an unknown variation or heading; the true heading is then used unchanged.
			if (mv != -777 && Global.GpsTrueHeading != -777)
			{
				// Subtracting from -777 would give a value that is no longer -777, so a heading of
				// -777 is kept out above. Example: true 10, variation 15 gives -5, wrapped to 355.
				dif = Global.GpsTrueHeading - mv;
				if (dif < 0) dif = dif + 360;
				if (dif >= 360) dif = dif - 360;
			}
		}


		// Bearing angle
		///////////////////////////
		if (Global.IsNavigating && Global.navLat84 != -777)
		{
			DrawArrow = true;
			bear = cLib.CircleBearing(Global.GpsLat, Global.GpsLon, Global.navLat84, Global.navLon84);
			// This follows the card's unit, so arrow and card use the same reference and the
			// variation the card found above.
			if (!unit.equals("true"))
			{
				if (mv != -777)
				{
					bear = bear - mv;
					if (bear < 0) bear = bear + 360;
					if (bear >= 360) bear = bear - 360;
				}
			}

		}

		// Checked after the variation step, which leaves a -777 heading unchanged.
		if (dif == -777)
		{
			DrawHead = false;
			DrawArrow = false;
			dif = 0;
		}
		else DrawHead = true;
		// The card turns opposite to the heading. With heading 90, the E letter (i2 = 1) gets ba =
		// 90 - 90 = 0 and is drawn straight up.
		rotate = -dif;

		// Example: w 400, h 500, title bar 50 gives a 450 px tall area; 400 is not wider, so
		// radius = 200 - 8 = 192, cx = 200, cy = 225 + 50 = 275.
		if (w > (h - titlebarHeight)) radius = (h - titlebarHeight) / 2 - 8;
		else radius = (w / 2) - 8;
		cx = w / 2;
		cy = (h - titlebarHeight) / 2 + titlebarHeight;

		// back border numbers
		//--------------------------
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);
		// A black disk, then a white disk 2 px smaller, leaves a 2 px black rim.
		canvas.drawCircle(cx, cy, radius + 1, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, radius - 2 + 1, paint);

		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);
		paint.setTextSize((float) (Parameters.scx(7) * 1.4));

		int x1 = radius - 10;
		int x2 = radius + 10;
		ox = 0;
		// Positions are given for the top of the card, with y negative upward, and turned by ra
		// about the centre. A positive angle turns clockwise on screen, so (0, -radius) at 90
		// degrees lands at (cx + radius, cy).
		oy = -radius + 1;
		ex = 0;
		ey = -radius + 1 + 10;
		tx = 0;
		ty = -radius + 20;
		// Twelve major ticks, 10 px long, every 30 degrees; labels sit 20 px inside the rim.
		for (i = 0; i <= (12 - 1); i++)
		{
			ba = i * 30 + rotate;
			if (ba < 0) ba = ba + 360;
			if (ba > 360) ba = ba - 360;
			ra = ba * Global.DEG2RAD;

			p1 = (int) (cx + ox * Math.cos(ra) - oy * Math.sin(ra) + 0.5);
			p2 = (int) (cy + ox * Math.sin(ra) + oy * Math.cos(ra) + 0.5);
			p3 = (int) (cx + ex * Math.cos(ra) - ey * Math.sin(ra) + 0.5);
			p4 = (int) (cy + ex * Math.sin(ra) + ey * Math.cos(ra) + 0.5);
			canvas.drawLine(p1, p2, p3, p4, paint);
			p1 = (int) (cx + tx * Math.cos(ra) - ty * Math.sin(ra) + 0.5);
			p2 = (int) (cy + tx * Math.sin(ra) + ty * Math.cos(ra) + 0.5);

			// Cal degrees
			if (i == 1 || i == 2 || i == 4 || i == 5 || i == 7 || i == 8 || i == 10 || i == 11)
			{
				s = Integer.toString(i * 30);
				th = Global.TextHeight(paint, s);
				tw = Global.TextWidth(paint, s);
				// Subtracting half the width centres the text on the point. Adding half the height
				// lowers the baseline so the text's middle sits about on the point.
				canvas.drawText(s, p1 - tw / 2, th / 2 + p2, paint);

			}
		}

		// Minor ticks are 5 px long every 10 degrees, so they also redraw the first half of each
		// major tick.
		ox = 0;
		oy = -radius + 1;
		ex = 0;
		ey = -radius + 1 + 5;

		// draw compass grads
		for (int i2 = 0; i2 <= 35; i2++)
		{
			ba = i2 * 10 + rotate;
			if (ba < 0) ba = ba + 360;
			if (ba > 360) ba = ba - 360;
			ra = ba * Global.DEG2RAD;
			p1 = (int) (cx + ox * Math.cos(ra) - oy * Math.sin(ra) + 0.5);
			p2 = (int) (cy + ox * Math.sin(ra) + oy * Math.cos(ra) + 0.5);
			p3 = (int) (cx + ex * Math.cos(ra) - ey * Math.sin(ra) + 0.5);
			p4 = (int) (cy + ex * Math.sin(ra) + ey * Math.cos(ra) + 0.5);
			canvas.drawLine(p1, p2, p3, p4, paint);
		}

		// Cal poles
		//--------------------------
		paint.setColor(Color.RED);

		// Pole letters use a larger bold size in red; the typeface is set back to normal after the
		// loop.
		paint.setTextSize((float) (Parameters.scx(11) * 1.4));
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		for (int i2 = 0; i2 <= 3; i2++)
		{
			ba = i2 * 90 + rotate;
			if (ba < 0) ba = ba + 360;
			if (ba > 360) ba = ba - 360;
			ra = ba * Global.DEG2RAD;

			p1 = (int) (cx + tx * Math.cos(ra) - ty * Math.sin(ra) + 0.5);
			p2 = (int) (cy + tx * Math.sin(ra) + ty * Math.cos(ra) + 0.5);

			// Cal poles
			if (i2 == 0) s = rs.rs("N");
			if (i2 == 1) s = rs.rs("E");
			if (i2 == 2) s = rs.rs("S");
			if (i2 == 3) s = rs.rs("W");

			th = Global.TextHeight(paint, s);
			tw = Global.TextWidth(paint, s);

			canvas.drawText(s, p1 - tw / 2, th / 2 + p2, paint);
		}

		paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		// DRAW THE BEARING BUG
		/////////////////////////////

		if (DrawArrow)
		{
			// The arrow is drawn relative to the screen, so the heading is taken off the bearing.
			// Example: bearing 45, heading 90 gives -45, wrapped to 315, an arrow pointing up and
			// to the left.
			rv = bear - dif;
			if (rv < 0) rv = rv + 360;
			if (rv > 360) rv = rv - 360;

			r = rv * Global.DEG2RAD;

			// Arrow main
			xpt[0] = 0;
			// Eight-vertex arrow pointing up before rotation: tip 0.66 radius above centre, head
			// 0.38 radius wide, shaft 0.19 radius wide reaching 0.66 radius below; the last vertex
			// repeats the first.
			ypt[0] = -radius * 0.66;
			xpt[1] = radius * 0.19;
			ypt[1] = -radius * 0.2;
			xpt[2] = radius * 0.095;
			ypt[2] = -radius * 0.2;

			xpt[3] = radius * 0.095;
			ypt[3] = radius * 0.66;
			xpt[4] = -radius * 0.095;
			ypt[4] = radius * 0.66;
			xpt[5] = -radius * 0.095;
			ypt[5] = -radius * 0.2;
			xpt[6] = -radius * 0.19;
			ypt[6] = -radius * 0.2;
			xpt[7] = 0;
			ypt[7] = -radius * 0.66;

			Path polyPath = new Path();
			for (int i2 = 0; i2 <= 7; i2++)
			{
				p1 = (int) (cx + xpt[i2] * Math.cos(r) - ypt[i2] * Math.sin(r) + 0.5);
				p2 = (int) (cy + xpt[i2] * Math.sin(r) + ypt[i2] * Math.cos(r) + 0.5);
				if (i2 == 0) polyPath.moveTo(p1, p2);
				else polyPath.lineTo(p1, p2);

			}
			polyPath.close();
			paint.setColor(Color.rgb(50, 155, 0));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(polyPath, paint);
			paint.setColor(Color.rgb(128, 128, 128));
			// Grey pivot dot, drawn after the arrow so it sits on top of it.
			canvas.drawCircle(cx, cy, 4, paint);

			// Arrow tail
			xpt[0] = 0;
			// Tail marker on the rim in the bearing direction: 0.18 radius wide and 0.18 radius
			// deep, its point facing the centre.
			ypt[0] = -radius;
			xpt[1] = radius * 0.09;
			ypt[1] = -radius;
			xpt[2] = radius * 0.09;
			ypt[2] = -radius + radius * 0.10;
			xpt[3] = 0;
			ypt[3] = -radius + radius * 0.18;
			xpt[4] = -radius * 0.09;
			ypt[4] = -radius + radius * 0.10;
			xpt[5] = -radius * 0.09;
			ypt[5] = -radius;
			xpt[6] = 0;
			ypt[6] = -radius;

			Path tailPath = new Path();
			for (int i2 = 0; i2 <= 6; i2++)
			{
				p1 = (int) (cx + xpt[i2] * Math.cos(r) - ypt[i2] * Math.sin(r) + 0.5);
				p2 = (int) (cy + xpt[i2] * Math.sin(r) + ypt[i2] * Math.cos(r) + 0.5);
				if (i2 == 0) tailPath.moveTo(p1, p2);
				else tailPath.lineTo(p1, p2);

			}
			polyPath.close();
			paint.setColor(Color.rgb(255, 182, 36));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(tailPath, paint);
		}

		//
		// Draw heading pointer
		//
		if (DrawHead)
		{
			// L and W equal their reference values 25 and 10, so both ratios are 1. The pointer is
			// a triangle with its tip 0.75 radius above the centre and its base, 0.18 radius wide,
			// at 0.58 radius.
			int L = 25;
			int W = 10;

			xpt[0] = 0;
			ypt[0] = -radius + radius * 0.25 * (L / 25.0);
			xpt[1] = radius * 0.09 * (W / 10.0);
			ypt[1] = -radius * 0.58 * (L / 25.0);
			xpt[2] = -radius * 0.09 * (W / 10.0);
			ypt[2] = -radius * 0.58 * (L / 25.0);
			xpt[3] = 0;
			ypt[3] = -radius + radius * 0.25 * (L / 25.0);

			Path polyPath = new Path();
			for (int i2 = 0; i2 <= 3; i2++)
			{
				// No rotation is applied: the card turns under the pointer, so the pointer stays
				// at the top.
				p1 = (int) (cx + xpt[i2] + 0.5);
				p2 = (int) (cy + ypt[i2] + 0.5);

				if (i2 == 0) polyPath.moveTo(p1, p2);
				else polyPath.lineTo(p1, p2);

			}
			polyPath.close();
			paint.setColor(Color.argb(160, 0, 0, 144));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(polyPath, paint);

			// The second path runs up the vertical axis from 0.8 radius to the rim and uses the
			// pointer's semi-transparent blue paint.
			xpt[0] = 0;
			ypt[0] = -radius + radius * 0.2;
			xpt[1] = 0;
			ypt[1] = -radius;

			polyPath = new Path();
			for (int i2 = 0; i2 <= 1; i2++)
			{
				p1 = (int) (cx + xpt[i2] + 0.5);
				p2 = (int) (cy + ypt[i2] + 0.5);
				if (i2 == 0) polyPath.moveTo(p1, p2);
				else polyPath.lineTo(p1, p2);

			}
			polyPath.close();
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(polyPath, paint);
		}
	}
}
