package VelreLia.Main;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * GPX import: the waypoints (&lt;wpt&gt;) of a GPX file become a waypoint set named after the file.
 * Runs on a file browser's loader thread.
 */
public class Gpx {
	/** 0 when loaded, 99 when the waypoint limit was hit, -1 for a file that is not GPX. */
	static int decodeGPX(String fileName) {
		NodeList wpts;
		try {
			// Any parse failure, including a missing or unreadable file, returns -1 before a
			// waypoint is made, so a broken file adds nothing.
			wpts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName))
					.getElementsByTagName("wpt");
		} catch (Exception e) {
			return -1;
		}
		String set = new File(fileName).getName();
		for (int i = 0; i < wpts.getLength(); i++) {
			Element e = (Element) wpts.item(i);
			// A waypoint without lat or lon is skipped rather than failing the file.
			if (e.getAttribute("lat").length() == 0 || e.getAttribute("lon").length() == 0)
				continue;
			// GPX is WGS 84 with the elevation in metres; waypoints are made in the map datum, feet
			double lat84 = Global.Value(e.getAttribute("lat")), lon84 = Global.Value(e.getAttribute("lon"));
			String ele = text(e, "ele"), desc = text(e, "desc");
			// Elevation in metres times 3.2808 gives feet: 100 m becomes 328.08 ft.
			int n = cLib.createWaypoint(cLib.latWGS842Map(lat84, lon84), cLib.lonWGS842Map(lat84, lon84),
					ele.length() > 0 ? Global.Value(ele) * 3.2808 : -777, Global.DefaultWpColor, set);
			// A negative index stops the load; the waypoints made so far stay in the set, and the
			// screen is not refreshed.
			if (n < 0)
				return 99;
			cLib.wpSetWaypointName(n, text(e, "name"));
			// desc is used first, and cmt only when desc is empty or absent.
			cLib.wpSetWaypointDescription(n, desc.length() > 0 ? desc : text(e, "cmt"));
		}
		Global.RefreshScreen();
		return 0;
	}

	private static String text(Element e, String tag) {
		// This searches all descendants, not only direct children, and takes the first match; it
		// gives an empty string when there is none.
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
	}
}
