/*
 * Stub course server: class messages kept per account (a member's new messages, sending to a
 * member or to the class) and the members of the class.
 */
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MessageApi {

	/** The class: account id, name, photo, authority (1: admin). */
	private static final Object[][] MEMBERS = { { 2001, "student", "student", 0 }, { 2002, "王老师", "teacher", 1 },
			{ 2003, "李同学", "classmate", 0 } };

	static void register(CourseServer s) throws Exception {
		s.accounts.put("teacher", new CourseServer.Account("teacher", "123456", 2002));
		s.accounts.put("classmate", new CourseServer.Account("classmate", "123456", 2003));
		long now = System.currentTimeMillis();
		send(s, 2002, 1, 2001, 1, "同学你好，欢迎来到公考一班[\\1]", now - 20 * 60000);
		send(s, 2002, 1, 2001, 1, "有问题随时问我[\\12]", now - 18 * 60000);
		send(s, 2002, 1, 2001, 3, s.base + "voice/1.amr", now - 10 * 60000);
		// an empty AMR stream
		s.route("voice/1.amr", null, req -> {
			req.contentType = "audio/amr";
			return "#!AMR\n".getBytes();
		});

		// messages newer than "since" (ms)
		s.route("message.do", "getNewMessages", req -> {
			if (req.account == null) {
				return CourseServer.message(false, "notLogin");
			}
			long since = Long.parseLong(req.params.getOrDefault("since", "0"));
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject m : inbox(req.account)) {
				if (m.getLong("datetime") > since) {
					list.add(m);
				}
			}
			return CourseServer.resultList(list, list.size());
		});
		s.route("message.do", "sendMessage", req -> {
			if (req.account == null || member(req.account.accountId) == null) {
				return CourseServer.message(false, "notLogin");
			}
			long time = System.currentTimeMillis();
			send(s, req.account.accountId, req.intParam("chatType", 1), req.intParam("dstId", 0),
					req.intParam("type", 1), req.param("content"), time);
			return CourseServer.message(true, "success").put("datetime", String.valueOf(time));
		});
		s.route("message.do", "getClassMembers", req -> {
			if (req.account == null) {
				return CourseServer.message(false, "notLogin");
			}
			List<JSONObject> list = new ArrayList<>();
			for (int i = 0; member(req.account.accountId) != null && i < MEMBERS.length; i++) {
				list.add(member((Integer) MEMBERS[i][0]));
			}
			return CourseServer.resultList(list, list.size());
		});
	}

	private static JSONObject member(int id) throws Exception {
		for (Object[] m : MEMBERS) {
			if ((Integer) m[0] == id) {
				return new JSONObject().put("memberId", id).put("memberName", m[1]).put("memberPhoto", m[2] + ".png")
						.put("authority", m[3]);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static synchronized List<JSONObject> inbox(CourseServer.Account a) {
		return new ArrayList<>((List<JSONObject>) a.data.computeIfAbsent("messages", k -> new ArrayList<JSONObject>()));
	}

	/** chatType 1: to the member dstId; otherwise to the whole class dstId but the sender. */
	@SuppressWarnings("unchecked")
	private static synchronized void send(CourseServer s, int fromId, int chatType, int dstId, int type,
			String content, long time) throws Exception {
		JSONObject from = member(fromId);
		JSONObject m = new JSONObject().put("chatType", chatType).put("dstId", dstId).put("senderId", fromId)
				.put("senderName", from.get("memberName")).put("senderPhoto", from.get("memberPhoto"))
				.put("type", type).put("content", content).put("datetime", String.valueOf(time));
		for (CourseServer.Account a : s.accounts.values()) {
			boolean to = chatType == 1 ? a.accountId == dstId : a.accountId != fromId && member(a.accountId) != null;
			if (to) {
				((List<JSONObject>) a.data.computeIfAbsent("messages", k -> new ArrayList<JSONObject>())).add(m);
			}
		}
	}
}
