package VelreLia.Main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/value square of AmbilWarnaDialog2 (ambilwarna_viewKotak): white to the full hue
 * from left to right, darkened to black from top to bottom.
 */
public class ColorSquare extends View {
	private final Paint paint = new Paint();
	private float hue;

	public ColorSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setHue(float hue) {
		this.hue = hue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[] { hue, 1, 1 }),
				Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(new LinearGradient(0, 0, 0, h, 0, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, h, paint);
	}
}
