/*
 * Reply holder that adds a succeed flag, false until setSucceed runs, to RetBase's code and
 * description; its print logs only the head line.
 */
package com.evritor.workform.data;

/**
 * <受理/抢单接口>
 * 
 * @Description: <受理/抢单接口返回信息>
 */
public class RetDealTicket extends RetBase {

    private static final String TAG = "DealTicket";

    private boolean succeed;

    public RetDealTicket() {
        super(TAG);
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public boolean getSucceed() {
        return succeed;
    }

    public void print() {
        super.print();
    }
}
