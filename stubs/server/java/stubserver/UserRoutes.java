package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Accounts: login, register and reset password with an SMS code, the audit status and the version
 * check. Login takes MD5(password); register and reset send it plain, so it is kept plain.
 */
class UserRoutes {

	static void register(final StubServer server) {
		server.route("/DbCenter/user/login", new StubServer.Route() {
			@Override
			public JsonObject handle(StubServer.Request r) {
				Store store = server.store();
				JsonObject user = store.find("users", "account", r.get("account"));
				if (user == null || !Store.md5(Store.str(user, "password")).equals(r.get("userPwd"))) {
					return StubServer.reply("100", "用户名或密码错误", null);
				}
				store.newToken(user);
				return StubServer.ok(loginInfo(store, user));
			}
		});
		// 注册验证码：手机号不能已注册
		server.route("/DbCenter/user/requestCode", new StubServer.Route() {
			@Override
			public JsonObject handle(StubServer.Request r) {
				String tel = r.get("passStatus");
				if (server.store().find("users", "tel", tel) != null) {
					return StubServer.reply("101", "该手机号已注册", null);
				}
				server.store().newCode(tel);
				return StubServer.ok(null);
			}
		});
		// 找回密码验证码：手机号必须已注册
		server.route("/DbCenter/user/forgetCode", new StubServer.Route() {
			@Override
			public JsonObject handle(StubServer.Request r) {
				String tel = r.get("passStatus");
				if (server.store().find("users", "tel", tel) == null) {
					return StubServer.reply("105", "该手机号未注册", null);
				}
				server.store().newCode(tel);
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/user/checkCode", new StubServer.Route() {
			@Override
			public JsonObject handle(StubServer.Request r) {
				JsonObject entry = server.store().codes.get(r.get("passStatus"));
				if (entry == null) {
					return StubServer.reply("113", "验证码已过期", null);
				}
				if (!Store.str(entry, "code").equals(r.get("num"))) {
					return StubServer.reply("112", "验证码错误", null);
				}
				entry.addProperty("verified", true);
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/user/registerUser", new StubServer.Route() {
			@Override
			public JsonObject handle(StubServer.Request r) {
				Store store = server.store();
				String tel = r.get("tel");
				if (store.find("users", "tel", tel) != null) {
					return StubServer.reply("101", "该手机号已注册", null);
				}
				if (!store.isVerified(tel)) {
					return StubServer.reply("112", "验证码错误", null);
				}
				JsonObject user = new JsonObject();
				String id = store.nextId("U");
				user.addProperty("id", id);
				for (String field : new String[] {"account", "tel"}) {
					user.addProperty(field, tel);
				}
				user.addProperty("password", r.get("userPwd"));
				user.addProperty("status", "0");
				user.addProperty("accType", "indivi");
				user.addProperty("role", "staff");
				user.addProperty("privateVal", "PV" + id);
				user.addProperty("privateNum", id.substring(id.length() - 8));
				for (String field : new String[] {"nickName", "userName", "pEmail", "cEmail", "gender", "headPhoto",
						"imgId", "regId", "docCode"}) {
					user.addProperty(field, "");
				}
				for (String field : new String[] {"acceptWo", "finishWo", "score"}) {
					user.addProperty(field, "0");
				}
				JsonArray projects = new JsonArray();
				for (String project : r.get("project").split(",")) {
					if (!project.equals("")) {
						projects.add(project);
					}
				}
				user.add("projects", projects);
				user.add("custList", new JsonArray());
				store.list("users").add(user);
				store.codes.remove(tel);
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/user/updatePassword", new StubServer.Route() {
			@Override
			public JsonObject handle(StubServer.Request r) {
				Store store = server.store();
				JsonObject user = store.find("users", "tel", r.get("tel"));
				if (user == null) {
					return StubServer.reply("105", "该手机号未注册", null);
				}
				if (!store.isVerified(r.get("tel"))) {
					return StubServer.reply("112", "验证码错误", null);
				}
				user.addProperty("password", r.get("userPwd"));
				user.remove("token");
				store.codes.remove(r.get("tel"));
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/user/getUserAuditStatus", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				return StubServer.ok(user.get("custList"));
			}
		});
		server.route("/DbCenter/sys/checkVersion", new StubServer.Route() {
			@Override
			public JsonObject handle(StubServer.Request r) {
				Store store = server.store();
				JsonObject version = store.data.getAsJsonObject("version");
				if (Store.compareVersion(r.get("cVersion"), Store.str(version, "lastVersion")) >= 0) {
					return StubServer.reply("000", "已是最新版本", null);
				}
				boolean force = version.get("force").getAsBoolean();
				return StubServer.reply(force ? "001" : "002", "发现新版本", store.versionData());
			}
		});
	}

	static JsonObject loginInfo(Store store, JsonObject user) {
		JsonObject info = Store.pick(user, "id", "account", "nickName", "userName", "tel", "pEmail", "cEmail",
				"status", "token", "privateVal", "privateNum", "accType");
		info.addProperty("userPwd", "");
		info.addProperty("ticket", "");
		info.addProperty("auditDesc", "");
		JsonArray projects = new JsonArray();
		for (JsonElement id : user.getAsJsonArray("projects")) {
			JsonObject area = store.find("areas", "id", id.getAsString());
			JsonObject project = new JsonObject();
			project.add("id", id);
			project.addProperty("projectCode", Store.str(area, "buildCode"));
			project.addProperty("projectName", Store.str(area, "buildName"));
			projects.add(project);
		}
		info.add("projectList", projects);
		info.add("custList", user.get("custList"));
		return info;
	}
}
