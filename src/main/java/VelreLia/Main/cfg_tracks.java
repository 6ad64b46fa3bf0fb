/*
 * Builds the track settings screen in the same way as the route screen: labels pass through rs.rs,
 * each control is seeded from a static Global field, and its listener edits that field in place. A
 * colour button edits the track tail colour through AmbilWarnaDialog2, checkboxes switch the track
 * tail and file logging, and plus/minus pairs step the tail width, two logging distances and the
 * point reduction factor. The two distance steppers use a step size that grows with the value,
 * held in the shared field dd. onStop and onDestroy save through MySettings.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class cfg_tracks extends Activity {
	Context this2;
	String color = "255,255,000,000";
	TextView tv1 = null;
	TextView tv2 = null;
	TextView tv3 = null;
	TextView tv4 = null;
	ImageView iv1 = null;
	/**
	 * Step size for the distance steppers; every handler that uses it resets it to 10 before
	 * narrowing it, so no value carries over between taps.
	 */
	int dd = 10;

	private String[] array_spinner1;

	/**
	 * Saving on stop as well as destroy means changes made here are persisted as soon as the
	 * screen leaves the foreground.
	 */
	@Override
	public void onStop() {
		super.onStop();
		MySettings.SaveConfiguration();
		MySettings.SaveCurrentState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MySettings.SaveConfiguration();
		MySettings.SaveCurrentState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cfg_tracks);
		// Title and labels are read from the layout, cast to String and replaced by what rs.rs
		// returns; a label text that is not a String would throw ClassCastException.
		setTitle(rs.rs((String) this.getTitle()));

		CheckBox tc1 = (CheckBox) findViewById(R.id.cfg_show_Track_tail);
		tc1.setText(rs.rs((String)tc1.getText()));

		Button tb1 = (Button) findViewById(R.id.cfg_tracktail_color);
		tb1.setText(rs.rs((String)tb1.getText()));
		
		TextView ctv1 = (TextView) findViewById(R.id.cfg_tt_width);
		ctv1.setText(rs.rs((String) ctv1.getText()));

		CheckBox tc2 = (CheckBox) findViewById(R.id.cfg_log_track_2_file);
		tc2.setText(rs.rs((String) tc2.getText()));
		
		TextView ctv2 = (TextView) findViewById(R.id.cfg_tracklinerf);
		ctv2.setText(rs.rs((String) ctv2.getText()));
		
		iv1 = (ImageView) findViewById(R.id.cfg_tracktail_color2);
		iv1.setBackgroundColor(Global.mmTrackTailColor);

		findViewById(R.id.cfg_tracktail_color).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(
								cfg_tracks.this,
								Global.mmTrackTailColor,
								new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
									public void onCancel(
											AmbilWarnaDialog2 dialog) {
									}

									// Only OK stores the picked colour and repaints the swatch;
									// cancel leaves both as they were.
									public void onOk(
											AmbilWarnaDialog2 dialog, int color) {
										Global.mmTrackTailColor = color;
										iv1.setBackgroundColor(Global.mmTrackTailColor);
									}
								});
						dialog.show();
					}
				});

		// ---TRACK_TAIL---------------------------------------------------------------------------

		// ---show track tail---
		CheckBox bShowTrackTail = (CheckBox) findViewById(R.id.cfg_show_Track_tail);
		// toggle() inverts the layout's initial state, so this relies on the checkbox starting
		// unchecked.
		if (Global.ShowTrackTail) {
			bShowTrackTail.toggle();
		}
		bShowTrackTail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					Global.ShowTrackTail = true;
				} else {
					Global.ShowTrackTail = false;
				}
			}
		});

		// ---show track tail width---
		tv2 = (TextView) findViewById(R.id.cfg_tt_width2); 
		tv2.setText(Global.int2str(Global.mmTrackTailWidth));
	    
		findViewById(R.id.cfg_tt_width3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tail width steps by one between 1 and 50.
						Global.mmTrackTailWidth++;
						if (Global.mmTrackTailWidth > 50) {
							Global.mmTrackTailWidth = 50;
						}
						tv2.setText(Global.int2str(Global.mmTrackTailWidth));
					}
				});
		
		findViewById(R.id.cfg_tt_width4).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Global.mmTrackTailWidth--;
						if (Global.mmTrackTailWidth < 1) {
							Global.mmTrackTailWidth = 1;
						}
						tv2.setText(Global.int2str(Global.mmTrackTailWidth));
					}
				});

		// ---TRACK TAIL LOG TIME DISTANCE---
		tv4 = (TextView) findViewById(R.id.cfg_tt_logdist2);
		tv4.setText(Global.int2str(Global.TrackTailLogDistance));
		findViewById(R.id.cfg_tt_logdist3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Step is 1 below 10, 5 from 10 to 49 and 10 from 50 up, then the result
						// is capped at 1000; for example 8 goes to 9, 10 to 15, 50 to 60, and 995
						// to 1005, clamped to 1000.
						dd = 10;
						if (Global.TrackTailLogDistance < 50) {
							dd = 5;
						}
						if (Global.TrackTailLogDistance < 10) {
							dd = 1;
						}
						Global.TrackTailLogDistance += dd;
						if (Global.TrackTailLogDistance > 1000) {
							Global.TrackTailLogDistance = 1000;
						}
						tv4.setText(Global.int2str(Global.TrackTailLogDistance));
					}
				});
		findViewById(R.id.cfg_tt_logdist4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses <= where the increment uses <, so values on the step boundaries
						// come back on the way down: 60 goes to 50, 50 to 45, 10 to 9. The floor
						// is 0.
						dd = 10;
						if (Global.TrackTailLogDistance <= 50) {
							dd = 5;
						}
						if (Global.TrackTailLogDistance <= 10) {
							dd = 1;
						}
						Global.TrackTailLogDistance -= dd;
						if (Global.TrackTailLogDistance < 0) {
							Global.TrackTailLogDistance = 0;
						}
						tv4.setText(Global.int2str(Global.TrackTailLogDistance));
					}
				});
		// --- END TRACK TAIL LOG TIME DISTANCE ---

		// ---END TRACK--------------------------------------------------------------------


		// ---LOG2FILE---------------------------------------------------
		
		// ---LOG_TRACK2FILE---
		CheckBox bLogTrack2File = (CheckBox) findViewById(R.id.cfg_log_track_2_file);
		if (Global.LogTrack2File) {
			bLogTrack2File.toggle();
		}
		bLogTrack2File.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked state after the click is stored directly in Global.LogTrack2File.
				if (((CheckBox) v).isChecked()) {
					Global.LogTrack2File = true;
				} else {
					Global.LogTrack2File = false;
				}
			}
		});

		// ---LOG DISTANCE---
		tv3 = (TextView) findViewById(R.id.cfg_filelogdist2);
		tv3.setText(Global.int2str(Global.FileLogDistance));
		findViewById(R.id.cfg_filelogdist3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// File log distance uses the same variable step and 0 to 1000 range as the
						// track tail distance above.
						dd = 10;
						if (Global.FileLogDistance < 50) {
							dd = 5;
						}
						if (Global.FileLogDistance < 10) {
							dd = 1;
						}
						Global.FileLogDistance += dd;
						if (Global.FileLogDistance > 1000) {
							Global.FileLogDistance = 1000;
						}
						tv3.setText(Global.int2str(Global.FileLogDistance));
					}
				});
		findViewById(R.id.cfg_filelogdist4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Going down from 0 subtracts 1 and is clamped back to 0.
						dd = 10;
						if (Global.FileLogDistance <= 50) {
							dd = 5;
						}
						if (Global.FileLogDistance <= 10) {
							dd = 1;
						}
						Global.FileLogDistance -= dd;
						if (Global.FileLogDistance < 0) {
							Global.FileLogDistance = 0;
						}
						tv3.setText(Global.int2str(Global.FileLogDistance));
					}
				});
		// --- END LOG DISTANCE ---

		// ---END LOG2FILE---------------------------------------------------

		// ---TRACK_LINE_REDUCTION_FACTOR---
		tv1 = (TextView) findViewById(R.id.cfg_tracklinerf2);
		tv1.setText(Global.int2str(Global.UserTrackPointReductionFactor));
		findViewById(R.id.cfg_tracklinerf3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reduction factor stays between 1 and 50, one unit per tap.
						Global.UserTrackPointReductionFactor++;
						if (Global.UserTrackPointReductionFactor > 50) {
							Global.UserTrackPointReductionFactor = 50;
						}
						tv1.setText(Global.int2str(Global.UserTrackPointReductionFactor));
					}
				});
		findViewById(R.id.cfg_tracklinerf4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.UserTrackPointReductionFactor--;
						if (Global.UserTrackPointReductionFactor < 1) {
							Global.UserTrackPointReductionFactor = 1;
						}
						tv1.setText(Global.int2str(Global.UserTrackPointReductionFactor));
					}
				});
		// --- END TRACK_LINE_REDUCTION_FACTOR ---

	}
}
