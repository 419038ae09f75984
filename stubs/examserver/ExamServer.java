// Stand-in for the two servers the app calls, exam-portal.example and examserver.example, both
// over HTTPS only, for the tests and the start command only; not the real service. It keeps its
// state in memory for the life of the JVM: members, one exam, each member's answers and review
// marks.
package examserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamServer {

	public static final String EXAM_CODE = "KMC101";
	public static final String EXAM_NAME = "Anatomy Mock Test";
	static final long DURATION_MS = 60 * 60 * 1000;

	/** Members by id: first name, last name, email, password. Ids 1 to 20 are seeded. */
	public static final Map<String, String[]> members = new ConcurrentHashMap<>();
	/** Questions by exam code: id, number, text, image path, options A to E ("" where absent). */
	static final Map<String, List<String[]>> exams = new ConcurrentHashMap<>();
	/** Keyed "userId/questionId": the saved answer, and the questions marked for review. */
	public static final Map<String, String> answers = new ConcurrentHashMap<>();
	public static final Set<String> marked = ConcurrentHashMap.newKeySet();
	/** "userId/examId" of each exam ended, and each exam's first start in ms. */
	public static final Set<String> ended = ConcurrentHashMap.newKeySet();
	static final Map<String, Long> started = new ConcurrentHashMap<>();
	private static boolean running;

	static {
		for (int i = 1; i <= 20; i++) {
			members.put(String.valueOf(i), new String[] {"Member", "No" + i, "member" + i + "@example.com", "secret"});
		}
		exams.put(EXAM_CODE, Arrays.asList(
				new String[] {"11", "1", "Which is the longest bone of the body?", "", "Femur", "Tibia", "Humerus", "Fibula", ""},
				new String[] {"12", "2", "Which chamber pumps blood into the aorta?", "question.png",
						"Right atrium", "Right ventricle", "Left atrium", "Left ventricle", ""},
				new String[] {"13", "3", "How many pairs of cranial nerves are there?", "", "10", "11", "12", "13", "14"},
				new String[] {"14", "4", "The functional unit of the kidney is the", "", "Nephron", "Neuron", "Alveolus", "", ""}));
	}

	/** Starts HTTPS on 127.0.0.1:443 once; a port already taken means it runs. */
	public static synchronized void start() throws Exception {
		if (running) {
			return;
		}
		running = true;
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException e) {
			return;
		}
		char[] pass = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stubs/server.jks"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", ExamServer::handle);
		https.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		https.start();
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("api/")) {
				JSONObject in = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				body = api(path.substring(4), in).toString().getBytes(StandardCharsets.UTF_8);
			} else if (isImage(path)) {
				body = Files.readAllBytes(Paths.get("stubs", path));
			} else {
				status = 404;
				body = "Not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static boolean isImage(String path) {
		return !path.isEmpty() && exams.values().stream().flatMap(List::stream).anyMatch(q -> q[3].equals(path));
	}

	static JSONObject api(String call, JSONObject in) throws Exception {
		String user = in.optString("userId"), exam = in.optString("examId");
		String[] member = members.get(user);
		List<String[]> questions = exams.getOrDefault(exam, List.of());
		JSONObject out = new JSONObject();
		switch (call) {
			case "questionlist":
			case "questions":
				JSONArray list = new JSONArray();
				for (String[] q : questions) {
					JSONObject row = new JSONObject().put("id", q[0]).put("question_number", q[1]).put("question", q[2]);
					if (call.equals("questions")) {
						row.put("question_image", q[3]).put("subject_name", "Anatomy")
								.put("selected_option", answers.getOrDefault(user + "/" + q[0], ""))
								.put("review_status", String.valueOf(marked.contains(user + "/" + q[0])));
						for (int i = 0; i < 5; i++) {
							row.put("option_" + (char) ('a' + i), q[4 + i]);
						}
					}
					list.put(row);
				}
				return out.put("Question", list);
			case "startexam":
				long first = questions.isEmpty() ? System.currentTimeMillis() - DURATION_MS
						: started.computeIfAbsent(exam, e -> System.currentTimeMillis());
				return out.put("time-left", String.valueOf(Math.max(0, DURATION_MS - (System.currentTimeMillis() - first))));
			case "reviewcount":
				long count = questions.stream().filter(q -> marked.contains(user + "/" + q[0])).count();
				return out.put("Markforreview", new JSONArray().put(new JSONObject().put("count", String.valueOf(count))));
		}
		if (member == null) {
			return out.put("status", "failed").put("msg", "Member not found");
		}
		String msg;
		switch (call) {
			case "memberprofile":
				return out.put("User", new JSONArray().put(new JSONObject()
						.put("first_name", member[0]).put("last_name", member[1]).put("email", member[2])));
			case "updateprofile":
				member[0] = in.getString("firstname");
				member[1] = in.getString("lastname");
				member[2] = in.getString("EmailId");
				msg = "Profile updated successfully";
				break;
			case "resetpassword":
				if (!member[3].equals(in.getString("current_pwd"))) {
					return out.put("status", "failed").put("msg", "Current password is wrong");
				}
				member[3] = in.getString("new_pwd");
				msg = "Password changed successfully";
				break;
			case "removereview":
				marked.remove(user + "/" + in.getString("listId"));
				msg = "Question removed from review";
				break;
			case "updateanswer":
				String key = user + "/" + in.getString("questionId");
				msg = "Answer saved";
				if (!in.getString("answer").isEmpty()) {
					answers.put(key, in.getString("answer"));
				}
				if (in.getString("mark_for_review").equals("1")) {
					marked.add(key);
					msg = "Question marked for review";
				} else if (in.getString("mark_for_review").equals("2")) {
					marked.remove(key);
					msg = "Question removed from review";
				}
				if (in.getString("endexam").equals("1")) {
					ended.add(user + "/" + exam);
					msg = "Exam ended";
				}
				break;
			default:
				return out.put("status", "failed").put("msg", "Unknown call " + call);
		}
		return out.put("status", "success").put("msg", msg);
	}
}
