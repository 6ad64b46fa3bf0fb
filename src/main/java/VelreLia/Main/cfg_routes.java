/*
 * Builds a settings screen for route display whose controls read and write static fields on Global
 * directly, so each tap changes the live setting with no separate apply step. onCreate first
 * passes the title and each label through rs.rs. It then seeds each control from its Global field
 * and attaches a listener. Colour buttons open an AmbilWarnaDialog2 and mirror the chosen colour
 * into a swatch ImageView, paired plus/minus views step a number within fixed limits and refresh
 * its TextView, and checkboxes copy their checked state. onStop and onDestroy hand the changed
 * fields to MySettings for saving.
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

public class cfg_routes extends Activity {
	Context this2;
	String color = "255,255,000,000";
	/**
	 * Swatch and value views are kept as fields so the click listeners created in onCreate can
	 * refresh them after changing a Global value.
	 */
	ImageView iv1 = null;
	ImageView iv2 = null;
	ImageView iv3 = null;
	ImageView iv4 = null;
	TextView tv1 = null;
	TextView tv2 = null;
	TextView tv3 = null;
	TextView tv4 = null;
	TextView tv5 = null;

	/**
	 * Saves configuration and current state each time the screen stops, so values changed by the
	 * listeners below are written out even if the activity is never destroyed; onDestroy repeats
	 * both calls.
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
		setContentView(R.layout.cfg_routes);

		// Each label is read back from the layout, cast to String and replaced by the result of
		// rs.rs; the cast needs the layout text to be a plain String, otherwise it throws
		// ClassCastException.
		setTitle(rs.rs((String) this.getTitle()));

		Button cb1 = (Button) findViewById(R.id.cfg_rwp_color);
		cb1.setText(rs.rs((String) cb1.getText()));

		TextView ctv1 = (TextView) findViewById(R.id.cfg_rwp_size);
		ctv1.setText(rs.rs((String) ctv1.getText()));

		CheckBox tc1 = (CheckBox)findViewById(R.id.cfg_show_rwp_names);
		tc1.setText(rs.rs((String) tc1.getText()));

		TextView ctv2 = (TextView) findViewById(R.id.cfg_rwpname_textsize);
		ctv2.setText(rs.rs((String) ctv2.getText()));

		TextView ctv3 = (TextView) findViewById(R.id.cfg_rline_width);
		ctv3.setText(rs.rs((String) ctv3.getText()));

		Button cb3 = (Button) findViewById(R.id.cfg_rline_color);
		cb3.setText(rs.rs((String) cb3.getText()));

		Button cb4 = (Button) findViewById(R.id.cfg_rlineh_color);
		cb4.setText(rs.rs((String) cb4.getText()));
		
		CheckBox tc2 = (CheckBox)findViewById(R.id.cfg_show_rwp_proximity);
		tc2.setText(rs.rs((String) tc2.getText()));
		
		TextView ctv4 = (TextView) findViewById(R.id.cfg_rprox_width);
		ctv4.setText(rs.rs((String) ctv4.getText()));

		CheckBox tc3 = (CheckBox)findViewById(R.id.cfg_route_check90);
		tc3.setText(rs.rs((String) tc3.getText()));
		
		// ---RTE_WP_COLOR---
		iv1 = (ImageView) findViewById(R.id.cfg_rwp_color2);
		// The swatch starts at the stored colour, and the dialog below opens at that same value.
		iv1.setBackgroundColor(Global.RouteWpColor);

		findViewById(R.id.cfg_rwp_color).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(
								cfg_routes.this,
								Global.RouteWpColor,
								new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
									// Cancelling leaves Global.RouteWpColor and the swatch
									// unchanged.
									public void onCancel(
											AmbilWarnaDialog2 dialog) {
									}

									public void onOk(
											AmbilWarnaDialog2 dialog, int color) {
										// Only OK writes the colour, and the swatch is repainted
										// at once so it matches the stored value.
										Global.RouteWpColor = color;
										iv1.setBackgroundColor(Global.RouteWpColor);
									}
								});
						dialog.show();
					}
				});
		// --- END RTE_WP_COLOR ---

		// ---RTE_WP_SIZE---
		tv1 = (TextView) findViewById(R.id.cfg_rwp_size2);
		tv1.setText(Global.int2str(Global.RouteWpSize));
		findViewById(R.id.cfg_rwp_size3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Steps of one, capped at 50: from 50 a tap gives 51, which is clamped
						// back to 50, so the display never shows a value above the cap after a
						// tap.
						Global.RouteWpSize++;
						if (Global.RouteWpSize > 50) {
							Global.RouteWpSize = 50;
						}
						tv1.setText(Global.int2str(Global.RouteWpSize));
					}
				});
		findViewById(R.id.cfg_rwp_size4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.RouteWpSize--;
						// Lower bound is 3, so from 3 a tap yields 2 and is reset to 3.
						if (Global.RouteWpSize < 3) {
							Global.RouteWpSize = 3;
						}
						tv1.setText(Global.int2str(Global.RouteWpSize));
					}
				});
		// --- END RTE_WP_SIZE ---

		// ---RTE_SHOWNAME---
		CheckBox bShowRwpNames = (CheckBox) findViewById(R.id.cfg_show_rwp_names);
		// toggle() flips whatever checked state the layout declares, so the box appears checked
		// for a true setting only when the layout starts it unchecked.
		if (Global.ShowRouteWpNames) {
			bShowRwpNames.toggle();
		}
		bShowRwpNames.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler reads the state after the click has already flipped it, so
				// Global.ShowRouteWpNames matches what the box shows.
				if (((CheckBox) v).isChecked()) {
					Global.ShowRouteWpNames = true;
				} else {
					Global.ShowRouteWpNames = false;
				}
			}
		});
		// --- END RTE_SHOWNAME ---

		// ---RTE_NAME_TEXTSIZE---
		tv2 = (TextView) findViewById(R.id.cfg_rwpname_textsize2);
		tv2.setText(Global.int2str(Global.RouteWpTextSize));
		findViewById(R.id.cfg_rwpname_textsize3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Name text size shares the 3 to 50 range of the waypoint size.
						Global.RouteWpTextSize++;
						if (Global.RouteWpTextSize > 50) {
							Global.RouteWpTextSize = 50;
						}
						tv2.setText(Global.int2str(Global.RouteWpTextSize));
					}
				});
		findViewById(R.id.cfg_rwpname_textsize4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.RouteWpTextSize--;
						if (Global.RouteWpTextSize < 3) {
							Global.RouteWpTextSize = 3;
						}
						tv2.setText(Global.int2str(Global.RouteWpTextSize));
					}
				});
		// --- END RTE_NAME_TEXTSIZE ---

		// ---RTE_SHOWPROXIMITY---
		CheckBox bShowRwpProximity = (CheckBox) findViewById(R.id.cfg_show_rwp_proximity);
		if (Global.ShowRouteWpProximity) {
			bShowRwpProximity.toggle();
		}
		bShowRwpProximity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					Global.ShowRouteWpProximity = true;
				} else {
					Global.ShowRouteWpProximity = false;
				}
			}
		});
		// --- END RTE_SHOWPROXIMITY ---

		// ---RTE_LINE_WIDTH---
		tv3 = (TextView) findViewById(R.id.cfg_rline_width2);
		tv3.setText(Global.int2str(Global.RouteLineWidth));
		findViewById(R.id.cfg_rline_width3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.RouteLineWidth++;
						if (Global.RouteLineWidth > 50) {
							Global.RouteLineWidth = 50;
						}
						tv3.setText(Global.int2str(Global.RouteLineWidth));
					}
				});
		findViewById(R.id.cfg_rline_width4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.RouteLineWidth--;
						// Line width may go down to 1, lower than the floor of 3 used for waypoint
						// and text sizes.
						if (Global.RouteLineWidth < 1) {
							Global.RouteLineWidth = 1;
						}
						tv3.setText(Global.int2str(Global.RouteLineWidth));
					}
				});
		// --- END RTE_LINE_WIDTH---

		// ---RTE_LINE_COLOR---
		iv2 = (ImageView) findViewById(R.id.cfg_rline_color2);
		// As with the waypoint colour, the line swatch is seeded from Global before its button can
		// be tapped.
		iv2.setBackgroundColor(Global.RouteLineColor);

		findViewById(R.id.cfg_rline_color).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(
								cfg_routes.this,
								Global.RouteLineColor,
								new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
									public void onCancel(
											AmbilWarnaDialog2 dialog) {
									}

									public void onOk(
											AmbilWarnaDialog2 dialog, int color) {
										Global.RouteLineColor = color;
										iv2.setBackgroundColor(Global.RouteLineColor);
									}
								});
						dialog.show();
					}
				});
		// --- END RTE_LINE_COLOR ---

		// ---RTE_LINEh_COLOR---
		iv3 = (ImageView) findViewById(R.id.cfg_rlineh_color2);
		// The highlight colour has its own swatch and dialog, independent of the normal line
		// colour.
		iv3.setBackgroundColor(Global.RouteLineHighlightColor);

		findViewById(R.id.cfg_rlineh_color).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(
								cfg_routes.this,
								Global.RouteLineHighlightColor,
								new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
									public void onCancel(
											AmbilWarnaDialog2 dialog) {
									}

									public void onOk(
											AmbilWarnaDialog2 dialog, int color) {
										Global.RouteLineHighlightColor = color;
										iv3.setBackgroundColor(Global.RouteLineHighlightColor);
									}
								});
						dialog.show();
					}
				});
		// --- END RTE_LINEh_COLOR ---

		// ---RTE_WP_PROX---
		tv5 = (TextView) findViewById(R.id.cfg_rprox_width2);
		tv5.setText(Global.int2str(Global.RouteWpProximity));
		findViewById(R.id.cfg_rprox_width3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Proximity moves in steps of 10 and is capped at 5000; a value that is
						// not a multiple of 10, such as 4995, becomes 5005 and is clamped to 5000.
						Global.RouteWpProximity += 10;
						if (Global.RouteWpProximity > 5000) {
							Global.RouteWpProximity = 5000;
						}
						tv5.setText(Global.int2str(Global.RouteWpProximity));
					}
				});
		findViewById(R.id.cfg_rprox_width4).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.RouteWpProximity -= 10;
						// Floor is 10, not 0: from 15 a tap gives 5, which is raised to 10.
						if (Global.RouteWpProximity < 10) {
							Global.RouteWpProximity = 10;
						}
						tv5.setText(Global.int2str(Global.RouteWpProximity));
					}
				});
		// --- END RTE_WP_PROX ---

		// ---ROUTE_CHECK90---
		CheckBox bRouteCheck90 = (CheckBox) findViewById(R.id.cfg_route_check90);
		if (Global.RouteCheck90) {
			bRouteCheck90.toggle();
		}
		bRouteCheck90.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As with the other checkboxes, the post-click state is written straight into
				// Global.RouteCheck90.
				if (((CheckBox) v).isChecked()) {
					Global.RouteCheck90 = true;
				} else {
					Global.RouteCheck90 = false;
				}
			}
		});
		// --- END ROUTE_CHECK90 ---
	}
}
