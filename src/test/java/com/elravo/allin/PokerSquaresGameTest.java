/*
 * Drives PokerSquaresGame, a MainActivity, under Robolectric through its real views. Start takes
 * the activity through setup and then advances the main looper, so delayed layout and fades
 * settle. The tests then act by clicks, touch taps or menu ids. Idle is the only clock, so every
 * wait for an animation or a refit is an Idle call of a chosen length. MainActivity statics that a
 * test changes, such as soundEffects, are set back before it ends because they outlive the
 * activity.
 */
package com.elravo.allin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PokerSquaresGameTest {

	private ActivityController<PokerSquaresGame> controller;

	/** Starts the app as the launcher does and lets MainLayout's delayed first fit run. */
	private PokerSquaresGame Start() {
		// setup runs create, start, resume and the first layout; Idle(600) then runs posted work
		// due within 600 ms.
		controller = Robolectric.buildActivity(PokerSquaresGame.class).setup();
		Idle(600);
		return controller.get();
	}

	private static void Idle(int ms) {
		// Moves the paused main looper's clock ahead by ms and runs everything that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String Text(MainActivity game, int id) {
		return ((TextView)game.findViewById(id)).getText().toString();
	}

	private static void Tap(MainActivity game, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at one point, 50 ms apart, make a tap on whatever view lies under it,
		// overlays included. The Idle afterwards lets the click and any fade finish.
		game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		game.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Idle(400);
	}

	private static Bitmap Shown(ImageView view) {
		// Null for an empty slot or an exhausted stock, matching the null bitmaps MainActivity
		// sets.
		return view.getDrawable() == null ? null : ((BitmapDrawable)view.getDrawable()).getBitmap();
	}

	private static int Pixel(ImageView view) {
		// Samples 2 pixels from the left edge at mid-height, away from the centred rank and suit,
		// so it reads the face image itself.
		return Shown(view).getPixel(2, Shown(view).getHeight() / 2);
	}

	private static boolean Played(ShadowSoundPool pool, int... sounds) {
		// True if any one of the sounds played, since the game picks among them at random.
		for (int sound : sounds) if (pool.wasResourcePlayed(sound)) return true;
		return false;
	}

	@Test
	public void startShowsMainScreenAndDrawer() {
		PokerSquaresGame game = Start();
		assertSame(game, MainActivity.context);
		// Holds only if PokerSquaresGame has set the free app type before MainActivity.onCreate
		// reads it.
		assertTrue(MainActivity.showAd);
		assertNotNull(Shown(game.stockView));
		assertEquals("0", game.scoreView.getText().toString());
		DrawerLayout drawer = (DrawerLayout)game.findViewById(R.id.main_drawer);
		drawer.openDrawer(Gravity.START);
		for (int i = 0; i < 20; i++) {  // the drawer slides as it is drawn
			Idle(50);
			game.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertEquals("Super Poker Squares Free", Text(game, R.id.drawerTitle));
		assertNotNull(((ImageView)game.findViewById(R.id.drawerIcon)).getDrawable());
		assertEquals("New game", Text(game, R.id.menuNewGame));
		assertEquals("How to play", Text(game, R.id.menuTutorial));
		assertEquals("Settings", Text(game, R.id.menuSettings));
	}

	@Test
	public void gamePlayedByTapsEndsWithTheScoreOfItsHands() {
		PokerSquaresGame game = Start();
		// Cloned because the later new game reshuffles deck in place.
		int[] deck = game.deck.clone();
		int expected = 0;
		// Tapping slots in order puts deck[i] in slot i. Rows complete at i = 4, 9, 14, 19, 24,
		// and each column completes in the last row, so i = 24 scores both.
		for (int i = 0; i < 25; i++) {
			assertSame(MainActivity.cardBitmaps[deck[i]], Shown(game.stockView));
			game.arenaViews[i].performClick();
			game.arenaViews[i].performClick();  // a filled slot changes nothing
			assertEquals(deck[i], game.arena[i]);
			// Expected totals reuse ScoreHand, so this checks dealing and line wiring, not the
			// hand ranking.
			if (i % 5 == 4) expected += MainActivity.ScoreHand(Line(deck, i - 4, 1));
			if (i >= 20) expected += MainActivity.ScoreHand(Line(deck, i - 20, 5));
			assertEquals(String.valueOf(expected), game.scoreView.getText().toString());
		}
		assertEquals(25, game.dealt);
		assertNull(Shown(game.stockView));

		game.findViewById(R.id.menuNewGame).performClick();
		assertEquals("0", game.scoreView.getText().toString());
		assertNull(Shown(game.arenaViews[0]));
		assertNotNull(Shown(game.stockView));
	}

	private static int[] Line(int[] deck, int first, int step) {
		int[] hand = new int[5];
		for (int i = 0; i < 5; i++) hand[i] = deck[first + i * step];
		return hand;
	}

	@Test
	public void handsScoreByPokerRank() {
		// a card is suit * 13 + rank, rank 0 standing for 2 and 12 for ace
		int[][] hands = {
			{ 8, 9, 10, 11, 12 },      // royal flush
			{ 7, 8, 9, 10, 11 },       // straight flush, 9 to king
			{ 25, 13, 14, 15, 16 },    // straight flush, 5 down to ace
			{ 3, 16, 29, 42, 0 },      // four of a kind
			{ 3, 16, 29, 0, 13 },      // full house
			{ 0, 2, 4, 6, 9 },         // flush
			{ 8, 22, 36, 50, 12 },     // straight, 10 to ace
			{ 12, 13, 27, 41, 3 },     // straight, ace to 5
			{ 10, 24, 38, 0, 14 },     // queen, king, ace, 2, 3 is no straight
			{ 3, 16, 29, 0, 14 },      // three of a kind
			{ 3, 16, 0, 13, 5 },       // two pair
			{ 3, 16, 0, 14, 5 },       // one pair
			{ 0, 14, 28, 42, 5 },      // nothing
		};
		// Worked cases: 0, 2, 4, 6, 9 are all suit 0 with ranks 2, 4, 6, 8, J, so only the flush
		// check matches and it scores 20. 10, 24, 38, 0, 14 gives Q, K, A, 2, 3, whose count
		// string has ones only at its two ends, so no straight and 0.
		int[] scores = { 100, 75, 75, 50, 25, 20, 15, 15, 0, 10, 5, 2, 0 };
		for (int i = 0; i < hands.length; i++) assertEquals("hand " + i, scores[i], MainActivity.ScoreHand(hands[i]));
	}

	@Test
	public void rotationRefitsArenaAndStock() {
		PokerSquaresGame game = Start();
		// Start runs in the default portrait configuration, where the stock sits below the arena.
		assertTrue(MainActivity.screenHeight > MainActivity.screenWidth);
		assertTrue(game.stockView.getTop() > game.arenaViews[24].getBottom());
		int slotLeft = game.arenaViews[4].getLeft();

		RuntimeEnvironment.setQualifiers("+land");
		// The same activity must stay current through the change, so the layout has to refit in
		// place; Idle(1000) gives that refit time.
		controller.configurationChange();
		Idle(1000);
		assertSame(game, MainActivity.context);
		assertEquals(game.mainLayout.getWidth(), MainActivity.screenWidth);
		assertTrue(MainActivity.screenWidth > MainActivity.screenHeight);
		assertTrue(game.stockView.getLeft() > game.arenaViews[24].getRight());
		assertTrue(game.arenaViews[4].getLeft() != slotLeft);
		// Even at the shorter landscape height, the last slot must still fit inside the layout.
		assertTrue(game.arenaViews[24].getBottom() <= game.mainLayout.getHeight());
	}

	@Test
	public void placedCardPlaysSoundUnlessSoundIsOff() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);  // sounds load as onResume asks
		MainActivity.soundEffects = true;
		PokerSquaresGame game = Start();
		// sndPool is private to SoundManager, so it is read by reflection; its shadow records
		// which resources played.
		ShadowSoundPool pool = shadowOf((SoundPool)ReflectionHelpers.getStaticField(SoundManager.class, "sndPool"));
		game.arenaViews[0].performClick();
		assertTrue(Played(pool, R.raw.deal1, R.raw.deal2, R.raw.deal3, R.raw.deal4, R.raw.deal5, R.raw.deal6));
		for (int i = 1; i < 5; i++) game.arenaViews[i].performClick();
		// The first five taps fill row 0, which is scored; whether that hand paid decides which
		// sound group must have played.
		if (game.score > 0) assertTrue(Played(pool, R.raw.chips1, R.raw.chips2, R.raw.chips3, R.raw.chips4, R.raw.chips5, R.raw.chips6));
		else assertTrue(Played(pool, R.raw.nochips));

		// Cleared so that plays from earlier taps can't count toward the sound-off check.
		pool.clearPlayed();
		MainActivity.soundEffects = false;
		game.arenaViews[5].performClick();
		// Set back at once because soundEffects is static.
		MainActivity.soundEffects = true;
		assertFalse(Played(pool, R.raw.deal1, R.raw.deal2, R.raw.deal3, R.raw.deal4, R.raw.deal5, R.raw.deal6));
	}

	@Test
	public void howToPlayShowsTutorialUntilNext() {
		PokerSquaresGame game = Start();
		DrawerLayout drawer = (DrawerLayout)game.findViewById(R.id.main_drawer);
		game.findViewById(R.id.menuTutorial).performClick();
		// 700 ms covers the tutorial's fade-in; the drawer stays locked closed while the tutorial
		// shows.
		Idle(700);
		assertEquals(1f, game.findViewById(R.id.tutorial).getAlpha(), 0f);
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
		WebScrollerView content = (WebScrollerView)game.findViewById(R.id.tutorialContent);
		assertEquals("file:///android_res/drawable/tutorial.html", shadowOf(content).getLastLoadedUrl());
		View next = game.findViewById(R.id.btnTutorialNext);
		// Next stays hidden until the content is scrolled to its end.
		assertEquals(0f, next.getAlpha(), 0f);

		content.scrollTo(0, 0);  // Robolectric's web view has no content height, so this is the end
		Idle(400);
		assertEquals(1f, next.getAlpha(), 0f);
		next.performClick();
		Idle(400);
		// Closing removes the tutorial view entirely and unlocks the drawer again.
		assertNull(game.findViewById(R.id.tutorial));
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsChangeBackgroundFaceAndSound() {
		PokerSquaresGame game = Start();
		// Places one card first so that slot 0 shows a face for the final pixel check.
		game.arenaViews[0].performClick();
		game.findViewById(R.id.menuSettings).performClick();
		Idle(700);
		assertEquals("v1.0", Text(game, R.id.version));
		assertEquals(View.VISIBLE, game.findViewById(R.id.adFree).getVisibility());
		game.findViewById(R.id.adFree).performClick();
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.elravo.allin", store.getDataString());

		// These choices are checked only after the overlay has closed.
		game.findViewById(R.id.bgBlue).performClick();
		game.findViewById(R.id.face).performClick();
		game.findViewById(R.id.soundoff).performClick();
		View panel = game.findViewById(R.id.settings);
		int[] at = new int[2];
		panel.getLocationInWindow(at);
		Tap(game, at[0] + panel.getWidth() / 2, at[1] + panel.getHeight() / 2);  // inside the panel
		// A tap inside the panel must leave the overlay in place.
		assertNotNull(game.findViewById(R.id.settings_background));
		Tap(game, at[0] + panel.getWidth() + 4, at[1] - 4);  // on the close X, outside the panel
		assertNull(game.findViewById(R.id.settings_background));

		assertFalse(MainActivity.soundEffects);
		MainActivity.soundEffects = true;
		Bitmap felt = ((BitmapDrawable)game.mainLayout.getBackground()).getBitmap();
		// The felt's corner pixel and a face pixel on both the stock and slot 0 must match the
		// chosen images. This shows that closing settings rebuilt the background and every card
		// face, including cards already placed.
		assertEquals(0xFF1E3C8C, felt.getPixel(0, 0));
		assertEquals(0xFFFFE8A0, Pixel(game.stockView));
		assertEquals(0xFFFFE8A0, Pixel(game.arenaViews[0]));
	}
}
