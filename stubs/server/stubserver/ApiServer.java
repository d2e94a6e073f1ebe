/*
 * A stand-in for the app's API server (the real one can't be had): in-memory, on MockWebServer,
 * for tests and for running the app locally (main). One per JVM; routes answer under both
 * /api/ and /kemiapi/, the web socket at /socket/ws/{courseId}. Courses come from courses.json.
 */
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.*;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import okhttp3.*;
import okhttp3.mockwebserver.*;
import okhttp3.mockwebserver.Dispatcher;

public final class ApiServer {
  static final class Kpoint { int kpointId; String name; }
  static final class Topic { String question; List<String> options; String answer; }
  static final class Course {
    int courseId, pageViewcount, liveStatus; long startInSeconds; List<Kpoint> kpoints; List<Topic> topics;
  }
  static final class Data { List<Course> courses; }
  static final class User {
    final int id; final String mobile; String password; int watches;
    User(int i, String m, String pw) { id = i; mobile = m; password = pw; }
  }

  private static final Gson GSON = new Gson();
  private static final Map<String, Course> COURSES = new HashMap<>();
  static {
    try (Reader r = new InputStreamReader(
        ApiServer.class.getResourceAsStream("/stubserver/courses.json"), UTF_8)) {
      for (Course c : GSON.fromJson(r, Data.class).courses) COURSES.put("" + c.courseId, c);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  // State; guarded by the class lock (handle and codeFor are synchronized).
  private static final Map<String, User> users = new HashMap<>(); // by mobile
  private static final Map<String, String> codes = new HashMap<>(); // mobile -> code
  private static final Map<String, User> tokens = new HashMap<>();
  private static final Random random = new Random();
  private static final Map<String, Set<WebSocket>> rooms = new ConcurrentHashMap<>();
  private static volatile MockWebServer server;

  private ApiServer() {}

  /** Starts it on the port (0 = any free one) with empty state, stopping any previous one. */
  public static void start(int port) {
    stop();
    synchronized (ApiServer.class) {
      users.clear(); codes.clear(); tokens.clear(); rooms.clear();
    }
    MockWebServer s = new MockWebServer();
    s.setDispatcher(new Dispatcher() {
      @Override public MockResponse dispatch(RecordedRequest request) { return handle(request); }
    });
    try {
      s.start(InetAddress.getByName("127.0.0.1"), port);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    server = s;
  }

  /** Its address without a trailing slash, e.g. "http://127.0.0.1:34567". */
  public static String url() {
    return "http://127.0.0.1:" + server.getPort(); // server.url() would say "localhost"
  }

  /** The last verification code made for that number, or null. */
  public static synchronized String codeFor(String mobile) { return codes.get(mobile); }

  public static void stop() {
    MockWebServer s = server; // shut down without the lock: its threads may wait for it
    server = null;
    if (s == null) return;
    try {
      s.shutdown();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void main(String[] args) {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println(url());
  }

  private static synchronized MockResponse handle(RecordedRequest req) {
    HttpUrl u = req.getRequestUrl();
    String path = u.encodedPath().replaceFirst("^/((kemi)?api/)?", ""); // sockets: no prefix
    Map<String, String> p = new HashMap<>();
    for (String n : u.queryParameterNames()) p.put(n, u.queryParameter(n));
    String body = req.getBody().readUtf8();
    if (!body.isEmpty()) for (String kv : body.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
    }
    String mobile = p.get("mobile");
    User user = users.get(mobile);
    switch (path) {
      case "user/toMobile/getMobileCode":
        if (user != null) return reply(1, "该手机号已注册", null);
        newCode(mobile);
        return reply(0, "发送成功", null);
      case "user/toMobile/register":
        if (user != null) return reply(1, "该手机号已注册", null);
        if (!checkCode(p)) return reply(1, "验证码错误", null);
        users.put(mobile, new User(users.size() + 1, mobile, p.get("password")));
        return reply(0, "注册成功", null);
      case "user/toMobile/login":
        if (user == null || !user.password.equals(p.get("password2")))
          return reply(1, "手机号或密码错误", null);
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return reply(0, "登录成功", Map.of("token", token,
            "content", Map.of("userId", user.id, "mobile", user.mobile)));
      case "user/toMobile/retrievePwd":
        if (user == null) return reply(1, "该手机号未注册", null);
        newCode(mobile);
        return reply(0, "发送成功", null);
      case "user/toMobile/changePwd":
        if (user == null) return reply(1, "该手机号未注册", null);
        if (!checkCode(p)) return reply(1, "验证码错误", null);
        user.password = p.get("password");
        return reply(0, "修改成功", null);
      default:
    }
    if (path.startsWith("socket/ws/")) return socket(path.substring(10));
    Course c = COURSES.get(p.get("courseId"));
    if (!List.of("studentPAD/student/courseByAnswer", "course/getPlayUrlAll",
        "studentPAD/daily/getTopicAnsw", "data/saveWatchCourseTime").contains(path)) return notFound();
    user = tokens.get(req.getHeader("Authorization"));
    if (user == null) return reply(1, "请先登录", null);
    if (c == null && !path.startsWith("data/")) return reply(1, "课程不存在", null);
    switch (path) {
      case "studentPAD/student/courseByAnswer":
        long now = System.currentTimeMillis();
        return reply(0, "成功", Map.of("hybrid", c.kpoints, "courselist", List.of(Map.of(
            "courseId", c.courseId, "pageViewcount", c.pageViewcount, "liveStatus", c.liveStatus,
            "liveBeginTime", now + c.startInSeconds * 1000, "servletTime", now))));
      case "course/getPlayUrlAll":
        String k = p.get("kpointId");
        if (c.kpoints.stream().noneMatch(x -> ("" + x.kpointId).equals(k)))
          return reply(1, "视频不存在", null);
        String ext = "FLV".equals(p.get("videoType")) ? ".flv" : ".m3u8";
        Map<String, String> urls = new LinkedHashMap<>();
        for (String q : new String[] {"DEFAULT", "LD", "SD", "HD"}) {
          urls.put(q, url() + "/video/" + c.courseId + "/" + k + "/" + q.toLowerCase() + ext);
        }
        return reply(0, "成功", urls);
      case "studentPAD/daily/getTopicAnsw":
        return reply(0, "成功", c.topics);
      default: // data/saveWatchCourseTime
        return reply(0, "成功", ++user.watches);
    }
  }

  private static MockResponse socket(String courseId) {
    Set<WebSocket> room = rooms.computeIfAbsent(courseId, k -> new CopyOnWriteArraySet<>());
    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
      @Override public void onOpen(WebSocket ws, Response r) { room.add(ws); }
      @Override public void onMessage(WebSocket ws, String text) { room.forEach(o -> o.send(text)); }
      @Override public void onClosing(WebSocket ws, int code, String reason) {
        room.remove(ws);
        ws.close(1000, null);
      }
      @Override public void onClosed(WebSocket ws, int code, String reason) { room.remove(ws); }
      @Override public void onFailure(WebSocket ws, Throwable t, Response r) { room.remove(ws); }
    });
  }

  private static void newCode(String mobile) {
    String code = String.format("%04d", random.nextInt(10000));
    codes.put(mobile, code);
    System.out.println("code for " + mobile + ": " + code);
  }

  /** True if mobileCode matches the number's code, which is then used up. */
  private static boolean checkCode(Map<String, String> p) {
    return codes.remove(p.get("mobile"), p.get("mobileCode"));
  }

  private static String decode(String s) { return URLDecoder.decode(s, UTF_8); }

  private static MockResponse reply(int code, String message, Object content) {
    JsonObject o = new JsonObject();
    o.addProperty("code", code);
    o.addProperty("message", message);
    o.add("content", GSON.toJsonTree(content)); // null -> left out
    return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(GSON.toJson(o));
  }

  private static MockResponse notFound() { return reply(1, "not found", null).setResponseCode(404); }
}
