/*
 * Serves a small HTTP API on the loopback address from in-memory maps of devices, their
 * account-to-relation families, head images and qr-to-sim entries, plus a static payments map that
 * every instance shares. start binds the server and routes every path to handle, while load (or
 * device, family and putImage) fills the state; all of these are synchronized on the instance, so
 * requests never interleave with each other or with loading. handle merges query and form-body
 * parameters, with body values replacing query values of the same name, then dispatches on the
 * path in answer. It writes the JSON string or image bytes with the status that error last stored
 * in the shared status field. In answer, a setter case with no return falls through to its getter,
 * so the reply shows the stored state, and powerOff and unbindDevice require acc to equal the
 * device's admin.
 */
package cloud;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Stand-in for the bracelet cloud and the payment service (not the real servers): HTTP on 127.0.0.1, state
 * in memory. Requests: "/" + HttpUtils method name, form or query parameters (acc = caller, did = device);
 * payment: "/ExpireDate?id=did". Run: java -cp target/classes cloud.CloudStandIn [port, 8080] [starting data]
 */
public class CloudStandIn implements HttpHandler {

	/** did -> EndTime, set only by recordPayment */
	static final Map<String, String> payments = newMap();
	private static final String[] RECORD = { "name", "birthday", "grade", "receipt", "admin", "sim", "qr" };

	private final Map<String, Map<String, String>> devices = newMap(), families = newMap();
	private final Map<String, byte[]> images = newMap();
	private final Map<String, String> iot = newMap();
	private HttpServer server;
	private int status;

	private static <V> Map<String, V> newMap() {
		return Collections.synchronizedMap(new LinkedHashMap<String, V>());
	}

	public static CloudStandIn start(int port) {
		CloudStandIn cloud = new CloudStandIn();
		try {
			cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		cloud.server.createContext("/", cloud);
		cloud.server.start();
		return cloud;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void recordPayment(String did, String endTime) {
		payments.put(did, endTime);
	}

	/** Live fields of a device; an unknown device becomes known. */
	public synchronized Map<String, String> device(String did) {
		if (!devices.containsKey(did)) {
			devices.put(did, CloudStandIn.<String> newMap());
			families.put(did, CloudStandIn.<String> newMap());
		}
		return devices.get(did);
	}

	/** Live account -> relation map of a device. */
	public synchronized Map<String, String> family(String did) {
		device(did);
		return families.get(did);
	}

	/** Sets the head image and bumps the device's receipt (a number) by one. */
	public synchronized void putImage(String did, byte[] image) {
		images.put(did, image);
		device(did).put("receipt", String.valueOf(number(device(did).get("receipt")) + 1));
	}

	/** Starting data, format described in stubs/cloud/cloud.properties. */
	public synchronized void load(Properties starting) {
		for (String name : starting.stringPropertyNames()) {
			String value = starting.getProperty(name), head = name.replaceAll("\\..*", ""), field = name.substring(head.length() + 1);
			if (head.equals("iot")) {
				iot.put(field, value);
			} else if (field.equals("family")) {
				for (String pair : value.split(",")) {
					String[] accountRelation = pair.split(":", 2);
					if (!pair.trim().isEmpty()) {
						family(head).put(accountRelation[0].trim(), accountRelation.length > 1 ? accountRelation[1].trim() : "");
					}
				}
				device(head);
			} else if (field.equals("image")) {
				try {
					images.put(head, Files.readAllBytes(Paths.get(value)));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				device(head);
			} else {
				device(head).put(field, value);
			}
		}
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
		for (String form : new String[] { exchange.getRequestURI().getRawQuery(), body.hasNext() ? body.next() : null }) {
			for (String pair : form == null ? new String[0] : form.split("&")) {
				String[] keyValue = pair.split("=", 2);
				params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
			}
		}
		status = 200;
		Object answer;
		try {
			answer = answer(exchange.getRequestURI().getPath().substring(1), params);
		} catch (NumberFormatException e) {
			answer = error(400, "not a number: " + e.getMessage());
		}
		byte[] bytes = answer instanceof byte[] ? (byte[]) answer : ((String) answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private Object answer(String path, Map<String, String> params) {
		String acc = params.get("acc"), did = params.get("did"), id = params.get("id");
		if (path.equals("ExpireDate")) {
			String code = id == null ? "502" : !devices.containsKey(id) ? "501" : payments.containsKey(id) ? "200" : "503";
			return "{\"status\":\"" + code + "\",\"id\":" + quote(id) + (code.equals("200") ? ",\"EndTime\":" + quote(payments.get(id))
					: ",\"desc\":" + quote(code.equals("502") ? "missing id" : code.equals("501") ? "unknown device" : "no record")) + "}";
		} else if (path.equals("judgeSettingIOT")) {
			String sim = iot.get(params.get("qr"));
			return sim == null ? "{\"state\":0}" : "{\"state\":1,\"no\":" + quote(sim) + "}";
		} else if (path.equals("deviceList")) {
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, Map<String, String>> family : families.entrySet()) {
				if (family.getValue().containsKey(acc)) {
					list.append(list.length() == 0 ? "" : ",").append(quote(family.getKey()));
				}
			}
			return "{\"list\":[" + list + "]}";
		}
		Map<String, String> device = devices.get(did), family = families.get(did), record = new LinkedHashMap<String, String>();
		if (device == null) {
			return error(404, "unknown device " + did);
		}
		String tarKey = "tar" + (params.get("key") == null ? "" : params.get("key"));
		if ((path.equals("powerOff") || path.equals("unbindDevice")) && (acc == null || !acc.equals(device.get("admin")))) {
			return error(403, "not the admin");
		}
		switch (path) { // a case without return goes on into the next one, which answers the stored state
		case "setAwardTarget":
			device.put(tarKey, params.get("tar"));
		case "getAwardTarget":
			return "{\"tar\":" + quote(device.get(tarKey)) + "}";
		case "setBonusTop":
			device.put("top", String.valueOf(Integer.parseInt(params.get("top"))));
			device.put("cur", "0");
		case "getBonusStat":
			return "{\"cur\":" + number(device.get("cur")) + ",\"top\":" + number(device.get("top")) + "}";
		case "addBonus":
			device.put("cur", String.valueOf(number(device.get("cur")) + Integer.parseInt(params.get("count"))));
			return answer("getBonusStat", params);
		case "getFamilyMember":
			return "{\"state\":\"0\",\"list\":" + object(family) + ",\"me\":" + quote(acc) + ",\"primary\":" + quote(device.get("admin")) + "}";
		case "qr_view":
			return device.get("qr") == null ? error(404, "no qr") : "{\"qr\":" + quote(device.get("qr")) + "}";
		case "setTimeFormat":
			String format = params.get("format");
			if (!"12".equals(format) && !"24".equals(format)) {
				return error(400, "format is 12 or 24");
			}
			device.put("timeFormat", format);
			return "{\"timeFormat\":" + quote(format) + "}";
		case "powerOff":
			device.put("poweroff", String.valueOf(number(device.get("poweroff")) + 1));
			return "{\"poweroff\":" + device.get("poweroff") + "}";
		case "unbindDevice":
			String unbound = object(family);
			family.clear();
			return "{\"unbound\":" + unbound + "}";
		case "unfollowDevice":
			return family.remove(acc) == null ? error(404, "not following") : "{\"list\":" + object(family) + "}";
		case "uploadDeviceInfo":
			for (String key : RECORD) {
				if (params.containsKey(key)) {
					device.put(key, params.get(key));
				}
			}
		case "getDeviceInfo":
			for (String key : RECORD) {
				if (device.get(key) != null) {
					record.put(key, device.get(key));
				}
			}
			return object(record);
		case "downloadHeadImage":
			return images.containsKey(did) ? images.get(did) : error(404, "no image");
		default:
			return error(404, "unknown request " + path);
		}
	}

	private String error(int code, String desc) {
		status = code;
		return "{\"error\":" + quote(desc) + "}";
	}

	private static int number(String value) {
		return value == null ? 0 : Integer.parseInt(value);
	}

	private static String object(Map<String, String> map) {
		StringBuilder json = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			json.append(json.length() == 0 ? "" : ",").append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
		}
		return "{" + json + "}";
	}

	/** JSON string, null written as "" */
	static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : (text == null ? "" : text).toCharArray()) {
			json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return json.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		Properties starting = new Properties();
		Reader reader = new InputStreamReader(new FileInputStream(args.length > 1 ? args[1] : "stubs/cloud/cloud.properties"), StandardCharsets.UTF_8);
		starting.load(reader);
		reader.close();
		CloudStandIn cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		cloud.load(starting);
		System.out.println("cloud stand-in on http://127.0.0.1:" + cloud.getPort() + " (kid.cloud.url, kid.payment.url)");
	}
}
