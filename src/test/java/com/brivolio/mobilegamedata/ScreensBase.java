package com.brivolio.mobilegamedata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brivolio.mgd.ltzj2.R;

import java.util.Arrays;

import org.robolectric.Robolectric;

/** Screens reached from the launcher with 西游战记 (xiyou) installed. */
public abstract class ScreensBase extends AppTestBase {
	MainActivityLocalGames launcher;

	MainActivityLocalGames launcher() throws Exception {
		install("com.example.xiyou");
		launcher = Robolectric.buildActivity(MainActivityLocalGames.class).setup().get();
		waitFor(() -> withText(launcher.findViewById(R.id.malg_local_games), "西游战记") != null);
		return launcher;
	}

	ZoneActivity openZone() throws Exception {
		if (launcher == null) launcher();
		tap(launcher.findViewById(R.id.malg_local_games), "西游战记");
		return next(launcher);
	}

	ZoneActivity zone() throws Exception {
		ZoneActivity zone = openZone();
		waitFor(() -> text(zone, R.id.activity_zone_text1).equals("西游战记"));
		return zone;
	}

	/** Waits until all the texts show under root. */
	static void waitShown(View root, String... texts) throws Exception {
		waitFor(() -> texts(root).containsAll(Arrays.asList(texts)));
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The intent of the activity started last (not built). */
	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}
}
