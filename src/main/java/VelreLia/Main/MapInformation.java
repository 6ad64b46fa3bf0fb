/*
 * Shows a four-row list whose rows carry only the labels Map Name, Datum, Projection and Pixel
 * Scale, chosen by position in getView. strList holds four null slots that set the row count and
 * are never read for text, and a tap only runs the base handler.
 */
package VelreLia.Main;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MapInformation extends ListActivity {

	String[] strList;

	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Inflates a new row on every call and ignores convertView; positions outside 0 to 3 keep
		 * the layout's own text.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;

			LayoutInflater inflater = getLayoutInflater();
			row = inflater.inflate(R.layout.std_list, parent, false);

			TextView e1 = (TextView) row.findViewById(R.id.std_list2);

			if (position == 0) e1.setText(rs.rs("Map Name : "));
			if (position == 1) e1.setText(rs.rs("Datum : "));
			if (position == 2) e1.setText(rs.rs("Projection : "));
			if (position == 3) e1.setText(rs.rs("Pixel Scale : "));

			return row;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		strList = new String[4];
		
		setListAdapter(new MyCustomAdapter(MapInformation.this,
				R.layout.std_list, strList));
		setTitle(rs.rs((String) getTitle()));

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

	}

}
