/*
 * Lets the signed-in user edit nickname, gender, birthday and avatar, starting from the values
 * held by SharedPreferencesUtil. A new avatar comes from the camera or the gallery and is passed
 * through CropImageActivity. The cropped image ends up as PNG bytes in a field. On save, a
 * progress dialog opens. If there are new bytes, the image is uploaded first, and the upload
 * reply's FilePath triggers saveALL; otherwise saveALL runs at once. Every server reply goes
 * through the Handler, which dismisses the dialog and writes the accepted values back to prefs.
 */
package com.talrinex.jiyouce.cc.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrinex.gamebox.R;
import com.talrinex.jiyouce.cc.MyApplication;
import com.talrinex.jiyouce.cc.login.SharedPreferencesUtil;
import com.talrinex.jiyouce.dao.ServerDao;
import com.talrinex.jiyouce.util.ImageLoaderUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersionalCenterActivity extends Activity {

	/**
	 * Set in onCreate and not cleared here. DialogActivity calls instance.finish() on logout to
	 * close this screen.
	 */
	public static PersionalCenterActivity instance = null;  
	public final static String IMAGE_PATH = "My_weixin";
	/**
	 * These are the request codes matched in onActivityResult: gallery pick, camera capture, and
	 * the crop result that ends both paths.
	 */
	private final static int FLAG_CHOOSE_IMG = 5;
	private final static int FLAG_CHOOSE_PHONE = 6;
	private final static int FLAG_MODIFY_FINISH = 7;
	//拍照图片在本地的文件名
	private static String localTempImageFileName = "";
	/**
	 * Holds the cropped avatar as PNG bytes and stays null until a crop returns. A non-null value
	 * makes the next save upload the image before the profile.
	 */
	private byte[] bytes;
	// 内存卡本地地址
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	// 用来存放上传图片的路径
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");

	private ImageView profileImageView;
	private TextView gender;
	private EditText nickname;
	private TextView dateText;
	private ProgressDialog mWaitting;
	// 定义当前的年，月，日
	private int mYear;
	private int mMonth;
	private int mDay;
	// 生日，服务器确认后才写入本地
	private String birthdayValue;
	ImageLoaderUtil loader;
	SharedPreferencesUtil sharedPreferencesUtil=null;
	
	// 上传图片的服务器路径
	private String picURL = null;

	
	/**
	 * Receives both server replies. Code 3 answers the image upload, code 1 answers the profile
	 * save, and 404 reports a failed request with a toast. Code 2 is only logged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Log.d("&&&&&&&1", msg.obj.toString());
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					JSONObject data = jsonObject.getJSONObject("data");

					// A non-zero Status means the server refused the change. Prefs are left
					// unchanged and the server's Msg is shown.
					int status = data.getInt("Status");
					if (status != 0) {
						String Msg = data.getString("Msg");
						System.out.println("  status" + status + " msg" + Msg);
						Toast.makeText(PersionalCenterActivity.this,
								"个人信息修改失败" + Msg, 1).show();
					} else if (status == 0) {
						// 修改成功，更新本地保存的个人信息
						sharedPreferencesUtil.saveString("NickName",nickname.getText().toString());
						sharedPreferencesUtil.saveString("Gender",gender.getTag().toString());
						// The avatar is stored only when an upload during this screen's life has
						// set picURL.
						if (picURL != null)
							sharedPreferencesUtil.saveString("Avatar",picURL);
						// Birthday is saved from the value held on this screen, now that the server has it.
						sharedPreferencesUtil.saveString("Birthday",birthdayValue);
						Toast.makeText(PersionalCenterActivity.this, "个人信息修改成功！",1).show();
					}

				} catch (JSONException e) {
					mWaitting.dismiss();
					e.printStackTrace();
					Toast.makeText(PersionalCenterActivity.this, "个人信息修改失败", 1).show();
				}finally{
					// This runs on every path, so the progress dialog closes whether the reply
					// parsed or not.
					mWaitting.dismiss();
				}
				mWaitting.dismiss();

			} else if (msg.what == 2) {
				Log.d("&&&&&&&2", msg.obj.toString());
			} else if (msg.what == 3) {// 先保存图片 获取路径返回给用户
				Log.d("&&&&&&&2", msg.obj.toString());
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					JSONObject data = jsonObject.getJSONObject("data");
					// getString throws JSONException when FilePath is absent, which sends control
					// to the catch below.
					picURL = data.getString( "FilePath");
					if (picURL != null) {
						// The progress dialog stays open here; the save reply handled under code 1
						// dismisses it.
						saveALL();
					} else {
						mWaitting.dismiss();
						Toast.makeText(PersionalCenterActivity.this, "图片上传失败", 500).show();
					}

				} catch (JSONException e) {
					mWaitting.dismiss();
					e.printStackTrace();
					Toast.makeText(PersionalCenterActivity.this, "图片上传失败", 500).show();
				}finally{
					// When picURL is set, the save is still pending, so the dialog is left for the
					// code 1 branch to close.
					if (picURL == null)
						mWaitting.dismiss();
				}
			} else if (msg.what == 404) {
				Toast.makeText(PersionalCenterActivity.this, "个人信息上传失败",
						500).show();
				mWaitting.dismiss();

			}
		}
	};


	/**
	 * The index order matters. In doDialogFrame index 0 opens the camera and any other index the
	 * gallery. In doDialogGender index 0 maps to tag "m".
	 */
	CharSequence[] items = { "拍照", "从相册选择" };
	CharSequence[] genders = { "高帅富", "白富美" };

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cc_usercenter_view);
		// Restores the camera's target file name in case the activity was recreated while the
		// camera app was in front.
		if (savedInstanceState != null
				&& savedInstanceState.getString("localTempImageFileName") != null) {
			localTempImageFileName = savedInstanceState.getString("localTempImageFileName");
		}
		instance=this;
		MyApplication.getInstance().addActivity(this);

		initView();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("localTempImageFileName", localTempImageFileName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		sharedPreferencesUtil=SharedPreferencesUtil.getInstance(this);
		loader = new ImageLoaderUtil(this);
		profileImageView = (ImageView) findViewById(R.id.user_pic);// 头像

		nickname = (EditText) findViewById(R.id.user_name);// 昵称
		gender = (TextView) findViewById(R.id.user_gender);// 性别
		dateText = (TextView) findViewById(R.id.birthday);// 生日

	}

	private void initData() {

		nickname.setText(sharedPreferencesUtil.getNickname());
		profileImageView.setImageResource(R.drawable.cc_sr_user_pic);
		loader.displayCircleUserPic(sharedPreferencesUtil.getAvatar(),profileImageView);

		// Any stored value other than "m" is shown as the second option with tag "f".
		if (sharedPreferencesUtil.readString("Gender").equals("m")) {
			gender.setText("高帅富");
			gender.setTag("m");
		} else {
			gender.setText("白富美");
			gender.setTag("f");
		}
		String datatime=sharedPreferencesUtil.getBirthday();
		birthdayValue = datatime;
		// The code expects at least "yyyy-MM-dd" in the first 10 characters. For "1990-03-05
		// 00:00:00" it gives year 1990, month 3 and day 5. A shorter string throws here.
		mYear = Integer.parseInt(datatime.substring(0,4));
		mMonth = Integer.parseInt(datatime.substring(5, 7));
		mDay = Integer.parseInt(datatime.substring(8, 10));

		// The displayed date is not zero-padded, for example "1990-3-5", followed by the sign name
		// in brackets.
		dateText.setText(new StringBuilder().append(mYear).append("-").append(mMonth)
				.append("-").append(mDay).append("(").append(inQuiryConstellation()).append(")").toString());

		gender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doDialogGender();
			}
		});

		profileImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDialogFrame();
			}
		});
		// serverDao is first needed by modifiedUserInfo and saveALL, which are reached only
		// through button taps after onCreate.
		serverDao=new ServerDao(getApplicationContext());
	}
	ServerDao serverDao;

	private void doDialogFrame() {
		AlertDialog alertDialog = new AlertDialog.Builder(
				PersionalCenterActivity.this).setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							capturePictureFormCameraCrop();
						} else {
							pickPhotoFromGalleryCrop();
						}

					}
				}).create();
		alertDialog.show();
	}

	private void doDialogGender() {
		AlertDialog alertDialog = new AlertDialog.Builder(
				PersionalCenterActivity.this).setItems(genders,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int which) {
						if (which == 0) {
							gender.setText("高帅富");
							gender.setTag("m");
						} else {
							gender.setText("白富美");
							gender.setTag("f");
						}

					}
				}).create();
		alertDialog.show();
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year,
				int month, int dayOfMonth) {
			mYear = year;
			// DatePicker months run from zero, so a picked March arrives as 2 and is stored as 3.
			mMonth = month+1;
			mDay = dayOfMonth;
			dateText.setText(new StringBuilder().append(year).append("-")
					.append((month + 1)).append("-").append((dayOfMonth))
					.append("(").append(inQuiryConstellation()).append(")").toString());
			// The stored form is zero-padded so initData can slice it, e.g. "1990-03-05 00:00:00".
			// It is kept for saveALL and written to prefs only after the server accepts it.
			String str=new StringBuilder().append(year).append("-")
					.append((mMonth< 10)?0:"").append(mMonth).append("-")
					.append((mDay< 10)?0:"").append(mDay)
					.append(" ").append("00:00:00").toString();
			birthdayValue = str;
		}
	};

	public void birthdayBT(View view) {

		// mMonth - 1 converts back to the picker's zero-based month, so the dialog opens on the
		// current value.
		DatePickerDialog dialog = new DatePickerDialog(
				PersionalCenterActivity.this, dateListener,
				mYear, mMonth - 1, mDay);
		dialog.show();
	}

	public void cancellationBT(View view) {
		Intent intent =new Intent();
		intent.setClass(this, DialogActivity.class);
		startActivity(intent);
		
	}

	
	public void backBT(View view) {
		this.finish();
	}

	public void onSaveUserInfo(View view) {
		modifiedUserInfo();
	}

	private void modifiedUserInfo() {
		// The dialog is cancelable and is shown before either request. The Handler branches close
		// it.
		mWaitting = ProgressDialog.show(this, "正在保存", "正在保存数据请稍等", true, true);
		// 上传图片
		if (bytes != null) {
			JSONObject data = new JSONObject();
			try {
				//把图片的2进制数组转换成字符串上传
				String st = Base64.encodeToString(bytes, Base64.DEFAULT);
				System.out.println("=== " + st + " ===");
				data.put("ContentByte", st);
				data.put("FileExt", "jpg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The request passes handler and 3, the code tested by the Handler's upload branch.
			serverDao.getData(1028, "", 0, data, handler, 3);
			
		} else {// 用户未修改头像 其他信息放在一起上传
			saveALL();
		}
		
	}

	// 用户未修改头像 其他信息放在一起上传
	private void saveALL() {
		JSONObject data = new JSONObject();
		try {
			data.put("NickName", nickname.getText().toString());
			// The gender tag is always "m" or "f", set by initData or doDialogGender.
			data.put("Gender",gender.getTag().toString());
			if (picURL != null)
				data.put("Avatar",picURL);
			data.put("UserID",sharedPreferencesUtil.getUserid());
			// birthdayValue is either the stored string or the zero-padded form built by
			// onDateSet.
			data.put("Birthday", birthdayValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request passes handler and 1, the code tested by the Handler's save-result branch.
		serverDao.getData(1025, "", 0, data, handler, 1);
	}

	@Override
	public void finish() {
		super.finish();
		// The slide transition applies to every finish, including backBT and the call from
		// DialogActivity.
		overridePendingTransition(R.anim.push_in_right, R.anim.push_out_left);
	}

	/**
	 * 自己的方法 拍照 截图
	 */
	public void capturePictureFormCameraCrop() {
		// Nothing happens when external storage is not mounted. A missing camera app is caught and
		// ignored.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				localTempImageFileName = "";
				// The file name is the current time in milliseconds plus ".png". It is kept in a
				// static field so the FLAG_CHOOSE_PHONE result can find the file.
				localTempImageFileName = String.valueOf((new Date())
						.getTime()) + ".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, localTempImageFileName);

				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, FLAG_CHOOSE_PHONE);
			} catch (ActivityNotFoundException e) {

			}
		}
	}

	/**
	 * 自己的方法 从相册选取
	 */
	public void pickPhotoFromGalleryCrop() {
		Intent intent = new Intent();
		// 开启Pictures画面Type设定为image
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 取得相片后返回到本画面
		startActivityForResult(intent, FLAG_CHOOSE_IMG);
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data != null) {

				Uri uri = data.getData();
				// A URI with an authority is resolved through the media DATA column to a file
				// path. A URI without one has its path used directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (null == cursor) {

						Toast.makeText(this, "图片没找到", 0).show();
						return;
					}

					// The code reads the first row without checking that the query returned any
					// rows.
					cursor.moveToFirst();
					// 光标移动至开头 获取图片路径
					String pa = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Log.i("cc", "path=1"+pa);
					
					Intent intent=new Intent(this, CropImageActivity.class);
					intent.putExtra("path", pa);
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
		
				} else {
					Log.i("cc", "path2="+uri.getPath());
					Intent intent=new Intent(this, CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
				}
			}
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
			// The camera wrote to this file through EXTRA_OUTPUT. Its name comes from
			// capturePictureFormCameraCrop or from the saved instance state.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Intent intent=new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
		} else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
			if (data != null) {
				String path = data.getStringExtra("path");
				Log.i("cc", "截取到的图片路径是 1= "+path);
				// The cropped file is decoded and shown. Its bytes are held until the next save
				// uploads them.
				Bitmap b = BitmapFactory.decodeFile(path);
				bytes=Bitmap2Bytes(b);
				profileImageView.setImageBitmap(b);
			}
		}

	}

	/**
	 * Returns true only when the storage state is MEDIA_MOUNTED.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// 表示SD卡已准备好
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			profileImageView.setImageBitmap(photo);
			bytes=Bitmap2Bytes(photo);
			String sss=Base64.encodeToString(bytes, Base64.DEFAULT);
			
		}
	}

	/**
	 * bitmap转为字节数组
	 * 
	 * @param bm
	 * @return
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * base64转为bitmap
	 * 
	 * @param string
	 * @return
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		// Returns null when the text is not valid Base64 or the bytes do not decode to an image.
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	public String inQuiryConstellation() {
		// Each month is split at a cutoff day. For month 3, day 21 is past 20 and gives "白羊座",
		// while day 20 gives "双鱼座". A month outside 1 to 12 gives "未知".
		return mMonth == 1 ?
				(mDay > 19) ? "水瓶座" : "魔羯座" :
				mMonth == 2 ? (mDay > 18) ? "双鱼座" : "水瓶座" :
				mMonth == 3 ? (mDay > 20) ? "白羊座" : "双鱼座" :
				mMonth == 4 ? (mDay > 19) ? "金牛座" : "白羊座" :
				mMonth == 5 ? (mDay > 20) ? "双子座" : "金牛座" :
				mMonth == 6 ? (mDay > 21) ? "巨蟹座" : "双子座" :
				mMonth == 7 ? (mDay > 22) ? "狮子座" : "巨蟹座" :
				mMonth == 8 ? (mDay > 22) ? "处女座" : "狮子座" :
				mMonth == 9 ? (mDay > 22) ? "天秤座" : "处女座" :
				mMonth == 10 ? (mDay > 23) ? "天蝎座" : "天秤座" :
				mMonth == 11 ? (mDay > 22) ? "射手座" : "天蝎座" :
				mMonth == 12 ? (mDay > 21) ? "魔羯座" : "射手座" : "未知";
				
	}
}
