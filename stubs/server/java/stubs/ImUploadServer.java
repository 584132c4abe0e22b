/*
 * Stand-in for the IM upload/static server, port 9081: POST /upload takes the chat's multipart upload (a
 * picture in part "im_up_file", or a voice in part "im_up_voice" with its "duration"), keeps the file in
 * memory and answers {"success":true,"fileUrl":"<path>"}; GET /<path> serves the file back.
 */
package stubs;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class ImUploadServer extends StubServer {

	public static final int PORT = 9081;

	private final AtomicInteger next = new AtomicInteger(1);

	public ImUploadServer() {
		super("");
		route("/upload", req -> {
			String part = req.files.containsKey("im_up_voice") ? "im_up_voice" : "im_up_file";
			byte[] data = req.files.get(part);
			JSONObject answer = new JSONObject(true);
			if (data == null || data.length == 0) {
				answer.put("success", false);
				return answer;
			}
			String name = req.fileNames.get(part);
			String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
			String fileUrl = (part.equals("im_up_voice") ? "voice/" : "picture/")
					+ new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + next.getAndIncrement() + ext;
			file("/" + fileUrl, data);
			answer.put("success", true);
			answer.put("fileUrl", fileUrl);
			if (part.equals("im_up_voice")) {
				answer.put("duration", req.str("duration"));
			}
			return answer;
		});
	}

	public static void main(String[] args) throws Exception {
		new ImUploadServer().start(PORT);
		System.out.println("IM upload/static server on " + host() + ":" + PORT);
	}
}
