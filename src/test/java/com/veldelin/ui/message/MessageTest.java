/*
 * Exercises the messaging screens end to end under Robolectric, against the server that
 * Wait.server() returns. Each test logs in through the form and runs the ChatService that the
 * login starts. It then waits until that service has filled the local DatabaseUtil store with
 * messages and class members, and only then opens ChatActivity or ChatInfoActivity and checks
 * their lists. The tests also read and edit the server accounts' "messages" lists, both to seed
 * incoming messages and to check what the app sent. The store is per account, which the first test
 * checks after a second login.
 */
package com.veldelin.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.Wait;
import com.veldelin.app.AppContext;
import com.veldelin.ui.message.db.DatabaseUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private AppContext app;
	/**
	 * Set only by fetch(), so a test must call fetch() before it reads db.
	 */
	private DatabaseUtil db;

	@Before
	public void server() {
		// Each test reaches this same server again through Wait.server() to seed or read
		// per-account data.
		Wait.server();
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Logs in through LoginActivity and runs the ChatService it starts ("1001"). */
	private ServiceController<ChatService> loginAndRunTheService(String username) {
		Wait.loginThroughTheForm(username, "123456");
		// The last started service is the one this login started; the asserts check that it is
		// ChatService with action "1001".
		List<Intent> started = shadowOf(app).getAllStartedServices();
		Intent chat = started.get(started.size() - 1);
		assertEquals(ChatService.class.getName(), chat.getComponent().getClassName());
		assertEquals("1001", chat.getAction());
		// Creates the service with the login's own intent and delivers it as start id 1; the stop
		// command in the first test uses start id 2.
		return Robolectric.buildService(ChatService.class, chat).create().startCommand(0, 1);
	}

	/** The student's service fetches the members and the teacher's messages into the student's store. */
	private ServiceController<ChatService> fetch() throws Exception {
		ServiceController<ChatService> service = loginAndRunTheService("student");
		db = DatabaseUtil.getInstance(app);
		// The service fetches in the background, so this polls until the store holds at least 3
		// messages of chat type 1 with id 2002 and exactly 3 members.
		Wait.until(() -> db.queryMessages(1, 2002).size() >= 3 && db.queryAllMembers().size() == 3);
		return service;
	}

	private ChatActivity chatWithTeacher() {
		Intent intent = new Intent(app, ChatActivity.class).putExtra("dstId", 2002).putExtra("className", "王老师")
				.putExtra("chatType", 1);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	@Test
	public void serviceStoresNewMessagesAndTheChatShowsThemSendsTextAndOpensAMember() throws Exception {
		ServiceController<ChatService> service = fetch();
		ChatActivity chat = chatWithTeacher();
		assertEquals("王老师", ((TextView) chat.findViewById(R.id.header_title)).getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		CharSequence text = ((TextView) first.findViewById(R.id.tv_chatcontent)).getText();
		// The first message's text renders with exactly one ImageSpan.
		assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals("王老师", ((TextView) first.findViewById(R.id.tv_username)).getText().toString());
		// 20, 18 and 10 minutes ago: the time shows on the first row and after the 8-minute gap
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_sendtime).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_sendtime).getVisibility());
		View voice = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.tv_sendtime).getVisibility());
		// The voice bubble's view id equals its row position, here 2; in a voice row it is shown
		// and the text view is hidden.
		assertEquals(View.VISIBLE, voice.findViewById(2).getVisibility());
		assertEquals(View.GONE, voice.findViewById(R.id.tv_chatcontent).getVisibility());

		((TextView) chat.findViewById(R.id.chat_input)).setText("明天上课吗");
		chat.findViewById(R.id.chat_send).performClick();
		// Sending updates the list asynchronously, so the test waits for the fourth row rather
		// than asserting at once.
		Wait.until(() -> list.getAdapter().getCount() == 4);
		assertEquals(ChatMsgViewAdapter.IMsgViewType.IMVT_TO_MSG, list.getAdapter().getItemViewType(3));
		// A successful send clears the input field.
		assertEquals("", ((TextView) chat.findViewById(R.id.chat_input)).getText().toString());
		@SuppressWarnings("unchecked")
		List<JSONObject> inbox = (List<JSONObject>) Wait.server().accounts.get("teacher").data.get("messages");
		JSONObject sent = inbox.get(inbox.size() - 1);
		assertEquals("明天上课吗", sent.getString("content"));
		assertEquals(2001, sent.getInt("senderId"));
		// The store keeps the sent message too: the 3 fetched plus 1 sent make 4.
		assertEquals(4, db.queryMessages(1, 2002).size());

		first.findViewById(R.id.iv_userhead).performClick();
		// getNextStartedActivity returns the intent that the avatar tap started, with the tapped
		// sender's id and name as extras.
		Intent member = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), member.getComponent().getClassName());
		assertEquals(2002, member.getIntExtra("dstId", 0));
		assertEquals("王老师", member.getStringExtra("className"));

		// The same controller delivers a new intent with action "1018" as start id 2; the service
		// must then stop itself.
		service.withIntent(new Intent(app, ChatService.class).setAction("1018")).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// the classmate's own message from the teacher, older than the student's newest
		@SuppressWarnings("unchecked")
		List<JSONObject> classmate = (List<JSONObject>) Wait.server().accounts.get("classmate").data
				.computeIfAbsent("messages", k -> new ArrayList<JSONObject>());
		// Dated 30 minutes ago, so older than the student's newest message (10 minutes ago). Only
		// the classmate's account holds it on the server.
		classmate.add(new JSONObject().put("chatType", 1).put("dstId", 2003).put("senderId", 2002)
				.put("senderName", "王老师").put("senderPhoto", "teacher.png").put("type", 1).put("content", "作业收到了")
				.put("datetime", String.valueOf(System.currentTimeMillis() - 30 * 60000)));
		loginAndRunTheService("classmate");
		DatabaseUtil own = DatabaseUtil.getInstance(app);
		// Exactly 1 message for the classmate: none of the student's 4 stored messages may show up
		// in this account's store.
		Wait.until(() -> own.queryMessages(1, 2002).size() == 1);
		ListView classmateChat = (ListView) chatWithTeacher().findViewById(R.id.chat_list);
		assertEquals(1, classmateChat.getAdapter().getCount());
		assertEquals("作业收到了", ((TextView) classmateChat.getAdapter().getView(0, null, classmateChat)
				.findViewById(R.id.tv_chatcontent)).getText().toString());
	}

	@Test
	public void aVoiceRowPlaysItsUrlAndATapStopsIt() throws Exception {
		fetch();
		ListView list = (ListView) chatWithTeacher().findViewById(R.id.chat_list);
		// the bubble's id is its row
		View row = list.getAdapter().getView(2, null, list);
		PlayBubble bubble = (PlayBubble) row.findViewById(2);
		// Registers a 3000 ms duration with no preparation delay for the bubble's URL, so
		// Robolectric's media player can prepare that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bubble.getUrl()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Captures the shadow of each newly created player; the one-element array lets the lambda
		// assign it.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		ChatMsgViewAdapter adapter = (ChatMsgViewAdapter) list.getAdapter();
		bubble.performClick();
		// Playback starts asynchronously; the adapter's nowPlayBubble marks the bubble that is
		// playing.
		Wait.until(() -> adapter.nowPlayBubble == bubble);
		assertEquals(DataSource.toDataSource(bubble.getUrl()), player[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		bubble.performClick();
		// A second tap on the playing bubble releases the player, which ShadowMediaPlayer reports
		// as END.
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());

		// playing, its row is reused for a text message and keeps the id; the voice row made anew stops it
		bubble.performClick();
		ShadowMediaPlayer playing = player[0];
		Wait.until(() -> playing.getState() == ShadowMediaPlayer.State.STARTED);
		// Binds the text message of row 0 into the voice row's view, which keeps view id 2.
		list.getAdapter().getView(0, row, list);
		PlayBubble again = (PlayBubble) list.getAdapter().getView(2, null, list).findViewById(2);
		again.performClick();
		Wait.until(() -> adapter.nowPlayBubble == again);
		// Tapping the new bubble made for row 2 must release the earlier player before the new one
		// plays.
		assertEquals(ShadowMediaPlayer.State.END, playing.getState());
	}

	@Test
	public void aClassChatShowsEachSendersAvatarAndOpensOneWhoLeftTheClass() throws Exception {
		@SuppressWarnings("unchecked")
		List<JSONObject> inbox = (List<JSONObject>) Wait.server().accounts.get("student").data.get("messages");
		long now = System.currentTimeMillis();
		// two who have left the class: one with a photo, one without
		JSONObject zhou = new JSONObject().put("chatType", 2).put("dstId", 1).put("senderId", 2008).put("senderName", "周同学")
				.put("senderPhoto", "zhou.png").put("type", 1).put("content", "下课").put("datetime", String.valueOf(now - 60000));
		// A copy made through toString, so changing its fields leaves zhou as it is; sent 30
		// seconds after zhou.
		JSONObject zhao = new JSONObject(zhou.toString()).put("senderId", 2009).put("senderName", "赵同学")
				.put("senderPhoto", "").put("content", "再见").put("datetime", String.valueOf(now - 30000));
		inbox.add(zhou);
		inbox.add(zhao);
		// The finally block removes both seeded messages from the shared server inbox, even if the
		// wait fails, so later tests see the inbox as before.
		try {
			fetch();
			// Chat type 2 with id 1 is the class chat; both seeded messages must be stored.
			Wait.until(() -> db.queryMessages(2, 1).size() == 2);
		} finally {
			inbox.remove(zhou);
			inbox.remove(zhao);
		}
		Intent intent = new Intent(app, ChatActivity.class).putExtra("dstId", 1).putExtra("className", "公考一班")
				.putExtra("chatType", 2);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Child 0 is the laid-out first row, zhou's message, whose photo is loaded asynchronously.
		View row = list.getChildAt(0);
		ImageView head = (ImageView) row.findViewById(R.id.iv_userhead);
		// the photo replaces the default once loaded
		Wait.until(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.weidenglu);

		// the row reused for the one without a photo
		list.getAdapter().getView(1, row, list);
		assertEquals(R.drawable.weidenglu, shadowOf(head.getDrawable()).getCreatedFromResId());
		// The sender no longer belongs to the class, yet the tap still opens a chat with that
		// sender's id 2009 and name.
		head.performClick();
		Intent member = shadowOf(chat).getNextStartedActivity();
		assertEquals(2009, member.getIntExtra("dstId", 0));
		assertEquals("赵同学", member.getStringExtra("className"));
	}

	@Test
	public void chatInfoListsTheClassMembersWithTheAdminMark() throws Exception {
		fetch();
		// Built without extras; the activity lists the members from the store that fetch() filled.
		ChatInfoActivity info = Robolectric.buildActivity(ChatInfoActivity.class).setup().get();
		assertEquals("聊天信息", ((TextView) info.findViewById(R.id.header_title)).getText().toString());
		ListView list = (ListView) info.findViewById(R.id.member_list);
		// The same 3 members that fetch() waited for.
		assertEquals(3, list.getAdapter().getCount());
		View teacher = list.getAdapter().getView(1, null, list);
		assertEquals("王老师", ((TextView) teacher.findViewById(R.id.username)).getText().toString());
		// Only the teacher's row, index 1, shows the admin mark; row 0 hides it.
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.admin).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.admin).getVisibility());
	}
}
