package VelreLia.Main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker dialog: hue on a vertical bar, saturation (left to right) and value (top to
 * bottom) in a square, the old and the new colour side by side. OK hands the new colour, opaque,
 * to the listener; Cancel, back or a touch outside only call onCancel.
 */
public class AmbilWarnaDialog2 {
	public interface OnAmbilWarna2Listener {
		void onCancel(AmbilWarnaDialog2 dialog);

		void onOk(AmbilWarnaDialog2 dialog, int color);
	}

	final AlertDialog dialog;
	final float[] hsv = new float[3];
	final float side;	// square side and hue bar height in pixels (240dp)
	int color;
	View viewHue, panah, keker, warnaBaru;
	ColorSquare viewKotak;

	public AmbilWarnaDialog2(Context context, int color, final OnAmbilWarna2Listener listener) {
		// Alpha may be 0 (waypoint and track colours); the picker always works on the opaque colour.
		this.color = color | 0xFF000000;
		Color.colorToHSV(this.color, hsv);
		side = 240 * context.getResources().getDimension(R.dimen.ambilwarna_satudp);

		View v = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog2, null);
		viewKotak = (ColorSquare) v.findViewById(R.id.ambilwarna_viewKotak);
		viewHue = v.findViewById(R.id.ambilwarna_viewHue);
		panah = v.findViewById(R.id.ambilwarna_panah);
		keker = v.findViewById(R.id.ambilwarna_keker);
		warnaBaru = v.findViewById(R.id.ambilwarna_warnaBaru);
		v.findViewById(R.id.ambilwarna_warnaLama).setBackgroundColor(this.color);
		viewHue.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 }));

		viewHue.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent e) {
				hsv[0] = 360 - 360 * clamp(e.getY()) / side;
				if (hsv[0] >= 360)
					hsv[0] = 0;
				update();
				return true;
			}
		});
		viewKotak.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent e) {
				hsv[1] = clamp(e.getX()) / side;
				hsv[2] = 1 - clamp(e.getY()) / side;
				update();
				return true;
			}
		});
		place();

		dialog = new AlertDialog.Builder(context).setView(v)
				.setPositiveButton(rs.rs(context.getString(R.string.ambilwarna_ok)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (listener != null)
							listener.onOk(AmbilWarnaDialog2.this, AmbilWarnaDialog2.this.color);
					}
				})
				.setNegativeButton(rs.rs(context.getString(R.string.ambilwarna_cancel)), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (listener != null)
							listener.onCancel(AmbilWarnaDialog2.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						if (listener != null)
							listener.onCancel(AmbilWarnaDialog2.this);
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}

	float clamp(float p) {
		return Math.max(0, Math.min(side, p));
	}

	void update() {
		color = Color.HSVToColor(hsv);
		place();
	}

	/** Moves the cursors to the current hue, saturation and value; shows the new colour. */
	void place() {
		viewKotak.setHue(hsv[0]);
		panah.setTranslationY(side - hsv[0] * side / 360 - panah.getLayoutParams().height / 2f);
		keker.setTranslationX(hsv[1] * side - keker.getLayoutParams().width / 2f);
		keker.setTranslationY((1 - hsv[2]) * side - keker.getLayoutParams().height / 2f);
		warnaBaru.setBackgroundColor(color);
	}
}
