/*
 * Runs one game of poker squares in a single activity. onCreate builds 25 slot views plus a stock
 * view and a score view, and NewGame shuffles the deck. Each slot tap goes through PlaceCard,
 * which moves the next deck card onto the arena, scores any row or column it completes and redraws
 * through ShowCards. Card images are rendered once into the static cardBitmaps, indexed by card
 * number. context must be set before any static helper that reads resources runs.
 */
package com.elravo.allin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Random;

/**
 * The game: 25 cards of a shuffled deck are placed one at a time on a 5 x 5 arena, and every
 * row and column scores as a poker hand once it is full. A card is suit * 13 + rank, with ranks
 * 0 to 12 standing for 2 to ace.
 */
public class MainActivity extends Activity {

	public enum AppType { PokerSquaresFree }

	/**
	 * Set in onCreate. The static helpers below read resources and call ShowCards through it, so
	 * they throw before the first onCreate.
	 */
	static MainActivity context = null;
	static int screenWidth, screenHeight;
	static int backgroundColor = 0, cardFace = 0;
	static boolean soundEffects = true, showAd = true;
	static int[] cardFaces = { R.drawable.facevisible1, R.drawable.face };
	static int[] backgrounds = { R.drawable.bggreen, R.drawable.bgtan, R.drawable.bgblue, R.drawable.bgred };
	/**
	 * Indexed by card number and filled by BuildStandardCardFaces; until then every entry is null.
	 */
	static Bitmap[] cardBitmaps = new Bitmap[52];
	static Random random = new Random();

	protected String app_name;
	protected int app_icon;
	protected AppType app_type;

	MainLayout mainLayout;
	ImageView[] arenaViews = new ImageView[25];
	ImageView stockView;
	TextView scoreView;
	/**
	 * deck holds a permutation of 0 to 51, and deck[dealt] is the card shown as the stock.
	 */
	int[] deck = new int[52];
	/**
	 * -1 marks an empty slot; slot i is row i / 5, column i % 5.
	 */
	int[] arena = new int[25];
	int dealt, score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// app_type must already hold its value here, since showAd is taken from it on every
		// creation.
		showAd = (app_type == AppType.PokerSquaresFree);
		setContentView(R.layout.main);
		mainLayout = (MainLayout)findViewById(R.id.mainLayout);
		mainLayout.setBackgroundDrawable(GetBackgroundDrawable(backgroundColor));
		((ImageView)findViewById(R.id.drawerIcon)).setImageResource(app_icon);
		((TextView)findViewById(R.id.drawerTitle)).setText(app_name);

		for (int i = 0; i < 25; i++) {
			// Copied into a final local so each listener keeps its own slot number.
			final int slot = i;
			arenaViews[i] = new ImageView(this);
			arenaViews[i].setBackgroundColor(0x40FFFFFF);  // an empty slot shows as a lighter square
			arenaViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlaceCard(slot);
				}
			});
			mainLayout.addView(arenaViews[i]);
		}
		stockView = new ImageView(this);
		mainLayout.addView(stockView);
		scoreView = new TextView(this);
		scoreView.setTextColor(0xFFFFFFFF);
		scoreView.setTextSize(24);
		scoreView.setGravity(Gravity.CENTER);
		mainLayout.addView(scoreView);

		// NewGame's ShowCards may still show null bitmaps on a first launch, so
		// BuildStandardCardFaces redraws with the finished faces through its own final ShowCards.
		NewGame();
		BuildStandardCardFaces(cardFaces[cardFace]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SoundManager.loadSounds(this, true);
	}

	@Override
	protected void onPause() {
		SoundManager.unloadSounds();
		super.onPause();
	}

	/** Handles the android:onClick of the drawer's commands and of the overlays' controls. */
	public void OnMenuClick(View v) {
		((DrawerLayout)findViewById(R.id.main_drawer)).closeDrawers();
		// The drawer is closed first, so every command also dismisses it; unlisted ids do nothing.
		int id = v.getId();
		if (id == R.id.menuNewGame) NewGame();
		else if (id == R.id.menuTutorial) MainLayout.ShowTutorial();
		else if (id == R.id.menuSettings) MainLayout.ShowSettings();
		else if (id == R.id.btnTutorialNext) MainLayout.HideTutorial();
		else if (id == R.id.settings_background) MainLayout.HideSettings();
		else if (id == R.id.adFree) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	void NewGame() {
		for (int i = 0; i < 52; i++) deck[i] = i;
		// Fisher-Yates shuffle: each position from the end swaps with a random index at or below
		// it, so every order of the 52 cards is equally likely.
		for (int i = 51; i > 0; i--) {
			int j = random.nextInt(i + 1), card = deck[i];
			deck[i] = deck[j];
			deck[j] = card;
		}
		Arrays.fill(arena, -1);
		dealt = 0;
		score = 0;
		ShowCards();
	}

	/** Moves the stock's card to an empty slot; a filled slot, or a tap after the 25th card, changes nothing. */
	void PlaceCard(int slot) {
		// Stops a tap after the 25th card, which would otherwise take a card never meant for the
		// table, and a second tap on a filled slot.
		if (dealt >= 25 || arena[slot] >= 0) return;
		arena[slot] = deck[dealt++];
		SoundManager.playSound(2 + random.nextInt(6));
		// slot / 5 * 5 is the first slot of the row and slot % 5 the top of the column. For slot
		// 13 this scores row 10 to 14 and column 3, 8, 13, 18, 23, so a card completing both adds
		// both hands.
		ScoreLine(slot / 5 * 5, 1);
		ScoreLine(slot % 5, 5);
		ShowCards();
	}

	/** Scores the row or column of five slots from first on, step apart, if all of them are filled. */
	void ScoreLine(int first, int step) {
		int[] hand = new int[5];
		for (int i = 0; i < 5; i++) {
			hand[i] = arena[first + i * step];
			// Returning here also keeps a -1 from reaching ScoreHand, where it would index counts
			// at -1.
			if (hand[i] < 0) return;
		}
		int points = ScoreHand(hand);
		score += points;
		SoundManager.playSound(points > 0 ? 14 + random.nextInt(6) : 20);
	}

	static int ScoreHand(int[] hand) {
		// counts[r] is how many cards of rank r the hand holds; flush compares each card's suit
		// with the first card's.
		int[] counts = new int[13];
		boolean flush = true;
		for (int card : hand) {
			counts[card % 13]++;
			if (card / 13 != hand[0] / 13) flush = false;
		}
		int pairs = 0, threes = 0, fours = 0;
		String ranks = "" + counts[12];  // the ace also stands below the 2, for the straight 5-4-3-2-A
		// Each count is one digit, at most 4, so the string has 14 digits with the ace first and
		// last. "11111" can only appear where five adjacent ranks hold one card each.
		for (int n : counts) {
			ranks += n;
			if (n == 2) pairs++;
			else if (n == 3) threes++;
			else if (n == 4) fours++;
		}
		boolean straight = ranks.contains("11111");
		// The checks run from best to worst, so the first match is the hand's rank. endsWith
		// matches only 10 to ace; 5 down to ace of one suit starts with 11111 instead and falls
		// through to 75.
		if (flush && ranks.endsWith("11111")) return 100;
		if (flush && straight) return 75;
		if (fours > 0) return 50;
		if (threes > 0 && pairs > 0) return 25;
		if (flush) return 20;
		if (straight) return 15;
		if (threes > 0) return 10;
		if (pairs == 2) return 5;
		if (pairs == 1) return 2;
		return 0;
	}

	void ShowCards() {
		for (int i = 0; i < 25; i++) arenaViews[i].setImageBitmap(arena[i] < 0 ? null : cardBitmaps[arena[i]]);
		scoreView.setText(String.valueOf(score));
		SetStockImage();
	}

	void SetStockImage() {
		stockView.setImageBitmap(dealt < 25 ? cardBitmaps[deck[dealt]] : null);
	}

	/**
	 * Fits the arena to the MainLayout: portrait puts the stock and the score below the 5 x 5
	 * slots, landscape to their right.
	 */
	void RepositionArenaCards() {
		screenWidth = mainLayout.getWidth();
		screenHeight = mainLayout.getHeight();
		boolean landscape = screenWidth > screenHeight;
		int cols = landscape ? 6 : 5, rows = 11 - cols;
		// For a 1080 x 1920 portrait layout, 1080 / 5 = 216 and 1920 * 5 / 42 = 228, so cards are
		// 216 by 302. top = (1920 - 6 * 302) / 2 = 54 centres the grid.
		int cardWidth = Math.min(screenWidth / cols, screenHeight * 5 / (rows * 7));  // cards are 5:7
		int cardHeight = cardWidth * 7 / 5, gap = dp2px(2);
		int left = (screenWidth - cols * cardWidth) / 2, top = (screenHeight - rows * cardHeight) / 2;
		for (int i = 0; i < 27; i++) {
			// 25 is the stock, 26 the score, in the middle of the extra row or column
			int col = i < 25 ? i % 5 : landscape ? 5 : i - 23, row = i < 25 ? i / 5 : landscape ? i - 23 : 5;
			// Each view is its cell less the gap, so neighbours stay gap pixels apart while the
			// cell pitch stays cardWidth.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cardWidth - gap, cardHeight - gap);
			lp.leftMargin = left + col * cardWidth;
			lp.topMargin = top + row * cardHeight;
			(i < 25 ? arenaViews[i] : i == 25 ? stockView : scoreView).setLayoutParams(lp);
		}
	}

	static int dp2px(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	static Bitmap DecodeBackgroundBitmap(int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/** 0 to 3: a tiled green, tan, blue or red felt. */
	static Drawable GetBackgroundDrawable(int color) {
		BitmapDrawable felt = new BitmapDrawable(context.getResources(), DecodeBackgroundBitmap(backgrounds[color]));
		felt.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		return felt;
	}

	/** Draws the rank and suit of all 52 cards on the given face, then shows the new faces. */
	static void BuildStandardCardFaces(int faceId) {
		Bitmap face = DecodeBackgroundBitmap(faceId);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(face.getWidth() * 0.4f);
		for (int card = 0; card < 52; card++) {
			// Each card needs its own mutable copy for the canvas to draw on, which leaves the
			// decoded face unmarked.
			cardBitmaps[card] = face.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(cardBitmaps[card]);
			// Suits 1 and 2, the second and third symbols of the suit string, are drawn red.
			paint.setColor(card / 13 == 1 || card / 13 == 2 ? 0xFFD00000 : 0xFF000000);
			canvas.drawText("2 3 4 5 6 7 8 9 10 J Q K A".split(" ")[card % 13], face.getWidth() / 2, face.getHeight() * 0.4f, paint);
			canvas.drawText("\u2660\u2665\u2666\u2663".substring(card / 13, card / 13 + 1), face.getWidth() / 2, face.getHeight() * 0.8f, paint);
		}
		context.ShowCards();
	}
}
