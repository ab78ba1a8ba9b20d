/*
 * Checks that the fragment returned by the application's getTestFragemtn keeps its text "test test
 * test " when its host FragmentActivity is recreated. The fragment is added under
 * android.R.id.content, and the same id is used to find it again after the rebuild.
 */
package com.talrinex.jiyouce.cc;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest {

	@Test
	public void theTextPageKeepsItsTextWhenItsActivityIsRecreated() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		ContentFragment page = ((MyApplication) RuntimeEnvironment.getApplication()).getTestFragemtn();
		// The fragment is placed in android.R.id.content because the lookup after recreate uses
		// that id.
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// Runs the commit at once so the fragment is attached before recreate; a pending
		// transaction would not be part of the saved state.
		controller.get().getSupportFragmentManager().executePendingTransactions();
		// Destroys and rebuilds the activity, and the fragment manager restores the fragment into
		// the new instance, so controller.get() now returns the new activity.
		controller.recreate();
		// The text view is read as the first child of the restored fragment's root view.
		TextView text = (TextView) ((ViewGroup) controller.get().getSupportFragmentManager()
				.findFragmentById(android.R.id.content).getView()).getChildAt(0);
		assertEquals("test test test ", text.getText().toString());
	}
}
