/*
 * Robolectric tests that send requests through AppController to the test server and check what
 * reaches the UI handler registered under the request's what code, and what AppModel keeps. login
 * registers a RecordingHandler for code 1000, sends the login request and returns the first
 * message the handler gets. The tests cover a successful login, a wrong password, malformed
 * bus-time answers and a refused connection.
 */
package com.beltanex.njmu.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Message;

import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.njmu.TestSupport;
import com.beltanex.njmu.domain.UserDto;
import com.beltanex.njmu.model.AppModel;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppControllerLoginTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServers();
		AppModel.setUserDto(null);
	}

	private Message login(String account, String passwd) {
		UserDto dto = new UserDto();
		dto.setAccount(account);
		dto.setPasswd(passwd);
		HttpRequestParam param = new HttpRequestParam();
		param.setUrl("/ul/login/new2");
		param.setWhat(1000);
		param.setParams(dto);
		TestSupport.RecordingHandler handler = new TestSupport.RecordingHandler();
		// The handler must be registered before the request is sent so the answer has somewhere to
		// go.
		AppController.setUIHandler(1000, handler);
		AppController.sendRequest(param);
		return handler.await();
	}

	@Test
	public void loginStoresTheUserAndReachesTheHandler() {
		Message msg = login("teacher", "123456");
		assertEquals(1000, msg.what);
		assertEquals(1000, ((HttpResponseEntity) msg.obj).getRequestParam().getWhat());
		assertEquals("teacher", AppModel.getUserDto().getAccount());
		assertEquals("王老师", AppModel.getUserDto().getName());
		assertEquals("123456", AppModel.getUserDto().getPasswd());
		assertEquals("1", AppModel.getRoleType());
	}

	@Test
	public void wrongPasswordReachesTheHandlerAsAnError() {
		Message msg = login("teacher", "wrong");
		// An error comes back as what -404, with the original what 1000 in arg2 and the server's
		// error code in obj.
		assertEquals(-404, msg.what);
		assertEquals(1000, msg.arg2);
		assertEquals("1002", msg.obj);
		assertNull(AppModel.getUserDto());
	}

	@Test
	public void busTimesThatParseToNoListOrLackADestinationLeaveTheControllerAlive() {
		// initMe must run before mController is used directly.
		AppController.initMe(com.beltanex.njmu.application.DataApplication.application);
		// Two malformed answers: text that is not JSON, and a list item without a destination.
		for (String items : new String[] { "not json", "[{\"startTime\":\"07:00\"}]" }) {
			HttpResponseEntity answer = new HttpResponseEntity();
			answer.setSuccess(true);
			answer.setItems(items);
			HttpRequestParam param = new HttpRequestParam();
			param.setUrl("/sys/common/schoolbus/list");
			param.setWhat(1001);
			answer.setRequestParam(param);
			// Both answers are handed straight to handleMessage, which must still return true.
			assertEquals(true, AppController.mController.handleMessage(Message.obtain(null, 1001, answer)));
		}
	}

	@Test
	public void refusedConnectionReachesTheHandlerAsRefused() throws Exception {
		int port;
		// Binding port 0 gets a free port, and closing it leaves a port that nothing listens on,
		// so the connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		Message msg = TestSupport.send("http://127.0.0.1:" + port + "/activeschool/ul/login/new2", 1000, new UserDto());
		// A refused connection is reported as -1002, again with the original what in arg2.
		assertEquals(-1002, msg.what);
		assertEquals(1000, msg.arg2);
	}
}
