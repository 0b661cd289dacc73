/*
 * Each public method sends acc plus its own pairs through call and request. It then returns either
 * the raw bytes or text converted by text. The account is read once, when the instance is built,
 * so an instance made before login sends no acc field. Requests block for up to the connect and
 * read timeouts. Android rejects network access on the main thread, so these methods are called
 * from worker threads.
 */
package com.custom.util;

import android.content.Context;

import com.bracelet.db.Device;
import com.linktop.API.CSSResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 云服务器请求: 每个请求以表单 POST 到 ConstantParams.cloudUrl + "/" + 请求名, 带上当前登录账户 "acc";
 * 返回 HTTP 状态与内容, 连接失败时状态为 -1、内容为 null, 不抛异常
 */
public class HttpUtils {

	/**
	 * null when not logged in; request then leaves acc out.
	 */
	private final String account;

	private HttpUtils(Context context) {
		account = FilePreferenceStoreUtil.getInstance(context).getUsername();
	}

	public static HttpUtils newInstance(Context context) {
		return new HttpUtils(context);
	}

	/**
	 * 发送请求: keyValues 为 键,值,键,值...(值为 null 的跳过), GET 时放在网址后, POST 时作为表单内容
	 */
	static CSSResult<Integer, byte[]> request(String method, String url, String... keyValues) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// keyValues must have even length: with an odd count, keyValues[i + 1] goes past the
			// end and the exception is not caught. Example: ("did", "7", "key", null) gives did=7.
			for (int i = 0; i < keyValues.length; i += 2) {
				if (keyValues[i + 1] != null) {
					// Keys are appended as given and only values are URL-encoded; for example, a b
					// becomes a+b.
					form.append(form.length() == 0 ? "" : "&").append(keyValues[i]).append('=')
							.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
				}
			}
			boolean post = "POST".equals(method);
			// For GET the query is appended even when empty, which gives url plus "?".
			connection = (HttpURLConnection) new URL(post ? url : url + "?" + form).openConnection();
			// Ten seconds each for connecting and for reading. A timeout is an IOException and
			// ends as status -1.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod(method);
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			// This performs the exchange, so failures here also end as -1.
			int status = connection.getResponseCode();
			// Non-2xx replies are read from the error stream, which can be null, hence the check
			// below. Their body is still returned with the status.
			InputStream in = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			// Every HTTP status comes back with a non-null body, possibly empty. Callers decide
			// what counts as success, usually by comparing with 200.
			return new CSSResult<Integer, byte[]>(status, body.toByteArray());
		} catch (IOException e) {
			// Any IOException, whether from encoding, connecting, writing or reading, gives -1
			// with a null body.
			return new CSSResult<Integer, byte[]>(-1, null);
		} finally {
			if (connection != null) {
				// Runs both after success and after failure.
				connection.disconnect();
			}
		}
	}

	/** 内容按 UTF-8 转为文字 */
	static CSSResult<Integer, String> text(CSSResult<Integer, byte[]> result) {
		// The body is null only after a connection failure, and it stays null here.
		byte[] body = result.getResp();
		return new CSSResult<Integer, String>(result.getStatus(),
				body == null ? null : new String(body, StandardCharsets.UTF_8));
	}

	private CSSResult<Integer, byte[]> call(String path, String... keyValues) {
		// Puts acc first. For example, call("getDeviceInfo", "did", "7") posts acc, then did=7, to
		// cloudUrl + "/getDeviceInfo".
		String[] all = new String[keyValues.length + 2];
		all[0] = "acc";
		all[1] = account;
		System.arraycopy(keyValues, 0, all, 2, keyValues.length);
		return request("POST", ConstantParams.cloudUrl + "/" + path, all);
	}

	public CSSResult<Integer, Boolean> setAwardTarget(String did, String key, String tar) {
		// Only the status is used: the body is dropped, and the Boolean is true just for 200.
		int status = call("setAwardTarget", "did", did, "key", key, "tar", tar).getStatus();
		return new CSSResult<Integer, Boolean>(status, status == 200);
	}

	public CSSResult<Integer, byte[]> getAwardTarget(String did, String key) {
		return call("getAwardTarget", "did", did, "key", key);
	}

	public CSSResult<Integer, String> setBonusTop(String did, int top) {
		// The int is sent as text; for example, top 5 sends top=5.
		return text(call("setBonusTop", "did", did, "top", String.valueOf(top)));
	}

	public CSSResult<Integer, String> addBonus(String did, int count) {
		return text(call("addBonus", "did", did, "count", String.valueOf(count)));
	}

	public CSSResult<Integer, String> getBonusStat(String did) {
		return text(call("getBonusStat", "did", did));
	}

	public CSSResult<Integer, String> getFamilyMember(String did) {
		return text(call("getFamilyMember", "did", did));
	}

	public CSSResult<Integer, String> qr_view(String did) {
		return text(call("qr_view", "did", did));
	}

	public CSSResult<Integer, String> judgeSettingIOT(String qr) {
		return text(call("judgeSettingIOT", "qr", qr));
	}

	public CSSResult<Integer, String> setTimeFormat(String did, String format) {
		return text(call("setTimeFormat", "did", did, "format", format));
	}

	public CSSResult<Integer, String> deviceList() {
		return text(call("deviceList"));
	}

	public CSSResult<Integer, String> getDeviceInfo(String did) {
		return text(call("getDeviceInfo", "did", did));
	}

	public CSSResult<Integer, String> uploadDeviceInfo(Device dev) {
		// Null Device fields are left out of the form, not sent as empty values.
		return text(call("uploadDeviceInfo", "did", dev.getDevice_id(), "name", dev.getNameOfKid(),
				"birthday", dev.getBirthday(), "grade", dev.getGrade(), "receipt", dev.getReceipt(),
				"admin", dev.getAdmin(), "sim", dev.getSimCode(), "qr", dev.getQrCode()));
	}

	public CSSResult<Integer, byte[]> downloadHeadImage(String did) {
		// Left as raw bytes because DownloadImageRunnable decodes them as an image.
		return call("downloadHeadImage", "did", did);
	}

	public CSSResult<Integer, String> unbindDevice(String did) {
		return text(call("unbindDevice", "did", did));
	}

	public CSSResult<Integer, String> unfollowDevice(String did) {
		return text(call("unfollowDevice", "did", did));
	}

	public CSSResult<Integer, String> powerOff(String did) {
		return text(call("powerOff", "did", did));
	}
}
