package com.obsarel.dsp68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvotra.spp.globalPool;
import com.obsarel.dsp.CsysMess;
import com.obsarel.view.ConnectActivity;
import com.obsarel.view.RotatView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Android around the app: starts the activities that it asks for, hands their results
 * back, and waits while the app's own threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
	protected MainActivity main;
	protected AmplifierStandIn amp;
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	protected MainActivity startMain(boolean bluetoothOn) {
		// Set before MainActivity starts, since its start decides whether discovery opens.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		main = start(MainActivity.class, null);
		// Lets main-looper tasks posted with up to 50 ms delay during start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return main;
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() carries the activity through create, start and resume, as on screen.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// Remembered so that closeLink can destroy whatever is still alive.
		started.add(controller);
		return controller.get();
	}

	/** Hands a finished child's result to the main screen, as Android does, and destroys it. */
	protected void handBack(Activity child, Intent request) {
		// Delivers the child's result code and data to the main screen's onActivityResult.
		shadowOf(main).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		for (ActivityController<?> controller : started) {
			if (controller.get() == child) {
				// Destroyed here, so closeLink's isDestroyed check skips it later.
				controller.pause().stop().destroy();
			}
		}
		idle();
	}

	/** The device chosen in discovery, as actDiscovery returns it. */
	protected void choose(Intent discovery, String mac, int bond) {
		// The same keys actDiscovery puts in its result. 6 is its RESULT_DEVICE.
		Intent data = new Intent().putExtra("NAME", AmplifierStandIn.NAME).putExtra("MAC", mac)
				.putExtra("COD", "").putExtra("RSSI", "-50").putExtra("DEVICE_TYPE", "")
				.putExtra("BOND", main.getString(bond));
		shadowOf(main).receiveResult(discovery, 6, data);
	}

	/** Opens the SPP link to the stand-in; returns the ConnectActivity intent of message 1. */
	protected Intent link() {
		amp = new AmplifierStandIn();
		startMain(true);
		// With Bluetooth on, the first activity main starts is discovery; its intent serves as the
		// request.
		choose(shadowOf(main).getNextStartedActivity(), AmplifierStandIn.MAC, R.string.Binded);
		return nextStarted(ConnectActivity.class);
	}

	/** Link and handshake: the main screen ends online with the device's values. */
	protected void connect() {
		Intent request = link();
		ConnectActivity connect = start(ConnectActivity.class, request);
		waitFor("the handshake", connect::isFinishing);
		handBack(connect, request);
	}

	protected Intent nextStarted(Class<? extends Activity> type) {
		Intent[] next = new Intent[1];
		// The array lets the lambda hand the intent out.
		waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's threads go on. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is wall-clock time, because the app's own threads run in real time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each pass runs whatever the app's threads have posted to the main looper.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// Gives the app's background threads time to progress between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	protected int color(int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	protected void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	protected RotatView knob() {
		return (RotatView) main.findViewById(R.id.kob);
	}

	/** A finger on the knob at a fraction of its width and height. */
	protected void touchKnob(float fx, float fy) {
		RotatView knob = knob();
		long t = SystemClock.uptimeMillis();
		// Only DOWN moves the knob; UP is ignored by RotatView. (0.5, 0.1) is straight up.
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, knob.getWidth() * fx, knob.getHeight() * fy, 0));
		knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, knob.getWidth() * fx, knob.getHeight() * fy, 0));
	}

	/** The drawable resource of a view's background. */
	protected int background(String name) {
		// The resource id the drawable was inflated from.
		return shadowOf(view(name).getBackground()).getCreatedFromResId();
	}

	protected View view(String name) {
		return main.findViewById(main.getResources().getIdentifier(name, "id", main.getPackageName()));
	}

	@After
	public void closeLink() {
		for (ActivityController<?> controller : started) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		if (amp != null) {
			amp.close();
		}
		((globalPool) RuntimeEnvironment.getApplication()).closeConn();
		CsysMess.Sopt = null;
		CsysMess.mBSC = null;
		MainActivity.ActList.clear();
	}
}
