/*
 * Lets the user browse folders and pick one file of a kind chosen by the static FileType, which
 * must be set before the activity starts. onCreate maps FileType to a start folder and one or two
 * upper-case suffixes. browseTo makes a folder current, and fill lists the matching files and the
 * readable folders in it, sorted and relative to it. onListItemClick turns a tapped row back into
 * a path: a folder is opened, while a file goes to the loader for that FileType. Some loaders run
 * at once and then finish(). Others run on a background thread behind a progress dialog, whose
 * Handler dismisses the dialog and finishes the activity.
 */
package VelreLia.Main;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AndroidFileBrowser extends ListActivity
{
    /**
     * Only RELATIVE is ever in effect, because displayMode is final and set to it.
     */
    private enum DISPLAYMODE
    {
        ABSOLUTE, RELATIVE;
        
    }
    
    private final DISPLAYMODE displayMode = DISPLAYMODE.RELATIVE;
    /**
     * Rows of the list, in display order, so a clicked position indexes straight into this list.
     */
    private List<String> directoryEntries = new ArrayList<String>();
    /**
     * Starts at the root, and is replaced only by browseTo when its argument is a directory.
     */
    private File currentDirectory = new File( "/" );
    /**
     * Codes 1 to 9 and 11 each pick a folder and suffix in onCreate and a loader in
     * onListItemClick; any other value browses nowhere, so the list stays empty.
     */
    public static int FileType = 1;
    /**
     * Full path of the picked file, shared with the background loader threads; for code 11 it is
     * the only result left when the activity finishes.
     */
    public static String gfn;
    /**
     * Upper-case suffix matched against the upper-cased absolute path in fill, so "a.map" and
     * "A.MAP" both match; each browseTo helper sets it before calling browseTo.
     */
    private String fext = "";
    /**
     * Second accepted suffix; only browseToWps and browseToRouteFiles change it, so every other
     * mode keeps its initial value.
     */
    private String fext2 = "-fg-";//extension
    Vibrator vibrator;
    /**
     * Indeterminate dialog shown while a loader thread runs; handler dismisses it.
     */
    ProgressDialog myProgressDialog;
    
    /**
     * Called when the activity is first created. This function will render a
     * simple list for browsing the file system.
     */
    
    public void onCreate( Bundle icicle )
    {
        // Each code is tested by its own if; codes 4 and 5 browse the same page files and differ
        // only in which setting a click fills.
        super.onCreate( icicle );
        
        if (FileType ==1) {
        	browseToMaps(); 
        }
        if (FileType ==2) {
        	browseToWps(); 
        }
        if (FileType ==3) {
        	browseToTracks(); 
        } 
        if (FileType ==4) {
        	browseToPageFiles(); 
        }
        if (FileType ==5) {
        	browseToPageFiles(); 
        } 
        if (FileType ==6) {
        	browseToNamesFiles(); 
        }
        if (FileType ==7) {
        	browseToRouteFiles(); 
        } 
        if (FileType ==8) {
        	browseToGpxFiles(); 
        }
        if (FileType ==9) {
        	browseToLanguageFiles(); 
        } 
        if (FileType ==11) {
        	browseToWavFiles(); 
        }
        
    }
    
    /**
     * Keeps the current suffixes and lists the root.
     */
    private void browseToRoot()
    {
        browseTo( new File( "/" ) );
    }
    /**
     * Filters to .MAP files but starts at the root, not the remembered map folder.
     */
    private void browseToMapFolder(){
    	fext =".MAP";
    	browseTo( new File( "/" ) );
    }
    /**
     * Resumes in the folder of the last map opened, which a map click in onListItemClick updates.
     */
    private void browseToMaps(){
    	fext =".MAP";
    	browseTo( new File( Global.lastMapOpenFolder+"/" ) );
    }
    /**
     * Waypoints accept both .WPT and .GPX files.
     */
    private void browseToWps(){
    	fext =".WPT";fext2 =".GPX";
    	browseTo( new File( Global.DataFilePath+"/" ) );
    }
    
    private void browseToTracks(){
    	fext =".PLT";
    	browseTo( new File( Global.DataFilePath+"/" ) );
    }
    private void browseToPageFiles(){
    	fext =".PA1";
    	browseTo( new File( Global.sdAppPath+"/" ) );
    }
    private void browseToNamesFiles(){
    	fext =".NAMES";
    	browseTo( new File( Global.NameSearchFilePath+"/" ) );
    }
    /**
     * Routes accept both .RTE and .RT2 files.
     */
    private void browseToRouteFiles(){
    	fext =".RTE";fext2=".RT2";
    	browseTo( new File( Global.DataFilePath+"/" ) );
    }
    private void browseToGpxFiles(){
    	fext =".GPX";
    	browseTo( new File( Global.DataFilePath+"/" ) );
    }
    private void browseToLanguageFiles(){
    	fext =".AZL";
    	browseTo( new File( Global.sdAppPath+"/" ) );
    }
    /**
     * Looks in the "Sound Files" folder under the app path.
     */
    private void browseToWavFiles(){
    	fext =".WAV";
    	browseTo( new File( Global.sdAppPath+"/Sound Files/" ) );
    }
    /**
     * At the root getParent() is null, so nothing changes.
     */
    private void upOneLevel()
    {
        if ( this.currentDirectory.getParent() != null )
            this.browseTo( this.currentDirectory.getParentFile() );
    }
    
    /**
     * The title is set before the check, so a path that is not a directory still shows as the
     * title while the current folder and list stay as they were.
     */
    private void browseTo( final File aDirectory )
    {
    	this.setTitle( aDirectory.getAbsolutePath() );
        if ( aDirectory.isDirectory() )
        {
            this.currentDirectory = aDirectory;
            // listFiles() returns null when the folder cannot be listed; the loop in fill then
            // throws inside its try, leaving only the up row.
            fill( aDirectory.listFiles() );
        }
    	 else
         {
           DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener()
            {
               public void onClick(DialogInterface arg0, int arg1)
                {
               }
            };
           
           DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface arg0, int arg1)
                {
                }
            };
                        
        }
            
    }
    
    private void fill( File[] files )
    {
        // The list is cleared first because the adapter is rebuilt from this same list at the end.
        this.directoryEntries.clear();
        
        try
        {
            Thread.sleep( 10 );
        }
        catch ( InterruptedException e1 )
        {
            e1.printStackTrace();
        }
        
        // The up row is left out at the root; onListItemClick treats any row starting with ".." as
        // going up.
        if ( this.currentDirectory.getParent() != null )
            this.directoryEntries.add( rs.rs(".. up one level") );
        
        try
        {
            switch ( this.displayMode )
            {
                case ABSOLUTE:
                    for ( File file : files )
                        this.directoryEntries.add( file.getPath() );
                    break;
                case RELATIVE: // On relative Mode, we have to strip the current-path
                               // from the beginning
                    int currentPathStringLength = this.currentDirectory.getAbsolutePath().length();
                    if ( this.currentDirectory.getParent() == null ) currentPathStringLength = 0; // the root "/" is the separator
                    for ( File file : files )
                    {
                    	// Set to 1 for a folder that cannot be read, which keeps it off the list.
                    	int j=0;//Flag to indicate whether to ignore the entry
                    	// only add files with the wanted extensions - include the directories too
                    	if (file.getAbsolutePath().toUpperCase().endsWith(fext) ||
                    		file.getAbsolutePath().toUpperCase().endsWith(fext2) ||
                    		file.isDirectory())
                    	{
	                        // Folders get an extra leading "/" below, so after stripping a folder
	                        // row still starts with "/" and a file row does not.
	                        String s = file.getAbsolutePath();
	                        if (file.isDirectory()){
	                        	File tmpfpath = new File(s); 
	                        	if  (tmpfpath.canRead() == false) j=1;
	                        	if  (tmpfpath.canWrite() == false);
	                        	//add a / to indicate directory
	                        	s=("/"+s);
	                        }
	                        // Strips the parent path plus its separator. For parent "/sdcard"
	                        // (length 7), the file "/sdcard/a.MAP" becomes "a.MAP" and the
	                        // directory "//sdcard/maps" becomes "/maps". At the root only the "/" is
	                        // stripped, so "/a.MAP" becomes "a.MAP".
	                        if (s.startsWith("/") == true) s = s.substring(currentPathStringLength+1);
	                        else s = s.substring( currentPathStringLength);
	                        // Only entries not flagged as unreadable folders are shown.
	                        if (j==0)
	                        	this.directoryEntries.add( s );
                    	}
                    }
                    break;
            }
        }
        
        catch ( Exception e )
        {
            
        }
        
        // Case-insensitive order; since '/' sorts before digits and letters, a folder row such as
        // "/maps" comes before a file row such as "a.MAP".
        Comparator<String> comperator = new Comparator<String>()
        {
            public int compare( String object1, String object2 )
            {
                return object1.compareToIgnoreCase( object2 );
            }
            
        };
        
        Collections.sort( this.directoryEntries, comperator );
        
        // The adapter is built on directoryEntries itself, so list positions and list indexes stay
        // the same.
        ArrayAdapter<String> directoryList = new ArrayAdapter<String>( this,
                R.layout.list_item, this.directoryEntries );
        
        this.setListAdapter( directoryList );
        
    }
    
    @Override
    protected void onListItemClick( ListView l, View v, int position, long id )
    {
        
        // The position is valid for directoryEntries because the adapter was built from it in
        // fill.
        int selectionRowID = position;
        String selectedFileString = this.directoryEntries.get( selectionRowID );
        final String currentDirectoryStr = this.currentDirectory.getAbsolutePath().toUpperCase();

        // Check if Select Folder is clicked
        if (selectedFileString.equals("Select Folder")){
        	//Do nothing for the moment
        	currentDirectoryStr.toUpperCase();
        }
        else if (selectedFileString.equals("."))
        {
            // Refresh
            currentDirectoryStr.toUpperCase();
            browseTo( this.currentDirectory );
        }
        else if (selectedFileString.startsWith(".."))
        {
            // Up one level
            currentDirectoryStr.toUpperCase();
            upOneLevel();
            
        }
        else
        {
            File clickedFile = null;
            
            switch ( this.displayMode )
            {
                case RELATIVE:
                    // The row is appended to the current path; a folder row "/maps" under
                    // "/sdcard" gives "/sdcard//maps", which java.io.File reduces to
                    // "/sdcard/maps".
                    clickedFile = new File( this.currentDirectory.getAbsolutePath() + "/" + this.directoryEntries.get( selectionRowID ) );
                    break;
                case ABSOLUTE:
                    clickedFile = new File( "/" + this.directoryEntries.get( selectionRowID ) );
                    break;
            }
            
            if ( clickedFile != null )
                if (clickedFile.isDirectory()){
                    this.browseTo( clickedFile );
                }else{// clicked on a file
            		// Same joining as above, kept as a plain string; under "/sdcard" the row
            		// "a.MAP" gives "/sdcard/a.MAP", and at the root it gives "//a.MAP".
            		String fn = this.currentDirectory.getAbsolutePath() + "/" + this.directoryEntries.get( selectionRowID );
                	if (FileType ==1) {
                		// Each file branch vibrates for 60 ms only when Global.ButtonVibrate is
                		// set.
                		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                		if (Global.ButtonVibrate) vibrator.vibrate(60);
                		//Start loading the map asynchronously
                		gfn = fn;
	                	// For "/sdcard/maps/a.MAP", j is 12 and the folder "/sdcard/maps" is
	                	// remembered; for "//a.MAP" at the root j is 1, so the folder is left
	                	// unchanged.
	                	int j=fn.lastIndexOf("/");
	                	if (j>1) Global.lastMapOpenFolder = fn.substring(0,j);
		       	        // The dialog is shown before the thread starts, so it exists when handler
		       	        // dismisses it.
		       	        myProgressDialog = ProgressDialog.show(AndroidFileBrowser.this,
		  		        		rs.rs("Loading Map"),
		  		        		rs.rs("Please Wait ..."), true);
		            	// The map opens off the UI thread; any exception is swallowed, so the
		            	// message to handler is still sent.
		            	new Thread() {  
		            		public void run() {  		            		
		            			try{
		            				Map.OpenMap(gfn);
		            			}catch (Exception e) { }
		            			// handler was built on the thread that created the activity, so
		            			// handleMessage runs there to dismiss the dialog and finish.
		            			handler.sendEmptyMessage(0);
		            			Global.MenuRefresh = true;
		            		}
		            	}.start(); 
                	}
                	if (FileType ==2) {
                		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                		if (Global.ButtonVibrate) vibrator.vibrate(60);
                		//Start loading the waypoint file asynchronously
                		gfn = fn;
		       	        myProgressDialog = ProgressDialog.show(AndroidFileBrowser.this,
		  		        		rs.rs("Loading Waypoint File"),
		  		        		rs.rs("Please Wait ..."), true);
		            	new Thread() {  
		            		public void run() {  
		            			// Starting at -1 means a throw before any result shows no message.
		            			int r=-1;
		            			try{
		            				if (gfn.toUpperCase().endsWith(".GPX")){
		            					// GPX decoding is used only from API 8 upward; on older
		            					// versions only the message is shown, and r stays -1.
		            					if (Build.VERSION.SDK_INT >= 8)	r = Gpx.decodeGPX(gfn);
		            					else Global.MainViewMessage(rs.rs("GPX Import not available with this Android version"));
		            				}else{
		            					// Any picked file not ending in .GPX is a .WPT file here
		            					// and goes to cLib.
		            					r = cLib.wpImportWpFile(gfn);
		            				}
		            			}catch (Exception e) { }
		            			handler.sendEmptyMessage(0);
		            			// 99 is read as "limit exceeded", and 0 to 98 as success; any
		            			// other value (also -1 after a throw) gives no message.
		            			if (r == 99) Global.MainViewMessage(rs.rs("Number Waypoints Exceeded"));
		            			if (r >= 0 && r < 99) Global.MainViewMessage(rs.rs("Waypoint File Loaded"));
		            		}
		            	}.start(); 
                	}
                	if (FileType ==3) {
                		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                		if (Global.ButtonVibrate) vibrator.vibrate(60);
                		//Start loading the Track asynchronously
                		gfn = fn;
		       	        myProgressDialog = ProgressDialog.show(AndroidFileBrowser.this,
		  		        		rs.rs("Loading Track File"),
		  		        		rs.rs("Please Wait ..."), true);
		            	new Thread() {  
		            		public void run() {  
		            			int r=0;
		            			try{
		            				r = cLib.trLoadTrackFile(gfn);
			            			File f = new File(gfn);
			            			f.getName();
			            			// Records the track only when it was loaded (a negative result
			            			// loaded nothing); the engine's 100 tracks match utList.
			            			if (r >= 0) {
			            				// The path is written at the current count before the
			            				// count goes up, so NumUserTracks always equals the number
			            				// of filled slots.
			            				TrackUnit.utList[TrackUnit.NumUserTracks] = gfn;
			            				TrackUnit.NumUserTracks += 1;
			            			}
		            			} catch (Exception e) { }
		            			handler.sendEmptyMessage(0);
		            			if (r == 99) Global.MainViewMessage(rs.rs("Number Track Points Exceeded"));
		            			if (r >= 0 && r < 99) Global.MainViewMessage(rs.rs("Track File Loaded"));
          	    				// Per its message, -1 means the track list is full.
          	    				if (r == -1) Global.MainViewMessage(rs.rs("Track NOT Loaded - Number Tracks Exceeded"));
		            			Global.MenuRefresh = true;
		            		}
		            	}.start(); 
                	}
                	// Page files load without a thread: the path goes to the portrait (4) or
                	// landscape (5) setting, NewParFile is raised, and the activity finishes at
                	// once.
                	if (FileType ==4 || FileType ==5) {
                		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                		if (Global.ButtonVibrate) vibrator.vibrate(60);	
                		if (FileType ==4) Global.ParFilePortrait= fn;
                		if (FileType ==5) Global.ParFileLandscape  = fn;
                		Global.NewParFile = true;
	                    Global.MainViewMessage(rs.rs("Page File Loaded"));
	                    Global.MenuRefresh = true;
	            		finish();
                	}
                	// The name search file path is stored and saved to the config before
                	// finishing.
                	if (FileType ==6) {
                		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                		if (Global.ButtonVibrate) vibrator.vibrate(60);	
                		Global.lastNameSearchFileName = fn;
	                    Global.MainViewMessage(rs.rs("Name Search File Loaded"));
	                    Global.MenuRefresh = true;
	                    MySettings.SaveLastNameSearchFileCfg();
	            		finish();
                	}
                	if (FileType ==7) {
                		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                		if (Global.ButtonVibrate) vibrator.vibrate(60);	
                		Global.lastRouteFileName = fn;
                		// A .RTE file is passed to MainMenus with extras "DatFile" and "Type" =
                		// "rte"; the else branch takes the .RT2 files the list also shows and
                		// loads them here as route 0.
                		if (fn.toUpperCase().endsWith(".RTE")){
                			Intent i = new Intent(this,MainMenus.class);
                			i.putExtra( "DatFile", fn);
                			i.putExtra( "Type", "rte");
                			startActivity(i);
                		}else{
                			Global.lastRouteNum = 0;
                			cLib.rtLoadRouteFile(fn,0);
				            Global.MainViewMessage(rs.rs("Route File Loaded"));
				            Global.MenuRefresh = true;
				            MySettings.SaveLastRouteFileCfg();
                		}
	            		finish();
                	}
        	    	// GPX files go straight to Gpx.decodeGPX with no API level check, and the
        	    	// result codes are read as for waypoints.
        	    	if (FileType ==8) {
	            		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                		if (Global.ButtonVibrate) vibrator.vibrate(60);
                		//Start decoding asynchronously
                		gfn = fn;
		       	        myProgressDialog = ProgressDialog.show(AndroidFileBrowser.this,
	  		        		rs.rs("Loading GPX File"),
	  		        		rs.rs("Please Wait ..."), true);
	            			new Thread() {  
	            			public void run() {  
	            				int r=-1;
		            			try{
		            				r = Gpx.decodeGPX(gfn);
		            			} catch (Exception e) { }
		            			handler.sendEmptyMessage(0);
		            			if (r == 99) Global.MainViewMessage(rs.rs("Number Waypoints Exceeded"));
		            			if (r >= 0 && r < 99) Global.MainViewMessage(rs.rs("GPX File Loaded"));
	            			}
	            		}.start();
        	    	}
                	// Only records the path in gfn and finishes; nothing is loaded here.
                	if (FileType ==11) {
                		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                		if (Global.ButtonVibrate) vibrator.vibrate(60);
	                	gfn = fn;
	                    // pass the name of the selected file
	                	
	                	finish();
	                }

                	if (FileType ==9) {
                		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                		if (Global.ButtonVibrate) vibrator.vibrate(60);
	                	gfn = fn;
		       	        myProgressDialog = ProgressDialog.show(AndroidFileBrowser.this,
		  		        		rs.rs("Loading Language File"),
		  		        		rs.rs("Please Wait ..."), true);
		            	new Thread() {  
		            		public void run() {  
		            			try{
		            				rs.LoadStrings(gfn);
		            			}catch (Exception e) { handler.sendEmptyMessage(0); return; } // a file that fails is not taken
		            			handler.sendEmptyMessage(0);
			            		Global.MainViewMessage(rs.rs("Language File Loaded - VelreLia must be Restarted"));
	   	                		Global.lastLanguageFileName = gfn;
	   	                		Global.MenuRefresh = true;
	   	                		MySettings.SaveLastLanguageFileCfg();
		            		}
		            	}.start(); 
                	}
                }
            
        }
        
    }
    //Handler to clean up after asynchronous execution
	final Handler handler = new Handler(){ 
		// Runs for each loader message; every thread sends one message, so each dialog is
		// dismissed once before the activity finishes.
		public void handleMessage(Message msg)   {  
			myProgressDialog.dismiss();
			finish();
		}
	};
    

   //Make our default timer task class
	public class MyCount extends CountDownTimer
	{
		/**
		 * Passes the total time and the tick interval, both in milliseconds, straight to
		 * CountDownTimer.
		 */
		public MyCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		
	    @Override
		public void onFinish() {
	    
		}

		public void onTick(long millisUntilFinished) {
		
		}

	}
	
	//Loading requires a separate task
	Thread loadMapThread = new Thread() {  
		ProgressDialog dialog = null;
		public void run() {  
    	dialog = ProgressDialog.show(AndroidFileBrowser.this, "Title", "Message", true);
    	Map.OpenMap(gfn);
		dialog.dismiss();
		handler.sendEmptyMessage(0);
		}
	};
}
