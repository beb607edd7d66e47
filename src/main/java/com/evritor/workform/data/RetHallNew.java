/*
 * Holds three lists of HallChildInfo entries returned as one result, on top of the RetBase header,
 * and dumps them all to the debug log. Each list is set on its own, and any of them may stay null.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.util.List;

public class RetHallNew extends RetBase {
	private static final String TAG = "HallNew";
	private List<HallChildInfo> turnList;
	private List<HallChildInfo> notAcceptList;// 未接单
	private List<HallChildInfo> handlingList;// 处理中

	public RetHallNew() {
		super(TAG);
	}

	public List<HallChildInfo> getTurnList() {
		return turnList;
	}

	/**
	 * Stores the caller's list by reference, so later changes to it show up here and in print.
	 */
	public void setTurnList(List<HallChildInfo> turnList) {
		this.turnList = turnList;
	}

	public List<HallChildInfo> getNotAcceptList() {
		return notAcceptList;
	}

	public void setNotAcceptList(List<HallChildInfo> notAcceptList) {
		this.notAcceptList = notAcceptList;
	}

	public List<HallChildInfo> getHandlingList() {
		return handlingList;
	}

	public void setHandlingList(List<HallChildInfo> handlingList) {
		this.handlingList = handlingList;
	}

	@Override
	public void print() {
		// Base header lines come first, then the three lists in a fixed order: turn, not-accepted,
		// handling. A null list logs one null line. A list of 2 logs a size line and then both
		// entries, which must be non-null because print is called on each directly.
		super.print();
		if (turnList == null) {
			LogUtils.d(TAG, "turnList:null");
		} else {
			LogUtils.d(TAG, "turnList:size=" + turnList.size());
			for (int i = 0; i < turnList.size(); i++) {
				HallChildInfo info = turnList.get(i);
				info.print();
			}
		}
		if (notAcceptList == null) {
			LogUtils.d(TAG, "notAcceptList:null");
		} else {
			LogUtils.d(TAG, "notAcceptList:size=" + notAcceptList.size());
			for (int i = 0; i < notAcceptList.size(); i++) {
				HallChildInfo info = notAcceptList.get(i);
				info.print();
			}
		}
		if (handlingList == null) {
			LogUtils.d(TAG, "handlingList:null");
		} else {
			LogUtils.d(TAG, "handlingList:size=" + handlingList.size());
			for (int i = 0; i < handlingList.size(); i++) {
				HallChildInfo info = handlingList.get(i);
				info.print();
			}
		}
	}
}
