/*
 * Checks the start screen with Bluetooth off. It covers the defaults from the assets, the knob
 * moving Main or Sub within each range, and the input, preset and mute buttons changing only the
 * local model while the app stays offline.
 */
package com.obsarel.dsp68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.KeyEvent;

import com.obsarel.dsp.CsysMess;

import org.junit.Test;

/** The start screen offline: the model from the assets, the knob and the buttons. */
public class MainScreenTest extends AppDriver {

	@Test
	public void startShowsTheDefaultsWithTheKnobAtMain() {
		startMain(false);
		// The defaults: Main -10, Sub 0, input mode 0, and CH8 speaker 8.
		assertEquals("-10", text(R.id.txt_main));
		assertEquals("0", text(R.id.txt_sub));
		assertEquals(-10f, knob().getValue(), 0);
		assertEquals(0, CsysMess.Dm.InputMode.InMode.Mode);
		assertEquals(8, CsysMess.Dm.ChModeList.get("CH8").ChMode.Speaker);
		// With Bluetooth off, nothing is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void knobDrivesTheSelectedGainWithinItsRange() {
		startMain(false);
		touchKnob(0.5f, 0.1f); // top: the middle of -40..12
		assertEquals("-14", text(R.id.txt_main));
		// On a square knob the angle is atan2(-0.2, -0.45), about -156°. That gives -40 +
		// (-21/270) × 52, about -44, which is clamped to -40.
		touchKnob(0.3f, 0.95f); // bottom left, past the start of the turn
		assertEquals("-40", text(R.id.txt_main));
		assertEquals(-40f, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);

		// Sub's range is 0..12, so the knob shows 0 and the top gives 0 + 135/270 × 12 = 6.
		click(R.id.btn_sub);
		assertEquals(0f, knob().getValue(), 0);
		assertEquals(main.getColor(R.color.steggreen), color(R.id.txt_sub));
		touchKnob(0.5f, 0.1f); // top: the middle of 0..12
		assertEquals("6", text(R.id.txt_sub));
		touchKnob(0.3f, 0.95f);
		assertEquals("0", text(R.id.txt_sub));
		assertEquals("-40", text(R.id.txt_main));

		// Switching back restores Main's stored -40 to the knob.
		click(R.id.btn_main);
		assertEquals(-40f, knob().getValue(), 0);
	}

	@Test
	public void inputPresetAndMuteClicksOffline() {
		startMain(false);
		click(R.id.btn_3);
		assertEquals(3, CsysMess.Dm.InputMode.InMode.Mode);
		assertEquals(main.getColor(R.color.steggreen), color(R.id.btn_3));
		assertEquals(Color.WHITE, color(R.id.btn_0));

		click(R.id.p_4);
		assertEquals(4, CsysMess.Dm.getBootPreset());
		assertEquals(R.drawable.btn_style_pos_3_selected, background("p_4"));
		assertEquals(R.drawable.btn_style_pos_1_normal, background("p_2"));

		click(R.id.btn_mute);
		// Each click toggles the mute flag between 1 and 0, and swaps the drawable to match.
		assertEquals(1, CsysMess.Dm.GainList.get("Main").Gain.Mute);
		assertEquals(R.drawable.btn_style_soundoff, background("btn_mute"));
		click(R.id.btn_mute);
		assertEquals(0, CsysMess.Dm.GainList.get("Main").Gain.Mute);
		assertEquals(R.drawable.btn_style_soundon, background("btn_mute"));
		assertFalse(CsysMess.Dm.Online);
	}

	@Test
	public void backOnceKeepsTheApp() {
		startMain(false);
		// The first Back is consumed and does not finish the activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
	}
}
