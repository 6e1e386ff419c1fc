/*
 * Root layout that stores its latest instance in a static field so that static calls can show and
 * hide full-screen tutorial and settings overlays on it. Showing an overlay locks the drawer
 * closed, inflates the overlay and adds it at screen size, then fades it in and brings it to the
 * front on delayed posts. Hiding unlocks the drawer, fades the overlay out and removes it once the
 * fade ends. Settings clicks write MainActivity's static preferences at once. A changed background
 * or card face is only applied in HideSettings, based on flags that ShowSettings resets.
 */
package com.elravo.allin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainLayout extends RelativeLayout {

	/**
	 * Set by the constructor. Every static method below dereferences it, so a MainLayout must have
	 * been created first.
	 */
	static private MainLayout main = null;

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		main = this;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (!isInEditMode()) {
			// Skips zero sizes and height-only changes. After 500ms the cards and stock image are
			// repositioned, once the new layout has settled.
			if (w > 0 && h > 0 && w != oldw) {
				// only when the width changes (e.g. orientation change)
				postDelayed(new Runnable() {
					public void run() {
						MainActivity.context.RepositionArenaCards();
						MainActivity.context.SetStockImage();
					}
				}, 500);
			}
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
	public static void ShowTutorial() {
		// Pop up tutorial window
		DrawerLayout mainDrawer = (DrawerLayout)MainActivity.context.findViewById(R.id.main_drawer);
		mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		LayoutInflater li = (LayoutInflater)MainActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout t = (RelativeLayout)li.inflate(R.layout.tutorial, null);
		// The overlay is sized to the whole screen so it covers the game while it is shown.
		main.addView(t, MainActivity.screenWidth, MainActivity.screenHeight);

		WebScrollerView tutorial = (WebScrollerView)t.findViewById(R.id.tutorialContent);
		if (tutorial != null) tutorial.loadUrl("file:///android_res/drawable/tutorial.html");
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) tutorial.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  // software rendering for the web view on Android 4.3 and below

		// The web view stays almost clear, so the wood background set on the overlay below shows
		// through the page.
		tutorial.setBackgroundColor(Color.argb(1, 0, 0, 0));  // nearly transparent background
		// setBackground only exists from Jelly Bean on, so older versions use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) t.setBackgroundDrawable(new CurvedAndTiled(MainActivity.DecodeBackgroundBitmap(R.drawable.wood), MainActivity.dp2px(8), false));
		else t.setBackground(new CurvedAndTiled(MainActivity.DecodeBackgroundBitmap(R.drawable.wood), MainActivity.dp2px(8), false));

		// The fade to full opacity runs for 300ms starting 300ms after the add. Raising to the
		// front at 600ms then happens once the fade is done.
		main.postDelayed(new Runnable() {
			public void run() {
				t.animate().setDuration(300).alpha(1);
			}
		}, 300);
		main.postDelayed(new Runnable() {
			public void run() {
				t.bringToFront();
				main.bringChildToFront(t);
			}
		}, 600);
	}

	public static void HideTutorial() {
		DrawerLayout mainDrawer = (DrawerLayout)MainActivity.context.findViewById(R.id.main_drawer);
		mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		final RelativeLayout t = (RelativeLayout)main.findViewById(R.id.tutorial);
		// The overlay is removed after the same 300ms the fade takes, so it does not vanish
		// mid-animation.
		t.animate().setDuration(300).alpha(0);
		main.postDelayed(new Runnable() {
			public void run() {
				main.removeView(t);
			}
		}, 300);
	}

	/**
	 * Returns an empty string if the package lookup throws. ShowSettings then leaves the version
	 * label unchanged.
	 */
	private static String GetVersionString() {
		String version = "";
		try {
			PackageInfo pInfo = MainActivity.context.getPackageManager().getPackageInfo(MainActivity.context.getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionName;
		} catch (Exception e) {}
		return version;
	}

	@SuppressWarnings("deprecation")
	private static void SetSelectedBorder(int id, boolean selected) {
		ImageView bg = (ImageView)MainActivity.context.findViewById(id);
		if (selected) bg.setBackgroundColor(0xFFA0A0A0);
		else bg.setBackgroundColor(0);
	}

	/**
	 * Cleared each time ShowSettings opens and set by option clicks. HideSettings reads them to
	 * rebuild only what was changed.
	 */
	private static boolean backgroundChanged, cardFaceChanged;
	/**
	 * 0 to 3 select green, tan, blue and red. For example, 2 gives bgBlue the grey border and
	 * clears the other three. A value outside the range is still stored, but no option is marked.
	 */
	private static void SetBackgroundColor(int selected) {
		MainActivity.backgroundColor = selected;
		SetSelectedBorder(R.id.bgGreen, (selected == 0));
		SetSelectedBorder(R.id.bgTan, (selected == 1));
		SetSelectedBorder(R.id.bgBlue, (selected == 2));
		SetSelectedBorder(R.id.bgRed, (selected == 3));
	}

	/**
	 * 0 marks faceVisible1 and 1 marks face. HideSettings later uses the stored value as an index
	 * into MainActivity.cardFaces.
	 */
	private static void SetCardFace(int selected) {
		MainActivity.cardFace = selected;
		SetSelectedBorder(R.id.faceVisible1, (selected == 0));
		SetSelectedBorder(R.id.face, (selected == 1));
	}

	/**
	 * Index 0 turns sound effects on and 1 turns them off; the boolean is what playSound checks.
	 */
	private static void SetSound(int selected) {
		MainActivity.soundEffects = (selected == 0);
		SetSelectedBorder(R.id.soundon, (selected == 0));
		SetSelectedBorder(R.id.soundoff, (selected == 1));
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "InflateParams" })
	public static void ShowSettings() {
		// Pop up settings window
		DrawerLayout mainDrawer = (DrawerLayout)MainActivity.context.findViewById(R.id.main_drawer);
		mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		LayoutInflater li = (LayoutInflater)MainActivity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout t = (RelativeLayout)li.inflate(R.layout.settings, null);
		// The wood panel with its close button goes on the inner settings view, while t stays the
		// full-screen container.
		RelativeLayout settingsView = (RelativeLayout)t.findViewById(R.id.settings);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) settingsView.setBackgroundDrawable(new CurvedAndTiled(MainActivity.DecodeBackgroundBitmap(R.drawable.wood), MainActivity.dp2px(8), true));
		else settingsView.setBackground(new CurvedAndTiled(MainActivity.DecodeBackgroundBitmap(R.drawable.wood), MainActivity.dp2px(8), true));
		main.addView(t, MainActivity.screenWidth, MainActivity.screenHeight);

		backgroundChanged = false;
		ImageView bg = (ImageView)t.findViewById(R.id.bgGreen);
		bg.setImageDrawable(MainActivity.GetBackgroundDrawable(0));
		bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetBackgroundColor(0);
				backgroundChanged = true;
			}
		});
		bg = (ImageView)t.findViewById(R.id.bgTan);
		bg.setImageDrawable(MainActivity.GetBackgroundDrawable(1));
		bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetBackgroundColor(1);
				backgroundChanged = true;
			}
		});
		bg = (ImageView)t.findViewById(R.id.bgBlue);
		bg.setImageDrawable(MainActivity.GetBackgroundDrawable(2));
		bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetBackgroundColor(2);
				backgroundChanged = true;
			}
		});
		bg = (ImageView)t.findViewById(R.id.bgRed);
		bg.setImageDrawable(MainActivity.GetBackgroundDrawable(3));
		bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetBackgroundColor(3);
				backgroundChanged = true;
			}
		});
		// Shows the current choice without touching backgroundChanged, so simply opening and
		// closing settings rebuilds nothing.
		SetBackgroundColor(MainActivity.backgroundColor);

		cardFaceChanged = false;
		ImageView face = (ImageView)t.findViewById(R.id.faceVisible1);
		face.setImageResource(R.drawable.facevisible1);
		face.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetCardFace(0);
				cardFaceChanged = true;
			}
		});
		face = (ImageView)t.findViewById(R.id.face);
		face.setImageResource(R.drawable.face);
		face.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetCardFace(1);
				cardFaceChanged = true;
			}
		});
		SetCardFace(MainActivity.cardFace);

		ImageView sound = (ImageView)t.findViewById(R.id.soundon);
		sound.setImageResource(R.drawable.soundon);
		sound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetSound(0);
			}
		});
		sound = (ImageView)t.findViewById(R.id.soundoff);
		sound.setImageResource(R.drawable.soundoff);
		sound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetSound(1);
			}
		});
		// Maps the boolean back to an index: true gives 0 (on), false gives 1 (off).
		SetSound(!MainActivity.soundEffects?1:0);

		if (!MainActivity.showAd) {
			t.findViewById(R.id.adFree).setVisibility(View.GONE);
		}

		String version = GetVersionString();
		if (!version.isEmpty()) {
			TextView v = (TextView)t.findViewById(R.id.version);
			v.setText("v" + version);
		}

		main.postDelayed(new Runnable() {
			public void run() {
				t.animate().setDuration(300).alpha(1);
			}
		}, 300);
		main.postDelayed(new Runnable() {
			public void run() {
				t.bringToFront();
				main.bringChildToFront(t);
			}
		}, 600);
	}

	public static void HideSettings() {
		DrawerLayout mainDrawer = (DrawerLayout)MainActivity.context.findViewById(R.id.main_drawer);
		mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		// If no settings overlay is present, the call only unlocks the drawer.
		final RelativeLayout t = (RelativeLayout)main.findViewById(R.id.settings_background);
		if (t != null) {
			if (backgroundChanged) {
				// Applies the stored background choice to the root layout itself.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) main.setBackgroundDrawable(MainActivity.GetBackgroundDrawable(MainActivity.backgroundColor));
				else main.setBackground(MainActivity.GetBackgroundDrawable(MainActivity.backgroundColor));
			}
			if (cardFaceChanged) {
				// Rebuilds the card faces from the selected cardFaces entry, so the change is seen
				// without a restart.
				MainActivity.BuildStandardCardFaces(MainActivity.cardFaces[MainActivity.cardFace]);
			}
			t.animate().setDuration(300).alpha(0);
			main.postDelayed(new Runnable() {
				public void run() {
					main.removeView(t);
				}
			}, 300);
		}
	}

}
