/*
 * Building an instance collects the package names of all installed apps into a JSON array and
 * sends them with the user id as command 1001. A failure only prints a stack trace.
 */
package com.talrinex.jiyouce.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talrinex.jiyouce.dao.ServerDao;

/**
 * 上传本机已安装的包名（命令1001），不等回复
 */
public class UploadPackageName {
	public static final int CMD_UPLOAD_PACKAGE = 1001;

	public UploadPackageName(ServerDao serverDao) {
		try {
			PackageManager pm = serverDao.getContext().getPackageManager();
			// Flag 0 asks for basic package info only.
			List<PackageInfo> packages = pm.getInstalledPackages(0);
			JSONArray names = new JSONArray();
			for (PackageInfo info : packages) {
				names.put(info.packageName);
			}
			JSONObject data = new JSONObject();
			data.put("UserID", serverDao.getUserId());
			data.put("PackageNames", names);
			serverDao.getData(CMD_UPLOAD_PACKAGE, "", 0, data, null, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
