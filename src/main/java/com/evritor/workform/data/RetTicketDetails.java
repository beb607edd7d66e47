/*
 * Holds the detail result for one ticket: a RetBase subclass tagged "TicketDetails" that groups a
 * detail record, a map of steps keyed by string, two action lists, an appraisal and a list of pay
 * items. Six static nested Serializable classes are string holders filled through setters, and the
 * outer class keeps references to them as given. print runs the base print, then walks the parts
 * in a fixed order (detail, steps, actions, appraisal, new actions, pay items) and logs a
 * "name:null" line for any part not set. No value is parsed, converted or checked here.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RetTicketDetails extends RetBase {

	/**
	 * Static and Serializable, so it can be built without an enclosing RetTicketDetails and
	 * written with Java serialization.
	 */
	public static class TicketDetail implements Serializable{
		/**
		 * An instance field rather than static; it only labels this record's log lines and has the
		 * same text as the outer TAG.
		 */
		private final String TAG = "TicketDetails";
		/**
		 * Fixed stream version: changing it makes TicketDetail data serialized earlier fail to
		 * load with InvalidClassException.
		 */
		private static final long serialVersionUID = -3850176958787679827L;
		private String woId;//工单ID
		private String woCode;//工单编码
		private String subject;//工单主题
		private String address;//地点
		private String description;//描述
		private String planStartTime;//计划开始时间
		private String contactor;//联系人
		private String mobileNumber;//联系方式
		private String images;//多个图片总地址,逗号隔开
		private String woStatus;//工单状态（1已发送 2已处理 3处理中 4已评价 5待受理 0超时未受理 6已撤销）
		private String dealType;//处理方式（1-现场 2-电话 3-线上）
		private String label;//标签（1代表1小时处理 2代表普通服务 3代表好评服务）
		private String subId;//套餐唯一标识
		private String subCode;//套餐编码
		private String turnLogStr;//转发信息
		private String isPrint;//客服：是否需要打印话单
		private String isTurn;//是否有转单操作权限
		
		public void setWoId(String id) {
			this.woId = id;
		}
		
		public String getWoId() {
			return woId;
		}
		
		public void setWoCode(String code) {
			this.woCode = code;
		}
		
		public String getWoCode() {
			return woCode;
		}
		
		public void setSubject(String subject) {
			this.subject = subject;
		}
		
		public String getSubject() {
			return subject;
		}
		
		public void setAddress(String address) {
			this.address = address;
		}
		
		public String getAddress() {
			return address;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public String getDescription() {
			return description;
		}
		
		public void setPlanStartTime(String spstime) {
			this.planStartTime = spstime;
		}
		
		public String getPlanStartTime() {
			return planStartTime;
		}
		
		public void setContactor(String contactor) {
			this.contactor = contactor;
		}
		
		public String getContactor() {
			return contactor;
		}
		
		public void setMobileNumber(String number) {
			this.mobileNumber = number;
		}
		
		public String getMobileNumber() {
			return mobileNumber;
		}
		
		/**
		 * Kept as one string; this class never splits it, so callers break it into single
		 * addresses themselves.
		 */
		public void setImages(String images) {
			this.images = images;
		}
		
		public String getImages() {
			return images;
		}
		
		public void setWoStatus(String status) {
			this.woStatus = status;
		}
		
		public String getWoStatus() {
			return woStatus;
		}
		
		public void setDealType(String type) {
			this.dealType = type;
		}
		
		public String getDealType() {
			return dealType;
		}
		
		public void setLabel(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return label;
		}
		
		public void setSubId(String id) {
			this.subId = id;
		}
		
		public String getSubId() {
			return subId;
		}
		
		public void setSubCode(String code) {
			this.subCode = code;
		}
		
		public String getSubCode() {
			return subCode;
		}

		public String getTurnLogStr() {
			return turnLogStr;
		}

		public void setTurnLogStr(String turnLogStr) {
			this.turnLogStr = turnLogStr;
		}
		
		public String getIsPrint() {
			return isPrint;
		}

		public void setIsPrint(String isPrint) {
			this.isPrint = isPrint;
		}

		public String getIsTurn() {
			return isTurn;
		}

		public void setIsTurn(String isTurn) {
			this.isTurn = isTurn;
		}

		/**
		 * Logs all seventeen fields, one per line, in declaration order; an unset field appears as
		 * the text "null" through string concatenation.
		 */
		public void print() {
			LogUtils.d(TAG, "detail:" + "woId=" + woId);
			LogUtils.d(TAG, "    :" + "woCode=" + woCode);
			LogUtils.d(TAG, "    :" + "subject=" + subject);
			LogUtils.d(TAG, "    :" + "address=" + address);
			LogUtils.d(TAG, "    :" + "description=" + description);
			LogUtils.d(TAG, "    :" + "planStartTime=" + planStartTime);
			LogUtils.d(TAG, "    :" + "contactor=" + contactor);
			LogUtils.d(TAG, "    :" + "mobileNumber=" + mobileNumber);
			LogUtils.d(TAG, "    :" + "images=" + images);
			LogUtils.d(TAG, "    :" + "woStatus=" + woStatus);
			LogUtils.d(TAG, "    :" + "dealType=" + dealType);
			LogUtils.d(TAG, "    :" + "label=" + label);
			LogUtils.d(TAG, "    :" + "subId=" + subId);
			LogUtils.d(TAG, "    :" + "subCode=" + subCode);
			LogUtils.d(TAG, "    :" + "turnLogStr=" + turnLogStr);
			LogUtils.d(TAG, "    :" + "isPrint=" + isPrint);
			LogUtils.d(TAG, "    :" + "isTurn=" + isTurn);
		}
	}
	
	/**
	 * Each step record sits in the outer HashMap under a string key; keep the class name as
	 * spelled, since the outer fields and methods refer to it by that name.
	 */
	public static class TickteStep implements Serializable{
		private final String TAG = "TicketStep";
		private static final long serialVersionUID = -1057244976185295165L;
		private String woStep;//工单处理步骤id（1 ,2 3 ,4 , 5分别显示创建/派发/接单/完成/完成+满意度）
		private String stepName;//工单处理步骤名称（1 ,2 3 ,4 , 5分别显示创建/派发/接单/完成/完成+满意度）
		private String description;//步骤描述
		private String img;//图片地址
		private String time;//操作时间
		private String score;//满意度
		private String newDesc;//新步骤描述
			
		/**
		 * woStep and stepName are separate strings; nothing here keeps them consistent with each
		 * other.
		 */
		public void setWoStep(String step) {
			this.woStep = step;
		}
		
		public String getWoStep() {
			return woStep;
		}
		
		public void setStepName(String name) {
			this.stepName = name;
		}
		
		public String getStepName() {
			return stepName;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public String getDescription() {
			return description;
		}
		
		public void setImg(String img) {
			this.img = img;
		}
		
		public String getImg() {
			return img;
		}
		
		public void setTime(String time) {
			this.time = time;
		}
		
		public String getTime() {
			return time;
		}
		
		public void setScore(String score) {
			this.score = score;
		}
		
		public String getScore() {
			return score;
		}
		
		public String getNewDesc() {
			return newDesc;
		}

		public void setNewDesc(String newDesc) {
			this.newDesc = newDesc;
		}
		
		/**
		 * Logs time before img, unlike the field order, so the log lines do not follow declaration
		 * order.
		 */
		public void print() {
			LogUtils.d(TAG, "step:woStep=" + woStep);
			LogUtils.d(TAG, "    :stepName=" + stepName);
			LogUtils.d(TAG, "    :description=" + description);
			LogUtils.d(TAG, "    :time=" + time);
			LogUtils.d(TAG, "    :img=" + img);
			LogUtils.d(TAG, "    :score=" + score);
			LogUtils.d(TAG, "    :newDesc=" + newDesc);
		}
	}
	
	/**
	 * A code and name pair; the outer class keeps these in mTicketActions and logs them in list
	 * order.
	 */
	public static class TicketAction implements Serializable {
		private final String TAG = "TicketAction";
		private static final long serialVersionUID = -5935737747198091938L;
		private String actionCode;//操作代号
		private String actionName;//操作名称
		
		public void setActionCode(String code) {
			this.actionCode = code;
		}
		
		public String getActionCode() {
			return actionCode;
		}

		public void setActionName(String name) {
			this.actionName = name;
		}
		
		public String getActionName() {
			return actionName;
		}
		
		public void print() {
			LogUtils.d(TAG, "action:" + "actionCode=" + actionCode);
			LogUtils.d(TAG, "    :" + "actionName=" + actionName);
		}

	}
	
	/**
	 * 新步骤操作
	 */
	public static class TicketActionNew implements Serializable {
		/**
		 * This per-instance TAG labels lines from TicketActionNew.print, keeping them apart from
		 * the "TicketAction" lines of the older action type.
		 */
		private final String TAG = "TicketActionNew";
		private static final long serialVersionUID = -6765109391767313872L;
		private String operateId;//操作代号
		private String operateName;//操作名称
		/**
		 * The button values are strings with no parsing here; print logs them after the id and
		 * name.
		 */
		private String buttonType;
		private String buttonColour;
		
		public String getOperateId() {
			return operateId;
		}
		
		public void setOperateId(String operateId) {
			this.operateId = operateId;
		}
		
		public String getOperateName() {
			return operateName;
		}
		
		public void setOperateName(String operateName) {
			this.operateName = operateName;
		}
		
		public String getButtonType() {
			return buttonType;
		}
		
		public void setButtonType(String buttonType) {
			this.buttonType = buttonType;
		}
		
		public String getButtonColour() {
			return buttonColour;
		}
		
		public void setButtonColour(String buttonColour) {
			this.buttonColour = buttonColour;
		}
		
		public void print() {
			LogUtils.d(TAG, "action:" + "operateId=" + operateId);
			LogUtils.d(TAG, "    :" + "operateName=" + operateName);
			LogUtils.d(TAG, "    :" + "buttonType=" + buttonType);
			LogUtils.d(TAG, "    :" + "buttonColour=" + buttonColour);
		}
	}
	
	/**
	 * Holds the raw comma-separated img string and a separate mImageList array. The two are set by
	 * different setters, so setImg does not fill or change the array.
	 */
	public static class TicketAppraisal implements Serializable {
		private final String TAG = "TicketAppraisal";
		private static final long serialVersionUID = 1012489638477438340L;
		
		private String score;//评分
		private String comment;//评论
		private String img;//图像,多个以逗号分开
		private String createTime;//创建时间
		private String[] mImageList;
		
		public void setScore(String score) {
			this.score = score;
		}
		
		public String getScore() {
			return score;
		}
		
		public void setComment(String comment) {
			this.comment = comment;
		}
		
		public String getComment() {
			return comment;
		}
		
		public void setImg(String img) {
			this.img = img;
		}
		
		public String getImg() {
			return img;
		}
		
		public void setCreateTime(String time) {
			this.createTime = time;
		}
		
		public String getCreateTime() {
			return createTime;
		}
		
		/**
		 * Keeps the caller's array reference; editing that array afterwards changes what
		 * getImageList and print return.
		 */
		public void setImageList(String[] str) {
			mImageList = str;
		}
		
		public String[] getImageList() {
			return mImageList;
		}
		
		public void print() {
			LogUtils.d(TAG, "info:" + "score=" + score);
			LogUtils.d(TAG, "    :" + "comment=" + comment);
			LogUtils.d(TAG, "    :" + "img=" + img);
			LogUtils.d(TAG, "    :" + "createTime=" + createTime);
			// With no array set the line reads "ImageList=null"; otherwise Arrays.toString renders
			// the elements, e.g. two entries a and b give "[a, b]".
			if(mImageList == null) {
				LogUtils.d(TAG, "    :" + "ImageList=null");
			} else {
				LogUtils.d(TAG, "    :" + "ImageList=" + Arrays.toString(mImageList));
			}
		}
	}
	
	
	/**
	 * 工单支付项信息
	 */
	public static class TicketPayItem implements Serializable {
		private final String TAG = "TicketPayItem";
		private static final long serialVersionUID = 6259726245073924331L;
		
		/**
		 * Every pay item value, price included, is a string; any numeric parsing is done outside
		 * this class.
		 */
		private String id;//支付项id
		private String itemCode;//支付项短码
		private String itemName;//支付项名称
		private String price;//支付项价格
		private String productId;//商品唯一标识
		private String specId;//商品规格唯一标识
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getItemCode() {
			return itemCode;
		}

		public void setItemCode(String itemCode) {
			this.itemCode = itemCode;
		}

		public String getItemName() {
			return itemName;
		}

		public void setItemName(String itemName) {
			this.itemName = itemName;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}
		
		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getSpecId() {
			return specId;
		}

		public void setSpecId(String specId) {
			this.specId = specId;
		}

		public void print() {
			LogUtils.d(TAG, "info:" + "id=" + id);
			LogUtils.d(TAG, "    :" + "itemCode=" + itemCode);
			LogUtils.d(TAG, "    :" + "itemName=" + itemName);
			LogUtils.d(TAG, "    :" + "price=" + price);
			LogUtils.d(TAG, "    :" + "productId=" + productId);
			LogUtils.d(TAG, "    :" + "specId=" + specId);
		}
		
	}
	
	/**
	 * Passed to RetBase and used for the outer "…:null" lines; the nested classes log under their
	 * own TAG fields.
	 */
	private static final String TAG = "TicketDetails";
	private TicketDetail mTicketDetail;
	/**
	 * A HashMap keeps no key order, so print logs steps in hash order, not in insertion or
	 * step-number order.
	 */
	private HashMap<String, TickteStep> mTicketSteps;
	private List<TicketAction> mTicketActions;
	private List<TicketActionNew> mTicketActionNew;
	private TicketAppraisal mTicketAppraisal;
	private List<TicketPayItem> mTicketPayItems;
	
	public RetTicketDetails() {
		super(TAG);
	}
	
	public void setDetail(TicketDetail detail) {
		this.mTicketDetail = detail;
	}

	public TicketDetail getDetail() {
		return mTicketDetail;
	}
	
	/**
	 * Takes a HashMap rather than a Map and stores that object itself, so the caller's later
	 * changes to it are visible here.
	 */
	public void setSteps(HashMap<String, TickteStep> steps) {
		this.mTicketSteps = steps;
	}
	
	public HashMap<String, TickteStep> getSteps() {
		return mTicketSteps;
	}
	
	public void setActions(List<TicketAction> actions) {
		this.mTicketActions = actions;
	}
	
	public List<TicketAction> getActions() {
		return mTicketActions;
	}
	
	public void setActionsNew(List<TicketActionNew> actions) {
		this.mTicketActionNew = actions;
	}
	
	public List<TicketActionNew> getActionsNew() {
		return mTicketActionNew;
	}
	
	
	public void setAppraisal(TicketAppraisal appraisal) {
		this.mTicketAppraisal = appraisal;
	}
	
	public TicketAppraisal getAppraisal() {
		return mTicketAppraisal;
	}

	public List<TicketPayItem> getTicketPayItems() {
		return mTicketPayItems;
	}

	public void setTicketPayItems(List<TicketPayItem> ticketPayItems) {
		this.mTicketPayItems = ticketPayItems;
	}

	/**
	 * Prints each part in turn after the base print; one null part only logs its marker and does
	 * not stop the rest from printing.
	 */
	public void print() {
		super.print();
		if(mTicketDetail == null) {
			LogUtils.d(TAG, "data:null");
		} else {
			mTicketDetail.print();
		}
		if(mTicketSteps == null) {
			LogUtils.d(TAG, "step:null");
		} else {
			// Walks the entries but logs only each value; keys do not appear in the log, so steps
			// are told apart by the woStep line each one prints.
			Iterator<Map.Entry<String,TickteStep>> entries = mTicketSteps.entrySet().iterator();
			while(entries.hasNext()) {
				Map.Entry<String,TickteStep> entry = entries.next();
				// A null value stored under some key would throw NullPointerException at this
				// call.
				entry.getValue().print();
			}
		}
		
		if(mTicketActions == null) {
			LogUtils.d(TAG, "action:null");
		} else {
			// Actions are logged in list order; an empty list logs nothing at all, not even a
			// marker, unlike a null list.
			for(int i = 0; i < mTicketActions.size(); ++i) {
				TicketAction action = mTicketActions.get(i);
				action.print();
			}
		}
		// The appraisal is logged before the new actions even though its field is declared after
		// them.
		if(mTicketAppraisal == null) {
			LogUtils.d(TAG, "appraisal:null");
		} else {
			mTicketAppraisal.print();
		}
		
		if(mTicketActionNew == null) {
			LogUtils.d(TAG, "actionNew:null");
		} else {
			for(int i = 0; i < mTicketActionNew.size(); ++i) {
				TicketActionNew actionNew = mTicketActionNew.get(i);
				actionNew.print();
			}
		}

		// Pay items come last; like the other lists, an empty list produces no lines here.
		if(mTicketPayItems == null) {
			LogUtils.d(TAG, "payItems:null");
		} else {
			for(int i = 0; i < mTicketPayItems.size(); ++i) {
				TicketPayItem ticketPayItem = mTicketPayItems.get(i);
				ticketPayItem.print();
			}
		}
	}
}
