/*
 * Shows a chat with one contact or class, starting from messages stored locally, and sends typed
 * text. Sending runs on a pool thread. On success the message is saved to the local database and
 * passed to the main-thread handler, which appends it, clears the input and scrolls to the end.
 */
package com.veldelin.ui.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gongkaow.R;
import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.ui.message.db.ChatMessage;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 聊天：extras dstId（对方或班级）、className（标题）、chatType（1 单聊）
 */
public class ChatActivity extends MsgBaseActivity {

	private int dstId;
	private int chatType;
	private ListView listView;
	private EditText input;
	private ChatMsgViewAdapter adapter;

	@Override
	public int getLayoutRes() {
		return R.layout.activity_chat;
	}

	@Override
	public String getHeaderTitle() {
		return getIntent().getStringExtra("className");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dstId = getIntent().getIntExtra("dstId", 0);
		// Without extras, dstId is 0 and chatType is 1.
		chatType = getIntent().getIntExtra("chatType", 1);
		listView = (ListView) findViewById(R.id.chat_list);
		input = (EditText) findViewById(R.id.chat_input);
		adapter = new ChatMsgViewAdapter(this, mDatabaseUtil.queryMessages(chatType, dstId), mDatabaseUtil);
		listView.setAdapter(adapter);
		// Scrolls to the newest message, the last one loaded.
		listView.setSelection(adapter.getCount() - 1);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = input.getText().toString();
				if (!StringUtils.isEmpty(content)) {
					send(content);
				}
			}
		});
	}

	/**
	 * Created as a field on the main thread, so its messages are handled there: what 1 carries the
	 * sent ChatMessage, and any other value means failure.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter.addChatList((ChatMessage) msg.obj);
				input.setText("");
				listView.setSelection(adapter.getCount() - 1);
			} else {
				UIHelper.ToastMessage(ChatActivity.this, "发送失败");
			}
		}
	};

	private void send(final String content) {
		final AppContext appContext = (AppContext) getApplication();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				try {
					// The text is URL-encoded as UTF-8 so that spaces, & and non-ASCII characters
					// survive in the query string.
					JSONObject result = new JSONObject(ApiClient.http_get(appContext, URLs.BASE_URL
							+ "message.do?action=sendMessage&type=1&chatType=" + chatType + "&dstId=" + dstId
							+ "&content=" + URLEncoder.encode(content, "UTF-8")));
					if (result.optBoolean("success")) {
						CurrentUser user = appContext.getCurrentUserLocal();
						ChatMessage msg = new ChatMessage();
						// The stored message names the current user as contact and takes its time
						// from the server's datetime.
						msg.setContactId(user.getAccountId() + "");
						msg.setContactName(user.getUsername());
						msg.setChat_type(1);
						msg.setContent(content);
						msg.setDatetime(result.getString("datetime"));
						mDatabaseUtil.insertMessage(chatType, dstId, msg);
						handler.obtainMessage(1, msg).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached both when success is false and after an exception, so either case shows
				// the failure toast.
				handler.sendEmptyMessage(2);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops any voice message still playing when the screen closes.
		if (adapter.nowPlayBubble != null) {
			adapter.nowPlayBubble.stopPlay();
		}
		super.onDestroy();
	}
}
