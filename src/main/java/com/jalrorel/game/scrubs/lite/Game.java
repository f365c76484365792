/*
 * Holds the game's shared state (profile, fonts, sprite sheets, screen objects) and runs it as a
 * set of numbered screens kept in lastScreen. goToScreen frees the assets the target screen does
 * not use, loads the ones it does and builds its menu. Each tick, update takes one input code,
 * lets processDialog claim the tick for a modal message, and otherwise dispatches on lastScreen.
 * paint draws that screen while frameBudget lasts. runScript walks state.script from scriptPos to
 * start levels, cutscenes, map moves and minigames; advanceScript moves past the current line and
 * saves story progress.
 */
package com.jalrorel.game.scrubs.lite;

import android.os.Environment;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.aw;
import com.jalrorel.sdk.android.az;
import com.jalrorel.sdk.android.bc;
import com.jalrorel.sdk.android.cp;
import com.jalrorel.sdk.android.cv;
import com.jalrorel.sdk.android.de;
import com.jalrorel.sdk.android.df;
import com.jalrorel.sdk.android.dh;
import com.jalrorel.sdk.android.fb;
import com.jalrorel.sdk.android.ib;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class Game
{
	static Profile state;
	/**
	 * Input code for this tick: the key bits 1 to 64, or a touch zone's code. It is copied from
	 * pendingInput unless inputCooldown is running, and falls back to the held-key repeat.
	 */
	static int inputState;
	/**
	 * Written by touch zones, taps and key presses; the next update moves it into inputState.
	 */
	static int pendingInput;
	/**
	 * Ticks during which pendingInput stays queued; touch buttons set it to 15 so one tap cannot
	 * fire twice in a row.
	 */
	static int inputCooldown;
	/**
	 * A tap no drawn button has claimed yet. paint sets it for a press that moved less than
	 * touchRadius; the claiming button or endPaint at the end of the frame clears it.
	 */
	static boolean touchPending;
	static String langCode;
	static BitmapFont fontNormal;
	static BitmapFont fontAccent;
	static BitmapFont fontDigits;
	static BitmapFont fontHighlight;
	static BitmapFont fontRed;
	static BitmapFont fontBlack;
	static BitmapFont fontTitle;
	static BitmapFont fontScore;
	static SpriteSheet commonSprites;
	static SpriteSheet effectSprites;
	static SpriteSheet scrollSprites;
	static int lineHeight;
	static SettingsScreen settingsScreen;
	public static StatsScreen statsScreen;
	static String panelScoreText;
	/**
	 * While true, screen 2 draws and updates the question panel or the active dialog, once the
	 * level is idle.
	 */
	static boolean overlayPending;
	static long seed;
	private static SpriteSheet starSprites;
	private static SpriteSheet emptyStarSprites;
	private static SpriteSheet pauseSprites;
	private static SpriteSheet loadingSprites;
	private static SpriteSheet bookSprites;
	private static SpriteSheet helpSprites;
	private static Glow cursorImage;
	private static MainMenu menuScreen;
	private static MatchGame matchScreen;
	private static TapGame tapScreen;
	private static PuzzleGame puzzleScreen;
	private static ShootGame shootScreen;
	private static RaceGame sprintScreen;
	private static PingGame pingScreen;
	private static QuestionPanel scrubsPanel;
	private static Cutscene cutsceneScreen;
	private static EndScreen endScreen;
	private static NameEntryScreen nameScreen;
	private static SpriteSheet backStripe;
	private static SpriteSheet splashSprites;
	private static Motion[] splashParticles;
	private static ib splashFrame;
	/**
	 * Screen reached by confirming currentDialog. Integer.MIN_VALUE marks a plain message that any
	 * input closes.
	 */
	private static int dialogCode;
	/**
	 * Screen reached by cancelling currentDialog (codes 8 or 64).
	 */
	private static int dialogNext;
	private static MenuList currentDialog;
	private static String[] scrubLabels;
	private static byte[] levelTimeLimits;
	private static String errorText;
	private static SoundPlayer soundPlayer;
	private static Hashtable soundIds;
	/**
	 * Screen now shown, which both update and paint dispatch on. It is 0 while goToScreen
	 * switches, and 38 during the provider logos.
	 */
	private static int lastScreen;
	/**
	 * While set, paint shows only the background and loading animation.
	 */
	private static boolean busy;
	private static SpriteSheet buttonSprites;
	private static SpriteSheet iconSprites;
	private static int mapTargetLineA;
	private static int mapTargetLineB;
	private static SpriteSheet backgroundSprites;
	private static MenuList awardDialog;
	private static int awardTimer;
	/**
	 * Two values per award, at 2*award and 2*award+1, filled by loadAwardThresholds.
	 */
	private static int[] awardThresholds;
	private static SpriteSheet panelSprites;
	private static Glow panelImage;
	private static int savedX;
	private static int savedY;
	/**
	 * Frames paint may still draw. resetFrameBudget refills it on any change, so a screen that is
	 * still and untouched stops redrawing.
	 */
	private static int frameBudget;
	/**
	 * Ticks the current key has been held, used to space out the auto-repeat in update.
	 */
	private static int keyHeldFrames;
	private static String totalScoreText;
	private static MenuList activeDialog;
	private static long firstRepaintTime;
	private static long lastRepaintTime;
	private static Hashtable translations;
	/**
	 * True while a level chosen from the level book is replayed. Saving and story-only commands
	 * are skipped.
	 */
	private static boolean freePlay;
	/**
	 * Set when a level is entered from the book or from Continue, so runScript restores its saved
	 * records once.
	 */
	private static boolean levelJustEntered;
	/**
	 * Set by a restart (screen 18), so runScript loads the replay records instead of starting
	 * fresh.
	 */
	private static boolean replayLevel;
	/**
	 * Time of the first point in a level, for the fast-goal award in onLevelScore; 0 means not
	 * started.
	 */
	private static long levelStartTime;
	private static SpriteSheet mapSprite;
	private static SpriteSheet mapNodes;
	private static SpriteSheet mapNodeOn;
	private static SpriteSheet mapNodeOff;
	private static SpriteSheet mapBackground;
	/**
	 * Map scroll in pixels; mapTargetX/Y give the node the view eases toward while mapScrolling is
	 * set.
	 */
	private static int mapScrollX;
	private static int mapScrollY;
	private static int mapTargetX;
	private static int mapTargetY;
	private static boolean mapScrolling;
	/**
	 * Up to two map nodes the current map command leads to, with the script lines they start (-1
	 * when unused).
	 */
	private static int mapTargetNodeA;
	private static int mapTargetNodeB;
	static int fontSize;
	static int textOffset;
	static int touchRadius;
	static boolean musicPaused;
	static int frameCount;
	static int screenWidth;
	static int screenHeight;
	static int centerX;
	static int centerY;
	public static String baseDir = "";
	public static int loadPercent = 0;
	public static boolean itemsEnabled = false;
	public static boolean introPending = true;
	public static boolean addingProfile = false;
	private static ib providerLogo = null;
	private static int provColor = 0;
	private static boolean showProvider = true;
	private static boolean scrubsRequested = false;
	private static boolean resumeAvailable = false;
	private static boolean awardPending = false;
	public static boolean awardShown = false;
	private static boolean awardMode = false;
	private static String helpUrl = "";
	public static boolean helpOpened = false;
	public static boolean extraFlag = false;
	public static boolean externalFlag = false;
	public static String shareUrl = null;
	public static String shareFile = null;
	public static String shareName = null;
	public static String[] aboutLines = null;
	private static boolean yandexEnabled = false;
	private static df adView = null;
	private static boolean adsEnabled = false;
	private static boolean firstRun = true;
	public static boolean promoEnabled = false;
	public static boolean rateEnabled = false;
	private static byte[] baseTimeLimits = {};
	private static byte[] itemTimeLimits = {};
	static boolean firstStart;
	private static int currentSound;
	public static String[] musicTracks;
	private static int currentMusic;
	/**
	 * Menu screens 1, 10 and 27 pushed on entry. popScreen and currentScreen use the top as "the
	 * last menu".
	 */
	private static IntStack screenStack;
	private static boolean startupFlag;
	/**
	 * Text shown in the top bar's right box once its showAt time has passed.
	 */
	static Caption caption;
	static Caption secondCaption;
	private static final byte[] reservedBytes;
	/**
	 * Messages waiting for processDialog, which opens them one at a time when no dialog is open.
	 */
	private static Vector messageQueue;
	/**
	 * Offset added to dialogs while they are drawn; moveParticle eases it back to zero.
	 */
	static Motion scrollOffset;
	private static int[] screenPoints;
	/**
	 * Twelve background particles of four shorts each: x and y in 1/16 px, then vx and vy. x and y
	 * both 0 mark a free slot.
	 */
	private static short[] particles;
	/**
	 * Awards unlocked but not yet shown; update pops one whenever no award popup is showing.
	 */
	private static IntStack awardQueue;
	private static String baseLanguage;
	private static String aboutKey;
	private static String[] spareNames;
	private static String[] spareKeys;
	private static boolean spareFlag;
	private static String spareText;
	private static byte[] spareBytes;
	private static final byte[] serverUrlBytes;

	static {
		// With directDraw on, paint never routes screens through DrawTarget.target.
		DrawTarget.directDraw = true;
		SpriteSheet.smoothScaling = false;
		SpriteSheet.cacheEnabled = false;
		firstStart = true;
		currentSound = -1;
		musicTracks = new String[] { "music_1", "music_2", "music_3", "music_4" };
		currentMusic = -1;
		// Capacity for ten nested menu entries.
		screenStack = new IntStack(10);
		startupFlag = true;
		caption = new Caption();
		secondCaption = new Caption();
		reservedBytes = new byte[] {};
		messageQueue = new Vector<>();
		scrollOffset = new Motion();
		screenPoints = new int[] {};
		particles = new short[48];
		awardQueue = new IntStack(10);
		baseLanguage = "";
		aboutKey = "ABOUT";
		spareNames = null;
		spareKeys = null;
		spareFlag = false;
		spareText = null;
		spareBytes = new byte[] {};
		serverUrlBytes = new byte[] {};
	}

	/**
	 * Plays the one queued effect and clears it. Because playSound keeps only the lowest id
	 * requested since the last call, at most one effect goes out per call.
	 */
	private static void stopSoundEffect() {
		if (currentSound >= 0) {
			if (soundPlayer != null)
				soundPlayer.play(currentSound, 1);
			currentSound = -1;
		}
	}

	/**
	 * Returns true when a modal dialog takes this tick, so update skips the screen. With no
	 * dialog, the oldest queued message opens. With a dialog open, a plain message (code
	 * MIN_VALUE) closes on any input. Otherwise 4, 16 or 32 confirm to dialogCode, 8 or 64 go to
	 * dialogNext, and any other input keeps it open.
	 */
	private static boolean processDialog() {
		boolean handled;
		if (currentDialog == null) {
			if (messageQueue.size() == 0) {
				handled = false;
			} else {
				showDialog((String) messageQueue.elementAt(0), Integer.MIN_VALUE, Integer.MIN_VALUE);
				messageQueue.removeElementAt(0);
				handled = true;
			}
		} else {
			// Keeps redrawing while the dialog slides in.
			if (moveParticle(scrollOffset, 30, 30, 40, 40, 8, 8))
				resetFrameBudget();
			if (dialogCode == Integer.MIN_VALUE) {
				if (inputState == 0) {
					handled = true;
				} else {
					currentDialog = null;
					// A plain message leaves the screen only when its next id is -1, which
					// goToScreen treats as exit.
					if (dialogNext == -1)
						goToScreen(dialogNext);
					resetFrameBudget();
					handled = true;
				}
			} else {
				switch (inputState) {
				case 4:
				case 16:
				case 32:
					currentDialog = null;
					beginBusy();
					// Code 19 is the sound question's yes: sounds must load before goToScreen(19)
					// enables them and continues to the menu.
					if (dialogCode == 19)
						loadSounds(null);
					goToScreen(dialogCode);
					resetFrameBudget();
					break;
				case 8:
				case 64:
					currentDialog = null;
					goToScreen(dialogNext);
					resetFrameBudget();
					break;
				default:
					break;
				}
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Sets up the splash motions, one per pair of frames. On the first branch, motions 0 and 1
	 * start 1000 px off to the sides and the rest 1000 px below. init leaves a one-element array,
	 * so later calls take the second branch, which also loads the splash picture and may create
	 * the ad view.
	 */
	private static void loadSplash() {
		if (splashParticles == null) {
			if (splashSprites == null)
				splashSprites = SpriteSheet.loadScaled("/splash", screenHeight, 800, false);
			splashParticles = new Motion[splashSprites.frames.length >> 1];
			for (int i = 0; i < splashParticles.length; i++)
				splashParticles[i] = new Motion();
			splashParticles[0].x = -1000;
			splashParticles[1].x = 1000;
			splashParticles[2].y = 1000;
			splashParticles[3].y = 1000;
			splashParticles[4].y = 1000;
			splashParticles[5].y = 1000;
			for (int i = 6; i < splashSprites.frames.length >> 1; i++)
				splashParticles[i].y = 1000;
		} else {
			if (splashSprites == null)
				splashSprites = SpriteSheet.loadScaled("/splash", screenHeight, 800, false);
			splashParticles = new Motion[splashSprites.frames.length >> 1];
			for (int i = 0; i < splashParticles.length; i++)
				splashParticles[i] = new Motion();
			for (int i = 6; i < splashSprites.frames.length >> 1; i++)
				splashParticles[i].y = 1000;
			splashFrame = SpriteSheet.loadImage(getScreenSizeDir() + "/splash_combined", null, 0);
			// The ad view is created at most once, only when its service text is "1".
			if (yandexEnabled && adView == null) {
				StreamProvider streamProvider = new StreamProvider();
				(adView = df.a(Main.app, dh.i(), dh.n(), dh.j(), 0, 0, cv.b()[cv.c()], null,
						screenWidth - (splashFrame.b() / 3 >> 1), screenHeight - (splashFrame.c() >> 1), 36,
						streamProvider)).a(new String[] { Util.text("kdBack"), Util.text("") });
			}
		}
	}

	/**
	 * Deletes three fixed records plus two per script line; the script must already be loaded.
	 */
	private static void clearSaveKeys() {
		Util.deleteRecord("");
		Util.deleteRecord("");
		Util.deleteRecord("");
		for (int i = 0; i < Game.state.script.length; i++) {
			Util.deleteRecord("" + i);
			Util.deleteRecord("" + i);
		}
	}

	/**
	 * Reads the script lines once per profile; later calls keep the loaded array.
	 */
	private static void loadSequence() {
		if (Game.state.script == null)
			Game.state.script = Util.readLines("/seq");
	}

	/**
	 * Stores a reference to the shared table, not a copy.
	 */
	private static void ensureTranslations() {
		if (translations == null)
			translations = Util.strings;
	}

	/**
	 * Builds the level book list. It counts the script lines that pass the prefix test, then makes
	 * one row per such line, titled by the text its fourth tab field names. A row stays disabled
	 * until completed holds true at its index, and the total of levelScores is kept for the badge.
	 */
	private static void buildLevelMenu() {
		loadSequence();
		int count = 0;
		for (int line = 0; line < Game.state.script.length; line++) {
			if (Game.state.script[line].startsWith(""))
				count++;
		}
		MenuItem[] menuItems = new MenuItem[count];
		int index = 0;
		for (int line = 0; line < Game.state.script.length; line++) {
			if (Game.state.script[line].startsWith("")) {
				String title = Util.text(Util.field(Game.state.script[line], 3, '\t'));
				menuItems[index] = new MenuItem(null, 0, fontNormal, title, lineHeight);
				index++;
			}
		}
		(activeDialog = new MenuList(menuItems)).spacing = 1;
		activeDialog.scrollable = true;
		// The list fills the left page: the height minus two border heights, centred, and half the
		// inner page width less 10. For example, 600 px high with 50 px borders gives a 500 px
		// list at y 50.
		int listHeight = screenHeight - (bookSprites.height(24) << 1);
		int listY = screenHeight - listHeight >> 1;
		int pageWidth = screenWidth - (bookSprites.width(23) << 1);
		int listX = screenWidth - pageWidth >> 1;
		activeDialog.clip = true;
		activeDialog.setBounds(listX, listY, (pageWidth >> 1) - 10, listHeight);
		for (int i = 0; i < menuItems.length; i++)
			activeDialog.setDisabled(i, !Game.state.completed[i]);
		totalScoreText = Integer.toString(Util.sum(Game.state.levelScores));
	}

	/**
	 * Searches backward from the line before scriptPos for the nearest '=' or 'h' line whose
	 * number after its first two characters equals the loaded level's id. That line index names
	 * the per-level progress record; -1 when none matches.
	 */
	private static int findLevelIndex() {
		int levelId = Game.state.level.levelId;
		for (int line = Game.state.scriptPos - 1; line >= 0; line--) {
			String command = Game.state.script[line];
			if (command.length() != 0) {
				switch (command.charAt(0)) {
				case '=':
				case 'h':
					if (levelId == Util.parseInt(command, 2, command.length()))
						return line;
					break;
				default:
					break;
				}
			}
		}
		return -1;
	}

	private static void markSolved() {
		if (!Game.state.script[Game.state.scriptPos].startsWith(""))
			Game.state.solved[Game.state.scriptPos] = true;
	}

	/**
	 * Saves level progress (flag 16) under the current line's index. This happens only when the
	 * line's number after the first tab equals the loaded level's id.
	 */
	private static void saveLevelProgress() {
		String cmd = Game.state.script[Game.state.scriptPos];
		if ((cmd.startsWith("=") || cmd.startsWith("")) && Game.state.level != null
				&& Util.parseInt(cmd, cmd.indexOf('\t') + 1, cmd.length()) == Game.state.level.levelId)
			saveGame("" + Game.state.scriptPos, 16);
	}

	// Executes script commands until a level or screen takes over.
	private static void runScript() {
		// One command runs per call. Commands that move on call advanceScript, which bumps
		// scriptPos and runs this again, so a chain of commands unrolls through nested calls.
		int level;
		String[] action;
		while (true) {
			loadSequence();
			// Past the last line, the story ends in the level book (screen 10).
			if (Game.state.scriptPos >= Game.state.script.length) {
				goToScreen(10);
				return;
			}
			overlayPending = true;
			while (Game.state.script[Game.state.scriptPos].length() == 0)
				Game.state.scriptPos++;
			// In the story, solved lines are passed over, saving any level progress on the way;
			// free play runs them again.
			if (!freePlay) {
				while (Game.state.solved[Game.state.scriptPos]) {
					saveLevelProgress();
					Game.state.scriptPos++;
				}
			}
			String cmd = Game.state.script[Game.state.scriptPos];
			level = getLevelNumber(Game.state.scriptPos);
			// dh.e() is the state EndScreen.checkUnlock treats as not bought. In it, any line at
			// level 3 or later calls dh.f() and stops the script.
			if (dh.e() && level >= 3) {
				dh.f();
				return;
			}
			// action[0] is the command field. A null command field means a level line, set up
			// after the switch.
			action = Util.split(cmd, '\t');
			if (action[0] != null) {
				switch (action[0].charAt(0)) {
				// '=' ends a level. The level is marked complete, and with a level loaded the
				// result dialog is built and the script waits on it. With no level loaded the
				// script just advances.
				case '=':
					Game.state.completed[level] = true;
					awardShown = true;
					if (Game.state.level != null) {
						playSound("complete");
						int score = Util.toInt(Level.scoreText);
						int stars = Util.toInt(Level.starsText);
						// Only a better score for this level updates the total and submits it.
						// Awards 8 to 10 compare the total with threshold slots 16, 18 and 20.
						if (Game.state.levelScores[level] < score) {
							Game.state.levelScores[level] = score;
							int total = Util.sum(Game.state.levelScores);
							Game.state.submitScore("scrubs1", total);
							if (total >= awardThresholds[8 + 8])
								unlockAward(8);
							if (total >= awardThresholds[9 + 9])
								unlockAward(9);
							if (total >= awardThresholds[10 + 10])
								unlockAward(10);
						}
						// The time award compares milliseconds with a threshold in seconds: a
						// threshold of 90 needs under 90000 ms.
						if (Level.timer.getElapsedMillis() < awardThresholds[6 + 6] * 1000)
							unlockAward(6);
						if (Level.mistakes == 0) {
							unlockAward(15);
							Game.state.noMistakes[level] = true;
						}
						if (Level.hintsUsed == 0) {
							unlockAward(17);
							Game.state.noHints[level] = true;
							if (Util.countFlags(Game.state.noHints) >= awardThresholds[18 + 18])
								unlockAward(18);
						}
						saveAll();
						overlayPending = true;
						Util.collectGarbage();
						// Rows: title, time, level score, story total, items found out of the
						// level's count, total score, hints used.
						MenuItem[] menuItems = {
								new MenuItem(null, 0, fontNormal, Util.text("levelComplete"), lineHeight),
								new MenuItem(iconSprites, 0, fontNormal, Level.timer.toString(), 0),
								new MenuItem(iconSprites, 1, fontNormal, Level.scoreText, 0),
								new MenuItem(iconSprites, 2, fontNormal, Integer.toString(Util.sum(Game.state.levelScores)), 0),
								new MenuItem(iconSprites, 3, fontNormal, stars + "/" + Game.state.level.getItemCount(), 0),
								new MenuItem(iconSprites, 4, fontNormal, Integer.toString(Game.state.totalScore), 0),
								new MenuItem(iconSprites, 5, fontNormal, Integer.toString(Level.hintsUsed), 0) };
						(activeDialog = new MenuList(menuItems)).selected = -1;
						activeDialog.spacing = 1;
						activeDialog.align = 0;
						activeDialog.layout();
						// Every row after the title gets the title's height and side padding of a
						// third of it. For example, rowHeight 36 gives padding 6, so 12 px on each
						// side.
						int rowHeight = menuItems[0].rowHeight;
						int padding = rowHeight / 6;
						for (int i = 1; i < menuItems.length; i++) {
							MenuItem menuItem = menuItems[i];
							menuItem.padLeft = padding + padding;
							menuItem.padRight = padding + padding;
							menuItem.rowHeight = rowHeight;
						}
						// The result dialog stays up. On screen 2, back (64) while awardShown
						// moves the script on, and 32 asks about sending the score.
						break;
					}
					advanceScript();
					break;
				// Prepares the next level: goal from the second field, and the limit for this
				// level from levelTimeLimits. A limit of n minutes starts the countdown at
				// -(n*60000+999): 3 gives -180999 and makes the level time-limited. 0 leaves it
				// untimed.
				case 'E': {
					Level.resetStats();
					int limit = level < levelTimeLimits.length ? levelTimeLimits[level] : 0;
					if (limit > 0)
						limit = -limit * 60000 - 999;
					Level.countdown.restart(limit);
					Level.goal = Util.toInt(action[1]);
					Level.timeLimited = limit < 0;
					levelStartTime = 0L;
					advanceScript();
					break;
				}
				// A map move, skipped in free play. Without targets, the node comes from the next
				// node line at or after this one. Otherwise up to two listed targets are taken,
				// and only levels not yet completed count unless the command has more than one
				// letter. With no target left the script advances; else screen 13 opens with only
				// the current node active.
				case 'M': {
					if (freePlay) {
						advanceScript();
						return;
					}
					markSolved();
					boolean anyTarget = action[0].length() > 1;
					overlayPending = false;
					if (action.length == 1) {
						mapTargetNodeA = findMapNode(mapTargetLineA = Game.state.scriptPos);
						mapTargetNodeB = -1;
						mapTargetLineB = -1;
					} else {
						mapTargetNodeA = -1;
						mapTargetLineA = -1;
						mapTargetNodeB = -1;
						mapTargetLineB = -1;
						for (int i = 1; i < action.length; i++) {
							int line = findLevelLine(action[i]);
							int node = findMapNode(line);
							// The level a target line leads to is counted at the line after it.
							if (anyTarget || !Game.state.completed[getLevelNumber(line + 1)]) {
								if (mapTargetLineA == -1) {
									mapTargetLineA = line;
									mapTargetNodeA = node;
								} else if (mapTargetLineB == -1) {
									mapTargetLineB = line;
									mapTargetNodeB = node;
								}
							}
						}
					}
					if (mapTargetLineA < 0) {
						advanceScript();
						return;
					}
					goToScreen(13);
					for (int i = 0; i < Game.state.activeNodes.length; i++)
						Game.state.activeNodes[i] = false;
					Game.state.activeNodes[Game.state.mapNode] = true;
					break;
				}
				// Starts the cutscene named by the second field on screen 25; its end calls
				// advanceScript from update.
				case 'c':
					(cutsceneScreen = new Cutscene()).start(Util.toInt(action[1]));
					Cutscene.active = true;
					goToScreen(25);
					break;
				case 'h':
					advanceScript();
					break;
				// Story minigame: records its letter for the minigame menu, sets story mode 2 and
				// opens its screen. The letter-to-screen pairs match EndScreen.LETTERS and
				// SCREENS, and other letters open no screen. EndScreen.finish reports the score
				// and advances.
				case 'm':
					if (!freePlay) {
						overlayPending = false;
						beginBusy();
						char messageType = action[1].charAt(0);
						EndScreen.select(messageType);
						EndScreen.mode = 2;
						switch (messageType) {
						case 'c':
							goToScreen(8);
							unlockAward(37);
							break;
						case 'i':
							goToScreen(7);
							break;
						case 'm':
							goToScreen(3);
							break;
						case 'p':
							goToScreen(5);
							break;
						case 'q':
							goToScreen(21);
							break;
						case 'r':
							goToScreen(4);
							break;
						case 'v':
							goToScreen(6);
							break;
						default:
							break;
						}
						break;
					}
					advanceScript();
					break;
				default:
					advanceScript();
					break;
				}
				// Every command ends this call. Those that advanced have already run the rest of
				// the script through advanceScript.
				resetFrameBudget();
				return;
			}
			// A line with neither command nor level number falls through to screen 2 with the
			// level already loaded.
			if (action[1] == null) {
				overlayPending = true;
				break;
			}
			// Level line fields: 1 level number, 2 difficulty, 3 type, 4 layout, 5 background, 6
			// options, 7 text key. Fewer fields leave later ones null.
			boolean reload = Game.state.level == null;
			if (Game.state.level == null)
				Game.state.level = new Level();
			Game.state.level.difficulty = Util.toInt(action[2]);
			Game.state.level.levelType = Util.toInt(action[3]);
			Game.state.level.layout = Util.toInt(action[4]);
			Game.state.level.background = action[5];
			Game.state.level.extraTime = 0;
			// Type 1 levels get 20 extra time and 4 extras.
			if (Game.state.level.levelType == 1) {
				Game.state.level.extraTime = 20;
				Game.state.level.extraCount = 4;
			}
			Game.state.level.options = action[6];
			// 102 and 106 are the character codes of 'f' and 'j' in the option letters.
			Game.state.level.optionF = Game.state.level.options != null && Game.state.level.options.indexOf(102) >= 0;
			Game.state.level.optionJ = Game.state.level.options != null && Game.state.level.options.indexOf(106) >= 0;
			// Levels 0 to 2 count as tutorials, and level 0 always has option J.
			Game.state.level.tutorial = level <= 2;
			Game.state.level.textKey = Util.textOr(action[7], null);
			if (level == 0)
				Game.state.level.optionJ = true;
			if (Game.state.level.options != null && Game.state.level.options.indexOf("") >= 0
					&& !Game.state.solved[findLevelLine("")]) {
				Game.state.scriptPos++;
				continue;
			}
			int levelNum = Util.toInt(action[1]);
			// A different level number forces the records to be reloaded below.
			if (levelNum != Game.state.level.levelId)
				reload = true;
			// Random play depends on profile, level and attempt: seedBase plus a hash of the level
			// number shifted 8 bits plus this level's attempt count. A restart, which counts an
			// attempt, therefore gets a new sequence.
			seed = Game.state.seedBase + Util.hash(levelNum << 8) + Game.state.attempts[level];
			Util.random.setSeed(seed);
			Game.state.level.load(levelNum);
			playMusic("music_1");
			boolean levelStart = Game.state.script[Game.state.scriptPos - 1].startsWith("");
			if (levelStart) {
				// At a level's start, level 0 sets its goal from seed 0, so its first goal is the
				// same for every profile.
				if (level == 0)
					Util.random.setSeed(0L);
				else
					Util.random.setSeed(seed);
				Game.state.level.setGoal(Level.goal);
			}
			// Records restored by case. A story replay loads map, state and progress (4|8|16) from
			// the base record. A free-play replay, or a free-play entry, loads progress under the
			// level's '=' line and, at a level start, state under this line. A story entry loads
			// state, progress and extra (8|16|32). A changed level saves the profile first, then
			// loads progress and, in the story, state.
			if (replayLevel && !freePlay) {
				loadGame("", 28);
			} else if (replayLevel && freePlay) {
				loadGame("" + findLevelIndex(), 16);
				if (levelStart)
					loadGame("" + Game.state.scriptPos, 8);
			} else if (levelJustEntered) {
				if (freePlay) {
					loadGame("" + findLevelIndex(), 16);
					if (levelStart)
						loadGame("" + Game.state.scriptPos, 8);
				} else
					loadGame("", 56);
			} else if (reload) {
				Game.state.save();
				loadGame("" + findLevelIndex(), 16);
				if (!freePlay)
					loadGame("", 8);
			}
			// A story level start saves its state under this line and map, state and progress
			// under the base name, which a restart later reads with the same flags.
			if (!freePlay && levelStart && !replayLevel) {
				saveGame("" + Game.state.scriptPos, 8);
				saveGame("", 28);
			}
			levelJustEntered = false;
			if (level == 0)
				Game.state.level.startFirst();
			else
				Game.state.level.start();
			// Counts only first story starts, not restarts or free play.
			if (levelStart && !freePlay && !replayLevel)
				Main.trackEvent("/levelstart/Camp_level" + level);
			replayLevel = false;
			break;
		}
		// Questions for this level are looked up as textKey0 to textKey19. The panel shows only
		// when one exists, outside free play, and when the level does not skip questions.
		beginBusy();
		String textKey = action[7];
		if (textKey != null && !freePlay && !Game.state.level.skipQuestions) {
			ensureTranslations();
			String[] scrubsQuestions = new String[20];
			boolean found = false;
			for (int i = 0; i < scrubsQuestions.length; i++) {
				scrubsQuestions[i] = Util.lookup(translations, textKey + i, null);
				found |= scrubsQuestions[i] != null;
			}
			if (found) {
				if (scrubsPanel == null)
					scrubsPanel = new QuestionPanel();
				scrubsPanel.setQuestions(scrubsQuestions, null);
				overlayPending = true;
			} else
				overlayPending = false;
		} else
			overlayPending = false;
		// Flag 'K' holds for levels 10 and later, and three named text keys also adjust objects or
		// items of the level.
		if (textKey != null) {
			Game.state.level.setFlag('K', level >= 10);
			if (textKey.equals("tren6")) {
				int objectId = Game.state.level.findObject("");
				Game.state.level.setObjectState(objectId, true);
				Game.state.level.refresh();
			}
			if (textKey.equals("klad1"))
				Game.state.level.addItem(7);
			if (textKey.equals("unlocked21")) {
				int objectId = Game.state.level.findObject("");
				Game.state.level.setObjectVisible(objectId, false);
			}
		}
		// The settings screen is kept while screen 2 shows, so it is built here once for the pause
		// menu.
		if (settingsScreen == null)
			(settingsScreen = new SettingsScreen()).start();
		goToScreen(2);
		resetFrameBudget();
	}

	/**
	 * Builds screen 21's quiz from qCount texts, with four answers per question at 4*i to 4*i+3;
	 * absent texts stay null.
	 */
	private static void loadScrubs() {
		int index = 0;
		scrubsPanel = new QuestionPanel();
		ensureTranslations();
		int count = Util.lookupInt(translations, "qCount", 0);
		String[] scrubTexts = new String[count];
		String[] scrubAnswers = new String[count << 2];
		int answer = 0;
		for (; index < scrubTexts.length; index++) {
			scrubTexts[index] = Util.lookup(translations, "" + index, null);
			if (scrubTexts[index] != null)
				scrubTexts[index] = "" + scrubTexts[index];
			int option = 1;
			while (option <= 4) {
				scrubAnswers[answer] = Util.lookup(translations, "" + index + "_" + option, null);
				option++;
				answer++;
			}
		}
		scrubsPanel.setQuestions(scrubTexts, scrubAnswers);
	}

	/**
	 * Fills two slots per award for the first 41 awards from their texts. A text with one token
	 * fills only slot 2*i; a missing token leaves 0.
	 */
	private static void loadAwardThresholds() {
		awardThresholds = new int[82];
		for (int index = 0; index < 41; index++) {
			String thresholdLine = Util.text("" + index);
			int length = thresholdLine.length();
			int position = 0;
			for (int part = 0; part < 2; part++) {
				int start = Util.findToken(thresholdLine, position, length);
				if (start < 0)
					break;
				int tokenLength = Util.tokenLength(thresholdLine, start, length);
				int value = Util.parseInt(thresholdLine, start, start + tokenLength);
				awardThresholds[index + index + part] = value;
				position = start + tokenLength;
			}
		}
	}

	/**
	 * Ads show only on the main menu and only after the ad view exists.
	 */
	private static boolean isAdReady() {
		return adView != null && lastScreen == 1;
	}

	private static boolean isAdShowing() {
		return isAdReady() && adView.c();
	}

	/**
	 * True only when the stored address answers HTTP 200. Any exception, including a non-HTTP
	 * address failing the cast, gives false.
	 */
	static final boolean isServerReachable() {
		boolean reachable = false;
		try {
			reachable = ((HttpURLConnection) new URL(new String(serverUrlBytes)).openConnection())
					.getResponseCode() == 200;
		} catch (Exception e) {
		}
		return reachable;
	}

	/**
	 * strings may hold nulls, since name.equals is the receiver; a null name throws.
	 */
	private static int indexOfString(String[] strings, String name) {
		for (int i = 0; i < strings.length; i++) {
			if (name.equals(strings[i]))
				return i;
		}
		return -1;
	}

	/**
	 * Unicode mode reads one writeUTF-format string, and end of input throws to the caller. Byte
	 * mode reads up to a carriage return (13), drops the byte after it, and returns null for an
	 * empty line or at end.
	 */
	private static String readLine(DataInputStream in, boolean unicode) throws IOException {
		String s;
		if (unicode)
			s = in.readUTF();
		else {
			StringBuffer stringbuffer = new StringBuffer();
			try {
				for (;;) {
					byte b = in.readByte();
					if (b == 13)
						break;
					stringbuffer.append((char) b);
				}
				in.readByte();
			} catch (Exception e) {
			}
			if (stringbuffer.length() > 0)
				s = stringbuffer.toString();
			else
				s = null;
		}
		return s;
	}

	/**
	 * The top is the last menu entered. Going there pushes it again, so the stack depth is
	 * unchanged.
	 */
	static void popScreen() {
		goToScreen(screenStack.pop());
	}

	/**
	 * Switches screens inside a loop so ids 19 and 26 can continue as screen 1 without recursing.
	 * -1 exits the app after the exit sound and 3 s when sound is on; 30 opens the promo link and
	 * shows the menu; 100 returns to the last menu. Any other id frees the objects and sheets the
	 * target does not use, loads those it needs, builds the screen and then records it.
	 */
	static void goToScreen(int screenId) {
		while (screenId != Integer.MIN_VALUE) {
			if (Input.debugMemory)
				Util.logMemory();
			if (screenId == -1) {
				if (soundPlayer != null && SoundPlayer.enabled) {
					playSound("exit");
					stopSoundEffect();
					Util.sleep(3000L);
				}
				dh.b();
				Main.app.b();
				break;
			}
			if (screenId == 30) {
				openUrl(Game.state.getPromoUrl());
				goToScreen(1);
				break;
			}
			if (screenId == 100) {
				popScreen();
				break;
			}
			beginBusy();
			switch (screenId) {
			// Only these menus are pushed, so popScreen always lands on one of them.
			case 1:
			case 10:
			case 27: {
				screenStack.push(screenId);
				break;
			}
			default:
				break;
			}
			// Screens 4 and 7 use input mode 0, where every move counts as a drag; leaving them
			// restores mode 1.
			if (screenId == 4 || screenId == 7) {
				lastScreen = 29;
				Main.setInputMode(0);
			}
			if (lastScreen == 4 || lastScreen == 7) {
				lastScreen = 29;
				Main.setInputMode(1);
			}
			// 0 matches no case in update or paint, so the old screen is neither drawn nor run
			// while the new one is built.
			lastScreen = 0;
			// Menu-like screens keep the star, main menu and splash images. Any other screen drops
			// them and collects garbage if any existed.
			switch (screenId) {
			case 1:
			case 10:
			case 17:
			case 22:
			case 24:
			case 27:
			case 28:
			case 31:
			case 32:
			case 33:
			case 34:
				break;
			default: {
				boolean hadImages = starSprites != null || menuScreen != null || splashFrame != null;
				starSprites = null;
				menuScreen = null;
				splashFrame = null;
				if (hadImages)
					System.gc();
				break;
			}
			}
			// Each screen object lives only while its own id is shown, so returning to a screen
			// always rebuilds it fresh.
			if (screenId != 3)
				matchScreen = null;
			if (screenId != 4)
				sprintScreen = null;
			if (screenId != 5)
				pingScreen = null;
			if (screenId != 6)
				tapScreen = null;
			if (screenId != 7)
				puzzleScreen = null;
			if (screenId != 8)
				shootScreen = null;
			// The question panel also survives on screen 2, where level questions use it.
			if (screenId != 21 && screenId != 2)
				scrubsPanel = null;
			if (screenId != 25)
				cutsceneScreen = null;
			if (screenId != 13) {
				mapBackground = null;
				mapNodeOff = null;
				mapNodeOn = null;
				mapNodes = null;
				mapSprite = null;
			}
			if (screenId != 22)
				nameScreen = null;
			if (screenId != 27 && screenId != 28)
				endScreen = null;
			// The settings screen is kept for the level screen and the help screens opened from
			// its pause menu.
			if (screenId != 23 && screenId != 2 && screenId != 14 && screenId != 15 && screenId != 44
					&& screenId != 43)
				settingsScreen = null;
			if (screenId != 24)
				statsScreen = null;
			if (screenId != 10 && screenId != 14 && screenId != 15 && screenId != 44 && screenId != 43
					&& screenId != 16 && screenId != 41 && screenId != 36)
				bookSprites = null;
			if (screenId != 14 && screenId != 15 && screenId != 44 && screenId != 43)
				helpSprites = null;
			boolean withPanel;
			// The minigames, ids 3 to 8 and quiz 21, share the top panel.
			switch (screenId) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 21:
				withPanel = true;
				break;
			default:
				withPanel = false;
				break;
			}
			if (!withPanel) {
				panelSprites = null;
				panelImage = null;
			}
			System.gc();
			if ((screenId == 10 || screenId == 14 || screenId == 15 || screenId == 44 || screenId == 43
					|| screenId == 16 || screenId == 41 || screenId == 36) && bookSprites == null)
				bookSprites = SpriteSheet.loadScaled("/book", screenWidth, 1280, false);
			if ((screenId == 14 || screenId == 15 || screenId == 44 || screenId == 43) && helpSprites == null)
				helpSprites = SpriteSheet.loadScaled("/help", screenWidth, 1280, true);
			if (withPanel && panelSprites == null) {
				// The panel is scaled for a width held to 480..850 px: 1280 gives 850, and 320
				// gives 480.
				int panelWidth = Util.clamp(screenWidth, 480, 850);
				(panelSprites = SpriteSheet.loadScaled("/panel", panelWidth, 850, true)).scaleTo(panelWidth, 850);
				panelImage = new Glow(panelSprites.image(1, 0), 16777215);
			}
			switch (screenId) {
			case 1:
				// Main menu. Ad setup runs, Continue is cleared, and dh.a() is called once per
				// run.
				Main.onMainMenu();
				bc.b();
				resumeAvailable = false;
				loadSplash();
				if (firstRun) {
					dh.a();
					firstRun = false;
				}
				if (menuScreen == null) {
					MainMenu mainMenu = new MainMenu();
					menuScreen = mainMenu;
					// The sheet is scaled to the height against 800 on wide screens and 600
					// otherwise. The button row is centred on the play button (frame 6), with two
					// buttons of frame-4 width plus a margin of width/128 on each side. For
					// example, an 800 px width gives a 6 px margin.
					int menuHeight = screenWidth > 1000 ? 800 : 600;
					mainMenu.sprites = SpriteSheet.loadScaled("/menu", screenHeight, menuHeight, true);
					mainMenu.buttons[0] = new MenuButton(mainMenu, new int[] { 0 }, 0, 0);
					int margin = screenWidth >> 7;
					int firstX = centerX - (mainMenu.sprites.width(6) >> 1) - (mainMenu.sprites.width(4) + margin << 1);
					int buttonY = screenHeight - mainMenu.sprites.height(6) - margin;
					int step = mainMenu.sprites.width(4) + margin;
					mainMenu.buttons[1] = new MenuButton(mainMenu, new int[] { 5, 8, 9, 10, 11 }, firstX, buttonY);
					int secondX = firstX + step;
					mainMenu.buttons[2] = new MenuButton(mainMenu, new int[] { 4, 12, 13 }, secondX, buttonY);
					int thirdX = secondX + step;
					mainMenu.defaultButton = 3;
					mainMenu.buttons[3] = new MenuButton(mainMenu, new int[] { 6 }, thirdX, buttonY);
					int fourthX = thirdX + (mainMenu.sprites.width(6) + margin);
					// When fb.c() is true, the fourth button gets one more frame, 18.
					if (fb.c())
						mainMenu.buttons[4] = new MenuButton(mainMenu, new int[] { 3, 15, 16, 17, 18 }, fourthX, buttonY);
					else
						mainMenu.buttons[4] = new MenuButton(mainMenu, new int[] { 3, 15, 16, 17 }, fourthX, buttonY);
					int fifthX = fourthX + step;
					mainMenu.buttons[5] = new MenuButton(mainMenu, new int[] { 2 }, fifthX, buttonY);
					mainMenu.buttons[6] = new MenuButton(mainMenu, new int[] { 1 }, screenWidth - mainMenu.sprites.width(1), 0);
					mainMenu.buttons[7] = new MenuButton(mainMenu, new int[] { 1 }, screenWidth - mainMenu.sprites.width(1), 0);
					int adX = screenWidth - mainMenu.sprites.width(7) - margin;
					int adY = screenHeight - mainMenu.sprites.height(7) - margin;
					// Screens 240 px high or less place button 8 above the row instead of in the
					// corner.
					if (screenHeight <= 240) {
						adX = mainMenu.sprites.width(4) + fifthX - mainMenu.sprites.height(7);
						adY = buttonY - mainMenu.sprites.height(7);
					}
					mainMenu.buttons[8] = new MenuButton(mainMenu, new int[] { 7 }, adX, adY);
					mainMenu.logoGlow = new Glow(mainMenu.sprites.image(0, 0), 16777215);
					mainMenu.playGlow = new Glow(mainMenu.sprites.image(6, 0), 16777215);
					mainMenu.settingsGlow = new Glow(mainMenu.sprites.image(2, 0), 16777215);
					mainMenu.extraGlow = new Glow(mainMenu.sprites.image(14, 0), 16777215);
				}
				playMusic("music_menu");
				break;
			case 3:
				(matchScreen = new MatchGame()).start();
				playMusic("music_match");
				// The first visit to each minigame queues its help text, which processDialog shows
				// before play.
				if (Level.isFirstTime(24)) {
					messageQueue.addElement(Util.text("mini4"));
				}
				break;
			case 4:
				(sprintScreen = new RaceGame()).start();
				playMusic("music_race");
				if (Level.isFirstTime(23)) {
					messageQueue.addElement(Util.text("mini3"));
				}
				break;
			case 5:
				(pingScreen = new PingGame()).start();
				playMusic("music_ping");
				if (Level.isFirstTime(27)) {
					messageQueue.addElement(Util.text("mini7"));
				}
				break;
			case 6:
				(tapScreen = new TapGame()).start();
				playMusic("music_ping");
				if (Level.isFirstTime(21)) {
					messageQueue.addElement(Util.text("mini1"));
				}
				break;
			case 7:
				(puzzleScreen = new PuzzleGame()).start();
				playMusic("music_race");
				if (Level.isFirstTime(26)) {
					messageQueue.addElement(Util.text("mini6"));
				}
				break;
			case 8:
				(shootScreen = new ShootGame()).start();
				if (Level.isFirstTime(22)) {
					messageQueue.addElement(Util.text("mini2"));
				}
				break;
			case 10:
				loadCommonSprites();
				buildLevelMenu();
				break;
			// Map art comes from the data folder for this width. The view starts aimed at the
			// map's bottom left and scrolls toward it.
			case 13:
				mapSprite = SpriteSheet.loadFrom(getDataDir() + "/karta", 1);
				mapNodes = SpriteSheet.loadFrom(getDataDir() + "/karta2", 1);
				mapNodeOn = SpriteSheet.loadTinted(getDataDir() + "/karta2", Palette.mapActiveColor, 1);
				mapNodeOff = SpriteSheet.loadTinted(getDataDir() + "/karta2", Palette.mapLockedColor, 1);
				mapBackground = SpriteSheet.loadFrom(getDataDir() + "/karta_back", 1);
				mapTargetX = 0;
				mapTargetY = mapBackground.height(0);
				mapScrolling = true;
				break;
			case 15:
				showTextMenu("");
				break;
			case 41:
				showAboutMenu("about", 41);
				break;
			case 16:
				showAboutMenu("about", 16);
				break;
			// A language entry is added when the language list text exists.
			case 17: {
				String[] menu = Util.textArray("settingsMenu");
				String[] tmpMenu = new String[menu.length + 1];
				if (Util.textOr("", null) != null) {
					for (int i = 0; i < menu.length; i++)
						tmpMenu[i] = menu[i];
					tmpMenu[tmpMenu.length - 1] = Util.text("settingsLang");
					menu = tmpMenu;
				}
				showMenu(menu, null);
				activeDialog.layout();
				break;
			}
			// Restart: drops the level, steps back to the previous level line and counts an
			// attempt there. It then restores map and solved flags (4) and replays through
			// runScript. It returns early, so the screen runScript opens is the one recorded.
			case 18: {
				if (Game.state.level != null) {
					Game.state.level = null;
					Util.collectGarbage();
				}
				Game.state.scriptPos = findPrevLevel(Game.state.scriptPos);
				int levelNumber = getLevelNumber(Game.state.scriptPos);
				Game.state.attempts[levelNumber]++;
				loadGame("", 4);
				replayLevel = true;
				Main.trackEvent("/levelrestart");
				runScript();
				return;
			}
			// Yes to sound: enables it and continues the loop as screen 1.
			case 19:
				SoundPlayer.enabled = true;
				screenId = 1;
				continue;
			case 20:
				showMenu(Util.splitText(""), null);
				activeDialog.spacing = 1;
				activeDialog.layout();
				break;
			case 21:
				loadScrubs();
				playMusic("music_ping");
				if (Level.isFirstTime(25)) {
					messageQueue.addElement(Util.text("mini5"));
				}
				break;
			// The name entry art scales by the tighter of width against 1024 and height against
			// 600; at or above that base it is unscaled (0, 0). For example, 800x480 gives factors
			// 78 and 80, so size 800 against 1024. Widths from 900 use 480 against 800.
			case 22: {
				NameEntryScreen nameEntry = new NameEntryScreen();
				nameScreen = nameEntry;
				nameEntry.rows = Util.textArray("chars");
				nameEntry.font = fontNormal;
				nameEntry.freshText = true;
				nameEntry.screenWidth = Main.canvas.c();
				nameEntry.screenHeight = Main.canvas.d();
				int wFactor = screenWidth * 100 / 1024;
				int hFactor = screenHeight * 100 / 600;
				int size;
				if (wFactor < hFactor)
					size = screenWidth;
				else
					size = screenHeight;
				int baseSize;
				if (wFactor < hFactor)
					baseSize = 1024;
				else
					baseSize = 600;
				if (size >= baseSize) {
					baseSize = 0;
					size = 0;
				}
				nameEntry.painter = SpriteSheet.loadScaled("", screenWidth >= 900 ? 480 : size,
						screenWidth >= 900 ? 800 : baseSize, true);
				// An existing profile being renamed starts from its current name; a new one starts
				// from the prompt text.
				if (!addingProfile && !introPending) {
					nameEntry.inputText = aw.d()[aw.a()];
					break;
				}
				nameEntry.inputText = Util.text("Enter_Name");
				break;
			}
			case 23:
				if (settingsScreen == null)
					(settingsScreen = new SettingsScreen()).start();
				break;
			case 24:
				if (statsScreen == null)
					(statsScreen = new StatsScreen()).start();
				break;
			// Wipes the records, resets the profile state, saves it, then continues as screen 1.
			case 26:
				clearSaveKeys();
				resetSave();
				saveAll();
				screenId = 1;
				continue;
			case 27:
				(endScreen = new EndScreen()).start();
				playMusic("music_menu");
				break;
			case 31:
				showMenu(Util.textArray(aw.d().length > 1 ? "More_profile_menu" : "One_profile_menu"), null);
				activeDialog.layout();
				break;
			case 32:
				showDialog(Util.text("Delete_profile_Q"), 34, 31);
				break;
			case 33:
				saveAll();
				showMenu(aw.d(), null);
				activeDialog.layout();
				break;
			// Deletes this profile's records, including two per script line, then calls aw.e().
			case 34:
				Util.deleteRecord("" + Game.state.getProfileId());
				Util.deleteRecord("" + Game.state.getProfileId());
				Util.deleteRecord("" + Game.state.getProfileId());
				if (Game.state.script != null) {
					for (int i = 0; i < Game.state.script.length; i++) {
						Util.deleteRecord("" + i + "_" + Game.state.getProfileId());
						Util.deleteRecord("" + i + "_" + Game.state.getProfileId());
					}
				}
				aw.e();
				break;
			// The leaderboard is fetched only after the player asked for it (32 on this screen);
			// otherwise aw.a supplies the rows.
			case 36: {
				String[][] scrubInfo = scrubsRequested ? Game.state.loadLeaderboard("scrubs1", 0, 3, 3, 3) : null;
				if (scrubsRequested)
					busy = false;
				showScrubsMenu(scrubInfo);
				break;
			}
			case 44:
				helpOpened = true;
				showHelpMenu(Util.textArray("OtherHelpCat"));
				break;
			// The download runs on its own thread; update keeps this screen busy while it does.
			case 46:
				new Thread(new CacheDownloader()).start();
				break;
			default:
				break;
			}
			// Input is cleared so the press that caused the switch does not also act on the new
			// screen.
			lastScreen = screenId;
			frameCount = 0;
			resetFrameBudget();
			resetFlags();
			busy = false;
			break;
		}
	}

	/**
	 * Used in pairs around painting: false saves the position and adds scrollOffset, and true
	 * restores it. This keeps the slide-in offset out of the menu's own coordinates.
	 */
	static void shiftDialog(MenuList menu, boolean restore) {
		if (restore) {
			menu.x = savedX;
			menu.y = savedY;
		} else {
			savedX = menu.x;
			savedY = menu.y;
			menu.x += scrollOffset.x;
			menu.y += scrollOffset.y;
		}
	}

	/**
	 * Draws button frame left at the bottom left and frame right at the bottom right; a negative
	 * frame skips that side. A pending tap on one becomes 32 (left) or 64 (right), with a 15-tick
	 * cooldown, a sound and a glow.
	 */
	static void handleTouchZones(com.jalrorel.sdk.android.ar g, int left, int right) {
		if (left >= 0 && buttonSprites.draw(g, left, 0, screenHeight, 0, 0) && touchPending && inputCooldown <= 0) {
			touchPending = false;
			pendingInput = 32;
			inputCooldown = 15;
			if (soundPlayer != null)
				playTouchSound(left);
			int glowY = buttonSprites.offsetY(left) + screenHeight;
			Effects.spawn(5, cursorImage.image, 0 - cursorImage.radius, glowY - cursorImage.radius, cursorImage.width,
					cursorImage.height, 0, 0);
		}
		if (right >= 0 && buttonSprites.draw(g, right, screenWidth, screenHeight, 0, 8) && touchPending
				&& inputCooldown <= 0) {
			touchPending = false;
			pendingInput = 64;
			inputCooldown = 15;
			if (soundPlayer != null)
				playTouchSound(right);
			int glowX = screenWidth - buttonSprites.width(right);
			int glowY = screenHeight + buttonSprites.offsetY(right);
			Effects.spawn(5, cursorImage.image, glowX - cursorImage.radius, glowY - cursorImage.radius,
					cursorImage.width, cursorImage.height, 0, 0);
		}
	}

	static void drawCornerFrame(com.jalrorel.sdk.android.ar g, int x, int y, int width, int height, int inset) {
		int left = x - (inset >> 1);
		int top = y - (inset >> 1);
		int frameWidth = width + inset;
		int frameHeight = height + inset;
		commonSprites.draw(g, 2, left, top, 0, 0);
		commonSprites.draw(g, 3, left + frameWidth, top, 0, 0);
		commonSprites.draw(g, 4, left, top + frameHeight, 0, 0);
		commonSprites.draw(g, 5, left + frameWidth, top + frameHeight, 0, 0);
	}

	/**
	 * Nine-slice panel: corners base+0, 2, 6, 8, edges 1, 3, 5, 7, centre 4. The bottom strip uses
	 * base+9 to 11 below a middle capped at frame base+3's height. With fit, a size under the
	 * corners is centred rather than shrunk: width 50 with 80 px of corners moves x left by 15.
	 */
	static void drawPanel(com.jalrorel.sdk.android.ar g, int x, int y, int width, int height, SpriteSheet sprites,
			int base, boolean fit, boolean bottomStrip) {
		int panelWidth = sprites.width(base + 0) + sprites.width(base + 2);
		int panelHeight = sprites.height(base + 0) + sprites.height(base + 6);
		if (fit) {
			if (width < panelWidth)
				x += width - panelWidth >> 1;
			else
				panelWidth = width;
			if (height < panelHeight)
				y += height - panelHeight >> 1;
			else
				panelHeight = height;
		} else {
			panelWidth = width;
			panelHeight = height;
		}
		int topHeight = sprites.height(base + 1);
		int cornerHeight = sprites.height(base + 6);
		int topLeftWidth = sprites.width(base + 0);
		int topRightWidth = sprites.width(base + 2);
		int leftWidth = sprites.width(base + 3);
		int rightWidth = sprites.width(base + 5);
		int bottomLeftWidth = sprites.width(base + 6);
		int bottomHeight = sprites.height(base + 7);
		int bottomRightWidth = sprites.width(base + 8);
		int middleHeight = panelHeight - topHeight - cornerHeight;
		if (bottomStrip) {
			middleHeight = Math.min(middleHeight, sprites.height(base + 3));
			int stripHeight = panelHeight - topHeight - cornerHeight - middleHeight;
			sprites.drawStretched(g, base + 10, x + leftWidth, y + topHeight + middleHeight,
					panelWidth - leftWidth - rightWidth, stripHeight, 0);
			sprites.drawStretched(g, base + 9, x, y + topHeight + middleHeight, leftWidth, stripHeight, 0);
			sprites.drawStretched(g, base + 11, x + panelWidth - rightWidth, y + topHeight + middleHeight, rightWidth,
					stripHeight, 0);
		}
		sprites.drawStretched(g, base + 4, x + leftWidth, y + topHeight, panelWidth - leftWidth - rightWidth,
				middleHeight, 0);
		sprites.drawStretched(g, base + 1, x + topLeftWidth, y, panelWidth - topLeftWidth - topRightWidth, topHeight, 0);
		sprites.drawStretched(g, base + 7, x + bottomLeftWidth, y + panelHeight - bottomHeight,
				panelWidth - bottomLeftWidth - bottomRightWidth, bottomHeight, 0);
		sprites.drawStretched(g, base + 3, x, y + topHeight, leftWidth, middleHeight, 0);
		sprites.drawStretched(g, base + 5, x + panelWidth - rightWidth, y + topHeight, rightWidth, middleHeight, 0);
		// Corners are drawn last so they cover the ends of the stretched edges.
		sprites.draw(g, base + 0, x, y, frameCount, 0);
		sprites.draw(g, base + 2, x + panelWidth, y, frameCount, 8);
		sprites.draw(g, base + 6, x, y + panelHeight, frameCount, 32);
		sprites.draw(g, base + 8, x + panelWidth, y + panelHeight, frameCount, 40);
	}

	/**
	 * An outer panel with strip (pause frames from 0) and an inner one (from 12) around the menu,
	 * plus frame 21 at its top. For the active list, arrows beyond either end turn a tap into 1
	 * (up) or 2 (down).
	 */
	static void drawDialog(com.jalrorel.sdk.android.ar g, MenuList menu, boolean decorated) {
		int padX = pauseSprites.width(13) >> 2;
		int padY = pauseSprites.height(20) >> 1;
		int x = menu.x;
		int y = menu.y;
		int width = menu.width;
		int height = menu.height;
		int left = x - padX;
		int panelWidth = width + (padX + padX);
		int panelHeight = height + (padY + padY);
		int top = y - padY + (padY >> 2);
		int border = pauseSprites.width(0);
		drawPanel(g, left - border, top - border, panelWidth + border + border, panelHeight + border + border,
				pauseSprites, 0, true, true);
		if (decorated)
			pauseSprites.draw(g, 29, left + panelWidth, top + (panelHeight >> 1), 0, 0);
		drawPanel(g, left, top, panelWidth, panelHeight, pauseSprites, 12, true, false);
		pauseSprites.draw(g, 21, left + (panelWidth >> 1), top, 0, 0);
		menu.paint(g);
		if (menu == activeDialog) {
			SpriteSheet cloud = SpriteSheet.load(getScreenSizeDir() + "/oblako");
			if (!menu.atTop) {
				int menuX = menu.x;
				if (cloud.draw(g, 13, (menu.width >> 1) + menuX, menu.y - 4, 0, 33) && touchPending) {
					touchPending = false;
					pendingInput = 1;
					resetFrameBudget();
				}
			}
			if (!menu.atBottom) {
				int menuX = menu.x;
				int arrowX = (menu.width >> 1) + menuX;
				int menuY = menu.y;
				if (cloud.draw(g, 14, arrowX, menu.height + menuY + 4, 0, 1) && touchPending) {
					touchPending = false;
					pendingInput = 2;
					resetFrameBudget();
				}
			}
		}
		if (decorated) {
			pauseSprites.draw(g, 22, left, top, 0, 0);
			pauseSprites.draw(g, 23, left + panelWidth, top, 0, 0);
			pauseSprites.draw(g, 24, left, top + panelHeight / 6, 0, 0);
			pauseSprites.draw(g, 25, left, top + (panelHeight >> 1), 0, 0);
			pauseSprites.draw(g, 26, left + panelWidth + 20, top + (panelHeight >> 1), 0, 0);
			pauseSprites.draw(g, 27, left, top + panelHeight, 0, 0);
			pauseSprites.draw(g, 28, left + (panelWidth >> 1), top + panelHeight, 0, 0);
		}
	}

	/**
	 * Strings with '~' go near the top. The download screen (46) draws in the accent font below
	 * centre with the percent, and the continue prompt sits 30 px lower.
	 */
	static void drawText(com.jalrorel.sdk.android.ar g, String string) {
		if (string != null && string.length() != 0) {
			int fontHeight = fontNormal.getLineHeight();
			if (string.indexOf("~") != -1)
				fontNormal.drawString(g, string, centerX, fontHeight, 3);
			else if (lastScreen == 46)
				fontAccent.drawString(g, string, centerX, centerY + 30, 3);
			else
				fontNormal.drawString(g, string, centerX,
						string.equals(Util.text("PRESS_ON_SCREEN_TO_CONTINUE")) ? centerY + 30 : centerY, 3);
			if (lastScreen == 46)
				fontAccent.drawString(g, Integer.toString(loadPercent) + "%", centerX, centerY + 60, 3);
		}
	}

	/**
	 * With full the bar sits at the top; otherwise it is raised so only its lower quarter shows.
	 * Frame 1 is the back button (64). The score strip is 25 digit widths, centred, and the right
	 * box is 2.5 bar heights wide, so a 40 px bar gives 100.
	 */
	static void drawTopBar(com.jalrorel.sdk.android.ar g, boolean full) {
		int barHeight = panelSprites.height(0);
		int shift = barHeight / 10;
		if (full)
			panelSprites.drawStretched(g, 0, 0, 0, screenWidth, barHeight, 0);
		else
			panelSprites.drawStretched(g, 0, 0, (barHeight >> 2) - barHeight, screenWidth, barHeight, 0);
		if (panelSprites.draw(g, 1, 0, 0, 0, 0) && touchPending) {
			touchPending = false;
			resetFrameBudget();
			playSound("touch");
			Glow glow = panelImage;
			Effects.spawn(5, glow.image, 0 - glow.radius, 0 - glow.radius, glow.width, glow.height, 0, 0);
			pendingInput = 64;
			inputCooldown = 15;
		}
		int scoreWidth = fontDigits.stringWidth("0") * 25;
		int boxWidth = (barHeight << 1) + (barHeight >> 1);
		if (full) {
			int scoreX = screenWidth - scoreWidth >> 1;
			Level.drawStrip(g, scoreX, 0, panelSprites, 9, scoreWidth, 0);
			if (panelScoreText != null) {
				fontDigits.shiftOffsetY(shift);
				fontDigits.drawString(g, panelScoreText, scoreX + scoreWidth - panelSprites.width(11), (barHeight >> 1) + 0, 10);
				fontDigits.shiftOffsetY(-shift);
			}
		}
		int boxX = screenWidth - boxWidth;
		int boxCenterX = boxX + (boxWidth >> 1);
		int boxCenterY = (barHeight >> 1) + 0;
		g.b(boxX, 0, boxWidth, barHeight);
		panelSprites.draw(g, 28, boxCenterX, boxCenterY, 0, 3);
		if (caption.text != null && caption.remaining() < 0) {
			fontTitle.shiftOffsetY(shift);
			fontTitle.drawString(g, caption.text, boxCenterX, boxCenterY, 3);
			fontTitle.shiftOffsetY(-shift);
		}
		g.b(0, 0, screenWidth, screenHeight);
		Level.drawStrip(g, boxX, 0, panelSprites, 15, boxWidth, 0);
	}

	/**
	 * After this, paint shows only the text and update exits 4 s later.
	 */
	static void recordError(Exception exception) {
		exception.printStackTrace();
		errorText = exception.toString();
	}

	/**
	 * Only queues the sound: among requests since the last stopSoundEffect the lowest id wins, and
	 * unknown names are ignored.
	 */
	static void playSound(String sound) {
		Integer soundId = (Integer) soundIds.get(sound);
		if (soundId != null) {
			int value = soundId;
			if (currentSound == -1 || value < currentSound)
				currentSound = value;
		}
	}

	static void showMessage(String message, int code) {
		showDialog(message, code, Integer.MIN_VALUE);
	}

	/**
	 * A one-row dialog. busy is cleared so the dialog is drawn at once, and caption is cleared so
	 * the top bar shows no stale text.
	 */
	static void showDialog(String s, int code, int next) {
		dialogCode = code;
		dialogNext = next;
		MenuItem[] menuItems = new MenuItem[1];
		for (int i = 0; i < menuItems.length; i++)
			menuItems[i] = new MenuItem(null, -1, fontNormal, s, lineHeight);
		(currentDialog = new MenuList(menuItems)).layout();
		caption.text = null;
		busy = false;
	}

	/**
	 * Unpacks the archive in place entry by entry, then deletes it. An I/O failure shows the
	 * storage error, whose next id -1 exits, and keeps the archive.
	 */
	static void extractZip(String directory, String archiveName) {
		try (ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(directory + archiveName)))) {
			String rootPath = new File(directory).getCanonicalPath() + File.separator;
			while (true) {
				ZipEntry zipEntry = zipInput.getNextEntry();
				if (zipEntry == null)
					break;
				byte[] buf = new byte[1024];
				String entryName = zipEntry.getName();
				File file = new File(directory, "/" + entryName);
				if (file.exists() && file.isDirectory())
					continue;
				// Entries pointing outside the target directory are skipped
				if (!file.getCanonicalPath().startsWith(rootPath))
					continue;
				// folders of the archive are made before the files they hold
				if (zipEntry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file listed without its folder entry still gets its parent folders.
				file.getParentFile().mkdirs();
				try (FileOutputStream fileOutput = new FileOutputStream(directory + "/" + entryName)) {
					while (true) {
						int len = zipInput.read(buf);
						if (len == -1)
							break;
						fileOutput.write(buf, 0, len);
					}
				}
				// Each entry is closed before the next is read.
				zipInput.closeEntry();
			}
		} catch (IOException e) {
			showDialog(Util.text("csh_error_storage"), Integer.MIN_VALUE, -1);
			return;
		}
		new File(directory, archiveName).delete();
	}

	/**
	 * Reads "key: value" lines, where the value starts two characters after the colon. For another
	 * language, only keys ending in _<lang> are stored, with that suffix cut, over the base
	 * strings. For the base language, keys load until one starts with aboutKey.
	 */
	private static void loadTranslation(String path, boolean unicode, String language) throws IOException {
		InputStream inputstream = Main.openResource(path);
		DataInputStream datainputstream = new DataInputStream(inputstream);
		String suffix = null;
		if (language != null && language != baseLanguage)
			suffix = "_" + language;
		try {
			while (true) {
				String line = readLine(datainputstream, true);
				if (line == null)
					break;
				int colon = line.indexOf(":");
				if (colon >= 0) {
					String key = line.substring(0, colon);
					colon += 2;
					String value = line.substring(colon, line.length());
					if (language != null && language != baseLanguage) {
						if (key.endsWith(suffix))
							Util.strings.put(key.substring(0, key.length() - (language.length() + 1)), value);
						continue;
					}
					if (language == baseLanguage && key.startsWith(aboutKey))
						break;
					Util.strings.put(key, value);
				}
			}
		} catch (EOFException eofexception) {
		} finally {
			datainputstream.close();
		}
		// Frees the parsing garbage before the next load.
		System.gc();
	}

	/**
	 * Rebuilds the sound table from /sounds_list. Entries after the first line starting with '['
	 * become files under baseDir/<package>/sounds/. Ids follow list order, and the key is the name
	 * after any last '/': "fx/touch" is keyed "touch". The old player is released first.
	 */
	public static void loadSounds(String[] names) {
		soundIds = new Hashtable<>();
		if (soundPlayer != null) {
			soundPlayer.release();
			soundPlayer = null;
			Util.collectGarbage();
		}
		String[] list = Util.readLines("/sounds_list");
		String[] paths = new String[8];
		boolean loadSection = false;
		int count = 0;
		for (int i = 0; i < list.length; i++) {
			String entry = list[i];
			if (entry.startsWith("[")) {
				loadSection = true;
			} else if (loadSection) {
				// The path array doubles when full.
				if (count >= paths.length)
					paths = Util.resize(paths, paths.length << 1);
				paths[count] = baseDir + AppCtrl.context.getPackageName() + "/sounds/" + entry;
				int slash = entry.lastIndexOf('/');
				if (slash >= 0) {
					slash++;
					entry = entry.substring(slash);
				}
				soundIds.put(entry, Integer.valueOf(count));
				count++;
			}
		}
		String[] trimmedSounds = Util.resize(paths, count);
		soundPlayer = new SoundPlayer(trimmedSounds, 1, true);
	}

	private static void showMenu(String[] items, int[] unused) {
		MenuItem[] menuItems = new MenuItem[items.length];
		for (int i = 0; i < menuItems.length; i++)
			menuItems[i] = new MenuItem(iconSprites, -1, fontNormal, items[i], lineHeight);
		activeDialog = new MenuList(menuItems);
	}

	/**
	 * The leaderboard has at least three rows, with empty text filling up. Each row shows columns
	 * 0 and 1 as "rank. name", and columns 2 and 3 form the label drawBookScreen writes on the
	 * right page.
	 */
	private static void showScrubsMenu(String[][] data) {
		BitmapFont font = fontAccent;
		String[][] rows;
		if (data == null)
			rows = aw.a("scrubs1", true);
		else
			rows = data;
		String[] scrubTexts = new String[rows.length];
		for (int i = 0; i < rows.length; i++)
			scrubTexts[i] = rows[i][0] + ". " + rows[i][1];
		MenuItem[] menuItems;
		if (scrubTexts.length <= 3)
			menuItems = new MenuItem[3];
		else
			menuItems = new MenuItem[scrubTexts.length];
		scrubLabels = new String[menuItems.length];
		MenuItem emptyItem = new MenuItem(font, "", 0);
		emptyItem.style = 0;
		emptyItem.height = 0;
		for (int i = 0; i < menuItems.length; i++)
			menuItems[i] = emptyItem;
		int index = 0;
		for (int row = 0; row < menuItems.length; row++) {
			String text;
			if (row > scrubTexts.length - 1)
				text = null;
			else
				text = scrubTexts[row];
			if (text == null) {
				scrubLabels[row] = "";
				text = "";
			} else {
				scrubLabels[row] = rows[row][2] + rows[row][3];
			}
			menuItems[index] = new MenuItem(null, 0, font, text, lineHeight);
			menuItems[index].style = 2;
			index++;
		}
		(activeDialog = new MenuList(menuItems)).spacing = 1;
		activeDialog.scrollable = true;
		int listHeight = screenHeight - (bookSprites.height(24) << 1);
		int listY = screenHeight - listHeight >> 1;
		int pageWidth = screenWidth - (bookSprites.width(23) << 1);
		int listX = screenWidth - pageWidth >> 1;
		activeDialog.clip = true;
		activeDialog.setBounds(listX, listY, (pageWidth >> 1) - 10, listHeight);
		resetFrameBudget();
	}

	/**
	 * Category 1 holds entries 1 to 8, 2 holds 9 to 15, and 3 holds 16 and up. Entry 0 belongs to
	 * none.
	 */
	private static boolean inHelpCategory(int category, int entry) {
		return entry == 0 ? false
				: category == 1 ? entry > 0 && entry < 9
						: category == 2 ? entry >= 9 && entry < 16 : category == 3 ? entry >= 16 : false;
	}

	/**
	 * Id 0, 1 or 2 picks which ad call places it at x, y. The return says whether the ad is now
	 * showing; it is false off the main menu.
	 */
	public static boolean loadAdForScreen(int id, int x, int y) {
		boolean showing;
		if (!isAdReady()) {
			showing = false;
		} else {
			switch (id) {
			case 0:
				adView.b(x, y);
				break;
			case 1:
				adView.a(x, y);
				break;
			case 2:
				adView.c(x, y);
				break;
			default:
				break;
			}
			showing = adView.c();
		}
		return showing;
	}

	/**
	 * Draws the background and, once the splash picture is loaded, the drifting particles and
	 * splash frames.
	 */
	static boolean drawFrame(com.jalrorel.sdk.android.ar g) {
		drawBackground(g);
		if (splashFrame != null) {
			drawParticles(g);
			int frameWidth = splashFrame.b();
			g.a(splashFrame, (frameWidth >> 7) + centerX, screenHeight, 33);
			int offset = splashSprites.offsetX(4) + (splashSprites.width(4) >> 1);
			int baseX = centerX - offset;
			for (int i = 6; i < splashSprites.frames.length >> 1; i++)
				splashSprites.draw(g, i, baseX + splashParticles[i].x, 2, 0, 0);
		}
		return false;
	}

	/**
	 * Pulls position and velocity toward zero through Util.approach, velocity clamped to ±40. It
	 * returns true while x or y still changes, which keeps a sliding dialog redrawing.
	 */
	static boolean moveParticle(Motion particle, int posX, int posY, int dx, int dy, int maxX, int maxY) {
		short oldX = particle.x;
		short oldY = particle.y;
		int px = Util.approach(particle.x, 0, 30);
		int py = Util.approach(particle.y, 0, 30);
		particle.vx = (short) Util.clamp(particle.vx + px - oldX, -40, 40);
		particle.vy = (short) Util.clamp(particle.vy + py - oldY, -40, 40);
		particle.vx = (short) Util.approach(particle.vx, 0, 8);
		particle.vy = (short) Util.approach(particle.vy, 0, 8);
		particle.x = (short) (px + particle.vx);
		particle.y = (short) (particle.vy + py);
		return oldX != particle.x || oldY != particle.y;
	}

	/**
	 * Reads in 4 KB chunks until end of stream.
	 */
	public static final byte[] readAllBytes(DataInputStream in) throws IOException {
		byte[] tmp = new byte[4096];
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		while (true) {
			int read = in.read(tmp);
			if (read == -1)
				return bytearrayoutputstream.toByteArray();
			bytearrayoutputstream.write(tmp, 0, read);
		}
	}

	/**
	 * The last menu entered, not necessarily the screen on show.
	 */
	static int currentScreen() {
		return screenStack.peek();
	}

	/**
	 * The striped picture backs only the main and minigame menus; other screens get a flat fill.
	 */
	static void drawBackground(com.jalrorel.sdk.android.ar canvas) {
		boolean menuScreenShown = lastScreen == 1 || lastScreen == 27;
		if (backStripe != null && menuScreenShown) {
			backStripe.drawStretched(canvas, 0, 0, 0, screenWidth, screenHeight, 0);
		} else {
			canvas.a(10268366);
			canvas.d(0, 0, screenWidth, screenHeight);
		}
	}

	/**
	 * A name in musicTracks stands for any of them. A random track plays unless one of them is
	 * already current. Another name stops everything and plays that track, unless it is already
	 * playing.
	 */
	public static void playMusic(String song) {
		if (soundPlayer != null) {
			boolean isTrack = indexOfString(musicTracks, song) >= 0;
			String track = isTrack ? musicTracks[Util.randomRange(0, musicTracks.length)] : song;
			if (currentMusic >= 0 && isTrack) {
				for (int i = 0; i < musicTracks.length; i++) {
					if (currentMusic == getSoundId(musicTracks[i]))
						return;
				}
			}
			int soundId = getSoundId(track);
			if (soundId >= 0 && !soundPlayer.isPlaying(soundId)) {
				soundPlayer.stopAll(true);
				soundPlayer.play(soundId, 1);
				currentMusic = soundId;
			}
		}
	}

	/**
	 * Help topics for one category. Entries whose flag text has 'i' get a picture row and a text
	 * row; others get one row, highlighted when the flags have 'n'. Entries outside the category
	 * are disabled, and eight empty items pad the array.
	 */
	private static void showSelectionMenu(String key, int group) {
		BitmapFont font = fontAccent;
		String[] histories = new String[Util.intText(key + "Count", 0)];
		String[] tmpStrings = new String[histories.length];
		for (int i = 0; i < histories.length; i++) {
			histories[i] = Util.textOr(key + i, null);
			tmpStrings[i] = Util.textOr(key + i + "", "");
		}
		MenuItem[] menuItems = new MenuItem[histories.length + 8];
		MenuItem emptyItem = new MenuItem(font, "", 0);
		emptyItem.style = 0;
		emptyItem.height = 0;
		for (int i = 0; i < menuItems.length; i++)
			menuItems[i] = emptyItem;
		int index = 0;
		for (int entry = 0; entry < histories.length; entry++) {
			if (tmpStrings[entry].indexOf('i') >= 0) {
				menuItems[index] = new MenuItem(helpSprites, entry, null, null, 0);
				menuItems[index].highlighted = true;
				menuItems[index].style = 4;
				menuItems[index].disabled = !inHelpCategory(group, entry);
				index++;
				menuItems[index] = new MenuItem(null, 0, font, histories[entry], 0);
				menuItems[index].style = 4;
				menuItems[index].disabled = !inHelpCategory(group, entry);
				index++;
			} else {
				menuItems[index] = new MenuItem(helpSprites, entry, font, histories[entry], 0);
				menuItems[index].style = 4;
				if (tmpStrings[entry].indexOf('n') >= 0)
					menuItems[index].highlighted = true;
				menuItems[index].disabled = !inHelpCategory(group, entry);
				index++;
			}
		}
		(activeDialog = new MenuList(menuItems)).selected = -1;
		activeDialog.spacing = font.getLineHeight() >> 1;
		activeDialog.align = -1;
		activeDialog.scrollable = true;
		int listWidth = screenWidth - (screenWidth >> 3);
		int listHeight = screenHeight - (screenHeight >> 3);
		int listX = screenWidth - listWidth >> 1;
		int listY = screenHeight - listHeight >> 1;
		activeDialog.setBounds(listX, listY, listWidth, listHeight);
		resetFrameBudget();
	}

	/**
	 * Help index: row 0 is the picture header, disabled, so selection starts on row 1. dh.c()
	 * decides whether the list is one row longer than the sections.
	 */
	private static void showHelpMenu(String[] helpSections) {
		BitmapFont font = fontNormal;
		String[] helpTexts;
		if (dh.c())
			helpTexts = new String[helpSections.length + 1];
		else
			helpTexts = new String[helpSections.length];
		helpTexts[0] = "";
		for (int i = 1; i < helpTexts.length; i++)
			helpTexts[i] = helpSections[i - 1];
		MenuItem[] menuItems = new MenuItem[helpTexts.length];
		menuItems[0] = new MenuItem(helpSprites, 0, font, null, helpSprites.height(0) + font.getLineHeight());
		for (int i = 1; i < helpTexts.length; i++)
			menuItems[i] = new MenuItem(null, 0, font, helpTexts[i], lineHeight);
		(activeDialog = new MenuList(menuItems)).setDisabled(0, true);
		activeDialog.wrap = false;
		activeDialog.selected = 1;
		activeDialog.spacing = 1;
		activeDialog.align = 0;
		activeDialog.scrollable = true;
		int listWidth = screenWidth - (screenWidth >> 3);
		int listHeight = screenHeight - (screenHeight >> 3);
		int listX = screenWidth - listWidth >> 1;
		int listY = screenHeight - listHeight >> 1;
		activeDialog.setBounds(listX, listY, listWidth, listHeight);
		resetFrameBudget();
	}

	/**
	 * Takes a score, as EndScreen.finish passes for story minigames. A score of 1 starts the
	 * fast-goal clock. A better score raises bestResults and adds the gain to totalScore: best 3
	 * then 5 adds 2. Reaching Level.goal gives award 1, award 2 if within threshold 2 seconds of
	 * the clock, and award 3 once 21 of levels 0 to 23 reached their goal.
	 */
	static boolean onLevelScore(int score) {
		if (score == 1)
			levelStartTime = System.currentTimeMillis();
		int levelNumber = getLevelNumber(Game.state.scriptPos);
		if (score > Game.state.bestResults[levelNumber]) {
			int gain = score - Game.state.bestResults[levelNumber];
			Game.state.bestResults[levelNumber] = (byte) score;
			Game.state.totalScore = (short) (gain + Game.state.totalScore);
		}
		if (score >= Level.goal) {
			unlockAward(1);
			Game.state.goalReached[levelNumber] = true;
			if (levelStartTime != 0L && System.currentTimeMillis() - levelStartTime <= awardThresholds[2 + 2] * 1000)
				unlockAward(2);
			if (Util.countRange(Game.state.goalReached, 0, 24) >= 21)
				unlockAward(3);
		}
		return true;
	}

	static int getAwardThreshold(int award) {
		return awardThresholds[award + award];
	}

	/**
	 * Drops all input for this frame, including a drag, so a new screen starts clean.
	 */
	static void resetFlags() {
		pendingInput = 0;
		inputState = 0;
		touchPending = false;
		Input.dragging = false;
		Input.pressed = false;
		Input.released = false;
	}

	/**
	 * Draws one frame. A recorded error gets only its text. At startup (screen 38) the provider
	 * logos show 2 s each by sleeping on this thread. While busy only the loader shows. Otherwise
	 * the screen draws while frameBudget lasts, any input refills it, and the award popup slides
	 * on top.
	 */
	static void paint(com.jalrorel.sdk.android.ar g) {
		if (errorText != null) {
			g.a(0);
			g.d(0, 0, screenWidth, g.f().b());
			g.a(16711680);
			g.a(errorText, 0, 0, 20);
		} else {
			if (lastScreen == 38 && showProvider) {
				String[] logos = { "/prov.png", "/prov2.png", "/hero_logo.png" };
				int[] colors = { cv.a("ProvColor", 16777215), cv.a("ProvColor2", 16777215), 16777215 };
				for (int i = 0; i < logos.length; i++) {
					try {
						providerLogo = ib.a(logos[i]);
					} catch (IOException e) {
						providerLogo = null;
					}
					if (providerLogo != null) {
						provColor = colors[i];
						g.d(0, 0, screenWidth, screenHeight);
						g.a(providerLogo, screenWidth >> 1, screenHeight >> 1, 3);
						Util.sleep(2000L);
						providerLogo = null;
						Util.collectGarbage();
					}
				}
				showProvider = false;
			}
			if (busy) {
				drawBackground(g);
				if (loadingSprites != null) {
					loadingSprites.draw(g, 0, centerX, centerY, frameCount, 3);
					if (lastScreen == 46)
						drawText(g, Util.text("csh_waiting"));
				}
			} else {
				if (Input.released || Input.pressed || Input.dragging && (Input.dragX != 0 || Input.dragY != 0))
					resetFrameBudget();
				if (frameBudget-- > 0) {
					// A press counts as a tap only when the finger moved less than touchRadius
					// since going down.
					touchPending |= Input.pressed && Input.dragDistance < touchRadius;
					// A dialog, or a queued message about to open, replaces the screen for this
					// frame.
					if (!drawDialogOverlay(g)) {
						if (!DrawTarget.directDraw) {
							DrawTarget.target = g;
							DrawTarget.offsetX = 0;
							DrawTarget.offsetY = 0;
						}
						switch (lastScreen) {
						case 1:
							drawFrame(g);
							menuScreen.paint(g);
							if (isAdReady()) {
								adView.a(g, 0);
								// While the ad covers the menu, the award popup is not drawn.
								if (isAdShowing())
									return;
							}
							break;
						case 2:
							if (Game.state.level != null)
								Game.state.level.paint(g);
							// Questions and dialogs appear only once the level is idle and an
							// overlay is pending.
							if ((Game.state.level == null || Game.state.level.isIdle()) && overlayPending) {
								if (Game.state.level == null)
									drawBackground(g);
								if (scrubsPanel != null)
									scrubsPanel.paint(g);
								if (activeDialog != null) {
									drawDialog(g, activeDialog, false);
									// The left button (32, send score) appears only on the result
									// dialog when fb.a(2L) is true.
									handleTouchZones(g, awardShown && fb.a(2L) ? 4 : -1, 0);
								}
							}
							if (Game.state.level != null)
								Game.state.level.paintOverlay(g);
							break;
						case 3:
							matchScreen.paint(g);
							break;
						case 4:
							sprintScreen.paint(g);
							break;
						case 5:
							pingScreen.paint(g);
							break;
						case 6:
							tapScreen.paint(g);
							break;
						case 7:
							puzzleScreen.paint(g);
							break;
						case 8:
							shootScreen.paint(g);
							break;
						case 10:
						case 14:
						case 15:
						case 16:
						case 36:
						case 41:
						case 43:
						case 44:
							drawBookScreen(g);
							break;
						case 13:
							drawWorldMap(g);
							break;
						case 17:
						case 20:
						case 31:
						case 33:
							drawFrame(g);
							shiftDialog(activeDialog, false);
							drawDialog(g, activeDialog, false);
							shiftDialog(activeDialog, true);
							if (lastScreen != 20)
								handleTouchZones(g, lastScreen != 17 && lastScreen != 31 && lastScreen != 33 ? 0 : -1, 2);
							break;
						case 21:
							drawBackground(g);
							scrubsPanel.paint(g);
							break;
						case 22:
							nameScreen.paint(g);
							break;
						case 23:
							settingsScreen.paint(g);
							break;
						case 24:
							statsScreen.paint(g);
							break;
						case 25:
							cutsceneScreen.paint(g);
							break;
						case 27:
							endScreen.paint(g);
							break;
						case 28:
							drawBackground(g);
							drawText(g, Util.text("sendingSms"));
							Main.trackEvent("/unlock_minigames");
							break;
						case 29:
							g.a(0);
							g.d(0, 0, Main.canvas.c(), Main.canvas.d());
							break;
						default:
							break;
						}
						// The popup rises to 4 px above the bottom over the first 15 frames. Past
						// 90 frames it sinks 8 px a frame and is dropped after 100, unless
						// awardMode keeps it as the full award list.
						if (awardDialog != null) {
							MenuList award = awardDialog;
							if (awardTimer < 15)
								award.y = Util.approach(award.y, screenHeight - award.height - 4, 20);
							if (awardTimer > 90 && !awardMode)
								award.y += 8;
							commonSprites.drawStretched(g, 0, award.x, award.y, award.width, award.height, 0);
							award.paint(g);
							if (++awardTimer > 100 && !awardMode)
								awardDialog = null;
							resetFrameBudget();
						}
					}
				}
			}
		}
	}

	static void queueMessage(String message) {
		messageQueue.addElement(message);
	}

	/**
	 * Writes the sections named by the flag bits: 4 map node and solved flags, 8 level state, 16
	 * progress, 32 extra. loadGame must read the same bits in the same order. The record name is
	 * name plus the profile id, and failures are only printed.
	 */
	private static void saveGame(String name, int flags) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			az out = new az(buffer);
			if ((flags & 4) != 0) {
				out.writeByte(Game.state.mapNode);
				Util.writeFlags(out, Game.state.solved);
			}
			if ((flags & 8) != 0)
				Game.state.level.writeState(out);
			if ((flags & 0x10) != 0)
				Game.state.level.writeProgress(out);
			if ((flags & 0x20) != 0)
				Game.state.level.writeExtra(out);
			out.close();
			com.jalrorel.sdk.android.d.a(buffer);
			com.jalrorel.sdk.android.d.a(name + "" + Game.state.getProfileId(), buffer.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static int getAwardSecondThreshold(int award) {
		return awardThresholds[award + award + 1];
	}

	private static int getSoundId(String name) {
		Integer soundId = (Integer) soundIds.get(name);
		return soundId == null ? -1 : soundId.intValue();
	}

	static void initScreenSize() {
		screenWidth = Main.canvas.c();
		screenHeight = Main.canvas.d();
		System.out.println("initWH " + screenWidth + " " + screenHeight);
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
	}

	/**
	 * Runs after every paint: clears the draw target, drops any tap no button claimed, draws the
	 * effects on top and counts the frame.
	 */
	static void endPaint(com.jalrorel.sdk.android.ar g) {
		DrawTarget.target = null;
		touchPending = false;
		Effects.paint(g, 0, 0);
		frameCount++;
	}

	/**
	 * Reads the sections saveGame wrote with the same flag bits, then lets the level refresh. A
	 * missing or short record ends in the catch, leaving what was read so far.
	 */
	private static void loadGame(String name, int flags) {
		cp input = com.jalrorel.sdk.android.d.a(name + "" + Game.state.getProfileId());
		try {
			if ((flags & 4) != 0) {
				Game.state.mapNode = input.readByte();
				Game.state.solved = Util.readFlags(input);
			}
			if ((flags & 8) != 0)
				Game.state.level.readState(input);
			if ((flags & 0x10) != 0)
				Game.state.level.readProgress(input);
			if ((flags & 0x20) != 0)
				Game.state.level.readExtra(input);
			if (Game.state.level != null)
				Game.state.level.refresh();
			com.jalrorel.sdk.android.d.a(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once on the game thread. It sets up the size and libraries, shows the provider logos
	 * through a repaint, and loads strings, fonts by width, sprites and the storage folder. It
	 * then picks the first screen: language choice (20) when a language list exists but no
	 * language is set, download (46) when the data file is missing, name entry (22) without a
	 * profile, otherwise the sound question.
	 */
	static void init() {
		initScreenSize();
		System.out.println(">>>>>>>>>>> HCLib.init");
		dh.a(screenWidth, screenHeight, null, false, 40, 1, 232, Game.class);
		System.out.println(">>>>>>>>>>> ServerAd.init");
		bc.a(2, 2, 10L, 1L, 1, 5, true, true, 0, 0);
		cv.a(-1);
		showProvider = true;
		lastScreen = 38;
		Main.canvas.a();
		Util.sleep(2000L);
		if (loadingSprites == null)
			loadingSprites = SpriteSheet.load(new StringBuilder()
					.append(screenWidth <= 500 ? "/05" : screenWidth <= 860 ? "/075" : "/1").append("loading").toString());
		beginBusy();
		Util.strings = Util.loadTable(null, "/translate", ':');
		promoEnabled = Util.text("").equals("1");
		rateEnabled = Util.text("").equals("1");
		if (backStripe == null)
			backStripe = SpriteSheet.loadScaled("/back_stripe", screenHeight, 800, false);
		// Small screens get a 20 px tap radius, others 64 px; drags begin beyond it.
		if (screenWidth <= 600) {
			fontSize = 24;
			textOffset = 18;
			touchRadius = 20;
		} else {
			fontSize = 48;
			textOffset = 24;
			touchRadius = 64;
		}
		if (screenWidth >= 600) {
			fontNormal = new BitmapFont("/fonts/font1", 3158112);
			fontAccent = new BitmapFont("/fonts/fontt1", -1);
			if (screenWidth > 900) {
				fontDigits = new BitmapFont("/fonts/fontd1");
				fontHighlight = new BitmapFont("/fonts/fontd1", Palette.highlightColor);
				fontRed = new BitmapFont("/fonts/fontd1", 16711680);
				fontBlack = new BitmapFont("/fonts/fontd1", 0);
				(fontTitle = new BitmapFont("")).spacing = -2;
			} else {
				fontDigits = new BitmapFont("/fonts/fontd2");
				fontHighlight = new BitmapFont("/fonts/fontd2", Palette.highlightColor);
				fontRed = new BitmapFont("/fonts/fontd2", 16711680);
				fontBlack = new BitmapFont("/fonts/fontd2", 0);
				(fontTitle = new BitmapFont("/fonts/fontd3")).spacing = -1;
			}
			fontAccent.spacing = 2;
			fontNormal.scaleOffsetY(-2, 1);
			fontScore = new BitmapFont("/fonts/score1");
		} else if (screenWidth > 400) {
			fontNormal = new BitmapFont("/fonts/font2", 3158112);
			fontAccent = new BitmapFont("/fonts/font3", 3158112);
			fontDigits = new BitmapFont("/fonts/fontd4");
			fontHighlight = new BitmapFont("/fonts/fontd4", Palette.highlightColor);
			fontRed = new BitmapFont("/fonts/fontd4", 16711680);
			fontBlack = new BitmapFont("/fonts/fontd4", 0);
			fontTitle = fontDigits;
			fontAccent.spacing = 2;
			fontNormal.scaleOffsetY(-1, 1);
			fontScore = new BitmapFont("/fonts/score2");
		} else {
			fontNormal = new BitmapFont("/fonts/font3", 3158112);
			fontAccent = new BitmapFont("/fonts/font4", 0);
			fontDigits = new BitmapFont("/fonts/fontd4");
			fontHighlight = new BitmapFont("/fonts/fontd4", Palette.highlightColor);
			fontRed = new BitmapFont("/fonts/fontd4", 16711680);
			fontBlack = new BitmapFont("/fonts/fontd4", 0);
			fontTitle = fontDigits;
			fontNormal.scaleOffsetY(-1, 1);
			fontAccent.spacing = 1;
			fontScore = new BitmapFont("/fonts/score3");
		}
		fontNormal.setColor(12632319);
		fontDigits.setColor(16777088);
		fontRed.setColor(16711680);
		fontBlack.setColor(0);
		fontScore.setColor(255);
		ib icon = SpriteSheet.loadScaled("/icons", Util.clamp(screenHeight, 0, 600), 800, false).image(4, 0);
		// '^' in accent text draws icon 4, aligned to the bottom of the line.
		fontAccent.addChar('^', icon, 1, fontAccent.getLineHeight() - icon.c(), icon.b() + 2);
		fontAccent.sortGlyphs();
		// Line height is the font height doubled on screens taller than 500 px, else 1.5 times: 20
		// gives 40 or 30.
		lineHeight = (lineHeight = fontNormal.getLineHeight()) + (screenHeight > 500 ? lineHeight : lineHeight >> 1);
		loadCommonSprites();
		yandexEnabled = Util.text("YC_SERVICE_ENABLED").equals("1");
		adsEnabled = Util.text("").equals("1");
		if (backgroundSprites == null)
			backgroundSprites = SpriteSheet.load(screenHeight < 400 ? "/back_small" : "/back_medium");
		// The one-element array makes loadSplash take its loading branch from now on.
		splashParticles = new Motion[1];
		boolean withItems = Util.intText("items", 0) == 1;
		itemsEnabled = withItems;
		levelTimeLimits = withItems ? itemTimeLimits : baseTimeLimits;
		// Data stays in internal storage when the data file is already there. Otherwise it goes to
		// external storage when mounted, else internal.
		if (new File(AppCtrl.context.getFilesDir() + "/", AppCtrl.context.getPackageName() + "/" + Util.text(""))
				.exists())
			baseDir = AppCtrl.context.getFilesDir() + "/";
		else if (Environment.getExternalStorageState().equals("mounted"))
			baseDir = Environment.getExternalStorageDirectory().toString() + "/Android/data/";
		else
			baseDir = AppCtrl.context.getFilesDir() + "/";
		if (Util.textOr("", null) != null) {
			if (langCode != null) {
				try {
					loadTranslation("/translate", true, langCode);
					loadAwardThresholds();
					File file = new File(baseDir, AppCtrl.context.getPackageName() + "/" + Util.text(""));
					System.out.println("RefFinal = " + file);
					if (!file.exists()) {
						goToScreen(46);
					} else if (Game.state == null) {
						aw.a(" ");
						addingProfile = false;
						loadSounds(null);
						goToScreen(22);
					} else {
						loadSounds(null);
						showSoundQuestion();
					}
					startupFlag = false;
				} catch (Exception e) {
				}
			} else {
				loadSounds(null);
				goToScreen(20);
			}
		} else {
			langCode = Util.text("LANG_ID");
			loadAwardThresholds();
			if (!new File(baseDir, AppCtrl.context.getPackageName() + "/" + Util.text("")).exists()) {
				goToScreen(46);
			} else if (Game.state == null) {
				aw.a(" ");
				addingProfile = false;
				loadSounds(null);
				goToScreen(22);
			} else {
				loadSounds(null);
				showSoundQuestion();
			}
		}
	}

	/**
	 * Does nothing for an award already held. Otherwise it marks the award, stores the award bytes
	 * and queues it for the popup. Once awards 1 to 39 are all held it unlocks 40, and the
	 * recursion ends because 40 is then held.
	 */
	static void unlockAward(int award) {
		if (!Game.state.awards[award]) {
			Game.state.awards[award] = true;
			byte[] awardBytes = Game.state.getAwardBytes();
			for (int i = 0; i < awardBytes.length; i++) {
				if (Game.state.awards[i])
					awardBytes[award] = 1;
			}
			Game.state.setAwardBytes(awardBytes);
			awardQueue.push(award);
			awardPending = true;
			for (int i = 1; i < 40; i++) {
				if (!Game.state.awards[i])
					return;
			}
			unlockAward(40);
		}
	}

	/**
	 * Every 16th frame a free slot gets a particle at a random point. It moves at speed 10 (1/16
	 * px per frame) in a random direction: dx 300, dy 400 gives length 500 and velocity (6, 8).
	 * Positions are stored as shorts in 1/16 px, so they hold up to 2047 px.
	 */
	static void drawParticles(com.jalrorel.sdk.android.ar canvas) {
		if ((frameCount & 0xf) == 0) {
			int posX = Util.randomRange(0, screenWidth);
			int posY = Util.randomRange(0, screenHeight);
			int dx = Util.randomRange(-384, 384);
			int dy = Util.randomRange(-384, 384);
			short[] particleList = particles;
			for (int i = 0; i < particleList.length; i += 4) {
				if (particleList[i + 0] == 0 && particleList[i + 1] == 0) {
					particleList[i + 0] = (short) (posX << 4);
					particleList[i + 1] = (short) (posY << 4);
					int len = Util.sqrt(dx * dx + dy * dy);
					if (len == 0)
						len++;
					int vx = dx * 10 / len;
					int vy = dy * 10 / len;
					particleList[i + 2] = (short) vx;
					particleList[i + 3] = (short) vy;
					break;
				}
			}
		}
		short[] particleList = particles;
		// Particles beyond a margin of 1/32 of the shorter side are pushed back by one speed unit
		// per frame.
		int edge = Math.min(screenWidth, screenHeight) >> 5;
		int maxX = screenWidth - edge;
		int maxY = screenHeight - edge;
		int frameIndex = 0;
		for (int i = 0; i < particleList.length; i += 4) {
			if (particleList[i + 0] != 0 || particleList[i + 1] != 0) {
				backgroundSprites.draw(canvas, frameIndex, particleList[i + 0] >> 4, particleList[i + 1] >> 4, 0, 3);
				frameIndex++;
				if (frameIndex >= backgroundSprites.frames.length >> 1)
					frameIndex = 0;
				particleList[i + 0] += particleList[i + 2];
				particleList[i + 1] += particleList[i + 3];
				int px = particleList[i + 0] >> 4;
				int py = particleList[i + 1] >> 4;
				if (px < edge)
					particleList[i + 2]++;
				if (py < edge)
					particleList[i + 3]++;
				if (px > maxX)
					particleList[i + 2]--;
				if (py > maxY)
					particleList[i + 3]--;
				// Random ±1 nudges make the drift wander; speeds stay within ±40.
				int rand = Util.randomBits();
				if ((rand & 0x201) != 0)
					particleList[i + 2]++;
				if ((rand & 0x402) != 0)
					particleList[i + 2]--;
				if ((rand & 0x804) != 0)
					particleList[i + 3]++;
				if ((rand & 0x30) != 0)
					particleList[i + 3]--;
				particleList[i + 2] = (short) Util.clamp(particleList[i + 2], -40, 40);
				particleList[i + 3] = (short) Util.clamp(particleList[i + 3], -40, 40);
			}
		}
		// The particles move every frame, so the screen keeps redrawing.
		resetFrameBudget();
	}

	/**
	 * A text page like the help ones; row 0 is replaced by the disabled picture header.
	 */
	private static void showTextMenu(String key) {
		BitmapFont font = fontNormal;
		String[] lines = new String[Util.intText(key + "Count", 0)];
		for (int i = 0; i < lines.length; i++)
			lines[i] = Util.textOr(key + i, null);
		MenuItem[] menuItems = new MenuItem[lines.length];
		for (int i = 0; i < lines.length; i++)
			menuItems[i] = new MenuItem(null, 0, font, lines[i], lineHeight);
		menuItems[0] = new MenuItem(helpSprites, 0, font, null, helpSprites.height(0) + font.getLineHeight());
		(activeDialog = new MenuList(menuItems)).setDisabled(0, true);
		activeDialog.wrap = false;
		activeDialog.selected = 1;
		activeDialog.spacing = 1;
		activeDialog.align = 0;
		int listWidth = screenWidth - (screenWidth >> 3);
		int listHeight = screenHeight - (screenHeight >> 3);
		int listX = screenWidth - listWidth >> 1;
		int listY = screenHeight - listHeight >> 1;
		activeDialog.setBounds(listX, listY, listWidth, listHeight);
		resetFrameBudget();
	}

	/**
	 * On a first start before any story progress, when dh.p() is true, the profile's records are
	 * cleared and the save reset. The question's yes leads to 19 and its no to the menu.
	 */
	static void showSoundQuestion() {
		if (Game.state.scriptPos < 0 && introPending && dh.p()) {
			Util.deleteRecord("" + Game.state.getProfileId());
			Util.deleteRecord("" + Game.state.getProfileId());
			Util.deleteRecord("" + Game.state.getProfileId());
			if (Game.state.script != null) {
				for (int i = 0; i < Game.state.script.length; i++) {
					Util.deleteRecord("" + i + "_" + Game.state.getProfileId());
					Util.deleteRecord("" + i + "_" + Game.state.getProfileId());
				}
			}
			resetSave();
		}
		introPending = false;
		showDialog(Util.text("soundq"), 19, 1);
	}

	private static void playTouchSound(int button) {
		switch (button) {
		case 2:
			playSound("backward");
			break;
		case 3:
			playSound("next_page");
			break;
		default:
			playSound("touch");
			break;
		}
	}

	private static void showAboutMenu(String key, int screen) {
		BitmapFont font = fontAccent;
		String[] lines;
		if (screen == 41 && aboutLines != null)
			lines = aboutLines;
		else
			lines = Util.textArray(key);
		if (screen == 16 || aboutLines == null)
			lines[1] = lines[1].substring(0, lines[1].indexOf("{0}")) + dh.n();
		if (dh.p())
			lines[lines.length - 1] = lines[lines.length - 1] + ".";
		MenuItem[] menuItems = new MenuItem[lines.length];
		MenuItem emptyItem = new MenuItem(font, "", 0);
		emptyItem.style = 0;
		emptyItem.height = 0;
		for (int i = 0; i < menuItems.length; i++)
			menuItems[i] = emptyItem;
		int index = 0;
		for (int line = 0; line < lines.length; line++) {
			menuItems[index] = new MenuItem(null, 0, font, lines[line], 0);
			menuItems[index].style = 2;
			index++;
		}
		(activeDialog = new MenuList(menuItems)).selected = -1;
		activeDialog.spacing = font.getLineHeight() >> 1;
		activeDialog.align = -1;
		activeDialog.scrollable = true;
		int listWidth = screenWidth - (screenWidth >> 3);
		int listHeight = screenHeight - (screenHeight >> 3);
		int listX = screenWidth - listWidth >> 1;
		int listY = screenHeight - listHeight >> 1;
		activeDialog.setBounds(listX, listY, listWidth, listHeight);
		resetFrameBudget();
	}

	/**
	 * Returns true when a dialog owns the frame. An open dialog draws over the frame on a scroll
	 * panel, and a queued message also returns true so the screen waits for processDialog to open
	 * it. A plain message gets only right button 3; others get left 0 (32) and right 1 (64).
	 */
	private static boolean drawDialogOverlay(com.jalrorel.sdk.android.ar g) {
		boolean shown;
		if (currentDialog == null) {
			shown = messageQueue.size() != 0;
		} else {
			drawFrame(g);
			int x = currentDialog.x + scrollOffset.x;
			int y = scrollOffset.y + currentDialog.y;
			int width = currentDialog.width;
			int height = currentDialog.height;
			int border = scrollSprites.width(0) >> 1;
			drawPanel(g, x - border, y - border, width + border + border, height + border + border, scrollSprites, 0,
					true, false);
			shiftDialog(currentDialog, false);
			currentDialog.paint(g);
			shiftDialog(currentDialog, true);
			if (dialogCode == Integer.MIN_VALUE)
				handleTouchZones(g, -1, 3);
			else
				handleTouchZones(g, 0, 1);
			shown = true;
		}
		return shown;
	}

	/**
	 * Counts, starting from -1, the lines up to and including index that pass the prefix test;
	 * that count is the level index for the line.
	 */
	private static int getLevelNumber(int index) {
		int number = -1;
		for (int line = 0; line <= index; line++) {
			if (Game.state.script[line].startsWith(""))
				number++;
		}
		return number;
	}

	/**
	 * First line starting with prefix, or -1.
	 */
	private static int findLevelLine(String prefix) {
		for (int line = 0; line < Game.state.script.length; line++) {
			if (Game.state.script[line].startsWith(prefix))
				return line;
		}
		return -1;
	}

	/**
	 * Stops all sound and pauses the level only while it is on screen.
	 */
	static void onPause() {
		System.out.println("paused()");
		if (soundPlayer != null)
			soundPlayer.stopAll(true);
		if (Game.state != null && lastScreen == 2 && Game.state.level != null)
			Game.state.level.pause();
	}

	/**
	 * Book screens (level list, help, about, leaderboard). The outer panel has a strip and page
	 * arrows, left (4) and right (8), that show only while the list can scroll that way. Then come
	 * the inner panel, a spine for the two-page lists 10 and 36, the list, and per-screen extras.
	 */
	private static void drawBookScreen(com.jalrorel.sdk.android.ar g) {
		g.a(6311984);
		g.d(0, 0, screenWidth, screenHeight);
		int left = activeDialog.x;
		int top = activeDialog.y;
		int width = screenWidth - (activeDialog.x << 1);
		int height = activeDialog.height;
		int border = bookSprites.width(0);
		drawPanel(g, left - border, top - border, width + border + border, border + (height + border), bookSprites, 0,
				true, true);
		if (lastScreen == 10) {
			int badgeX = left + (width >> 5);
			bookSprites.draw(g, 21, badgeX, top, 0, 32);
			if (totalScoreText != null)
				fontAccent.drawString(g, totalScoreText, badgeX + (bookSprites.width(21) >> 1), top - 4, 33);
		}
		// The wider touch area applies only to the two arrows and is reset to 0 right after.
		SpriteSheet.touchMargin = bookSprites.width(22) >> 2;
		if (!activeDialog.atTop && bookSprites.draw(g, 22, left, top + height - (height >> 2), 0, 10) && touchPending) {
			playSound("touch");
			pendingInput = 4;
			resetFrameBudget();
		}
		if (!activeDialog.atBottom && bookSprites.draw(g, 23, left + width, top + height - (height >> 2), 0, 2)
				&& touchPending) {
			playSound("touch");
			pendingInput = 8;
			resetFrameBudget();
		}
		SpriteSheet.touchMargin = 0;
		drawPanel(g, left, top, width, height, bookSprites, 12, true, false);
		if (lastScreen == 10 || lastScreen == 36) {
			int spineWidth = bookSprites.width(26);
			int spineX = left + (width - spineWidth >> 1);
			bookSprites.drawStretched(g, 26, spineX, top, spineWidth, height, 0);
			bookSprites.draw(g, 25, spineX, top, 0, 4);
			bookSprites.draw(g, 27, spineX, top + height, 0, 4);
		}
		activeDialog.paint(g);
		if (lastScreen == 36) {
			for (int row = activeDialog.firstVisible; row < activeDialog.lastVisible; row++) {
				int labelX = centerX + (bookSprites.width(26) >> 1) + 2;
				int labelY = activeDialog.itemY[row] + (activeDialog.items[row].height >> 1);
				fontAccent.drawString(g, scrubLabels[row], labelX, labelY, 2);
			}
		}
		// Each level row gets stars for no hints, no mistakes and goal reached; rows 5, 6 and 19
		// have no goal star.
		if (lastScreen == 10) {
			int gap = starSprites.width(0) >> 2;
			for (int row = activeDialog.firstVisible; row < activeDialog.lastVisible; row++) {
				int starX = centerX + (bookSprites.width(26) >> 1) + 2;
				int starY = activeDialog.itemY[row] + (activeDialog.items[row].height >> 1);
				SpriteSheet hintStar;
				if (Game.state.noHints[row])
					hintStar = starSprites;
				else
					hintStar = emptyStarSprites;
				hintStar.draw(g, 1, starX, starY, 0, 2);
				int mistakeX = starX + (hintStar.width(1) + gap);
				SpriteSheet mistakeStar;
				if (Game.state.noMistakes[row])
					mistakeStar = starSprites;
				else
					mistakeStar = emptyStarSprites;
				mistakeStar.draw(g, 2, mistakeX, starY, 0, 2);
				int goalX = mistakeX + (mistakeStar.width(2) + gap);
				boolean hasGoal;
				switch (row) {
				case 5:
				case 6:
				case 19:
					hasGoal = false;
					break;
				default:
					hasGoal = true;
					break;
				}
				if (hasGoal)
					(Game.state.goalReached[row] ? starSprites : emptyStarSprites).draw(g, 0, goalX, starY, 0, 2);
			}
		}
		if (lastScreen == 16)
			handleTouchZones(g, adsEnabled ? 5 : -1, 2);
		// Screen 41 shows only the back button when externalFlag is set, otherwise both buttons.
		// The leaderboard gets its left button only when fb.a(2L) is true.
		if (lastScreen == 41 && externalFlag)
			handleTouchZones(g, -1, 0);
		else if (lastScreen == 41 && !externalFlag)
			handleTouchZones(g, 0, 1);
		else
			handleTouchZones(g, lastScreen == 36 && fb.a(2L) ? 5 : -1, 2);
	}

	/**
	 * With an overlay present the budget is unlimited, so every frame is drawn.
	 */
	static void requestFullRedraw() {
		resetFrameBudget();
		if (Main.overlay != null)
			frameBudget = Integer.MAX_VALUE;
	}

	/**
	 * Free play from the level book. It walks to the line of the chosen level, counts an attempt,
	 * sets the free-play entry flags, and runs the script there from a clean level.
	 */
	private static void startLevel(int levelIndex) {
		int line;
		for (line = 0; line < Game.state.script.length
				&& (!Game.state.script[line].startsWith("") || --levelIndex >= 0); line++) {
		}
		Game.state.scriptPos = line;
		int levelNumber = getLevelNumber(Game.state.scriptPos);
		Game.state.attempts[levelNumber]++;
		freePlay = true;
		levelJustEntered = true;
		replayLevel = false;
		Game.state.level = null;
		Main.trackEvent("/Levelstart/Free_level" + levelNumber);
		runScript();
	}

	/**
	 * Dragging moves the map by the finger delta and stops the auto-scroll; otherwise the scroll
	 * eases toward centring the target. A map smaller than the screen is centred with a negative
	 * scroll: 600 px wide on 800 gives scroll -100. Node n uses frame 10-n, and a tap on it
	 * selects it and sends 16.
	 */
	private static void drawWorldMap(com.jalrorel.sdk.android.ar g) {
		int mapWidth = mapBackground.width(0);
		int mapHeight = mapBackground.height(0);
		if (Input.dragging) {
			mapScrollX -= Input.dragX;
			mapScrollY -= Input.dragY;
			mapScrolling = false;
			Input.dragY = 0;
			Input.dragX = 0;
			mapScrollX = Util.clamp(mapScrollX, 0, mapWidth - screenWidth);
			mapScrollY = Util.clamp(mapScrollY, 0, mapHeight - screenHeight);
		}
		if (mapScrolling) {
			int targetX = Util.clamp(mapTargetX - centerX, 0, mapWidth - screenWidth);
			int targetY = Util.clamp(mapTargetY - centerY, 0, mapHeight - screenHeight);
			mapScrollX = Util.approach(mapScrollX, targetX, 15);
			mapScrollY = Util.approach(mapScrollY, targetY, 15);
		}
		if (mapWidth < screenWidth)
			mapScrollX = mapWidth - screenWidth >> 1;
		if (mapHeight < screenHeight)
			mapScrollY = mapHeight - screenHeight >> 1;
		int originX = -mapScrollX;
		int originY = -mapScrollY;
		mapBackground.draw(g, 0, originX, originY, 0, 0);
		for (int node = 0; node < 11; node++) {
			if (Game.state.visitedNodes[node] || Game.state.activeNodes[node])
				mapSprite.draw(g, 10 - node, originX, originY, 0, 0);
			SpriteSheet sprites;
			// Active nodes blink every 16 frames, and redrawing continues while any is active.
			if (Game.state.activeNodes[node])
				sprites = (frameCount & 0x10) == 0 ? mapNodeOn : mapNodes;
			else if (Game.state.visitedNodes[node])
				sprites = mapNodes;
			else
				sprites = mapNodeOff;
			if (sprites != null && sprites.draw(g, 10 - node, originX, originY, 0, 0) && touchPending) {
				Game.state.mapNode = node;
				pendingInput = 16;
			}
			if (Game.state.activeNodes[node])
				resetFrameBudget();
		}
		mapSprite.draw(g, 11, originX, originY, 0, 0);
		// The target follows the current node each frame, so a newly selected node scrolls into
		// view.
		int frame = 10 - Game.state.mapNode;
		mapTargetX = mapNodes.offsetX(frame);
		mapTargetY = mapNodes.offsetY(frame);
	}

	/**
	 * Waits 1 s after opening the link and always returns false. Failures are ignored.
	 */
	private static boolean openUrl(String url) {
		Util.collectGarbage();
		try {
			Main.openUrl(url);
			Util.sleep(1000L);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The first line at or after line that starts with a tab names the node in its number; -1 when
	 * none follows.
	 */
	private static int findMapNode(int line) {
		for (; line < Game.state.script.length; line++) {
			String string = Game.state.script[line];
			if (string.startsWith("\t"))
				return Util.parseInt(string, 1, string.length());
		}
		return -1;
	}

	/**
	 * One more frame, or two with an overlay, since paint runs twice per repaint then.
	 */
	static void resetFrameBudget() {
		frameBudget = 1;
		if (Main.overlay != null)
			frameBudget = 2;
	}

	private static int findPrevLevel(int line) {
		int previous;
		while (true) {
			previous = line - 1;
			if (line < 0)
				return -1;
			if (Game.state.script[previous].startsWith(""))
				break;
			line = previous;
		}
		return previous;
	}

	/**
	 * One tick. dh.g() is called, and a recorded error leads to exit after 4 s. Otherwise the
	 * pending input becomes this tick's input unless cooling down, and a held key supplies
	 * repeats. A dialog may take the tick, the screen's logic runs, and finally the next award
	 * popup opens when none shows.
	 */
	static void update() {
		dh.g();
		if (errorText != null) {
			Util.sleep(4000L);
			Main.app.b();
		} else {
			if (inputCooldown > 0) {
				inputCooldown--;
			} else {
				inputState = pendingInput;
				pendingInput = 0;
			}
			// Held keys repeat on ticks where the count before the increment is 0, 8, 12, 16 and
			// so on. The fifth tick is held back, so the first repeat waits 8 ticks, then every 4.
			if (inputState == 0) {
				int key = Input.keyCode;
				if (key == 0)
					keyHeldFrames = 0;
				else if ((keyHeldFrames++ & 3) != 0 || keyHeldFrames == 5)
					key = 0;
				inputState = key;
			}
			// A finger on the screen keeps frames drawing.
			if (Input.active)
				resetFrameBudget();
			if (!processDialog()) {
				screens: switch (lastScreen) {
				case 1:
					if (isAdReady())
						adView.b();
					if (!isAdShowing()) {
						// Back on the main menu asks to exit; confirming with code -1 ends the
						// app.
						if (inputState == 64) {
							showMessage(Util.text("exitFromGame"), -1);
							return;
						}
						int action = menuScreen.update();
						if (action >= 0) {
							switch (action) {
							case 0:
								goToScreen(23);
								break;
							case 1:
								try {
									if (Game.state.getPromoUrl() != null)
										loadSounds(null);
									goToScreen(1);
									com.jalrorel.sdk.android.d.d(Game.state.getPromoUrl());
									break;
								} catch (Exception e) {
									loadSounds(null);
									goToScreen(1);
									break;
								}
							case 2:
								goToScreen(17);
								break;
							// Continue: drops the level and runs the story from checkpointPos.
							// resumeAvailable lets help return to the level.
							case 6:
								bc.c();
								Game.state.scriptPos = Game.state.checkpointPos;
								freePlay = false;
								levelJustEntered = true;
								replayLevel = false;
								resumeAvailable = true;
								Game.state.level = null;
								Util.collectGarbage();
								runScript();
								break;
							case 8:
								goToScreen(10);
								break;
							case 9:
								goToScreen(27);
								break;
							case 10:
								goToScreen(16);
								break;
							case 11:
								goToScreen(15);
								break;
							case 12:
								goToScreen(36);
								break;
							case 13:
								goToScreen(24);
								break;
							case 15:
								try {
									openUrl(Util.text("SOCIALNET_2"));
									goToScreen(1);
									break;
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
							case 16:
								try {
									openUrl(Util.text("SOCIALNET_1"));
									goToScreen(1);
									break;
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
							case 17:
								try {
									openUrl(Game.state.getShareUrl());
									goToScreen(1);
									break;
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
							case 18:
								goToScreen(37);
								break;
							default:
								break;
							}
						}
					}
					break;
				case 2: {
					// While the result dialog shows, back moves the script on and 32 asks to send
					// the score (screen 40). -100 matches no handler, so the input is not used
					// again this tick.
					if (inputState == 64 && awardShown) {
						inputState = -100;
						awardPending = false;
						awardShown = false;
						awardMode = false;
						advanceScript();
						break;
					}
					if (inputState == 32 && awardShown) {
						inputState = -100;
						String question = Util.text("SendScoreQ");
						int marker = question.indexOf("");
						showMessage(question.substring(0, marker) + Util.sum(Game.state.levelScores)
								+ question.substring(marker + "".length()), 40);
						return;
					}
					// In award mode the award list popup takes input; choosing its first row opens
					// the stats screen.
					if (awardShown && awardMode) {
						int result = awardDialog.update();
						inputState = -100;
						if (result == 0) {
							awardPending = false;
							awardMode = false;
							scrubsPanel = null;
							activeDialog = null;
							goToScreen(24);
							resetFrameBudget();
							break;
						}
					}
					if (Game.state.level != null)
						Game.state.level.update();
					// Questions and dialogs run only once the level is idle, no result shows and
					// an overlay is pending.
					if (Game.state.level != null && !Game.state.level.isIdle() || awardShown || !overlayPending)
						break;
					if (scrubsPanel != null) {
						scrubsPanel.update();
						if (scrubsPanel.isDone()) {
							scrubsPanel = null;
							overlayPending = false;
							resetFrameBudget();
						}
					}
					if (activeDialog != null) {
						activeDialog.update();
						// The dialog closes only on select (16) or back (64).
						if (inputState != 16 && inputState != 64)
							break;
						activeDialog = null;
						overlayPending = false;
						resetFrameBudget();
					}
					break;
				}
				case 3:
					matchScreen.update();
					break;
				case 4:
					sprintScreen.update();
					break;
				case 5:
					pingScreen.update();
					break;
				case 6:
					tapScreen.update();
					break;
				case 7:
					puzzleScreen.update();
					break;
				case 8:
					shootScreen.update();
					break;
				case 10: {
					// The cheat completes every level and unlocks every item, then rebuilds the
					// book.
					if (Input.cheat) {
						Input.cheat = false;
						for (int i = 0; i < Game.state.completed.length; i++)
							Game.state.completed[i] = true;
						for (int i = 0; i < Game.state.unlockedItems.length; i++)
							Game.state.unlockedItems[i] = true;
						goToScreen(10);
						break;
					}
					if (inputState == 32) {
						try {
							beginBusy();
							Game.state.submitScores("scrubs1");
							goToScreen(1);
							break;
						} catch (de e) {
							goToScreen(1);
							break;
						}
					}
					// -2 means back; any other row starts that level in free play.
					int choice = activeDialog.update();
					if (choice != -1) {
						if (choice == -2) {
							goToScreen(1);
							break;
						}
						startLevel(choice);
					}
					break;
				}
				// After 50 frames (5 at the script's start), the marker moves once to the targets,
				// B then A, so A ends current. Then 16 or 32 on a target node runs its line, and
				// back asks to return to the menu.
				case 13: {
					int delay = 50;
					if (Game.state.scriptPos == 0)
						delay = 5;
					if (frameCount >= delay) {
						if (frameCount == delay) {
							Game.state.activeNodes[Game.state.mapNode] = false;
							if (mapTargetNodeB >= 0) {
								Game.state.activeNodes[mapTargetNodeB] = true;
								Game.state.visitedNodes[mapTargetNodeB] = true;
								Game.state.mapNode = mapTargetNodeB;
							}
							if (mapTargetNodeA >= 0) {
								Game.state.activeNodes[mapTargetNodeA] = true;
								Game.state.visitedNodes[mapTargetNodeA] = true;
								Game.state.mapNode = mapTargetNodeA;
							}
							resetFrameBudget();
						}
						switch (inputState) {
						case 16:
						case 32:
							playSound("map_click");
							stopSoundEffect();
							if (Game.state.mapNode == mapTargetNodeA) {
								Game.state.scriptPos = mapTargetLineA;
								beginBusy();
								advanceScript();
								break screens;
							}
							if (Game.state.mapNode == mapTargetNodeB) {
								Game.state.scriptPos = mapTargetLineB;
								beginBusy();
								advanceScript();
								break screens;
							}
							break;
						case 64:
							showMessage(Util.text("toMenu"), 100);
							break;
						default:
							break;
						}
						// The node index stays within the map's 11 nodes.
						Game.state.mapNode = Util.clamp(Game.state.mapNode, 0, 10);
					}
					break;
				}
				case 14:
					activeDialog.update();
					if (inputState == 64)
						goToScreen(15);
					break;
				case 15:
					activeDialog.update();
					if (inputState == 64) {
						activeDialog = null;
						if (Game.state.level != null && resumeAvailable)
							goToScreen(2);
						else
							popScreen();
					}
					// Select opens the chosen category's topics on screen 14.
					if (inputState == 16) {
						int selected = activeDialog.selected;
						goToScreen(14);
						showSelectionMenu("help", selected);
					}
					break;
				case 16:
				case 36:
					// 32 on the leaderboard opens the board's link when fb.a(2L) and a link exist.
					// Otherwise it fetches the board into the book. 32 on about opens the about
					// link and exits.
					if (inputState == 32 && lastScreen == 36) {
						beginBusy();
						if (fb.a(2L)) {
							String url = Game.state.getLeaderboardUrl("scrubs1", 0, 3, 3, 3);
							if (url != null) {
								com.jalrorel.sdk.android.d.d(url);
								return;
							}
							scrubsRequested = true;
							goToScreen(36);
						}
						break;
					}
					if (inputState == 32 && lastScreen == 16) {
						com.jalrorel.sdk.android.d.d(Game.getAboutUrl());
						goToScreen(-1);
						break;
					}
					activeDialog.update();
					if (inputState == 64) {
						scrubsRequested = false;
						activeDialog = null;
						goToScreen(1);
					}
					break;
				// Settings: 0 profiles, 1 turns sound off and asks again, 2 opens the language
				// list.
				case 17: {
					int choice = activeDialog.update();
					if (choice == -2) {
						goToScreen(1);
						break;
					}
					switch (choice) {
					case 0:
						goToScreen(31);
						break;
					case 1:
						SoundPlayer.enabled = false;
						if (soundPlayer != null) {
							soundPlayer.stopAll(true);
							currentMusic = -1;
						}
						showSoundQuestion();
						break;
					case 2:
						if (Util.textOr("", null) != null)
							goToScreen(20);
						break;
					default:
						break;
					}
					break;
				}
				// Choosing a language loads its strings and thresholds and passes the choice to
				// cv.a. At startup the first screen is chosen as init does; later the profile is
				// saved and the menu shown.
				case 20: {
					int choice = activeDialog.update();
					if (inputState != 64 && choice != -1) {
						if (choice == -2) {
							goToScreen(-1);
							break;
						}
						langCode = Util.splitText("")[choice];
						try {
							loadTranslation("/translate", true, langCode);
						} catch (Exception e) {
						}
						beginBusy();
						loadAwardThresholds();
						cv.a(choice);
						if (startupFlag) {
							if (!new File(baseDir, AppCtrl.context.getPackageName() + "/" + Util.text("")).exists()) {
								goToScreen(46);
							} else if (Game.state == null) {
								aw.a(" ");
								addingProfile = false;
								loadSounds(null);
								goToScreen(22);
							} else {
								loadSounds(null);
								showSoundQuestion();
							}
						} else {
							ensureTranslations();
							Game.state.save();
							goToScreen(1);
						}
						startupFlag = false;
					}
					break;
				}
				case 21:
					scrubsPanel.update();
					break;
				case 22:
					if (nameScreen.update()) {
						beginBusy();
						goToScreen(1);
					}
					break;
				case 23:
					if (settingsScreen.update())
						goToScreen(1);
					break;
				case 24:
					if (inputState == 32) {
						showMessage(Util.text("AwsiQ"), 39);
						break;
					}
					if (inputState == 64 && awardShown) {
						awardShown = false;
						advanceScript();
						break;
					}
					if (inputState == 64) {
						goToScreen(1);
						break;
					}
					statsScreen.update();
					break;
				case 25:
					if (cutsceneScreen.update())
						advanceScript();
					break;
				case 27:
					endScreen.update();
					break;
				// Once unlocked, mask 63 sets bits 0 to 5, the six minigames EndScreen.locked can
				// lock.
				case 28:
					if (EndScreen.checkUnlock()) {
						EndScreen.unlockedMask = 63;
						Game.state.save();
					}
					goToScreen(27);
					break;
				// With one profile the choices are new or rename; with more they are new, delete,
				// rename and switch.
				case 31: {
					int choice = activeDialog.update();
					if (choice != -1) {
						if (choice == -2) {
							goToScreen(1);
							break;
						}
						if (aw.d().length < 2) {
							if (choice == 0) {
								addingProfile = true;
								saveAll();
								goToScreen(22);
								break;
							}
							if (choice == 1) {
								addingProfile = false;
								goToScreen(22);
							}
							break;
						}
						if (choice == 0) {
							addingProfile = true;
							saveAll();
							goToScreen(22);
							break;
						}
						if (choice == 1) {
							goToScreen(32);
							break;
						}
						if (choice == 2) {
							addingProfile = false;
							goToScreen(22);
							break;
						}
						if (choice == 3)
							goToScreen(33);
					}
					break;
				}
				case 33: {
					int choice = activeDialog.update();
					if (choice != -1) {
						if (choice == -2) {
							goToScreen(31);
							break;
						}
						aw.a(choice);
						goToScreen(31);
					}
					break;
				}
				case 34:
					goToScreen(31);
					break;
				// Bytes equal to 1 mark awards held. A de failure just returns to the menu.
				case 37:
					try {
						beginBusy();
						Game.state.syncAwards();
						byte[] awardBytes = Game.state.getAwardBytes();
						for (int i = 0; i < awardBytes.length; i++) {
							if (awardBytes[i] == 1)
								Game.state.awards[i] = true;
						}
						goToScreen(1);
						break;
					} catch (de e) {
						goToScreen(1);
						break;
					}
				case 39:
					beginBusy();
					try {
						byte[] awardBytes = Game.state.fetchAwards();
						for (int i = 0; i < awardBytes.length; i++) {
							if (awardBytes[i] == 1)
								Game.state.awards[i] = true;
						}
						busy = false;
						goToScreen(24);
						break;
					} catch (de e) {
						busy = false;
						goToScreen(24);
						break;
					}
				// Sends the scores, ignoring a de failure, then closes the result and moves the
				// script on.
				case 40:
					try {
						beginBusy();
						Game.state.submitScores("scrubs1");
					} catch (de e) {
					}
					busy = false;
					awardPending = false;
					awardShown = false;
					awardMode = false;
					advanceScript();
					break;
				// Back opens any share link and exits; 32 outside externalFlag also hands over the
				// share file first.
				case 41:
					if (inputState == 64) {
						if (shareUrl != null)
							com.jalrorel.sdk.android.d.d(shareUrl);
						goToScreen(-1);
						break;
					}
					if (!externalFlag && inputState == 32) {
						com.jalrorel.sdk.android.d.a(shareFile, shareName);
						if (shareUrl != null)
							com.jalrorel.sdk.android.d.d(shareUrl);
						goToScreen(-1);
					}
					break;
				case 43:
					activeDialog.update();
					if (inputState == 64)
						goToScreen(44);
					break;
				case 44:
					activeDialog.update();
					if (inputState == 64) {
						activeDialog = null;
						goToScreen(2);
						MenuList.savedScroll = -1;
						helpOpened = false;
					}
					// Select on the last row past the topics opens helpUrl; any other row shows
					// that topic's text on screen 43.
					if (inputState == 16) {
						int topic = activeDialog.selected - 1;
						MenuList.savedScroll = activeDialog.scrollPos;
						helpOpened = false;
						if (topic == Util.textArray("OtherHelp").length) {
							com.jalrorel.sdk.android.d.d(helpUrl);
							break;
						}
						goToScreen(43);
						String[] otherHelp = Util.textArray("OtherHelp");
						BitmapFont font = fontNormal;
						MenuItem[] menuItems = {
								new MenuItem(helpSprites, 0, font, null, helpSprites.height(0) + font.getLineHeight()),
								new MenuItem(null, 0, font, otherHelp[topic], lineHeight) };
						(activeDialog = new MenuList(menuItems)).selected = -1;
						activeDialog.spacing = font.getLineHeight() >> 1;
						activeDialog.align = -1;
						activeDialog.scrollable = true;
						int listWidth = screenWidth - (screenWidth >> 3);
						int listHeight = screenHeight - (screenHeight >> 3);
						int listX = screenWidth - listWidth >> 1;
						int listY = screenHeight - listHeight >> 1;
						activeDialog.setBounds(listX, listY, listWidth, listHeight);
						resetFrameBudget();
					}
					break;
				case 46:
					beginBusy();
					break;
				default:
					break;
				}
				// With no popup showing, the full award list opens once the queue is empty after a
				// result with new awards. Otherwise the next queued award pops up from below the
				// screen.
				if (awardDialog == null) {
					String message;
					if (awardPending && awardShown && awardQueue.size == 0) {
						message = Util.text("newAward").substring(0, Util.text("newAward").length() - 1);
						awardMode = true;
					} else {
						if (awardQueue.size == 0)
							return;
						int awardId = awardQueue.pop();
						message = Util.text("newAwardShort") + " " + Util.text("" + awardId);
					}
					MenuItem award = new MenuItem(iconSprites, 1, fontAccent, message, 0);
					(awardDialog = new MenuList(new MenuItem[] { award })).layout();
					awardDialog.y = screenHeight;
					awardTimer = 0;
				}
			}
		}
	}

	static void releaseResources() {
		stopSoundEffect();
		Effects.clear();
	}

	/**
	 * After a pause, a stopped random track is replaced by a fresh pick; other music plays again.
	 */
	static void resumeMusic() {
		stopSoundEffect();
		Effects.clear();
		if (soundPlayer != null && musicPaused) {
			musicPaused = false;
			if (currentMusic >= 0 && !soundPlayer.isPlaying(currentMusic)) {
				for (int i = 0; i < musicTracks.length; i++) {
					if (currentMusic == getSoundId(musicTracks[i])) {
						currentMusic = -1;
						playMusic(musicTracks[0]);
						return;
					}
				}
				soundPlayer.play(currentMusic, 1);
			}
		}
	}

	/**
	 * Starts the loading state once and closes the active dialog. The loader first shows after 400
	 * ms, so quick switches never flash it.
	 */
	static void beginBusy() {
		if (!busy) {
			busy = true;
			long now = System.currentTimeMillis();
			lastRepaintTime = now;
			firstRepaintTime = now + 400L;
			repaintWhileBusy();
			activeDialog = null;
		}
	}

	static void endBusy() {
		busy = false;
	}

	/**
	 * Long loads may call this often. It repaints at most every 100 ms once the delay has passed,
	 * twice with an overlay.
	 */
	static void repaintWhileBusy() {
		if (busy) {
			long now = System.currentTimeMillis();
			if (now >= firstRepaintTime && now >= lastRepaintTime + 100L) {
				lastRepaintTime = now;
				Main.canvas.a();
				if (Main.overlay != null)
					Main.canvas.a();
			}
		}
	}

	/**
	 * Each sheet loads once and is kept; the star sheets are dropped by goToScreen and reloaded
	 * here.
	 */
	static void loadCommonSprites() {
		if (commonSprites == null)
			(commonSprites = SpriteSheet.load("/common")).prepare();
		if (buttonSprites == null) {
			buttonSprites = SpriteSheet.loadScaled("/buttons", 3, screenWidth <= 480 ? 4 : 3, true);
			cursorImage = new Glow(buttonSprites.image(0, 0), 16777200);
		}
		if (effectSprites == null)
			effectSprites = SpriteSheet.load("/effects");
		if (iconSprites == null)
			iconSprites = SpriteSheet.loadScaled("/icons", 1, screenWidth < 600 ? 2 : 1, false);
		if (starSprites == null) {
			starSprites = SpriteSheet.loadScaled("", screenHeight, 1600, false);
			emptyStarSprites = SpriteSheet.loadColored("", Palette.emptyStarColor, true, screenHeight, 1600, false);
		}
		if (pauseSprites == null)
			pauseSprites = SpriteSheet.loadScaled("/pause", 1, screenWidth <= 400 ? 2 : 1, true);
		if (scrollSprites == null)
			scrollSprites = SpriteSheet.loadColored(getScreenSizeDir() + "/scroll", Palette.scrollColor, true, 0, 0, false);
	}

	static int getButtonWidth() {
		return buttonSprites.height(0);
	}

	/**
	 * Fresh profile state. A new seedBase comes from the clock, so each reset gets new random
	 * levels. It sizes 32 level slots, 11 map nodes, one solved flag per script line and 48
	 * awards. The script loads first because solved depends on its length.
	 */
	static void resetSave() {
		loadSequence();
		Game.state.playCount = 0;
		Game.state.seedBase = System.currentTimeMillis();
		Game.state.checkpointPos = 0;
		Game.state.scriptPos = 0;
		Game.state.totalScore = 0;
		Game.state.settings = new String[] { "10", "25", "15", "10" };
		Game.state.completed = new boolean[32];
		Game.state.bestResults = new byte[Game.state.completed.length];
		Game.state.attempts = new byte[Game.state.completed.length];
		Game.state.levelScores = new int[Game.state.completed.length];
		Game.state.visitedNodes = new boolean[11];
		Game.state.activeNodes = new boolean[11];
		Game.state.solved = new boolean[Game.state.script.length];
		Game.state.unlockedItems = new boolean[40];
		Level.bonus = 0;
		EndScreen.progress = 0;
		Game.state.awards = new boolean[48];
		Game.state.goalReached = new boolean[Game.state.completed.length];
		Game.state.extraCount = 0;
		Game.state.noMistakes = new boolean[Game.state.completed.length];
		Game.state.noHints = new boolean[Game.state.completed.length];
		Game.state.extraScore = 0;
	}

	/**
	 * Free play never saves.
	 */
	static void saveAll() {
		if (!freePlay) {
			System.out.println("SaveAll");
			Game.state.save();
			if (Game.state.level != null)
				saveGame("", 56);
		}
	}

	/**
	 * Moves past the current line. A minigame opened from its menu (stack top 27), or a free-play
	 * level end, returns to the last menu. In the story it saves level progress, marks the line
	 * solved, runs on, and stores the new line as the checkpoint.
	 */
	static void advanceScript() {
		caption.text = null;
		if (screenStack.peek() == 27) {
			popScreen();
		} else if (freePlay && Game.state.script[Game.state.scriptPos].startsWith("=")) {
			popScreen();
		} else {
			if (!freePlay) {
				saveLevelProgress();
				markSolved();
			}
			Game.state.scriptPos++;
			runScript();
			if (!freePlay) {
				Game.state.checkpointPos = Game.state.scriptPos;
				saveAll();
			}
		}
	}

	static int getCurrentLevelIndex() {
		return getLevelNumber(Game.state.scriptPos);
	}

	static String getScreenSizeDir() {
		int best = 0;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < screenPoints.length; i += 2) {
			int pointX = screenPoints[i + 0];
			int pointY = screenPoints[i + 0];
			int distance = Math.abs(screenWidth - pointX) + Math.abs(screenHeight - pointY);
			if (distance < bestDistance) {
				best = i >> 1;
				bestDistance = distance;
			}
		}
		String string;
		switch (best) {
		case 0:
			string = "";
			break;
		case 1:
			string = "";
			break;
		case 2:
			string = "";
			break;
		case 3:
			string = "";
			break;
		case 4:
			string = "";
			break;
		case 5:
			string = "";
			break;
		case 6:
			string = "";
			break;
		default:
			string = null;
			break;
		}
		return string;
	}

	/**
	 * Same width steps as the loader art: 720 px gives "/075".
	 */
	static String getDataDir() {
		return screenWidth <= 500 ? baseDir + AppCtrl.context.getPackageName() + "/05"
				: screenWidth <= 860 ? baseDir + AppCtrl.context.getPackageName() + "/075"
						: baseDir + AppCtrl.context.getPackageName() + "/1";
	}

	/**
	 * Award 16 comes once the count of no-mistake levels reaches its second threshold.
	 */
	static void markScrubbed() {
		int levelNumber = getLevelNumber(Game.state.scriptPos);
		Game.state.noMistakes[levelNumber] = true;
		if (Util.countFlags(Game.state.noMistakes) >= getAwardSecondThreshold(16))
			unlockAward(16);
	}

	/**
	 * Null when the text is absent.
	 */
	static String getAboutUrl() {
		return Util.textOr("ABOUT_URL", null);
	}

	static int getPanelHeight() {
		return panelSprites.height(1);
	}
}
