/*
 * Android entry activity: onCreate fills the static context references, creates the game canvas as
 * the content view, loads its strings and starts the game. Pause and resume are forwarded to Game.
 * The static helpers give the rest of the game resource loading, URL opening, input mode and event
 * logging without an activity reference.
 */
package com.jalrorel.game.scrubs.lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalrorel.sdk.android.AppCtrl;

import java.io.InputStream;

public class Main extends Activity {

	static AppCtrl app;
	static BaseGameCanvas canvas;
	static View overlay;
	static int inputMode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCtrl.context = this;
		app = new AppCtrl(this);
		GameHelper.activity = this;
		canvas = new RemoteConfigScreen();
		setContentView(canvas);
		canvas.loadStrings();
		canvas.startGame();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Game.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Game.resumeMusic();
	}

	static InputStream openResource(String path) {
		// A name without a leading slash is resolved relative to this class's package, so "/a.png"
		// and "a.png" both load from com/jalrorel/game/scrubs/lite.
		return Main.class.getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
	}

	static void openUrl(String url) {
		com.jalrorel.sdk.android.d.d(url);
	}

	static void setInputMode(int mode) {
		inputMode = mode;
	}

	static void onMainMenu() {
		com.jalrorel.sdk.android.dh.a();
	}

	static void trackEvent(String event) {
		System.out.println("event " + event);
	}
}
