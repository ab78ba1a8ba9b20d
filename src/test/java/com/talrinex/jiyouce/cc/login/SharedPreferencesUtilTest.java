/*
 * Checks that SharedPreferencesUtil stores login values and that clear removes them together with
 * the guess cache file. Values are written through one getInstance result and read through a
 * second one, so the test holds whether or not getInstance returns the same object. After clear,
 * the user id must be 0, register must be false and files/guesslist must be gone.
 */
package com.talrinex.jiyouce.cc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

	@Test
	public void savesLoginStateAndClearsItWithTheGuessCache() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
		// Before anything is saved, getNickname returns this default text.
		assertEquals("点击登录", util.getNickname());

		util.saveString(util.NickName, "player");
		util.saveInt("UserID", 42);
		util.saveBoolean(util.register, true);
		File guess = new File(context.getFilesDir(), "guesslist");
		// An empty file is enough, because only its deletion by clear is checked.
		new FileOutputStream(guess).close();

		SharedPreferencesUtil again = SharedPreferencesUtil.getInstance(context);
		assertEquals("player", again.getNickname());
		assertEquals(42, again.getUserid());
		assertTrue(again.getRegister());

		again.clear(context);
		assertEquals(0, again.getUserid());
		assertFalse(again.getRegister());
		assertFalse(guess.exists());
	}
}
