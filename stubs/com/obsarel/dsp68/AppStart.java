package com.obsarel.dsp68;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarel.view.actDiscovery;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, the way Android starts a launcher activity, with
 * Bluetooth on and the amplifier stand-in within range. It does nothing a user would do: it shows
 * the main screen and the discovery screen that opens at start, saves a screenshot of each under
 * target/ and prints the texts that are visible. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		AmplifierStandIn amplifier = new AmplifierStandIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		show(main, "main");

		// Android opens the screen that MainActivity asked for, and discovery finds the amplifier
		Intent discovery = shadowOf(main).getNextStartedActivity();
		Activity devices = Robolectric.buildActivity(actDiscovery.class, discovery).setup().get();
		devices.sendBroadcast(amplifier.found((short) -58));
		devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		show(devices, "discovery");
		amplifier.close();
	}

	private static void show(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream png = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
