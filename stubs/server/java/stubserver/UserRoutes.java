package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Accounts: login and the session token every other route checks.
 */
class UserRoutes {

	static void register(final StubServer server) {
		server.route("/DbCenter/user/login", new StubServer.Route() {
			@Override
			public JsonObject handle(StubServer.Request r) {
				Store store = server.store();
				JsonObject user = store.find("users", "account", r.get("account"));
				if (user == null || !Store.md5(user.get("password").getAsString()).equals(r.get("userPwd"))) {
					return StubServer.reply("100", "用户名或密码错误", null);
				}
				store.newToken(user);
				return StubServer.ok(loginInfo(store, user));
			}
		});
	}

	static JsonObject loginInfo(Store store, JsonObject user) {
		JsonObject info = new JsonObject();
		for (String field : new String[] {"id", "account", "nickName", "userName", "tel", "pEmail", "cEmail",
				"status", "token", "privateVal", "privateNum", "accType"}) {
			info.add(field, user.get(field));
		}
		info.addProperty("userPwd", "");
		info.addProperty("ticket", "");
		info.addProperty("auditDesc", "");
		JsonArray projects = new JsonArray();
		for (JsonElement id : user.getAsJsonArray("projects")) {
			JsonObject area = store.find("areas", "id", id.getAsString());
			JsonObject project = new JsonObject();
			project.add("id", id);
			project.addProperty("projectCode", area == null ? "" : area.get("buildCode").getAsString());
			project.addProperty("projectName", area == null ? "" : area.get("buildName").getAsString());
			projects.add(project);
		}
		info.add("projectList", projects);
		info.add("custList", user.get("custList"));
		return info;
	}
}
