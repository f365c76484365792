/*
 * Hosts the game in an Android view and drives its frames. Before startGame, a task on the main
 * looper calls update every 40 ms. startGame starts one daemon thread that runs Game.init once.
 * Then, about every 40 ms until the activity finishes, that thread hands the touch edges to Input,
 * runs Game.update and calls Main.canvas.a(). a() paints off-screen and copies the result under a
 * lock into buffer, which onDraw shows. The touch and key callbacks only write static Input and
 * Game fields, which the loop reads.
 */
package com.jalrorel.game.scrubs.lite;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.ar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

class BaseGameCanvas extends View {

	/**
	 * Bound to the main looper, so the pre-game tick and the dialog dismissal run on the UI thread
	 * whichever thread posts them.
	 */
	static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null while the game thread lives. The posted tick stops once it is set, and it returns
	 * to null when the activity finishes.
	 */
	private static Thread loop;
	// a touch going down or up between frames is seen by the whole next frame
	private static volatile boolean down, up;
	int state;
	String activationKey;
	String activationId;
	String activationDialogText;
	String activationMessage;
	String dialogAction;
	String connectionErrorText;
	String loadingText;
	String exitText;
	/**
	 * The finished frame that onDraw shows. It is also the lock that keeps the game thread's copy
	 * and the UI draw apart.
	 */
	Bitmap buffer;
	private Bitmap back;
	private Canvas front;
	private ar graphics;

	BaseGameCanvas() {
		super(AppCtrl.context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The tick reposts itself only while no game loop exists, so it ends by itself after
		// startGame.
		handler.post(new Runnable() {
			public void run() {
				if (loop == null) {
					update();
					handler.postDelayed(this, 40);
				}
			}
		});
	}

	boolean prefersDialog() {
		return getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
	}

	/**
	 * Both timeouts are 10 s. Any failure, such as a malformed URL, returns null instead of
	 * throwing.
	 */
	Object openConnection(String url) {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			return conn;
		} catch (Exception e) {
			return null;
		}
	}

	InputStream openInput(Object conn) {
		try {
			return ((URLConnection) conn).getInputStream();
		} catch (Exception e) {
			return null;
		}
	}

	void closeConnection(Object conn) {
		if (conn instanceof HttpURLConnection)
			((HttpURLConnection) conn).disconnect();
	}

	void loadStrings() {
		if (Util.strings.isEmpty())
			Util.strings = Util.loadTable(null, "/translate", ':');
		dialogAction = Util.text("kdBack");
		connectionErrorText = Util.text("csh_error_connection");
		loadingText = Util.text("csh_waiting");
		exitText = Util.text("exitFromGame");
	}

	// State 5 (continue without activation) explains why (3); its message (1) leads to the exit question (4, 6).
	boolean update() {
		if (state == 5) {
			state = 3;
			keyPressed(0);
		}
		return false;
	}

	/**
	 * State 1 becomes 4 and the same code is handled again. In state 6, code -1 exits through
	 * Main.app.b() and any other code starts the game.
	 */
	void keyPressed(int code) {
		if (state == 1) {
			state = 4;
			keyPressed(code);
		} else if (state == 6) {
			if (code == -1)
				Main.app.b();
			else
				startGame();
		}
	}

	void startGame() {
		handler.post(() -> {
			if (GameHelper.dialog != null)
				GameHelper.dialog.dismiss();
		});
		if (loop != null)
			return;
		loop = new Thread(() -> {
			try {
				// A failed init is recorded instead of ending the thread, so the loop still runs
				// and Game.update reacts to the error.
				Game.init();
			} catch (Exception e) {
				Game.recordError(e);
			}
			while (!((Activity) Main.canvas.getContext()).isFinishing()) {
				long start = System.currentTimeMillis();
				Input.pressed = down;
				Input.released = up;
				down = up = false;
				try {
					Game.update();
					Main.canvas.a();
				} catch (Exception e) {
					Game.recordError(e);
				}
				// Sleeps for what is left of the 40 ms frame, but at least 1 ms: a 25 ms frame
				// sleeps 15 ms, a 60 ms frame sleeps 1 ms.
				Util.sleep(Math.max(1L, start + 40L - System.currentTimeMillis()));
			}
			loop = null;
		});
		loop.setDaemon(true);
		loop.start();
	}

	/**
	 * Both bitmaps are rebuilt whenever the view size differs from back. A rotation from 480x800
	 * to 800x480 therefore gets a new pair before painting.
	 */
	void a() {
		int w = c();
		int h = d();
		if (back == null || back.getWidth() != w || back.getHeight() != h) {
			graphics = new ar(new Canvas(back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
			front = new Canvas(buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		}
		Game.paint(graphics);
		Game.endPaint(graphics);
		// the finished frame is shown whole
		synchronized (buffer) {
			front.drawBitmap(back, 0, 0, null);
		}
		postInvalidate();
	}

	/**
	 * Before layout the view reports width 0, so the display width is used instead; d does the
	 * same for height.
	 */
	int c() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int d() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (buffer != null)
			synchronized (buffer) {
				canvas.drawBitmap(buffer, 0, 0, null);
			}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Input.active = true;
			Input.x = x;
			Input.y = y;
			down = true;
			Input.dragDistance = 0;
			Input.dragX = 0;
			Input.dragY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			Input.dragX += x - Input.x;
			Input.dragY += y - Input.y;
			Input.dragDistance += Math.abs(x - Input.x) + Math.abs(y - Input.y);
			// Input mode 0 (minigames) follows every move; otherwise a drag starts beyond the tap radius.
			Input.dragging = Main.inputMode == 0 || Input.dragDistance >= Game.touchRadius;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Input.active = false;
			up = true;
			Input.dragging = false;
			break;
		}
		Input.x = x;
		Input.y = y;
		return true;
	}

	/**
	 * Codes are single bits: 1 up, 2 down, 4 left, 8 right, 16 select, 32 menu or soft left, 64
	 * back. 0 leaves the key to the default handling.
	 */
	private static int code(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return 1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 4;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 8;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 16;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return 32;
		case KeyEvent.KEYCODE_BACK:
			return 64;
		}
		return 0;
	}

	// A press counts once through pendingInput; only the system's auto-repeat of a held key sets keyCode.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int code = code(keyCode);
		if (code == 0)
			return super.onKeyDown(keyCode, event);
		if (event.getRepeatCount() == 0)
			Game.pendingInput = code;
		else
			Input.keyCode = code;
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int code = code(keyCode);
		if (code == 0)
			return super.onKeyUp(keyCode, event);
		// Only releasing the repeated key clears it, so letting go of another key keeps the held
		// one repeating.
		if (Input.keyCode == code)
			Input.keyCode = 0;
		return true;
	}
}
