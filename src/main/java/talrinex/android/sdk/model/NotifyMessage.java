/*
 * One push message as Gson maps it from server JSON, ordered by id so that NotifyCache can keep
 * its list sorted. parseSendTime turns the server's sendtime text into the numeric timestamp
 * stored under "t".
 */
package talrinex.android.sdk.model;

import android.text.TextUtils;

import com.google.mgson.annotations.SerializedName;

import talrinex.android.sdk.account.AccountUtils;

import java.text.SimpleDateFormat;

/**
 * 推送消息
 */
public final class NotifyMessage implements Comparable<NotifyMessage>{

	public static final int ACTION_NONE = 0, ACTION_OPEN = 1;
	
	@SerializedName("action")
	public int action;
	@SerializedName("content")
	private String content;
	@SerializedName("id")
	public int id;
	@SerializedName("sendtime")
	private String sendTime;
	@SerializedName("openpage")
	private String openPage;
	
	@SerializedName("t")
	public long timestamp;
	

	public NotifyMessage() {
	}

	private NotifyMessage(int action, String content, int id, String sendTime,
			String openPage) {
		this.action = action;
		this.content = content;
		this.id = id;
		this.sendTime = sendTime;
		this.openPage = openPage;
		this.parseSendTime();
	}

	private static long defaultTimestamp() {
		return 0;
	}

	public String getContent() {
		return content;
	}

	public String getOpenPage() {
		return openPage;
	}

	public void parseSendTime() {
		try {
			// Runs only while sendTime still holds text, and a successful parse sets sendTime to
			// null, so a second call leaves timestamp unchanged. A parse failure is swallowed and
			// leaves both fields as they were.
			if(!TextUtils.isEmpty(sendTime)) {
				String time = AccountUtils.formatTime(sendTime);
				// The formatted text must match the 24-hour pattern "yyyy-MM-dd HH:mm" to parse;
				// the resulting time is read in the device's default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				timestamp = sdf.parse(time).getTime();
				sendTime = null;
			}
		} catch (Exception e) {
		}
	}

	private int compareById (NotifyMessage another) {
		// Subtracting gives ascending id order; for example, ids 3 and 7 give -4, so 3 sorts
		// first.
		return id - another.id;
	}
	
	@Override
	public int compareTo(NotifyMessage another) {
		return compareById(another);
	}
}
