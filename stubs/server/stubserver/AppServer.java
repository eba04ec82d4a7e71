// Stands in for the app's server (api.php, getapk.asp, qrcode.php, promote.php and the files it stores) and for WeChat's
// sign-in service, state in memory.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Year;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/*
 * http://<any host>:80, the path decides. Every /app/api.php reply: {"Result": n, "MessageString": "...", "Data": ...}.
 * Params come from the query and the form-encoded (UTF-8) body; Ac picks the action. Uid is the numeric user id
 * (except in UserLogin). Lists are paged (Page from 1, PageSize default 20) as
 * Data {pagecount, page, total, record: [...]}, newest first. Common refusals: 101 (no such user/item, bad input),
 * 302 (not enough Money), 300 (already done). Times are "yyyy-MM-dd HH:mm:ss"; images are paths relative to
 * http://www.datingapp.example/ (e.g. upload/10001_10005.jpg).
 *
 * Accounts
 *  UserReg Username Password Mobile MobileRz Email Pcode(promoter's Uid) Year Month Day Sex Province City Jobs
 *      -> 200, top-level InsertID {Uid, HxPwd} (Data the same); 201 name taken/empty, 202 mobile taken,
 *      203 e-mail taken, 204 empty password
 *  UsernameValid Username -> 201 taken / 100;  MobileValid Mobile -> 202 / 100;  EmailValid Email -> 203 / 100
 *  ValidCodeSend Mobile -> 136 Data {ValidCode} (6 digits; the app compares it itself)
 *  UserLogin Uid = user name or mobile, Pwd -> 100 Data {Uid, HxPwd} / 204
 *  GetPswByMobile Mobile -> 100 names the account / 101 none (never the password)
 *  UserBind AuthType AuthUid UserName Sex [Uid] -> 100 Data {Uid, HxPwd} (finds, binds to Uid, or makes the account)
 *  SaveMobile Uid Mobile MobileRz -> 100 / 202 taken by another user
 *  UserInfo Uid -> Data {pagecount 1, page 1, total 1, record [user]}; a user record holds Uid Username Mobile
 *      MobileRz Email EmailRz Pcode Year Month Day UserAge Astro Sex ProvinceId CityId Jobs Height Weight Education
 *      MarryStatus Marry_t Salary Income MonoLog UserImg UserImgRz VipLevel Money ZsMoney Points Hits RegTime
 *      LoginTime LoginTimes BankAccount AccountName BankName CountFollow CountFollowMe CountOrder CountServHour
 *      ServiesIds ("1,3") ServiesCats ("吃喝玩乐 运动健身") ServiesId (first service's ID or 0) IsZl (1 with a service)
 *      Province City (names of ProvinceId CityId, the _id of raw/infodata's city table; "" for none)
 *  UserList Page PageSize TypeId|Jobs Key(name, mobile or mail contains) Mobile(contains) Sex AgeMin AgeMax Province City
 *      HasImg (1 has, 2 has not) HasService (2 has, 1 has not: the search page's values); "-1", absent or <= 0 = any
 *      -> paged user records
 * Profile and money
 *  Profile ProfileAc=saveprofile Uid [Year Month Day Height Weight Jobs ProvinceId CityId Education MarryStatus
 *      Salary Sex MonoLog ServiesIds] -> 100
 *  VipUp Uid -> 100 (Money -= vipPrice, VipLevel 1) / 300 already VIP / 302
 *  CashToPoint Uid Quantity -> 100 (Money -= q, Points += q) / 302 / 101
 *  Withdraw Uid Quantity BankAccount AccountName BankName -> 100 (Money -= q) / 302 / 101
 *  MoneyRecord Uid Page -> paged {ID, Uid, Money (amount), IsIncome 1/0, Memo, AddTime}
 *  Tuiguang Uid -> Data {promotioncounts (users with Pcode = Uid), validcounts (of them MobileRz 1), vipcounts,
 *      usersettlecounts, sec* (the same one level further down), totalmoney, totalpoints} (nothing is settled)
 * Others
 *  UserHits Uid (liked) [LoginUid (liker): counted once per liker; without it every call counts]
 *      -> 100 Data {Hits} / 300 liked before / 101 (self)
 *  AttentionAdd Uid ToUid -> 100 / 300 / 101;  AttentionList Uid Type (1 whom Uid follows, 2 who follows Uid) Page
 *      -> paged {ID, Uid (follower), FollowUid, AddTime, Username, UserImg (of the listed user)}
 *  NoticeList Uid Page -> paged {ID, Hid (related item), Uid (sender, 0 system), ToUid, Content (HTML), SendTime,
 *      ReadTime, ReadFlag, IsTop, ReplyStatus, MsgType (1 like, 2 follow, 3 order/invitation, 5 gift)}
 *  NoticeAc Uid MsgId MsgAction (view marks read, del deletes) -> 100 / 101
 *  Tousu Uid ToUid TsType Content Tel Email -> 100 / 101
 *  DiaryAdd Uid Title CateId (4-7) Content IsOpen -> 100 Data {ID};  DiaryEdit + DiaryId -> 100;  DiaryDel Uid DiaryId
 *  DiaryList Uid Page [LoginUid: others see IsOpen 1 only] -> paged {ID, Uid, CateId, CateName, Title, Content,
 *      IsOpen, IsTop, Hits, AddTime, UpdateTime}
 *  PhotoUpload Uid ImgData (base64) IsOpen (1 public, default) -> 100 Data {ID, Url}
 *  PhotoList Uid Page [LoginUid as above] -> paged {ID, Uid, Url, IsOpen, UploadTime}
 *  PhotoEdit Uid PhotoId IsOpen -> 100;  PhotoDel Uid PhotoId -> 100;  UserImgUpload Uid ImgData -> 100 Data {UserImg}
 *  GiftSend Uid ToUid GiftId (1-4, see GIFTS) -> 100 Data {ID} (price moves sender -> receiver) / 302
 *  GiftList Uid Type (1 sent, 0 received) Page -> paged {ID, GiftId, GiftName, Money, Intro, Uid (sender), ToUid,
 *      SendTime, IsView, Status, OtherUid, OtherName, OtherImg (the other party)}
 *  GiftView Uid PresentId -> 100 Data {gift} (the receiver's view marks it seen)
 *  ServiceCats -> Data [{CatId, CateName}]
 *  ServiceAdd Uid ServiesIds Price [PriceOnline IsOnline LatestHour LatestHourOnline DateType DateTypeCN OnlyDay
 *      ErveryWeek WeekFrom WeekTo TimeFrom TimeTo NextDay Memo IsZl IsZuta LendFor LendForCN] -> 100 Data {ID}
 *  ServiceList Uid Page -> paged {ID, Uid, ServiesIds, ServiesCats, EnableDelete, the fields sent}
 *  OrderAdd Uid ServiceId [ServHour, default 1] buys a service (Price x ServHour);
 *      OrderAdd Uid ToUid Price [ServHour Memo] sends an invitation; the amount moves at once -> 100 Data {ID} / 302
 *  OrderList Uid Type (32 bought, 33 sold, 37 invitations sent, 38 received) Page -> paged {ID, Code, Uid (payer),
 *      ToUid (payee), ServiesId, ServiesCats, Price, ServHour, OrderAmount, Status (1 paid), Star, PingjiaContent,
 *      FromDeleted, ToDeleted, IsClick, Memo, SendTime, OtherUid, ToUsername ToSex ToMobile ToEmail ToUserImg
 *      ToProvince ToCity (the other party)}
 * /appfile/getapk.asp -> {version, url, desc} of the newest build (version 0, url "" with none); the build at its url.
 * /app/qrcode.php?url=..&size=n -> PNG QR code of url, n pixels a module.  /app/promote.php?p=Uid -> HTML page.
 * WeChat's sign-in service (its host in stubs/hosts), knowing only the accounts that weChatAccount made:
 *  /sns/oauth2/access_token code -> {access_token (new each call), expires_in, openid} / {errcode 40029, errmsg}
 *  /sns/userinfo access_token openid -> {openid, nickname, sex (1 male, 2 female), province, city, headimgurl}
 *      / {errcode 40001, errmsg} for a token not given to that openid
 */
public class AppServer {

	public static final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
	public static final Map<String, String> codes = new HashMap<>();
	public static final Map<String, byte[]> files = new HashMap<>();
	/** The address (path and query) of each request, as a server's access log keeps it. */
	public static final List<String> accessLog = Collections.synchronizedList(new ArrayList<>());
	public static final List<Map<String, Object>> notices = new ArrayList<>(), follows = new ArrayList<>(),
			diaries = new ArrayList<>(), photos = new ArrayList<>(), gifts = new ArrayList<>(),
			services = new ArrayList<>(), orders = new ArrayList<>(), moneyLog = new ArrayList<>(),
			reports = new ArrayList<>();
	public static int vipPrice = 100;
	static final Map<String, Integer> binds = new HashMap<>();
	static final Set<String> likes = new HashSet<>();
	static final Map<String, Map<String, Object>> wxCodes = new HashMap<>(), wxTokens = new HashMap<>();
	static final String[][] GIFTS = { { "玫瑰", "10", "一朵玫瑰" }, { "巧克力", "20", "一盒巧克力" },
			{ "香水", "50", "一瓶香水" }, { "钻戒", "100", "一枚钻戒" } };
	static final String[] CATS = { "", "吃喝玩乐", "技能提升", "运动健身", "音像影视", "时尚休闲", "其它", "商品信息", "娱乐" };
	static final String[] LOGS = { "情感物语", "生活点滴", "文学随笔", "其他日志" };
	static final String[] PLACES = (" 北京 东城区 西城区 朝阳区 海淀区 上海 黄浦区 浦东新区 广东 广州 深圳 珠海 佛山 东莞 浙江 杭州 宁波 温州"
			+ " 江苏 南京 苏州 无锡 四川 成都 绵阳 乐山 湖北 武汉 宜昌 襄阳").split(" ");
	static final String[] MARRY = { "", "未婚", "已婚", "离异", "丧偶" };
	static final String[] ASTRO = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座" };
	static final int[] ASTRO_FROM = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	static final SecureRandom RANDOM = new SecureRandom();
	static HttpServer server;
	static int seq = 10000, apkVersion;
	static String apkPath;

	/** A random key of letters and digits, as the server hands out chat passwords, WeChat codes and tokens. */
	static String randomKey() {
		return Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
	}

	public static synchronized void start() {
		if (server != null)
			return;
		try {
			// listens where the hosts setting (stubs/hosts) points the app's host names
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 80), 0);
		} catch (IOException e) {
			throw new IllegalStateException("port 80", e);
		}
		server.createContext("/", AppServer::handle);
		server.start();
	}

	public static synchronized void reset() {
		for (List<?> l : List.of(notices, follows, diaries, photos, gifts, services, orders, moneyLog, reports))
			l.clear();
		users.clear();
		codes.clear();
		files.clear();
		accessLog.clear();
		binds.clear();
		likes.clear();
		wxCodes.clear();
		wxTokens.clear();
		seq = 10000;
		apkVersion = 0;
		apkPath = null;
	}

	public static synchronized Map<String, Object> user(String name) {
		return byField("Username", name);
	}

	public static synchronized void setMoney(int uid, int money) {
		users.get(uid).put("Money", money);
	}

	/** Makes a WeChat account on WeChat's sign-in service; returns the code that the service knows it by. */
	public static synchronized String weChatAccount(String openid, String nickname, int sex, String province, String city,
			String headimgurl) {
		String code = randomKey();
		wxCodes.put(code, m("openid", openid, "nickname", nickname, "sex", sex, "province", province, "city", city,
				"headimgurl", headimgurl));
		return code;
	}

	/** Holds a build as the newest one; getapk.asp then offers it. */
	public static synchronized void putApk(int version, byte[] apk) {
		if (apkPath != null)
			files.remove(apkPath);
		apkVersion = version;
		apkPath = "appfile/beldeza_" + version + ".apk";
		files.put(apkPath, apk);
	}

	static void handle(HttpExchange x) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			Map<String, String> p = new HashMap<>();
			accessLog.add(x.getRequestURI().toString());
			form(x.getRequestURI().getRawQuery(), p);
			form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			String path = x.getRequestURI().getPath();
			synchronized (AppServer.class) {
				if (path.equals("/app/api.php")) {
					out = json(api(p));
				} else if (path.equals("/appfile/getapk.asp")) {
					out = json(m("version", apkVersion, "url", apkPath == null ? "" : "http://app.example/" + apkPath,
							"desc", apkPath == null ? "" : "新版本 " + apkVersion));
				} else if (path.equals("/sns/oauth2/access_token")) {
					// One code can be exchanged any number of times, and no appid or secret is
					// asked for. WeChat's service accepts a code only once, checks the app's appid
					// and secret, and lets codes expire after a few minutes.
					Map<String, Object> a = wxCodes.get(s(p, "code"));
					String token = randomKey();
					if (a != null)
						wxTokens.put(token, a);
					// The success reply lacks the refresh_token and scope that WeChat's reply also
					// carries.
					out = json(a == null ? m("errcode", 40029, "errmsg", "invalid code")
							: m("access_token", token, "expires_in", 7200, "openid", a.get("openid")));
				} else if (path.equals("/sns/userinfo")) {
					// Tokens here never expire. WeChat's lapse after the expires_in they report,
					// 7200 seconds.
					Map<String, Object> a = wxTokens.get(s(p, "access_token"));
					// The reply is the stored account as it was made, without the country and
					// privilege fields of WeChat's userinfo reply.
					out = json(a != null && a.get("openid").equals(s(p, "openid")) ? a
							: m("errcode", 40001, "errmsg", "invalid credential"));
				} else if (path.equals("/app/qrcode.php") && !s(p, "url").isEmpty()) {
					type = "image/png";
					out = qr(s(p, "url"), Math.min(20, Math.max(1, i(p, "size", 4))));
				} else if (path.equals("/app/promote.php")) {
					type = "text/html; charset=utf-8";
					Map<String, Object> u = byUid(s(p, "p"));
					status = u == null ? 404 : 200;
					out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>穷聊</title></head><body>"
							+ (u == null ? "<p>推广用户不存在</p>" : "<h2>" + html(u.get("Username")) + " 邀请您加入穷聊</h2>"
							+ "<p>穷聊是一个买卖时间的平台，注册时填写注册码：" + u.get("Uid") + "</p>"
							+ (apkPath == null ? "" : "<p><a href=\"http://app.example/" + apkPath + "\">下载安装</a></p>"))
							+ "</body></html>").getBytes(StandardCharsets.UTF_8);
				} else if (files.containsKey(path.substring(1))) {
					type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
							: path.endsWith(".png") ? "image/png" : "image/jpeg";
					out = files.get(path.substring(1));
				} else {
					status = 404;
					type = "text/plain; charset=utf-8";
					out = "Not Found".getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain; charset=utf-8";
			out = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static Map<String, Object> api(Map<String, String> p) {
		String ac = s(p, "Ac");
		Map<String, Object> me = byUid(s(p, "Uid"));
		switch (ac) {
		case "UserReg": return userReg(p);
		case "UsernameValid": return taken("Username", s(p, "Username"), 201, "用户名已存在", "用户名可用");
		case "MobileValid": return taken("Mobile", s(p, "Mobile"), 202, "手机号已被注册", "手机号可用");
		case "EmailValid": return taken("Email", s(p, "Email"), 203, "邮箱已被注册", "邮箱可用");
		case "ValidCodeSend": {
			if (!s(p, "Mobile").matches("\\d{6,15}"))
				return r(101, "手机号格式不正确", null);
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			codes.put(s(p, "Mobile"), code);
			return r(136, "验证码已发送", m("ValidCode", code));
		}
		case "UserLogin": {
			Map<String, Object> u = byField("Username", s(p, "Uid"));
			if (u == null && !s(p, "Uid").isEmpty())
				u = byField("Mobile", s(p, "Uid"));
			if (u == null || u.get("Password") == null || !u.get("Password").equals(s(p, "Pwd")))
				return r(204, "用户名或密码错误", null);
			return login(u);
		}
		case "GetPswByMobile": {
			Map<String, Object> u = s(p, "Mobile").isEmpty() ? null : byField("Mobile", s(p, "Mobile"));
			return u == null ? r(101, "手机号" + s(p, "Mobile") + "未注册账号", null)
					: r(100, "手机号" + s(p, "Mobile") + "已注册账号：" + u.get("Username") + "，请用该账号登录", null);
		}
		case "UserBind": {
			if (s(p, "AuthUid").isEmpty())
				return r(101, "授权信息不完整", null);
			String key = s(p, "AuthType") + ":" + s(p, "AuthUid");
			Map<String, Object> u = byUid(String.valueOf(binds.get(key)));
			if (u == null) {
				u = me;
				if (u == null) {
					String name = s(p, "UserName").isEmpty() ? "用户" : s(p, "UserName"), n = name;
					for (int k = 2; byField("Username", n) != null; k++)
						n = name + k;
					u = newUser(n);
					u.put("Sex", i(p, "Sex", 0));
				}
				binds.put(key, id(u));
			}
			return login(u);
		}
		case "ServiceCats": {
			List<Object> l = new ArrayList<>();
			for (int c : new int[] { 1, 2, 3, 4, 5, 7, 8, 6 })
				l.add(m("CatId", c, "CateName", CATS[c]));
			return r(100, "服务分类", l);
		}
		case "UserList": return r(100, "用户列表", userList(p));
		}
		if (me == null)
			return r(101, ac.isEmpty() ? "缺少操作" : "用户不存在", null);
		int uid = id(me);
		Map<String, Object> to = byUid(s(p, "ToUid"));
		switch (ac) {
		case "SaveMobile": {
			Map<String, Object> o = byField("Mobile", s(p, "Mobile"));
			if (s(p, "Mobile").isEmpty() || o != null && o != me)
				return r(202, s(p, "Mobile").isEmpty() ? "手机号不能为空" : "手机号已被其他账号绑定", null);
			me.put("Mobile", s(p, "Mobile"));
			me.put("MobileRz", i(p, "MobileRz", 1));
			return r(100, "手机绑定成功", null);
		}
		case "UserInfo": return r(100, "用户资料", m("pagecount", 1, "page", 1, "total", 1, "record", List.of(rec(me))));
		case "Profile": {
			if (!s(p, "ProfileAc").equals("saveprofile"))
				return r(101, "未知的资料操作", null);
			for (String k : List.of("Year", "Month", "Day", "Height", "Weight", "Jobs", "ProvinceId", "CityId", "Education",
					"MarryStatus", "Salary", "Sex"))
				if (i(p, k, -1) >= 0)
					me.put(k, i(p, k, 0));
			for (String k : List.of("MonoLog", "ServiesIds"))
				if (p.containsKey(k))
					me.put(k, s(p, k));
			return r(100, "资料修改成功", null);
		}
		case "VipUp": {
			if (n(me, "VipLevel") > 0)
				return r(300, "您已是VIP会员", null);
			if (n(me, "Money") < vipPrice)
				return r(302, "金币不足，升级VIP需要" + vipPrice + "金币，请先充值", null);
			pay(me, -vipPrice, "升级VIP");
			me.put("VipLevel", 1);
			return r(100, "升级VIP成功，花费" + vipPrice + "金币", null);
		}
		case "CashToPoint": {
			int q = i(p, "Quantity", 0);
			if (q <= 0)
				return r(101, "请输入正确的金币数", null);
			if (q > n(me, "Money"))
				return r(302, "金币不足，当前金币数" + n(me, "Money"), null);
			pay(me, -q, "金币转积分");
			me.put("Points", n(me, "Points") + q);
			return r(100, q + "金币已转换为" + q + "积分", null);
		}
		case "Withdraw": {
			int q = i(p, "Quantity", 0);
			if (q <= 0 || s(p, "BankAccount").isEmpty() || s(p, "AccountName").isEmpty() || s(p, "BankName").isEmpty())
				return r(101, "请填写提现金额和银行账户", null);
			if (q > n(me, "Money"))
				return r(302, "金币不足，当前金币数" + n(me, "Money"), null);
			for (String k : List.of("BankAccount", "AccountName", "BankName"))
				me.put(k, s(p, k));
			pay(me, -q, "提现到" + s(p, "BankName") + " " + s(p, "BankAccount"));
			return r(100, "提现申请已提交", null);
		}
		case "MoneyRecord": return r(100, "资金记录", page(p, where(moneyLog, o -> n(o, "Uid") == uid)));
		case "Tuiguang": {
			List<Map<String, Object>> one = where(users.values(), o -> String.valueOf(uid).equals(o.get("Pcode")));
			Set<String> ids = new HashSet<>();
			for (Map<String, Object> o : one)
				ids.add(String.valueOf(o.get("Uid")));
			List<Map<String, Object>> two = where(users.values(), o -> ids.contains(o.get("Pcode")));
			return r(100, "推广统计", m("promotioncounts", one.size(), "validcounts", where(one, o -> n(o, "MobileRz") == 1).size(),
					"vipcounts", where(one, o -> n(o, "VipLevel") > 0).size(), "usersettlecounts", 0,
					"secpromotioncounts", two.size(), "secvalidcounts", where(two, o -> n(o, "MobileRz") == 1).size(),
					"secvipcounts", where(two, o -> n(o, "VipLevel") > 0).size(), "secusersettlecounts", 0,
					"totalmoney", 0, "totalpoints", 0));
		}
		case "UserHits": {
			Map<String, Object> liker = byUid(s(p, "LoginUid"));
			if (liker == me)
				return r(101, "不能给自己点赞", null);
			if (liker != null && !likes.add(id(liker) + ">" + uid))
				return r(300, "您已赞过TA", m("Hits", n(me, "Hits")));
			me.put("Hits", n(me, "Hits") + 1);
			notice(uid, liker, 1, 0, (liker == null ? "有人" : "<b>" + html(liker.get("Username")) + "</b> ") + "赞了您");
			return r(100, "点赞成功", m("Hits", n(me, "Hits")));
		}
		case "AttentionAdd": {
			if (to == null || to == me)
				return r(101, to == null ? "关注的用户不存在" : "不能关注自己", null);
			if (!where(follows, o -> n(o, "Uid") == uid && n(o, "FollowUid") == id(to)).isEmpty())
				return r(300, "您已关注过TA", null);
			follows.add(m("ID", ++seq, "Uid", uid, "FollowUid", id(to), "AddTime", now()));
			notice(id(to), me, 2, seq, "<b>" + html(me.get("Username")) + "</b> 关注了您");
			return r(100, "关注成功", null);
		}
		case "AttentionList": {
			int t = i(p, "Type", 1);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> o : where(follows, o -> n(o, t == 2 ? "FollowUid" : "Uid") == uid)) {
				Map<String, Object> c = new LinkedHashMap<>(o), other = users.get(n(o, t == 2 ? "Uid" : "FollowUid"));
				c.put("Username", other.get("Username"));
				c.put("UserImg", other.get("UserImg"));
				l.add(c);
			}
			return r(100, "关注列表", page(p, l));
		}
		case "NoticeList": return r(100, "消息列表", page(p, where(notices, o -> n(o, "ToUid") == uid)));
		case "NoticeAc": {
			Map<String, Object> o = find(notices, s(p, "MsgId"), "ToUid", uid);
			if (o == null)
				return r(101, "消息不存在", null);
			if (s(p, "MsgAction").equals("del")) {
				notices.remove(o);
				return r(100, "消息已删除", null);
			}
			if (!s(p, "MsgAction").equals("view"))
				return r(101, "未知的消息操作", null);
			o.put("ReadFlag", 1);
			o.put("ReadTime", now());
			return r(100, "消息已读", null);
		}
		case "Tousu": {
			if (to == null || s(p, "Content").isEmpty())
				return r(101, to == null ? "被举报的用户不存在" : "举报内容不可为空", null);
			reports.add(m("ID", ++seq, "Uid", uid, "ToUid", id(to), "TsType", s(p, "TsType"), "Content", s(p, "Content"),
					"Tel", s(p, "Tel"), "Email", s(p, "Email"), "AddTime", now()));
			return r(100, "举报成功，我们会尽快处理", null);
		}
		case "DiaryAdd":
		case "DiaryEdit": {
			int cate = i(p, "CateId", 4);
			if (s(p, "Title").isEmpty() || s(p, "Content").isEmpty() || cate < 4 || cate > 7)
				return r(101, "标题、内容和分类不可为空", null);
			Map<String, Object> d = ac.equals("DiaryAdd") ? m("ID", ++seq, "Uid", uid, "IsTop", 0, "Hits", 0, "AddTime", now())
					: find(diaries, s(p, "DiaryId"), "Uid", uid);
			if (d == null)
				return r(101, "日志不存在", null);
			d.putAll(m("CateId", cate, "CateName", LOGS[cate - 4], "Title", s(p, "Title"), "Content", s(p, "Content"),
					"IsOpen", i(p, "IsOpen", 1), "UpdateTime", now()));
			if (ac.equals("DiaryAdd"))
				diaries.add(d);
			return r(100, ac.equals("DiaryAdd") ? "日志添加成功" : "日志修改成功", m("ID", d.get("ID")));
		}
		case "DiaryDel": return diaries.remove(find(diaries, s(p, "DiaryId"), "Uid", uid)) ? r(100, "日志已删除", null)
				: r(101, "日志不存在", null);
		case "DiaryList": return r(100, "日志列表", page(p, where(diaries, o -> n(o, "Uid") == uid && visible(p, o, uid))));
		case "PhotoUpload":
		case "UserImgUpload": {
			byte[] img;
			try {
				img = Base64.getMimeDecoder().decode(s(p, "ImgData"));
			} catch (IllegalArgumentException e) {
				img = new byte[0];
			}
			if (img.length < 8)
				return r(101, "图片数据无效", null);
			String path = "upload/" + uid + "_" + ++seq + (img[0] == (byte) 0x89 && img[1] == 'P' ? ".png" : ".jpg");
			files.put(path, img);
			if (ac.equals("UserImgUpload")) {
				files.remove(me.get("UserImg"));
				me.put("UserImg", path);
				return r(100, "头像上传成功", m("UserImg", path));
			}
			photos.add(m("ID", seq, "Uid", uid, "Url", path, "IsOpen", i(p, "IsOpen", 1), "UploadTime", now()));
			return r(100, "照片上传成功", m("ID", seq, "Url", path));
		}
		case "PhotoList": return r(100, "照片列表", page(p, where(photos, o -> n(o, "Uid") == uid && visible(p, o, uid))));
		case "PhotoEdit":
		case "PhotoDel": {
			Map<String, Object> o = find(photos, s(p, "PhotoId"), "Uid", uid);
			if (o == null)
				return r(101, "照片不存在", null);
			if (ac.equals("PhotoEdit")) {
				o.put("IsOpen", i(p, "IsOpen", 1) == 1 ? 1 : 0);
				return r(100, n(o, "IsOpen") == 1 ? "照片已公开" : "照片已设为仅自己可见", null);
			}
			photos.remove(o);
			files.remove(o.get("Url"));
			return r(100, "照片已删除", null);
		}
		case "GiftSend": {
			int g = i(p, "GiftId", 0);
			if (to == null || to == me || g < 1 || g > GIFTS.length)
				return r(101, to == null || to == me ? "收礼的用户不正确" : "礼物不存在", null);
			int price = Integer.parseInt(GIFTS[g - 1][1]);
			if (price > n(me, "Money"))
				return r(302, "金币不足，请先充值", null);
			int gid = ++seq;
			gifts.add(m("ID", gid, "GiftId", g, "GiftName", GIFTS[g - 1][0], "Money", price, "Intro", GIFTS[g - 1][2],
					"Uid", uid, "ToUid", id(to), "SendTime", now(), "IsView", 0));
			pay(me, -price, "送出礼物：" + GIFTS[g - 1][0]);
			pay(to, price, "收到礼物：" + GIFTS[g - 1][0]);
			notice(id(to), me, 5, gid, "<b>" + html(me.get("Username")) + "</b> 送给您一份礼物：" + GIFTS[g - 1][0]);
			return r(100, "礼物已送出", m("ID", gid));
		}
		case "GiftList": {
			boolean sent = i(p, "Type", 0) == 1;
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> o : where(gifts, o -> n(o, sent ? "Uid" : "ToUid") == uid))
				l.add(gift(o, uid));
			return r(100, "礼物列表", page(p, l));
		}
		case "GiftView": {
			Map<String, Object> o = find(gifts, s(p, "PresentId"), null, 0);
			if (o == null || n(o, "Uid") != uid && n(o, "ToUid") != uid)
				return r(101, "礼物不存在", null);
			if (n(o, "ToUid") == uid)
				o.put("IsView", 1);
			return r(100, "礼物详情", gift(o, uid));
		}
		case "ServiceAdd": {
			Set<Integer> cats = cats(s(p, "ServiesIds"));
			if (cats.isEmpty() || i(p, "Price", -1) < 0)
				return r(101, "请选择服务分类并填写价格", null);
			Map<String, Object> o = m("ID", ++seq, "Uid", uid, "ServiesIds", join(cats, ","), "ServiesCats", names(cats),
					"Price", i(p, "Price", 0), "EnableDelete", 1, "IsZl", 1);
			for (String k : List.of("PriceOnline", "IsOnline", "LatestHour", "LatestHourOnline", "DateType", "DateTypeCN",
					"OnlyDay", "ErveryWeek", "WeekFrom", "WeekTo", "TimeFrom", "TimeTo", "NextDay", "Memo", "IsZl", "IsZuta",
					"LendFor", "LendForCN"))
				if (p.containsKey(k))
					o.put(k, s(p, k));
			services.add(o);
			return r(100, "服务发布成功", m("ID", seq));
		}
		case "ServiceList": return r(100, "服务列表", page(p, where(services, o -> n(o, "Uid") == uid)));
		case "OrderAdd": {
			Map<String, Object> svc = find(services, s(p, "ServiceId"), null, 0);
			if (!s(p, "ServiceId").isEmpty() && svc == null)
				return r(101, "服务不存在", null);
			Map<String, Object> payee = svc != null ? users.get(n(svc, "Uid")) : to;
			int price = svc != null ? n(svc, "Price") : i(p, "Price", -1), hours = Math.max(1, i(p, "ServHour", 1));
			if (payee == null || payee == me || price < 0)
				return r(101, payee == me ? "不能向自己下单" : "请选择对方和金额", null);
			if (price * hours > n(me, "Money"))
				return r(302, "金币不足，请先充值", null);
			String what = svc != null ? "购买服务" : "邀约";
			int oid = ++seq;
			orders.add(m("ID", oid, "Kind", svc != null ? 32 : 37, "Code", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + oid,
					"Uid", uid, "ToUid", id(payee), "ServiesId", svc != null ? svc.get("ID") : 0,
					"ServiesCats", svc != null ? svc.get("ServiesCats") : "", "Price", price, "ServHour", hours,
					"OrderAmount", price * hours, "Status", 1, "Star", 0, "PingjiaContent", "", "FromDeleted", 0, "ToDeleted", 0,
					"IsClick", 0, "Memo", s(p, "Memo"), "SendTime", now()));
			pay(me, -price * hours, what + "：" + payee.get("Username"));
			pay(payee, price * hours, what + "收入：" + me.get("Username"));
			notice(id(payee), me, 3, oid, "<b>" + html(me.get("Username")) + "</b> " + (svc != null ? "购买了您的服务" : "向您发出了邀约")
					+ "，" + price * hours + "金币已到账");
			return r(100, what + "成功", m("ID", oid));
		}
		case "OrderList": {
			int t = i(p, "Type", 32);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> o : where(orders,
					o -> n(o, "Kind") == (t < 35 ? 32 : 37) && n(o, t == 32 || t == 37 ? "Uid" : "ToUid") == uid)) {
				Map<String, Object> c = new LinkedHashMap<>(o), other = users.get(n(o, n(o, "Uid") == uid ? "ToUid" : "Uid"));
				c.remove("Kind");
				c.putAll(m("OtherUid", other.get("Uid"), "ToUsername", other.get("Username"), "ToSex", other.get("Sex"),
						"ToMobile", other.get("Mobile"), "ToEmail", other.get("Email"), "ToUserImg", other.get("UserImg"),
						"ToProvince", other.get("ProvinceId"), "ToCity", other.get("CityId")));
				l.add(c);
			}
			return r(100, "订单列表", page(p, l));
		}
		}
		return r(101, "未知操作：" + ac, null);
	}

	static Map<String, Object> userReg(Map<String, String> p) {
		String name = s(p, "Username"), mobile = s(p, "Mobile"), mail = s(p, "Email");
		if (name.isEmpty() || byField("Username", name) != null)
			return r(201, name.isEmpty() ? "用户名不能为空" : "用户名已存在", null);
		if (!mobile.isEmpty() && byField("Mobile", mobile) != null)
			return r(202, "手机号已被注册", null);
		if (!mail.isEmpty() && byField("Email", mail) != null)
			return r(203, "邮箱已被注册", null);
		if (s(p, "Password").isEmpty())
			return r(204, "密码不能为空", null);
		Map<String, Object> u = newUser(name);
		u.putAll(m("Password", s(p, "Password"), "Mobile", mobile, "MobileRz", mobile.isEmpty() ? 0 : i(p, "MobileRz", 0),
				"Email", mail, "Pcode", s(p, "Pcode"), "Year", i(p, "Year", 0), "Month", i(p, "Month", 0), "Day", i(p, "Day", 0),
				"Sex", i(p, "Sex", 0), "ProvinceId", i(p, "Province", 0), "CityId", i(p, "City", 0), "Jobs", i(p, "Jobs", 0)));
		Map<String, Object> id = m("Uid", u.get("Uid"), "HxPwd", u.get("HxPwd"));
		Map<String, Object> reply = r(200, "注册成功", id);
		reply.put("InsertID", id);
		return reply;
	}

	static Map<String, Object> newUser(String name) {
		Map<String, Object> u = m("Uid", ++seq, "Username", name, "HxPwd", randomKey(),
				"Mobile", "", "MobileRz", 0, "Email", "", "EmailRz", 0, "Year", 0, "Month", 0, "Day", 0, "Sex", 0,
				"ProvinceId", 0, "CityId", 0, "Jobs", 0, "Height", 0, "Weight", 0, "Education", 0, "MarryStatus", 0,
				"Salary", 0, "UserImg", "", "UserImgRz", 0, "VipLevel", 0, "Money", 0, "ZsMoney", 0, "Points", 0, "Hits", 0,
				"RegTime", now(), "LoginTime", "", "LoginTimes", 0);
		users.put(seq, u);
		return u;
	}

	static Map<String, Object> login(Map<String, Object> u) {
		u.put("LoginTime", now());
		u.put("LoginTimes", n(u, "LoginTimes") + 1);
		return r(100, "登录成功", m("Uid", u.get("Uid"), "HxPwd", u.get("HxPwd")));
	}

	static Map<String, Object> rec(Map<String, Object> u) {
		int uid = id(u), year = n(u, "Year"), mo = n(u, "Month"), day = n(u, "Day");
		Map<String, Object> r = new LinkedHashMap<>(u);
		r.remove("Password");
		r.remove("HxPwd");
		r.put("UserAge", year > 0 ? Year.now().getValue() - year : 0);
		if (mo >= 1 && mo <= 12 && day > 0)
			r.put("Astro", ASTRO[day < ASTRO_FROM[mo - 1] ? mo - 1 : mo]);
		if (n(u, "MarryStatus") >= 1 && n(u, "MarryStatus") <= 4)
			r.put("Marry_t", MARRY[n(u, "MarryStatus")]);
		r.put("Income", String.valueOf(u.get("Salary")));
		for (String k : List.of("Province", "City"))
			r.put(k, n(u, k + "Id") > 0 && n(u, k + "Id") < PLACES.length ? PLACES[n(u, k + "Id")] : "");
		r.put("CountFollow", where(follows, o -> n(o, "Uid") == uid).size());
		r.put("CountFollowMe", where(follows, o -> n(o, "FollowUid") == uid).size());
		List<Map<String, Object>> sold = where(orders, o -> n(o, "Kind") == 32 && n(o, "ToUid") == uid);
		r.put("CountOrder", sold.size());
		r.put("CountServHour", sold.stream().mapToInt(o -> n(o, "ServHour")).sum());
		List<Map<String, Object>> mine = where(services, o -> n(o, "Uid") == uid);
		Set<Integer> cats = cats(String.valueOf(u.get("ServiesIds")));
		for (Map<String, Object> o : mine)
			cats.addAll(cats(String.valueOf(o.get("ServiesIds"))));
		r.put("ServiesIds", join(cats, ","));
		r.put("ServiesCats", names(cats));
		r.put("ServiesId", mine.isEmpty() ? 0 : mine.get(mine.size() - 1).get("ID"));
		r.put("IsZl", mine.isEmpty() ? 0 : 1);
		return r;
	}

	static Map<String, Object> userList(Map<String, String> p) {
		String key = s(p, "Key").equals("-1") ? "" : s(p, "Key"), mobile = s(p, "Mobile").equals("-1") ? "" : s(p, "Mobile");
		int jobs = i(p, "TypeId", i(p, "Jobs", -1)), sex = i(p, "Sex", -1), min = i(p, "AgeMin", -1), max = i(p, "AgeMax", -1),
				prov = i(p, "Province", -1), city = i(p, "City", -1), img = i(p, "HasImg", -1), svc = i(p, "HasService", -1);
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> u : where(users.values(), u -> (key.isEmpty() || String.valueOf(u.get("Username")).contains(key)
				|| String.valueOf(u.get("Mobile")).contains(key) || String.valueOf(u.get("Email")).contains(key))
				&& String.valueOf(u.get("Mobile")).contains(mobile)
				&& any(jobs, n(u, "Jobs")) && any(sex, n(u, "Sex")) && any(prov, n(u, "ProvinceId")) && any(city, n(u, "CityId")))) {
			Map<String, Object> r = rec(u);
			int age = n(r, "UserAge");
			if ((min <= 0 || age >= min) && (max <= 0 || age <= max) && (img != 1 && img != 2 || img == 1 == !u.get("UserImg").equals(""))
					&& (svc != 1 && svc != 2 || svc == 2 == (n(r, "IsZl") == 1)))
				l.add(r);
		}
		return page(p, l);
	}

	static Map<String, Object> gift(Map<String, Object> o, int uid) {
		Map<String, Object> c = new LinkedHashMap<>(o), other = users.get(n(o, n(o, "Uid") == uid ? "ToUid" : "Uid"));
		c.putAll(m("Status", n(o, "IsView") == 1 ? "已查看" : "未查看", "OtherUid", other.get("Uid"),
				"OtherName", other.get("Username"), "OtherImg", other.get("UserImg")));
		return c;
	}

	static void pay(Map<String, Object> u, int amount, String memo) {
		u.put("Money", n(u, "Money") + amount);
		moneyLog.add(m("ID", ++seq, "Uid", u.get("Uid"), "Money", Math.abs(amount), "IsIncome", amount > 0 ? 1 : 0,
				"Memo", memo, "AddTime", now()));
	}

	static void notice(int toUid, Map<String, Object> from, int type, int hid, String content) {
		notices.add(m("ID", ++seq, "Hid", hid, "Uid", from == null ? "0" : String.valueOf(from.get("Uid")),
				"ToUid", String.valueOf(toUid), "Content", content, "SendTime", now(), "ReadTime", "", "ReadFlag", 0,
				"IsTop", 0, "ReplyStatus", 0, "MsgType", type));
	}

	static boolean visible(Map<String, String> p, Map<String, Object> o, int uid) {
		return n(o, "IsOpen") == 1 || i(p, "LoginUid", uid) == uid;
	}

	static Map<String, Object> taken(String field, String value, int code, String yes, String no) {
		return !value.isEmpty() && byField(field, value) != null ? r(code, yes, null) : r(100, no, null);
	}

	static Map<String, Object> page(Map<String, String> p, List<Map<String, Object>> all) {
		int size = Math.max(1, i(p, "PageSize", 20)), page = Math.max(1, i(p, "Page", 1)), total = all.size();
		return m("pagecount", (total + size - 1) / size, "page", page, "total", total,
				"record", new ArrayList<>(all.subList(Math.min(total, (page - 1) * size), Math.min(total, page * size))));
	}

	static List<Map<String, Object>> where(Iterable<Map<String, Object>> l, Predicate<Map<String, Object>> f) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> o : l)
			if (f.test(o))
				out.add(o);
		Collections.reverse(out);
		return out;
	}

	static Map<String, Object> find(List<Map<String, Object>> l, String id, String owner, int uid) {
		for (Map<String, Object> o : l)
			if (String.valueOf(o.get("ID")).equals(id) && (owner == null || n(o, owner) == uid))
				return o;
		return null;
	}

	static Map<String, Object> byField(String field, String value) {
		for (Map<String, Object> u : users.values())
			if (value.equals(u.get(field)))
				return u;
		return null;
	}

	static Map<String, Object> byUid(String uid) {
		try {
			return users.get(Integer.parseInt(uid.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Set<Integer> cats(String ids) {
		Set<Integer> s = new TreeSet<>();
		for (String c : ids.split("[, ]+"))
			if (c.matches("\\d+") && Integer.parseInt(c) >= 1 && Integer.parseInt(c) < CATS.length)
				s.add(Integer.parseInt(c));
		return s;
	}

	static String names(Set<Integer> cats) {
		List<String> l = new ArrayList<>();
		for (int c : cats)
			l.add(CATS[c]);
		return String.join(" ", l);
	}

	static String join(Set<Integer> s, String sep) {
		List<String> l = new ArrayList<>();
		for (int c : s)
			l.add(String.valueOf(c));
		return String.join(sep, l);
	}

	static boolean any(int filter, int value) {
		return filter <= 0 || filter == value;
	}

	static int id(Map<String, Object> u) {
		return n(u, "Uid");
	}

	static int n(Map<String, Object> o, String k) {
		Object v = o.get(k);
		if (v instanceof Number)
			return ((Number) v).intValue();
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String s(Map<String, String> p, String k) {
		return p.getOrDefault(k, "").trim();
	}

	static int i(Map<String, String> p, String k, int def) {
		try {
			return Integer.parseInt(s(p, k));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static Map<String, Object> r(int result, String message, Object data) {
		return m("Result", result, "MessageString", message, "Data", data);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			map.put((String) kv[k], kv[k + 1]);
		return map;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String html(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static byte[] json(Map<String, Object> reply) {
		return new JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8);
	}

	static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	static byte[] qr(String url, int scale) throws Exception {
		BitMatrix b = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 0, 0,
				Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 2));
		BufferedImage img = new BufferedImage(b.getWidth() * scale, b.getHeight() * scale, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, b.get(x / scale, y / scale) ? 0 : 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
