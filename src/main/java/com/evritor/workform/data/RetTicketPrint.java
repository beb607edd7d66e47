/*
 * Holds the result of a ticket-print request: a RetBase subclass carrying one TicketPrintInfo,
 * which holds the ticket's header strings and a list of ProductInfo line items. Amounts, counts
 * and times are all kept as strings, so no parsing or arithmetic happens here. The only behaviour
 * is print, which cascades downward. The outer print calls the base print and then
 * TicketPrintInfo.print, which calls ProductInfo.print for each item, all under the shared TAG.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 平台通用出票打印
 */
public class RetTicketPrint extends RetBase {
    /**
     * Shared by the outer class and both nested classes, so every line from a nested print also
     * appears under "TicketPrint". It is also passed to the base constructor.
     */
    private static final String TAG = "TicketPrint";
    /**
     * Null until setInfo is called; print checks for that and logs "data:null" instead of
     * descending into the payload.
     */
    private TicketPrintInfo mInfo;

    public RetTicketPrint() {
        super(TAG);
    }

    public TicketPrintInfo getInfo() {
        return mInfo;
    }

    public void setInfo(TicketPrintInfo mInfo) {
        this.mInfo = mInfo;
    }

    /**
     * Base output comes first and the payload second, so the two read as one block in the log.
     */
    public void print() {
        super.print();
        if(mInfo == null){
            LogUtils.d(TAG, "data:null");
        } else {
            mInfo.print();
        }
    }

    /**
     * Serializable with a fixed serialVersionUID, so a serialized copy stays readable while the
     * field layout stays compatible. For the whole object to serialize, the ProductInfo entries in
     * productList must also be serializable.
     */
    public static class TicketPrintInfo implements Serializable {


        private static final long serialVersionUID = -2396970958607873755L;
        private String subId;//业务流水号
        private String contactName;//联系人姓名

        private String contactTel;//联系人电话

        /**
         * May be null. print tells null ("productList:null") apart from empty
         * ("productList:size=0" followed by no item lines).
         */
        private List<ProductInfo> productList;//商品列表

        private String description;//票备注说明

        private String subscribeCode;//取票码

        private String payType;//支付类型  id

        private String addr;//代理商地址

        private String customer;//客服电话

        private String customerTel;//服电话

        private String createTime;//打印时间

        /**
         * totalPrice, totalNum, discountPay and actualPrice are plain strings. Nothing here checks
         * that actualPrice equals totalPrice minus discountPay, so any such rule is up to whoever
         * fills them.
         */
        private String totalPrice;//总额

        private String totalNum;//总数量

        private String discountPay;//优惠金额

        private String actualPrice;//实付金额

        public String getSubId() {
            return subId;
        }

        public void setSubId(String subId) {
            this.subId = subId;
        }

        public String getContactName() {
            return contactName;
        }

        public void setContactName(String contactName) {
            this.contactName = contactName;
        }

        public String getContactTel() {
            return contactTel;
        }

        public void setContactTel(String contactTel) {
            this.contactTel = contactTel;
        }

        public List<ProductInfo> getProductList() {
            return productList;
        }

        public void setProductList(List<ProductInfo> productList) {
            this.productList = productList;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getSubscribeCode() {
            return subscribeCode;
        }

        public void setSubscribeCode(String subscribeCode) {
            this.subscribeCode = subscribeCode;
        }

        public String getPayType() {
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getCustomer() {
            return customer;
        }

        public void setCustomer(String customer) {
            this.customer = customer;
        }

        public String getCustomerTel() {
            return customerTel;
        }

        public void setCustomerTel(String customerTel) {
            this.customerTel = customerTel;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }

        public String getTotalNum() {
            return totalNum;
        }

        public void setTotalNum(String totalNum) {
            this.totalNum = totalNum;
        }

        public String getDiscountPay() {
            return discountPay;
        }

        public void setDiscountPay(String discountPay) {
            this.discountPay = discountPay;
        }

        public String getActualPrice() {
            return actualPrice;
        }

        public void setActualPrice(String actualPrice) {
            this.actualPrice = actualPrice;
        }

        /**
         * The first line is prefixed "info:" and later lines are indented, so one ticket's fields
         * group together. Product lines are emitted in list order between contactTel and
         * description.
         */
        public void print(){
            LogUtils.d(TAG, "info:subId=" + subId);
            LogUtils.d(TAG, "    contactName=" + contactName);
            LogUtils.d(TAG, "    contactTel=" + contactTel);
            if(productList == null){
                LogUtils.d(TAG, "    productList:null");
            } else {
                LogUtils.d(TAG, "    productList:size=" + productList.size());
                // Calls print on every element, so each entry must be non-null. A two-item list
                // adds two three-line blocks, each starting with "info:productName=".
                for(int i=0; i<productList.size(); i++){
                    productList.get(i).print();
                }
            }
            LogUtils.d(TAG, "    description=" + description);
            LogUtils.d(TAG, "    subscribeCode=" + subscribeCode);
            LogUtils.d(TAG, "    payType=" + payType);
            LogUtils.d(TAG, "    addr=" + addr);
            LogUtils.d(TAG, "    customer=" + customer);
            LogUtils.d(TAG, "    customerTel=" + customerTel);
            LogUtils.d(TAG, "    createTime=" + createTime);
            LogUtils.d(TAG, "    totalPrice=" + totalPrice);
            LogUtils.d(TAG, "    totalNum=" + totalNum);
            LogUtils.d(TAG, "    discountPay=" + discountPay);
            LogUtils.d(TAG, "    actualPrice=" + actualPrice);
        }
    }

    /**
     * A single line item. Its price and subNum strings have no computed link to the ticket's
     * totalPrice or totalNum.
     */
    public static class ProductInfo implements Serializable {
        private String productName;//产品名称
        private String price;//产品价格
        private String subNum;//产品数量

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSubNum() {
            return subNum;
        }

        public void setSubNum(String subNum) {
            this.subNum = subNum;
        }

        /**
         * Uses the outer class's TAG, so these lines interleave with the ticket's lines under the
         * same tag.
         */
        public void print(){
            LogUtils.d(TAG, "info:productName=" + productName);
            LogUtils.d(TAG, "    price=" + price);
            LogUtils.d(TAG, "    subNum=" + subNum);
        }
    }

}
