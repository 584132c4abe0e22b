/*
 * Stand-in for the campus clubs forum (port 8080, context /forum; the app writes "/forum//topic/...",
 * which StubServer reads as "/topic/..."): clubs (forums), who follows which, topics with their send
 * time, last reply time, essence and pinned flags and an optional picture (multipart upload, served
 * back with a thumbnail), posts (floors) and the replies under a post, paged from 0. Only a post's
 * author or the topic's author may delete a post, only the topic's author the topic: the delete
 * requests carry the requester (PostDto.userId, TopicDto.authorid). Seed: stubdata/forum.json; authors'
 * names and heads come from stubdata/users.json, the heads being pictures of the school server (the app
 * shows them at SERVER_URL + pic; ForumRoutes serves them there). State lives in memory.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ForumServer extends StubServer {

	public static final int PORT = 8080;
	/** Longest side of a topic picture's thumbnail. */
	private static final int THUMB = 120;

	/** Clubs by fid: fid, name, description. */
	final Map<Integer, JSONObject> forums = new LinkedHashMap<Integer, JSONObject>();
	/** "userId:fid" of each follow. */
	final Set<String> attentions = new HashSet<String>();
	/** Topics by tid: tid, fid, subject, content, author, authorid, createTime, replyTime, isTop, essence, attachments. */
	final Map<Integer, JSONObject> topics = new LinkedHashMap<Integer, JSONObject>();
	/** Posts by pid: pid, tid, fid, parentId (replies under a post), author, authorid, message, dateline, floor. */
	final Map<Integer, JSONObject> posts = new LinkedHashMap<Integer, JSONObject>();
	/** Users of the seed: name and head by userId. */
	final Map<Integer, JSONObject> users = new ConcurrentHashMap<Integer, JSONObject>();
	private int nextTid;
	private int nextPid;
	private int nextAid = 1;

	public ForumServer() {
		super("/forum");
		JSONObject seed = JSON.parseObject(data("forum.json"));
		for (Object o : JSON.parseArray(data("users.json"))) {
			JSONObject u = (JSONObject) o;
			users.put(u.getInteger("userId"), u);
		}
		byte[] icon = Base64.getDecoder().decode(seed.getString("iconPng"));
		for (Object o : seed.getJSONArray("forums")) {
			JSONObject f = (JSONObject) o;
			forums.put(f.getInteger("fid"), f);
			file("/icon/" + f.getInteger("fid") + ".png", icon);
		}
		for (Object o : seed.getJSONArray("attentions")) {
			JSONObject a = (JSONObject) o;
			attentions.add(a.getInteger("userId") + ":" + a.getInteger("fid"));
		}
		for (Object o : seed.getJSONArray("topics")) {
			JSONObject t = (JSONObject) o;
			t.put("createTime", date(t.getString("createTime")));
			t.put("replyTime", t.get("createTime"));
			t.put("author", userName(t.getInteger("authorid")));
			t.put("attachments", new JSONArray());
			topics.put(t.getInteger("tid"), t);
			nextTid = Math.max(nextTid, t.getInteger("tid"));
		}
		for (Object o : seed.getJSONArray("posts")) {
			JSONObject p = (JSONObject) o;
			JSONObject t = topics.get(p.getInteger("tid"));
			p.put("dateline", date(p.getString("dateline")));
			addPost(t, p);
			nextPid = Math.max(nextPid, p.getInteger("pid"));
		}

		route("/attention/list", req -> attentionList(req));
		route("/forum/njmu/noAttention", req -> noAttention(req));
		route("/attention/insert", req -> follow(req, true));
		route("/attention/del", req -> follow(req, false));
		route("/topic/njmu/list", req -> topicList(req));
		route("/topic/detail", req -> topicDetail(req));
		route("/topic/njmu/add", req -> addTopic(req));
		route("/topic/remove", req -> removeTopic(req));
		route("/post/njmu/list", req -> postList(req));
		route("/post/njmu/listPostChildren", req -> childList(req));
		route("/post/njmu/add", req -> addPost(req));
		route("/post/remove", req -> removePost(req));
	}

	private static Date date(String text) {
		try {
			return new SimpleDateFormat(TIME).parse(text);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(text, e);
		}
	}

	private String userName(Integer userId) {
		JSONObject u = users.get(userId);
		return u == null ? "" : u.getString("name");
	}

	/** The author's head: a path on the school server. */
	private String head(Integer userId) {
		JSONObject u = users.get(userId);
		return u == null || u.getString("head") == null ? "" : u.getString("head");
	}

	private int attentionCount(Integer fid) {
		int n = 0;
		for (String a : attentions) {
			if (a.endsWith(":" + fid)) {
				n++;
			}
		}
		return n;
	}

	private int threadCount(Integer fid) {
		int n = 0;
		for (JSONObject t : topics.values()) {
			if (t.getInteger("fid").equals(fid)) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- clubs

	private synchronized Object attentionList(Req req) {
		JSONArray out = new JSONArray();
		Integer userId = req.integer("userId");
		for (JSONObject f : forums.values()) {
			Integer fid = f.getInteger("fid");
			if (attentions.contains(userId + ":" + fid)) {
				JSONObject o = new JSONObject(true);
				o.put("fid", fid);
				o.put("forumName", f.getString("name"));
				o.put("forumIcon", url(req, "/icon/" + fid + ".png"));
				o.put("forumDesc", f.getString("description"));
				o.put("forumAttentions", attentionCount(fid));
				o.put("forumThreads", threadCount(fid));
				out.add(o);
			}
		}
		return ok(out);
	}

	private synchronized Object noAttention(Req req) {
		JSONArray out = new JSONArray();
		Integer userId = req.integer("userId");
		for (JSONObject f : forums.values()) {
			Integer fid = f.getInteger("fid");
			if (!attentions.contains(userId + ":" + fid)) {
				JSONObject o = new JSONObject(true);
				o.put("fid", fid);
				o.put("name", f.getString("name"));
				o.put("icon", url(req, "/icon/" + fid + ".png"));
				o.put("description", f.getString("description"));
				o.put("attentions", attentionCount(fid));
				o.put("threads", threadCount(fid));
				out.add(o);
			}
		}
		return ok(out);
	}

	private synchronized Object follow(Req req, boolean follow) {
		Integer fid = req.integer("fid");
		if (!forums.containsKey(fid)) {
			return fail("14001");
		}
		String key = req.integer("userId") + ":" + fid;
		if (follow && !attentions.add(key)) {
			return fail("14002");
		}
		if (!follow && !attentions.remove(key)) {
			return fail("14007");
		}
		return ok(new JSONArray());
	}

	// ---------------------------------------------------------------- topics

	/** Pinned topics first; then sort 1 by send time, 2 by last reply time, 4 essence topics by send time. */
	private synchronized Object topicList(Req req) {
		final int sort = req.integer("sort") == null ? 1 : req.integer("sort");
		Integer fid = req.integer("fid");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : topics.values()) {
			if (t.getInteger("fid").equals(fid) && (sort != 4 || t.getIntValue("essence") == 1)) {
				list.add(t);
			}
		}
		list.sort(Comparator.comparing((JSONObject t) -> -t.getIntValue("isTop"))
				.thenComparing(t -> t.getDate(sort == 2 ? "replyTime" : "createTime"), Comparator.reverseOrder()));
		JSONArray out = new JSONArray();
		for (JSONObject t : page(list, req)) {
			out.add(topicView(t, req));
		}
		return ok(out);
	}

	/** The page the request asks for: pageIndex from 0, pageSize rows (15 unless given). */
	private static <T> List<T> page(List<T> list, Req req) {
		int index = req.integer("pageIndex") == null ? 0 : req.integer("pageIndex");
		int size = req.integer("pageSize") == null ? 15 : req.integer("pageSize");
		return page(list, index, size);
	}

	private JSONObject topicView(JSONObject t, Req req) {
		JSONObject o = new JSONObject(true);
		for (String key : new String[] {"tid", "fid", "subject", "content", "author", "authorid", "createTime", "isTop"}) {
			o.put(key, t.get(key));
		}
		o.put("replies", floors(t.getInteger("tid")).size());
		o.put("pic", head(t.getInteger("authorid")));
		JSONArray attachments = new JSONArray();
		for (Object a : t.getJSONArray("attachments")) {
			JSONObject at = (JSONObject) a;
			JSONObject v = new JSONObject(true);
			v.put("aid", at.get("aid"));
			v.put("tid", t.get("tid"));
			v.put("attachment", url(req, at.getString("path")));
			v.put("attachmentShort", url(req, at.getString("shortPath")));
			v.put("shortSize", at.getString("shortSize"));
			attachments.add(v);
		}
		o.put("attachmentDtos", attachments);
		return o;
	}

	private synchronized Object topicDetail(Req req) {
		JSONObject t = topics.get(req.integer("tid"));
		return t == null ? fail("14003") : ok(list(topicView(t, req)));
	}

	/** Multipart: uploadParam is the TopicDto, the optional part the picture. */
	private synchronized Object addTopic(Req req) throws Exception {
		Integer fid = req.integer("fid");
		if (!forums.containsKey(fid)) {
			return fail("14001");
		}
		if (blank(req.str("subject")) || blank(req.str("content"))) {
			return fail("14006");
		}
		JSONObject t = new JSONObject(true);
		t.put("tid", ++nextTid);
		t.put("fid", fid);
		t.put("subject", req.str("subject"));
		t.put("content", req.str("content"));
		t.put("author", req.str("author"));
		t.put("authorid", req.integer("authorid"));
		t.put("createTime", new Date());
		t.put("replyTime", t.get("createTime"));
		t.put("isTop", 0);
		t.put("essence", 0);
		JSONArray attachments = new JSONArray();
		for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
			attachments.add(storePicture(t.getInteger("tid"), req.fileNames.get(file.getKey()), file.getValue()));
		}
		t.put("attachments", attachments);
		topics.put(t.getInteger("tid"), t);
		return ok(new JSONArray());
	}

	/** Keeps the picture and a thumbnail of at most THUMB pixels a side; shortSize is the thumbnail's "w,h". */
	private JSONObject storePicture(int tid, String fileName, byte[] data) throws Exception {
		int aid = nextAid++;
		String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		JSONObject a = new JSONObject(true);
		a.put("aid", aid);
		a.put("path", "/attachment/" + tid + "/" + aid + ext);
		file(a.getString("path"), data);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
		if (image == null) {
			a.put("shortPath", a.getString("path"));
			a.put("shortSize", "");
			return a;
		}
		double scale = Math.min(1.0, (double) THUMB / Math.max(image.getWidth(), image.getHeight()));
		int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
		BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		thumb.getGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(thumb, "png", out);
		a.put("shortPath", "/attachment/" + tid + "/" + aid + "_short.png");
		a.put("shortSize", w + "," + h);
		file(a.getString("shortPath"), out.toByteArray());
		return a;
	}

	/** Only the topic's author (authorid of the request) removes it, with its posts. */
	private synchronized Object removeTopic(Req req) {
		JSONObject t = topics.get(req.integer("tid"));
		if (t == null) {
			return fail("14003");
		}
		if (!t.getInteger("authorid").equals(req.integer("authorid"))) {
			return fail("14005");
		}
		topics.remove(t.getInteger("tid"));
		posts.values().removeIf(p -> p.getInteger("tid").equals(t.getInteger("tid")));
		return ok(new JSONArray());
	}

	// ---------------------------------------------------------------- posts

	/** A topic's posts (not the replies under them) by floor. */
	private List<JSONObject> floors(Integer tid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : posts.values()) {
			if (p.getInteger("tid").equals(tid) && p.getInteger("parentId") == null) {
				list.add(p);
			}
		}
		list.sort(Comparator.comparing((JSONObject p) -> p.getInteger("floor")));
		return list;
	}

	/** The replies under a post, oldest first. */
	private List<JSONObject> children(Integer pid) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : posts.values()) {
			if (pid.equals(p.getInteger("parentId"))) {
				list.add(p);
			}
		}
		list.sort(Comparator.comparing((JSONObject p) -> p.getDate("dateline")));
		return list;
	}

	private JSONObject postView(JSONObject p, JSONObject topic) {
		JSONObject o = new JSONObject(true);
		for (String key : new String[] {"pid", "fid", "tid", "parentId", "author", "authorid", "message", "dateline", "floor"}) {
			o.put(key, p.get(key));
		}
		o.put("pic", head(p.getInteger("authorid")));
		o.put("topicAuthorid", topic.getInteger("authorid"));
		return o;
	}

	/** Posts of a topic by floor, paged, each with its reply count and its first two replies. */
	private synchronized Object postList(Req req) {
		JSONObject topic = topics.get(req.integer("tid"));
		if (topic == null) {
			return fail("14003");
		}
		JSONArray out = new JSONArray();
		for (JSONObject p : page(floors(topic.getInteger("tid")), req)) {
			JSONObject o = postView(p, topic);
			List<JSONObject> children = children(p.getInteger("pid"));
			JSONArray inline = new JSONArray();
			for (JSONObject c : children.subList(0, Math.min(2, children.size()))) {
				inline.add(postView(c, topic));
			}
			o.put("childrenNum", children.size());
			o.put("children", inline);
			out.add(o);
		}
		return ok(out);
	}

	private synchronized Object childList(Req req) {
		JSONObject parent = posts.get(req.integer("pid"));
		if (parent == null) {
			return fail("14004");
		}
		JSONObject topic = topics.get(parent.getInteger("tid"));
		JSONArray out = new JSONArray();
		for (JSONObject c : children(parent.getInteger("pid"))) {
			out.add(postView(c, topic));
		}
		return ok(out);
	}

	/** Multipart: uploadParam is the PostDto; with parentId it is a reply under that post, else a new floor. */
	private synchronized Object addPost(Req req) {
		JSONObject topic = topics.get(req.integer("tid"));
		if (topic == null) {
			return fail("14003");
		}
		if (blank(req.str("message"))) {
			return fail("14006");
		}
		Integer parentId = req.integer("parentId");
		if (parentId != null && !posts.containsKey(parentId)) {
			return fail("14004");
		}
		JSONObject p = new JSONObject(true);
		p.put("pid", ++nextPid);
		p.put("tid", topic.getInteger("tid"));
		p.put("parentId", parentId);
		p.put("authorid", req.integer("authorid"));
		p.put("author", req.str("author"));
		p.put("message", req.str("message"));
		p.put("dateline", new Date());
		addPost(topic, p);
		return ok(new JSONArray());
	}

	/** Stores a post: the next floor for a post of the topic; any post moves the topic's reply time. */
	private void addPost(JSONObject topic, JSONObject p) {
		p.put("fid", topic.getInteger("fid"));
		if (p.getString("author") == null) {
			p.put("author", userName(p.getInteger("authorid")));
		}
		if (p.getInteger("parentId") == null) {
			List<JSONObject> floors = floors(topic.getInteger("tid"));
			p.put("floor", floors.isEmpty() ? 1 : floors.get(floors.size() - 1).getInteger("floor") + 1);
		}
		posts.put(p.getInteger("pid"), p);
		if (p.getDate("dateline").after(topic.getDate("replyTime"))) {
			topic.put("replyTime", p.getDate("dateline"));
		}
	}

	/** The post's author or the topic's author (userId of the request) removes a post with the replies under it. */
	private synchronized Object removePost(Req req) {
		JSONObject p = posts.get(req.integer("pid"));
		if (p == null) {
			return fail("14004");
		}
		Integer userId = req.integer("userId");
		JSONObject topic = topics.get(p.getInteger("tid"));
		if (userId == null || !userId.equals(p.getInteger("authorid")) && !userId.equals(topic.getInteger("authorid"))) {
			return fail("14005");
		}
		posts.remove(p.getInteger("pid"));
		posts.values().removeIf(c -> p.getInteger("pid").equals(c.getInteger("parentId")));
		return ok(new JSONArray());
	}

	public static void main(String[] args) throws Exception {
		new ForumServer().start(PORT);
		System.out.println("forum on " + host() + ":" + PORT + "/forum");
	}
}
