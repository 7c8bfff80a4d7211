// Stand-in for the app's .asmx backend, which can't be had: a small HTTP server on loopback that
// answers the paths the app calls, form-encoded POST (or GET) in, a bare JSON array (or a picture)
// out. Its data lives in memory, seeded from stubs/data.json and the pictures in stubs/pictures.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class Backend implements HttpHandler {
	/** Rows in one page of a paged list. */
	static final int PAGE = 3;

	private final File dir;
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> shows = new ArrayList<JSONObject>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<JSONObject> boards = new ArrayList<JSONObject>();
	private final List<String[]> follows = new ArrayList<String[]>();
	private final List<String[]> loves = new ArrayList<String[]>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final JSONObject seed;
	private final Random random = new Random();

	public Backend(File dir) throws IOException, JSONException {
		this.dir = dir;
		seed = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8"));
		users.addAll(Backend.<JSONObject>list(seed.getJSONArray("users")));
		shows.addAll(Backend.<JSONObject>list(seed.getJSONArray("shows")));
		comments.addAll(Backend.<JSONObject>list(seed.getJSONArray("comments")));
		messages.addAll(Backend.<JSONObject>list(seed.getJSONArray("messages")));
		boards.addAll(Backend.<JSONObject>list(seed.getJSONArray("boards")));
		for (JSONArray a : Backend.<JSONArray>list(seed.getJSONArray("follows"))) {
			follows.add(new String[] { a.getString(0), a.getString(1), "2014-05-30 10:00" });
		}
		for (JSONArray a : Backend.<JSONArray>list(seed.getJSONArray("loves"))) {
			loves.add(new String[] { a.getString(0), a.getString(1), a.getString(2), "2014-06-07 10:00" });
		}
	}

	/** Starts a server on 127.0.0.1:port (0 picks a free port) over the data in dir. */
	public static HttpServer start(File dir, int port) throws IOException, JSONException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new Backend(dir));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(new File(System.getProperty("backend.dir", "stubs")),
				Integer.getInteger("backend.port", 8011));
		System.out.println("backend on http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		form(new String(read(ex.getRequestBody()), "UTF-8"), p);
		byte[] body;
		String type = "text/plain; charset=utf-8";
		int code = 200;
		try {
			Object reply;
			synchronized (this) {
				reply = call(path.substring(path.lastIndexOf('/') + 1), p);
			}
			if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = "image/png";
			} else {
				body = reply.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			code = e instanceof IllegalArgumentException ? 404 : 500;
			body = String.valueOf(e.getMessage()).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	Object call(String method, Map<String, String> p) throws Exception {
		if (method.equals("Login")) {
			JSONObject u = byName(p.get("username"));
			if (u == null || !u.getString("pwd").equals(p.get("pwd"))) {
				return fail("Login", "用户名或密码错误");
			}
			return one(ok("Login").put("UserId", u.getString("id")).put("NickName", u.getString("nickname"))
					.put("AreaName", u.getString("area")).put("Users", u.getString("username")));
		} else if (method.equals("SendValCodeToPhoneOrMail")) {
			String name = p.get("username");
			if (empty(name)) {
				return fail("SendVal", "请输入手机号或邮箱");
			}
			String c = String.format("%06d", random.nextInt(1000000));
			codes.put(name, c);
			System.out.println("verification code for " + name + ": " + c);
			return one(ok("SendVal"));
		} else if (method.equals("CheckValCode")) {
			String c = codes.get(p.get("username"));
			return c != null && c.equals(p.get("code")) ? one(ok("CheckValCode"))
					: fail("CheckValCode", "验证码错误");
		} else if (method.equals("Register")) {
			String name = p.get("username");
			if (empty(name) || empty(p.get("pwd")) || empty(p.get("nickname"))) {
				return fail("Register", "信息不完整");
			}
			if (byName(name) != null) {
				return fail("Register", "该账号已注册");
			}
			users.add(new JSONObject().put("id", String.valueOf(users.size() + 1)).put("username", name)
					.put("pwd", p.get("pwd")).put("nickname", p.get("nickname"))
					.put("area", p.containsKey("strarea") ? p.get("strarea") : "").put("sex", "").put("intros", "")
					.put("regTime", now().substring(0, 10)).put("level", "1").put("pic", ""));
			codes.remove(name);
			return one(ok("Register"));
		} else if (method.equals("ForgetPwd")) {
			JSONObject u = byName(p.get("username"));
			if (u == null) {
				return fail("GetPwd", "该账号不存在");
			}
			System.out.println("password of " + u.getString("username") + " sent: " + u.getString("pwd"));
			return one(ok("GetPwd"));
		} else if (method.equals("GetZoneList") || method.equals("GetTypeList")) {
			String key = method.equals("GetZoneList") ? "ZoneList" : "TypeList";
			JSONObject all = seed.getJSONObject(method.equals("GetZoneList") ? "zones" : "types");
			if (!all.has(String.valueOf(p.get("areaid")))) {
				return fail(key, "没有该地区");
			}
			JSONArray rows = new JSONArray();
			for (Object n : list(all.getJSONArray(p.get("areaid")))) {
				rows.put(new JSONObject().put("Name", n));
			}
			return rows(key, rows);
		} else if (method.equals("GetTagList")) {
			return rows("GetTagList", seed.getJSONArray("tags"));
		} else if (method.equals("GetCityJson")) {
			return seed.getJSONArray("cities");
		} else if (method.equals("RegisterTalent")) {
			JSONObject u = user(p.get("User_id"));
			if (u == null || empty(p.get("Intros"))) {
				return fail("RegisterTalent", u == null ? "请先登录" : "请填写介绍");
			}
			u.put("talent", true).put("rank", "新晋达人").put("tels", p.get("Tels")).put("addrs", p.get("Addrs"))
					.put("talentIntros", p.get("Intros"));
			return one(ok("RegisterTalent"));
		} else if (method.equals("GetTalentUserList")) {
			JSONArray rows = new JSONArray();
			for (JSONObject u : users) {
				if (u.optBoolean("talent")) {
					rows.put(new JSONObject().put("User_Id", u.getString("id")).put("NickName", u.getString("nickname"))
							.put("Rank", u.getString("rank")).put("City", u.getString("area"))
							.put("Intros", u.getString("talentIntros")));
				}
			}
			return rows;
		} else if (method.equals("GetUserDynamicInfo")) {
			JSONObject u = user(p.get("userid"));
			if (u == null) {
				return fail("UserDynamicInfo", "用户不存在");
			}
			String id = u.getString("id");
			int lovedCount = 0;
			for (String[] l : loves) {
				lovedCount += "love".equals(l[2]) && id.equals(show(l[1]).getString("user")) ? 1 : 0;
			}
			return one(ok("UserDynamicInfo").put("FocusMeCount", String.valueOf(follows(1, id).size()))
					.put("FocusToCount", String.valueOf(follows(0, id).size())).put("UserNickName", u.getString("nickname"))
					.put("RegisterArea", u.getString("area")).put("Level", u.getString("level"))
					.put("UserPic", u.getString("pic")).put("LovedCout", String.valueOf(lovedCount)));
		} else if (method.equals("GetUserBasicInfo")) {
			JSONObject u = user(p.get("userid"));
			if (u == null) {
				return fail("BasicUserInfo", "用户不存在");
			}
			return one(ok("BasicUserInfo").put("NickName", u.getString("nickname")).put("Intros", u.getString("intros"))
					.put("Sex", u.getString("sex")).put("AreaName", u.getString("area"))
					.put("RegTime", u.getString("regTime")).put("UserLevel", u.getString("level")));
		} else if (method.equals("ModifyUserInfo")) {
			JSONObject u = user(p.get("userid"));
			if (u == null || empty(p.get("NickName"))) {
				return fail("ModifyUserInfo", u == null ? "用户不存在" : "昵称不能为空");
			}
			u.put("nickname", p.get("NickName")).put("sex", p.get("Sex")).put("area", p.get("AreaName"))
					.put("intros", p.get("Intros"));
			return one(ok("ModifyUserInfo"));
		} else if (method.equals("JudgeAttention")) {
			JSONObject u = user(p.get("User_id"));
			if (u == null || user(p.get("To_User_Id")) == null) {
				return fail("JudgeAttention", u == null ? "请先登录" : "用户不存在");
			}
			return status("JudgeAttention", follow(u.getString("id"), p.get("To_User_Id")) != null ? "Yes" : "No");
		} else if (method.equals("AttentionOrCancelTalent") || method.equals("CancelAttention")) {
			boolean cancel = method.equals("CancelAttention") || "2".equals(p.get("IsAttention"));
			String key = p.containsKey("IsAttention") ? "AttentionOrCancelTalent" : cancel ? "CancelAttention" : "AttentionTalent";
			JSONObject u = user(p.get("User_id"));
			if (u == null || user(p.get("To_User_Id")) == null) {
				return fail(key, u == null ? "请先登录" : "用户不存在");
			}
			String[] f = follow(u.getString("id"), p.get("To_User_Id"));
			if (cancel ? f == null : f != null || u.getString("id").equals(p.get("To_User_Id"))) {
				return fail(key, cancel ? "尚未关注" : "已关注");
			}
			if (cancel) {
				follows.remove(f);
			} else {
				follows.add(new String[] { u.getString("id"), p.get("To_User_Id"), now() });
			}
			return one(ok(key));
		} else if (method.equals("LoveOrHate")) {
			JSONObject u = user(p.get("User_Id"));
			JSONObject s = show(p.get("Show_Id"));
			if (u == null || s == null || !("love".equals(p.get("LoveOrHate")) || "hate".equals(p.get("LoveOrHate")))) {
				return one(new JSONObject().put("LoveOrHate", "Fail").put("IfExists", "No").put("Error", u == null ? "请先登录" : "参数错误"));
			}
			if (love(u.getString("id"), s.getString("id")) != null) {
				return one(ok("LoveOrHate").put("IfExists", "Yes").put("LoveOrHate", "Fail").put("Error", "已评价过"));
			}
			loves.add(new String[] { u.getString("id"), s.getString("id"), p.get("LoveOrHate"), now() });
			return one(ok("LoveOrHate").put("IfExists", "No"));
		} else if (method.equals("GetNewInfoList")) {
			return newInfoList(p);
		} else if (method.equals("GetShowInfoById")) {
			return showInfo(p);
		} else if (method.equals("DownLoadScaledImage") || method.equals("DownLoadImage")) {
			File f = new File(new File(dir, "pictures"), new File(String.valueOf(p.get("filename"))).getName());
			if (!f.isFile()) {
				throw new IllegalArgumentException("no picture " + p.get("filename"));
			}
			byte[] data = Files.readAllBytes(f.toPath());
			return method.equals("DownLoadImage") || p.get("width") == null ? data : scaled(data, Integer.parseInt(p.get("width")));
		}
		return userLists(method, p);
	}

	/** The lists of one user's things: a missing or unknown userid answers "Fail" with an Error. */
	private Object userLists(String method, Map<String, String> p) throws Exception {
		if (method.equals("GetSystemNoticeList")) {
			JSONArray rows = new JSONArray();
			for (JSONObject n : page(Backend.<JSONObject>list(seed.getJSONArray("notices")), p.get("page"))) {
				rows.put(new JSONObject().put("Id", n.getString("id")).put("Title", n.getString("title"))
						.put("Addtime", n.getString("time")));
			}
			return rows("SystemNoticeList", rows);
		} else if (method.equals("GetSystemNoticeDetail")) {
			for (JSONObject n : Backend.<JSONObject>list(seed.getJSONArray("notices"))) {
				if (n.getString("id").equals(p.get("noticeId"))) {
					return new JSONArray().put(new JSONObject().put("Title", n.getString("title"))
							.put("Intros", n.getString("intros")).put("AddTime", n.getString("time")));
				}
			}
			return fail("SystemNoticeDetail", "通知不存在");
		} else if (method.equals("DeleteBoardCata")) {
			for (JSONObject b : boards) {
				if (b.getString("id").equals(p.get("cataids"))) {
					boards.remove(b);
					return one(ok("DeleteBoardCata"));
				}
			}
			return fail("DeleteBoardCata", "分类不存在");
		}
		String[] keys = { "GetBoardCataList", "BoardCataList", "CreateBoardCata", "CreateBoardCata",
				"GetCataWithImage", "BoardCataList", "GetMyFocusList", "MyFocusList", "GetMyShows", "MyShows",
				"GetShowMyLoveToList", "ShowMyLoveTo", "GetShowLoveToMeList", "ShowLoveToMe", "GetCommentToMeList",
				"CommentToMe", "GetFocusDynamicInfoList", "FocusDynamicInfoList", "GetLeaveMessageToMeList",
				"MessageToMe", "LeaveMsgToUser", "LeaveMsg", "GetMyCommentToList", "MyCommentList", "GetSendMsgList",
				"SendMsgList", "GetReceivedMsg", "ReceivedMsg", "GetLifeImageList", "LifeImage", "GetConsumeImageList",
				"ConsumeImage" };
		String key = null;
		for (int i = 0; i < keys.length; i += 2) {
			key = keys[i].equals(method) ? keys[i + 1] : key;
		}
		if (key == null) {
			throw new IllegalArgumentException("no method " + method);
		}
		JSONObject u = user(p.get("userid"));
		if (u == null) {
			return fail(key, "用户不存在");
		}
		String id = u.getString("id");
		String pg = p.containsKey("page") ? p.get("page") : "1";
		JSONArray rows = new JSONArray();
		if (method.equals("GetBoardCataList") || method.equals("GetCataWithImage")) {
			for (JSONObject b : boards) {
				if (b.getString("user").equals(id)) {
					rows.put(new JSONObject().put("CataId", b.getString("id")).put("CataName", b.getString("name"))
							.put("CataPic", b.getString("pic")).put("ShowPic", b.getString("pic")));
				}
			}
		} else if (method.equals("CreateBoardCata")) {
			if (empty(p.get("cataname"))) {
				return fail(key, "请输入分类名称");
			}
			int next = 1;
			for (JSONObject b : boards) {
				next = Math.max(next, Integer.parseInt(b.getString("id")) + 1);
			}
			boards.add(new JSONObject().put("id", String.valueOf(next)).put("user", id).put("name", p.get("cataname"))
					.put("pic", "board1.png"));
			return one(ok(key));
		} else if (method.equals("GetMyFocusList")) {
			for (String[] f : follows(0, id)) {
				rows.put(new JSONObject().put("FocusUserNickName", user(f[1]).getString("nickname")).put("AddTime", f[2]));
			}
		} else if (method.equals("GetMyShows") || method.equals("GetLifeImageList") || method.equals("GetConsumeImageList")) {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject s : newestFirst()) {
				boolean kind = method.equals("GetMyShows") || s.getBoolean("life") == method.equals("GetLifeImageList");
				if (s.getString("user").equals(id) && kind && inArea(s, p.get("areaId"))) {
					mine.add(s);
				}
			}
			List<JSONObject> shown = page(mine, pg);
			if (!method.equals("GetMyShows")) {
				if (shown.isEmpty()) {
					return fail(key, "Exists");
				}
				for (JSONObject s : shown) {
					rows.put(new JSONObject().put("ShowPic_Short", s.getJSONArray("pics").getString(0)));
				}
				return rows(key, rows);
			}
			for (JSONObject s : shown) {
				rows.put(showRow(s, p).put("Addr", s.getString("addrs")));
			}
		} else if (method.equals("GetShowMyLoveToList") || method.equals("GetShowLoveToMeList")) {
			boolean mine = method.equals("GetShowMyLoveToList");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (String[] l : loves) {
				JSONObject s = show(l[1]);
				if ("love".equals(l[2]) && (mine ? l[0].equals(id) : s.getString("user").equals(id))
						&& (!mine || inArea(s, p.get("areaId")))) {
					JSONObject who = user(mine ? s.getString("user") : l[0]);
					found.add(showRow(s, p).put("UserNickName", who.getString("nickname")).put("UserPic", who.getString("pic"))
							.put("AddTime", l[3]).put("ShowTimeDesc", l[3]).put("Addrs", s.getString("addrs")));
				}
			}
			Collections.reverse(found);
			rows = new JSONArray(page(found, pg));
		} else if (method.equals("GetCommentToMeList") || method.equals("GetMyCommentToList")) {
			boolean mine = method.equals("GetMyCommentToList");
			for (int i = comments.size() - 1; i >= 0; i--) {
				JSONObject c = comments.get(i);
				JSONObject s = show(c.getString("show"));
				if (mine ? c.getString("user").equals(id) : s.getString("user").equals(id)) {
					JSONObject who = user(c.getString("user"));
					rows.put(new JSONObject().put("UserNickName", who.getString("nickname")).put("Intros", c.getString("intros"))
							.put("AddTime", c.getString("time")).put("CommentTime", c.getString("time"))
							.put("UserPic", who.getString("pic")).put("HeadPic_Short", user(s.getString("user")).getString("pic"))
							.put("ShowPic", s.getJSONArray("pics").getString(0)).put("CommentId", String.valueOf(i + 1))
							.put("ShowId", s.getString("id")));
				}
			}
		} else if (method.equals("GetFocusDynamicInfoList")) {
			for (JSONObject s : newestFirst()) {
				if (follow(id, s.getString("user")) != null) {
					JSONArray pics = new JSONArray();
					for (int k = 0; k < s.getJSONArray("pics").length(); k++) {
						pics.put(new JSONObject().put(String.valueOf(k), s.getJSONArray("pics").getString(k)));
					}
					JSONObject who = user(s.getString("user"));
					rows.put(new JSONObject().put("UserNickName", who.getString("nickname")).put("Intros", s.getString("intros"))
							.put("AddTime", s.getString("time")).put("HeadPic", who.getString("pic"))
							.put("ShowPics", pics.toString()));
				}
			}
		} else if (method.equals("LeaveMsgToUser")) {
			if (user(p.get("acceptid")) == null || empty(p.get("msg"))) {
				return fail(key, empty(p.get("msg")) ? "留言不能为空" : "用户不存在");
			}
			messages.add(new JSONObject().put("from", id).put("to", p.get("acceptid")).put("msg", p.get("msg")).put("time", now()));
			return one(ok(key));
		} else {
			boolean sent = method.equals("GetSendMsgList");
			for (int i = messages.size() - 1; i >= 0; i--) {
				JSONObject m = messages.get(i);
				if (m.getString(sent ? "from" : "to").equals(id)) {
					rows.put(new JSONObject().put("UserNickName", user(m.getString(sent ? "to" : "from")).getString("nickname"))
							.put("Intros", m.getString("msg")).put("AddTime", m.getString("time")));
				}
			}
		}
		return rows(key, rows);
	}

	private Object newInfoList(Map<String, String> p) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : newestFirst()) {
			boolean tag = "0".equals(p.get("TagId")) || s.getString("tag").equals(p.get("TagId"));
			boolean life = !"1".equals(p.get("ifLife")) || s.getBoolean("life");
			if (tag && life && s.getString("area").equals(p.get("Area_id"))) {
				found.add(s);
			}
		}
		if ("1".equals(p.get("Hot"))) {
			Collections.sort(found, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return count(b.optString("id"), "love") - count(a.optString("id"), "love");
				}
			});
		}
		List<JSONObject> shown = page(found, p.get("Page"));
		if (shown.isEmpty()) {
			return fail("GetNewInfoList", "Exists");
		}
		String me = user(p.get("UserId")) == null ? null : p.get("UserId");
		JSONArray rows = new JSONArray();
		for (JSONObject s : shown) {
			String[] mine = me == null ? null : love(me, s.getString("id"));
			rows.put(showRow(s, p).put("Path", s.getJSONArray("pics").getString(0)).put("Width", "200")
					.put("user_path", user(s.getString("user")).getString("pic")).put("title", s.getString("title"))
					.put("Addrs", s.getString("addrs")).put("UserId", s.getString("user")).put("ShowId", s.getString("id"))
					.put("IsAttention", me != null && follow(me, s.getString("user")) != null ? "2" : "1")
					.put("IfLove", mine != null && mine[2].equals("love") ? "2" : "1")
					.put("IfHate", mine != null && mine[2].equals("hate") ? "2" : "1"));
		}
		return rows("GetNewInfoList", rows);
	}

	private Object showInfo(Map<String, String> p) throws JSONException {
		JSONObject s = show(p.get("Show_id"));
		if (s == null) {
			return fail("ShowInfo", "晒图不存在");
		}
		s.put("click", s.getInt("click") + 1);
		JSONObject poster = user(s.getString("user"));
		JSONObject info = new JSONObject().put("UserId", poster.getString("id")).put("intros", s.getString("intros"))
				.put("price", s.getString("price")).put("addtime", s.getString("time")).put("type", s.getString("type"))
				.put("title", s.getString("title")).put("area_id", s.getString("area")).put("tag_id", s.getString("tag"))
				.put("zones_id", s.getString("zone")).put("addrs", s.getString("addrs"))
				.put("love", String.valueOf(count(s.getString("id"), "love")))
				.put("hate", String.valueOf(count(s.getString("id"), "hate")))
				.put("collectSum", String.valueOf(s.getInt("collect"))).put("click", String.valueOf(s.getInt("click")));
		JSONArray imgs = new JSONArray();
		for (int i = 0; i < s.getJSONArray("pics").length(); i++) {
			imgs.put(new JSONObject().put("pic_path", s.getJSONArray("pics").getString(i)));
		}
		JSONArray cs = new JSONArray();
		for (JSONObject c : comments) {
			if (c.getString("show").equals(s.getString("id"))) {
				cs.put(new JSONObject().put("nick_name", user(c.getString("user")).getString("nickname"))
						.put("intros", c.getString("intros")).put("addtime", c.getString("time")));
			}
		}
		JSONArray history = new JSONArray();
		for (JSONObject o : newestFirst()) {
			if (o.getString("user").equals(poster.getString("id")) && o != s) {
				history.put(new JSONObject().put("NickName", poster.getString("nickname")).put("Addrs", o.getString("addrs"))
						.put("Addtime", o.getString("time")).put("Intros", o.getString("intros"))
						.put("user_path", poster.getString("pic")).put("Path", o.getJSONArray("pics").getString(0)));
			}
		}
		return new JSONArray().put(new JSONObject().put("ShowInfo", new JSONArray().put(info)).put("ImgList", imgs)
				.put("CommentList", cs).put("UserHistoryInfoList", history));
	}

	/** The fields every list of shows carries: its texts, pictures and distance from Origin. */
	private JSONObject showRow(JSONObject s, Map<String, String> p) throws JSONException {
		JSONObject poster = user(s.getString("user"));
		return new JSONObject().put("Intros", s.getString("intros")).put("NickName", poster.getString("nickname"))
				.put("AddTime", s.getString("time")).put("UserPic", poster.getString("pic"))
				.put("ShowPic", s.getJSONArray("pics").getString(0)).put("Distance", distance(s, p.get("Origin")));
	}

	/** Great-circle distance from "lng,lat" to the show, as "1.2km"; "" without an origin. */
	static String distance(JSONObject s, String origin) throws JSONException {
		if (empty(origin) || !origin.contains(",")) {
			return "";
		}
		String[] o = origin.split(",");
		double lng1 = Math.toRadians(Double.parseDouble(o[0])), lat1 = Math.toRadians(Double.parseDouble(o[1]));
		double lng2 = Math.toRadians(s.getDouble("lng")), lat2 = Math.toRadians(s.getDouble("lat"));
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
		return String.format("%.1fkm", 2 * 6371 * Math.asin(Math.sqrt(h)));
	}

	private static byte[] scaled(byte[] data, int width) throws IOException {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
		if (width <= 0 || width >= src.getWidth()) {
			return data;
		}
		int height = Math.max(1, src.getHeight() * width / src.getWidth());
		BufferedImage dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		dst.getGraphics().drawImage(src.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(dst, "png", out);
		return out.toByteArray();
	}

	private boolean inArea(JSONObject s, String areaId) throws JSONException {
		return empty(areaId) || s.getString("area").equals(areaId);
	}

	private int count(String showId, String kind) {
		int n = 0;
		for (String[] l : loves) {
			n += l[1].equals(showId) && l[2].equals(kind) ? 1 : 0;
		}
		return n;
	}

	private List<JSONObject> newestFirst() {
		List<JSONObject> all = new ArrayList<JSONObject>(shows);
		Collections.reverse(all);
		return all;
	}

	private static <T> List<T> page(List<T> all, String page) {
		int from = (Integer.parseInt(empty(page) ? "1" : page) - 1) * PAGE;
		return from >= all.size() || from < 0 ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/** The follows whose side 0 (follower) or 1 (followed) is this user. */
	private List<String[]> follows(int side, String id) {
		List<String[]> r = new ArrayList<String[]>();
		for (String[] f : follows) {
			if (f[side].equals(id)) {
				r.add(f);
			}
		}
		return r;
	}

	private String[] follow(String from, String to) {
		for (String[] f : follows) {
			if (f[0].equals(from) && f[1].equals(to)) {
				return f;
			}
		}
		return null;
	}

	private String[] love(String userId, String showId) {
		for (String[] l : loves) {
			if (l[0].equals(userId) && l[1].equals(showId)) {
				return l;
			}
		}
		return null;
	}

	private JSONObject user(String id) throws JSONException {
		return find(users, "id", id);
	}

	private JSONObject byName(String name) throws JSONException {
		return find(users, "username", name);
	}

	private JSONObject show(String id) throws JSONException {
		return find(shows, "id", id);
	}

	/** The first record whose key holds value, or null. */
	private static JSONObject find(List<JSONObject> records, String key, String value) throws JSONException {
		for (JSONObject r : records) {
			if (r.getString(key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	private static JSONObject ok(String key) throws JSONException {
		return new JSONObject().put(key, "Success");
	}

	private static JSONArray status(String key, String value) throws JSONException {
		return one(new JSONObject().put(key, value));
	}

	private static JSONArray fail(String key, String error) throws JSONException {
		return one(new JSONObject().put(key, "Fail").put("Error", error));
	}

	private static JSONArray rows(String key, JSONArray rows) throws JSONException {
		return one(new JSONObject().put(key, rows).put("Error", ""));
	}

	private static JSONArray one(JSONObject o) {
		return new JSONArray().put(o);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(JSONArray a) throws JSONException {
		List<T> r = new ArrayList<T>();
		for (int i = 0; i < a.length(); i++) {
			r.add((T) a.get(i));
		}
		return r;
	}

	private static void form(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
