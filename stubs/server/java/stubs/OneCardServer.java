/*
 * Stand-in for the campus one-card service (port 8070): /Api/Account/SignInAndGetUser signs a card
 * holder in (unified sign-in, signType "UIAS", with the school account and password) and hands out a
 * token; /Api/Account/IsSignIn tells whether a token (iPlanetDirectoryPro) is signed in. Answers are
 * {"success":..,"msg":..} without the school server's envelope; on success msg is the token.
 * Card holders are seeded from stubs/server/data/stubdata/onecard.json; tokens live in memory.
 * While "unavailable" is set (as during maintenance) it answers with an empty body; "listening" set to false
 * stops it listening (as when the service is down), true starts it again. Tests, in whichever Robolectric
 * sandbox they run, reach the running service's tokens, that flag and that switch in System.getProperties().
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public class OneCardServer extends StubServer {

	public static final int PORT = 8070;

	/** Card holders by account. */
	public final Map<String, JSONObject> holders = new ConcurrentHashMap<String, JSONObject>();
	/** Signed-in tokens and their accounts. */
	public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	public final AtomicBoolean unavailable = new AtomicBoolean();

	public static final String TOKENS = "stubs.onecard.tokens";
	public static final String UNAVAILABLE = "stubs.onecard.unavailable";
	public static final String LISTENING = "stubs.onecard.listening";

	public OneCardServer() {
		super("");
		for (Object o : JSON.parseObject(data("onecard.json")).getJSONArray("cardHolders")) {
			JSONObject h = (JSONObject) o;
			holders.put(h.getString("account"), h);
		}
		route("/Api/Account/SignInAndGetUser", req -> {
			if (unavailable.get()) {
				return "";
			}
			if (!"UIAS".equals(req.str("signType"))) {
				return answer(false, "不支持的登录方式");
			}
			JSONObject h = holders.get(String.valueOf(req.str("account")));
			if (h == null || !h.getString("password").equals(req.str("password"))) {
				return answer(false, "用户名或密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, h.getString("account"));
			return answer(true, token);
		});
		route("/Api/Account/IsSignIn", req -> {
			if (unavailable.get()) {
				return "";
			}
			String account = tokens.get(String.valueOf(req.str("iPlanetDirectoryPro")));
			return account == null ? answer(false, "未登录") : answer(true, account);
		});
	}

	@Override
	public StubServer start(int port) throws IOException {
		super.start(port);
		System.getProperties().put(TOKENS, tokens);
		System.getProperties().put(UNAVAILABLE, unavailable);
		System.getProperties().put(LISTENING, (Consumer<Boolean>) this::listening);
		return this;
	}

	private void listening(boolean on) {
		try {
			if (on) {
				start(PORT);
			} else {
				stop();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static JSONObject answer(boolean success, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("success", success);
		o.put("msg", msg);
		return o;
	}

	public static void main(String[] args) throws Exception {
		new OneCardServer().start(PORT);
		System.out.println("one-card service on " + host() + ":" + PORT);
	}
}
