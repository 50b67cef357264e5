package com.obsarel.dsp68;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.obsarel.view.LoadPresetActivity;
import com.obsarel.view.RotatView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A preset tapped online: the device loads it, and the main screen shows its values. */
public class PresetLoadTest extends AppDriver {

	@Test
	public void loadingAUsedPresetRereadsTheDevice() {
		connect();
		click(R.id.btn_sub);
		click(R.id.p_3);
		Intent request = nextStarted(LoadPresetActivity.class);
		assertEquals(3, amp.preset());
		LoadPresetActivity load = start(LoadPresetActivity.class, request);
		waitFor("the preset's values", load::isFinishing);
		assertEquals(5, shadowOf(load).getResultCode());
		handBack(load, request);
		assertEquals("-8", text(R.id.txt_main));
		assertEquals("3", text(R.id.txt_sub));
		assertEquals(main.getColor(R.color.steggreen), color(R.id.btn_3));
		assertEquals(R.drawable.btn_style_pos_2_selected, background("p_3"));
		// the redraw keeps Sub chosen
		assertEquals(main.getColor(R.color.steggreen), color(R.id.txt_sub));
		assertEquals(Color.WHITE, color(R.id.txt_main));
		assertEquals(3f, ((RotatView) main.findViewById(R.id.kob)).getValue(), 0);
	}

	@Test
	public void anEmptyPresetShowsPresetNullAndSendsNothing() throws Exception {
		connect();
		click(R.id.p_5);
		assertEquals(main.getString(R.string.PresetNull), ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		idle();
		assertFalse(amp.received.contains(10));
		assertEquals(R.drawable.btn_style_pos_4_normal, background("p_5"));
	}
}
