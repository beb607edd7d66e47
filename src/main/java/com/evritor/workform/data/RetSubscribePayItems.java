package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.util.List;

/**
 * Response holder for a package's pay items; the list is kept by reference as given, so callers
 * share it and may see null.
 */
public class RetSubscribePayItems extends RetBase{
	private static final String TAG = "SubscribePayItems";

	public RetSubscribePayItems() {
		super(TAG);
	}
	
	private List<PayItmeInfo> mList;
	
	public void setList(List<PayItmeInfo> list) {
		this.mList = list;
	}

	public List<PayItmeInfo> getList() {
		return mList;
	}
	
	/**
	 * Logs the base fields first, then the item count and each item; a null list logs "data:null"
	 * and an empty list logs only size=0.
	 */
	public void print() {
		super.print();
		if(mList == null) {
			LogUtils.d(TAG, "data:null");
		} else {
			LogUtils.d(TAG, "data:" + "size=" + mList.size());
			for(int i = 0; i < mList.size(); ++i) {
				PayItmeInfo info = mList.get(i);
				// A null element in the list would throw here, since print is called on it without
				// a check.
				info.print();
			}
		}
	}
	
	/**
	 * 支付项信息
	 */
	public static class PayItmeInfo {
		/**
		 * Same tag string as the outer class so item lines group with the list in the log; being
		 * non-static, each instance holds its own copy.
		 */
		private final String TAG = "SubscribePayItems";
		// 套餐支付项编号
		private String id;
		// 套餐编号
		private String subId;
		// 套餐支付项类型：1 支付项 2升级报障服务 3升级人工服务 N 其它
		private String payType;
		// 具体支付项ID（支付宝/微信的ID，积分服务ID）
		private String payId;
		// 套餐支付项描述
		private String payDesc;
		// 套餐支付项价格
		private String price;
		// 是否统计数量
		private String isAccount;
		// 套餐支付项状态（0预留 1在用）
		private String status;
		// 时间戳
		private String timeStamp;
		// 创建者
		private String createBy;
		// 创建时间
		private String createTime;
		
		/**
		 * 设置套餐支付项编号。
		 * @param id 套餐支付项编号。
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * 获取套餐支付项编号。
		 * @return 返回套餐支付项编号。
		 */
		public String getId() {
			return id;
		}

		/**
		 * 设置套餐编号。
		 * @param subId 套餐编号。
		 */
		public void setSubId(String subId) {
			this.subId = subId;
		}

		/**
		 * 获取套餐编号。
		 * @return 返回套餐编号。
		 */
		public String getSubId() {
			return subId;
		}
		
		/**
		 * 设置套餐支付项类型。
		 * @param payType 套餐支付项类型。
		 */
		public void setPayType(String payType) {
			this.payType = payType;
		}

		/**
		 * 获取套餐支付项类型。
		 * @return 返回套餐支付项类型。
		 */
		public String getPayType() {
			return payType;
		}
		
		/**
		 * 设置具体支付项ID（支付宝/微信的ID，积分服务ID）。
		 * @param payId 具体支付项ID（支付宝/微信的ID，积分服务ID）。
		 */
		public void setPayId(String payId) {
			this.payId = payId;
		}

		/**
		 * 获取具体支付项ID（支付宝/微信的ID，积分服务ID）。
		 * @return 返回具体支付项ID（支付宝/微信的ID，积分服务ID）。
		 */
		public String getPayId() {
			return payId;
		}
		
		/**
		 * 设置套餐支付项描述。
		 * @param payDesc 套餐支付项描述。
		 */
		public void setPayDesc(String payDesc) {
			this.payDesc = payDesc;
		}

		/**
		 * 获取套餐支付项描述。
		 * @return 返回套餐支付项描述。
		 */
		public String getPayDesc() {
			return payDesc;
		}
		
		/**
		 * Price is held as text, so no rounding or number check happens here; callers parse it if
		 * they need arithmetic.
		 */
		public void setPrice(String price) {
			this.price = price;
		}

		public String getPrice() {
			return price;
		}
		
		/**
		 * 设置是否统计数量。
		 * @param isAccount 是否统计数量。
		 */
		public void setIsAccount(String isAccount) {
			this.isAccount = isAccount;
		}

		/**
		 * 获取是否统计数量
		 * @return 返回是否统计数量。
		 */
		public String getIsAccount() {
			return isAccount;
		}
		
		/**
		 * 设置状态（0预留 1在用）。
		 * @param status 状态（0预留 1在用）。
		 */
		public void setStatus(String status) {
			this.status = status;
		}

		/**
		 * 获取状态（0预留 1在用）。
		 * @return 返回状态（0预留 1在用）。
		 */
		public String getStatus() {
			return status;
		}
		
		
		/**
		 * 设置时间戳。
		 * @param timeStamp 时间戳。
		 */
		public void setTimeStamp(String timeStamp) {
			this.timeStamp = timeStamp;
		}

		/**
		 * 获取时间戳
		 * @return 返回时间戳。
		 */
		public String getTimeStamp() {
			return timeStamp;
		}
		
		/**
		 * 设置创建者。
		 * @param createBy 创建者。
		 */
		public void setCreateBy(String createBy) {
			this.createBy = createBy;
		}

		/**
		 * 获取创建者。
		 * @return 返回创建者。
		 */
		public String getCreateBy() {
			return createBy;
		}
		
		
		/**
		 * 设置创建时间。
		 * @param createTime 创建时间。
		 */
		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		/**
		 * 获取创建时间
		 * @return 返回创建时间。
		 */
		public String getCreateTime() {
			return createTime;
		}
		
		
		/**
		 * Logs every field on its own line under one tag; null fields print as "null" through
		 * string concatenation.
		 */
		public void print() {
			LogUtils.d(TAG, "info:" + "id=" + id);
			LogUtils.d(TAG, "    :" + "subId=" + subId);
			LogUtils.d(TAG, "    :" + "payType=" + payType);
			LogUtils.d(TAG, "    :" + "payId=" + payId);
			LogUtils.d(TAG, "    :" + "payDesc=" + payDesc);
			LogUtils.d(TAG, "    :" + "price=" + price);
			LogUtils.d(TAG, "    :" + "isAccount=" + isAccount);
			LogUtils.d(TAG, "    :" + "status=" + status);
			LogUtils.d(TAG, "    :" + "timeStamp=" + timeStamp);
			LogUtils.d(TAG, "    :" + "createBy=" + createBy);
			LogUtils.d(TAG, "    :" + "createTime=" + createTime);
		}
		
	}
}
