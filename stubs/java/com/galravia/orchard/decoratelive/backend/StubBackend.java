/*
 * Stands in for the app's HTTP backend (the server behind DecorateSiteApplication.DOMAIN), which
 * can't be had. A small working server on 127.0.0.1 that keeps its data in memory and answers every
 * endpoint the app calls, with the keys, types and nesting its handlers read: users register and log
 * in, owners create, rename and remove sites and agree to applications, decorators apply and pin
 * their joined sites, managers release lives with photos, users comment, mark sites and send private
 * messages, and the notification flags are derived from that data. Uploaded images are kept and
 * served back at the URLs it hands out (url() + "/image/{id}/0/0/"; the login answers the id alone).
 *
 * Tests: StubBackend.start(0), point DecorateSiteApplication.DOMAIN at url(), stop() at the end.
 * By hand: java -cp <classes>:<android-all jar> com.galravia.orchard.decoratelive.backend.StubBackend [port]
 * (org.json is the Android one from android-all, as in the app.)
 */
package com.galravia.orchard.decoratelive.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubBackend {
	static final int PAGE_SIZE = 20;

	static class User { long id; String name, md5; Long logo; }
	static class Site { long id, ownerId; String name, company, room, type, way; Date time = new Date(); boolean removed; Set<Long> newLiveFor = new HashSet<Long>(); }
	static class Apply { long id, siteId, userId; String memo, siteMemo = ""; boolean agreed, ownerRead, agreeRead, top; }
	static class Live { long id, siteId, userId; String text; List<Long> images = new ArrayList<Long>(); Date time = new Date(); boolean display = true; }
	static class Reply { long id, liveId, userId; String text; Date time = new Date(); boolean display = true; }
	static class Mark { long id, userId, siteId; Date time = new Date(); boolean top; }
	static class Message { long id, from, to; String text; Date time = new Date(); boolean read; }

	/** A refusal the app shows to the user: answered as code 0 with this memo. */
	static class Refusal extends Exception {
		Refusal(String memo) { super(memo); }
	}

	interface Action { Object answer(Req r, Matcher m) throws Exception; }

	interface Json<T> { Object of(T t) throws Exception; }

	static class Route {
		final String method; final Pattern path; final Action action;
		Route(String method, String path, Action action) { this.method = method; this.path = Pattern.compile(path); this.action = action; }
	}

	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private long seq = 10000;
	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<Long, Site> sites = new LinkedHashMap<Long, Site>();
	private final Map<Long, Apply> applies = new LinkedHashMap<Long, Apply>();
	private final Map<Long, Live> lives = new LinkedHashMap<Long, Live>();
	private final Map<Long, Reply> replies = new LinkedHashMap<Long, Reply>();
	private final Map<Long, Mark> marks = new LinkedHashMap<Long, Mark>();
	private final Map<Long, Message> messages = new LinkedHashMap<Long, Message>();
	private final Map<Long, byte[]> images = new HashMap<Long, byte[]>();
	private final List<Route> routes = new ArrayList<Route>();
	private HttpServer server;

	public static StubBackend start(int port) throws IOException {
		StubBackend backend = new StubBackend();
		backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		backend.server.createContext("/", backend::handle);
		backend.server.start();
		return backend;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("StubBackend: " + backend.url());
		Thread.currentThread().join();
	}

	private StubBackend() {
		// 用户
		post("/register", (r, m) -> register(r));
		post("/login", (r, m) -> login(r));
		post("/setup/libauser/logo", (r, m) -> setupLogo(r));
		get("/image/(\\d+)/0/0/?", (r, m) -> images.get(id(m, 1)));
		// 工地
		get("/site/list", (r, m) -> result(page(newestFirst(sites.values(), s -> !s.removed), r), s -> siteJson(s, null)));
		get("/owner/(\\d+)/latest/site", (r, m) -> result(newestFirst(sites.values(), s -> !s.removed && s.ownerId == id(m, 1)), s -> siteJson(s, id(m, 1))));
		post("/site/create", (r, m) -> createSite(r));
		post("/site/name/modify", (r, m) -> { site(r.id("siteId")).name = r.get("modifyName"); return ok("保存成功"); });
		post("/site/remove", (r, m) -> { site(r.id("siteId")).removed = true; return ok("删除工地成功"); });
		// 申请加入工地
		post("/site/apply", (r, m) -> apply(r));
		get("/owner/(\\d+)/site/apply/list", (r, m) -> result(newestFirst(applies.values(), a -> isOwnerOf(id(m, 1), a)), this::applyJson));
		post("/site/apply/agree", (r, m) -> agree(r));
		get("/construction/(\\d+)/join/site/list", (r, m) -> result(page(joinedSites(id(m, 1)), r), this::joinJson));
		post("/apply/site/top", (r, m) -> { myApply(r, "applyUserId").top = true; return ok("置顶成功"); });
		post("/apply/site/cancel/top", (r, m) -> { myApply(r, "applyUserId").top = false; return ok("取消置顶"); });
		post("/setup/sitename/memo", (r, m) -> { apply(r.id("siteApplyId")).siteMemo = r.get("siteNameMemo"); return ok("保存成功"); });
		// 直播
		get("/site/(\\d+)/live/list", (r, m) -> liveList(site(id(m, 1)), r));
		post("/site/live/create", (r, m) -> createLive(r));
		post("/site/live/remove", (r, m) -> removeLive(r));
		// 评论
		get("/site/live/(\\d+)/reply/list", (r, m) -> replyList(live(id(m, 1)), r));
		post("/site/live/reply/create", (r, m) -> createReply(r));
		post("/site/live/reply/remove", (r, m) -> { reply(r.id("siteLiveReplyId")).display = false; return ok("删除成功"); });
		get("/my/(\\d+)/site/live/reply/list", (r, m) -> result(page(newestFirst(replies.values(), p -> p.display && p.userId == id(m, 1)), r), this::myReplyJson));
		// 收藏
		post("/site/mark", (r, m) -> mark(r));
		post("/site/mark/remove", (r, m) -> { marks.remove(myMark(r).id); return ok("取消收藏"); });
		post("/site/mark/top", (r, m) -> { myMark(r).top = true; return ok("置顶成功"); });
		post("/site/mark/cancel/top", (r, m) -> { myMark(r).top = false; return ok("取消置顶"); });
		get("/my/(\\d+)/site/mark/list", (r, m) -> result(page(markList(id(m, 1)), r), k -> markJson(k, id(m, 1))));
		// 私信
		get("/my/(\\d+)/private/information/list", (r, m) -> conversations(id(m, 1), r));
		get("/my/(\\d+)/senduser/(\\d+)/private/information/list", (r, m) -> conversation(id(m, 1), id(m, 2), r));
		post("/send/message", (r, m) -> sendMessage(r));
		post("/setup/new/private/toread", (r, m) -> readMessages(r.id("sendUserId"), r.id("acceptUserId")));
		// 通知标志
		get("/owner/(\\d+)/isexist/new/apply", (r, m) -> new JSONObject().put("existNewApply", flag(applies.values(), a -> isOwnerOf(id(m, 1), a) && !a.ownerRead)));
		get("/construction/(\\d+)/isexist/newagree/apply", (r, m) -> new JSONObject().put("code", flag(applies.values(), a -> a.userId == id(m, 1) && a.agreed && !a.agreeRead)));
		get("/user/(\\d+)/isexist/newlive", (r, m) -> new JSONObject()
				.put("ownerExistNewLive", flag(sites.values(), s -> !s.removed && s.ownerId == id(m, 1) && s.newLiveFor.contains(id(m, 1))))
				.put("constructionNewLive", flag(joinedSites(id(m, 1)), a -> !sites.get(a.siteId).removed && sites.get(a.siteId).newLiveFor.contains(id(m, 1)))));
		get("/my/(\\d+)/exist/new/private", (r, m) -> new JSONObject().put("code", flag(messages.values(), x -> x.to == id(m, 1) && !x.read)));
		post("/owner/site/apply/toread", (r, m) -> readApplies(r.id("userId")));
		post("/setup/newagree/toread", (r, m) -> { myApply(r, "applyUserId").agreeRead = true; return ok("成功"); });
		post("/setup/owner/newlive/toread", (r, m) -> { site(r.id("siteId")).newLiveFor.remove(r.id("userId")); return ok("成功"); });
		post("/setup/construction/newlive/toread", (r, m) -> { site(myApply(r, "userId").siteId).newLiveFor.remove(r.id("userId")); return ok("成功"); });
	}

	// ---------------------------------------------------------------- 用户

	private JSONObject register(Req r) throws Exception {
		String name = r.get("name"), password = r.get("password");
		if (name.isEmpty() || password.isEmpty()) throw new Refusal("帐号和密码不能为空");
		for (User u : users.values()) {
			if (u.name.equals(name)) throw new Refusal("该帐号已被注册");
		}
		User u = new User();
		u.id = ++seq;
		u.name = name;
		u.md5 = md5(password);
		users.put(u.id, u);
		return ok("注册成功").put("registerUserId", u.id).put("registerUserName", u.name);
	}

	private JSONObject login(Req r) throws Exception {
		for (User u : users.values()) {
			if (u.name.equals(r.get("userName")) && u.md5.equalsIgnoreCase(r.get("password"))) {
				// userLogo is the image id alone; auth.User builds the address from it.
				JSONObject result = new JSONObject().put("userId", u.id).put("userName", u.name).put("userLogo", nul(u.logo));
				return ok("登录成功").put("result", result);
			}
		}
		throw new Refusal("帐号或密码错误");
	}

	private JSONObject setupLogo(Req r) throws Exception {
		User u = users.get(r.id("userId"));
		byte[] image = r.files.get("logoImage");
		// UserFragment shows "message" when the code is not 1.
		if (u == null || image == null) return fail("上传失败").put("message", "上传失败");
		u.logo = store(image);
		return ok("上传成功").put("logoImageId", String.valueOf(u.logo));
	}

	// ---------------------------------------------------------------- 工地

	private JSONObject createSite(Req r) throws Exception {
		Site s = new Site();
		s.id = ++seq;
		s.ownerId = user(r.id("userId")).id;
		s.name = r.get("siteName");
		s.company = r.get("companyName");
		// room, type and way are optional: the app's release sends none of them
		s.room = r.params.get("decorateRoom");
		s.type = r.params.get("decorateType");
		s.way = r.params.get("decorateWay");
		sites.put(s.id, s);
		return ok("发布成功").put("siteId", s.id);
	}

	private JSONObject apply(Req r) throws Exception {
		Site s = sites.get(r.id("siteId"));
		if (s == null || s.removed) throw new Refusal("工地不存在");
		User u = user(r.id("userId"));
		if (s.ownerId == u.id) throw new Refusal("不能申请加入自己的工地");
		for (Apply a : applies.values()) {
			if (a.siteId == s.id && a.userId == u.id) throw new Refusal("已经申请过该工地");
		}
		Apply a = new Apply();
		a.id = ++seq;
		a.siteId = s.id;
		a.userId = u.id;
		a.memo = r.has("applyMemo") ? r.get("applyMemo") : "";
		applies.put(a.id, a);
		return ok("申请成功");
	}

	private JSONObject agree(Req r) throws Exception {
		Apply a = apply(r.id("siteApplyId"));
		if (!isOwnerOf(r.id("agreeUserId"), a)) throw new Refusal("只有业主可以批准申请");
		a.agreed = true;
		a.agreeRead = false;
		return ok("批准申请成功");
	}

	/** The user's agreed applications, pinned first, then the newest. */
	private List<Apply> joinedSites(long userId) {
		List<Apply> list = newestFirst(applies.values(), a -> a.agreed && a.userId == userId);
		List<Apply> pinned = list.stream().filter(a -> a.top).collect(Collectors.toList());
		list.removeAll(pinned);
		pinned.addAll(list);
		return pinned;
	}

	private JSONObject readApplies(long ownerId) throws Exception {
		for (Apply a : applies.values()) {
			if (isOwnerOf(ownerId, a)) a.ownerRead = true;
		}
		return ok("成功");
	}

	private boolean isOwnerOf(long userId, Apply a) {
		Site s = sites.get(a.siteId);
		return !s.removed && s.ownerId == userId;
	}

	/** The owner and the agreed decorators. */
	private List<Long> admins(Site s) {
		List<Long> admins = new ArrayList<Long>();
		admins.add(s.ownerId);
		for (Apply a : applies.values()) {
			if (a.siteId == s.id && a.agreed) admins.add(a.userId);
		}
		return admins;
	}

	private Object role(Site s, long userId) {
		if (s.ownerId == userId) return "业主";
		return admins(s).contains(userId) ? "施工方" : JSONObject.NULL;
	}

	// ---------------------------------------------------------------- 直播

	/** Lives oldest first; a manager (loginUserId among the admins) also gets removed ones. */
	private JSONObject liveList(Site s, Req r) throws Exception {
		List<Long> admins = admins(s);
		boolean manager = r.has("loginUserId") && admins.contains(r.id("loginUserId"));
		List<Live> list = filter(lives.values(), l -> l.siteId == s.id && (l.display || manager));
		return new JSONObject().put("siteName", s.name).put("decorateRoom", nul(s.room)).put("decorateType", nul(s.type))
				.put("decorateWay", nul(s.way)).put("companyName", s.company).put("adminUserIdList", new JSONArray(admins))
				.put("siteLiveItemList", array(page(list, r), this::liveJson));
	}

	private JSONObject createLive(Req r) throws Exception {
		Site s = site(r.id("siteId"));
		User u = user(r.id("userId"));
		List<Long> admins = admins(s);
		if (!admins.contains(u.id)) throw new Refusal("只有业主和施工方可以发布直播");
		Live l = new Live();
		l.id = ++seq;
		l.siteId = s.id;
		l.userId = u.id;
		l.text = r.get("description");
		for (int i = 1; i <= 3; i++) {
			if (r.files.containsKey("image" + i)) l.images.add(store(r.files.get("image" + i)));
		}
		lives.put(l.id, l);
		for (Long admin : admins) {
			if (admin != u.id) s.newLiveFor.add(admin);
		}
		return ok("发布成功").put("siteLiveId", l.id).put("roleName", role(s, u.id));
	}

	private JSONObject removeLive(Req r) throws Exception {
		Live l = live(r.id("siteLiveId"));
		if (!admins(sites.get(l.siteId)).contains(r.id("userId"))) throw new Refusal("没有删除权限");
		l.display = false;
		return ok("删除成功");
	}

	// ---------------------------------------------------------------- 评论

	/** Replies oldest first; a manager also gets removed ones. */
	private JSONObject replyList(Live l, Req r) throws Exception {
		List<Long> admins = admins(sites.get(l.siteId));
		boolean manager = r.has("loginUserId") && admins.contains(r.id("loginUserId"));
		List<Reply> list = filter(replies.values(), p -> p.liveId == l.id && (p.display || manager));
		return new JSONObject().put("siteLiveReplyItemVOList", array(page(list, r), this::replyJson)).put("adminUserIdList", new JSONArray(admins));
	}

	private JSONObject createReply(Req r) throws Exception {
		Live l = live(r.id("siteLiveId"));
		User u = user(r.id("userId"));
		if (r.get("replyContent").isEmpty()) throw new Refusal("评论内容不能为空");
		Reply p = new Reply();
		p.id = ++seq;
		p.liveId = l.id;
		p.userId = u.id;
		p.text = r.get("replyContent");
		replies.put(p.id, p);
		return ok("评论成功").put("replyItemVO", replyJson(p));
	}

	// ---------------------------------------------------------------- 收藏

	private JSONObject mark(Req r) throws Exception {
		User u = user(r.id("userId"));
		Site s = site(r.id("siteId"));
		for (Mark k : marks.values()) {
			if (k.userId == u.id && k.siteId == s.id) throw new Refusal("已经收藏过该工地");
		}
		Mark k = new Mark();
		k.id = ++seq;
		k.userId = u.id;
		k.siteId = s.id;
		marks.put(k.id, k);
		return ok("收藏成功");
	}

	/** The user's marks of sites not removed, pinned first, then the newest. */
	private List<Mark> markList(long userId) {
		List<Mark> list = newestFirst(marks.values(), k -> k.userId == userId && !sites.get(k.siteId).removed);
		List<Mark> pinned = list.stream().filter(k -> k.top).collect(Collectors.toList());
		list.removeAll(pinned);
		pinned.addAll(list);
		return pinned;
	}

	// ---------------------------------------------------------------- 私信

	/** One row per person I talk with: the newest message between us, newest conversation first. */
	private JSONObject conversations(long me, Req r) throws Exception {
		List<Message> latest = new ArrayList<Message>();
		Set<Long> seen = new HashSet<Long>();
		for (Message x : newestFirst(messages.values(), x -> x.from == me || x.to == me)) {
			if (seen.add(x.from == me ? x.to : x.from)) latest.add(x);
		}
		return result(page(latest, r), x -> {
			long other = x.from == me ? x.to : x.from;
			return messageJson(x, messages.values().stream().anyMatch(y -> y.from == other && y.to == me && !y.read));
		});
	}

	/** Messages between me and the other user, newest first. */
	private JSONObject conversation(long me, long other, Req r) throws Exception {
		List<Message> list = newestFirst(messages.values(), x -> (x.from == me && x.to == other) || (x.from == other && x.to == me));
		return result(page(list, r), x -> messageJson(x, x.to == me && !x.read));
	}

	private JSONObject sendMessage(Req r) throws Exception {
		User from = user(r.id("sendUserId")), to = user(r.id("acceptUserId"));
		if (from.id == to.id) throw new Refusal("不能给自己发信息");
		if (r.get("message").isEmpty()) throw new Refusal("请输入私信内容");
		Message x = new Message();
		x.id = ++seq;
		x.from = from.id;
		x.to = to.id;
		x.text = r.get("message");
		messages.put(x.id, x);
		return ok("发送成功");
	}

	private JSONObject readMessages(long from, long to) throws Exception {
		for (Message x : messages.values()) {
			if (x.from == from && x.to == to) x.read = true;
		}
		return ok("成功");
	}

	// ---------------------------------------------------------------- JSON the handlers read

	/** DecorateSite.valueOf; existNewLive tells whether the viewer has unread lives there. */
	private JSONObject siteJson(Site s, Long viewer) throws Exception {
		List<Live> shown = filter(lives.values(), l -> l.siteId == s.id && l.display);
		int pictures = 0;
		for (Live l : shown) pictures += l.images.size();
		Date latest = shown.isEmpty() ? s.time : shown.get(shown.size() - 1).time;
		return new JSONObject().put("siteId", s.id).put("siteName", s.name).put("decorateRoom", nul(s.room))
				.put("decorateType", nul(s.type)).put("decorateWay", nul(s.way)).put("companyName", s.company)
				.put("liveCount", shown.size()).put("pictureCount", pictures).put("createTime", time(s.time))
				.put("latestLiveTime", time(latest)).put("isDisplay", !s.removed)
				.put("existNewLive", viewer != null && s.newLiveFor.contains(viewer));
	}

	/** LoadDecorateSiteApplyHandler */
	private JSONObject applyJson(Apply a) throws Exception {
		User u = users.get(a.userId);
		return new JSONObject().put("siteApplyId", a.id).put("applyMemo", a.memo).put("isAgree", a.agreed)
				.put("applyUserName", u.name).put("applyUserLogo", logoUrl(u));
	}

	/** JoinDecorateSite.valueOf; the decorator's memo, when set, stands for the site name. */
	private JSONObject joinJson(Apply a) throws Exception {
		Site s = sites.get(a.siteId);
		return new JSONObject().put("siteApplyId", a.id).put("siteId", s.id).put("siteName", a.siteMemo.isEmpty() ? s.name : a.siteMemo)
				.put("display", !s.removed).put("existNewLive", s.newLiveFor.contains(a.userId)).put("read", a.agreeRead).put("top", a.top);
	}

	/** DecorateLive.valueOf */
	private JSONObject liveJson(Live l) throws Exception {
		User u = users.get(l.userId);
		JSONArray contentList = new JSONArray().put(new JSONObject().put("type", "text").put("content", l.text));
		for (Long image : l.images) contentList.put(new JSONObject().put("type", "image").put("content", imageUrl(image)));
		JSONObject userInfo = new JSONObject().put("userId", u.id).put("userName", u.name).put("userLogo", logoUrl(u))
				.put("roleName", role(sites.get(l.siteId), u.id));
		int replyCount = filter(replies.values(), p -> p.liveId == l.id && p.display).size();
		return new JSONObject().put("id", l.id).put("liveTime", time(l.time)).put("replyCount", replyCount)
				.put("display", l.display).put("contentList", contentList).put("userInfo", userInfo);
	}

	/** LoadCommentListHandler and CommentHandler; a user without a role has roleName null. */
	private JSONObject replyJson(Reply p) throws Exception {
		User u = users.get(p.userId);
		return new JSONObject().put("siteLiveReplyId", p.id).put("userId", u.id).put("userName", u.name).put("userLogo", logoUrl(u))
				.put("roleName", role(sites.get(lives.get(p.liveId).siteId), u.id)).put("replyContent", p.text)
				.put("display", p.display).put("replyTime", time(p.time));
	}

	/** LoadMyCommentListHandler */
	private JSONObject myReplyJson(Reply p) throws Exception {
		Site s = sites.get(lives.get(p.liveId).siteId);
		return new JSONObject().put("siteId", s.id).put("siteName", s.name).put("replyContent", p.text).put("replyTime", time(p.time));
	}

	/** LoadMarkListHandler */
	private JSONObject markJson(Mark k, long viewer) throws Exception {
		return new JSONObject().put("siteMarkId", k.id).put("markTime", time(k.time)).put("isTop", k.top)
				.put("siteVO", siteJson(sites.get(k.siteId), viewer));
	}

	/** LoadPrivateMessageHandler and LoadPrivateMessageUserHandler */
	private JSONObject messageJson(Message x, boolean existNewPrivate) throws Exception {
		User from = users.get(x.from), to = users.get(x.to);
		return new JSONObject().put("identifier", x.id).put("privateInformationId", Math.min(x.from, x.to) + "_" + Math.max(x.from, x.to))
				.put("sendUserId", from.id).put("sendUserName", from.name).put("sendUserLogo", logoUrl(from))
				.put("acceptUserId", to.id).put("acceptUserName", to.name).put("acceptUserLogo", logoUrl(to))
				.put("message", x.text).put("sendTime", time(x.time)).put("existNewPrivate", existNewPrivate);
	}

	// ---------------------------------------------------------------- helpers

	private User user(long id) throws Refusal {
		User u = users.get(id);
		if (u == null) throw new Refusal("用户不存在");
		return u;
	}

	private Site site(long id) throws Refusal {
		Site s = sites.get(id);
		if (s == null || s.removed) throw new Refusal("工地不存在");
		return s;
	}

	private Apply apply(long id) throws Refusal {
		Apply a = applies.get(id);
		if (a == null) throw new Refusal("申请不存在");
		return a;
	}

	/** The application siteApplyId, which must be the one of the user in the given parameter. */
	private Apply myApply(Req r, String userKey) throws Refusal {
		Apply a = apply(r.id("siteApplyId"));
		if (a.userId != r.id(userKey)) throw new Refusal("申请不存在");
		return a;
	}

	private Live live(long id) throws Refusal {
		Live l = lives.get(id);
		if (l == null) throw new Refusal("直播不存在");
		return l;
	}

	private Reply reply(long id) throws Refusal {
		Reply p = replies.get(id);
		if (p == null) throw new Refusal("评论不存在");
		return p;
	}

	private Mark myMark(Req r) throws Refusal {
		Mark k = marks.get(r.id("siteMarkId"));
		if (k == null || k.userId != r.id("userId")) throw new Refusal("收藏不存在");
		return k;
	}

	private long store(byte[] image) {
		long id = ++seq;
		images.put(id, image);
		return id;
	}

	private String imageUrl(long imageId) {
		return url() + "/image/" + imageId + "/0/0/";
	}

	private String logoUrl(User u) {
		return u.logo == null ? "" : imageUrl(u.logo);
	}

	private String time(Date date) {
		return timeFormat.format(date);
	}

	private static Object nul(Object value) {
		return value == null ? JSONObject.NULL : value;
	}

	private static JSONObject ok(String memo) {
		return answer(1, memo);
	}

	private static JSONObject fail(String memo) {
		return answer(0, memo);
	}

	/** Every POST answer: "code" (1 is success) and the "memo" the app shows otherwise. */
	private static JSONObject answer(int code, String memo) {
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("code", code);
		answer.put("memo", memo);
		return new JSONObject(answer);
	}

	/** 1 when any item passes the test, else 0: the flags the polling services read. */
	private static <T> int flag(Collection<T> items, Predicate<T> test) {
		return items.stream().anyMatch(test) ? 1 : 0;
	}

	private static <T> List<T> filter(Collection<T> items, Predicate<T> test) {
		return items.stream().filter(test).collect(Collectors.toList());
	}

	private static <T> List<T> newestFirst(Collection<T> items, Predicate<T> test) {
		List<T> list = filter(items, test);
		Collections.reverse(list);
		return list;
	}

	/** Page indexPage (from 1) of 20 rows. */
	private static <T> List<T> page(List<T> list, Req r) throws Refusal {
		int from = ((r.has("indexPage") ? (int) r.id("indexPage") : 1) - 1) * PAGE_SIZE;
		return from < 0 || from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}

	private static <T> JSONArray array(List<T> list, Json<T> json) throws Exception {
		JSONArray array = new JSONArray();
		for (T t : list) array.put(json.of(t));
		return array;
	}

	private static <T> JSONObject result(List<T> list, Json<T> json) throws Exception {
		return new JSONObject().put("result", array(list, json));
	}

	private static long id(Matcher m, int group) {
		return Long.parseLong(m.group(group));
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	// ---------------------------------------------------------------- HTTP

	private void get(String path, Action action) {
		routes.add(new Route("GET", path, action));
	}

	private void post(String path, Action action) {
		routes.add(new Route("POST", path, action));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			Req r = new Req(exchange);
			String path = exchange.getRequestURI().getPath();
			for (Route route : routes) {
				Matcher m = route.path.matcher(path);
				if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
					Object answer = answer(route, r, m);
					if (answer instanceof byte[]) {
						byte[] image = (byte[]) answer;
						boolean png = image.length > 1 && image[0] == (byte) 0x89 && image[1] == 'P';
						send(exchange, 200, image, png ? "image/png" : "image/jpeg");
						return;
					} else if (answer != null) {
						send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
						return;
					}
				}
			}
			send(exchange, 404, fail("接口不存在").toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
		} finally {
			exchange.close();
		}
	}

	private Object answer(Route route, Req r, Matcher m) {
		try {
			return route.action.answer(r, m);
		} catch (Refusal e) {
			return fail(e.getMessage());
		} catch (Exception e) {
			System.err.println("StubBackend: " + route.path + ": " + e);
			return fail("参数错误");
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	/** The parameters of a request: query string, form body or multipart body (file parts apart). */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(HttpExchange exchange) throws IOException {
			form(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else {
				form(new String(body, StandardCharsets.UTF_8));
			}
		}

		boolean has(String key) {
			return params.containsKey(key) && !params.get(key).isEmpty();
		}

		String get(String key) throws Refusal {
			if (!params.containsKey(key)) throw new Refusal("缺少参数：" + key);
			return params.get(key);
		}

		long id(String key) throws Refusal {
			try {
				return Long.parseLong(get(key));
			} catch (NumberFormatException e) {
				throw new Refusal("参数错误：" + key);
			}
		}

		private void form(String text) throws IOException {
			if (text == null || text.isEmpty()) return;
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
			int at = indexOf(body, delimiter, 0);
			while (at >= 0) {
				int start = at + delimiter.length;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
				if (next < 0) return;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
				Matcher m = name.matcher(head);
				if (m.find()) {
					if (head.contains("filename=")) {
						files.put(m.group(1), content);
					} else {
						params.put(m.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
				at = next;
			}
		}

		private static int indexOf(byte[] data, byte[] part, int from) {
			outer:
			for (int i = from; i <= data.length - part.length; i++) {
				for (int j = 0; j < part.length; j++) {
					if (data[i + j] != part[j]) continue outer;
				}
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toByteArray();
		}
	}
}
