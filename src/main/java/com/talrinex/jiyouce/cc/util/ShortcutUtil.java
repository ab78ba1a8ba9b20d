/*
 * Puts home-screen shortcuts for games and checks whether a package is installed. createShortCut
 * builds a launcher broadcast whose launch intent opens FunGameDetailActivity with the game's name
 * and id. It sends the broadcast only if the game's package is missing and an icon was given.
 */
package com.talrinex.jiyouce.cc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.talrinex.gamebox.R;

/**
 * 生成桌面快捷图标
 */
public class ShortcutUtil {

	/**
	 * 创建快捷方式
	 * 
	 * @param act
	 * @param name
	 * @param icon
	 * @param gameId
	 * @return
	 */
	public static boolean createShortCut(Activity act, String name, Bitmap icon,int gameId) {
		// 创建快捷方式的Intent                
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");              	 
		// The extra "duplicate" set to false asks the launcher not to add a second identical
		// shortcut.
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcutIntent.putExtra("duplicate", false);// 不允许重复创建
		Intent in = new Intent("android.intent.action.MAIN");// 点击快捷图标，运行的程序主入口
		in.putExtra("tName", name);
		in.putExtra("id", gameId);
		in.setClassName(act, "com.talrinex.jiyouce.cc.tag.FunGameDetailActivity");
		// CLEAR_TOP removes activities above an existing FunGameDetailActivity instead of stacking
		// another one.
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, in);
		
		// 判断所安装的apk是否存在
		PackageManager pm = act.getPackageManager();
		String[] packs = {"com.talrinex.jiyouce.yuepao", "com.talrinex.jiyouce.mengzhong", "com.talrinex.jiyouce.chuiniu", "com.talrinex.jiyouce.qinqin", "com.talrinex.jiyouce.testvalue"};
		ApplicationInfo ai = null;
		try {
			// gameId is 1-based, so 1 to 5 map to the five package names. Any other id falls
			// outside the array.
			ai = pm.getApplicationInfo(packs[gameId - 1], 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		if (ai != null) {
			// An installed game counts as success, and no shortcut is broadcast for it.
			return true;
		} else {
			Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(act, R.drawable.ic_launcher); // 快捷方式的图标
			if (icon != null) {
				int iconSize = (int) act.getResources().getDimension(android.R.dimen.app_icon_size);
				int width = icon.getWidth();
				int height = icon.getHeight();
				
				// 计算缩放比例
				float scaleWidth = ((float) iconSize) / width;
				float scaleHeight = ((float) iconSize) / height;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				
				Bitmap newbm = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(),
						matrix, true);
				shortcutIntent
						.putExtra(Intent.EXTRA_SHORTCUT_ICON, newbm);
				act.sendBroadcast(shortcutIntent);
				return true;
			}
			
			// Without an icon, nothing is broadcast and the caller gets false.
			return false;
		}

	
	}

	/**
	 * 判断apk是否存在，可用于判断游戏是否安装
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// A null or empty name returns false without asking PackageManager.
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages removed while their data was kept, so
			// these can count as present.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
