/*
 * A screen for writing a comment on one game. send checks the text, disables the send button and
 * posts request 1007 with the game id, user id and content. The handler reads the reply. Status 0
 * broadcasts ROOT_COMMENT_COMPLETE, shows success and finishes. Any other outcome shows a message
 * and enables the button again.
 */
package com.talrinex.jiyouce;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.talrinex.gamebox.R;

/**
 * 写评论：把内容发给服务器（1007），成功后广播 ROOT_COMMENT_COMPLETE 让详情页刷新评论并关闭。
 */
public class CommentActivity extends BaseActivity {

	int GameId;
	EditText ed_content;
	View tx_send;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_comment;
	}

	@Override
	protected void setupView() {
		// A missing GAMEID extra gives 0, and that value is sent as GID.
		GameId = getIntent().getIntExtra("GAMEID", 0);
		ed_content = (EditText) findViewById(R.id.activity_comment_content);
		tx_send = findViewById(R.id.activity_comment_send);
		findViewById(R.id.activity_comment_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tx_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected void initializedData() {
	}

	private void send() {
		String content = ed_content.getText().toString().trim();
		// The text is trimmed first, so whitespace alone counts as empty and nothing is sent.
		if (content.length() == 0) {
			show(getResources().getString(R.string.comment_empty));
			return;
		}
		JSONObject data = new JSONObject();
		try {
			data.put("GID", GameId);
			data.put("UserID", serverDao.getUserId());
			data.put("Content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 等回复期间不能重复提交
		tx_send.setEnabled(false);
		serverDao.getData(1007, "", 0, data, handler, 1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONObject data = new JSONObject((String) msg.obj).getJSONObject("data");
					// Status 0 is success. The return skips the enable line below, because the
					// screen is finishing.
					if (data.getInt("Status") == 0) {
						sendBroadcast(new Intent("com.talrinex.jiyouce.ROOT_COMMENT_COMPLETE"));
						show(getResources().getString(R.string.comment_success));
						finish();
						return;
					} else {
						// For a non-zero status, the server's Msg is shown.
						show(data.getString("Msg"));
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is shown as a failed comment.
					show(getResources().getString(R.string.comment_fail));
				}
				break;
			case 404:
				show(getResources().getString(R.string.comment_fail));
				break;
			}
			// 发表 comes back only when the post failed
			tx_send.setEnabled(true);
		}
	};
}
