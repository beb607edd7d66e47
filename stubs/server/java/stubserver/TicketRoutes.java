package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Work orders. woStatus: 01 waiting in the hall, 02 assigned and not accepted, 03 accepted, 04 in
 * progress, 05 paused, 06 done, 07 closed, 08 rated. Old tickets move by action codes (doAction),
 * new ones (isNewCreate 1) by operate buttons (doOperate) whose buttonType says what they do; a
 * ticket's "flow" may list other buttons per status than the default. A turned ticket waits in
 * the target user's hall until he accepts it.
 */
class TicketRoutes {
	private static final Map<String, String> STATUS = new HashMap<String, String>();
	private static final Map<String, String> OPERATE = new HashMap<String, String>();
	private static final Map<String, List<String>> FLOW = new HashMap<String, List<String>>();

	static {
		String[] status = {"01", "待抢单", "02", "待接单", "03", "已接单", "04", "处理中", "05", "已暂停", "06", "已完成",
				"07", "已关闭", "08", "已评价"};
		for (int i = 0; i < status.length; i += 2) {
			STATUS.put(status[i], status[i + 1]);
		}
		String[] operate = {"01", "开始服务", "06", "驳回", "07", "完成", "08", "放行", "09", "邮寄", "10", "关闭", "11", "抢单"};
		for (int i = 0; i < operate.length; i += 2) {
			OPERATE.put(operate[i], operate[i + 1]);
		}
		FLOW.put("03", Arrays.asList("01", "06", "10"));
		FLOW.put("04", Arrays.asList("07", "10"));
	}

	static void register(final StubServer server) {
		server.route("/DbCenter/wo/saloonNew", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				Store store = server.store();
				JsonArray turn = new JsonArray();
				JsonArray notAccept = new JsonArray();
				JsonArray handling = new JsonArray();
				for (JsonObject t : tickets(store)) {
					String status = Store.str(t, "woStatus");
					if (isMe(t, "turnTo", user)) {
						turn.add(hallItem(store, t));
					} else if ("01".equals(status) && inProjects(t, user) || "02".equals(status) && isMe(t, "owner", user)) {
						notAccept.add(hallItem(store, t));
					} else if (Arrays.asList("03", "04", "05").contains(status) && inProjects(t, user)
							&& !isMe(t, "owner", user)) {
						handling.add(hallItem(store, t));
					}
				}
				JsonObject data = new JsonObject();
				data.add("turnList", turn);
				data.add("notAcceptList", notAccept);
				data.add("handlingList", handling);
				return StubServer.ok(data);
			}
		});
		server.route("/DbCenter/wo/saloon", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonArray list = new JsonArray();
				for (JsonObject t : tickets(server.store())) {
					if ("01".equals(Store.str(t, "woStatus")) && inProjects(t, user)) {
						JsonObject item = Store.pick(t, "subject", "address", "money", "planStartTime", "woType");
						item.addProperty("id", Store.str(t, "woId"));
						list.add(item);
					}
				}
				return StubServer.ok(list);
			}
		});
		deal(server, "/DbCenter/wo/grab", "01", false, "03", "已接单", "抢单成功");
		deal(server, "/DbCenter/wo/accept", "02", true, "03", "已接单", "已接单");
		deal(server, "/DbCenter/wo/reject", "02", true, "01", "已退回", "退回大厅");
		deal(server, "/DbCenter/wo/start.do", "03", true, "04", "处理中", "开始处理");
		deal(server, "/DbCenter/wo/suspend.do", "04", true, "05", "已暂停", "暂停处理");
		deal(server, "/DbCenter/wo/recover.do", "05", true, "04", "处理中", "恢复处理");
		deal(server, "/DbCenter/wo/complete.do", "04", true, "06", "已完成", "处理完成");
		deal(server, "/DbCenter/wo/close.do", "04", true, "07", "已关闭", "工单关闭");
		server.route("/DbCenter/wo/doWoTurn", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonObject t = server.store().ticket(r.get("id"));
				if (t == null || !isMe(t, "turnTo", user)) {
					return StubServer.reply("002", "转单已处理", null);
				}
				t.addProperty("turnTo", "");
				if ("1".equals(r.get("opType"))) {
					t.addProperty("owner", Store.str(user, "id"));
					addStep(t, Store.str(t, "woStatus"), "已转单", Store.str(user, "userName") + "已接受转单", "", "");
				}
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/wo/queryListNew", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				List<String> statuses = listStatuses(r.get("woStatus"));
				List<JsonObject> mine = new ArrayList<JsonObject>();
				for (JsonObject t : tickets(server.store())) {
					if (isMe(t, "owner", user) && statuses.contains(Store.str(t, "woStatus"))) {
						mine.add(t);
					}
				}
				Collections.sort(mine, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return Store.str(a, "planStartTime").compareTo(Store.str(b, "planStartTime"));
					}
				});
				JsonArray page = new JsonArray();
				for (JsonObject t : PersonalRoutes.page(mine, r.get("pageNum"))) {
					JsonObject item = Store.pick(t, "address", "modifyTime", "planStartTime", "isNewCreate");
					item.addProperty("id", Store.str(t, "woId"));
					item.addProperty("woSubject", Store.str(t, "subject"));
					page.add(item);
				}
				return StubServer.ok(page);
			}
		});
		server.route("/DbCenter/wo/detail", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonObject t = server.store().ticket(r.get("id"));
				if (t == null) {
					return StubServer.reply("001", "工单不存在", null);
				}
				JsonObject data = detail(server.store(), t);
				JsonArray actions = new JsonArray();
				for (String code : oldActions(Store.str(t, "woStatus"))) {
					JsonObject action = new JsonObject();
					action.addProperty("actionCode", code);
					action.addProperty("actionName", ACTION_NAMES.get(code));
					actions.add(action);
				}
				data.add("actionList", actions);
				return StubServer.ok(data);
			}
		});
		server.route("/DbCenter/orderEngine/doWorkProcess", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				Store store = server.store();
				JsonObject t = store.ticket(r.get("woId"));
				if (t == null) {
					return StubServer.reply("001", "工单不存在", null);
				}
				JsonObject data = detail(store, t);
				boolean mine = isMe(t, "owner", user);
				data.addProperty("turnLogStr", Store.str(t, "turnLog"));
				data.addProperty("isPrint", t.has("print") && mine ? "1" : "0");
				data.addProperty("isTurn", mine && Arrays.asList("03", "04").contains(Store.str(t, "woStatus"))
						&& Store.str(t, "turnTo").equals("") ? "1" : "0");
				JsonArray actions = new JsonArray();
				for (String type : newActions(t, user)) {
					JsonObject action = new JsonObject();
					action.addProperty("operateId", "op" + type);
					action.addProperty("operateName", OPERATE.get(type));
					action.addProperty("buttonType", type);
					action.addProperty("buttonColour", "07".equals(type) ? "1" : "0");
					actions.add(action);
				}
				data.add("actionList", actions);
				data.add("paidItemList", t.has("paidItems") ? t.get("paidItems") : new JsonArray());
				return StubServer.ok(data);
			}
		});
		server.route("/DbCenter/wo/doAction", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				Store store = server.store();
				JsonObject t = store.ticket(r.get("id"));
				String code = r.get("actionCode");
				if (t == null || !isMe(t, "owner", user) || !oldActions(Store.str(t, "woStatus")).contains(code)) {
					return StubServer.reply("002", "工单状态已变化", null);
				}
				String[] move = OLD_MOVES.get(code);
				String desc = r.get("description").equals("") ? move[2] : r.get("description");
				t.addProperty("woStatus", move[0]);
				if ("07".equals(code)) {
					t.addProperty("money", r.get("money"));
				}
				addStep(t, move[0], move[1], desc, store.objectUrl(r.get("imgId")), "");
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/orderEngine/doOperate", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				return operate(server.store(), r, user);
			}
		});
		server.route("/DbCenter/wo/printSubscribeInfo", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonObject t = server.store().ticket(r.get("woId"));
				if (t == null || !t.has("print")) {
					return StubServer.reply("001", "没有可打印的订单", null);
				}
				return StubServer.ok(t.get("print"));
			}
		});
		server.route("/DbCenter/wo/turnSrsWo", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				Store store = server.store();
				JsonObject t = store.ticket(r.get("woId"));
				JsonObject to = store.user(r.get("acceptBy"));
				if (t == null || to == null || to == user || !isMe(t, "owner", user)) {
					return StubServer.reply("002", "工单不能转出", null);
				}
				t.addProperty("turnTo", Store.str(to, "id"));
				String log = Store.str(user, "userName") + "转给" + Store.str(to, "userName") + "：" + r.get("remark");
				String old = Store.str(t, "turnLog");
				t.addProperty("turnLog", old.equals("") ? log : old + "\n" + log);
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/wo/getUseRelationShip", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonArray top = new JsonArray();
				JsonArray some = new JsonArray();
				for (JsonElement e : server.store().list("users")) {
					JsonObject u = e.getAsJsonObject();
					if (u == user || !"1".equals(Store.str(u, "status"))) {
						continue;
					}
					JsonObject item = Store.pick(u, "id", "userName", "accType");
					item.addProperty("telphone", Store.str(u, "tel"));
					item.addProperty("objectId", Store.str(u, "id"));
					("leader".equals(Store.str(u, "role")) ? top : some).add(item);
				}
				JsonObject data = new JsonObject();
				data.add("lower", new JsonArray());
				data.add("some", some);
				data.add("top", top);
				return StubServer.ok(data);
			}
		});
		server.route("/DbCenter/user/getPubDeliveryCompanyList", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				return StubServer.ok(server.store().list("expressCompanies"));
			}
		});
		server.route("/DbCenter/subscribe/getSubCustSerivceInfoList", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonArray list = new JsonArray();
				for (JsonObject found : server.store().findAll("aftersales", "subscribeId", r.get("subscribeId"))) {
					JsonObject record = found.deepCopy();
					record.addProperty("imgPath", server.store().url(Store.str(record, "imgPath")));
					list.add(record);
				}
				return StubServer.ok(list);
			}
		});
		server.route("/DbCenter/subscribe/finishCustSerivce", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonObject record = server.store().find("aftersales", "id", r.get("id"));
				String field = "1".equals(r.get("type")) ? "isfinish" : "2".equals(r.get("type")) ? "isagree" : null;
				if (record == null || field == null || "1".equals(Store.str(record, "isfinish"))
						|| "1".equals(Store.str(record, "isagree"))) {
					return StubServer.reply("002", "售后已处理", null);
				}
				record.addProperty(field, "1");
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/subscribe/getPayItems", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonArray list = new JsonArray();
				for (JsonObject item : server.store().findAll("payItems", "subId", r.get("subId"))) {
					list.add(item);
				}
				return StubServer.ok(list);
			}
		});
		server.route("/DbCenter/subscribe/updatePayItem", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonArray terms = JsonParser.parseString(r.get("payTerm")).getAsJsonArray();
				for (JsonElement e : terms) {
					try {
						Float.parseFloat(Store.str(e.getAsJsonObject(), "price"));
					} catch (NumberFormatException ex) {
						return StubServer.reply("001", "金额不正确", null);
					}
				}
				for (JsonElement e : terms) {
					JsonObject item = server.store().find("payItems", "id", Store.str(e.getAsJsonObject(), "id"));
					if (item != null && Store.str(item, "subId").equals(r.get("subId"))) {
						item.addProperty("price", Store.str(e.getAsJsonObject(), "price"));
					}
				}
				return StubServer.ok(null);
			}
		});
		server.route("/DbCenter/prm/announcement/list", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				List<JsonObject> found = server.store().findAll("notices", "project", r.get("projectId"));
				JsonArray page = new JsonArray();
				for (JsonObject notice : PersonalRoutes.page(found, r.get("pageNum"))) {
					page.add(notice);
				}
				return StubServer.ok(page);
			}
		});
		server.route("/DbCenter/prm/announcement/detail", new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonObject notice = server.store().find("notices", "id", r.get("id"));
				return notice == null ? StubServer.reply("001", "公告不存在", null) : StubServer.ok(notice);
			}
		});
	}

	/** A hall action: the ticket must be in status from (and owned by the user when mine). */
	private static void deal(final StubServer server, String path, final String from, final boolean mine,
			final String to, final String stepName, final String desc) {
		server.route(path, new StubServer.UserRoute(server) {
			@Override
			public JsonObject handle(StubServer.Request r, JsonObject user) {
				JsonObject t = server.store().ticket(r.get("id"));
				if (t == null || !from.equals(Store.str(t, "woStatus")) || mine && !isMe(t, "owner", user)) {
					return StubServer.reply("002", "工单状态已变化", null);
				}
				t.addProperty("woStatus", to);
				t.addProperty("owner", "01".equals(to) ? "" : Store.str(user, "id"));
				addStep(t, to, stepName, Store.str(user, "userName") + desc, "", "");
				return StubServer.ok(null);
			}
		});
	}

	private static final Map<String, String> ACTION_NAMES = new HashMap<String, String>();
	/** Old action code: {new status, step name, default description}. */
	private static final Map<String, String[]> OLD_MOVES = new HashMap<String, String[]>();

	static {
		String[][] actions = {{"03", "接单", "03", "已接单", "已接单"}, {"04", "驳回", "07", "已驳回", "工单驳回"},
				{"05", "开始处理", "04", "处理中", "开始处理"}, {"06", "暂停", "05", "已暂停", "暂停处理"},
				{"09", "恢复处理", "04", "处理中", "恢复处理"}, {"08", "关闭", "07", "已关闭", "工单关闭"},
				{"07", "完成", "06", "已完成", "处理完成"}};
		for (String[] action : actions) {
			ACTION_NAMES.put(action[0], action[1]);
			OLD_MOVES.put(action[0], new String[] {action[2], action[3], action[4]});
		}
	}

	/** The old action codes a ticket's status offers; doAction also needs the ticket to be the user's. */
	private static List<String> oldActions(String status) {
		if ("01".equals(status) || "02".equals(status)) {
			return Arrays.asList("03", "04");
		} else if ("03".equals(status)) {
			return Arrays.asList("05", "08", "07");
		} else if ("04".equals(status)) {
			return Arrays.asList("06", "08", "07");
		} else if ("05".equals(status)) {
			return Arrays.asList("09", "08", "07");
		}
		return new ArrayList<String>();
	}

	/** Buttons of a new ticket for the user: grab while it waits in the hall, else its flow. */
	private static List<String> newActions(JsonObject t, JsonObject user) {
		String status = Store.str(t, "woStatus");
		if ("01".equals(status)) {
			return Arrays.asList("11");
		}
		if (!isMe(t, "owner", user)) {
			return new ArrayList<String>();
		}
		JsonObject flow = t.getAsJsonObject("flow");
		if (flow != null && flow.has(status)) {
			List<String> types = new ArrayList<String>();
			for (JsonElement e : flow.getAsJsonArray(status)) {
				types.add(e.getAsString());
			}
			return types;
		}
		return FLOW.containsKey(status) ? FLOW.get(status) : new ArrayList<String>();
	}

	private static JsonObject operate(Store store, StubServer.Request r, JsonObject user) {
		JsonObject t = store.ticket(r.get("woId"));
		String type = r.get("operateId").replaceFirst("^op", "");
		if (t == null || "11".equals(type) || !newActions(t, user).contains(type)) {
			return StubServer.reply("002", "工单状态已变化，请刷新后重试", null);
		}
		String desc = r.get("description");
		String newDesc = "";
		String status = "06";
		if ("01".equals(type)) {
			status = "04";
		} else if ("06".equals(type) || "10".equals(type)) {
			status = "07";
		} else if ("07".equals(type)) {
			t.addProperty("money", r.get("money"));
		} else if ("09".equals(type)) {
			if (r.get("deliveryCode").equals("") || r.get("deliveryNo").equals("")) {
				return StubServer.reply("001", "请填写快递公司和单号", null);
			}
			JsonObject delivery = Store.pick(PersonalRoutes.toJson(r), "deliveryCode", "deliveryName", "deliveryNo");
			t.add("delivery", delivery);
			newDesc = "已寄出，<a>" + r.get("deliveryName") + "</a>(" + r.get("deliveryNo") + ")<ahref>" + store.getBase()
					+ "/html/logistics?no=" + r.get("deliveryNo") + "</ahref>";
		}
		t.addProperty("woStatus", status);
		addStep(t, status, OPERATE.get(type), desc.equals("") ? OPERATE.get(type) : desc, store.objectUrl(r.get("imgId")), newDesc);
		return StubServer.ok(null);
	}

	private static void addStep(JsonObject t, String woStep, String name, String desc, String img, String newDesc) {
		JsonObject step = new JsonObject();
		step.addProperty("woStep", woStep);
		step.addProperty("stepName", name);
		step.addProperty("description", desc);
		step.addProperty("time", Store.now());
		step.addProperty("img", img);
		step.addProperty("score", "");
		step.addProperty("newDesc", newDesc);
		t.getAsJsonArray("steps").add(step);
		t.addProperty("modifyTime", Store.now());
	}

	private static JsonObject detail(Store store, JsonObject t) {
		JsonObject data = Store.pick(t, "woId", "woCode", "subject", "address", "description", "planStartTime",
				"contactor", "mobileNumber", "woStatus", "dealType", "label", "subId", "subCode");
		data.addProperty("images", store.url(Store.str(t, "images")));
		JsonArray steps = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("steps")) {
			JsonObject step = e.getAsJsonObject().deepCopy();
			step.addProperty("img", store.url(Store.str(step, "img")));
			steps.add(step);
		}
		data.add("stepList", steps);
		if (t.has("appraisal")) {
			JsonObject appraisal = t.getAsJsonObject("appraisal").deepCopy();
			appraisal.addProperty("img", store.url(Store.str(appraisal, "img")));
			data.add("appraisal", appraisal);
		}
		return data;
	}

	private static JsonObject hallItem(Store store, JsonObject t) {
		JsonObject item = Store.pick(t, "subject", "address", "money", "planStartTime", "label", "woType", "subId",
				"woCode", "isNewCreate");
		item.addProperty("id", Store.str(t, "woId"));
		item.addProperty("buss_id", "");
		item.addProperty("handleBy", Store.str(store.user(Store.str(t, "owner")), "userName"));
		item.addProperty("woStatusStr", STATUS.get(Store.str(t, "woStatus")));
		item.addProperty("imgFlag", Store.str(t, "images").equals("") ? "0" : "1");
		return item;
	}

	/** Statuses of a "my tickets" tab: 03 to handle, 04 return visit, 05 feedback done, 06 cancelled. */
	private static List<String> listStatuses(String tab) {
		if ("03".equals(tab)) {
			return Arrays.asList("02", "03", "04", "05");
		} else if ("04".equals(tab)) {
			return Arrays.asList("06");
		} else if ("05".equals(tab)) {
			return Arrays.asList("08");
		} else if ("06".equals(tab)) {
			return Arrays.asList("07");
		}
		return new ArrayList<String>();
	}

	private static List<JsonObject> tickets(Store store) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : store.list("tickets")) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private static boolean isMe(JsonObject t, String field, JsonObject user) {
		return Store.str(t, field).equals(Store.str(user, "id"));
	}

	private static boolean inProjects(JsonObject t, JsonObject user) {
		for (JsonElement e : user.getAsJsonArray("projects")) {
			if (e.getAsString().equals(Store.str(t, "project"))) {
				return true;
			}
		}
		return false;
	}
}
