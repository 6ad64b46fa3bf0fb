/*
 * Holds the static route drawing and route navigation logic, built on the route stored behind
 * cLib. DrawRoute makes two passes over the route. The first projects each waypoint to screen
 * coordinates and builds the connecting path. The second draws the markers, proximity circles and
 * names at those saved points. Navigation state lives in RouteActiveWp and RouteReversed. The step
 * helpers use them to choose the next or previous waypoint, and the start, step and leg-check
 * methods write the target and leg start into Global in WGS84. StartRouteNavigation sets
 * IsNavigating, and CheckEndofLeg does nothing until it has been set.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class rt2Unit {
	/**
	 * When true, the route is followed from its last waypoint toward index 0.
	 */
	static boolean RouteReversed = false;
	/**
	 * -1 means no waypoint is active. Otherwise it indexes the route waypoint currently being
	 * navigated to.
	 */
	static int RouteActiveWp = -1;

	public static void DrawRoute(Canvas c, Paint p) {
		// These carry the screen points from the path pass to the marker pass. Each entry defaults
		// to -100.
		int[] px = new int[500];
		int[] py = new int[500];

		
		if (Global.ShowRoutes) {
			int wpSize = Global.RouteWpSize;

			int np = cLib.rtGetRouteNumWp();
			p.setAntiAlias(true);
			p.setColor(Color.CYAN); // wp box and circle color when set from NewRoute
			
			int x1, y1, x=-100, y=-100;
			Path path = new Path ();

			for (int i = 0; i < np; i++) {
				// Drawing stops at once if the main view asks for the paint to be abandoned.
				if (MainView.ExitPaint) return;

				px[i] = -100;
				py[i] = -100;
				
				double lat = cLib.rtGetRouteWpLat(i);
				double lon = cLib.rtGetRouteWpLon(i);
				// A waypoint at exactly 0,0 is left out of the path. It keeps -100,-100, so its
				// marker is drawn off the top-left of the canvas.
				if (lat == 0 &&  lon == 0) continue;
				
				x1 = cLib.LatLon2x(lat, lon);
				y1 = cLib.LatLon2y(lat, lon);

				// Selector 1 gives the rotated screen x and selector 2 gives the rotated screen y.
				x = Global.RotateXYmap2Screen(x1, y1, 1); 
				y = Global.RotateXYmap2Screen(x1, y1, 2);

				px[i] = x;
				py[i] = y;

				if (i == 0) path.moveTo(x, y);
				else path.lineTo(x, y);
			}

			p.setStyle(Paint.Style.STROKE);
			
			// The wider highlight stroke goes down first and the normal line is drawn over it.
			// With a width of 4, the highlight is 6, leaving a 1-pixel border on each side.
			p.setColor(Global.RouteLineHighlightColor);
			p.setStrokeWidth(Global.RouteLineWidth+2);
			c.drawPath(path, p);

			p.setColor(Global.RouteLineColor);
			p.setStrokeWidth(Global.RouteLineWidth);
			c.drawPath(path, p);

			p.setColor(Color.CYAN); // wp box and circle color when set from NewRoute

			
			for (int i = 0; i < np; i++) {
				if (MainView.ExitPaint) return;

				x = px[i];
				y = py[i];

				if (Global.ShowRouteWpProximity) {
					// Converts the proximity distance into pixels using the map scale and the zoom
					// factor, then adds 0.5 to round. For example, 100 / 2 / 1 gives 50.5, which
					// becomes 50.
					int radius = (int) (1.0 * Global.RouteWpProximity / cLib.getMapScaleX() / Global.sFactorX[Global.ZoomNum] + 0.5);
					
					p.setStyle(Paint.Style.FILL);
					// A translucent blue fill at alpha 50 keeps the map visible under the circle.
					p.setARGB(50,0,0,200);
					c.drawCircle(x, y, radius, p);
				}
							
				// A solid circle in the route waypoint colour comes first. A black outline and a
				// crosshair are then drawn over it.
				p.setStyle(Paint.Style.FILL);
				p.setColor(Global.RouteWpColor); 
				p.setAlpha(255); 
								
				c.drawCircle(x, y, wpSize, p);
				p.setStrokeWidth(1.0f);
				p.setStyle(Paint.Style.STROKE);
				p.setARGB(255,0,0,0); 
				c.drawCircle(x, y, wpSize, p);
				c.drawLine(x - wpSize, y, x + wpSize, y, p);
				c.drawLine(x, y - wpSize, x, y + wpSize, p);

				if (Global.ShowRouteWpNames) {
					String wpName = cLib.rtGetWpName(i);
					  
				    p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				    p.setTextSize(Global.RouteWpTextSize);
				    int tw = Global.TextWidth(p, wpName);
				    int th = Global.TextHeight(p, wpName);
				    
				    p.setARGB(180,255,255,255);
				    p.setStyle(Paint.Style.FILL);
	                // The white background, at alpha 180, starts 4 density units right of the
	                // marker and is 4 units wider than the text. It spans the text height above
	                // and below y, plus 1 pixel.
	                c.drawRect(x + wpSize + 4*Global.Density, y - th - 1, x + wpSize + 4*Global.Density + tw + 4*Global.Density, y + th + 1, p);
	                
				    p.setARGB(255,0,0,0); 
				    // The text starts 2 density units inside the background. Its baseline is half
				    // a text height below the marker centre.
				    c.drawText(wpName, x + wpSize + 6 * Global.Density, y + th / 2, p);

				}
			}
		}
	}
	
	/**
	 * Counts the routes in a route file. Each line whose first comma field is "R" starts a new
	 * route in slots 1 to 99, and slot 0 is left unused. "W" lines add to the current route and
	 * record its first and last waypoint names from field 5. For R,W,W,R,W the result is 2, with
	 * counts 2 and 1. W lines before any R count into slot 0. Reading stops once the count would
	 * pass 99. Only the count is returned. If the file is missing or fails, it returns the number
	 * of routes read so far.
	 */
	static int LoadRouteFile(String fn) {
		String[] rname = new String[100];
		String[] rnum = new String[100];
		String[] firstWpName = new String[100];
		String[] lastWpName = new String[100];
		
		String s, id, s2;
		int numwp[] = new int[100];
		int k = 0;

		try {
			FileInputStream fis = new FileInputStream(fn);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);

			
			while (dis.available() != 0) {
				s = dis.readLine();
				id = Global.CommaReadString(s, 1, "");
				if (id.equals("R")) {
					k++;
					if (k > 99) {
						k = 99;
						break;
					}
					
					numwp[k] = 0;
					s2 = Global.CommaReadString(s, 2, "");
					rnum[k] = s2;

					s2 = Global.CommaReadString(s, 3, "");
					rname[k] = s2;
					
					firstWpName[k] = "";
					lastWpName[k] = "";
				}

				if (id.equals("W")) {
					s2 = Global.CommaReadString(s, 5, "");
					if (numwp[k] == 0) {
						firstWpName[k] = s2;
					}
					lastWpName[k] = s2;
					numwp[k]++;
				}
			}

			fis.close();
			bis.close();
			dis.close();

			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return(k);
	}

	/**
	 * In forward order it returns the index after the active one, and in reversed order the index
	 * before it. It returns -1 when there is none. For 5 waypoints, active 4 going forward gives
	 * -1, and active 0 reversed gives -1. With no active waypoint (-1), forward order gives 0.
	 */
	static int getNextRouteWp() {
		int n = -1;
		int sa = 0;
		int np = 0;
		
	  	if (RouteReversed) {
	  		sa = RouteActiveWp;
	  		if (sa > 0) {
	  			n = sa - 1;
	  		}
	  	} else {
	  		sa = RouteActiveWp;
	  		np = cLib.rtGetRouteNumWp();
	  		if (sa < np-1) {
	  			n = sa + 1;
	  		}
	  	}
		return(n);
	}

	/**
	 * This mirrors getNextRouteWp, stepping against the travel direction and returning -1 at the
	 * route's start.
	 */
	static int getPreviousRouteWp() {
		int n = -1;
		int sa = 0;
		int np = 0;
		
	  	if (RouteReversed) {
	  		sa = RouteActiveWp;
	  		np = cLib.rtGetRouteNumWp();
	  		if (sa < np-1) {
	  			n = sa + 1;
	  		}
	  	} else {
	  		sa = RouteActiveWp;
	  		if (sa > 0) {
	  			n = sa - 1;
	  		}
	  	}
		return(n);
	}
	
	/**
	 * The new active waypoint becomes the target. The waypoint just left becomes the start of the
	 * leg. Both are converted from map coordinates to WGS84. At the end of the route nothing
	 * changes.
	 */
	static void NextRouteWp() {
		double dlat, dlon;
		
		int ThisWp = RouteActiveWp;
		
		int NextWp = getNextRouteWp();
		if (NextWp != -1) {
			rt2Unit.RouteActiveWp = NextWp;
			dlat = cLib.rtGetRouteWpLat(rt2Unit.RouteActiveWp);
			dlon = cLib.rtGetRouteWpLon(rt2Unit.RouteActiveWp);
			Global.navLat84 =  cLib.latMap2WGS84(dlat, dlon);
			Global.navLon84 =  cLib.lonMap2WGS84(dlat, dlon);
			Global.navName = cLib.rtGetWpName(rt2Unit.RouteActiveWp);

			dlat = cLib.rtGetRouteWpLat(ThisWp);
			dlon = cLib.rtGetRouteWpLon(ThisWp);
			Global.navLatStart84 = cLib.latMap2WGS84(dlat, dlon);
			Global.navLonStart84 = cLib.lonMap2WGS84(dlat, dlon);
		}

	}
	
	static void PreviousRouteWp() {
		double dlat, dlon;
		
		int ThisWp = RouteActiveWp;
		
		int PrevWp = getPreviousRouteWp();
		if (PrevWp != -1) {
			rt2Unit.RouteActiveWp = PrevWp;
			
			dlat = cLib.rtGetRouteWpLat(rt2Unit.RouteActiveWp);
			dlon = cLib.rtGetRouteWpLon(rt2Unit.RouteActiveWp);
			Global.navLat84 =  cLib.latMap2WGS84(dlat, dlon);
			Global.navLon84 =  cLib.lonMap2WGS84(dlat, dlon);
			Global.navName = cLib.rtGetWpName(rt2Unit.RouteActiveWp);

			dlat = cLib.rtGetRouteWpLat(ThisWp);
			dlon = cLib.rtGetRouteWpLon(ThisWp);
			Global.navLatStart84 = cLib.latMap2WGS84(dlat, dlon);
			Global.navLonStart84 = cLib.lonMap2WGS84(dlat, dlon);
		}

	}	

	/**
	 * -777 marks the target and start as unset. CheckEndofLeg skips any leg whose start latitude
	 * is -777.
	 */
	static void StopNavigation() {
		Global.IsNavigating = false;
		RouteActiveWp = -1;
		Global.navLat84 = -777;
		Global.navLon84 = -777;
		Global.navLatStart84 = -777;
		Global.navLonStart84 = -777;
		Global.navWp = -1;
		Global.navName = "unknown";
		MainView.RefreshScreen();
	}

	static void StartRouteNavigation() {
		double dlat, dlon;
		
		// StopNavigation sets RouteActiveWp to -1, so the next check always runs. Navigation
		// therefore begins at waypoint 0, or at the last waypoint when reversed.
		StopNavigation();
		
		if (RouteActiveWp == -1) {
			RouteActiveWp = 0;
			if (RouteReversed) RouteActiveWp = cLib.rtGetRouteNumWp()-1; 
		}
		// An empty route leaves the index at -1, so navigation is not started.
		if (cLib.rtGetRouteNumWp() == 0) RouteActiveWp = -1;
		
		if (RouteActiveWp != -1) {
			dlat = cLib.rtGetRouteWpLat(RouteActiveWp);
			dlon = cLib.rtGetRouteWpLon(RouteActiveWp);
			Global.navLat84 =  cLib.latMap2WGS84(dlat, dlon);
			Global.navLon84 =  cLib.lonMap2WGS84(dlat, dlon);
			Global.navName = cLib.rtGetWpName(RouteActiveWp);

			// The first leg runs from the current GPS fix to the first waypoint.
			Global.navLatStart84 = Global.GpsLat84;
			Global.navLonStart84 = Global.GpsLon84;

			Global.IsNavigating = true;
		}
		MainView.RefreshScreen();
	}
	
	static void CheckEndofLeg(double flatitude, double flongitude) {
		double dlat, dlon, slat, slon, b1, b2;
		boolean LegFinished;
		
		if (Global.IsNavigating &&  RouteActiveWp != -1 && Global.navLatStart84 != -777) {
			LegFinished = false;
			
			double lat = cLib.rtGetRouteWpLat(RouteActiveWp);
			double lon = cLib.rtGetRouteWpLon(RouteActiveWp);
			dlat =  cLib.latMap2WGS84(lat, lon);
			dlon =  cLib.lonMap2WGS84(lat, lon);

			slat = Global.navLatStart84;
			slon = Global.navLonStart84;

			// The leg counts as passed when the bearing from the waypoint to the current fix
			// differs by more than 90 degrees from the bearing back to the leg start. Bearings
			// near north are unwrapped first. With b1 at 10 and b2 at 350, b2 becomes -10, giving
			// a difference of 20, so the leg is not passed. With b1 at 350 and b2 at 10, b2
			// becomes 370, again a difference of 20.
			if (Global.RouteCheck90) {
				b1 = cLib.CircleBearing(dlat, dlon, slat, slon);
				b2 = cLib.CircleBearing(dlat, dlon, flatitude, flongitude);
				
				if (b1 <= 90.0 && b2 > 270.0) b2 = b2 - 360;
				if (b1 >= 270.0 && b2 >= 0 && b2 < 90.0) b2 = b2 + 360;
				
				if (Math.abs(b2 - b1) > 90.0 ) LegFinished = true;
			}
			
			double d = cLib.CircleDistanceMeters(dlat, dlon, flatitude, flongitude); 
			
			d = Math.abs(d);
			
			// Independently, coming within RouteWpProximity metres of the waypoint also ends the
			// leg.
			if (d <= Global.RouteWpProximity) {
				LegFinished = true;
			}
						
			if (LegFinished) {
				int i = RouteActiveWp;
				int NextWp = getNextRouteWp();
				
				if (NextWp == -1) {
					SoundManager.PlaySound("route_end.wav", 5);
					StopNavigation();
					Global.MainViewMessage(rs.rs("End of Route"));
				} else {
					SoundManager.PlaySound("route_end_of_leg.wav", 5);
					RouteActiveWp = NextWp;
					lat = cLib.rtGetRouteWpLat(RouteActiveWp);
					lon = cLib.rtGetRouteWpLon(RouteActiveWp);
					Global.navLat84 =  cLib.latMap2WGS84(lat, lon);
					Global.navLon84 =  cLib.lonMap2WGS84(lat, lon);
					Global.navName = cLib.rtGetWpName(RouteActiveWp);

					// The next leg starts at the waypoint just reached, using its WGS84
					// coordinates rather than the current fix.
					Global.navLatStart84 = dlat; 
					Global.navLonStart84 = dlon; 
					Global.MainViewMessage(rs.rs("End of Leg"));
				}
			}
		}
	}

	public static void createRouteWaypoint(boolean Insert) {
		int r;
		// Uses the map centre unless GPS is active and tracking, in which case the GPS fix is
		// used.
		double lat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
		double lon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
		
		if (Global.GpsActive && Global.TrackingGps) {
			lat = Global.GpsLat;
			lon = Global.GpsLon;
		}

		if (Insert) {
			r = cLib.rtInsertRouteWp(lat, lon);
		} else {
			r = cLib.rtAddWp2Route(lat, lon);
		}

		// A negative result from either cLib call is reported as the waypoint limit being
		// exceeded.
		if (r < 0) {
			Global.MainViewMessage(rs.rs("Number Route Waypoints Exceeded"));
		} else {
			Global.MainViewMessage(rs.rs("Route Waypoint Created"));
		}
		Global.RefreshScreen();
	}
}
