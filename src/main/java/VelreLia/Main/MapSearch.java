package VelreLia.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MapSearch {

	/**
	 * Deletes the old index before the native call rebuilds it from the map folder.
	 */
	public static void IndexMaps2() {
		Global.MakeFolder(Global.sdAppPath + "/System Files");
		Global.DeleteFile(Global.sdAppPath + "/System Files/map.idx1");
		cLib.CreateMapIndexes2(Global.MapFilePath);

	}

	static List<String> Files2 = new ArrayList<String>();
	static int iii = 0;


	
	public static void xxIndexMaps()
	{
		Global.MakeFolder(Global.sdAppPath + "/System Files");
		Global.DeleteFile(Global.sdAppPath + "/System Files/map.idx1");
	
		// list all map files
		Files2 = FindMapFiles(true);
		for( int i=0;i<Files2.size();i++ ){
			String s = Files2.get(i);
			cLib.CreateMapIndexes( s );
			
		}
		
	}
	
	
	/**
	 * Picks the next map for the given mode around the GPS position when tracking, otherwise
	 * around the screen centre, both in WGS84.
	 */
	public static void NextMoreDetailedMap(int mode) {
		double lat; 
		double lon;

		if (Global.TrackingGps ) {
			lat = Global.GpsLat84;
			lon = Global.GpsLon84;
		}else{
			double lat1 = cLib.xy2Lat(Global.mapCx, Global.mapCy);
			double lon1 = cLib.xy2Lon(Global.mapCx, Global.mapCy);
			
			lat = cLib.latMap2WGS84(lat1,lon1);
			lon = cLib.lonMap2WGS84(lat1,lon1);
		}	

		// A result of exactly 0,0 is taken as no fix and falls back to the screen centre.
		if( lat == 0 && lon == 0 ){
			double lat1 = cLib.xy2Lat(Global.mapCx, Global.mapCy);
			double lon1 = cLib.xy2Lon(Global.mapCx, Global.mapCy);
			
			lat = cLib.latMap2WGS84(lat1,lon1);
			lon = cLib.lonMap2WGS84(lat1,lon1);
		}
		
		String s = cLib.SearchMaps(mode,lat, lon);
		if (s.length() > 0) {
			MainView.setExitPaint(true);

			Global.NewMapFile = s;
			LoadDetailedMap(s);
			if (Global.AlwaysCheckMoreDetailedMap == true) {
				Global.AlwaysCheckMoreDetailedMap = false;
			}
		}else{
			Global.MainViewMessageCancel();
			Global.MainViewMessage(rs.rs("No more maps found"));
		}
	}

	
	/*
	 * ****************************************************************** *
	 * LoadDetailedMap - load specified map file *
	 * ******************************************************************
	 */
	public static void LoadDetailedMap(String fn) {

		double lat; 
		double lon;

		if (Global.TrackingGps ) {
			lat = Global.GpsLat84;
			lon = Global.GpsLon84;
		}else{
			double lat1 = cLib.xy2Lat(Global.mapCx, Global.mapCy);
			double lon1 = cLib.xy2Lon(Global.mapCx, Global.mapCy);
			
			lat = cLib.latMap2WGS84(lat1,lon1);
			lon = cLib.lonMap2WGS84(lat1,lon1);
		}	

		if( lat == 0 && lon == 0 ){
			double lat1 = cLib.xy2Lat(Global.mapCx, Global.mapCy);
			double lon1 = cLib.xy2Lon(Global.mapCx, Global.mapCy);
			
			lat = cLib.latMap2WGS84(lat1,lon1);
			lon = cLib.lonMap2WGS84(lat1,lon1);
		}
		
		// suspend drawing
		Global.DrawSuspend = true;
		Global.Stopped = true;

		MainView.setExitPaint(true);

		File f = new File(fn);
		String s1 = f.getName();

		Global.TitleString = rs.rs("Loading - ") + s1 + " ...";
		Main.messageHandler.sendEmptyMessage(63);

		// Waits for the current paint to end before the map is swapped.
		MainView.WaitForScreen();

		Global.Sleep(100);

		// load map
		Global.lastMapFileName = fn;
		Map.OpenMap( fn );
		// Only a loaded map gets a new centre; otherwise mapCx/mapCy keep the old map's pixels.
		if( Global.MapLoadedType > 0 ){
			
			double lat1 = cLib.latWGS842Map(lat,lon);
			double lon1 = cLib.lonWGS842Map(lat,lon);

			Global.mapCx = cLib.LatLon2x(lat1, lon1);
			Global.mapCy = cLib.LatLon2y(lat1, lon1);

			// The GPS position is re-expressed in the new map's datum from the stored WGS84
			// values.
			Global.GpsLat = cLib.latWGS842Map(Global.GpsLat84,Global.GpsLon84);
			Global.GpsLon = cLib.lonWGS842Map(Global.GpsLat84,Global.GpsLon84);

		}

		MainView.setExitPaint(false);

		// force re-draw
		Global.Stopped = false;
		Global.DrawLevel = 1;
		// Map type 3 starts drawing at level 3, every other type at level 1.
		if( Global.MapLoadedType == 3 )Global.DrawLevel = 3;
		MainView.lastDrawLevel = 0;
		Global.DrawSuspend = false;
		MainView.RefreshScreen();

		MainView.reDoTitle = true;
		MainView.titleTime = System.currentTimeMillis();

	}

	
	public static void mmCheck4NewMap(double lat, double lon)
	{
		// check if a more detailed map exists
		String s = cLib.mmCheck4NewMap(lat,lon,false);
		if( s.length() > 0 ){
			Map.OpenMap(s);
			if( Global.MapLoadedType > 0 ){
				double lat1 = cLib.latWGS842Map(lat,lon);
				double lon1 = cLib.lonWGS842Map(lat,lon);
				Global.mapCx = cLib.LatLon2x(lat1, lon1);
				Global.mapCy = cLib.LatLon2y(lat1, lon1);
			}
		}

		if( Global.AlwaysCheckMoreDetailedMap ){
			long TickCount = System.currentTimeMillis();
			// Throttles the best-map check to one per MoreDetailedCheckTime seconds, for example
			// 30 gives 30000 ms.
			if( (TickCount - Global.lastMoreDetailedCheckTime) >= Global.MoreDetailedCheckTime*1000L ){
				s = cLib.mmCheck4BestMap(lat,lon);
				if( s.length() > 0 ){
					Map.OpenMap(s);
					if( Global.MapLoadedType > 0 ){
						double lat1 = cLib.latWGS842Map(lat,lon);
						double lon1 = cLib.lonWGS842Map(lat,lon);
						Global.mapCx = cLib.LatLon2x(lat1, lon1);
						Global.mapCy = cLib.LatLon2y(lat1, lon1);
					}
				}
				// The timer restarts even when no better map was found.
				Global.lastMoreDetailedCheckTime = TickCount;				
			}
		}
	}

	public static void GotoMapPosition(double lat1, double lon1)
	{
		double lat = cLib.latMap2WGS84(lat1, lon1);
		double lon = cLib.lonMap2WGS84(lat1, lon1);


		// check if a more detailed map exists
		String s = cLib.mmCheck4NewMap(lat,lon,true);
		if( s.length() > 0 ){
			Map.OpenMap(s);
			if (Global.MapLoadedType > 0) {

			}
		}

		// The centre is set whether or not a map opened, so on no match it moves within the
		// current map.
		double lat2 = cLib.latWGS842Map(lat,lon);
		double lon2 = cLib.lonWGS842Map(lat,lon);
		Global.mapCx = cLib.LatLon2x(lat2, lon2);
		Global.mapCy = cLib.LatLon2y(lat2, lon2);

	}

	/**
	 * Returns false when no map covers the point; the view is then left unchanged.
	 */
	public static boolean ClickLoadMap(double lat1, double lon1)
	{
		boolean found = true;
		
		double lat = cLib.latMap2WGS84(lat1,lon1);
		double lon = cLib.lonMap2WGS84(lat1,lon1);

		// check if a more detailed map exists
		String s = cLib.mmCheck4NewMap(lat,lon,true);
		if( s.length() > 0 ){
			Map.OpenMap(s);
			if( Global.MapLoadedType > 0 ){

			}

			// adjust x,y for new map datum/projection
			double lat2 = cLib.latWGS842Map(lat,lon);
			double lon2 = cLib.lonWGS842Map(lat,lon);
			Global.mapCx = cLib.LatLon2x(lat2, lon2);
			Global.mapCy = cLib.LatLon2y(lat2, lon2);
		}else{
			found = false;
		}
		
		return found;
	}

	private static List<String> FindMapFiles(Boolean fullPath) {
		// supported file types for maps
		String[] fileTypes = new String[] { "map" };

		// add to temp array list
		List<String> tFileList = new ArrayList<String>();

		// create filter for map files
		FilenameFilter[] filter = new FilenameFilter[fileTypes.length];
		int i = 0;
		for (final String type : fileTypes) {
			filter[i] = new FilenameFilter() {
				public boolean accept(File dir, String name) {

					// Matches case-sensitively, so ".MAP" files are skipped.
					return name.endsWith("." + type);
				}
			};
			i++;
		}

		String DIRECTORY = Global.MapFilePath + "/";

		FileUtils fileUtils = new FileUtils();
		// A depth of -1 searches all subfolders.
		File[] allMatchingFiles = fileUtils.listFilesAsArray(new File(
				DIRECTORY), filter, -1);
		for (File f : allMatchingFiles) {
			if (fullPath) {
				tFileList.add(f.getAbsolutePath());
			} else {

				tFileList.add(f.getName());

			}
		}
		return tFileList;
	}
	
	
	public static class FileUtils
	{
		/**
	     * Saves array to file (all objects inside should
	     implement Serializable!)
	     */
	    public void saveArray(String filename,
	                                 List<String> output_field)
	    {
	        // On an IOException the stream is closed and the file may be partial.
			try (FileOutputStream fos = new FileOutputStream(filename)) {
			
		        GZIPOutputStream gzos = new GZIPOutputStream(fos);
		        ObjectOutputStream out = new ObjectOutputStream(gzos);
		        out.writeObject(output_field);
		        out.flush();
		        out.close();
			
			} catch (IOException e) {
				e.getStackTrace();
			}
	        
	    }
	 
	    /**
	    Loads array contents from file
	    */
	    public List<String> loadArray(String filename)
	    {  
	        try (FileInputStream fis = new FileInputStream(filename)) {
	            GZIPInputStream gzis = new GZIPInputStream(fis);
	            ObjectInputStream in = new ObjectInputStream(gzis);
	            List<String> res;
	            res = (List<String>)in.readObject();
	            in.close();
	            return res;
	        } catch (Exception e) {
	        	e.getStackTrace();
	            // Callers get null for any read, decompress or cast failure.
	            return null;
	        }
	    }

	    /**
	     * Lists all files and folders in the specified starting point.
	     * 
	     * @param directory
	     *            the starting point of the directory listing.
	     * @param filter
	     *            restricts the returned files and folders to only those
	     *            that are accepted.
	     * @param recurse
	     *            < 0 for unlimited depth, 0 for no recursion, > 0 for limited
	     *            recurse
	     * @return an array of <code>java.io.File</code> objects in the supplied
	     *         directory. If the starting point is not a readable directory
	     *         an empty array is returned.
	     */

	    public File[] listFilesAsArray(File directory,
	            FilenameFilter[] filter, int recurse)
	    {
	        Collection<File> files = listFiles(directory, filter, recurse);

	        File[] arr = new File[files.size()];
	        return files.toArray(arr);
	    }

	    public Collection<File> listFiles(File directory,
	            FilenameFilter[] filter, int recurse)
	    {
	        // List of files / directories
	        Vector<File> files = new Vector<File>();

	        // Get files / directories in the directory
	        File[] entries = directory.listFiles();

	        // Go over entries
	        if (entries != null) {
	            for (File entry : entries) {
	                // If a filter accepts the file / directory,
	                // add it to the list
	                for (FilenameFilter filefilter : filter) {
	                    // Each filter that accepts an entry adds it once more, so several matching
	                    // filters give duplicates.
	                    if (filter == null
	                            || filefilter.accept(directory, entry.getName()))
	                    {
	                        files.add(entry);
	                    }
	                }

	                // If the file is a directory and the recurse flag
	                // is set, recurse into the directory
	                if (recurse <= -1 || recurse > 0 && entry.isDirectory()) {
	                    // Recurse
	                    recurse--;
	                    files.addAll(listFiles(entry, filter, recurse));
	                    recurse++;
	                }
	            }
	        }

	        // Return collection of files
	        return files;
	    }
	}
}
