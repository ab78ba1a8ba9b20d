/*
 * Shows an in-app update screen: a background thread fetches update details as JSON, then the
 * main-thread handler compares the server's version code with the installed one and either keeps
 * the up-to-date hint or turns the install label into a download button. A second thread streams
 * the APK into app-private storage and posts progress (2), completion (3) or failure (4) to the
 * same handler. The state field links the taps together. Before the system installer is launched,
 * the archive's package name and signatures must match this app's; otherwise the file is deleted
 * and the error path runs.
 */
package com.talrinex.jiyouce;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;
import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.util.GetJsonTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class UpdateActivity extends BaseActivity implements View.OnTouchListener{
	TextView title,content,install;
	int versionCode;
	String versionName;
	String downloadUrl;
	String s_content;
	String downloadLogo;
	Context context;
	String savePath;
	String saveFileName;
	String fileName;
	/**
	 * progress is a percentage from 0 to 100, written by the download thread and read by the
	 * handler. state is 0 when idle, 1 while a download runs and 2 once the file is saved.
	 */
	int progress,state=0;
	ProgressBar progressBar;
	/**
	 * The download loop keeps reading only while this is false.
	 */
	boolean interceptFlag = false;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdateActivity"); 
		MobclickAgent.onResume(this);
		DCChannelAgent.onResume(this);
		DCPage.onEntry("UpdateActivity");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdateActivity");
		MobclickAgent.onPause(this);
		DCChannelAgent.onPause(this);
		DCPage.onExit("UpdateActivity");
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_update;
	}

	@Override
	protected void setupView() {
		findViewById(R.id.activity_update_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title=(TextView)findViewById(R.id.activity_update_title);
		content = (TextView)findViewById(R.id.activity_update_content);			
		install = (TextView)findViewById(R.id.activity_update_install);
		progressBar=(ProgressBar)findViewById(R.id.activity_update_progressBar);
		install.setText(R.string.update_hint);
		findViewById(R.id.activity_update_mainly).setOnTouchListener(this);
		context=this;
		// openFileOutput(fileName) writes into getFilesDir(), so saveFileName names the same file
		// the download produces, and installApk looks it up by that path.
		savePath=context.getFilesDir().getAbsolutePath()+"/";
		fileName="jiyouce.apk";
		saveFileName=savePath+fileName;
	}

	@Override
	protected void initializedData() {
		// Network work runs off the main thread, and the results reach the views only through
		// message 1. If the request fails or any key is absent, the exception is printed and the
		// screen keeps the hint text with no download button.
		new Thread(){
			public void run() {
				try{
					JSONObject obj=GetJsonTool.getContent("", "http://down.appstore.example/android_update/update.jsp");
					versionCode = obj.getInt("versionCode");
					versionName = obj.getString("versionName");
					downloadUrl=obj.getString("downloadUrl");
					s_content = obj.getString("updateContent");
					downloadLogo = obj.getString("downloadLogo");
					handler.sendEmptyMessage(1);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
		}.start();
	}
	float xDown;
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			float xUp = event.getRawX();
			// Raw X is in screen pixels: a press at 100 that is released at 350 gives 250 > 200
			// and closes the screen; leftward swipes never close it.
			if (xUp - xDown > 200) {// 向右滑动，关闭
				finish();
			}
			break;
		}
		// Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP.
		return true;
	}
	/**
	 * Created on the main thread as a field initializer, so handleMessage runs on the UI thread.
	 * Message 1 means details are ready, 2 is progress, 3 means the download finished and 4 is a
	 * failure.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
				case 1:{
					try{
						content.setText(s_content);
						// An equal or newer installed version offers no download: an installed 12
						// against a server 12 keeps the hint and hides the bar.
						if(getClientVersion()>=versionCode){
							install.setText(R.string.update_hint);
							progressBar.setVisibility(View.GONE);
						}else{
							install.setText(R.string.download);
							install.setOnClickListener(new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
									// Taps while state is 1 fall through, so a second download
									// cannot start while one is running.
									switch(state){
										case 0:
											progressBar.setVisibility(View.VISIBLE);
											new Thread(mdownApkRunnable).start();
											state=1;
											break;
										case 2:
											installApk(saveFileName);
											break;
									}
								}
							});					
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				}case 2:{
					progressBar.setProgress(progress);
					break;
				}case 3:{
					// If the signature check fails, installApk posts message 4. That message is
					// handled after this case sets state to 2, so state ends at 0 and the button
					// reads download again.
					installApk(saveFileName);
					install.setText(R.string.install);
					state=2;
					break;
				}case 4:{
					Toast.makeText(getApplicationContext(), "出错了，请重试", Toast.LENGTH_LONG).show();
					state=0;
					progressBar.setProgress(0);
					progressBar.setVisibility(View.GONE);
					install.setText(R.string.download);
					break;
				}
			}
		};
	};
	/**
	 * A NameNotFoundException here is caught by message 1's catch, which leaves the hint text
	 * shown.
	 */
	private int getClientVersion() throws PackageManager.NameNotFoundException{	       
        PackageManager packageManager = getPackageManager();        
        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packageInfo.versionCode;
	}
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try{
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream is = null;
				FileOutputStream fos = null;
				try{
				conn.connect();
				// The content length is -1 when the server does not send it; progress then stays
				// unchanged.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				fos = context.openFileOutput(fileName,Context.MODE_PRIVATE);
				int count = 0;
				boolean finished = false;
				byte buf[] = new byte[2048];
				do{
					int numread = is.read(buf);
					count += numread;
					// Example: 51200 of 204800 bytes read gives 25.
					if (length > 0) progress = (int) (((float) count / length) * 100);
					// 更新进度
					handler.sendEmptyMessage(2);
					// read returns -1 only at end of stream. That is the only way finished becomes
					// true, so message 3 follows only a complete read.
					if (numread <= 0) {
						finished = true;
						break;
					}
					fos.write(buf, 0, numread);
				}while (!interceptFlag);
				fos.close();
				is.close();
				if (finished) {
					// 下载完成通知安装
					handler.sendEmptyMessage(3);
				}
				} finally {
					if (fos != null) fos.close();
					if (is != null) is.close();
					conn.disconnect();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Any connection or read failure resets the button and progress bar through
				// message 4.
				handler.sendEmptyMessage(4);
			}catch(IOException e){
				e.printStackTrace();
				handler.sendEmptyMessage(4);
			}

		}
	};
	private void installApk(String saveFileName) {
		File apkfile = new File(saveFileName);
		// A missing file returns silently, with no message and no state change.
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedLikeThisApp(apkfile.getAbsolutePath())) {
			apkfile.delete();
			handler.sendEmptyMessage(4);
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The file is private to this app: the installer reads it through a content URI that the
		// grant flag below opens to it.
		i.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkfile),
				"application/vnd.android.package-archive");
		 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
		this.context.startActivity(i);
		
	}
	/**
	 * Returns true only when the archive parses, declares this app's package name, carries at
	 * least one signature, and its signature array equals the installed app's element by element.
	 * A lookup failure returns false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo current = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| current.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, current.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
