package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Me page's data: personal info, account binding, push id, location, feedback and messages.
 */
class PersonalRoutes {
	static final int PAGE_SIZE = 10;

	static void register(final StubServer server) {
		server.route("/DbCenter/personalCenter/personalInfo", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				return StubServer.ok(personalInfo(server.store(), user));
			}
		});
		// headPhoto 为上传后的对象 key，individualName 非空时改名
		server.route("/DbCenter/personalCenter/updatePersonalInfo", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				if (!r.get("headPhoto").equals("")) {
					user.addProperty("headPhoto", r.get("headPhoto"));
					user.addProperty("imgId", server.store().nextId("IMG"));
				}
				if (!r.get("individualName").equals("")) {
					user.addProperty("userName", r.get("individualName"));
				}
				if (!r.get("gender").equals("")) {
					user.addProperty("gender", r.get("gender"));
				}
				return StubServer.ok(personalInfo(server.store(), user));
			}
		});
		server.route("/DbCenter/personalCenter/accountInfo", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonObject info = Store.pick(user, "tel", "pEmail", "cEmail");
				info.addProperty("userId", Store.str(user, "id"));
				info.addProperty("sysAccount", Store.str(user, "account"));
				return StubServer.ok(info);
			}
		});
		// 绑定验证码：手机号或邮箱不能已被他人绑定
		server.route("/DbCenter/personalCenter/requestCode", new StubServer.Route() {
			@Override
			public JsonObject handle(StubServer.Request r) {
				String account = r.get("passStatus");
				Store store = server.store();
				if (store.find("users", "tel", account) != null || store.find("users", "pEmail", account) != null
						|| store.find("users", "cEmail", account) != null) {
					return StubServer.reply("101", "已被绑定", null);
				}
				store.newCode(account);
				return StubServer.ok(null);
			}
		});
		// 新手机号须已通过验证码校验；邮箱直接绑定
		server.route("/DbCenter/personalCenter/updateAccountInfo", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				String tel = r.get("tel");
				if (!tel.equals("") && !server.store().isVerified(tel)) {
					return StubServer.reply("112", "验证码错误", null);
				}
				for (String field : new String[] {"tel", "pEmail", "cEmail"}) {
					if (!r.get(field).equals("")) {
						user.addProperty(field, r.get(field));
					}
				}
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/personalCenter/updateMobileInfo", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				user.addProperty("cid", r.get("cid"));
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/personalCenter/updateLocation", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonObject location = Store.pick(toJson(r), "latitude", "longitude");
				location.addProperty("userId", Store.str(user, "id"));
				location.addProperty("time", Store.now());
				server.store().locations.add(location);
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/personalCenter/feedBack", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				if (r.get("content").trim().equals("")) {
					return StubServer.reply("001", "内容不能为空", null);
				}
				JsonObject feedback = Store.pick(toJson(r), "userName", "content");
				feedback.addProperty("userId", Store.str(user, "id"));
				feedback.addProperty("time", Store.now());
				server.store().feedbacks.add(feedback);
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/personalCenter/msgList", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				List<JsonObject> mine = server.store().findAll("messages", "owner", Store.str(user, "id"));
				Collections.sort(mine, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return Store.str(b, "time").compareTo(Store.str(a, "time"));
					}
				});
				JsonArray page = new JsonArray();
				for (JsonObject message : page(mine, r.get("pageNum"))) {
					JsonObject item = Store.pick(message, "id", "time", "title", "content", "msgStatus");
					item.add("meta", message.get("meta"));
					page.add(item);
				}
				return StubServer.ok(page);
			}
		});
	}

	/** Page pageNum (from 1) of PAGE_SIZE items. */
	static <T> List<T> page(List<T> all, String pageNum) {
		int page;
		try {
			page = Math.max(Integer.parseInt(pageNum), 1);
		} catch (NumberFormatException e) {
			page = 1;
		}
		int from = Math.min((page - 1) * PAGE_SIZE, all.size());
		return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
	}

	static JsonObject toJson(StubServer.Request r) {
		JsonObject o = new JsonObject();
		for (String name : r.params.keySet()) {
			o.addProperty(name, r.params.get(name));
		}
		return o;
	}

	static JsonObject personalInfo(Store store, JsonObject user) {
		JsonObject info = Store.pick(user, "headPhoto", "nickName", "gender", "tel", "pEmail", "cEmail", "acceptWo",
				"finishWo", "score", "imgId", "regId", "docCode");
		info.addProperty("userId", Store.str(user, "id"));
		info.addProperty("individualName", Store.str(user, "userName"));
		info.addProperty("sysAccount", Store.str(user, "account"));
		info.addProperty("headPhotoURL", store.objectUrl(Store.str(user, "headPhoto")));
		return info;
	}
}
