/*
 * Asks for a file name, prefilled from Global.getFileNameDateTime. On Save it exports the
 * waypoints through cLib into a Waypoints folder under Global.DataFilePath, creating that folder
 * first if it does not exist. Both buttons close the activity; only Save writes anything.
 */
package VelreLia.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class wpExport extends Activity
{
    EditText et1;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.wpfileexport);
        setTitle(rs.rs((String) getTitle()));
        TextView ctv1 = (TextView)findViewById(R.id.label);
        ctv1.setText(rs.rs((String) ctv1.getText()));
        Button tb1 = (Button)findViewById(R.id.wpx_save);
        tb1.setText(rs.rs((String) tb1.getText()));
        Button tb2 = (Button)findViewById(R.id.wpx_cancel);
        tb2.setText(rs.rs((String) tb2.getText()));
        
        String fn = Global.getFileNameDateTime("wp", "wpt"); 
    	et1 = (EditText)findViewById(R.id.wpx_filename);
    	et1.setText(fn);
        
        Button button2 = (Button) findViewById(R.id.wpx_save);
		button2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{
				String s1 = et1.getText().toString();
		    	// The folder is created before the export because the target path sits inside it;
		    	// the typed name is used unchanged as the file name, with no extension added.
		    	if (!Global.FileExists(Global.DataFilePath + "/Waypoints")) Global.MakeFolder(Global.DataFilePath + "/Waypoints");
		    	cLib.wpExportWaypoints(Global.DataFilePath + "/Waypoints/" + s1);
				// "Saved" is shown only when the export left a file under that name.
				Toast.makeText(wpExport.this, rs.rs(new File(Global.DataFilePath + "/Waypoints/" + s1).isFile() ? "Saved" : "Not Saved"), Toast.LENGTH_LONG).show();
		    	
		    	// The activity closes whether or not the file was written, and no result is set.
		    	wpExport.this.finish();
		  }
		});
		
		Button button3 = (Button) findViewById(R.id.wpx_cancel);
		button3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{
				wpExport.this.finish();
		  }
		});
    }
}
