package VelreLia.Main;

public class MenuBar  {

	// get which route create toolbar button has been selected
	public static int FindButtonPressedRouteCreate(int x, int y) {

		int i = -1;
		// A hit needs both axes within 30 pixels of a button centre, a 59x59 square; the first
		// match in order wins.
		int d = 30; // area around the center of each button in pixels

		if( Global.DrawRouteCreateToolbar){
			if ((Math.abs(Global.bARWx - x) < d) && (Math.abs(Global.bARWy - y) < d)) i = 1294;
			else if ((Math.abs(Global.bIRWx - x) < d) && (Math.abs(Global.bIRWy - y) < d)) i = 1295;
			else if ((Math.abs(Global.bSRWx - x) < d) && (Math.abs(Global.bSRWy - y) < d)) i = 1125;
			else if ((Math.abs(Global.bSRx - x) < d) && (Math.abs(Global.bSRy - y) < d)) i = 1124;
			else if ((Math.abs(Global.bCRx - x) < d) && (Math.abs(Global.bCRy - y) < d)) i = 1250;
			else if ((Math.abs(Global.bMMVx - x) < d) && (Math.abs(Global.bMMVy - y) < d)) i = 1297;
			else if ((Math.abs(Global.bRQx - x) < d) && (Math.abs(Global.bRQy - y) < d)) i = 1299;
		}
		// -1 means no button, or the toolbar is not drawn.
		return i;
	}
	
	// get which arrow button has been selected
	public static int FindButtonPressedMV(int x, int y) {

		int i = -1;
		int d = 30; // area around the center of navigational arrow in pixels

		if( Global.DrawMapMoveControl){
			// 1-8 identify the right, left, up and down arrow pairs in the order tested.
			if ((Math.abs(Global.bR1x - x) < d) && (Math.abs(Global.bR1y - y) < d)) i = 1;
			else if ((Math.abs(Global.bR2x - x) < d) && (Math.abs(Global.bR2y - y) < d)) i = 2;
			else if ((Math.abs(Global.bL1x - x) < d) && (Math.abs(Global.bL1y - y) < d)) i = 3;
			else if ((Math.abs(Global.bL2x - x) < d) && (Math.abs(Global.bL2y - y) < d)) i = 4;
			else if ((Math.abs(Global.bU1x - x) < d) && (Math.abs(Global.bU1y - y) < d)) i = 5;
			else if ((Math.abs(Global.bU2x - x) < d) && (Math.abs(Global.bU2y - y) < d)) i = 6;
			else if ((Math.abs(Global.bD1x - x) < d) && (Math.abs(Global.bD1y - y) < d)) i = 7;
			else if ((Math.abs(Global.bD2x - x) < d) && (Math.abs(Global.bD2y - y) < d)) i = 8;
		}
		return i;
	}

	// get which  button has been selected
	public static int FindButtonPressed(int x, int y) {
		int i = -1;
		int d = 30; // area around the center of buttons in pixels

		// Returns 3 tracking, 8 config, 20 previous page, 21 next page, and -1 for no hit.
		if (Global.Drawmenubar) {

			if ((Math.abs(Global.bGpsTrackingX - x) < d)
					&& (Math.abs(Global.bGpsTrackingY - y) < d)) {
				i = 3;
			} else if ((Math.abs(Global.bConfigX - x) < d)
					&& (Math.abs(Global.bConfigY - y) < d)) {
				i = 8;
			} else if ((Math.abs(Global.bPrevPageX - x) < d)
					&& (Math.abs(Global.bPrevPageY - y) < d)) {
				i = 20;
			} else if ((Math.abs(Global.bNextPageX - x) < d)
					&& (Math.abs(Global.bNextPageY - y) < d)) {
				i = 21;
			}

		}
		return i;
	}

}
