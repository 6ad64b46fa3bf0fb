/*
 * Draws the app's screen on a SurfaceView from a background thread and turns touch input into map
 * panning, zooming, page changes and button commands. Other code asks for a repaint through
 * RefreshScreen or RefreshScreenClear, which set a lock-guarded flag. DrawThread.run polls that
 * flag every few milliseconds, also checks for page switches, view-size changes and idle time, and
 * then calls doDraw. doDraw builds each frame in Global.ScreenBmp3, keeps the last finished frame
 * in Global.ScreenBmp4 and copies that to the surface. The ExitPaint flag, raised by scrolls,
 * flings and pinches, cuts a paint short so the previous frame is shown instead of a half-drawn
 * one. Touches go first to a GestureDetector for scroll and fling, then to ScreenTouch, and most
 * state is shared through static fields of Global.
 */
package VelreLia.Main;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

//___________________________________________________________________
public class MainView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Background loop that decides when to repaint and then paints. It reads and writes the
	 * enclosing view's static flags, so it must be the only thread consuming DrawNow.
	 */
	class DrawThread extends Thread {
		private int mX = 0;
		private int mY = 0;
		/**
		 * -1 means no key is held; doKeyDown stores the code and doKeyUp puts -1 back.
		 */
		private int mKeyCode = -1;
		/**
		 * Volatile because surfaceCreated and surfaceDestroyed write it on the UI thread while run
		 * reads it on this thread; without it the loop might not see the stop request, and the
		 * join in surfaceDestroyed could wait forever.
		 */
		private volatile boolean mRun = false;

		/**
		 * Only the holder is kept, and it goes into the enclosing view's mSurfaceHolder field,
		 * which both run and Draw lock; context and handler are ignored.
		 */
		public DrawThread(SurfaceHolder surfaceHolder, Context context, Handler handler) {
			// get handles to some important objects
			mSurfaceHolder = surfaceHolder;
		}

		/**
		 * Must be true before start, because run leaves its loop at once when mRun is false.
		 */
		public void setRunning(boolean b) {
			mRun = b;
		}

		// onKeyDown
		public void doKeyDown(int keyCode, KeyEvent msg) {
			mKeyCode = keyCode;
		}

		// onKeyUp
		public void doKeyUp(int keyCode, KeyEvent msg) {
			mKeyCode = -1;
		}

		/**
		 * Each pass sleeps about 5 ms and bumps four counters that space out slower duties: cc3
		 * fires every 11 passes, cc every 21 and cc4 every 1001. Each pass first takes and clears
		 * the shared DrawNow request. Page changes, a resized view, an idle period or a pending
		 * step-down of the draw level can then raise a local request. Painting happens only if a
		 * request is set and Global.Stopped is false.
		 */
		public void run() {
			int cc = 0;
			int cc2 = 0;
			int cc3 = 0;
			int cc4 = 0;
			// Idle repaint threshold in milliseconds: once Global.lastPaintTime is older than
			// this, the cc3 branch forces a paint unless a drag is in progress, so the screen
			// refreshes roughly every two seconds with no requests.
			int painttime = 1990;
			long msec_old = System.currentTimeMillis();
			FPSTimer mFPSTimer = new FPSTimer(1);
			Canvas c = null;
			while (mRun) {
				Global.Sleep(5);
				if (Global.debug25)
					Global.WriteException("mv 1");
				cc++;
				cc2++;
				cc3++;
				cc4++;
				boolean DrawNow2 = false;
				// The flag is read and cleared under the lock so a RefreshScreen call cannot slip
				// in between the read and the reset and be lost. A request that arrives after the
				// unlock stays set for the next pass.
				DrawNowLock.lock();
				DrawNow2 = DrawNow;
				DrawNow = false;
				DrawNowLock.unlock();
				// Clearing ExitPaint on every pass re-enables full painting. Gesture code raises
				// it to abort the paint in progress, and this reset limits that abort to the
				// current pass.
				setExitPaint(false);

				if (cc4 > 1000) {
					if (Global.debug25)
						Global.WriteException("mv 2");
					cc4 = 0;
					// After the interval the start time is restarted either way. Message 71 goes
					// to Main.messageHandler only while LicenseNagShowing is false, so a showing
					// nag just restarts the timer.
					if (System.currentTimeMillis() - Global.LicenseNagStartTime > 915000) {// 15.25 mins
						Global.LicenseNagStartTime = System.currentTimeMillis();
						if (!LicenseNagShowing)
							Main.messageHandler.sendEmptyMessage(71);
					}
				}

				if (cc3 > 10) {
					if (Global.debug25)
						Global.WriteException("mv 3");
					cc3 = 0;
					// reDoTitle is cleared before message 64 is sent, so each request sends it
					// once, and not before 1000 ms past titleTime.
					if (reDoTitle) {
						if (System.currentTimeMillis() > titleTime + 1000) {
							reDoTitle = false;
							Main.messageHandler.sendEmptyMessage(64);
						}
					}
					if (!Global.StartingUp) {
						if (Global.debug25)
							Global.WriteException("mv 4");
						// check if we needed to go to specific page
						if (Global.NewPageNumber != Global.ActivePageNumber) {
							if (Global.NewPageNumber == -1)
								Global.NewPageNumber = Global.ActivePageNumber;
							Global.ActivePageNumber = Global.NewPageNumber;
							Parameters.GotoPage();
							// A page switch starts at DrawLevel 1, or 3 when Global.MapLoadedType
							// is 3; the lastDrawLevel branch below later steps it down.
							Global.DrawLevel = 1;
							if (Global.MapLoadedType == 3)
								Global.DrawLevel = 3;
							DrawNow2 = true;
							DrawClear = true;
						}
					}
					// only draw if between paints a little
					if (System.currentTimeMillis() > Global.lastPaintTime + painttime) {
						if (Global.debug25)
							Global.WriteException("mv 5");
						if (Global.DrawMapOnly == false)
							DrawNow2 = true;
					}
				}
				if (cc > 20) {
					cc = 0;
					if (Global.debug25)
						Global.WriteException("mv 6");
					// Every 21 passes the view size is compared with lastVw and lastVh. When it
					// changed, or Global.NewParFile is set, the landscape file is loaded for a
					// width/height ratio above 1.2 and the portrait file otherwise. For example,
					// 800x480 gives 1.67 (landscape), while 600x550 gives 1.09 and 480x800 gives
					// 0.6 (portrait). The division is in double, so a height of 0 yields infinity
					// or NaN rather than an exception.
					int mvw = Global.MapView.getWidth();
					int mvh = Global.MapView.getHeight();
					if (!Global.StartingUp)
						if (lastVw != mvw || lastVh != mvh || Global.NewParFile) {
							if (Global.debug25)
								Global.WriteException("mv 7");
							Global.NewParFile = false;
							Parameters.ParViewWidth = mvw;
							Parameters.ParViewHeight = mvh;
							Global.AspectRatio = 1.0 * mvw / mvh;
							if (Global.AspectRatio > 1.2) {
								Parameters.OpenParFile(Global.ParFileLandscape);
							} else {
								Parameters.OpenParFile(Global.ParFilePortrait);
							}
							DrawNow2 = true;
							DrawClear = true;
							lastVw = mvw;
							lastVh = mvh;
						}
				}
				// DrawMap records the level it last used in lastDrawLevel. While that is above 1
				// and no drag is running, each pass requests a paint one level lower after a 50 ms
				// pause. For example, after a level-3 map paint the next pass asks for level 2.
				if (lastDrawLevel > 1 && Global.DrawMapOnly == false) {
					if (Global.debug25)
						Global.WriteException("mv 8");
					Global.DrawLevel = lastDrawLevel - 1;
					Global.Sleep(50);
					DrawNow2 = true;
				}

				// lockCanvas can return null when the surface is not ready, which is why the
				// finally block posts only a non-null canvas. ScreenIsPainting brackets doDraw so
				// WaitForScreen can wait for the paint to end.
				if (DrawNow2 && Global.Stopped == false) {
					if (Global.debug25)
						Global.WriteException("mv 9");
					try {
						c = mSurfaceHolder.lockCanvas(null);
						// Locking the holder serializes this paint with Draw, which synchronizes
						// on the same object.
						synchronized (mSurfaceHolder) {
							try {
								Global.ScreenIsPainting = true;
								if (Global.debug25)
									Global.WriteException("mv 10");
								doDraw(c);
								if (Global.debug25)
									Global.WriteException("mv 11");

								if (Global.debug25)
									Global.WriteException("mv 12");
								Global.ScreenIsPainting = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} finally {
						// do this in a finally so that if an exception is thrown
						// during the above, we don't leave the Surface in an
						// inconsistent state
						if (Global.debug25)
							Global.WriteException("mv 13");
						if (c != null) {
							mSurfaceHolder.unlockCanvasAndPost(c);
						}
					}
				}
			}
		}
	}

	/**
	 * mThread is static, so every MainView shares and returns the one most recently created draw
	 * thread.
	 */
	public DrawThread getThread() {
		return mThread;
	}

	private SurfaceHolder mSurfaceHolder;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	// Remember some things for zooming
	PointF start = new PointF();

	/**
	 * Finger spacing captured when the second finger lands; ACTION_MOVE measures the pinch against
	 * this starting width, not against the previous move.
	 */
	float oldDist = 1f;
	float newDist = 1f;
	private long last_rt_mins = -1;
	/**
	 * View height last used to choose a parameter file. The draw loop checks it together with the
	 * static lastVw; both start at 0, so the first check after layout loads a file.
	 */
	int lastVh = 0;
	/**
	 * Time of the latest button press. A pending hint task compares against this, so a newer press
	 * moves the 1100 ms threshold for any task still waiting.
	 */
	long TimerStart = 0;
	// One timer for the view: its tasks fire 1200 ms after a button press.
	Timer hintTimer = new Timer();

	// ---------------------------------------------------------------------------
	private int w, h;

	/**
	 * Copies the map view size into Parameters, then starts drawing. A Java thread that has ended
	 * cannot be started again, so a TERMINATED thread, as left by surfaceDestroyed, is replaced
	 * with a fresh DrawThread first.
	 */
	@SuppressWarnings("deprecation")
	public void surfaceCreated(SurfaceHolder holder) {
		Parameters.ParViewWidth = Global.MapView.getWidth();
		Parameters.ParViewHeight = Global.MapView.getHeight();

		if (mThread.getState() == Thread.State.TERMINATED) {
			mThread = new DrawThread(holder, getContext(), new Handler());
			mThread.setRunning(true);
			mThread.start();
		} else {
			mThread.setRunning(true);
			mThread.start();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * ExitPaint is raised first so a paint in progress stops at its next check, which shortens the
	 * wait. The join is retried after each interruption, so this returns only once the draw thread
	 * has really ended.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else it might touch the Surface after we return and explode
		setExitPaint(true);
		boolean retry = true;
		mThread.setRunning(false);
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The draw thread only records the key code; the return value is the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		mThread.doKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		mThread.doKeyUp(keyCode, event);
		return super.onKeyUp(keyCode, event);
	}

	public static void StartConfigurationActivity() {
	}

	private static final String TAG = "Touch";
	/**
	 * Read by the draw loop to hold back message 71; it is not set in this class.
	 */
	public static boolean LicenseNagShowing = false;

	/**
	 * Last touch position stored by the gesture listener; onFling uses it for its InMap test.
	 */
	private int x, y;
	private GestureDetector gestureDetector;
	private SimpleGestureListener simpleGestureDetector;
	Vibrator vibrator;

	/**
	 * True from a second-finger touch with the fingers more than 10 px apart until a finger lifts;
	 * ACTION_MOVE changes zoom only while it is set.
	 */
	static boolean pinchZoomMode = false;
	/**
	 * Pinch centre written by midPoint; DrawMap scales the map around this point when pinchScale
	 * is not 1.
	 */
	static int pinchX = 0;
	static int pinchY = 0;
	static int pinchX2 = 0;
	static int pinchY2 = 0;
	/**
	 * DrawMap draws the map unscaled at 1 and otherwise stretches it around pinchX, pinchY by this
	 * factor.
	 */
	static float pinchScale = 1.0f;
	static int pinchZoomNum = 7;
	/**
	 * ZoomNum when the pinch began. ACTION_MOVE zooms only while ZoomNum still equals it, so one
	 * pinch changes zoom by at most one level.
	 */
	static int origZoomNum = 0;
	static int oldZoomNum = 0;

	// ---------------------------------------------------------------------------------
	public MainView(Context context) {
		// The thread is created here but not started; surfaceCreated starts it once the surface
		// exists.
		super(context); // get a handle to the SurfaceHolder and notify that we wish to handle its events
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// create the thread that will do all the drawing
		mThread = new DrawThread(holder, context, new Handler());
		this.setFocusable(true);
		vibrator = (Vibrator) getContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// A single Toast with btn as its view is reused for short notices: callers change btn's
		// text and call Message.show. It appears at the top, 50 px down.
		Message = new Toast(getContext());
		btn = new Button(getContext());
		btn.setPadding(10, 10, 10, 10);
		btn.setText("a");
		Message.setView(btn);
		Message.setDuration(Toast.LENGTH_SHORT);
		Message.setGravity(Gravity.TOP, 0, 50);
		simpleGestureDetector = new SimpleGestureListener();
		gestureDetector = new GestureDetector(context, simpleGestureDetector);
		// The gesture detector goes first; ScreenTouch runs only when it returns false. onScroll
		// and onFling return true and so hide those events from ScreenTouch, while onDown returns
		// false so ScreenTouch still sees each first touch.
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return (gestureDetector.onTouchEvent(event) || ScreenTouch(v,
						event));
			}
		});

		// -----------------------------------------------------------------------------------
	}

	/**
	 * Shared paint for the map overlays drawn by DrawMap; it is reset after use so text settings
	 * do not carry into the next frame.
	 */
	private static Paint vPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// ---------------------------------------------------------------------------------------------
	static DrawThread mThread = null;
	/**
	 * Guards DrawNow, the one-shot repaint request that the draw loop consumes.
	 */
	static ReentrantLock DrawNowLock = new ReentrantLock();
	private static boolean DrawNow = false;
	private static boolean DrawClear = false;

	/**
	 * Polls every 10 ms while a paint is running and gives up after 3000 ms, so callers block for
	 * at most about 3 s.
	 */
	static void WaitForScreen() {
		// wait for screen draw thread to finish
		int kl = 0;
		long waitTime = System.currentTimeMillis();
		while (Global.ScreenIsPainting) {
			kl++;
			Global.Sleep(10);
			if (System.currentTimeMillis() - waitTime > 3000)
				break;
		}

	}

	/**
	 * Only raises the flag, so several calls before the loop's next pass merge into a single
	 * paint; it can be called from any thread.
	 */
	static void RefreshScreen() {
		DrawNowLock.lock();
		DrawNow = true;
		DrawNowLock.unlock();
	}

	static void RefreshScreenClear() {
		DrawNowLock.lock();
		DrawNow = true;
		DrawClear = true;
		DrawNowLock.unlock();
	}

	// ----------------------------------------------------------------------------------
	public void ShowAlertWait() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Global.MapView.getContext());
		String message = rs.rs("Creating Page - Please wait .....");
		builder.setMessage(message).setCancelable(false)
				.setNegativeButton(rs.rs("Close Application"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		try {
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------------------------------
	static Toast Message = null;
	public static boolean ExitPaint = false;
	/**
	 * Time of the last "Turn off GPS Tracking to Scroll" notice; scroll and fling show it at most
	 * once per 2500 ms.
	 */
	static long lastScrollMessageTime = 0;
	static TextView textView1 = null;
	static Button btn = null;

	/**
	 * Sets ExitPaint and cLib's copy together. Every write to ExitPaint in this class goes through
	 * here, so the two never differ.
	 */
	static void setExitPaint(boolean flag) {
		ExitPaint = flag;
		cLib.setExitPaint(flag);
	}

	// ----------------------------------------------------------------------------------
	static boolean reDoTitle = false;
	/**
	 * Paired with reDoTitle: the draw loop waits until 1000 ms past this time before sending
	 * message 64.
	 */
	static long titleTime = 0;
	/**
	 * Level used by the last DrawMap paint; the draw loop steps DrawLevel down from it.
	 */
	static int lastDrawLevel = 1;
	static int lastVw = 0;

	// ----------------------------------------------------------------------------------

	class FPSTimer
	// using System.currentTimeMillis()
	{
		/**
		 * Time of the previous elapsed call. It is not advanced by the sleep inside elapsed, so
		 * the next call counts the sleep as elapsed time.
		 */
		private long mCur; // variable for System.currentTimeMillis()
		private double mSecTiming; // accumulate timing (sec)
		private double mSecPerFrame; // frequency (sec/frame)
		private int mFPS;

		/**
		 * A rate of 0 makes the frame period infinite in double arithmetic rather than throwing.
		 */
		public FPSTimer(int fps) {
			mFPS = fps;
			reset();
		}

		public void reset() {
			mSecPerFrame = 1.0 / mFPS; // reset variables
			mCur = System.currentTimeMillis();
			mSecTiming = 0f;
		}

		/**
		 * Adds the real time since the last call and subtracts one frame period. Ahead of schedule
		 * it sleeps off the difference and returns true; behind by up to one frame it returns
		 * false; further behind it resets and returns true. At 1 fps, a call 400 ms after the last
		 * gives 0.4 - 1.0 = -0.6, so it sleeps 600 ms. A call 1.5 s after a reset gives 0.5 and
		 * returns false.
		 */
		public boolean elapsed() {
			boolean retVal = true;
			long next = System.currentTimeMillis();
			long passage_time = next - mCur;
			mCur = next;
			mSecTiming += passage_time / 1000.0D;
			mSecTiming -= mSecPerFrame; // minus frame time
			if (mSecTiming > 0D)
			{
				if (mSecTiming > mSecPerFrame) {
					// more than a frame behind, reset
					reset();
				} else
					retVal = false;
			} else {
				try {
					Thread.sleep((long) (-mSecTiming * 1000));
				} catch (InterruptedException ie) {
				}
			}
			return retVal;
		}
	}

	// ----------------------------------------------------------------------------------------
	public void Draw() {
		Canvas c = null;
		try {
			c = mSurfaceHolder.lockCanvas(null);
			synchronized (mSurfaceHolder) {
				doDraw(c);
			}
		} finally {
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
			if (c != null) {
				mSurfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	protected void doDraw(Canvas SVcanvas) {

		if (Global.Stopped)
			return;

		try {
			Global.lastPaintTime = System.currentTimeMillis();;
					
			if (Global.SplashBmp != null) {
				DrawSplash(SVcanvas);
				return;
			}

			long ttt = System.currentTimeMillis();
			// --------------------------------------------------------------------------------------
			// setup bitmap buffers
			int mvw = Global.MapView.getWidth();
			int mvh = Global.MapView.getHeight();

			// Both buffers are copied to the surface at 0,0 without scaling, so each is rebuilt
			// whenever its size differs from the view.
			if (Global.ScreenBmp3 == null || Global.ScreenBmp3.getWidth() != mvw || Global.ScreenBmp3.getHeight() != mvh) {
				if (Global.ScreenBmp3 != null)
					Global.freeBitmap(Global.ScreenBmp3);
				Global.ScreenBmp3 = Bitmap.createBitmap(mvw, mvh, Bitmap.Config.RGB_565);
				DrawClear = true;
			}

			if (Global.ScreenBmp4 == null || Global.ScreenBmp4.getWidth() != mvw || Global.ScreenBmp4.getHeight() != mvh) {
				if (Global.ScreenBmp4 != null)
					Global.freeBitmap(Global.ScreenBmp4);
				Global.ScreenBmp4 = Bitmap.createBitmap(mvw, mvh, Bitmap.Config.RGB_565);
				DrawClear = true;
			}

			// ----------------------------------------------------------------------------------------
			// Start drawing screen bitmap
			Canvas canvas = new Canvas(Global.ScreenBmp3);

			// clear background to background color before we start drawing on it
			if (Global.DrawMapOnly == false) {
				DrawClear = false;
				DrawClear(canvas);
			}

			// Here the map is drawn directly only in drag mode, and only when cLib.PageHasMap
			// returns 1 for the active page.
			if (Global.DrawMapOnly && cLib.PageHasMap(Global.ActivePageNumber) == 1) {
				DrawMap(canvas);
			}

			// Draw parameters in the screen Bitmap
			Parameters.DrawParameters(canvas);

			// draw map move control (arrows on screen)
			if (ExitPaint == false) {
				DrawMapMoveControl(canvas);
			}

			// draw new Route toolbar
			if (ExitPaint == false) {
				DrawRouteCreateToolbar(canvas);
			}

			// draw extra menu bar
			if (ExitPaint == false) {
				DrawMenubar(canvas);
			}

			// Draw screen Bitmap to buffer
			if (ExitPaint) {
				canvas.drawBitmap(Global.ScreenBmp4, 0, 0, null);
			} else {
				Canvas canvas4 = new Canvas(Global.ScreenBmp4);
				canvas4.drawBitmap(Global.ScreenBmp3, 0, 0, null);
			}

			SVcanvas.drawBitmap(Global.ScreenBmp4, 0, 0, null);

			// ----------------------------------------------------------------------------------------

			// calc time taken to paint map
			Global.PaintTime = System.currentTimeMillis() - ttt;
		} finally {
		}
	}

	// ---------------------------------------------------------------------------------------------
	protected void ClearSurfaceCanvas(Canvas canvas) {
		Paint p = new Paint();
		int c = Global.PageBackgroundColor;
		float vw = Global.MapView.getWidth();
		float vh = Global.MapView.getHeight();

		p.setColor(c);
		p.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, vw, vh, p);
	}

	// ---------------------------------------------------------------------------------------------
	protected static void DrawClear(Canvas canvas) {
		Paint p = new Paint();
		int c = Global.PageBackgroundColor;
		float vw = Global.MapView.getWidth();
		float vh = Global.MapView.getHeight();

		p.setColor(c);
		p.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, vw, vh, p);
	}

	// -------------------------------------------------------------------------------------------------
	protected void DrawSplash(Canvas canvas) {
		Paint p = new Paint();

		if (Global.SplashBmp != null) {
			DrawClear(canvas);
		} else {
			return;
		}

		int th;
		int ww;

		int vw = Global.MapView.getWidth();
		int vh = Global.MapView.getHeight();

		int sbw, sbh;
		if (Global.SplashBmp != null) {
			sbw = Global.SplashBmp.getWidth();
			sbh = Global.SplashBmp.getHeight();

			// draw background color
			p.setARGB(255, 255, 255, 255);
			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true);

			p.setARGB(255, 0, 0, 0);
			canvas.drawRect(0, 0, vw, vh, p);

			p.setARGB(255, 100, 100, 100);

			Rect sr = new Rect();
			Rect dr = new Rect();

			sr.left = 0;
			sr.top = 0;
			sr.right = sbw;
			sr.bottom = sbh;

			dr.left = 0;
			dr.top = 0;
			dr.right = vw;
			dr.bottom = vh;

			if (Global.SplashBmp != null) {
				// Tiles start at multiples of the bitmap size until the next start lies beyond the
				// view, capped at 10 per direction. With a 200x150 tile on a 480x320 view, columns
				// start at 0, 200 and 400, and rows at 0, 150 and 300.
				for (int y = 0; y < 10; y++) {
					if (sbh * y > vh) {
						break;
					}
					for (int x = 0; x < 10; x++) {
						if (sbw * x > vw) {
							break;
						}
						if (Global.SplashBmp != null) {
							canvas.drawBitmap(Global.SplashBmp, sbw * x, sbh * y, p);
						}
					}
				}

				// add VelreLia for Android
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.gps3, options);

				p.setARGB(255, 0, 0, 0);
				canvas.drawBitmap(bmp, vw - bmp.getWidth(), 0, null);

				// add Android bottom right
				BitmapFactory.Options options1 = new BitmapFactory.Options();
				options1.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bmp1 = BitmapFactory.decodeResource(getResources(), R.drawable.android_sh, options1);
				p.setARGB(255, 0, 0, 0);
				// Placed 70 and 60 units from the right and bottom edges, scaled by
				// Global.Density.
				canvas.drawBitmap(bmp1, vw - (70 * Global.Density), vh - (60 * Global.Density), null);

				int splashX = 20;
				int splashY = 70;

				p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				p.setTextSize(35);
				th = Global.TextHeight(p, "Op");
				p.setARGB(255, 255, 255, 255);
				canvas.drawText("VelreLia", splashX, splashY, p);
				p.setARGB(255, 255, 255, 255);
				p.setTextSize(20);
				int tw = Global.TextWidth(p, "for");
				canvas.drawText("for", 30, splashY + th + 3, p);
				p.setARGB(255, 0, 155, 0);
				p.setTextSize(25);
				canvas.drawText("ANDROID", tw + 30 + 6, splashY + th + 4, p);

				// overwritten below
				splashX = vw / 2 - sbw / 2;
				if (vw > 470)
					splashX = vw - sbw - 25;
				if (vw > 590)
					splashX = vw - sbw - 70;
				if (vw > 790)
					splashX = vw - sbw - 80;
				if (vw > 1000)
					splashX = vw - sbw - 170;
				splashY = vh - 35 - sbh;
				if (vh > 400)
					splashY = vh - 20 - sbh;
				if (vh > 500)
					splashY = vh - 40 - sbh;

				p.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				splashX = 20;
				splashY = Global.MapView.getHeight() - 120;

				p.setARGB(255, 200, 200, 200);
				p.setTextSize(14);
				th = Global.TextHeight(p, "Op");
				// Each translator name is appended with " , " only when non-empty. Each credit
				// line is drawn only if its text is non-empty, the lines spaced one text height
				// plus 4 px apart.
				String tname = Global.transName1;
				if (Global.transName2.length() > 0)
					tname = tname + " , " + Global.transName2;
				if (Global.transName3.length() > 0)
					tname = tname + " , " + Global.transName3;

				if (Global.transLanguageName.length() > 0)
					canvas.drawText(rs.rs("Language") + " : " + Global.transLanguageName, splashX, splashY, p);
				if (tname.length() > 0)
					canvas.drawText(rs.rs("Translated by") + " : " + tname, splashX, splashY + 4 + th, p);
				if (Global.transVersion.length() > 0)
					canvas.drawText(rs.rs("Translation Version") + " : " + Global.transVersion, splashX, splashY + 8 + th
							+ th, p);

				p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				p.setTextSize(12);
				p.setARGB(255, 255, 255, 255);
				ww = 5;
				canvas.drawText(Global.StartMessage, ww, vh - 20, p);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	protected static void DrawMap(Canvas canvas) {
		Paint paint = new Paint();
		try {
			if (Global.MapLoadedType < 1) {
				int vw = Global.wMapWidth2;
				int vh = Global.wMapHeight2;
				// no maps
				paint.setARGB(255, 255, 255, 255);
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);
				canvas.drawRect(Global.wMapX, Global.wMapY, Global.wMapX + vw, Global.wMapY + vh, paint);

				paint.setTextSize(20f);
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				paint.setARGB(255, 0, 0, 0);
				int twa1 = Global.TextWidth(paint, rs.rs(rs.NoMapImage));
				canvas.drawText(rs.rs(rs.NoMapImage), Global.wMapX + (vw - twa1) / 2, Global.wMapY + vh / 2 - 70, paint);
			} else {

				int vw = Global.MapView.getWidth();
				int vh = Global.MapView.getHeight();
				int CanvasTop = 0;

				Global.MapView.getTop();

				Parameters.ParViewWidth = vw;
				Parameters.ParViewHeight = vh;

				Global.sw = canvas.getWidth();
				Global.sh = canvas.getHeight();

				Global.CanvasTop = CanvasTop;

				// deltaX and deltaY hold the map centre inside the buffer; DrawMapMoveControl and
				// DrawRouteCreateToolbar position their buttons from them.
				Global.deltaX = (Global.wMapWidth2) / 2;
				Global.deltaY = (Global.wMapHeight2) / 2;

				// Perspective Drawing init
				// calc wide and high
				int mw = Global.wMapWidth2;
				int mh = Global.wMapHeight2;

				// With perspective the buffer grows by Global.ppf. For example, a 400x300 window
				// with ppf 1.5 gives a 600x450 buffer centred at 300,225, which RenderPerspective
				// later reduces to the window size.
				if (Global.DrawPerspective2()) {
					Global.deltaX = (int) (mw * Global.ppf / 2.0);
					Global.deltaY = (int) (mh * Global.ppf / 2.0);
					mw = (int) (mw * Global.ppf);
					mh = (int) (mh * Global.ppf);
				}

				// -----------------------------------------------------------------------------

				// resize Global.MapImageBmp buffer bitmap if needed
				if (Global.MapImageBmp == null || Global.MapImageBmp.getWidth() != mw || Global.MapImageBmp.getHeight() != mh) {
					// free memory if allocated
					if (Global.MapImageBmp != null)
						Global.freeBitmap(Global.MapImageBmp);
					Global.MapImageBmp = Bitmap.createBitmap(mw, mh, Bitmap.Config.RGB_565);
				}

				// Draw border if screen mode only
				if (Global.DrawMapOnly == false) {
					int bx1 = Global.bMapX;
					int by1 = Global.bMapY;
					int bx2 = Global.bMapX + Global.bMapWidth2;
					int by2 = Global.bMapY + Global.bMapHeight2;
					paint.setColor((int) Global.MapBorderColor);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(bx1, by1, bx2, by2, paint);
				}

				// Go to GPS position on map
				if (ExitPaint == false) {
					Gps.getMapCxCy(Global.GpsLat, Global.GpsLon, Global.GpsTrueHeading);

					Global.CalcSchScv2(1);
					int scx = Global.sch;
					int scy = Global.scv;

					if (ExitPaint == false) {
						// Draw map from file to buffer bitmap
						lastDrawLevel = Global.DrawLevel;
						// lastDrawLevel is recorded before the fetch so the draw loop steps down
						// from the level actually requested here.
						Global.GetImageBmp(scx, scy, Global.sFactorX[Global.ZoomNum], Global.DrawLevel);

						if (ExitPaint == false) {
							// Draw map on canvas using buffer bitmap with or without perspective
							Canvas canvas1 = new Canvas(Global.MapImageBmp);

							// draw extras unless only sliding map
							if (Global.DrawMapOnly == false) {
								if (Global.ShowUserTracks) {
									TrackUnit.DrawUserTracks(canvas1, vPaint);
								}
								if (Global.ShowTrackTail) {
									TrackUnit.DrawTrackTail(canvas1, vPaint);
								}
								wpUnit.DrawWaypoints(canvas1, vPaint);
								rt2Unit.DrawRoute(canvas1, vPaint);
							}

							if (ExitPaint == false) {
								PaintScreen.DrawScale(canvas1, vPaint);

								// draw extras unless only sliding map
								if (Global.DrawMapOnly == false) {
									PaintScreen.DrawPointerNavLine(canvas1, vPaint);
									PaintScreen.DrawPointer(canvas1, vPaint);

									RangeRings.DrawRangeRings(canvas1, vPaint);
								}

								if (ExitPaint == false) {
									if (Global.DrawPerspective2()) {
										Global.RenderPerspective(Global.MapImageBmp.getWidth(), Global.MapImageBmp.getHeight(), Global.wMapWidth2, Global.wMapHeight2);
									}

									if (ExitPaint == false) {
										// draw map bitmap on screen bitmap
										vPaint.setAntiAlias(true);
										// The scaled path keeps the buffer point under pinchX,
										// pinchY fixed. With pinchX 200 and scale 1.5, the left
										// edge is 200 - 300 = -100, and buffer x 200 lands at -100
										// + 300 = 200. This path ignores wMapX and wMapY and
										// clears the whole canvas first.
										if (pinchScale == 1) {
											canvas.drawBitmap(Global.MapImageBmp, Global.wMapX, Global.wMapY, null);
										} else {
											Rect sr = new Rect();
											Rect dr = new Rect();

											sr.left = 0;
											sr.top = 0;
											sr.right = Global.MapImageBmp.getWidth();
											sr.bottom = Global.MapImageBmp.getHeight();

											dr.left = pinchX-(int) (pinchX * pinchScale);
											dr.top = pinchY-(int) (pinchY * pinchScale);
											dr.right = dr.left + (int) (Global.MapImageBmp.getWidth() * pinchScale);
											dr.bottom = dr.top + (int) (Global.MapImageBmp.getHeight() * pinchScale);

											DrawClear(canvas);
											canvas.drawBitmap(Global.MapImageBmp, sr, dr, null);
				
											vPaint.setStyle(Paint.Style.FILL);
											vPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
											vPaint.setTextSize(45);
											vPaint.setARGB(255,0,0,0);
											// Zoom readout as 100 divided by the current scale
											// factor; a factor of 4 shows 25.
											double z=100.0/Global.sFactorX[Global.ZoomNum]; 
											String sss = Global.f2strfixed(z,1);
											canvas.drawText(sss, 10, 50, vPaint);
										}
										vPaint.reset();									
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------------------------------
	protected void DrawMapMoveControl(Canvas canvas) {
		if (Global.TrackingGps)
			return;
		if (Global.DrawMapMoveControl == false)
			return;
		if (cLib.PageHasMap(Global.ActivePageNumber) == 1 && Global.DrawMapOnly == false) {
			int mx = Global.wMapX;
			int my = Global.wMapY;
			int db = (int) (50 * Global.Density);

			Global.bR1x = (Global.deltaX + db) + mx;
			Global.bR1y = (Global.deltaY + 0) + my;
			Global.bR2x = (Global.deltaX + (db * 2)) + mx;
			Global.bR2y = (Global.deltaY + 0) + my;

			Global.bL1x = (Global.deltaX - db) + mx;
			Global.bL1y = (Global.deltaY + 0) + my;
			Global.bL2x = (Global.deltaX - (db * 2)) + mx;
			Global.bL2y = (Global.deltaY + 0) + my;

			Global.bU1x = (Global.deltaX + 0) + mx;
			Global.bU1y = (Global.deltaY - db) + my;
			Global.bU2x = (Global.deltaX + 0) + mx;
			Global.bU2y = (Global.deltaY - (db * 2)) + my;

			Global.bD1x = (Global.deltaX + 0) + mx;
			Global.bD1y = (Global.deltaY + db) + my;
			Global.bD2x = (Global.deltaX + 0) + mx;
			Global.bD2y = (Global.deltaY + (db * 2)) + my;

			canvas.drawBitmap(Global.bR1, Global.bR1x - Global.bR1.getWidth() / 2, Global.bR1y - Global.bR1.getHeight() / 2, null);
			canvas.drawBitmap(Global.bR2, Global.bR2x - Global.bR2.getWidth() / 2, Global.bR2y - Global.bR2.getHeight() / 2, null);

			canvas.drawBitmap(Global.bL1, Global.bL1x - Global.bL1.getWidth() / 2, Global.bL1y - Global.bL1.getHeight() / 2, null);
			canvas.drawBitmap(Global.bL2, Global.bL2x - Global.bL2.getWidth() / 2, Global.bL2y - Global.bL2.getHeight() / 2, null);

			canvas.drawBitmap(Global.bU1, Global.bU1x - Global.bU1.getWidth() / 2, Global.bU1y - Global.bU1.getHeight() / 2, null);
			canvas.drawBitmap(Global.bU2, Global.bU2x - Global.bU2.getWidth() / 2, Global.bU2y - Global.bU2.getHeight() / 2, null);

			canvas.drawBitmap(Global.bD1, Global.bD1x - Global.bD1.getWidth() / 2, Global.bD1y - Global.bD1.getHeight() / 2, null);
			canvas.drawBitmap(Global.bD2, Global.bD2x - Global.bD2.getWidth() / 2, Global.bD2y - Global.bD2.getHeight() / 2, null);

		}
	}

	// ---------------------------------------------------------------------------------------------
	protected void DrawRouteCreateToolbar(Canvas canvas) {
		if (Global.TrackingGps)
			return;
		if (Global.DrawRouteCreateToolbar == false)
			return;
		if (cLib.PageHasMap(Global.ActivePageNumber) == 1 && Global.DrawMapOnly == false) {
			int db = Global.bARW.getWidth();
			int mx = Global.wMapX;
			int my = Global.wMapY;

			int sx, sy;
			if (Global.wMapWidth2 < db * 7 + 8) {
				sx = mx + (int) (Global.deltaX - db * 2.5);
				sy = my + (int) ((20 * Global.Density) + db / 4);

				Global.bARWx = sx;
				Global.bARWy = sy;
				Global.bIRWx = db * 1 + sx;
				Global.bIRWy = sy;
				Global.bSRWx = db * 2 + sx;
				Global.bSRWy = sy;
				Global.bSRx = db * 3 + sx;
				Global.bSRy = sy;
				Global.bCRx = db * 4 + sx;
				Global.bCRy = sy;
				Global.bMMVx = db * 5 + sx;
				Global.bMMVy = sy;
				Global.bRQx = db * 5 + sx;
				Global.bRQy = sy + db;
			} else {
				sx = mx + (int) (Global.deltaX - db * 3.0);
				sy = my + (int) ((20 * Global.Density) + db / 4);

				Global.bARWx = sx;
				Global.bARWy = sy;
				Global.bIRWx = db * 1 + sx;
				Global.bIRWy = sy;
				Global.bSRWx = db * 2 + sx;
				Global.bSRWy = sy;
				Global.bSRx = db * 3 + sx;
				Global.bSRy = sy;
				Global.bCRx = db * 4 + sx;
				Global.bCRy = sy;
				Global.bMMVx = db * 5 + sx;
				Global.bMMVy = sy;
				Global.bRQx = db * 6 + sx;
				Global.bRQy = sy;
			}
			canvas.drawBitmap(Global.bARW, Global.bARWx - (Global.bARW.getWidth() / 2), Global.bARWy - (Global.bARW.getHeight() / 2), null);
			canvas.drawBitmap(Global.bIRW, Global.bIRWx - (Global.bIRW.getWidth() / 2), Global.bIRWy - (Global.bIRW.getHeight() / 2), null);
			canvas.drawBitmap(Global.bSRW, Global.bSRWx - (Global.bSRW.getWidth() / 2), Global.bSRWy - (Global.bSRW.getHeight() / 2), null);
			canvas.drawBitmap(Global.bSR, Global.bSRx - (Global.bSR.getWidth() / 2), Global.bSRy - (Global.bSR.getHeight() / 2), null);
			canvas.drawBitmap(Global.bCR, Global.bCRx - (Global.bCR.getWidth() / 2), Global.bCRy - (Global.bCR.getHeight() / 2), null);
			canvas.drawBitmap(Global.bMMV, Global.bMMVx - (Global.bMMV.getWidth() / 2), Global.bMMVy - (Global.bMMV.getHeight() / 2), null);
			canvas.drawBitmap(Global.bRQ, Global.bRQx - (Global.bRQ.getWidth() / 2), Global.bRQy - (Global.bRQ.getHeight() / 2), null);
		}
	}

	// ---------------------------------------------------------------------------------------------
	protected void DrawMenubar(Canvas canvas) {
		if (Global.Drawmenubar == false)
			return;
		Paint p = new Paint();
		int mbx1, mbx2, mbw1, mbw2;

												int mx, my ;
												float vw;
												float vh;

												if (Global.wMapWidth2 < 200) {
												mx = 0;
												my = 0;
												vw = Global.MapView.getWidth();
												vh = Global.MapView.getHeight();
												
												} else {
												mx = Global.wMapX;
												my = Global.wMapY;
												vw = Global.wMapWidth2;
												vh = Global.wMapHeight2;
														
												}
														
												Global.MapView.getTop();
										
												// The button step is a fifth of the width, capped at
												// 58, then scaled by density. On a 480 px view at
												// density 1.5: 96 becomes 58, then 87, so each panel
												// is 174 px wide and the right panel starts at 306.
												float dx = vw / 5.0f;
												if (dx > 58) {
												dx = 58;
												}
				

			dx = (int) (dx * Global.Density);
			mbw1 = (int) (2 * dx);
			mbx1 = 0;
			mbw2 = (int) (2 * dx);
			mbx2 = (int) (vw - mbw2);

											
												float dy = vh - (int) (50 * Global.Density) + my;

												p.setAntiAlias(true);
												p.setStyle(Paint.Style.FILL);
													// The colour is read back after each setARGB to get
													// packed values for a top-to-bottom gradient from
													// alpha 190 to alpha 90.
													p.setARGB(190, 57, 129, 155);
													int c1=p.getColor();
													p.setARGB(90, 57, 129, 155);
													int c2=p.getColor();
													
										
												RectF r = new RectF();
												int x = 5; 
												r.left = 5;
												r.right = mbw1 + x;
												r.top = vh - 50 - x;
												r.bottom = vh - x ;
												
												r.left = mbx2 - 3;
												r.right = vw-3;
													
												Rect ri=new Rect();
												x = (int) (5 * Global.Density);
												ri.left = mbx1+x+mx;
												ri.right = mbw1+x+mx;
												ri.top = (int) (vh - (int) (50 * Global.Density) - x+my);
												ri.bottom = (int) (vh - x+my);
												
												int[] DayColors = {c1, c2};
												GradientDrawable g1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, DayColors);
												g1.setCornerRadius(10);
												g1.setBounds(ri.left, ri.top, ri.right, ri.bottom);
												g1.draw(canvas);

												ri.left = mbx2 - (int) (3 * Global.Density)+mx;
												ri.right = (int) (vw - (int) (3 * Global.Density)+mx);

												int[] DayColors2 = {c1, c2};
												GradientDrawable g2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, DayColors2);
												g2.setCornerRadius((int) (10 * Global.Density));
												g2.setBounds(ri.left, ri.top, ri.right, ri.bottom);
												g2.draw(canvas);

												if (ExitPaint == false) {
												
												
												// Config and GPS tracking go one step apart on the
												// left panel, previous and next page two steps and
												// one step in from the right edge. Centres are
												// stored in Global, and the highlight is drawn
												// behind the tracking button while tracking is on.
												Global.bConfigX=mx+x+0+Global.bGpsTracking.getWidth() / 2 ;
												Global.bConfigY=-x+dy+Global.bGpsTracking.getHeight() / 2;
												Global.bGpsTrackingX=mx+x+1.0f*dx+Global.bGpsTracking.getWidth() / 2 ;
												Global.bGpsTrackingY=-x+dy+Global.bGpsTracking.getHeight() / 2;
														Global.bPrevPageX=mx+x+vw-2.0f*dx+Global.bPrevPage.getWidth() / 2 ;
														Global.bPrevPageY=-x+dy+Global.bPrevPage.getHeight() / 2;
														Global.bNextPageX=mx+x+vw-dx+Global.bPrevPage.getWidth() / 2 ;
														Global.bNextPageY=-x+dy+Global.bPrevPage.getHeight() / 2;
										
	
												if (ExitPaint == false) {
													canvas.drawBitmap(Global.bConfig, Global.bConfigX-Global.bConfig.getWidth() / 2,
															Global.bConfigY-Global.bConfig.getHeight() / 2, null);
													if (Global.TrackingGps) {
														canvas.drawBitmap(Global.bHighlightmb, Global.bGpsTrackingX-Global.bHighlightmb.getWidth() / 2,
																Global.bGpsTrackingY-Global.bHighlightmb.getHeight() / 2, null);
													}
													canvas.drawBitmap(Global.bGpsTracking, Global.bGpsTrackingX-Global.bGpsTracking.getWidth() / 2,
														Global.bGpsTrackingY-Global.bGpsTracking.getHeight() / 2, null);
											
												
													canvas.drawBitmap(Global.bPrevPage, Global.bPrevPageX-Global.bPrevPage.getWidth() / 2, 
															Global.bPrevPageY-Global.bPrevPage.getHeight() / 2, null);
													canvas.drawBitmap(Global.bNextPage, Global.bNextPageX-Global.bNextPage.getWidth() / 2, 
															Global.bNextPageY-Global.bNextPage.getHeight() / 2, null);
												}
		}
	}

	// ---------------------------------------------------------------------------------------------
	boolean InMap(int x, int y) {
		if (cLib.PageHasMap(Global.ActivePageNumber) == 0) {
			return false;
		}
		if (x >= Global.wMapX	&& x <= Global.wMapX + Global.wMapWidth2) {
			if (y >= Global.wMapY && y <= Global.wMapY + Global.wMapHeight2) {
				return true;
			}
		}

		return false;
	}

	// ---------------------------------------------------------------------------
	class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener {
		public static final String LOG_TAG = "SimpleGesture";

		/**
		 * Records the start point and map centre that onScroll measures from. Returning false lets
		 * the touch listener pass the same event on to ScreenTouch.
		 */
		public boolean onDown(MotionEvent e) {
			if (Global.StartingUp || Global.scaleMoving)
				return false;
			x = (int) e.getX();
			y = (int) e.getY();
			Global.DrawMapOnly = false;
			Global.MouseDown = true;
			Global.MouseMoved = false;
			Global.startx = x;
			Global.starty = y;
			Global.tMapCx = Global.mapCx;
			Global.tMapCy = Global.mapCy;
			return false;
		}

		public boolean onUp(MotionEvent e) {
			if (Global.StartingUp || Global.scaleMoving)
				return false;
			x = (int) e.getX();
			y = (int) e.getY();
			return false;
		}

		public void onLongPress(MotionEvent e) {
			// doing nothing
		}

		/**
		 * A swipe that starts and ends in the bottom 50 px changes page: leftward goes to the next
		 * page, any other direction to the previous one. Outside the map or while tracking it only
		 * consumes the event; otherwise it starts SmoothFling.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (Global.StartingUp || Global.scaleMoving)
				return false;

			int x1 = (int) e1.getX();
			int y1 = (int) e1.getY();
			int x2 = (int) e2.getX();
			int y2 = (int) e2.getY();

			if (y1 > Global.MapView.getHeight() - 50 && y2 > Global.MapView.getHeight() - 50) {
				Global.DrawMapOnly = false;
				Global.DrawLevel = 1;
				if (x2 < x1) {
					Parameters.NextPage();
				} else {
					Parameters.PrevPage();
				}
				return true;
			}

			if (InMap(x, y) == false) {
				return true;
			}

			if (Global.TrackingGps) {
				if (System.currentTimeMillis() - lastScrollMessageTime > 2500) {
					btn.setText(rs.rs("Turn off GPS Tracking to Scroll"));
					Message.show();
					lastScrollMessageTime = System.currentTimeMillis();
				}
				return true;
			}

			SmoothFling(e1, e2, velocityX, velocityY);

			return true;
		}

		/**
		 * Pans from the total displacement since the touch began, not from distanceX or distanceY.
		 * With a scale factor of 2 and the finger 30 px right of its start, mapCx becomes tMapCx -
		 * 60. Touches starting in the bottom 80 px are consumed without panning. The first scroll
		 * event raises ExitPaint to abort the full paint in progress.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Global.StartingUp)
				return false;
			if (Global.scaleMoving)
				return false;

			int x1 = (int) e1.getX();
			int y1 = (int) e1.getY();
			int x2 = (int) e2.getX();
			int y2 = (int) e2.getY();

			if (y1 > Global.MapView.getHeight() - 80) {
				return true;
			}

			if (InMap(x1, y1) == false) {
				return true;
			}

			if (Global.TrackingGps) {
				if (System.currentTimeMillis() - lastScrollMessageTime > 2500) {
					btn.setText(rs.rs("Turn off GPS Tracking to Scroll"));
					Message.show();
					lastScrollMessageTime = System.currentTimeMillis();
				}
				return true;
			}

			Global.DrawMapOnly = true;
			Global.DrawLevel = 3;
			if (Global.MouseMoved == false) {
				setExitPaint(true);
			}
			Global.MouseMoved = true;

			Global.mapCx = (int) (Global.tMapCx + (Global.startx - x2) * Global.sFactorX[Global.ZoomNum]);
			Global.mapCy = (int) (Global.tMapCy + (Global.starty - y2) * Global.sFactorX[Global.ZoomNum]);

			RefreshScreen();

			return true;
		}

	}; // end of gesture detector

	// ---------------------------------------------------------------------------------------------
	protected void SmoothFling(final MotionEvent e1, final MotionEvent e2, final float vx, final float vy) {
		new Thread() {
			@Override
			public void run() {
				try {
					Log.d("Drawing", "Fling START");
					int avgSize = (Global.wMapWidth2 + Global.wMapHeight2) / 2;
					float scrnFactor = 1;
					// Wider map windows move farther per fling: above 420 px by 1.2, above 600 by
					// 1.4, above 800 by 1.6; a 700 px window uses 1.4.
					if (Global.wMapWidth2 > 420)
						scrnFactor = 1.2f;
					if (Global.wMapWidth2 > 600)
						scrnFactor = 1.4f;
					if (Global.wMapWidth2 > 800)
						scrnFactor = 1.6f;

					float vvx = vx;
					float vvy = vy;
					int cx;
					int cy;
					int dt = 20; // Millisecond Time betwen messages
					int t = 1200; // Total Time of animation
					int nSteps = t / dt;
					int nMsgs = 0;
					double cP = 3; // degrees of cosine per step
					double x;

					Global.DrawMapOnly = true;
					Global.DrawLevel = 3;
					setExitPaint(true);

					while (true) {
						if (nMsgs++ >= nSteps) {
							break;
						}
						if (Global.DrawMapOnly == false) {
							break;
						}
						// Each step moves the centre by half the pixels the current velocity
						// covers in 20 ms, times the map scale. At 1000 px/s with factor 1 and
						// scrnFactor 1, the first step moves -10.
						cx = (int) ((-1 * vvx) * dt / 2000.0f * Global.sFactorX[Global.ZoomNum] * scrnFactor);
						cy = (int) ((-1 * vvy) * dt / 2000.0f * Global.sFactorX[Global.ZoomNum] * scrnFactor);
						x = cP * (nMsgs - 1);
						// The angle grows 3 degrees per step, so the factor is 1 at step 1, 0.5 at
						// step 31 (90 degrees) and about 0.0007 at step 60 (177 degrees).
						double rotVx = (Math.cos(x * Global.DEG2RAD) + 1) / 2; // eases from 1 down towards 0
						vvx = (float) (vx * rotVx);
						vvy = (float) (vy * rotVx);

						Global.mapCx += cx;
						Global.mapCy += cy;
						RefreshScreen();

						if (Global.DrawMapOnly == false) {
							break;
						}
						try {
							Thread.sleep(dt);
						} catch (InterruptedException e) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d("Drawing", "Fling END");
				Global.DrawMapOnly = false;
				RefreshScreen();
			}
		}.start();
	}

	// --------------------------------------------------------------------------------------
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);

	}

	// --------------------------------------------------------------------------------------
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void midPoint(MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		pinchX = (int) (x / 2);
		pinchY = (int) (y / 2);
	}

	// ---------------------------------------------------------------------------------------------
	static int calcPinchZoom(float pinchScale) {
		float z = (float) (100.0 / Global.sFactorX[Global.ZoomNum]);
		z *= pinchScale;
		int zoom = 0;

		for (int i = 0; i < Global.NumZoomLevels - 1; i++) {
			float zLow = (float) (100.0 / Global.sFactorX[i]);
			float zHigh = (float) (100.0 / Global.sFactorX[i + 1]);
			float zMid = (zLow + zHigh) / 2;
			if (z > zMid)
				zoom = i + 1;
		}

		float zLast = (float) (100.0 / Global.sFactorX[Global.NumZoomLevels - 1]);
		if (z > zLast)
			zoom = Global.NumZoomLevels - 1;
		
		return zoom;
	}

	// ---------------------------------------------------------------------------------------------
	public boolean ScreenTouch(View view, MotionEvent event) {

		if (Global.debug25)
			Global.WriteException("screentouch 1");

		// The view's timer tasks fire 1200 ms after a press and show a hint only if the same
		// button is still held, which means ButtonPressed has not been cleared by ACTION_UP.

		if (Global.StartingUp) 
			return false;

		
		int x = (int) event.getX();
		int y = (int) event.getY();

		int dx=x-w/2;
		int dy=y-h/2;
		
		// Masking drops the pointer index, so second-finger down and up events match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // first finger down
			pinchZoomMode=false;
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());

			Global.DrawMapOnly = false;
			Global.MouseDown = true;
			Global.MouseMoved = false;
			Global.startx = x;
			Global.starty = y;
			Global.tMapCx = Global.mapCx;
			Global.tMapCy = Global.mapCy;
			Global.ButtonPressed = -1;

			// test if pressed on scaleBar
			int ssx = Global.scalePosX1;
			int ssy = Global.scalePosY1;
			// A negative scale position is an offset from the right or bottom edge. With a 400 px
			// map, position -10 and a 100 px bar, ssx is 290, so the bar spans 290 to 390.
			if (Global.scalePosX1 < 0)
				ssx = Global.wMapWidth2 + Global.scalePosX1 - Global.scaleWidth;
			if (Global.scalePosY1 < 0)
				ssy = Global.wMapHeight2 + Global.scalePosY1 - Global.scaleHeight;
			if (x - Global.bMapX > ssx && x - Global.bMapX < Global.scaleWidth + ssx) {
				if (y - Global.bMapY > ssy && y - Global.bMapY < Global.scaleHeight + ssy) {
					// This id marks a scale-bar drag for ACTION_MOVE. scaleMoving makes the
					// gesture listener ignore the stream until ACTION_UP clears it.
					Global.ButtonPressed = 993377;
					Global.scaleMoving = true;
					Global.DrawMapOnly = true;
					Global.DrawLevel = 3;
					setExitPaint(true);
					return true;
				}
			}
			// test if pressed on navigational button
			int j = MenuBar.FindButtonPressedMV(x, y);
			if (j > -1) {
				Global.ButtonPressed = j;
				return true;
			}
			// test if pressed on Route Create Toolbar button
			j = MenuBar.FindButtonPressedRouteCreate(x, y);
			if (j > -1) {
				Global.ButtonPressed = j;
				TimerStart = System.currentTimeMillis();
				// The hint clears ButtonPressed, so releasing after a hint has shown runs no
				// command. Ids without a hint text are cleared the same way.
				hintTimer.schedule(new TimerTask() {
					public void run() {
						if (Global.debug25)
							Global.WriteException("st 2");
						if (System.currentTimeMillis() - TimerStart > 1100 && Global.ButtonPressed != -1) {
							if (Global.ButtonPressed == 1294) {
								Global.MainViewMessage(rs.rs("Add Waypoint to End of Route"));
							}
							if (Global.ButtonPressed == 1295) {
								Global.MainViewMessage(rs.rs("Insert Waypoint between Route Waypoints"));
							}
							if (Global.ButtonPressed == 1125) {
								Global.MainViewMessage(rs.rs("Show Route Waypoint List"));
							}
							if (Global.ButtonPressed == 1124) {
								Global.MainViewMessage(rs.rs("Save Route"));
							}
							if (Global.ButtonPressed == 1250) {
								Global.MainViewMessage(rs.rs("Clear Route"));
							}
							if (Global.ButtonPressed == 1297) {
								Global.MainViewMessage(rs.rs("Show/Hide Map Move Control"));
							}
							if (Global.ButtonPressed == 1299) {
								Global.MainViewMessage(rs.rs("Hide Route Create Toolbar"));
							}
							Global.ButtonPressed = -1;
						}
					}
				}, 1200);
				return true;
			}

			// test if pressed on toolbar bottom menu
			j = MenuBar.FindButtonPressed(x, y);
			if (j > -1) {
				Global.ButtonPressed = j;
				return true;
			}

			// test if pressed on PG control button
			j = Parameters.FindButtonPressed(x, y);
			if (j > -1) {
				Global.ButtonPressed = j;
				TimerStart = System.currentTimeMillis();
				// The hint text comes from cLib.NameText for the pressed id; as with the toolbar,
				// showing it cancels the command on release.
				hintTimer.schedule(new TimerTask() {
					public void run() {
						if (System.currentTimeMillis() - TimerStart > 1100 && Global.ButtonPressed != -1) {
							Global.MainViewMessage(rs.rs(cLib.NameText(Global.ButtonPressed)));
							Global.ButtonPressed = -1;
						}
					}

				}, 1200);
				return true;
			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			// Fingers 10 px apart or less do not start a pinch. A pinch that does start raises
			// ExitPaint to abort the current paint.
			if (oldDist > 10f) {
				pinchZoomMode = true;
				origZoomNum=Global.ZoomNum;
				setExitPaint(true);
				
			}
			break;
		// Lifting either finger ends the pinch and asks for a full paint.
		case MotionEvent.ACTION_POINTER_UP:
			pinchZoomMode=false;
			Global.DrawMapOnly = false;
			RefreshScreen();
			break;
		case MotionEvent.ACTION_UP: // first finger lifted
			Global.scaleMoving = false;
			// A drag ends here, so the next paint is a full one.
			if (Global.MouseMoved) {
				Global.MouseMoved = false;
				Global.DrawMapOnly = false;
			}

			j = MenuBar.FindButtonPressedMV(x, y);
			if (j > -1) {
				if (Global.ButtonPressed == j) {
					Global.ButtonPressed = -1;

					if (Global.ButtonVibrate)
						vibrator.vibrate(60);

					// Odd ids step by mvcD1 and even ids by mvcD2: 1 and 2 add to x, 3 and 4
					// subtract from x, 5 and 6 subtract from y, 7 and 8 add to y.
					if (j == 1) {
						Global.mapCx += Global.mvcD1;
						RefreshScreen();
						return true;
					}
					if (j == 2) {
						Global.mapCx += Global.mvcD2;
						RefreshScreen();
						return true;
					}
					if (j == 3) {
						Global.mapCx -= Global.mvcD1;
						return true;
					}
					if (j == 4) {
						Global.mapCx -= Global.mvcD2;
						return true;
					}
					if (j == 5) {
						Global.mapCy -= Global.mvcD1;
						return true;
					}
					if (j == 6) {
						Global.mapCy -= Global.mvcD2;
						return true;
					}
					if (j == 7) {
						Global.mapCy += Global.mvcD1;
						return true;
					}
					if (j == 8) {
						Global.mapCy += Global.mvcD2;
						return true;
					}
				}
				return true;
			}
			j = MenuBar.FindButtonPressedRouteCreate(x, y);
			if (j > -1) {
				if (Global.ButtonPressed == j) {
					Global.ButtonPressed = -1;
					if (Global.ButtonVibrate)
						vibrator.vibrate(60);

					// Route toolbar commands go to ParDoCommand with -1 as the first argument and
					// the button id as the second.
					ParDoCommand.DoCommand(-1, j);
				}
				return true;
			}

			j = MenuBar.FindButtonPressed(x, y);
			if (j > -1) {
				if (Global.ButtonPressed == j) {
					Global.ButtonPressed = -1;
					if (Global.ButtonVibrate)
						vibrator.vibrate(60);

					if (j == 1) {
						Intent intent = new Intent(getContext(), AndroidFileBrowser.class);
						// FileType is set before the activity starts, so the browser can read it
						// when it opens.
						AndroidFileBrowser.FileType = 1;
						getContext().startActivity(intent);
						return true;
					}
					if (j == 8) {
						Main.messageHandler.sendEmptyMessage(83);
						return true;
					}

					if (j == 2) {

						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setMessage(rs.rs("Are you sure you want to quit?")).setCancelable(false)
								.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Global.quit();
									}
								}).setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
						return true;
					}
					// Toggles GPS tracking, resets MapRotation to 0 and reports the new state
					// through the shared Toast.
					if (j == 3) {
						if (Global.TrackingGps)
							Global.TrackingGps = false;
						else
							Global.TrackingGps = true;
						Global.MapRotation = 0;
						RefreshScreen();
						if (Global.TrackingGps) {
							btn.setText(rs.rs("GPS Position Tracking is ON"));
							Message.show();
						} else {
							btn.setText(rs.rs("GPS Position Tracking is OFF"));
							Message.show();
							Global.MapRotation = 0;
						}

						return true;
					}

					if (j == 9) {
						MapSearch.NextMoreDetailedMap(4);
						RefreshScreen();
						return true;
					}
					if (j == 10) {
						MapSearch.NextMoreDetailedMap(5);
						RefreshScreen();
						return true;
					}
					if (j == 20) {
						Parameters.PrevPage();
						return true;
					}
					if (j == 21) {
						Parameters.NextPage();
						return true;
					}
				}
				return true;
			}

			// test if pressing PG display field
			j = Parameters.FindButtonPressed(x, y);
			if (j > -1) {
				if (Global.ButtonPressed == j) {
					Global.ButtonPressed = -1;
					Log.d("MainView", "Screen Button Pressed");
					
					if (Global.ButtonVibrate)
						vibrator.vibrate(60);
					// Parameter field commands pass the field id first and 0 second, the reverse
					// of the route toolbar call.
					ParDoCommand.DoCommand(j, 0);
				}
				return true;
			}

			// A release that hit no button can load a map at that point. Screen coordinates are
			// turned into map pixels, with 1 and 2 selecting the x and y results, then into
			// latitude and longitude for MapSearch.
			if (Global.ClickLoadMap) {
				if (Global.TrackingGps == false) {
					if (InMap(x, y)) {
						int x1 = Global.RotateXYscreen2Map(x, y, 1);
						int y1 = Global.RotateXYscreen2Map(x, y, 2);
						// convert pixel x and y to lat and lon
						double lat = cLib.xy2Lat(x1, y1);
						double lon = cLib.xy2Lon(x1, y1);

						MapSearch.ClickLoadMap(lat, lon);
					}

				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (Global.ButtonPressed == 993377) { // moving scale

				// The bar's left and top edges follow the finger. Past the middle of the map the
				// position is stored as a negative edge offset, clamped to at most -1. With a 400
				// px map and a 100 px bar, a finger at 280 stores -20, which the press test turns
				// back into 280, and a finger at 310 stores -1 instead of 10.
				int xx = x - Global.bMapX;
				int yy = y - Global.bMapY;
				int ccx = xx + Global.scaleWidth / 2;
				if (ccx > Global.wMapWidth2 / 2) {
					xx = Global.scaleWidth + xx - Global.wMapWidth2;
					if (xx > 0)
						xx = -1;
				} else if (xx < 0)
					xx = 0;
				int ccy = yy + Global.scaleHeight / 2;
				if (ccy > Global.wMapHeight2 / 2) {
					yy = Global.scaleHeight + yy - Global.wMapHeight2;
					if (yy > 0)
						yy = -1;
				} else if (yy < 0)
					yy = 0;

				Global.scalePosX1 = xx;
				Global.scalePosY1 = yy;

				Global.MouseMoved = true;
				RefreshScreen();
				return true;
			}

			if (pinchZoomMode) {
				if (origZoomNum == Global.ZoomNum) {  // only continue if zoom number has not changed by screen scroll gesture
					newDist = spacing(event);
					Log.d("pinch", "newDist=" + newDist);
					if (newDist > 10f) {
						// The change is truncated to whole pixels. A spread beyond 40 px zooms in
						// one level and a squeeze beyond 40 px zooms out one; for example, 200 to
						// 250 px moves up one level, within the range 0 to NumZoomLevels - 1.
						float distMoved = (int) (newDist - oldDist);
						Log.d("pinch", "distMoved=" + distMoved);
						
						if (distMoved<-40 && Global.ZoomNum>0) Global.ZoomNum--;
						if (distMoved>40 && Global.ZoomNum<Global.NumZoomLevels-1) Global.ZoomNum++;
					}
					RefreshScreen();
				}
			}

			break;
		}

		// Returning true keeps the rest of the touch stream coming to this listener.
		return true;

	}

}
//___________________________________________________________________
