/*
 * Checks that each of the four setting switches starts on, writes false under its own key in the
 * "SHARE_PREFERENCES" preferences when tapped, and shows as off in a fresh SettingActivity. A
 * later tap on the root switch must write true again. The arrays ids and keys are parallel: entry
 * i of one belongs with entry i of the other.
 */
package com.talrinex.jiyouce;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.view.MySwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void eachSwitchPersistsAndIsShownAgain() {
		int[] ids = { R.id.activity_setting_switch_push, R.id.activity_setting_switch_screenshot,
				R.id.activity_setting_switch_root, R.id.activity_setting_switch_install };
		String[] keys = { "push", "screenshot", "root", "install" };
		SettingActivity first = Robolectric.setupActivity(SettingActivity.class);
		// Mode 0 is Context.MODE_PRIVATE. The same preferences object is read after the second
		// activity writes, because both activities use the same name.
		SharedPreferences prefs = first.getSharedPreferences("SHARE_PREFERENCES", 0);
		for (int i = 0; i < ids.length; i++) {
			MySwitch s = (MySwitch) first.findViewById(ids[i]);
			assertTrue(keys[i], s.isChecked());
			s.performClick();
			// The default of true makes a missing key fail too, so a pass proves the tap really
			// wrote false.
			assertFalse(keys[i], prefs.getBoolean(keys[i], true));
		}
		first.finish();

		// A new activity has to read the stored values back, so all four switches must now show
		// off.
		SettingActivity again = Robolectric.setupActivity(SettingActivity.class);
		for (int i = 0; i < ids.length; i++) {
			assertFalse(keys[i], ((MySwitch) again.findViewById(ids[i])).isChecked());
		}
		((MySwitch) again.findViewById(ids[2])).performClick();
		assertTrue(prefs.getBoolean("root", false));
	}
}
