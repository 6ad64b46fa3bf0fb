/*
 * Dispatches numeric command codes to actions in the map application: zoom steps, menus and file
 * browsers started as activities, route and waypoint operations, display toggles, brightness and
 * page changes, and confirmation dialogs. DoCommand takes either a code given directly or a code
 * fetched through cLib.Code for an index. It then splits the range: codes above 999 are reduced by
 * 1000 and handled by the first switch, and codes up to 999 go to the second switch. Each branch
 * works by changing static fields on Global and other units, showing a message, redrawing, posting
 * to Main.messageHandler or starting an activity. Dialog answers and started activities take
 * effect only after the method has returned.
 */
package VelreLia.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.text.DecimalFormat;

/**
 * Holds no state of its own. DoCommand is static, so callers run commands without creating an
 * instance.
 */
public class ParDoCommand
{
	/**
	 * Runs one command. When i is -1, n is the command code itself. Otherwise n is ignored and the
	 * code is the string that cLib.Code returns for index i, parsed as a decimal integer.
	 * Integer.parseInt throws NumberFormatException for a non-numeric or blank string, and nothing
	 * here catches it. Nothing is returned. The effects are the static-state changes, messages,
	 * dialogs and activity launches of the matching case, and a code that matches no case does
	 * nothing.
	 */
	public static void DoCommand(int i, int n)
	{
		// ID is the key for the first switch and d the key for the second. After the split below,
		// at most one of them holds a value that any case can match.
		int ID;
		int d;

		// -1 is the marker for a direct code, so no index lookup happens on that path.
		if (i == -1)
		{
			// n is used as it is. A negative or unknown value passes through both switches without
			// matching anything.
			d = n;
		}
		else
		{
			// Execute Command
			String cod = cLib.Code(i);
			// parseInt does not trim, so a code string with surrounding spaces fails here instead
			// of reaching a switch.
			d = Integer.parseInt(cod);           
		}

		// Codes above 999 go to the first switch, the rest to the second
		ID = 0;
		// For example, 1030 gives ID 30 (zoom in) and d 0, while 112 leaves ID 0 and d 112 (the
		// max speed prompt). Neither switch has a case 0, so one code never triggers both
		// switches. This matters because both switches reuse numbers: 1128 means zoom 250, while
		// 128 means the max acceleration prompt.
		if (d > 999)
		{
			// 1000 itself gives ID 0, which matches no first-switch case.
			ID = d-1000;
			d = 0;
		}                                                         

		// First switch, for codes of 1000 and above, keyed by code minus 1000. ID stays 0 for
		// lower codes and falls through every case here.
		switch (ID)
		{
		case 30:
			/////////////////////////////////////////////////////
			// CM_ZOOM_IN
			//////////////////////////////////////////////////////
			DecimalFormat dec;
			
			// The last index (the smallest factor, the largest zoom) is the end of the zoom table
			// in this direction, so nothing changes there and only a message is shown.
			if (Global.ZoomNum == Global.NumZoomLevels-1)
			{
				// At the last table index ZoomNum is left as it is and nothing is redrawn. Only
				// the message is replaced.
				Global.MainViewMessageCancel();
				Global.MainViewMessage(rs.rs("No more Zooms available"));
			}
			else
			{
				// Repeats the bound check, so an index already past the last level is not pushed
				// further. In that case the branch still redraws with the existing index.
				if (Global.ZoomNum < Global.NumZoomLevels-1)
				{
					Global.ZoomNum++;
				}

				// Called once ZoomNum has moved and before the message and redraw that use the new
				// level.
				MainView.setExitPaint(true);

				// The percentage shown is 100 divided by the horizontal scale factor of the new
				// level. A factor of 4 gives 25, and a factor of 0.5 gives 200.
				float z = (float) (100.0/Global.sFactorX[Global.ZoomNum]);
				// Values strictly between 0 and 10 keep one decimal, so 100/40 shows as 2.5. Other
				// values use "#", which rounds to a whole number, so 100/3 shows as 33. Zero or
				// negative values also take the whole-number pattern.
				if (z > 0 && z < 10)
				{
					dec = new DecimalFormat("#0.0");
				}
				else
				{
					dec = new DecimalFormat("#");
				}

				Global.MainViewMessageCancel();
				Global.MainViewMessage(rs.rs("Zoom ") + dec.format(z));
				
				// DrawLevel is reset on every zoom step: 1 normally, and 3 when MapLoadedType is
				// 3.
				Global.DrawLevel = 1;
				if (Global.MapLoadedType == 3)
				{
					Global.DrawLevel = 3;
				}

				// The redraw is requested only after ZoomNum, DrawLevel and the message are all
				// set.
				MainView.RefreshScreen();
			}
			break;

		case 31:
			/////////////////////////////////////////////////////
			// CM_ZOOM_OUT
			//////////////////////////////////////////////////////
			if (Global.ZoomNum == 0)
			{
				// Zoom out mirrors zoom in with index 0 as the bound. At 0 nothing changes except
				// the message.
				Global.MainViewMessageCancel();
				Global.MainViewMessage(rs.rs("No more Zooms available"));
			}
			else
			{
				// Same double check as in zoom in. A negative index is not decremented further but
				// is still used below.
				if (Global.ZoomNum > 0)
				{
					Global.ZoomNum--;
				}

				MainView.setExitPaint(true);

				// Same formula at the smaller index. For example, a factor of 2 gives 50, shown as
				// 50.
				float z = (float) (100.0/Global.sFactorX[Global.ZoomNum]);
				if (z > 0 && z < 10)
				{
					dec = new DecimalFormat("#0.0");
				}
				else
				{
					dec = new DecimalFormat("#");
				}

				Global.MainViewMessageCancel();
				Global.MainViewMessage(rs.rs("Zoom ") + dec.format(z));
				
				// Same DrawLevel rule as in zoom in.
				Global.DrawLevel = 1;
				if (Global.MapLoadedType == 3)
				{
					Global.DrawLevel = 3;
				}

				MainView.RefreshScreen();
			}
			break;
		
		case 32:
			/////////////////////////////////////////////////////
			// CM_ZOOM100
			//////////////////////////////////////////////////////
			Global.ZoomNum = Global.GetZoomNumber(100);
			break;

		case 38:
			/////////////////////////////////////////////////////
			// CM_PREV_MAP
			/////////////////////////////////////////////////////
			MapSearch.NextMoreDetailedMap(4);
			// 4 and 5 are the only arguments used in this method, for previous and next map.
			break;

		case 39:
			/////////////////////////////////////////////////////
			// CM_NEXT_MAP
			/////////////////////////////////////////////////////
			MapSearch.NextMoreDetailedMap(5);
			break;

		case 40:
			/////////////////////////////////////////////////////
			// CM_FINDTOOLBAR
			//////////////////////////////////////////////////////          			
			Intent intent = new Intent(Global.MapView.getContext(), MapFind.class);                              																			
			// Each activity launch below uses the MapView context. The activity starts after this
			// method returns.
			Global.MapView.getContext().startActivity(intent);	
			break;
						
		case 41:
			/////////////////////////////////////////////////////
			// CM_MAPINFO
			//////////////////////////////////////////////////////          			
			Intent intent2 = new Intent(Global.MapView.getContext(), MapInformation.class);                              						
			// Any exception from starting the map information activity is caught and dropped. A
			// failed launch leaves the screen as it was and shows no message.
			try
			{
				Global.MapView.getContext().startActivity(intent2);
			}
			catch(Exception e)
			{
			}
			break;

		case 44:
			//////////////////////////////////////////////////
			//  CM_AUTOMOREDETAILEDMAP
			//////////////////////////////////////////////////	
			Global.AlwaysCheckMoreDetailedMap = !Global.AlwaysCheckMoreDetailedMap;
			// The last check time is zeroed together with the toggle, whichever way the flag goes.
			Global.lastMoreDetailedCheckTime = 0;
			// Order here is: redraw, cancel the current message, then show the ON or OFF text for
			// the new flag value.
			Global.RefreshScreen();
			Global.MainViewMessageCancel();
			if (Global.AlwaysCheckMoreDetailedMap)
			{
				Global.MainViewMessage(rs.rs("Check for more detailed map is ON"));
			}
			else
			{
				Global.MainViewMessage(rs.rs("Check for more detailed map is OFF"));
				// Turning the check off also puts MapRotation back to 0.
				Global.MapRotation = 0;
			}			
			break;           			

		case 60:
			/////////////////////////////////////////////////////
			// CM_RT2NAVIGATE
			//////////////////////////////////////////////////////
			if (Global.development) Global.simPointer = 0;
			// In development mode simPointer is rewound first. RouteReversed is set before
			// StartRouteNavigation, so the flag is in place when navigation starts. Case 61
			// differs only in setting it true.
			rt2Unit.RouteReversed = false;
			rt2Unit.StartRouteNavigation();
			MainView.RefreshScreen();           			
			break;                                    

		case 61:
			/////////////////////////////////////////////////////
			// CM_RT2NAVIGATE_REVERSE
			//////////////////////////////////////////////////////  
			if (Global.development) Global.simPointer = 0;
			rt2Unit.RouteReversed = true;
			rt2Unit.StartRouteNavigation();
			MainView.RefreshScreen();
			break;                                    

		case 62:
			/////////////////////////////////////////////////////
			// CM_STOPNAVIGATION
			/////////////////////////////////////////////////////
			rt2Unit.StopNavigation();
			// Navigation is stopped before the redraw, so the screen is drawn without it.
			MainView.RefreshScreen();
			break;                                    

		case 64:
			/////////////////////////////////////////////////////
			// CM_NEXTROUTEWP
			/////////////////////////////////////////////////////
			rt2Unit.NextRouteWp();
			// Moves to the next route waypoint, then redraws. Case 65 does the same backwards with
			// PreviousRouteWp.
			MainView.RefreshScreen();
			break; 

		case 65:
			/////////////////////////////////////////////////////
			// CM_PREVROUTEWP
			///////////////////////////////////////////////////// 		
			rt2Unit.PreviousRouteWp();
			MainView.RefreshScreen();
			break;

		case 70:
			/////////////////////////////////////////////////////
			// CM_CREATEWAYPOINT
			//////////////////////////////////////////////////////
			wpUnit.createWaypoint();
			// Creates a waypoint, then redraws so it appears on the map.
			MainView.RefreshScreen();
			break; 

		case 72:
			/////////////////////////////////////////////////////
			// CM_LOGTRACK2FILE
			/////////////////////////////////////////////////////
			Global.LogTrack2File = !Global.LogTrack2File;
			// LogTrack2File is flipped before the redraw and the message. The message reports the
			// new value.
			Global.RefreshScreen();
			Global.MainViewMessageCancel();
			if (Global.LogTrack2File)
			{
				Global.MainViewMessage(rs.rs("Log Track to File is ON"));
			}
			else
			{
				Global.MainViewMessage(rs.rs("Log Track to File is OFF"));
			}			
			break;

		case 73:
			/////////////////////////////////////////////////////
			// CM_CLEARTRACKTAIL
			/////////////////////////////////////////////////////
			try
			{
				// The dialog needs the MapView context. show() returns at once, and the track tail
				// is removed later, only from the Yes handler. setCancelable(false) keeps the back
				// key from dismissing it, so Yes or No must be chosen.
				AlertDialog.Builder builder = new AlertDialog.Builder(Global.MapView.getContext());            				
				builder.setMessage(rs.rs("Are you sure you want to Clear the Track Tail ?"))
					.setCancelable(false)
					.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{                    		                                		                             				                      			                                		
							// A missing file counts as already cleared and gets the same success
							// message. Failure is reported only when an existing file could not be
							// removed. Track logs are re-initialised only after a successful
							// delete.
							if (Global.FileExists(Global.SysDataFilePath + "/TrackTail.ttb"))
							{
								if (Global.DeleteFile(Global.SysDataFilePath + "/TrackTail.ttb"))
								{
									TrackUnit.InitTrackLogs();
									Global.MainViewMessage(rs.rs("Track Tail Cleared"));
								}
								else
								{
									Global.MainViewMessage(rs.rs("Track Tail could not be Cleared"));
								}
							}
							else
							{
								Global.MainViewMessage(rs.rs("Track Tail Cleared"));					
							}
						}
					})
					.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							// No only closes the dialog. Nothing else changes.
							dialog.cancel();
						}
					});                    			
				AlertDialog alert = builder.create();
				alert.show();				
			}
			catch (Exception e)
			{
				// An exception while building or showing the dialog is printed, and the command
				// ends without any message.
				e.printStackTrace();
			}			
			break;			       			        			

		case 90:
			/////////////////////////////////////////////////////
			// CM_NSLIST
			//////////////////////////////////////////////////////              			
			Intent intent3 = new Intent(Global.MapView.getContext(), nsList.class);                              						
			Global.MapView.getContext().startActivity(intent3);
			break;

		case 91:
			/////////////////////////////////////////////////////
			// CM_EXIT
			//////////////////////////////////////////////////////
			{
				// Unlike the clear-track and delete-waypoint dialogs, this one has no try block.
				// An exception while building or showing it reaches the caller.
				AlertDialog.Builder builder = new AlertDialog.Builder(Global.MapView.getContext());            				
				builder.setMessage(rs.rs("Are you sure you want to quit?"))
					.setCancelable(false)
					.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{                    		                                		                             				                      			                                		
							// Global.quit runs only after Yes is pressed, never during this call.
							Global.quit();
						}
					})
					.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
						}
					});                    			
				AlertDialog alert = builder.create();
				alert.show();			
			}

			break;

		case 100:
			/////////////////////////////////////////////////////
			// CM_ZOOM200
			//////////////////////////////////////////////////////            
			Global.ZoomNum = Global.GetZoomNumber(200);
			break;

		case 101:
			/////////////////////////////////////////////////////
			// CM_ZOOM150
			////////////////////////////////////////////////////// 
			Global.ZoomNum = Global.GetZoomNumber(150);
			break;

		case 102:
			/////////////////////////////////////////////////////
			// CM_ZOOM500
			//////////////////////////////////////////////////////           
			Global.ZoomNum = Global.GetZoomNumber(500);
			break;

		case 104:
			///////////////////////////////////////////////////// 
			// CM_ZOOM75
			//////////////////////////////////////////////////////            			
			Global.ZoomNum = Global.GetZoomNumber(75);
			break;

		case 106:
			/////////////////////////////////////////////////////
			// CM_ZOOM50
			//////////////////////////////////////////////////////             			
			Global.ZoomNum = Global.GetZoomNumber(50);
			break;

		case 108:
			/////////////////////////////////////////////////////
			// CM_ZOOM25
			//////////////////////////////////////////////////////             			
			Global.ZoomNum = Global.GetZoomNumber(25);
			break;

		case 109:
			/////////////////////////////////////////////////////
			// CM_ZOOM10
			//////////////////////////////////////////////////////             			
			Global.ZoomNum = Global.GetZoomNumber(10);
			break;

		case 110:
			/////////////////////////////////////////////////////
			// CM_WAYPOINTS
			//////////////////////////////////////////////////////          			
			Intent i3 = new Intent(Global.MapView.getContext(), wpList.class);
			// wpList gets extra "0" with value 0 here and value 1 for code 537 in the second
			// switch. That value is the only difference between the two launches.
			i3.putExtra("0", 0);			
			Global.MapView.getContext().startActivity(i3);
			break;

		case 122:
			/////////////////////////////////////////////////////
			// CM_SAVEWAYPOINTS
			//////////////////////////////////////////////////////             			
			Intent i4 = new Intent(Global.MapView.getContext(), wpExport.class);                              																			
			Global.MapView.getContext().startActivity(i4);
			break;

		case 123:
			/////////////////////////////////////////////////////
			// CM_DELWAYPOINTS
			//////////////////////////////////////////////////////             			
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Global.MapView.getContext());            				
				builder.setMessage(rs.rs("Are you sure you want to Delete ALL Waypoints ?"))
					.setCancelable(false)
					.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{                    		                                		                             				                      			                                		
							// Runs only on Yes. The message is shown right after
							// wpDeleteAllWaypoints returns, and its outcome is not checked.
							cLib.wpDeleteAllWaypoints();                 
							Global.MainViewMessage(rs.rs("Waypoints Deleted"));
						}
					})
					.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
						}
					});                    			
				AlertDialog alert = builder.create();
				alert.show();			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}			
			break;            			     

		case 124:
			/////////////////////////////////////////////////////
			// CM_SAVEROUTE
			//////////////////////////////////////////////////////             			
			Intent i5 = new Intent(Global.MapView.getContext(), rt2Save.class);                              																			
			// Starts rt2Save with no extras.
			Global.MapView.getContext().startActivity(i5);
			break;			

		case 125:
			/////////////////////////////////////////////////////
			// CM_ROUTES
			//////////////////////////////////////////////////////            			
			Intent i6 = new Intent(Global.MapView.getContext(), rt2List.class);                              																			
			Global.MapView.getContext().startActivity(i6);
			break;			                    

		case 127:
			/////////////////////////////////////////////////////
			// CM_ZOOM500
			//////////////////////////////////////////////////////
			Global.ZoomNum = Global.GetZoomNumber(500);
			break;

		case 128:
			/////////////////////////////////////////////////////
			// CM_ZOOM250
			//////////////////////////////////////////////////////
			Global.ZoomNum = Global.GetZoomNumber(250);
			break;  

		case 129:
			/////////////////////////////////////////////////////
			// CM_SHOWWAYPOINTS
			//////////////////////////////////////////////////////
			Global.ShowWaypoints = !Global.ShowWaypoints;
			// The flag flips, and the redraw shows the new state. No message is shown.
			MainView.RefreshScreen();
			break;

		case 130:
			/////////////////////////////////////////////////////
			// CM_SHOWROUTES
			//////////////////////////////////////////////////////
			Global.ShowRoutes = !Global.ShowRoutes;
			MainView.RefreshScreen();
			break;			

		case 132:
			/////////////////////////////////////////////////////
			// CM_TRACKGPSPOSITION
			//////////////////////////////////////////////////////           			
			if (Global.TrackingGps)
			{
				// Tracking is flipped here. Just below, MapRotation is reset to 0 whether it is
				// now on or off, before the message is chosen.
				Global.TrackingGps = false;
			}
			else
			{
				Global.TrackingGps = true;
			}

			Global.MapRotation = 0;
			Global.RefreshScreen();
			Global.MainViewMessageCancel();
			if (Global.TrackingGps)
			{
				Global.MainViewMessage(rs.rs("GPS Position Tracking is ON"));
			}
			else
			{
				Global.MainViewMessage(rs.rs("GPS Position Tracking is OFF"));
				Global.MapRotation = 0;
			}			
			break;

		case 136:
			/////////////////////////////////////////////////////
			// CM_NEXTPAGE
			/////////////////////////////////////////////////////
			Parameters.NextPage();			
			// Page stepping is left to Parameters. This method adds no bound checks of its own.
			break;

		case 137:
			/////////////////////////////////////////////////////
			// CM_PREVIOUSPAGE
			/////////////////////////////////////////////////////
			Parameters.PrevPage();           			            			            
			break; 

		// Posts empty message 83 to Main.messageHandler. The handler runs it later on its own
		// looper thread, not inside this call. Codes 84, 85 and 86 below work the same way.
		case 138:
			//////////////////////////////////////////////////////
			// CM_SHOWCURRENTPARAMETERSPAGE
			//////////////////////////////////////////////////////
			Main.messageHandler.sendEmptyMessage(83);
			break; 

		case 151:
			/////////////////////////////////////////////////////
			// CM_CONFIGURATIONMENU
			//////////////////////////////////////// ////////////
			Intent intent77 = new Intent(Global.MapView.getContext(), MainMenus.class);
			// MainMenus gets the menu definition file in extra "DatFile" and its kind, "menu" or
			// "toolbar", in "Type". All extras are set before startActivity.
			intent77.putExtra("DatFile", "/Configuration Menu/Configuration Menu.dat");      									
			intent77.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(intent77);

			break;
			
		// Codes 165 to 176 select pages 1 to 12, and 179 to 186 select pages 13 to 20. 177 and 178
		// have no case here.
		case 165:
			/////////////////////////////////////////////////////
			// CM_PAGE1
			//////////////////////////////////////////////////////
			Parameters.setNewPage(1);				
			break;

		case 166:
			/////////////////////////////////////////////////////
			// CM_PAGE2
			//////////////////////////////////////////////////////	
			Parameters.setNewPage(2);				
			break;

		case 167:
			/////////////////////////////////////////////////////
			// CM_PAGE3
			//////////////////////////////////////////////////////	
			Parameters.setNewPage(3);				
			break;

		case 168:
			/////////////////////////////////////////////////////
			// CM_PAGE4
			//////////////////////////////////////////////////////	
			Parameters.setNewPage(4);				
			break;

		case 169:
			/////////////////////////////////////////////////////
			// CM_PAGE5
			//////////////////////////////////////////////////////		
			Parameters.setNewPage(5);				
			break;

		case 170:
			/////////////////////////////////////////////////////
			// CM_PAGE6
			//////////////////////////////////////////////////////	
			Parameters.setNewPage(6);				
			break;

		case 171:
			/////////////////////////////////////////////////////
			// CM_PAGE7
			//////////////////////////////////////////////////////	
			Parameters.setNewPage(7);				
			break;

		case 172:
			/////////////////////////////////////////////////////
			// CM_PAGE8
			//////////////////////////////////////////////////////		
			Parameters.setNewPage(8);				
			break;

		case 173:
			/////////////////////////////////////////////////////
			// CM_PAGE9
			//////////////////////////////////////////////////////	
			Parameters.setNewPage(9);				
			break;

		case 174:
			/////////////////////////////////////////////////////
			// CM_PAGE10
			//////////////////////////////////////////////////////	
			Parameters.setNewPage(10);				
			break;

		case 175:
			/////////////////////////////////////////////////////
			// CM_PAGE11
			//////////////////////////////////////////////////////		
			Parameters.setNewPage(11);				
			break;

		case 176:
			/////////////////////////////////////////////////////
			// CM_PAGE12
			//////////////////////////////////////////////////////		
			Parameters.setNewPage(12);				
			break;

		case 179:
			/////////////////////////////////////////////////////
			// CM_PAGE13
			//////////////////////////////////////////////////////		
			Parameters.setNewPage(13);				
			break;

		case 180:
			/////////////////////////////////////////////////////
			// CM_PAGE14
			//////////////////////////////////////////////////////	
			Parameters.setNewPage(14);				
			break;

		case 181:
			/////////////////////////////////////////////////////
			// CM_PAGE15
			//////////////////////////////////////////////////////		
			Parameters.setNewPage(15);				
			break;

		case 182:
			/////////////////////////////////////////////////////
			// CM_PAGE16
			//////////////////////////////////////////////////////		
			Parameters.setNewPage(16);				
			break;

		case 183:
			/////////////////////////////////////////////////////
			// CM_PAGE17
			//////////////////////////////////////////////////////		
			Parameters.setNewPage(17);				
			break;

		case 184:
			/////////////////////////////////////////////////////
			// CM_PAGE18
			//////////////////////////////////////////////////////		
			Parameters.setNewPage(18);				
			break;

		case 185:
			/////////////////////////////////////////////////////
			// CM_PAGE19
			//////////////////////////////////////////////////////	
			Parameters.setNewPage(19);				
			break; 

		case 186:
			/////////////////////////////////////////////////////
			// CM_PAGE20
			//////////////////////////////////////////////////////
			Parameters.setNewPage(20);				
			break;
		
		case 201:
			/////////////////////////////////////////////////////
			// CM_MAINTOOLBARMENU
			///////////////////////////////////////////////////// 			
			intent77 = new Intent(Global.MapView.getContext(), MainMenus.class);
			// MenuFinish is cleared before the main toolbar starts. Case 900 does the same for the
			// main menu, while the other menu launches leave it unchanged.
			Global.MenuFinish = false;
			intent77.putExtra("DatFile", "/Main Toolbar/Main Toolbar.dat");      									
			intent77.putExtra("Type", "toolbar");
			Global.MapView.getContext().startActivity(intent77);
			break;
		
		case 204:
			/////////////////////////////////////////////////////
			// CM_PAGES
			//////////////////////////////////////////////////////
			intent77 = new Intent(Global.MapView.getContext(), PageMenu.class);
			// PageMenu is started with no extras.
			Global.MapView.getContext().startActivity(intent77);
			break;

		case 205:
			/////////////////////////////////////////////////////
			// CM_LOADSOUNDSAMPLE
			//////////////////////////////////////////////////////          			
			Intent iLoadFile = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);                          				  
			// FileType is a shared static field on AndroidFileBrowser, not an intent extra. It is
			// set before startActivity and keeps its last value until another command changes it.
			// The values used in this method are 1 for sound sample, 2 for user map, 3 for user
			// track and 7 for OSM.
			AndroidFileBrowser.FileType = 1;
			Global.MapView.getContext().startActivity(iLoadFile);
			break;			

		case 210:
			/////////////////////////////////////////////////////
			// CM_SHOWUSERTRACKS
			//////////////////////////////////////////////////////
			Global.ShowUserTracks = !Global.ShowUserTracks;
			MainView.RefreshScreen();
			break;

		case 211:
			/////////////////////////////////////////////////////
			// CM_NAVIGATIONTOOLBARMENU
			///////////////////////////////////////////////////// 			
			intent77 = new Intent(Global.MapView.getContext(), MainMenus.class);                              													
			// Same launch as the main toolbar, but without clearing MenuFinish.
			intent77.putExtra("DatFile", "/Navigation Toolbar/Navigation Toolbar.dat");      									
			intent77.putExtra("Type", "toolbar");
			Global.MapView.getContext().startActivity(intent77);
			break;

		case 212:
			/////////////////////////////////////////////////////
			// CM_LOADOSM
			//////////////////////////////////////////////////////            			
			Intent iLoadOSMFile = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 7;
			Global.MapView.getContext().startActivity(iLoadOSMFile);
			break;			            			
            			
		case 216:
			//////////////////////////////////////////////////////
			// CM_SHOWCOMPASS
			//////////////////////////////////////////////////////          		  
			Main.messageHandler.sendEmptyMessage(84);
			break;

		case 217:
			//////////////////////////////////////////////////////
			// CM_SHOWCOMPASS2
			//////////////////////////////////////////////////////           		  
			Main.messageHandler.sendEmptyMessage(85);
			break;

		case 218:
			//////////////////////////////////////////////////////
			// CM_BRIGHTNESS100
			//////////////////////////////////////////////////////         			
			Global.ScreenBrightness = 1f;
			Main.messageHandler.sendEmptyMessage(86);
			break;

		case 219:
			//////////////////////////////////////////////////////
			// CM_BRIGHTNESS90
			//////////////////////////////////////////////////////   			
			Global.ScreenBrightness = 0.9f;
			Main.messageHandler.sendEmptyMessage(86);
			break;

		case 220:
			//////////////////////////////////////////////////////
			// CM_BRIGHTNESS80
			//////////////////////////////////////////////////////         			
			Global.ScreenBrightness = 0.8f;
			Main.messageHandler.sendEmptyMessage(86);
			break;

		case 221:
			//////////////////////////////////////////////////////
			// CM_BRIGHTNESS70
			//////////////////////////////////////////////////////       			
			Global.ScreenBrightness = 0.7f;
			Main.messageHandler.sendEmptyMessage(86);
			break;

		case 222:
			//////////////////////////////////////////////////////
			// CM_BRIGHTNESS60
			//////////////////////////////////////////////////////           			
			Global.ScreenBrightness = 0.6f;
			Main.messageHandler.sendEmptyMessage(86);
			break;

		case 223:
			//////////////////////////////////////////////////////
			// CM_BRIGHTNESS50
			//////////////////////////////////////////////////////
			Global.ScreenBrightness = 0.5f;
			Main.messageHandler.sendEmptyMessage(86);
			break;

		case 224:
			//////////////////////////////////////////////////////
			// CM_BRIGHTNESS40
			//////////////////////////////////////////////////////         			
			Global.ScreenBrightness = 0.4f;
			Main.messageHandler.sendEmptyMessage(86);
			break;

		case 225:
			//////////////////////////////////////////////////////
			// CM_BRIGHTNESS30
			//////////////////////////////////////////////////////   			
			Global.ScreenBrightness = 0.3f;
			Main.messageHandler.sendEmptyMessage(86);
			break;

		case 226:
			//////////////////////////////////////////////////////
			// CM_BRIGHTNESS20
			//////////////////////////////////////////////////////         			
			Global.ScreenBrightness = 0.2f;
			Main.messageHandler.sendEmptyMessage(86);
			break;

		case 227:
			//////////////////////////////////////////////////////
			// CM_BRIGHTNESS10
			//////////////////////////////////////////////////////       			
			Global.ScreenBrightness = 0.1f;
			Main.messageHandler.sendEmptyMessage(86);
			break;

		case 228:
			//////////////////////////////////////////////////////
			// CM_CREATEWAYPOINT_AT
			//////////////////////////////////////////////////////         			
			Intent intent7 = new Intent(Global.MapView.getContext(), wpSetList.class);
			// wpSetList gets extra "0" with value 0.
			intent7.putExtra("0", 0);			
			Global.MapView.getContext().startActivity(intent7);
			break;

		case 232:
			// Relative page moves add to ActivePageNumber with no bounds check here. On page 2,
			// code 1235 (+4) passes 6, and code 1259 (-3) passes -1 to setNewPage.
			Parameters.setNewPage(Global.ActivePageNumber+1);				
			break; // CM_PAGE+1

		case 233:
			Parameters.setNewPage(Global.ActivePageNumber+2);				
			break; // CM_PAGE+2

		case 234:
			Parameters.setNewPage(Global.ActivePageNumber+3);				
			break; // CM_PAGE+3

		case 235:
			Parameters.setNewPage(Global.ActivePageNumber+4);				
			break; // CM_PAGE+4

		case 236:
			Parameters.setNewPage(Global.ActivePageNumber+5);				
			break; // CM_PAGE+5

		case 237:
			/////////////////////////////////////////////////////
			// CM_LOADUSERMAP
			//////////////////////////////////////////////////////             			
			Intent iLoadUserMap = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);
			AndroidFileBrowser.FileType = 2; //User Map File
			Global.MapView.getContext().startActivity(iLoadUserMap);	
			break;



		case 240:
			/////////////////////////////////////////////////////
			// CM_SHOWWAYPOINTNAMES
			//////////////////////////////////////////////////////
			Global.ShowWpNames = !Global.ShowWpNames;
			MainView.RefreshScreen();
			break;                   

		case 249:
			/////////////////////////////////////////////////////
			// CM_COURSEUP
			//////////////////////////////////////////////////////
			Global.mmCourseUp = !Global.mmCourseUp;
			// The current message is cancelled after the flag flips. Turning Course Up off also
			// resets MapRotation to 0, and the redraw comes after the message.
			Global.MainViewMessageCancel();
			if (Global.mmCourseUp)
			{
				Global.MainViewMessage(rs.rs("Course Up is ON"));
			}
			else
			{
				Global.MainViewMessage(rs.rs("Course Up is OFF"));
				Global.MapRotation = 0;
			}  			
			Global.RefreshScreen();                       
			break; 

		case 250:
			/////////////////////////////////////////////////////
			// CM_CLEARROUTE
			//////////////////////////////////////////////////////
			{
				// Has no try block, as with the exit dialog. The route is touched only from the
				// Yes handler, after show() has returned.
				AlertDialog.Builder builder = new AlertDialog.Builder(Global.MapView.getContext());            				
				builder.setMessage(rs.rs("Are you sure you want to Clear the Route?"))
					.setCancelable(false)
					.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{                    		                                		                             				                      			                                		
							// On Yes the route is cleared and the remembered route file name and
							// number are blanked. MySettings.SaveLastRouteFileCfg is then called
							// after both are blanked, so it sees the empty values.
							cLib.rtClearRoute();
							Global.lastRouteFileName = "";
							Global.lastRouteNum = 0;
							MySettings.SaveLastRouteFileCfg();                  				
							MainView.RefreshScreen();
						}
					})
					.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
						}
					});                    			
				AlertDialog alert = builder.create();
				alert.show();	
			}
			break;               

		// DrawPerspective2 is called before DrawPerspective1 is flipped. The flip treats 1 as ON:
		// 1 becomes 0 with the OFF message, and any other value, such as 0, becomes 1 with the ON
		// message.
		case 251:
			/////////////////////////////////////////////////////
			// CM_DRAWPERSPECTIVE
			//////////////////////////////////////////////////////           			
			Global.DrawPerspective2();
			Global.MainViewMessageCancel();
			if (Global.DrawPerspective1 == 1)
			{
				Global.MainViewMessage(rs.rs("3D Perspective is OFF"));
				Global.DrawPerspective1 = 0;
			}
			else
			{
				Global.MainViewMessage(rs.rs("3D Perspective is ON"));
				Global.DrawPerspective1 = 1;

			}
			Global.RefreshScreen();
			break;

		case 257:
			// Same unchecked arithmetic as the forward moves. On page 1, code 1257 passes 0.
			Parameters.setNewPage(Global.ActivePageNumber-1);				
			break; // CM_PAGE-1

		case 258:
			Parameters.setNewPage(Global.ActivePageNumber-2);				
			break; // CM_PAGE-2

		case 259:
			Parameters.setNewPage(Global.ActivePageNumber-3);				
			break; // CM_PAGE-3

		case 260:
			Parameters.setNewPage(Global.ActivePageNumber-4);				
			break; // CM_PAGE-4

		case 261:
			Parameters.setNewPage(Global.ActivePageNumber-5);				
			break; // CM_PAGE-5
			
		case 280:
			//////////////////////////////////////////////////////
			// CM_RELOAD_MAPS
			//////////////////////////////////////////////////////         			
			MapSearch.IndexMaps2();
			// The message is shown once IndexMaps2 returns. No redraw is requested here.
			Global.MainViewMessage(rs.rs("Maps Indexed"));                     			           			                  
			break;			

		case 286:
			/////////////////////////////////////////////////////
			// CM_SHOWROUTEWAYPOINTNAMES
			//////////////////////////////////////////////////////
			Global.ShowRouteWpNames = !Global.ShowRouteWpNames;
			MainView.RefreshScreen();
			break;
			
		case 291:
			/////////////////////////////////////////////////////
			// CM_SHOW_ROUTE_WAYPOINT_CIRCLE
			//////////////////////////////////////////////////////
			Global.ShowRouteWpProximity = !Global.ShowRouteWpProximity;
			// The flag is flipped before the message, so the ON or OFF text matches the new value.
			// The redraw comes last.
			Global.MainViewMessageCancel();
			if (Global.ShowRouteWpProximity)
			{
				Global.MainViewMessage(rs.rs("Show Route Waypoint Proximity is ON"));
			}
			else
			{
				Global.MainViewMessage(rs.rs("Show Route Waypoint Proximity is OFF"));
			}  			
			Global.RefreshScreen();                       
			break;	
			
		case 292:
			/////////////////////////////////////////////////////
			// CM_SMS_ACTIVE
			//////////////////////////////////////////////////////
			Sms.smsActive = !Sms.smsActive;
			// Sms.smsActive is flipped here. Code 1293 checks this same flag before sending.
			Global.MainViewMessageCancel();
			if (Sms.smsActive)
			{
				Global.MainViewMessage(rs.rs("SMS Messaging is ON"));
			}
			else
			{
				Global.MainViewMessage(rs.rs("SMS Messaging is OFF"));
			}  			
			Global.RefreshScreen();                       
			break;	

		// Sending needs smsActive to be set. When it is not set, only a message is shown and
		// nothing is sent.
		case 293:
			/////////////////////////////////////////////////////
			// CM_SMS_SEND
			//////////////////////////////////////////////////////
			if (Sms.smsActive)
			{
				Sms.smsSendSMSPosition(true);
			}
			else
			{
				Global.MainViewMessage(rs.rs("SMS Messaging is turned OFF"));
			}
			break;
			
		// Passes false here and true for 1295. The argument is the only difference between the two
		// commands, and neither redraws.
		case 294:
			/////////////////////////////////////////////////////
			// CM_CREATEROUTEWAYPOINT
			//////////////////////////////////////////////////////
			rt2Unit.createRouteWaypoint(false);
			break; 
			
		case 295:
			/////////////////////////////////////////////////////
			// CM_CREATEROUTEWAYPOINTS
			//////////////////////////////////////////////////////
			rt2Unit.createRouteWaypoint(true);
			break; 

		case 296:
			/////////////////////////////////////////////////////
			// CM_REFRESH
			//////////////////////////////////////////////////////
			Global.RefreshScreen();           			
			break;			
			                               			

		case 297:
			/////////////////////////////////////////////////////
			// CM_MAPMOVEMENTCONTROL
			//////////////////////////////////////////////////////
			Global.DrawMapMoveControl = !Global.DrawMapMoveControl;
			// The flag flips with a redraw and no message.
			Global.RefreshScreen();                       
			break; 
			
		case 299:
			/////////////////////////////////////////////////////
			// CM_ROUTECREATETOOLBAR
			//////////////////////////////////////////////////////
			Global.DrawRouteCreateToolbar = !Global.DrawRouteCreateToolbar;
			// Toggling the route create toolbar always turns the map movement control off,
			// whichever way the toolbar flag goes. Code 1297 toggles that control on its own.
			Global.DrawMapMoveControl = false;
			Global.RefreshScreen();                       
			break; 

		case 300:
			/////////////////////////////////////////////////////
			// CM_LOADTRACK
			//////////////////////////////////////////////////////
			Intent j = new Intent(Global.MapView.getContext(), AndroidFileBrowser.class);			
			AndroidFileBrowser.FileType = 3; //User Track
			Global.MapView.getContext().startActivity(j);
			break;			                    			                           

		case 301:
			/////////////////////////////////////////////////////
			// CM_CLEARALLTRACKS
			//////////////////////////////////////////////////////
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Global.MapView.getContext());            				
				builder.setMessage(rs.rs("Are you sure you want to Unload All User Tracks ?"))
					.setCancelable(false)
					.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{                    		                                		                             				                      			                                		
							// Each of the first NumUserTracks entries of utList is blanked before
							// the count is reset to 0. Then cLib.trClearAllTracks runs and a
							// message is shown.
							for (int i = 0; i < TrackUnit.NumUserTracks; i++)
							{
								TrackUnit.utList[i] = ""; 
							}

							TrackUnit.NumUserTracks = 0;
							cLib.trClearAllTracks();
							Global.MainViewMessage(rs.rs("All User Tracks Unloaded"));
							// MenuRefresh is set last, after the track names and count have been
							// cleared.
							Global.MenuRefresh = true;                     				
						}
					})
					.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
						}
					});                    			
				AlertDialog alert = builder.create();
				alert.show();			
			}
			break;

		case 302:
			/////////////////////////////////////////////////////
			// CM_LOADSKIN
			//////////////////////////////////////////////////////
			Intent iLoadSkin = new Intent(Global.MapView.getContext(), MainMenus.class);      									
			// Load Skin Menu is kept in the General Menu folder and opens as type "menu".
			iLoadSkin.putExtra("DatFile", "/General Menu/Load Skin Menu.dat");
			iLoadSkin.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(iLoadSkin);
			break;

		case 900:
			/////////////////////////////////////////////////////
			// CM_MAINMENU
			//////////////////////////////////////////////////////
			intent77 = new Intent(Global.MapView.getContext(), MainMenus.class);           									
			// Like the main toolbar, the main menu clears MenuFinish before it starts.
			Global.MenuFinish = false;
			intent77.putExtra("DatFile", "/Main Menu/Main Menu.dat");      									
			intent77.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(intent77);
			break;			            			

		case 902:
			/////////////////////////////////////////////////////
			// CM_OPERATIONMENU
			//////////////////////////////////////////////////////
			Intent intent7x = new Intent(Global.MapView.getContext(), MainMenus.class);         									
			intent7x.putExtra("DatFile", "/Operations Menu/Operations Menu.dat");      									
			intent7x.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(intent7x);
			break;           			           			

		case 903:
			/////////////////////////////////////////////////////
			// CM_WAYPOINTSMENU
			//////////////////////////////////////////////////////
			Intent intent7y = new Intent(Global.MapView.getContext(), MainMenus.class);                              					
			intent7y.putExtra("DatFile", "/Waypoints Menu/Waypoints Menu.dat");      									
			intent7y.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(intent7y);		
			break;

		case 904:
			/////////////////////////////////////////////////////
			// CM_TRACKSMENU
			//////////////////////////////////////////////////////
			Intent intent7z = new Intent(Global.MapView.getContext(), MainMenus.class);                              								
			// This is the only menu started with startActivityForResult, with request code 1. It
			// casts the MapView context to Activity, which throws ClassCastException if that
			// context is not an Activity.
			intent7z.putExtra("DatFile", "/Tracks Menu/Tracks Menu.dat");      									
			intent7z.putExtra("Type", "menu");
			((Activity) Global.MapView.getContext()).startActivityForResult(intent7z,1);
			break;

		case 905:
			/////////////////////////////////////////////////////
			// CM_MAPMENU
			//////////////////////////////////////////////////////
			Intent intent77A = new Intent(Global.MapView.getContext(), MainMenus.class);                              				
			intent77A.putExtra("DatFile", "/Map Menu/Map Menu.dat");      									
			intent77A.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(intent77A);
			break;

		case 906:
			/////////////////////////////////////////////////////
			// CM_NAVIGATIONMENU
			//////////////////////////////////////////////////////
			Intent intent77B = new Intent(Global.MapView.getContext(), MainMenus.class);                              				
			intent77B.putExtra("DatFile", "/Navigation Menu/Navigation Menu.dat");      									
			intent77B.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(intent77B);
			break;			

		case 907:
			/////////////////////////////////////////////////////
			// CM_UPDATEMENU
			//////////////////////////////////////////////////////
			Intent intent77C = new Intent(Global.MapView.getContext(), MainMenus.class);                              				
			intent77C.putExtra("DatFile", "/Update Menu/Update Menu.dat");      									
			intent77C.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(intent77C);
			break;

		case 908:
			/////////////////////////////////////////////////////
			// CM_NEWMAP
			//////////////////////////////////////////////////////
			Intent intent77D = new Intent(Global.MapView.getContext(), MruMapList.class);                              					    			  	
			// MruMapList is started with no extras.
			Global.MapView.getContext().startActivity(intent77D); 
			break;			  			                     

		case 909:
			/////////////////////////////////////////////////////
			// CM_ROUTEMENU
			//////////////////////////////////////////////////////
			Intent intent77E = new Intent(Global.MapView.getContext(), MainMenus.class);                              				
			intent77E.putExtra("DatFile", "/Route Menu/Route Menu.dat");      									
			intent77E.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(intent77E);
			break;

		case 910:
			/////////////////////////////////////////////////////
			// CM_GENERALMENU
			//////////////////////////////////////////////////////
			Intent intent77F = new Intent(Global.MapView.getContext(), MainMenus.class);                              				
			intent77F.putExtra("DatFile", "/General Menu/General Menu.dat");
			intent77F.putExtra("Type", "menu");
			Global.MapView.getContext().startActivity(intent77F);  			            			
			break;
		}

		// Second switch, for codes up to 999. d is 0 after a 1000+ code, and 0 matches no case.
		// Several numbers repeat first-switch keys with other meanings (128, 132, 137, 138), so
		// the 1000 offset alone decides which action runs.
		switch (d)
		{
		// The reset commands do not reset anything here. They call Global.AskQuestion with their
		// own code and a prompt passed through rs.rs. The reset itself is not done in this method.
		case 112:
			/////////////////////////////////////////////////////
			// CM_CLEARSPEED
			//////////////////////////////////////////////////////
			Global.AskQuestion(112, rs.rs(rs.ResetMaxSpeed));
			break;

		case 114:
			/////////////////////////////////////////////////////
			// CM_RESETAVERAGES
			//////////////////////////////////////////////////////
			Global.AskQuestion(114, rs.rs(rs.ResetAverageSpeed));
			break;

		case 119:
			/////////////////////////////////////////////////////
			// CM_RESETMAXALTITUDE
			//////////////////////////////////////////////////////
			Global.AskQuestion(119, rs.rs(rs.ResetMaxAltitude));
			break;

		case 121:
			/////////////////////////////////////////////////////
			// CM_RESETMINALTITUDE
			//////////////////////////////////////////////////////
			Global.AskQuestion(121, rs.rs(rs.ResetMinAltitude));
			break;

		case 128:
			/////////////////////////////////////////////////////
			// CM_RESETMAXACCELERATION
			//////////////////////////////////////////////////////
			Global.AskQuestion(128, rs.rs(rs.ResetMaxAcceleration));
			break;

		case 131:
			/////////////////////////////////////////////////////
			// CM_ODOMETER1ONOFF
			//////////////////////////////////////////////////////
			Global.Odometer1On = !Global.Odometer1On;
			if (Global.Odometer1On)
			{
				// The new odometer state is reported by setting the text of MainView.btn, not
				// through MainViewMessage. Cases 134 and 137 do the same for odometers 2 and 3.
				MainView.btn.setText(rs.rs(rs.OdometerOn));
			}
			else
			{
				MainView.btn.setText(rs.rs(rs.OdometerOFF));
			}
				
			MainView.RefreshScreen();
			break;

		// 132, 135 and 138 share the same prompt text. Only the code passed to AskQuestion tells
		// which odometer is meant.
		case 132:
			/////////////////////////////////////////////////////
			// CM_RESETODOMETER1
			//////////////////////////////////////////////////////
			Global.AskQuestion(132, rs.rs(rs.ResetOdometer));
			break;

		case 134:
			/////////////////////////////////////////////////////
			// CM_ODOMETER2ONOFF
			//////////////////////////////////////////////////////
			Global.Odometer2On = !Global.Odometer2On;
			if (Global.Odometer2On)
			{
				MainView.btn.setText(rs.rs(rs.OdometerOn));
			}
			else
			{
				MainView.btn.setText(rs.rs(rs.OdometerOFF));
			}
				
			MainView.RefreshScreen();
			break;

		case 135:
			/////////////////////////////////////////////////////
			// CM_RESETODOMETER2
			//////////////////////////////////////////////////////
			Global.AskQuestion(135, rs.rs(rs.ResetOdometer));
			break;

		case 137:
			/////////////////////////////////////////////////////
			// CM_ODOMETER3ONOFF
			//////////////////////////////////////////////////////
			Global.Odometer3On = !Global.Odometer3On;
			if (Global.Odometer3On)
			{
				MainView.btn.setText(rs.rs(rs.OdometerOn));
			}
			else
			{
				MainView.btn.setText(rs.rs(rs.OdometerOFF));
			}
				
			MainView.RefreshScreen();
			break;

		case 138:
			/////////////////////////////////////////////////////
			// CM_RESETODOMETER3
			//////////////////////////////////////////////////////
			Global.AskQuestion(138, rs.rs(rs.ResetOdometer));
			break;

		case 140:
			/////////////////////////////////////////////////////
			// CM_RESETMINACCELERATION
			//////////////////////////////////////////////////////
			Global.AskQuestion(140, rs.rs(rs.ResetMinAcceleration));
			break;

		case 160:
			/////////////////////////////////////////////////////
			// CM_RESETODOMETER1A
			//////////////////////////////////////////////////////
			Global.Odometer1 = 0;
			// Codes 160 to 162 reset at once, without a question. 160 and 162 report on
			// MainView.btn.
			MainView.btn.setText(rs.rs(rs.OdometerReset));
			MainView.RefreshScreen();
			break;
			
		case 161:
			/////////////////////////////////////////////////////
			// CM_RESETODOMETER2A
			//////////////////////////////////////////////////////
			Global.Odometer2 = 0;
			// Unlike 160 and 162, this reset reports through Global.MainViewMessage and redraws
			// through Global instead of MainView.
			Global.MainViewMessage(rs.rs(rs.OdometerReset));
			Global.RefreshScreen();
			break;
			
		case 162:
			/////////////////////////////////////////////////////
			// CM_RESETODOMETER3A
			//////////////////////////////////////////////////////
			Global.Odometer3 = 0;
			MainView.btn.setText(rs.rs(rs.OdometerReset));
			MainView.RefreshScreen();
			break;

		case 537:
			/////////////////////////////////////////////////////
			// CM_WAYPOINTS_AND_SEND
			//////////////////////////////////////////////////////          			
			Intent iWaypointsAndSend = new Intent(Global.MapView.getContext(), wpList.class);
			// Same wpList launch as code 1110, but with extra "0" set to 1.
			iWaypointsAndSend.putExtra("0", 1);			
			Global.MapView.getContext().startActivity(iWaypointsAndSend);	
			break;   

		}
	}
	
}
