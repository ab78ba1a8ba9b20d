/*
 * Screen for changing or recovering an account password with an SMS code. onCreateView finds the
 * layout and views by resource name, and refreshView fills them from the arguments: flag 4 selects
 * the recovery title, and message holds a preset phone number. The send button checks the phone
 * number, asks the account helper for a code and starts a countdown that handleMessage redraws
 * once a second from resendDeadline. The submit button checks the code and both passwords, shows a
 * dialog and sends the hashed password; onSuccess and onProgress close that dialog. Hiding the
 * screen stops the countdown ticks, and showing it again restarts them.
 */
package talrinex.android.sdk.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.z.core.CoreUtils;

public class ModifyPasswordFragment extends Fragment implements
		Handler.Callback, View.OnClickListener, talrinex.android.sdk.account.CallBack {

	/**
	 * Time of the last accepted click; onClick ignores any click within 500 ms of it.
	 */
	private long lastClickTime;
	private Button sendButton;

	/**
	 * Multiplies the 30 s resend wait and grows by one per send, so the waits are 30 s, then 60 s,
	 * then 90 s.
	 */
	private int sendCount = 1;
	/**
	 * Wall-clock time in ms when the send button may be used again. handleMessage derives the
	 * countdown from it, so the seconds shown stay correct after the screen was hidden for a
	 * while.
	 */
	private long resendDeadline;
	private Handler handler;
	private EditText phoneField, nameField, passwordField, confirmField;
	/**
	 * 当前界面标识
	 */
	private int flag;

	private AccountManagerActivity activity;

	private int findResourceId(Resources res, String name) {
		return findResource(res, name, "id");
	}

	@SuppressWarnings("unchecked")
	private <E> E findViewByName(View parent, String name) {
		return (E) parent.findViewById(findResourceId(getResources(), name));
	}

	/**
	 * Resources are looked up by name in the host app's package, so the layout and ids come from
	 * the app that embeds this code; a name that is not found yields 0.
	 */
	private int findResource(Resources res, String name, String type) {
		return res.getIdentifier(name, type, getActivity().getPackageName());
	}

	private String sendButtonLabel;
	private String newPassword;
	private TextView titleView;

	/**
	 * Phone number the code goes to. It comes from the arguments, or from the phone field when
	 * that field is editable at the time of sending.
	 */
	private String message;

	/**
	 * Re-reads the arguments each time the screen is shown. A non-empty message locks the phone
	 * field and shows the number masked, keeping the first 3 and last 4 characters, so 12345678901
	 * becomes 123****8901.
	 */
	private void refreshView() {
		Bundle bundle = getArguments();
		flag = bundle.getInt("flag");
		String title = "修改密码";
		if (flag == 4) {
			title = "找回密码";
		}
		titleView.setText(title);
		message = bundle.getString("message");
		if (TextUtils.isEmpty(message)) {// 为空表示显示
			phoneField.setEnabled(true);
			phoneField.setText("");
			phoneField.setHint("");
		} else {
			phoneField.setEnabled(false);
			String text = message.substring(0, 3) + "****"
					+ message.substring(message.length() - 4);
			CharSequence styled = CoreUtils.highlight(text, Color.rgb(251, 111, 88), text);
			phoneField.setText(styled);
		}
	}

	private void showToast(CharSequence text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// Remaining wait: 29500 ms shows the label followed by (29) and posts the next tick one
		// second later. At zero or below the button is enabled again and no tick is posted, which
		// ends the loop.
		long d = this.resendDeadline - System.currentTimeMillis();
		if (d <= 0) {
			sendButton.setEnabled(Boolean.TRUE);
			sendButton.setText(sendButtonLabel);
		} else {
			sendButton.setText(String.format("%s(%d)", sendButtonLabel,
					d / 1000));
			handler.sendEmptyMessageDelayed(0, 1000);
		}
		return true;
	}

	@Override
	public final void onClick(View view) {
		// A double tap therefore cannot send two requests.
		if (System.currentTimeMillis() - this.lastClickTime < 500) {
			return;
		}
		this.lastClickTime = System.currentTimeMillis();
		int i = view.getId();
		switch (i) {
		// Any id other than the two buttons, such as the back view, leaves the screen.
		default:
			getActivity().onBackPressed();
			break;
		case android.R.id.button1:
			// In recovery mode a phone number must already exist before submitting, either preset
			// by the arguments or saved by a send.
			if (4 == flag && TextUtils.isEmpty(message)) {
				showToast("请先获取验证码");
				phoneField.requestFocus();
			} else {
				String code = nameField.getText().toString();
				if (TextUtils.isEmpty(code)) {
					showToast("请输入验证码");
					nameField.requestFocus();
				} else {
					newPassword = passwordField.getText().toString().trim();
					if (TextUtils.isEmpty(newPassword)) {
						showToast("请输入新密码");
						passwordField.requestFocus();
					} else if (newPassword.length() < 6) {
						showToast("密码长度至少6位");
						passwordField.requestFocus();
					} else {
						String confirmPassword = confirmField.getText()
								.toString().trim();
						if (!newPassword.equals(confirmPassword)) {
							showToast("2次输入的密码不一致");
							confirmField.requestFocus();
						} else {
							// The dialog is closed by onSuccess or onProgress for any request id
							// other than 1.
							activity.showDialog("正在为您处理，请稍候");
							// Both texts are trimmed before the checks above and before hashing.
							activity.getAccountHelper()
									.modifyPassword(message,
											code,
											CoreUtils.hash(confirmPassword
													.trim().getBytes()),
											this);
						}
					}
				}
			}
			break;
		case android.R.id.button2: {
			// A locked field means the number came from the arguments, so message is kept as it
			// is.
			if (phoneField.isEnabled()) {
				message = phoneField.getText().toString();
			}
			// Only numbers of at least 11 characters that start with 1 are accepted; anything else
			// shows an error and starts no countdown.
			if (!TextUtils.isEmpty(message) && message.length() >= 11
					&& message.startsWith("1")) {
				// The button stays disabled until handleMessage sees the deadline pass.
				sendButton.setEnabled(false);
				this.resendDeadline = (System.currentTimeMillis() + 30000
						* sendCount);
				sendCount++;
				// The handler is created on the first send and reused; onHiddenChanged ticks it
				// only once it exists.
				if (handler == null) {
					handler = new Handler(this);
				}
				handler.sendEmptyMessage(0);
				// This call passes 1 as its last argument, and onProgress and onSuccess skip
				// request id 1, so it never closes the submit dialog.
				activity.getAccountHelper().sendVerifyCode(message, 4, this, 1);
				showToast("验证码已经发送到您手机,请注意查收");
			} else {
				showToast("请输入正确的手机号码");
			}
		}
			break;
		}
	}

	@Override
	public final void onProgress(int requestId) {
		// For any request but 1, and only while the screen is shown, closes the submit dialog and
		// shows a network-loss toast.
		if (requestId != 1 && !isHidden() && this.activity != null) {
			this.activity.dismissDialog();
			showToast("真要命,怎么突然就没有了网络");
		}
	}

	@Override
	public final void onSuccess(int requestId, Result state) {
		if (!this.isHidden() && requestId != 1) {
			this.activity.dismissDialog();
			// Success needs both code 1 and the message text "true"; any other result shows the
			// server message and stays on this screen.
			if (state.getCode() == 1 && state.getMsg().equals("true")) {
				if (flag == 4) {
					showToast("密码已经重置成功");
				} else {
					showToast("修改密码成功");
				}
				activity.onBackPressed();
			} else {
				showToast(state.getMsg());
			}
		}
	}

	@Override
	public final void onFailure(int requestId, Result result) {
		// A failure only calls getActiveAccount on the activity.
		activity.getActiveAccount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity is cached for the callbacks, which assume it is an AccountManagerActivity.
		activity=(AccountManagerActivity) getActivity();
		Resources res = getResources();
		// 获取布局文件 容器
		int layoutId = findResource(res, "gx2_modify_pwd", "layout");

		View content = inflater.inflate(layoutId, container, false);
		Context context = content.getContext();
		titleView = (TextView) content.findViewById(context.getResources()
				.getIdentifier("gx_title", "id", context.getPackageName()));
		content.findViewById(android.R.id.button1).setOnClickListener(this);
		sendButton = (Button) content.findViewById(android.R.id.button2);
		sendButton.setOnClickListener(this);
		content.findViewById(findResourceId(res, "gx_back")).setOnClickListener(
				this);
		phoneField = this.<EditText> findViewByName(content, "gx2_phone");
		nameField = this.<EditText> findViewByName(content, "gx_name");
		passwordField = this.<EditText> findViewByName(content, "gx_password");
		confirmField = this.<EditText> findViewByName(content,
				"gx_password_confirm");
		// The original button text is saved before any countdown changes it, so handleMessage can
		// restore it.
		sendButtonLabel = sendButton.getText().toString();

		// Must run after all fields are found, because refreshView writes to them.
		refreshView();
		return content;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On show, the arguments are re-read and one tick redraws the countdown from the stored
		// deadline. On hide, pending ticks are removed so no redraws run while the screen is
		// hidden.
		if (!hidden) {
			refreshView();
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		} else {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
		}
	}
}
