/*
 * Shows a list screen that is either a route picker, filled from a route file, or a button menu or
 * toolbar, filled from a comma-separated definition file; tapping a row either loads the route or
 * runs the row's command id. onCreate reads the "DatFile" and "Type" extras, loads the parallel
 * per-row arrays and hands one of them to MyCustomAdapter, whose getView reads the other arrays by
 * the same position. Background timers poll the shared Global.MenuRefresh and Global.MenuFinish
 * flags and pass work back to the UI thread through the Handler, which also receives progress and
 * result messages from the map-indexing and download threads. onListItemClick handles many command
 * ids itself, from confirmations and settings screens to downloads, and passes every other id to
 * ParDoCommand.DoCommand.
 */
package VelreLia.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The row arrays for menus are sized once in onCreate, after the definition file is resolved. The
 * route arrays have a fixed 100 slots. Both are read by position from the adapter and from
 * onListItemClick, so a row's index must mean the same entry in every array.
 */
public class MainMenus extends ListActivity {
    /**
     * Stays empty until onCreate copies the "Type" extra into it. Every branch in onCreate,
     * getView and onListItemClick compares against "rte", "menu" or "toolbar", so no row layout or
     * loader is chosen while it holds any other value.
     */
    String MenuType = "";
    // menu type 'menu' 'rte' 'toolbar'
    String MenuTitle = "Menu";

    //menu
    String DatFile;
    /**
     * Folder of the resolved menu or toolbar definition file. Glyph names from the file are
     * resolved against it, so icons sit beside the definition file they belong to.
     */
    String DatFilePath;
    /**
     * Command id for each button row. Index k matches the k-th "b1" line of the definition file
     * and the k-th list row.
     */
    int[] command;
    /**
     * Main caption for each button row. It is also the array backing the adapter for menus and
     * toolbars, so its length sets the row count.
     */
    String[] title1;
    /**
     * Default second-line text for each button row. GetTitle2Text may replace it with live status
     * text or add an ON/OFF suffix to it.
     */
    String[] title2;
    /**
     * Icon image file name for each button row, relative to DatFilePath.
     */
    String[] glyph;
    /**
     * Holds "1" when the screen should close after the command is passed to ParDoCommand; the file
     * supplies "0" as the default when the field is missing.
     */
    String[] doFinish;
    /**
     * Per-row cache of decoded icons, filled lazily in getView so each glyph file is decoded at
     * most once while it decodes to a non-null bitmap.
     */
    Bitmap[] pagebmp;

    //routes
    String[] rname = new String[100];
    /**
     * Route number text from field 2 of each "R" line. onListItemClick converts it with
     * Global.str2int and passes it to cLib.rtLoadRouteFile.
     */
    String[] rnum = new String[100];
    /**
     * Name of the first "W" line seen after each "R" line, taken from field 5.
     */
    String[] firstWpName = new String[100];
    /**
     * Name of the most recent "W" line seen for each route, so after loading it holds the last
     * waypoint's name.
     */
    String[] lastWpName = new String[100];
    /**
     * Waypoint count per route slot. Unused slots keep Java's default of 0, which getView shows as
     * "Empty".
     */
    int[] numwp = new int[100];

    Activity mActivity;

    Vibrator vibrator;
    /**
     * Kept as a field so the About popup's cancel button listener, created later, can dismiss the
     * same window.
     */
    private PopupWindow pw;

    /**
     * Adapter whose backing array only supplies the row count and item values: rname for routes
     * (always 100 rows) and title1 for menus (one row per "b1" line). getView builds each row from
     * the outer class's parallel arrays.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        /**
         * ArrayAdapter stores the array it is given, and getCount follows that array's length,
         * which is why onCreate sizes title1 before building the adapter.
         */
        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Starts from the file's second-line text and, for a few command ids, replaces it with
         * live state read from Global or cLib. Then, for any command that ParDrawButton reports as
         * having an active state, it appends an ON or OFF suffix. Because the suffix step runs
         * after the replacements, a replaced text can still end with the suffix.
         */
        String GetTitle2Text(int n) {
            // return menu2 text
            String s = title2[n];

            // Command 3059 shows the current language name instead of the file text.
            if (command[n] == 3059) {
                s = Global.transLanguageName;
            }

            // Command 3018 reports how many track points cLib says are loaded. The "#" pattern
            // prints a whole number without grouping, so 2500 points give "... 2500 points used of
            // 100000 ]".
            if (command[n] == 3018) {
                // track
                int k = cLib.trNumTrackPointsLoaded();
                DecimalFormat dec = new DecimalFormat("#");
                String s1 = dec.format(k);
                s = rs.rs("Load an VelreLia track file [ ") + s1 + rs.rs(" points used of 100000") + " ]";
            }
            ;
            // Only the last path element is shown: a Global.lastNameSearchFileName of
            // "/sd/app/names.dat" displays as "[ names.dat ]".
            if (command[n] == 3008) {
                //Name Search English File
                File f = new File(Global.lastNameSearchFileName);
                s = rs.rs("Current Name Search File") + " [ " + f.getName() + " ]";
            }
            ;
            // Portrait and landscape file rows follow the same pattern, showing the file name
            // taken from their Global path.
            if (command[n] == 3009) {
                //Portrait File
                File f = new File(Global.ParFilePortrait);
                s = rs.rs("Current Portrait File") + " [ " + f.getName() + " ]";
            }
            ;
            if (command[n] == 3010) {
                //Landscape File
                File f = new File(Global.ParFileLandscape);
                s = rs.rs("Current Landscape File") + " [ " + f.getName() + " ]";
            }
            ;

            // Toggle commands get their state text rebuilt on every redraw. That is how a
            // notifyDataSetChanged sent after a toggle makes the new state visible.
            if (ParDrawButton.HasButtonActiveState(command[n])) {
                if (ParDrawButton.GetButtonActiveState(command[n]))
                    s += rs.rs(" [ ON ]");
                else
                    s += rs.rs(" [ OFF ]");
            }
            ;
            return s;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused, so each row's
            // texts and icon are set from scratch.
            LayoutInflater inflater = getLayoutInflater();
            View row;
            row = inflater.inflate(R.layout.std_list_2lines, parent, false);
            ImageView icon = (ImageView) row.findViewById(R.id.std_list_2lines1);

            // In route mode, position is the route slot index, from 0 to 99.
            if (MenuType.equals("rte")) {
                TextView tv = (TextView) row.findViewById(R.id.std_list_2lines2);
                tv.setText(rname[position]);
                TextView tv2 = (TextView) row.findViewById(R.id.std_list_2lines3);

                // Slots never filled by LoadRouteFile keep the "Empty" name set in onCreate and a
                // waypoint count of 0, so both lines read "Empty".
                if (numwp[position] == 0)
                    tv2.setText(rs.rs("Empty"));
                else
                    tv2.setText(rs.rs("Number Wps : ") + String.valueOf(numwp[position])
                            + rs.rs("  First Wp : ") + firstWpName[position]
                            + "  Last Wp : " + lastWpName[position]);

                icon.setImageResource(R.drawable.route1);
            }

            // Menus and toolbars share one row layout: caption, computed second line, then the
            // cached glyph icon.
            if (MenuType.equals("menu") || MenuType.equals("toolbar")) {
                TextView tv = (TextView) row.findViewById(R.id.std_list_2lines2);
                tv.setText(title1[position]);
                TextView tv2 = (TextView) row.findViewById(R.id.std_list_2lines3);
                tv2.setText(GetTitle2Text(position));

                // Decoding happens only when the cache slot is null, so later redraws reuse the
                // bitmap.
                if (pagebmp[position] == null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                    // decoded. The row then has no icon, and the slot stays null, so the decode is
                    // tried again on the next redraw.
                    pagebmp[position] = BitmapFactory.decodeFile(DatFilePath + "/" + glyph[position]);
                }

                icon.setImageBitmap(pagebmp[position]);
            }


            return row;
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate resolves and loads the list data before installing the adapter, then starts the
        // polling timers and wires the two bottom buttons.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_menus);
        ListView lv = getListView();

        // Cleared first because TimerMethod2 closes the screen whenever this shared flag is true.
        // A value left over from an earlier screen would otherwise close this one within about
        // three seconds of opening.
        Global.MenuFinish = false;
        String fn="";

        // Cleared so a refresh request left from elsewhere does not start the refresh cycle in
        // TimerMethod on this new screen.
        Global.MenuRefresh = false;

        // "DatFile" is a route file path in route mode, and a file name to append to a system
        // folder in menu or toolbar mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            DatFile = extras.getString("DatFile");
            MenuType = extras.getString("Type");
        }

        // Route mode uses the fixed 100-slot arrays, so the list always has 100 rows whether or
        // not the file holds that many routes.
        if (MenuType.equals("rte")) {
            MenuTitle = rs.rs("Select Route to Load");
            // Every slot is pre-filled with "Empty" so slots the file does not reach still show
            // text in the list.
            for (int i = 0; i < 100; i++) rname[i] = rs.rs("Empty");
            LoadRouteFile(DatFile);
            setListAdapter(new MyCustomAdapter(this, R.layout.std_list_2lines, rname));
        }

        // Menu and toolbar modes differ only in the folder pair searched for the definition file.
        if ((MenuType.equals("menu")) || (MenuType.equals("toolbar"))) {
            if (MenuType.equals("menu")) {
                // DatFile is appended with no separator, so it must carry its own leading slash.
                // For example, "/Main.mnu" gives ".../System Data/User Menus/Main.mnu". The user
                // copy is tried first, and the stock "Menus" folder is used only when the user
                // file does not exist.
                fn = Global.sdAppPath + "/System Data/User Menus" + DatFile;
                if (!Global.FileExists(fn)) fn = Global.sdAppPath + "/System Data/Menus" + DatFile;
            }
            if (MenuType.equals("toolbar")) {
                // The same rule applies to toolbars: "User Toolbars" first, then the stock
                // "Toolbars" folder.
                fn = Global.sdAppPath + "/System Data/User Toolbars" + DatFile;
                if (!Global.FileExists(fn)) fn = Global.sdAppPath + "/System Data/Toolbars" + DatFile;
            }
            File file = new File(fn);
            // Taken from the resolved path, so icons come from whichever folder, user or stock,
            // supplied the definition.
            DatFilePath = file.getParent();

            // The file is read twice. The first pass counts "b1" lines so every row array can be
            // created at its exact length, because LoadDatFile writes by index and never grows the
            // arrays. A missing file counts as 0, which gives empty arrays and an empty list.
            int k = DatFileCountButtons(fn);
            command = new int[k];
            title1 = new String[k];
            title2 = new String[k];
            glyph = new String[k];
            doFinish = new String[k];
            pagebmp = new Bitmap[k];

            // Must follow the array allocation above, because it fills command, title1, title2,
            // glyph and doFinish in place.
            LoadDatFile(fn);

            // title1 backs the adapter, so the row count equals the "b1" count.
            setListAdapter(new MyCustomAdapter(this, R.layout.std_list_2lines, title1));
        }

        // Set after loading because a "t1" line in the definition file can replace the default
        // "Menu" title.
        setTitle(MenuTitle);

        // Button captions from the layout are passed through rs.rs before display; the same is
        // done for the finish button below.
        Button tb1 = (Button) findViewById(R.id.mm_back);
        tb1.setText(rs.rs((String) tb1.getText()));

        Button tb2 = (Button) findViewById(R.id.mm_finish);
        tb2.setText(rs.rs((String) tb2.getText()));

        // The first timer starts after 3 seconds and then ticks every 2 seconds on the Timer's own
        // thread. TimerMethod therefore posts a Handler message instead of touching the list
        // directly.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
                             @Override
                             public void run() {
                                 // called every 2 sec
                                 TimerMethod();
                             }

                         }
                , 3000, 2000);

        // The second timer starts after 3 seconds and then polls every 100 ms for the shared
        // finish flag.
        myTimer2 = new Timer();
        myTimer2.schedule(new TimerTask() {
                              @Override
                              public void run() {
                                  // called every 100 msec
                                  TimerMethod2();
                              }

                          }
                , 3000, 100);


        // Back closes only this screen and leaves Global.MenuFinish unchanged.
        findViewById(R.id.mm_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Finish sets the shared flag before closing. Any other MainMenus screen whose timer is
        // still running sees the flag on its next 100 ms tick and closes too.
        findViewById(R.id.mm_finish).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Global.MenuFinish = true;
                finish();
            }
        });


    }

    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    private Timer myTimer;
    private Timer myTimer2;

    @Override
    public void onDestroy() {
        // the timers started in onCreate end with the screen
        myTimer.cancel();
        // cancel stops later ticks; without it the timer thread would keep running TimerMethod and
        // TimerMethod2 for a screen that no longer exists.
        myTimer2.cancel();
        super.onDestroy();
    }

    /**
     * Writes a trace through Global.WriteException when Global.debug25 is set, then closes the
     * screen once Global.MenuFinish is true.
     */
    private void TimerMethod2() {
        // called every 100 msec
        if (Global.debug25) Global.WriteException("mm tm2");
        if (Global.MenuFinish) finish();
    }

    /**
     * Counts refresh ticks so that a single Global.MenuRefresh request redraws the list for a
     * limited number of ticks and then stops.
     */
    int rp = 0;

    /**
     * While Global.MenuRefresh is set, each tick sends message 1 to redraw the list. Starting from
     * rp = 0, ticks 1 to 5 raise rp to 5. Tick 6 still redraws, then clears the flag, resets rp to
     * 0 and increments it to 1. One request therefore gives six redraws over about 12 seconds.
     * onListItemClick resets rp to 0 so each tap starts a full cycle.
     */
    private void TimerMethod() {
        // called every 2000 msec
        if (Global.debug25) Global.WriteException("mm tm1");
        if (Global.MenuRefresh) {
            handler.sendEmptyMessage(1);
            if (rp > 4) {
                Global.MenuRefresh = false;
                rp = 0;
            }
            rp += 1;
        }

    }

    /**
     * Created during field initialisation on the thread that constructs the activity, so
     * handleMessage runs there. Background threads use it to reach the UI. Codes: 0 closes the
     * indexing dialog, 1 redraws the list, 3 updates download progress, 4 closes the download
     * dialog, and 5 and 6 report download success or failure.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) myProgressDialog.dismiss();
            // The adapter is cast to BaseAdapter, the ArrayAdapter superclass that declares
            // notifyDataSetChanged, so getView runs again and GetTitle2Text rebuilds the status
            // text.
            if (msg.what == 1) ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            if (msg.what == 3) {
                // Reads the static mProgressStatus that DownloadFile updates before sending
                // message 3, so the bar shows the latest percentage.
                mProgressDialog.setProgress(mProgressStatus);
            }
            if (msg.what == 4) {
                mProgressDialog.dismiss();
            }
            if (msg.what == 5) {
                Global.MainViewMessage(rs.rs("Downloaded to sdcard"));
            }
            if (msg.what == 6) {
                Global.MainViewMessage(rs.rs("Download Failed"));
            }


            super.handleMessage(msg);
        }

    };

    /**
     * Reads the file line by line and counts lines whose field 1, as returned by
     * Global.CommaReadString, equals "b1". The count is the number of button rows LoadDatFile will
     * store. A missing file or read error prints the stack trace and returns the count reached so
     * far, which is 0 for a missing file.
     */
    int DatFileCountButtons(String fn) {
        String s;
        int k = 0;

        try {
            FileInputStream fis = new FileInputStream(fn);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);

            // The loop continues while the stream reports unread bytes, so it ends at end of file.
            while (dis.available() != 0) {
                s = dis.readLine();
                if (Global.CommaReadString(s, 1, "").equals("b1")) k += 1;
            }

            fis.close();
            bis.close();
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return k;
    }

    /**
     * Second pass over the same file. It must run after DatFileCountButtons has sized the arrays
     * from this file, because k counts "b1" lines in file order and is used directly as the row
     * index. Field layout of a "b1" line: 2 command id, 3 caption, 4 second line, 5 glyph file, 6
     * finish flag. For example, "b1,3001,Configuration,General,cfg.png,0" makes a row that runs
     * command 3001 with icon cfg.png and stays open.
     */
    void LoadDatFile(String fn) {
        String s, s2;
        int k = 0;

        try {
            FileInputStream fis = new FileInputStream(fn);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);


            while (dis.available() != 0) {
                s = dis.readLine();
                s2 = Global.CommaReadString(s, 1, "");

                // A "t1" line sets the screen title from field 2. If the file has several, the
                // last one read wins because each overwrites MenuTitle.
                if (s2.equals("t1")) MenuTitle = rs.rs(Global.CommaReadString(s, 2, "0"));

                if (s2.equals("b1")) {
                    s2 = Global.CommaReadString(s, 2, "0");
                    // A missing command field falls back to "0" before conversion through
                    // Global.str2int.
                    command[k] = Global.str2int(s2);
                    title1[k] = rs.rs(Global.CommaReadString(s, 3, "0"));
                    title2[k] = rs.rs(Global.CommaReadString(s, 4, ""));
                    glyph[k] = Global.CommaReadString(s, 5, "");
                    // The default "0" means the screen stays open after a generic command unless
                    // the file supplies "1".
                    doFinish[k] = Global.CommaReadString(s, 6, "0");
                    k += 1;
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
    }


    /**
     * Reads a route file in which an "R" line opens a new route slot and the following "W" lines
     * count as that route's waypoints. k starts at -1 so the first "R" line fills slot 0. The
     * 101st "R" line stops reading altogether, so only the first 100 routes are listed. For
     * example, "R,7,Coast" followed by three W lines named A, B and C gives slot 0 the number "7",
     * the name "Coast", a waypoint count of 3, first A and last C.
     */
    void LoadRouteFile(String fn) {
        String s, s2, id;
        int k = -1;

        try {
            FileInputStream fis = new FileInputStream(fn);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);


            while (dis.available() != 0) {
                s = dis.readLine();
                id = Global.CommaReadString(s, 1, "");
                if (id.equals("R")) {
                    k += 1;
                    // Leaves the whole loop once slot 99 has been used, because the arrays have
                    // 100 entries.
                    if (k > 99) break;
                    // Each new route slot is reset before its W lines are counted.
                    numwp[k] = 0;
                    s2 = Global.CommaReadString(s, 2, "");
                    rnum[k] = s2;
                    s2 = Global.CommaReadString(s, 3, "");
                    rname[k] = s2;
                    firstWpName[k] = "";
                    lastWpName[k] = "";
                }


                if (id.equals("W")) {
                    // Field 5 of a W line is the waypoint name used for the first and last labels.
                    s2 = Global.CommaReadString(s, 5, "");
                    // The first name is stored only while the count is still 0, and the last name
                    // is overwritten on every W line, so after the loop it holds the final one.
                    if (numwp[k] == 0) firstWpName[k] = s2;
                    lastWpName[k] = s2;
                    numwp[k] += 1;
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
    }

    static double vLat = 0.0d, vLon = 0.0d;

    /**
     * Route mode loads the chosen route and closes. In menu modes the row's command id goes
     * through a long else-if chain: matched ids open screens, confirmations, popups or background
     * jobs, and any other id is passed to ParDoCommand. At most one branch runs per tap.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Resets the refresh counter so a Global.MenuRefresh set by this tap gets the full six
        // redraws in TimerMethod.
        rp = 0;

        //vibrator
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A 60 ms buzz is given only when Global.ButtonVibrate is set.
        if (Global.ButtonVibrate) vibrator.vibrate(60);

        if (MenuType.equals("rte")) {
            // The route number parsed from the slot's text selects which route in the file cLib
            // loads. The file path and number are then kept in Global and saved by
            // MySettings.SaveLastRouteFileCfg.
            cLib.rtLoadRouteFile(DatFile, Global.str2int(rnum[position]));
            Global.lastRouteFileName = DatFile;
            Global.lastRouteNum = Global.str2int(rnum[position]);
            MySettings.SaveLastRouteFileCfg();

            finish();
            return;
        }

        // Command 6001 is matched so it stops here and is not passed to ParDoCommand below.
        if (command[position] == 6001) { 	//	INFORMATION
            // nothing is done for this command here
        } else {
            if (command[position] == 5063) {        // allocate a 100 MB native memory block
                // 104857600 is 100 × 1024 × 1024 bytes.
                cLib.allocNativeMemoryBlock(104857600L);
            } else {

                // The clear happens only after the user confirms. On Yes, the native route is
                // cleared, the remembered route file and number are blanked and saved, and the
                // main view is redrawn.
                if (command[position] == 1250) {        //	Clear Route


                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    builder2.setMessage(rs.rs("Are you sure you want to Clear the Route?"))
                            .setCancelable(false)
                            .setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    cLib.rtClearRoute();
                                    Global.lastRouteFileName = "";
                                    Global.lastRouteNum = 0;
                                    MySettings.SaveLastRouteFileCfg();
                                    MainView.RefreshScreen();
                                }
                            })
                            .setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert2 = builder2.create();
                    alert2.show();
                } else {

                    // Builds the About popup from a layout, fills its labels with product,
                    // version, the code from cLib.getSizeCode and publisher text, and shows it
                    // centred.
                    if (command[position] == 3000)        //Help About
                    {
                        LayoutInflater inflater = (LayoutInflater) this
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflate the Layout
                        View layout = inflater.inflate(R.layout.about, (ViewGroup) findViewById(R.id.about_root));

                        Resources res = getResources();
                        Drawable drawable = res.getDrawable(R.drawable.image2);
                        layout.setBackgroundDrawable(drawable);

                        // Creating the PopupWindow
                        pw = new PopupWindow(layout, (int) (260 * Global.Density),
                                (int) (290 * Global.Density), true);

                        TextView tv1 = (TextView) layout.findViewById(R.id.label1);
                        tv1.setText("VelreLia");

                        TextView tv2 = (TextView) layout.findViewById(R.id.label2);
                        tv2.setText("for ANDROID");

                        TextView tv3 = (TextView) layout.findViewById(R.id.label3);
                        // The "#0.00" pattern always prints two decimals, so a VersionNumber of
                        // 1.5 shows as "Beta Version 1.50".
                        DecimalFormat dec = new DecimalFormat("#0.00");
                        String ver = dec.format(Global.VersionNumber);
                        tv3.setText("Beta Version " + ver);

                        TextView tv4 = (TextView) layout.findViewById(R.id.label4);
                        String str = cLib.getSizeCode();
                        tv4.setText("Device ID : " + str);

                        TextView tv5 = (TextView) layout.findViewById(R.id.label5);
                        tv5.setText("(c) Sample Mapping Co");

                        TextView tv6 = (TextView) layout.findViewById(R.id.label6);
                        tv6.setText("www.navmaps.example");


                        // Setting up the cancel button
                        Button button3 = (Button) layout.findViewById(R.id.about_cancel);
                        button3.setText(rs.rs((String) button3.getText()));
                        button3.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                pw.dismiss();
                            }
                        });

                        // Shown relative to the inflated layout, centred with no offset. The
                        // cancel button above dismisses it through the pw field.
                        pw.showAtLocation(layout, Gravity.CENTER, 0, 0);

                    } else {

                        // Ids 3001 to 3005 and 3024 to 3026 each start a settings screen with a
                        // plain startActivity and no result code.
                        if (command[position] == 3001)        //Configuration
                        {
                            Intent i = new Intent(this, cfg_general.class);
                            startActivity(i);
                        } else {

                            if (command[position] == 3002)        //Units format
                            {
                                Intent i = new Intent(this, cfg_units.class);
                                startActivity(i);
                            } else {

                                if (command[position] == 3003)        //MapSetup
                                {
                                    Intent i = new Intent(this, cfg_mm.class);
                                    startActivity(i);
                                } else {

                                    if (command[position] == 3004)        //Track settings
                                    {
                                        Intent i = new Intent(this, cfg_tracks.class);
                                        startActivity(i);
                                    } else {

                                        if (command[position] == 3005)        //Gps Settings
                                        {
                                            Intent i = new Intent(this, cfg_gps.class);
                                            startActivity(i);
                                        } else {

                                            if (command[position] == 3024)        //Route settings
                                            {
                                                Intent i = new Intent(this, cfg_routes.class);
                                                startActivity(i);
                                            } else {

                                                if (command[position] == 3025)        //Navigation settings
                                                {
                                                    Intent i = new Intent(this, cfg_nav.class);
                                                    startActivity(i);
                                                } else {

                                                    if (command[position] == 3026)        //Waypoint settings
                                                    {
                                                        Intent i = new Intent(this, cfg_wp.class);
                                                        startActivity(i);
                                                    } else {

                                                        // The reset is confirmed in a dialog first.
                                                        // Global.ResetSettings runs only on Yes, followed by
                                                        // a status message. The builder uses the list view's
                                                        // context, and any exception while building is
                                                        // printed, not raised.
                                                        if (command[position] == 3006)        //Reset All Settings to Default
                                                        {
                                                            try {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
                                                                builder.setMessage(rs.rs("Are you sure you want to reset All settings to Defaults  ?"))
                                                                        .setCancelable(false)
                                                                        .setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                Global.ResetSettings();
                                                                                Global.MainViewMessage(rs.rs("Settings have been reset to defaults"));
                                                                            }
                                                                        })
                                                                        .setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                dialog.cancel();
                                                                            }
                                                                        });
                                                                AlertDialog alert = builder.create();
                                                                alert.show();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }


                                                        } else {

                                                            if (command[position] == 3007)
                                            /*Name Search */ {
                                                                Intent i = new Intent(this, nsList.class);
                                                                startActivity(i);
                                                            } else {

                                                                if (command[position] == 3008)    //	Name Search English File
                                                                {
                                                                    // AndroidFileBrowser.FileType is a static field, not
                                                                    // an intent extra, so it is set before startActivity
                                                                    // to choose what the browser loads. This tap uses 6;
                                                                    // portrait uses 4, landscape 5, language 9, waypoint
                                                                    // files 2, GPX waypoints 8 and track files 3.
                                                                    Intent iii = new Intent(this, AndroidFileBrowser.class);

                                                                    AndroidFileBrowser.FileType = 6;
                                                                    startActivity(iii);
                                                                } else {

                                                                    if (command[position] == 3009)    //	Load Portrait
                                                                    {
                                                                        Intent iii = new Intent(this, AndroidFileBrowser.class);
                                                                        AndroidFileBrowser.FileType = 4;
                                                                        startActivity(iii);
                                                                    } else {

                                                                        if (command[position] == 3010)    //	Load Landscape
                                                                        {
                                                                            Intent iii = new Intent(this, AndroidFileBrowser.class);
                                                                            AndroidFileBrowser.FileType = 5;
                                                                            startActivity(iii);
                                                                        } else {

                                                                            if (command[position] == 3059)    //	Load Other Language
                                                                            {
                                                                                Intent iii = new Intent(this, AndroidFileBrowser.class);
                                                                                AndroidFileBrowser.FileType = 9;
                                                                                startActivity(iii);
                                                                            } else {

                                                                                if (command[position] == 3011)    //	 Import Waypoint File
                                                                                {
                                                                                    Intent i = new Intent(this, wpList.class);
                                                                                    // The integer extra under key "0" selects the wpList
                                                                                    // mode: 0 for import here and 1 for manual entry in
                                                                                    // the next branch.
                                                                                    i.putExtra("0", 0);
                                                                                    startActivity(i);
                                                                                } else {

                                                                                    if (command[position] == 3012)    //	Manual Waypoint Entry
                                                                                    {
                                                                                        Intent i = new Intent(this, wpList.class);
                                                                                        i.putExtra("0", 1);
                                                                                        startActivity(i);
                                                                                    } else {

                                                                                        if (command[position] == 3013)    //	 Waypoint Properties
                                                                                        {
                                                                                            Intent i = new Intent(this, wpSetList.class);
                                                                                            startActivity(i);
                                                                                        } else {

                                                                                            if (command[position] == 3014)    //	Load VelreLia Waypoint File
                                                                                            {
                                                                                                Intent iii = new Intent(this, AndroidFileBrowser.class);
                                                                                                AndroidFileBrowser.FileType = 2;
                                                                                                startActivity(iii);
                                                                                            } else {

                                                                                                if (command[position] == 3030)    //   Load Garmin Gpx Waypoint File
                                                                                                {
                                                                                                    Intent iii = new Intent(this, AndroidFileBrowser.class);
                                                                                                    AndroidFileBrowser.FileType = 8;
                                                                                                    startActivity(iii);
                                                                                                } else {

                                                                                                    if (command[position] == 3015)    //	Export Waypoints To Gps
                                                                                                    {
                                                                                                        Intent i3 = new Intent(this, wpExport.class);
                                                                                                        startActivity(i3);
                                                                                                    } else {

                                                                                                        // Deleting all waypoints is also confirmed in a
                                                                                                        // dialog, and the native delete and status message
                                                                                                        // run only on Yes.
                                                                                                        if (command[position] == 3016)        //Delete all waypoints
                                                                                                        {
                                                                                                            try {
                                                                                                                AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
                                                                                                                builder.setMessage(rs.rs("Are you sure you want to Delete ALL Waypoints ?"))
                                                                                                                        .setCancelable(false)
                                                                                                                        .setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
                                                                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                                                                cLib.wpDeleteAllWaypoints();
                                                                                                                                Global.MainViewMessage(rs.rs("Waypoints Deleted"));
                                                                                                                            }
                                                                                                                        })
                                                                                                                        .setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
                                                                                                                            public void onClick(DialogInterface dialog, int id) {
                                                                                                                                dialog.cancel();
                                                                                                                            }
                                                                                                                        });
                                                                                                                AlertDialog alert = builder.create();
                                                                                                                alert.show();
                                                                                                            } catch (Exception e) {
                                                                                                                e.printStackTrace();
                                                                                                            }

                                                                                                        } else {

                                                                                                            // On Yes, an existing TrackTail.ttb under
                                                                                                            // Global.SysDataFilePath is deleted, and track logs
                                                                                                            // are re-initialised only if the delete succeeds. If
                                                                                                            // the file does not exist, the message still says
                                                                                                            // cleared because there is nothing to remove.
                                                                                                            if (command[position] == 3017)        //Clear track tail
                                                                                                            {
                                                                                                                try {
                                                                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
                                                                                                                    builder.setMessage(rs.rs("Are you sure you want to Clear the Track Tail ?"))
                                                                                                                            .setCancelable(false)
                                                                                                                            .setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
                                                                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                                                                    if (Global.FileExists(Global.SysDataFilePath + "/TrackTail.ttb")) {
                                                                                                                                        if (Global.DeleteFile(Global.SysDataFilePath + "/TrackTail.ttb")) {
                                                                                                                                            TrackUnit.InitTrackLogs();
                                                                                                                                            Global.MainViewMessage(rs.rs("Track Tail Cleared"));
                                                                                                                                        } else
                                                                                                                                            Global.MainViewMessage(rs.rs("Track Tail could not be Cleared"));
                                                                                                                                    } else
                                                                                                                                        Global.MainViewMessage(rs.rs("Track Tail Cleared"));
                                                                                                                                }
                                                                                                                            })
                                                                                                                            .setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
                                                                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                                                                    dialog.cancel();
                                                                                                                                }
                                                                                                                            });
                                                                                                                    AlertDialog alert = builder.create();
                                                                                                                    alert.show();
                                                                                                                } catch (Exception e) {
                                                                                                                    e.printStackTrace();
                                                                                                                }

                                                                                                            } else {

                                                                                                                if (command[position] == 3101)        //Load User Track
                                                                                                                {
                                                                                                                    // UserTrackList is opened with extra "0" set to 0,
                                                                                                                    // the same key the waypoint screens use for their
                                                                                                                    // mode.
                                                                                                                    Intent i = new Intent(this, UserTrackList.class);
                                                                                                                    i.putExtra("0", 0);
                                                                                                                    startActivity(i);
                                                                                                                } else {

                                                                                                                    if (command[position] == 3018)    //	Load Track
                                                                                                                    {
                                                                                                                        Intent iii = new Intent(this, AndroidFileBrowser.class);
                                                                                                                        AndroidFileBrowser.FileType = 3;
                                                                                                                        startActivity(iii);
                                                                                                                    } else {

                                                                                                                        // On Yes, the user track names are blanked up to the
                                                                                                                        // old count, the count is set to 0 and cLib clears
                                                                                                                        // the tracks. Setting Global.MenuRefresh makes
                                                                                                                        // TimerMethod redraw the list, so the 3018 row's
                                                                                                                        // point count updates.
                                                                                                                        if (command[position] == 3019)	//  Unload User Tracks
                                                                                                                        {
                                                                                                                            AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
                                                                                                                            builder.setMessage(rs.rs("Are you sure you want to Unload All User Tracks ?"))
                                                                                                                                    .setCancelable(false)
                                                                                                                                    .setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
                                                                                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                                                                                            for (int i = 0; i < TrackUnit.NumUserTracks; i++)
                                                                                                                                                TrackUnit.utList[i] = "";
                                                                                                                                            TrackUnit.NumUserTracks = 0;
                                                                                                                                            cLib.trClearAllTracks();
                                                                                                                                            Global.MainViewMessage(rs.rs("All User Tracks Unloaded"));
                                                                                                                                            Global.MenuRefresh = true;
                                                                                                                                        }
                                                                                                                                    })
                                                                                                                                    .setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
                                                                                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                                                                                            dialog.cancel();
                                                                                                                                        }
                                                                                                                                    });
                                                                                                                            AlertDialog alert = builder.create();
                                                                                                                            alert.show();
                                                                                                                        } else {

                                                                                                                            if (command[position] == 3020)	//  Find
                                                                                                                            {
                                                                                                                                Intent i = new Intent(this, MapFind.class);
                                                                                                                                startActivity(i);
                                                                                                                            } else {

                                                                                                                                // After the user confirms, an indeterminate progress
                                                                                                                                // dialog is shown and MapSearch.IndexMaps2 runs on a
                                                                                                                                // new thread, keeping the UI thread free. The thread
                                                                                                                                // sends message 0 so the dialog is dismissed on the
                                                                                                                                // Handler's thread. "Maps Indexed" is reported only
                                                                                                                                // when indexing returns without an exception.
                                                                                                                                if (command[position] == 3021)	//  Index VelreLia Maps
                                                                                                                                {
                                                                                                                                    try {
                                                                                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
                                                                                                                                        builder.setMessage(rs.rs("Index the VelreLia Maps ?"))
                                                                                                                                                .setCancelable(false)
                                                                                                                                                .setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
                                                                                                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                                                                                                        myProgressDialog = ProgressDialog.show(MainMenus.this,
                                                                                                                                                                rs.rs("Indexing Maps"), rs.rs("Please Wait ..."), true);

                                                                                                                                                        new Thread() {
                                                                                                                                                            @Override
                                                                                                                                                            public void run() {
                                                                                                                                                                try {
                                                                                                                                                                    MapSearch.IndexMaps2();
                                                                                                                                                                } catch (Exception e) {
                                                                                                                                                                    handler.sendEmptyMessage(0); // no "Maps Indexed" when indexing failed
                                                                                                                                                                    return;
                                                                                                                                                                }
                                                                                                                                                                handler.sendEmptyMessage(0);
                                                                                                                                                                Global.MainViewMessage(rs.rs("Maps Indexed"));

                                                                                                                                                            }
                                                                                                                                                        }.start();
                                                                                                                                                    }
                                                                                                                                                })
                                                                                                                                                .setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
                                                                                                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                                                                                                        dialog.cancel();
                                                                                                                                                    }
                                                                                                                                                });
                                                                                                                                        AlertDialog alert = builder.create();
                                                                                                                                        alert.show();
                                                                                                                                    } catch (Exception e) {
                                                                                                                                        e.printStackTrace();
                                                                                                                                    }
                                                                                                                                } else {

                                                                                                                                    if (command[position] == 1062)        //Quit Navigation
                                                                                                                                    {
                                                                                                                                        // Navigation state is reset to marker values: -777
                                                                                                                                        // for the coordinates, -1 for the waypoint and
                                                                                                                                        // "unknown" for the name. MenuRefresh is then set so
                                                                                                                                        // the list redraws with the new state.
                                                                                                                                        Global.IsNavigating = false;
                                                                                                                                        Global.navLat84 = -777.0d;
                                                                                                                                        Global.navLon84 = -777.0d;
                                                                                                                                        Global.navLatStart84 = -777.0d;
                                                                                                                                        Global.navLonStart84 = -777.0d;
                                                                                                                                        Global.navWp = -1;
                                                                                                                                        Global.navName = "unknown";
                                                                                                                                        Global.MenuRefresh = true;
                                                                                                                                    } else {
                                                                                                                                        if (command[position] == 3022)	//  Check For Update
                                                                                                                                        {
                                                                                                                                            String s;
                                                                                                                                            // Global.check4Update(true) decides which message
                                                                                                                                            // the dialog shows. The dialog has only a Close
                                                                                                                                            // button.
                                                                                                                                            if (Global.check4Update(true))
                                                                                                                                                s = rs.rs(rs.NewVersion);
                                                                                                                                            else
                                                                                                                                                s = rs.rs("No update available");

                                                                                                                                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                                                                                                                            builder.setMessage(s)
                                                                                                                                                    .setCancelable(false)
                                                                                                                                                    .setNegativeButton(rs.rs("Close"), new DialogInterface.OnClickListener() {
                                                                                                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                                                                                                            dialog.cancel();
                                                                                                                                                        }
                                                                                                                                                    });
                                                                                                                                            AlertDialog alert = builder.create();
                                                                                                                                            alert.show();
                                                                                                                                        } else {
                                                                                                                                            if (command[position] == 3023)	//  Download Latest Version
                                                                                                                                            {
                                                                                                                                                // A horizontal bar from 0 to 100 that cannot be
                                                                                                                                                // cancelled. The download thread feeds it through
                                                                                                                                                // messages 3 and 4.
                                                                                                                                                mProgressDialog = new ProgressDialog(this);
                                                                                                                                                mProgressDialog.setIndeterminate(false);
                                                                                                                                                mProgressDialog.setMax(100);
                                                                                                                                                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                                                                                                                mProgressDialog.setMessage(rs.rs("Downloading VelreLia"));
                                                                                                                                                mProgressDialog.setCancelable(false);
                                                                                                                                                mProgressDialog.show();

                                                                                                                                                new Thread(new Runnable() {
                                                                                                                                                    public void run() {
                                                                                                                                                        // The download runs on its own thread. Afterwards,
                                                                                                                                                        // message 4 always closes the dialog, then 5 or 6
                                                                                                                                                        // reports the outcome, in that order.
                                                                                                                                                        boolean r = DownloadFile(Global.UpdateServer + "/android/velrelia1-release.apk");
                                                                                                                                                        handler.sendEmptyMessage(4);
                                                                                                                                                        if (r) handler.sendEmptyMessage(5);
                                                                                                                                                        else
                                                                                                                                                            handler.sendEmptyMessage(6);
                                                                                                                                                    }
                                                                                                                                                }).start();
                                                                                                                                            } else {

                                                                                                                                                // Any id not matched above goes to
                                                                                                                                                // ParDoCommand.DoCommand with -1 as the first
                                                                                                                                                // argument. The screen closes if the row's finish
                                                                                                                                                // flag is "1". A toggle command also requests a
                                                                                                                                                // refresh so its ON/OFF suffix updates.
                                                                                                                                                ParDoCommand.DoCommand(-1, command[position]);
                                                                                                                                                if (doFinish[position].equals("1")) finish();

                                                                                                                                                if (ParDrawButton.HasButtonActiveState(command[position]))
                                                                                                                                                    Global.MenuRefresh = true;
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }

                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Indeterminate dialog for map indexing. It is created on the UI thread before the worker
     * starts and dismissed by Handler message 0.
     */
    ProgressDialog myProgressDialog;


    /**
     * The first connection is used only to read the content length. url.openStream then opens a
     * second connection for the data. Bytes are copied in 1024-byte chunks to
     * velrelia1-release.apk under Global.sdPath, with progress published after each chunk. The
     * result is true when the copy finished and either the length was unknown or the byte count
     * matches it.
     */
    private boolean DownloadFile(String... sUrl) {
        try {
            java.net.URL url = new URL(sUrl[0]);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            // used to show a 0-100% progress bar
            int lenghtOfFile = conexion.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = new FileOutputStream(Global.sdPath + "/velrelia1-release.apk");

            byte data[] = new byte[1024];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (lenghtOfFile > 0) mProgressStatus = (int) ((total * 100) / lenghtOfFile);
                output.write(data, 0, count);
                // A message is sent per chunk, and the Handler copies the latest mProgressStatus
                // into the bar.
                handler.sendEmptyMessage(3);
            }

            output.flush();
            output.close();
            input.close();
            // A short read fails the check: 1,500,000 of 2,000,000 bytes returns false, so message
            // 6 is sent. With an unknown length, any completed copy counts as success.
            return (lenghtOfFile <= 0 || total == lenghtOfFile); // a server may give no length
        } catch (Exception e) {
            // Any exception, whether a bad URL, a connection error or a write error, makes the
            // download report failure through message 6.
            return false;
        }
    }

    /**
     * Written by the download thread and read by the Handler on message 3.
     */
    private static int mProgressStatus = 0;
    /**
     * Download progress dialog, created when command 3023 is tapped and dismissed by Handler
     * message 4.
     */
    private ProgressDialog mProgressDialog;


    /**
     * If a screen started for a result returns code 1, this screen passes the same code to its own
     * caller and closes, so a stack of such screens closes one after another.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int EXITCODE = 1;

        if (resultCode == EXITCODE) {
            super.setResult(EXITCODE);
            finish();
        }
    }


}
