/*
 * Shows an account's profile in a ViewFlipper with three pages: home, nickname and photo editing,
 * and phone binding. onCreateView inflates the layout by resource name, fills the home page with
 * name, last login, balance and phone status, and binds clicks on the two sub pages. onClick
 * debounces taps and routes them to page switches, the pay controller or the per-page handlers.
 * Requests go out through the account helper or HttpEngine with this fragment as callback, and
 * results come back by request id. pendingRequests counts outstanding nickname and photo requests
 * so the progress dialog closes only after the last one ends.
 */
package talrinex.android.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.z.core.AsyncImageView;
import com.z.core.TextSpans;

import talrinex.android.sdk.ConfigAccess;
import talrinex.android.sdk.SdkConfig;
import talrinex.android.sdk.pay.BalanceResponse;
import talrinex.android.sdk.pay.JsonResult;
import talrinex.android.sdk.pay.PayController;
import talrinex.android.sdk.pay.PayHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * Implements CallBack so helper and HttpEngine calls can report back here, with the request id as
 * the first argument.
 */
public class AccountInfoFragment extends Fragment implements View.OnClickListener,
		CallBack {
	/**
	 * Root view of the fragment; its children are indexed by the PAGE_ constants below.
	 */
	ViewFlipper pageFlipper;

	/**
	 * Child indices in pageFlipper, so they must match the child order in the inflated layout.
	 */
	private static final int PAGE_HOME = 0, PAGE_NICKNAME = 1, PAGE_PHONE = 2;
	/**
	 * Request ids returned in the callbacks; onSuccess also treats the literals 1 and 2 as
	 * nickname and phone-binding results.
	 */
	private static final int REQUEST_SMS_CODE = 4;
	/**
	 * Compared against the "flag" argument to open the phone page directly.
	 */
	private static final int FLAG_BIND_PHONE = 5;
	private static final int REQUEST_UPLOAD_PHOTO = 6;
	private static final int REQUEST_BALANCE = 7;

	private Account account;
	private AccountManagerActivity activity;
	private long lastClickTime;
	private AccountViewBinder viewIds;
	private int backButtonId;
	/**
	 * Outstanding nickname/photo requests: set to 1 or 2 when saving starts, lowered in onSuccess
	 * and onProgress, and the dialog closes once it reaches zero or below.
	 */
	private int pendingRequests;
	private static final String PHOTO_FILE_NAME = "photo_icon.jpg";

	private PayController pController;

	/**
	 * The home page has no case here, so its buttons are handled only in onClick.
	 */
	private void handleButtonClick(int pageId, int buttonId) {
		switch (pageId) {
		case PAGE_NICKNAME:
			handleNicknameButtonClick(buttonId);
			break;
		case PAGE_PHONE:
			handlePhoneButtonClick(buttonId);
			break;
		}
	}

	private void handleNicknameButtonClick(int buttonId) {
		switch (buttonId) {
		case android.R.id.button1:/*
								 * 修改资料
								 */
			View root = pageFlipper.getCurrentView();
			// readInput also moves focus to the field when it is empty.
			newNickname = readInput(root, 7);
			if (TextUtils.isEmpty(newNickname)) {
				showToast("请输入昵称");
			} else if (newPhoto != null) {
				activity.showDialog("正在修改您的资料");
				ConfigAccess config = activity.getAccountManager();
				JsonResponseParser parser = new JsonResponseParser(this,
						JsonResult.class);
				parser.setKeys(config.getAppId(), config.getAppKey());
				PicUploadRequest request = new PicUploadRequest(config,
						newPhoto);
				try {
					// The host depends on config.hasFlag2(2), and the path is the same for both
					// hosts.
					request.setUrl(new URL("http", config
							.hasFlag2(2) ? "user.sdktest.example"
							: "user.sdk.example", "/profile/resethead"));
					HttpEngine.execute(request, parser, REQUEST_UPLOAD_PHOTO);
					if(!newNickname.equals(account.nickName)){
						pendingRequests = 2;
						activity.getAccountHelper().updateNickName(newNickname, this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(newNickname.equals(account.nickName)){
				showToast("这是您当前使用的昵称,不需修改");
			}else {
				pendingRequests = 1;
				activity.showDialog("正在修改您的资料");
				activity.getAccountHelper().updateNickName(newNickname, this);
			}
			break;
		case android.R.id.button2:/*
									 * 选择头像
									 */
			String path = AccountUtils.getAppFile(PHOTO_FILE_NAME).getAbsolutePath();
			if (!TextUtils.isEmpty(path)){
				Uri imageUri = Uri.parse(path);
				Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
				i.setType("image/*");
				i.putExtra("crop", "true");
				i.putExtra("aspectX", 1);
				i.putExtra("aspectY", 1);
				i.putExtra("outputX", 340);
				i.putExtra("outputY", 340);
				i.putExtra("scale", false);
				i.putExtra("return-data", Boolean.TRUE);
				i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
						.toString());
				i.putExtra("noFaceDetection", true);
				startActivityForResult(i, 1);
			}else {
				showToast("没有存储卡");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Animations are set before switching so this transition uses them; entering the phone page
	 * also resumes the resend countdown.
	 */
	private void showPageWithAnimation(final int pageId, int inId, int outId) {
		pageFlipper.setInAnimation(activity, inId);
		pageFlipper.setOutAnimation(activity, outId);
		pageFlipper.setDisplayedChild(pageId);
		if(pageId == PAGE_PHONE){
			startResendCountdown();
		}
	}

	private static void setPhotoOnView(Bitmap bm, View root) {
		final ImageView iv = (ImageView) root.findViewById(android.R.id.icon);
		setPhotoBitmap(bm, iv);

	}

	/**
	 * Skips null or recycled bitmaps and missing views, and AsyncImageView gets its own setter
	 * instead of setImageBitmap.
	 */
	private static void setPhotoBitmap(Bitmap bm, final ImageView iv) {
		if (bm != null && !bm.isRecycled() && iv != null) {
			if (AsyncImageView.class.isInstance(iv)) {
				((AsyncImageView) iv).setBitmap(bm);
			} else {
				iv.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Name falls back from nickname to third-party display name to account name, fills the edit
	 * field, and shows a title such as "Tom (1001)" with only the name in bold.
	 */
	private void fillAccountInfo(View rootView) {
		String name = account.getNickName();
		if (TextUtils.isEmpty(name)) {
			if (account.third != null) {
				name = account.third.getDisplayName();
			} else {
				name = account.getName();
			}
		}

		final EditText nicknameText = (EditText) pageFlipper
				.getChildAt(PAGE_NICKNAME).findViewById(
						viewIds.getId(7));
		nicknameText.setText(name);
		SpannableString title = TextSpans.styleWords(String.format("%s (%d)", name,
				account.getUserId()), new StyleSpan(Typeface.BOLD),
				new String[] { name });
		final TextView nicknameLabel = findView(rootView, android.R.id.text1);
		nicknameLabel.setText(title);
	}

	/**
	 * Appends a second line to the bind-phone label, reddish when no phone is stored and green
	 * otherwise, at 0.8 times the text size.
	 */
	private void showPhoneStatus(View rootView, int viewId) {
		final TextView title = (TextView) rootView.findViewById(viewId)
				.findViewById(android.R.id.text1);
		int resId = PayHelper.getResourceId(activity, "gx_bind_phone", "string");
		title.setText(resId);

		String desc = "\n(未绑定)";
		int flag = Color.rgb(0xfb, 0x6f, 0x58);
		if (!TextUtils.isEmpty(account.getPhone())) {
			desc = "\n(已绑定)";
			flag = Color.rgb(0xa1, 0xd4, 0x6f);
		}
		SpannableString ss = new SpannableString(desc);
		ss.setSpan(new ForegroundColorSpan(flag), 0, desc.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new RelativeSizeSpan(0.8f), 0, desc.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		title.append(ss);
	}

	private static void setTextById(View rootView, int id, String text) {
		final TextView titleView = findView(rootView, id);
		titleView.setText(text);
	}

	/**
	 * Ids a page lacks are skipped, so one id array can be bound to both sub pages.
	 */
	private void bindClickListeners(View root, int[] viewIds) {
		for (int id : viewIds) {
			if(root.findViewById(id)!= null){
				root.findViewById(id).setOnClickListener(this);
			}
		}
	}

	/**
	 * Points the image view at the locally cached profile photo of the account.
	 */
	private void showCachedPhoto(ImageView iv) {
		// Same photo/<userId>.png path that the upload callback writes, e.g. photo/1001.png.
		File dir = AccountUtils.getAppFile("photo");
		File f = new File(dir, String.format("%d.png", account.getUserId()));
		if (AsyncImageView.class.isInstance(iv)) {
			((AsyncImageView) iv).setPicturePath(f.getAbsolutePath());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Requires the host to be AccountManagerActivity, since the cast fails otherwise.
		activity = (AccountManagerActivity) getActivity();
		account = activity.getActiveAccount();
		Resources res = activity.getResources();
		String pkgName = activity.getPackageName();
		// Layout and ids are found by name with getIdentifier, which returns 0 when a name is
		// absent.
		int pageId = res.getIdentifier("gx2_f_home", "layout", pkgName);
		pageFlipper = (ViewFlipper) inflater.inflate(pageId, container,
				Boolean.FALSE);

		View rootView = pageFlipper.getChildAt(PAGE_HOME);

		// viewIds must be initialised before any getId call below.
		viewIds = new AccountViewBinder();
		viewIds.init(rootView, activity,this);
		fillAccountInfo(rootView);

		String lastLogin = account.getLastLoginTime();
		if (TextUtils.isEmpty(lastLogin)) {
			lastLogin = "这是初次登录";
		}
		String tips = String.format("最近登录时间:%s", lastLogin);
		final TextView mess = findView(rootView, android.R.id.message);
		SpannableString ss = TextSpans.colorWords(tips, Color.rgb(0x55,
				0xc1, 0xe7), new String[] { lastLogin });
		mess.setText(ss);

		showBalance(rootView);
		showPhoneStatus(rootView, viewIds.getId(5));
		// One id array serves both sub pages, so their back and action buttons share ids.
		backButtonId = res.getIdentifier("gx_back", "id", pkgName);
		final int[] ids = new int[] { android.R.id.button1,
				android.R.id.button2, backButtonId };
		int titleId = res.getIdentifier("gx_title", "id", pkgName);

		View childRoot = pageFlipper.getChildAt(PAGE_NICKNAME);
		bindClickListeners(childRoot, ids);
		setTextById(childRoot, titleId, "修改资料");

		// With an avatar set, the home icon and the picker button icon both load it into the same
		// cache directory.
		if(!TextUtils.isEmpty(account.avatar)){
			String path = AccountUtils.getAppFile("photo").getAbsolutePath();
			final AsyncImageView iv = (AsyncImageView) pageFlipper
					.findViewById(android.R.id.icon);
			iv.setCachePath(path);
			iv.setPicturePath(account.avatar);
			ImageView v = (ImageView) childRoot.findViewById(android.R.id.button2)
					.findViewById(android.R.id.icon);
			AsyncImageView aiv = ((AsyncImageView) v);
			aiv.setCachePath(path);
			aiv.setPicturePath(account.avatar);
		}
		childRoot = pageFlipper.getChildAt(PAGE_PHONE);
		bindClickListeners(childRoot, ids);
		setTextById(childRoot, titleId, "绑定手机");

		/*
		 * 直接打开绑定手机页
		 */
		Bundle b = getArguments();
		// Opening the phone page this way skips the animation and does not start the countdown.
		if (b != null) {
			if (b.getInt("flag") == FLAG_BIND_PHONE) {
				pageFlipper.setDisplayedChild(PAGE_PHONE);
			}
		}

		return pageFlipper;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Dropping the handler makes the next startResendCountdown create a fresh one; on showing
		// again, the cached balance is drawn first and a fresh one requested.
		if (hidden) {
			if(handler != null){
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		} else {
			showBalance(pageFlipper.getChildAt(PAGE_HOME));
			activity.getAccountHelper().syncBalance(this);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity.getAccountHelper().syncBalance(this);
	}

	private String phoneNumber;

	private void showToast(CharSequence mess) {
		Toast.makeText(activity, mess, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onFailure(int id, Result r) {
		// On a successful upload result the picked bitmap is saved as PNG; the directory is
		// recreated when missing or when a plain file holds its path.
		if (id == REQUEST_UPLOAD_PHOTO) {
			if (r != null && r.isSuccess()) {
				try {
					File dir = AccountUtils.getAppFile("photo");
					if (!dir.exists() || dir.isFile()) {
						dir.delete();
						dir.mkdir();
					}
					File f = new File(dir,
							String.format("%d.png", account.getUserId()));
					FileOutputStream fos = new FileOutputStream(f);
					try {
						newPhoto.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						// sync forces the written bytes to disk before the stream closes.
						fos.getFD().sync();
					} finally {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String newNickname;
	private Bitmap newPhoto;

	/**
	 * Countdown state for the SMS resend button: deadline in wall-clock ms, the button and its
	 * original label captured on the first request, and the step multiplier.
	 */
	long resendDeadline;
	Handler handler;
	Button resendButton;
	String resendButtonText = null;
	private int resendCount = 1;

	private String readInput(View root, int id) {
		final EditText text = (EditText) findView(root, viewIds.getId(id));
		String ret = text.getText().toString();
		if (TextUtils.isEmpty(ret)) {
			text.requestFocus();
		}
		return ret;
	}

	/**
	 * The handler is created lazily, but ticking starts only after the first SMS request has
	 * captured the button and its label.
	 */
	private void startResendCountdown() {
		if (handler == null) {
			handler = new Handler(new CountdownHandler(this));
		}
		if (resendButtonText != null && resendButton != null) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public final void onSuccess(int id, Result r) {
		// Kept when r is null, i.e. the response could not be parsed.
		String mess = "服务器肯定是短路了,返回数据竟然解析不了";
		if (r != null) {
			mess = r.getMsg();
			// Only a nickname or photo result lowers the count, whatever its outcome.
			if (id == 1 || id == REQUEST_UPLOAD_PHOTO) {
				pendingRequests--;
			}
			if(activity != null){
				if(pendingRequests <= 0){
					dismissAndShowError(null);
				}
			}
			if (r.isSuccess()) {
				switch (id) {
				case 1: {
					// only the last finished request reports success
					if (pendingRequests <= 0) {
						mess = "您的资料已修改成功";
					} else {
						mess = null;
					}
					// The local nickname is updated before redrawing so the title and edit field
					// show the new name.
					if (this.account != null) {
						this.account.nickName = newNickname;
					}
					this.fillAccountInfo(pageFlipper);
					if(activity != null && !this.isDetached()){
						this.goBack();
					}
					break;
				}
				case 2: {
					mess = "手机已经成功绑定,之后可以用手机登录/重置密码";
					// Uses the number read when the bind button was pressed.
					account.phone = phoneNumber;
					try {
						if(!this.isHidden()){
							showPhoneStatus(getView(),
									viewIds.getId(5));
							goBack();
						}
					} catch (Exception e) {
					}
					break;
				}
				case REQUEST_SMS_CODE:
					break;
				case REQUEST_UPLOAD_PHOTO: {
					if (pendingRequests <= 0) {
						mess = "您的资料已修改成功";
					} else {
						mess = null;
					}
					setPhotoBitmap(newPhoto, (ImageView) pageFlipper.findViewById(android.R.id.icon));
					if(activity != null && !this.isDetached()){
						this.goBack();
					}
					break;
				}
				case REQUEST_BALANCE:{
					// Assumes balance results are BalanceResponse; the balance and an
					// elapsedRealtime timestamp are stored under config keys 7 and 9.
					BalanceResponse br = (BalanceResponse) r;
					if(activity != null){
						SdkConfig config = activity.getAccountManager();
						if(config != null){
							config.put(7, br.balance);
							config.put(9, SystemClock.elapsedRealtime());
						}
						if(!this.isDetached()){
							final View root = this.pageFlipper.getChildAt(PAGE_HOME);
							showBalance(root);
						}
					}
					mess = null;
					break;
				}
				}
				
			}
		}
		// Toasts only while visible and only when a message is left; balance and intermediate
		// results set it to null.
		if (activity != null && !isHidden()) {
			if (mess != null) {
				showToast(mess);
			}
		}
	}

	/**
	 * Returns false on the home page so the caller can handle back itself; otherwise it animates
	 * home and hides the bottom bar.
	 */
	public final boolean goBack() {
		boolean handled = Boolean.FALSE;
		if (pageFlipper.getDisplayedChild() != PAGE_HOME) {
			handled = Boolean.TRUE;
			showPageWithAnimation(PAGE_HOME, activity.leftInAnim,
					activity.leftOutAnim);
			activity.setBottomBarVisible(Boolean.FALSE.booleanValue());
		}
		return handled;
	}

	/**
	 * Example: gold 125 gives yuan 12.5 and text "盛米余额:125盛米(12.50元)", since the format appends a
	 * literal 0.
	 */
	void showBalance(View root) {
		int gold = activity.getAccountManager().getStatus();
		final String valueString = String.valueOf(gold);
		double yuan = 1.0D * gold / 10;
		final String yuanString = String.valueOf(yuan);
		String mess = String.format("%s余额:%d%s(%s0元)", "盛米",
				gold, "盛米", yuanString);
		TextView moneyText = findView(root, android.R.id.text2);
		final SpannableString messSpan = new SpannableString(mess);

		// The first span colours the digits after the colon; the second colours from after the
		// first parenthesis up to the yuan sign.
		final int valueIndex = mess.indexOf(":") + 1;
		messSpan.setSpan(new ForegroundColorSpan(Color.rgb(0xfb, 0x6f, 0x58)),
				valueIndex, valueIndex + valueString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		messSpan.setSpan(new ForegroundColorSpan(Color.rgb(0xfb, 0x6f, 0x58)),
				mess.indexOf("(") + 1, mess.indexOf("元"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		moneyText.setText(messSpan);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 matches the picker; a null data intent throws and is caught below.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			try {
				newPhoto = (Bitmap) data
						.getParcelableExtra("data");
				// pictures smaller than 66x66 are rejected
				if (newPhoto.getWidth() * newPhoto.getHeight() < 66 * 66) {
					newPhoto = null;
				} else {
					setPhotoBitmap(
							newPhoto,
							(ImageView) pageFlipper
									.getChildAt(PAGE_NICKNAME)
									.findViewById(android.R.id.button2)
									.findViewById(android.R.id.icon));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Submitting needs the phone number and SMS code; getting a code needs at least 11 characters
	 * starting with "1".
	 */
	private void handlePhoneButtonClick(int buttonId) {
		switch (buttonId) {
		case android.R.id.button1:
			View phoneRoot = pageFlipper.getCurrentView();
			phoneNumber = readInput(phoneRoot, 7);
			if (TextUtils.isEmpty(phoneNumber)) {
				showToast("请先获取验证码");
				return;
			}
			String smsCode = readInput(phoneRoot, 8);
			if (TextUtils.isEmpty(smsCode)) {
				showToast("请输入验证码");
				return;
			}
			activity.showDialog("正在为您处理，请稍候");
			activity.getAccountHelper().bindPhone(smsCode, phoneNumber, this);
			break;
		case android.R.id.button2: /* get sms code */
			phoneRoot = pageFlipper.getCurrentView();
			phoneNumber = readInput(phoneRoot, 7);
			if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11
					|| !phoneNumber.startsWith("1")) {
				showToast("请输入正确的手机号");
				return;
			}
			// Button and label are captured only once, so later countdowns restore the first
			// label.
			if (resendButton == null) {
				resendButton = (Button) phoneRoot
						.findViewById(buttonId);
				resendButtonText = resendButton.getText().toString();
			}
			resendButton.setEnabled(Boolean.FALSE);
			// every further request waits 30 seconds longer
			resendDeadline = System.currentTimeMillis() + 1000 * 30 * resendCount;
			resendCount++;
			startResendCountdown();
			activity.getAccountHelper()
					.sendSmsCode(phoneNumber, 2, this, REQUEST_SMS_CODE);
			showToast("验证码已经发送到您手机,请注意查收");
			break;
		}
	}

	@Override
	public final void onProgress(int progress) {
		// Called with a request id: balance requests are ignored, and nickname or photo requests
		// lower the count.
		if (progress != REQUEST_BALANCE) {
			if (progress == REQUEST_UPLOAD_PHOTO || progress == 1) {
				pendingRequests--;
				// The last outstanding request closes the dialog with the network toast; otherwise
				// the code below still closes the dialog and toasts.
				if(pendingRequests <= 0){
					dismissAndShowError("真要命,怎么突然就没有了网络?");
					return;
				}
			}
			if(activity != null){					
				activity.dismissDialog();
				showToast("真要命,怎么突然就没有了网络?");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// ignore clicks that follow each other within 500 ms
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		final int id = v.getId();
		if (id == backButtonId) {
			goBack();
		} else if (id == viewIds.getId(3)) {/*
											 * change
											 * password
											 */
			String phoneNumber = account.getPhone();
			// Changing the password needs a stored phone of at least 11 characters.
			if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11) {
				activity.showResetPassword();
			} else {
				showToast("请先绑定手机再修改密码");
			}
		} else if (id == viewIds.getId(4)) {
			activity.setBottomBarVisible(Boolean.TRUE);
			showPageWithAnimation(PAGE_NICKNAME, activity.rightInAnim,
					activity.rightOutAnim);
		} else if (id == viewIds.getId(5)) {
			if (TextUtils.isEmpty(account.getPhone())) {
				activity.setBottomBarVisible(Boolean.TRUE);
				showPageWithAnimation(PAGE_PHONE, activity.rightInAnim,
						activity.rightOutAnim);
			} else {
				// An already bound phone cannot be changed from this page.
				showToast("请前往安全中心http://aq.sdk.example 修改绑定手机");
			}
		} else if (id == viewIds.getId(1)) {
			// The controller is created once; whichever of these two buttons is tapped first
			// decides whether it gets a callback, and later taps reuse it.
			if (pController == null) {
				pController = new PayController(this.getActivity(), activity.getAccountManager(), new CountdownFlipperCallback(this));
			}
			pController.startChargeDefault(getActivity());
		} else if (id == viewIds.getId(2)) {
			if (pController == null) {
				pController = new PayController(this.getActivity(), activity.getAccountManager(), null);
			}
			pController.prepareDialog(this.getActivity());
		}else if(id == viewIds.getId(6)){
			AccountUtils.showRestartDialog(getActivity());
		}else {
			// Remaining ids go to the handler of the current sub page; the home page ignores them.
			switch (pageFlipper.getDisplayedChild()) {
			case PAGE_NICKNAME:
				handleButtonClick(pageFlipper.getDisplayedChild(), id);
				break;
			case PAGE_PHONE:
				handleButtonClick(pageFlipper.getDisplayedChild(), id);
				break;
			}
		}
	}

	/**
	 * Exceptions from dismissing or toasting are swallowed.
	 */
	private void dismissAndShowError(String mess) {
		try {
			if(activity != null){					
				activity.dismissDialog();
				if (mess != null) {
					showToast(mess);
				}
			}
		}catch (Exception e) {
			
		}
	}

	@SuppressWarnings("unchecked")
	private static <E> E findView(View root, int id) {
		View v = root.findViewById(id);
		return v == null ? null : (E) v;
	}

	/**
	 * Builds the same coloured last-login line as onCreateView, highlighting only the time.
	 */
	private void showLastLoginTime(View rootView){
		String lastLogin = account.getLastLoginTime();
		if (TextUtils.isEmpty(lastLogin)) {
			lastLogin = "这是初次登录";
		}
		String tips = String.format("最近登录时间:%s", lastLogin);
		final TextView mess = findView(rootView, android.R.id.message);
		SpannableString ss = TextSpans.colorWords(tips, Color.rgb(0x55,
				0xc1, 0xe7), new String[] { lastLogin });
		mess.setText(ss);
	}
}
