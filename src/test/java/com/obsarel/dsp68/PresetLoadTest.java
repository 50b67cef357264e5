/*
 * Loads presets while online. A used preset opens LoadPresetActivity, which rereads the device and
 * hands result 5 back, and the main screen then redraws from the device's values. The tests check
 * that the chosen channel survives the redraw, that the knob returns to Main when no channel is a
 * sub any more, and that an empty preset only shows a toast.
 */
package com.obsarel.dsp68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.obsarel.dsp.CsysMess;
import com.obsarel.view.LoadPresetActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A preset tapped online: the device loads it, and the main screen shows its values. */
public class PresetLoadTest extends AppDriver {

	/** Taps a used preset; LoadPresetActivity reads the device again and hands back. */
	private void loadPreset(int button) {
		click(button);
		Intent request = nextStarted(LoadPresetActivity.class);
		LoadPresetActivity load = start(LoadPresetActivity.class, request);
		waitFor("the preset's values", load::isFinishing);
		// Result 5 means the values were read back.
		assertEquals(5, shadowOf(load).getResultCode());
		handBack(load, request);
	}

	@Test
	public void loadingAUsedPresetRereadsTheDevice() {
		connect();
		click(R.id.btn_sub);
		loadPreset(R.id.p_3);
		// The amplifier now holds preset 3, whose values are Main -8, Sub 3 and input 3.
		assertEquals(3, amp.preset());
		assertEquals("-8", text(R.id.txt_main));
		assertEquals("3", text(R.id.txt_sub));
		assertEquals(main.getColor(R.color.steggreen), color(R.id.btn_3));
		assertEquals(R.drawable.btn_style_pos_2_selected, background("p_3"));
		// the redraw keeps Sub chosen
		assertEquals(main.getColor(R.color.steggreen), color(R.id.txt_sub));
		assertEquals(Color.WHITE, color(R.id.txt_main));
		// The knob follows the Sub value, 3.
		assertEquals(3f, knob().getValue(), 0);
	}

	@Test
	public void aRedrawWithNoSubChannelGivesTheKnobBackToMain() throws Exception {
		connect();
		click(R.id.btn_sub);
		// the device reports channel 8 (module 17) with speaker 0: no channel is a sub any more
		byte[] ch8 = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putShort((short) 17)
				.putShort((short) 0).put(new byte[] { 8, 0, 0, 0 }).array();
		amp.send(AmplifierStandIn.frame(6, ch8));
		waitFor("the channel mode", () -> CsysMess.Dm.ChModeList.get("CH8").ChMode.Speaker == 0);
		loadPreset(R.id.p_3);
		// btn_sub is disabled, and the top of the knob now drives Main (-14) while Sub keeps its
		// 3.
		assertFalse(main.findViewById(R.id.btn_sub).isEnabled());
		touchKnob(0.5f, 0.1f);
		assertEquals("-14", text(R.id.txt_main));
		assertEquals("3", text(R.id.txt_sub));
		waitFor("the gain", () -> amp.value(AmplifierStandIn.MAIN).getFloat(0) == -14f);
	}

	@Test
	public void anEmptyPresetShowsPresetNullAndSendsNothing() throws Exception {
		connect();
		click(R.id.p_5);
		assertEquals(main.getString(R.string.PresetNull), ShadowToast.getTextOfLatestToast());
		// Waits 300 ms, then checks that no type-10 message reached the device and that p_5 stays
		// unselected.
		Thread.sleep(300);
		idle();
		assertFalse(amp.received.contains(10));
		assertEquals(R.drawable.btn_style_pos_4_normal, background("p_5"));
	}
}
