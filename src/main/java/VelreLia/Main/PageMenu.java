/*
 * Shows a selectable list of pages, each row pairing a page name with a bitmap loaded from the
 * glyph folder. The adapter builds rows from positions only, asking cLib for the row count and
 * names, and caches each page bitmap in pagebmp. Tapping a row stores that 1-based page in
 * Parameters, redraws the main view and closes the list. A Handler redraws the list when
 * TimerMethod sees the static update flag.
 */
package VelreLia.Main;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;

public class PageMenu extends ListActivity {	
	  static boolean update=false;
	  private Timer myTimer;
	  String[] strList;
 	  /**
 	   * One cached bitmap per list position; a null slot means not loaded yet, or decodeFile
 	   * failed and will be tried again on the next getView.
 	   */
 	  private Bitmap pagebmp[]=new Bitmap[51];
	  DecimalFormat df1 = new DecimalFormat("#");
	  int rp=0;
	  
	  private Handler handler = new Handler()
	   {
		   @Override
		   public void handleMessage(Message msg)
		   {
	         switch (msg.what)
	         {
	           case 1:
	        	   ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	         }
	         super.handleMessage(msg);
		   }
	   	};
	  
	  
	  @Override
      public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for(int i=0;i<51;i++) pagebmp[i]=null;
		// The array's entries stay null; it only gives the adapter its row count, since getView
		// reads names from cLib.
		strList=new String[cLib.MaxPages()];
		setListAdapter(new MyCustomAdapter(PageMenu.this,R.layout.page_menu,strList));
		setTitle(rs.rs((String) getTitle()));
	}

	/**
	 * While update is set, each call posts message 1 so the list redraws. Starting from rp=0,
	 * calls with rp 0 to 4 post, then rp>3 clears update and rp ends at 1, so a later burst posts
	 * four times.
	 */
	private void TimerMethod() {
		   if (update) {
			 handler.sendEmptyMessage(1);
			 if (rp>3) {
				 update=false; rp=0;
			 }
			 rp++;
		   }
	  	 
	  	  }
    protected void onListItemClick(ListView l, View v, int position, long id) {
		 super.onListItemClick(l,v,position,id);
		 // List positions are 0-based and pages 1-based, so row 0 selects page 1.
		 Parameters.setNewPage(position+1);
		 MainView.RefreshScreen();
		 finish();
	 }
	 
	 
	
		public class MyCustomAdapter extends ArrayAdapter<String> {

			public MyCustomAdapter(Context context, int  resource, String[] objects) {
				super(context, resource, objects);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
					LayoutInflater inflater=getLayoutInflater();
					View row=inflater.inflate(R.layout.page_menu, parent, false);
					
					TextView name=(TextView)row.findViewById(R.id.pagemenu2);
					name.setText(rs.rs(cLib.PageName(position+1)));
 					ImageView i=(ImageView)row.findViewById(R.id.pagemenu1);
					// Format "#" gives plain integers, so position 0 looks for
					// GlyphPath/Page1.bmp.
					String gname="Page"+df1.format(position+1);
					
					if (pagebmp[position]==null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						pagebmp[position] = BitmapFactory.decodeFile(Parameters.GlyphPath+"/"+gname+".bmp");
					}
					i.setImageBitmap(pagebmp[position]);
						  
				return row; 
			}
		}	

}
