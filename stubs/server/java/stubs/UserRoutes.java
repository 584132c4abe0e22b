/*
 * Stand-in routes of the school server: login (with the staff mail page its answer names), register
 * (and its agreement page), user detail, password change, message reminder and privacy settings,
 * feedback, the update check with the apk and QR image it names, crash log.
 */
package stubs;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class UserRoutes {

	public static void register(final SchoolServer s) {
		s.route("/ul/login/new2", req -> {
			JSONObject u = s.userByAccount(String.valueOf(req.str("account")));
			if (u == null) {
				return StubServer.fail("1001");
			}
			if (!u.getString("passwd").equals(req.str("passwd"))) {
				return StubServer.fail("1002");
			}
			JSONObject view = SchoolServer.view(u);
			if (view.getString("mailUrl") != null) {
				// the mail page lives on this server: an address the app reached it by
				view.put("mailUrl", s.url(req, view.getString("mailUrl")));
			}
			List<JSONObject> poslulant = new ArrayList<JSONObject>();
			for (JSONObject v : s.usersWhere("volunteer", "1")) {
				poslulant.add(SchoolServer.view(v));
			}
			view.put("poslulant", poslulant);
			return StubServer.ok(StubServer.list(view));
		});
		s.route("/user/register/new", req -> {
			String account = req.str("account");
			if (account == null || account.isEmpty() || req.str("passwd") == null) {
				return StubServer.fail("1003");
			}
			if (s.userByAccount(account) != null) {
				return StubServer.fail("1004");
			}
			JSONObject u = new JSONObject(true);
			u.putAll(req.params);
			u.remove("deviceId");
			u.put("userId", s.nextUserId.getAndIncrement());
			if (u.getString("registerType") == null) {
				u.put("registerType", "1");
			}
			if (u.getString("roleType") == null) {
				u.put("roleType", "3");
			}
			s.users.put(u.getInteger("userId"), u);
			return StubServer.ok(StubServer.list(SchoolServer.view(u)));
		});
		s.route("/user/info/detail", req -> {
			JSONObject u = s.user(req.integer("userId"));
			return u == null ? StubServer.fail("1001") : StubServer.ok(StubServer.list(SchoolServer.view(u)));
		});
		s.route("/pages/mail.html", req -> "<html><head><meta charset=\"UTF-8\"><title>办公邮箱</title></head><body>收件箱</body></html>");
		s.route("/pages/license.html", req -> "<html><head><meta charset=\"UTF-8\"><title>用户协议</title></head><body>"
				+ "<h3>用户协议</h3><p>注册即表示您同意按学校的规定使用本客户端，并对所填写信息的真实性负责。</p></body></html>");
		s.route("/user/update/passwd/new", req -> {
			JSONObject u = s.user(req.integer("userId"));
			if (u == null) {
				u = s.userByAccount(String.valueOf(req.str("account")));
			}
			if (u == null) {
				return StubServer.fail("1001");
			}
			if (!u.getString("passwd").equals(req.str("oldpasswd"))) {
				return StubServer.fail("1005");
			}
			if (req.str("newpasswd") == null || req.str("newpasswd").isEmpty()) {
				return StubServer.fail("1003");
			}
			u.put("passwd", req.str("newpasswd"));
			return StubServer.ok(StubServer.list());
		});
		s.route("/msgRemind/list", req -> settingsOf(s.msgReminds, req));
		s.route("/msgRemind/updateORinsert", req -> saveSettings(s, s.msgReminds, req));
		s.route("/privacySettings/list", req -> settingsOf(s.privacySettings, req));
		s.route("/privacySettings/updateORinsert", req -> saveSettings(s, s.privacySettings, req));
		s.route("/sys/common/app/suggest", req -> {
			if (StubServer.blank(req.str("content"))) {
				return StubServer.fail("1006");
			}
			JSONObject o = new JSONObject(true);
			o.putAll(req.params);
			o.put("createTime", new Date());
			s.suggestions.add(o);
			return StubServer.ok(StubServer.list());
		});
		s.route("/sys/common/app/update/new", req -> {
			JSONObject o = new JSONObject(true);
			o.putAll(s.release);
			o.put("apkUrl", s.url(req, "/apk/njmu.apk"));
			o.put("prcodePath", s.url(req, "/pages/qrcode.png"));
			o.put("shareContent", s.release.getString("shareContent") + o.getString("apkUrl"));
			return StubServer.ok(StubServer.list(o));
		});
		s.route("/apk/njmu.apk", req -> {
			// An apk is a zip: this one carries the release it stands for.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("assets/release.json"));
				zip.write(s.release.toJSONString().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return out.toByteArray();
		});
		s.route("/pages/qrcode.png", req -> {
			// A 21x21 module pattern standing in for the download link's QR code.
			BufferedImage img = new BufferedImage(84, 84, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 84; x++) {
				for (int y = 0; y < 84; y++) {
					boolean dark = ((x / 4) * 7 + (y / 4) * 3) % 5 < 2;
					img.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		});
		s.route("/sys/common/app/crash/log", req -> {
			s.crashLogs.add(req.params);
			return StubServer.ok(StubServer.list());
		});
	}

	/** A user's saved settings as a one-item list, or an empty list when the user saved none. */
	private static Object settingsOf(java.util.Map<Integer, JSONObject> store, StubServer.Req req) {
		JSONObject saved = req.integer("userId") == null ? null : store.get(req.integer("userId"));
		return saved == null ? StubServer.ok(StubServer.list()) : StubServer.ok(StubServer.list(saved));
	}

	private static Object saveSettings(SchoolServer s, java.util.Map<Integer, JSONObject> store, StubServer.Req req) {
		if (s.user(req.integer("userId")) == null) {
			return StubServer.fail("1001");
		}
		JSONObject o = new JSONObject(true);
		o.putAll(req.params);
		o.put("updateTime", new Date());
		store.put(req.integer("userId"), o);
		return StubServer.ok(StubServer.list(o));
	}
}
