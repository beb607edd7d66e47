package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Authorisations and passes: the building tree, companies, identity certification, the
 * authorisation lists and the pass code; /stub/openDoor reports a door opening to the pass-code
 * socket of the user whose token it carries.
 */
class PassRoutes {
	private static final String[] AREA_FIELDS = {"id", "pid", "buildName", "buildCode", "type", "operationType",
			"version", "status", "timeStamp", "createBy", "createTime", "modifyBy", "modifyTime", "shortName",
			"pingyinName", "ipingyinName"};
	private static final String[] QR_FIELDS = {"id", "objectType", "objectId", "qrType", "qrNum", "qrVal", "effTime",
			"loseTime", "validTims", "useTimes", "surTimes", "preUseTime", "goUrl", "goType", "goPara", "status",
			"timeStamp", "createBy", "createTime", "modifyBy", "modifyTime", "auditDesc"};

	static void register(final StubServer server) {
		// 注册时还没有登录，楼盘树不检查 token
		server.route("/DbCenter/dataSync/buildSync", new StubServer.Route() {
			@Override
			public JsonObject handle(StubServer.Request r) {
				JsonArray list = new JsonArray();
				for (JsonElement e : server.store().list("areas")) {
					list.add(Store.pick(e.getAsJsonObject(), AREA_FIELDS));
				}
				return StubServer.ok(list);
			}
		});
		server.route("/DbCenter/pass/getEnterpriseInfo", enterprises(server, "UIT002"));
		server.route("/DbCenter/pass/getServiceInfo", enterprises(server, "UIT003"));
		server.route("/DbCenter/dataSync/getEnterpriseList", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonElement e : server.store().list("enterprises")) {
					JsonObject enterprise = e.getAsJsonObject();
					if (Store.str(enterprise, "enterpriseName").contains(r.get("searchVal"))
							&& (r.get("searchType").equals("") || r.get("searchType").equals(Store.str(enterprise, "type")))) {
						found.add(Store.pick(enterprise, "id", "enterpriseName"));
					}
				}
				JsonArray page = new JsonArray();
				for (JsonObject enterprise : PersonalRoutes.page(found, r.get("pageIndex"))) {
					page.add(enterprise);
				}
				return StubServer.ok(page);
			}
		});
		server.route("/DbCenter/pass/certification212", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				return certify(server.store(), r, user);
			}
		});
		server.route("/DbCenter/pass/getAuthList", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonArray list = new JsonArray();
				for (JsonObject auth : auths(server.store(), user)) {
					JsonObject item = Store.pick(auth, "projectName", "loseTime");
					item.addProperty("description", Store.str(auth, "cname"));
					item.addProperty("auditStatus", Store.str(auth, "aStatus"));
					item.addProperty("custIdentity", Store.str(auth, "identity"));
					list.add(item);
				}
				return StubServer.ok(list);
			}
		});
		server.route("/DbCenter/pass/getAuthsList", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonArray list = new JsonArray();
				for (JsonObject auth : auths(server.store(), user)) {
					JsonObject item = Store.pick(auth, "cid", "cname", "loseTime", "aStatus", "lleave", "lstatus",
							"identity", "projectName");
					JsonObject review = auth.getAsJsonObject("cusReview").deepCopy();
					review.addProperty("objectId", Store.str(auth, "cid"));
					review.addProperty("image", server.store().url(Store.str(review, "image")));
					item.add("cusReview", review);
					list.add(item);
				}
				return StubServer.ok(list);
			}
		});
		server.route("/DbCenter/pass/getQrInfo", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				return StubServer.ok(qrInfo(user));
			}
		});
		server.route("/DbCenter/pass/refreshConventionalUserQr", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				user.addProperty("qrNum", r.get("qrNum"));
				return StubServer.ok(null);
			}
		});
		server.route("/stub/openDoor", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonObject message = new JsonObject();
				message.addProperty("act", "openDoor");
				message.addProperty("code", r.get("code"));
				message.addProperty("describe", r.get("describe"));
				int sent = server.socket().send(r.get("token"), message.toString());
				return sent > 0 ? StubServer.ok(null) : StubServer.reply("001", "通行码未连接", null);
			}
		});
	}

	private static StubServer.Route enterprises(final StubServer server, final String type) {
		return new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonArray list = new JsonArray();
				for (JsonObject enterprise : server.store().findAll("enterprises", "type", type)) {
					list.add(Store.pick(enterprise, "id", "enterpriseName"));
				}
				return StubServer.ok(list);
			}
		};
	}

	private static List<JsonObject> auths(Store store, JsonObject user) {
		return store.findAll("auths", "owner", Store.str(user, "id"));
	}

	/**
	 * A new application (company by enterpriseId, or areas by buildingId) or the renewal of
	 * objectId: the authorisation goes to checking and so does the user's identity.
	 */
	private static JsonObject certify(Store store, StubServer.Request r, JsonObject user) {
		boolean person = !r.get("buildingId").equals("");
		if (r.get("custName").equals("") || r.get("custPhone").equals("") || r.get("credentialsVal").equals("")
				|| (!person && r.get("enterpriseId").equals(""))) {
			return StubServer.reply("117", "认证信息不完整", null);
		}
		JsonObject auth = r.get("objectId").equals("") ? null : store.find("auths", "cid", r.get("objectId"));
		if (auth == null) {
			if (r.get("imgInfoList").split(":").length < 2) {
				return StubServer.reply("118", "请上传工牌和身份证照片", null);
			}
			auth = new JsonObject();
			auth.addProperty("cid", store.nextId("A"));
			auth.addProperty("owner", Store.str(user, "id"));
			store.list("auths").add(auth);
		}
		JsonObject review = Store.pick(PersonalRoutes.toJson(r), "custName", "custPhone", "credentialsVal",
				"enterpriseId", "buildingId", "auditDesc");
		// A renewal flags each photo in action (1 kept, 0 replaced, workcard first): a kept one stays
		// as image and imageId give it, a replaced one takes the next upload of imgInfoList.
		String[] uploads = r.get("imgInfoList").split(":");
		String[] kept = r.get("action").equals("") ? new String[uploads.length] : r.get("action").split(",");
		String[] oldKeys = r.get("imageId").split(":");
		String[] oldUrls = r.get("image").split(",");
		StringBuilder urls = new StringBuilder();
		StringBuilder keys = new StringBuilder();
		int next = 0;
		for (int i = 0; i < kept.length; i++) {
			boolean keep = "1".equals(kept[i]);
			String key = keep ? oldKeys[i] : next < uploads.length ? uploads[next++] : "";
			if (!key.equals("")) {
				urls.append(urls.length() > 0 ? "," : "").append(keep ? oldUrls[i] : store.objectUrl(key));
				keys.append(keys.length() > 0 ? ":" : "").append(key);
			}
		}
		review.addProperty("image", urls.toString());
		review.addProperty("imageId", keys.toString());
		review.addProperty("docCode", r.get("docCode"));
		auth.add("cusReview", review);
		auth.addProperty("identity", person ? "UIT004" : "UIT003");
		auth.addProperty("cname", person ? buildingNames(store, r.get("buildingId"))
				: Store.str(store.find("enterprises", "id", r.get("enterpriseId")), "enterpriseName"));
		auth.addProperty("projectName", "");
		auth.addProperty("aStatus", "2");
		auth.addProperty("lleave", "1");
		auth.addProperty("lstatus", "1");
		auth.addProperty("loseTime", Store.now().substring(0, 10));
		JsonArray custList = user.getAsJsonArray("custList");
		JsonObject identity = null;
		for (JsonElement e : custList) {
			if ("UIT003".equals(Store.str(e.getAsJsonObject(), "custIdentity"))) {
				identity = e.getAsJsonObject();
			}
		}
		if (identity == null) {
			identity = new JsonObject();
			identity.addProperty("custIdentity", "UIT003");
			custList.add(identity);
		}
		if (!"3".equals(Store.str(identity, "auditStatus"))) {
			identity.addProperty("auditStatus", "2");
		}
		user.addProperty("status", "1");
		return StubServer.ok(qrInfo(user));
	}

	private static String buildingNames(Store store, String ids) {
		StringBuilder names = new StringBuilder();
		for (String id : ids.split(",")) {
			JsonObject building = store.find("areas", "id", id);
			JsonObject project = building;
			while (project != null && !"OBT005".equals(Store.str(project, "type"))) {
				project = store.find("areas", "id", Store.str(project, "pid"));
			}
			names.append(names.length() > 0 ? "," : "").append(Store.str(project, "buildName")).append(Store.str(building, "buildName"));
		}
		return names.toString();
	}

	/** The pass of the user: qrType 1 passed, 2 checking, 4 refused. */
	private static JsonObject qrInfo(JsonObject user) {
		JsonObject info = Store.pick(new JsonObject(), QR_FIELDS);
		String status = "2";
		for (JsonElement e : user.getAsJsonArray("custList")) {
			String audit = Store.str(e.getAsJsonObject(), "auditStatus");
			status = "3".equals(audit) ? "1" : "4".equals(audit) && !status.equals("1") ? "4" : status;
		}
		info.addProperty("id", Store.str(user, "id"));
		info.addProperty("objectId", Store.str(user, "id"));
		info.addProperty("qrType", status);
		info.addProperty("qrNum", Store.str(user, "privateNum"));
		info.addProperty("qrVal", Store.str(user, "privateVal"));
		return info;
	}
}
