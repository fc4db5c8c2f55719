// Stands in for the device that hosts the app: starts the stub game-data server, routes the app's
// HTTP to it through the JVM proxy setting, installs the sample game and launches the launcher.
// Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package gamedata.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivolio.mobilegamedata.MainActivityLocalGames;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStart {
	static final String GAME_PACKAGE = "com.example.xiyou", GAME_NAME = "西游战记";

	@Test
	public void start() throws Exception {
		GameDataServer server = GameDataServer.start(0, new File("stubs/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			PackageInfo game = new PackageInfo();
			game.packageName = GAME_PACKAGE;
			game.applicationInfo = new ApplicationInfo();
			game.applicationInfo.packageName = GAME_PACKAGE;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);

			Activity launcher = Robolectric.buildActivity(MainActivityLocalGames.class).setup().get();
			View root = launcher.getWindow().getDecorView();
			List<String> shown = texts(root, new ArrayList<String>());
			for (long end = System.currentTimeMillis() + 10000; !shown.contains(GAME_NAME) && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
				shown = texts(root, new ArrayList<String>());
			}
			System.out.println("The launcher shows:");
			for (String text : shown) System.out.println("  " + text);
		} finally {
			server.stop();
		}
	}

	// Texts of the visible TextViews, in view-tree order.
	static List<String> texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}
}
