package VelreLia.Main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ParDrawButton {

	// **********************************************************************************
	// * Determine if parameter code has a button active/inactive indicator
	// **********************************************************************************
	static boolean HasButtonActiveState(int Code)
	{
		// Each code listed here must also have a matching case in GetButtonActiveState, otherwise
		// the button is always shown inactive.
		boolean x = false;
		
		if (Code == 1248) x = true;
		if (Code == 1249) x = true;
		if (Code == 1251) x = true;
		
		if (Code == 1044) x = true;
		
		if (Code == 131) x = true;
		if (Code == 134) x = true;
		if (Code == 137) x = true;
		
		if (Code == 1129) x = true;
		if (Code == 1240) x = true;
		if (Code == 1072) x = true;
		if (Code == 1210) x = true;
		
		if (Code == 1132) x = true;  // GPS Tracking
		if (Code == 1062) x = true;  // Navigation
		if (Code == 1291) x = true;  // Prox
		if (Code == 1130) x = true;  // Show Route lines
		if (Code == 1286) x = true;  // Show Wp names
		
		if (Code == 1292) x = true;  // SMS On/Off
		if (Code == 1297) x = true;  // Map Move Control
		if (Code == 1299) x = true;  // Route Create Toolbar
		
		return x;
	}
	
	// **********************************************************************************
	// * Determine if parameter button is on/off/enabled/disable.
	// **********************************************************************************
	static boolean GetButtonActiveState(int Code)
	{
		// Unlisted codes return false. Codes 1240 and 1286 both follow ShowWpNames, and 1248 and
		// 1249 both follow mmCourseUp.
		boolean x = false;
		
		if (Code == 1248) x = Global.mmCourseUp;
		if (Code == 1249) x = Global.mmCourseUp;
		if (Code == 1251)
		{
			if (Global.DrawPerspective1 == 1) x = true;
			else x = false;
		}
		
		if (Code == 1044) x = Global.AlwaysCheckMoreDetailedMap;

		if (Code == 131) x = Global.Odometer1On;
		if (Code == 134) x = Global.Odometer2On;
		if (Code == 137) x = Global.Odometer3On;

		if (Code == 1129) x = Global.ShowWaypoints;
		if (Code == 1240) x = Global.ShowWpNames;
		if (Code == 1072) x = Global.LogTrack2File;
		if (Code == 1210) x = Global.ShowUserTracks;
		
		if (Code == 1132) x = Global.TrackingGps;
		if (Code == 1062) x = Global.IsNavigating;
		if (Code == 1291) x = Global.ShowRouteWpProximity;
		if (Code == 1130) x = Global.ShowRoutes;

		if (Code == 1286) x = Global.ShowWpNames;
		if (Code == 1292) x = Sms.smsActive;
		if (Code == 1297) x = Global.DrawMapMoveControl;
		if (Code == 1299) x = Global.DrawRouteCreateToolbar;
		
		return x;
	}
	

	// *****************************************************************************
	// * Utility for parameter draw routines used to convert an array of eight bit
	// * integers to an integer value. For a Bitmap file, the image width is an
	// * integer, and the height is an integer.
	// *****************************************************************************
	static int b2int(byte[] b, int offset)
	{
		int i;

		// Little-endian read of four bytes; for example bytes 20 00 00 00 give 32. Reads offset
		// through offset+3, so the array must hold at least offset+4 bytes.
		i = (b[offset+3] & 0xFF) << 24
			| (b[offset+2] & 0xFF) << 16
			| (b[offset+1] & 0xFF) << 8
			| b[offset+0] & 0xFF;

		return i;
	}

	// *****************************************************************************
	// * Loads a .bmp file into a Bitmap and returns it. 32 bit .bmp files are read
	// * directly so that the alpha channel is kept.
	// *****************************************************************************
	static Bitmap MyLoadBitmap(String filename)
	{
		Bitmap b = null;
		
		try
		{
			boolean BmpIsAlpha = Global.BmpIs32Bit(filename);
			
        	BitmapFactory.Options myOptions = new BitmapFactory.Options();
			myOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        	
			if (BmpIsAlpha == true)
			{
				int Size = 0;
				byte[] HeaderBuf = null;
				byte[] ImageBuf = null;

				try
				{
					File f = new File(filename);

					Size = (int) f.length();

					HeaderBuf = new byte[54];
					// The pixel buffer is sized from the file length less the 54-byte header, so
					// any extra header bytes or trailing data are counted as pixel data; a file
					// shorter than 54 bytes makes this size negative and the allocation throws,
					// which the outer catch turns into a null return.
					ImageBuf = new byte[Size - 54];

					FileInputStream is = new FileInputStream(f);
					is.read(HeaderBuf);
					is.read(ImageBuf);
					is.close();
				}
				catch (FileNotFoundException e) {}
				catch (IOException e) {}

				// Get bmp pixel width and height from header.
				int Width = b2int(HeaderBuf, 18);
				int Height = b2int(HeaderBuf, 22);

				// Copy bmp image data to my image array to flip.
				int[] ImageArray = new int[(Size - 54) / 4 + 4];
				int k = 0;
				int Limit = (Width * 4);
				// The pixel rows start at the offset stored at byte 10 of the header, which is 54
				// only for the plain 40-byte info header; ImageBuf starts at byte 54.
				int Index = Height * Limit + b2int(HeaderBuf, 10) - 54;
				for (int h=0; h<Height; h++)
				{
					// BMP rows are stored bottom-up, so the walk starts one row past the last and
					// steps back one row per pass to give a top-down array. With Width 32, each
					// row is 128 bytes and Height 32 with pixels at byte 54 starts Index at 4096,
					// so the first row read starts at byte 3968.
					Index = Index - Limit;
					// Rows are read at exactly Width * 4 bytes with no padding skip; 32-bit rows
					// are always a multiple of four bytes, so no BMP row padding exists in this
					// format.
					for (int w=0; w<Limit; w+=4)
					{
						// Each pixel is four bytes in file order B, G, R, A, packed here into one
						// ARGB int so the alpha byte ends up in the top eight bits.
						ImageArray[k] = ((ImageBuf[Index+w+3] & 0xFF) << 24 | (ImageBuf[Index+w+2] & 0xFF) << 16 | (ImageBuf[Index+w+1] & 0xFF) << 8 | (ImageBuf[Index+w+0] & 0xFF));
						k++;
					}
				}

				// The stride passed is Limit / 4, which equals Width, so the array is read as
				// tightly packed rows.
				b = Bitmap.createBitmap(ImageArray, 0, Limit / 4, Width, Height, Bitmap.Config.ARGB_8888);				
			}
			else
			{
				b = BitmapFactory.decodeFile(filename);
			}
		}
		catch (Exception ex) {};
		
		return b;
	}
	
	
	// *****************************************************************************
	// * Draws a button component on the Parameters draw page. Each button
	// * component has a "Code" that determines its action, written as a string in
	// * the parameters file, and an icon and/or button title.
	// * Buttons that switch a feature on or off are drawn with the active title
	// * back color while the feature is on.
	// *****************************************************************************
	public static void DrawButton(Canvas c, Paint p, int a, int Width, int ShapeSize, int BorderSize)
	{
		Rect r = new Rect();
		Rect rFrom = new Rect();
		Rect rTo = new Rect();
	    RectF rectf = new RectF();
		
		int x = 0;
		int Left = 0;
		int Top = 0;
		
        float[] PolyX = {0, 0, 0, 0, 0, 0, 0, 0};  
        float[] PolyY = {0, 0, 0, 0, 0, 0, 0, 0};

		String s = "";

		float BottomPos = ShapeSize - BorderSize - 10.0F * Global.Density;
		
		int BackColor = cLib.TitleBackColor(a);
		if (cLib.TitleBackStyle(a) == 2) 
		{
			BackColor = 0;
		}

		int Code = 0;
		// Throws NumberFormatException if the stored code string is not a plain integer.
		Code = Integer.parseInt(cLib.Code(a));

		boolean bac = GetButtonActiveState(Code);

		// The state drawn is recorded per component so later code can compare it against the
		// current state.
		Parameters.lastButtonActiveState[a] = bac;
		if (bac == true)
		{
			BackColor = (int) cLib.ActiveTitleBackColor(a);
			// A back style of 2 forces a zero colour even while active, so the button background
			// stays transparent in both states.
			if (cLib.TitleBackStyle(a) == 2) BackColor = 0;
		}

		// Draw button background.
		int bgColor = BackColor;
		p.setAntiAlias(true);
		
		r.left = BorderSize;
		r.right = Width + BorderSize;
		r.top = BorderSize;
		r.bottom = ShapeSize + BorderSize;
		
		if (cLib.Type(a).equals("bb") && cLib.ButtonStyle(a) == 3)
		{
			p.setARGB(0, 0, 0, 0); // transparent
			// With alpha 0 this draw leaves the canvas unchanged; the oval below is the only
			// visible background for this style.
			c.drawRect(BorderSize, BorderSize, Width - BorderSize*2, ShapeSize - BorderSize*2, p);
			
			// draw background ellipse
			p.setARGB(255, 0, 0, 0);
			p.setColor(bgColor);

			int w = Parameters.scxy(cLib.w(a));
			int h = Parameters.scxy(cLib.h(a));
			
			rectf.left = ((Width - w) / 2);
			rectf.right = ((Width + w) / 2);
			rectf.top = ((ShapeSize - h) / 2);
			rectf.bottom = ((ShapeSize + h) / 2);
			c.drawOval(rectf, p);
		}
		else
		{
			p.setColor(bgColor);
			
			if (cLib.TitleBackStyle(a) == 1)
			{
				int GrColorEnd = Parameters.ColorScaleRGB((int) cLib.ParBackColor(a), Global.RGB(255, 255, 255), 0.7);

				GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] 
				{
					(int) cLib.ParBackColor(a), GrColorEnd
				});
				grd.setBounds(BorderSize, BorderSize, Width - BorderSize*2, ShapeSize - BorderSize*2);
				grd.draw(c);
			}
			else
			{
				c.drawRect(BorderSize, BorderSize, Width - BorderSize*2, ShapeSize - BorderSize*2, p);
			}
		}

		// Load parameter button component glyph from the glyph folder.
		Bitmap bmp = null;
		
		if (!cLib.StdGlyphCode(a).equals("0000"))
		{
			String GlyphName = cLib.StdGlyphCode(a);
			
			bmp = MyLoadBitmap(Parameters.GlyphPath + "/" + GlyphName + ".bmp");
			
			if (bmp != null)
			{
				int gw = bmp.getWidth();
				int gh = bmp.getHeight();

				gw = Parameters.scx(gw);
				gh = Parameters.scy(gh);

				// A glyph that fails to load stays null and the button is laid out as if it had
				// none, with no gap reserved.
				bmp = Bitmap.createScaledBitmap(bmp, gw, gh, true);
			}
		}

		// Glyph size
		int gw = 0;
		int gh = 0;

		if (bmp != null)
		{
			gw = bmp.getWidth();
			gh = bmp.getHeight();
		}
		
		// Draw button title.
		int TextSize = Parameters.scxy(cLib.TitleFontSize(a)) + 3;

		Parameters.Titley[a] = 0;

		if (cLib.TitleText(a).length() > 0 && TextSize > 0) 
		{
			p.setTextSize(TextSize);
			
			p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));  // BOLD

			// Code 1275 always draws an empty title, though the title band is still laid out.
			if (cLib.Code(a).equals("1275"))
			{
				s = "";
			}
			else
			{
				s = cLib.TitleText(a);
			}
			
			int H = 0;
			int W = 0;
			// Measured on a string with tall and descending letters so the title band height does
			// not change with the title text.
			H = Global.TextHeight(p, "Agpqy");
			W = Global.TextWidth(p, s);

			Parameters.Titley[a] = H;

			if (cLib.ButtonStyle(a) != 3)
			{
				p.setColor(BackColor);

				r.left = BorderSize;
				r.top = BorderSize;
				r.bottom = BorderSize + Parameters.Titley[a];
				r.right =Width + BorderSize;

				if (cLib.TitleBackStyle(a) == 1)
				{
					if (bac == false)
					{
						int GrColorEnd = Parameters.ColorScaleRGB((int) cLib.ParBackColor(a), Global.RGB(255, 255, 255), 0.7);
						
						GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] 
						{
							(int) cLib.ParBackColor(a), GrColorEnd
						});
						grd.setBounds(r.left, r.top, r.right, r.bottom);
						grd.draw(c);
					}
					else
					{
						int GrColorEnd = Parameters.ColorScaleRGB(BackColor, Global.RGB(255, 255, 255), 0.7);

						GradientDrawable grd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] 
						{
							BackColor, GrColorEnd
						});
						grd.setBounds(r.left, r.top, r.right, r.bottom);
						grd.draw(c);
					}
				}
				else
				{
					p.setColor(BackColor);
				}
			}

			p.setColor((int) cLib.TitleForeColor(a));

			// Position title text.
			rTo.left = 0;
			rTo.right = Width - 2 - 2;
			rTo.top = 0;
			rTo.bottom = ShapeSize;

			// getTextBounds overwrites rTo, so the values set just above are lost; after this call
			// right and bottom hold the measured text width and height used by the layout cases.
			p.getTextBounds(s, 0, s.length(), rTo);

			int GSpace = 0;
			
			if (bmp != null)
			{
				GSpace = 5;
			}
			
			int TMaxWidth = Width - BorderSize*2;
			int TMaxHeight = ShapeSize - BorderSize*2;			
			int BodyLeft = 0;
			int BodyTop = 0;
			
			// Draw in 1 of 5 styles: 0=text only, 1=glyph above, 2=glyph below,
			// 3=glyph left of, 4=glyph right of title
			switch (cLib.GlyphStyle(a)) 
			{
				case 0: // Draw text only
					x = rTo.right;
					H = rTo.bottom;
					rTo.top = (int) (0.5 + (ShapeSize / 2) - H / 2);
					rTo.bottom = rTo.top + H + 1;
					rTo.left = (int) (0.5 + (Width / 2) - rTo.right / 2);
					rTo.right = rTo.left + rTo.right + 1;
					TMaxWidth = Width - BorderSize*2;
					TMaxHeight = ShapeSize - BorderSize*2;
					BodyTop = BorderSize + 2;
					BodyLeft = BorderSize + 2;
					break;
				case 1: // Draw icon above title
					x = rTo.right;
					H = rTo.bottom;
					rTo.top = (int) (0.5 + 1 * ((ShapeSize / 2) - (H / 2) + (gh / 2) + GSpace/2));
					rTo.bottom = rTo.top + H + gh + 1;
					rTo.left = (int) (0.5 + 1 * ((Width / 2) - (x / 2)));
					rTo.right = rTo.left + x + 1;
					Left = ((Width - gw) / 2) + 1;
					Top = ((ShapeSize - H) / 2) - (gh / 2) - (GSpace/2) + 1;
					
					// Replaces the centred value just computed; the glyph is pinned 5 pixels below
					// the top border.
					Top = BorderSize + 5;
					
					TMaxWidth = Width - BorderSize*2;
					TMaxHeight = ShapeSize - BorderSize*2 - gh - GSpace;
					BodyTop = gh + GSpace;
					BodyLeft = BorderSize + 2;
					break;
				case 2: // Draw icon under title
					x = rTo.right;
					H = rTo.bottom;
					rTo.top = (int) (0.5 + (ShapeSize / 2) - (H / 2) - (gh / 2) - (GSpace/2));
					rTo.bottom = rTo.top + H + 1;
					rTo.left = (int) (0.5 + (Width / 2) - (x / 2));
					rTo.right = rTo.left + x + 1;
					Left = (int) (0.5 + (Width / 2) - (gw / 2)) + 1;
					Top = rTo.bottom + GSpace;

					// Replaces the value above; the glyph is pinned 5 pixels above the bottom
					// border.
					Top = ShapeSize - BorderSize - 5 - gh;
					
					TMaxWidth = Width - BorderSize*2;
					TMaxHeight = ShapeSize - BorderSize*2 - gh - GSpace;
					BodyTop = BorderSize;
					BodyLeft = BorderSize + 2;
					break;
				case 3: // Draw icon to left of title
					x = rTo.right;
					H = rTo.bottom;
					Left = BorderSize + 5;
					Top = (int) (0.5 + (ShapeSize / 2) - (gh / 2));
					rTo.top = (int) (0.5 + (ShapeSize / 2) - (H / 2));
					rTo.bottom = rTo.top + H + 1;
					rTo.left = Left + gw + GSpace;
					rTo.right = rTo.left + rTo.right + 1;

					TMaxWidth = Width - BorderSize*2 - gw - GSpace;
					TMaxHeight = ShapeSize - BorderSize*2;
					BodyTop = BorderSize;
					BodyLeft = gw + GSpace;
					break;
				case 4: // Draw icon to right of title
					x = rTo.right;
					H = rTo.bottom;
					rTo.top = (int) (0.5 + (ShapeSize / 2) - (H / 2));
					rTo.bottom = rTo.top + H + 1;
					rTo.left = (int) (0.5 + (Width / 2) - ( (x + gw + GSpace) / 2));
					rTo.right = rTo.left + rTo.right + 1;
					Left = rTo.right + GSpace;
					Top = (int) (0.5 + (ShapeSize / 2) - (gh / 2));

					// Replaces the value above; the glyph is pinned 5 pixels inside the right
					// border.
					Left = Width - BorderSize - 5 - gw;
					TMaxWidth = Width - BorderSize*2 - gw - GSpace;
					TMaxHeight = ShapeSize - BorderSize*2;
					BodyTop = BorderSize;
					BodyLeft = BorderSize + 2;
					break;
			}

			// Draw text in component title, centered in the space left beside the glyph.

			// Create text paint for multiline static text.
			p.setColor((int) cLib.TitleForeColor(a));
			TextPaint textPaint = new TextPaint();
			textPaint.setTextSize(TextSize);
			textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textPaint.setColor((int) cLib.TitleForeColor(a));
			textPaint.setAntiAlias(true);

			// The layout width must be positive; a narrow button with a wide glyph in style 3 or 4
			// can make TMaxWidth - 3 zero or negative.
			StaticLayout staticTitle = new StaticLayout(s, textPaint, TMaxWidth - 3, Layout.Alignment.ALIGN_CENTER, (float) 1.0, (float) 0.0, false);
			int StaticTitleHeight = staticTitle.getHeight();

			// Centres the wrapped title vertically within the space left after the glyph. For
			// example, TMaxHeight 60 and a layout height of 20 give a pad of 20.
			int BodyTextTopPad = (TMaxHeight / 2) - (StaticTitleHeight / 2);

			// Move the canvas to the text area, draw the layout and restore.
			c.save(); 
			c.translate(BodyLeft, BodyTop + BodyTextTopPad );
			staticTitle.draw(c);
			c.restore();
		}

		if (cLib.TitleText(a).length() == 0 || TextSize == 0) 
		{
			// With no title, the glyph is centred in the whole button whatever its glyph style.
			if (cLib.GlyphStyle(a) > 0) 
			{
				Left = (Width - gw) / 2;
				Top = (ShapeSize - gh) / 2;
			}
		}

		if (cLib.GlyphStyle(a) > 0) 
		{
			if (bmp != null)
			{
				float GlyphBottom = bmp.getHeight() + Top + 2.0F * Global.Density;
				
				// A bitmap with alpha is drawn directly. Otherwise it is copied pixel by pixel
				// into pvBmp, skipping opaque magenta so that colour acts as a colour key; those
				// writes go to pvBmp[a], not to the canvas c.
				boolean GlyphHasAlpha = bmp.hasAlpha();

				if (GlyphHasAlpha == true)
				{
					c.drawBitmap(bmp, Left, Top, p);
				}
				else
				{
					for (int y=0; y<bmp.getHeight(); y++)
					{
						for (int i=0; i<bmp.getWidth(); i++)
						{
							int GlyphColor = bmp.getPixel(i, y);

							// Magenta pixels are treated as transparent.
							if (GlyphColor != 0xFFFF00FF)
							{
								// Left + i and Top + y must stay inside pvBmp[a]; setPixel throws
								// if they fall outside it.
								Parameters.pvBmp[a].setPixel(Left + i, Top + y, GlyphColor);
							}
						}
					}
				}
			}
		}

		// *****************************************************************
		// * Draw the course up indicator arrow, rotated to the map's
		// * vertical angle.
		// *****************************************************************
		if (cLib.Code(a).equals("1249") == true)
		{
			double mAngle = cLib.GetMapVerticleAngle(Global.mapCx, Global.mapCy, 1, Global.MapRotation);

			int cx = Width / 2;
			int cy = ShapeSize / 2;
			float radius = 0;
			
			if (Width < ShapeSize) radius = (Width / 2);
			else radius = (ShapeSize / 2);
			
	        PolyX[0] = 0;            PolyY[0] = (float) (radius * -0.7);
	        PolyX[1] = (float) (radius * +0.5);        PolyY[1] = (float) (radius * +0.55);
	        PolyX[2] = (float) (radius * +0.0);        PolyY[2] = (float) (radius * +0.25);
	        PolyX[3] = (float) (radius * -0.5);        PolyY[3] = (float) (radius * +0.55);
	        PolyX[4] = (float) (radius * +0.0);        PolyY[4] = (float) (radius * -0.7);

	        // The angle is negated so the arrow turns against the map rotation, then brought into
	        // 0 to 360 before conversion to radians.
	        double angle = -mAngle;
	        if (angle < 0) angle = 360 + angle;
	        if (angle > 360) angle = angle - 360;

	        // Convert degrees to radians
	        angle = (angle * Global.DEG2RAD);

	        Path path = new Path();

	        for (int i=0; i<5; i++)
	        {
	        	// Standard 2D rotation about the button centre, rounded to the nearest pixel.
	        	float xx = (int) (cx + PolyX[i] * Math.cos(angle) - PolyY[i] * Math.sin(angle) + 0.5);
	        	float yy = (int) (cy + PolyX[i] * Math.sin(angle) + PolyY[i] * Math.cos(angle) + 0.5);
	        	
	        	if (i == 0) path.moveTo( xx, yy );
	        	else path.lineTo( xx, yy );
	        }	        
	        path.close();
        	        
			if (Global.mmCourseUp == true)
			{
				// Orange while course-up is on, grey while it is off.
				p.setColor(0xFFFF8000);
			}
			else
			{
				p.setColor(0xFF828282);
			}
			
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.FILL);
			c.drawPath(path, p);
			
			
	        // The second shape is a small chevron at the tail of the arrow, rotated by the same
	        // angle.
	        PolyX[0] = (float) (radius * +0.5);    PolyY[0] = (float) (radius * 0.65);
	        PolyX[1] = (float) (radius * 0.0);    PolyY[1] = (float) (radius * 0.35);
	        PolyX[2] = (float) (radius * -0.5);    PolyY[2] = (float) (radius * 0.65);
	        PolyX[3] = (float) (radius * 0.0);    PolyY[3] = (float) (radius * 0.35);
	        PolyX[4] = (float) (radius * +0.5);    PolyY[4] = (float) (radius * 0.65);

	        path = new Path();
	        
	        for (int i=0; i<5; i++)
	        {
	        	float xx = (int) (cx + PolyX[i] * Math.cos(angle) - PolyY[i] * Math.sin(angle) + 0.5);
	        	float yy = (int) (cy + PolyX[i] * Math.sin(angle) + PolyY[i] * Math.cos(angle) + 0.5);
	        	
	        	if (i == 0) path.moveTo( xx, yy );
	        	else path.lineTo( xx, yy );
	        }	        
	        path.close();
	        
			p.setColor(0xFF505050);
			
			c.drawPath(path, p);
		}
		
		// Draw the button outline.
		r.left = 0;
		r.right = Width;
		r.top = 0;
		r.bottom = ShapeSize;

		if (cLib.ButtonStyle(a) == 0) 
		{
			// The paint is left in stroke style after this; any later fill drawing with p must set
			// the style again.
			p.setStrokeWidth(4);
			p.setStyle(Paint.Style.STROKE);
			p.setARGB(255, 130, 130, 130);

			c.drawRect(r.left, r.top, r.right, r.bottom, p);
		}
		
		if (cLib.ButtonStyle(a) == 1) 
		{
			p.setARGB(255, 130, 130, 130);
			p.setStrokeWidth(BorderSize);
			p.setStyle(Paint.Style.STROKE);

			r.left = 0;
			r.right = Width;
			r.top = 0;
			r.bottom = ShapeSize;

			if (cLib.BorderRadius(a) > 0) 
			{
				// A rounded border is stroked in the title back colour, while a square border uses
				// the current, possibly active, back colour.
				p.setColor(cLib.TitleBackColor(a));

				rectf.left = r.left;
				rectf.top = r.top;
				rectf.right = r.right;
				rectf.bottom = r.bottom;

				c.drawRoundRect(rectf, cLib.BorderRadius(a), 
						cLib.BorderRadius(a), p);
			}
			else
			{
				p.setColor(BackColor);
				c.drawRect(r.left, r.top, 
						r.right, r.bottom, p);
			}
		}
	}
}
