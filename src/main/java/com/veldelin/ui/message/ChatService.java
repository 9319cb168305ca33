/*
 * Runs a polling loop on the service's handler. A start intent with action "1001" starts it, and
 * each FETCH message hands one network round to the thread pool, then schedules the next FETCH
 * PERIOD later. Each round first replaces the stored class members with the server's list. It then
 * asks for messages newer than the latest received time in the local database and inserts them.
 * Action "1018" or onDestroy clears running and removes pending FETCH messages, which ends the
 * loop.
 */
package com.veldelin.ui.message;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.ui.message.db.ChatMessage;
import com.veldelin.ui.message.db.ClassMembers;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息服务：登录后（action 1001）定时取班级成员和新消息存到本地库，注销时（action 1018）停止
 */
public class ChatService extends Service {

	private static final int FETCH = 1;
	/**
	 * 30 * 1000 ms, so a new round starts every 30 seconds.
	 */
	private static final long PERIOD = 30 * 1000;

	private boolean running;

	/**
	 * Created on the thread that builds the service, so handleMessage and onStartCommand share
	 * running on one thread without locking.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A FETCH that arrives after running was cleared does nothing, which ends the chain.
			if (running) {
				fetch();
				// The next round is scheduled as soon as this one is handed off, not when it
				// finishes, so a round slower than PERIOD can overlap the next one.
				sendEmptyMessageDelayed(FETCH, PERIOD);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as having no action and matches neither branch.
		String action = intent == null ? null : intent.getAction();
		// The !running check keeps a second "1001" from starting a second chain of FETCH messages.
		if ("1001".equals(action) && !running) {
			running = true;
			handler.sendEmptyMessage(FETCH);
		} else if ("1018".equals(action)) {
			running = false;
			handler.removeMessages(FETCH);
			stopSelf();
		}
		// START_NOT_STICKY means the system does not recreate the service after its process is
		// killed until another start intent arrives.
		return START_NOT_STICKY;
	}

	private void fetch() {
		final AppContext appContext = (AppContext) getApplication();
		final DatabaseUtil db = DatabaseUtil.getInstance(this);
		// Network calls and database writes run on the pool, so the handler's thread never waits
		// on them.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				try {
					// A failed request, a bad reply or a member without memberId jumps to the
					// catch below, and no members are saved for that round.
					JSONArray list = JsonUtil.resultList(ApiClient.http_get(appContext,
							URLs.BASE_URL + "message.do?action=getClassMembers"));
					List<ClassMembers> members = new ArrayList<ClassMembers>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						ClassMembers m = new ClassMembers();
						m.setMemberId(o.getInt("memberId"));
						m.setMemeberName(o.optString("memberName"));
						m.setMemberPhoto(o.optString("memberPhoto"));
						m.setAuthority(o.optInt("authority"));
						members.add(m);
					}
					db.saveMembers(members);

					// The since value ignores messages whose contactId is the current account, so
					// it is the newest time of a message from someone else, or "0" when there is
					// none.
					String myId = appContext.getCurrentUserLocal().getAccountId() + "";
					list = JsonUtil.resultList(ApiClient.http_get(appContext, URLs.BASE_URL
							+ "message.do?action=getNewMessages&since=" + db.lastReceivedTime(myId)));
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						ChatMessage msg = new ChatMessage();
						msg.setContactId(o.getString("senderId"));
						msg.setContactName(o.optString("senderName"));
						msg.setContactPhoto(o.optString("senderPhoto"));
						msg.setChat_type(o.getInt("type"));
						msg.setContent(o.getString("content"));
						msg.setDatetime(o.getString("datetime"));
						// chatType 1 files the message under senderId, as a one-to-one chat; any
						// other chatType files it under dstId.
						int chatType = o.getInt("chatType");
						// 单聊的会话是发送者
						db.insertMessage(chatType, chatType == 1 ? o.getInt("senderId") : o.getInt("dstId"), msg);
					}
				} catch (Exception e) {
					// Errors are only printed, and the next round tries again after PERIOD.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Also stops the loop when the service is destroyed without a "1018" action.
		running = false;
		handler.removeMessages(FETCH);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
