/*
 * Models a message-list result: a RetBase header plus a list of MessageInfo, each of which can
 * carry one MetaInfo. print walks the same chain, logging the header, then the list size, then
 * every message with its meta block. getListSize lets callers size the list without checking it
 * for null first.
 */
package com.evritor.workform.data;

import com.evritor.workform.utils.LogUtils;

import java.util.List;

public class RetMessage extends RetBase {
    private static final String TAG = "Message";
    /**
     * Null until setList is called, and it may be set back to null.
     */
    private List<MessageInfo> mList;

    public RetMessage() {
        super(TAG);
    }

    public void setList(List<MessageInfo> list) {
        mList = list;
    }

    public List<MessageInfo> getList() {
        return mList;
    }

    /**
     * Null-safe count: returns 0 when no list was set, otherwise the list's size, for example 3
     * for a list of three messages. An empty list and a missing list both give 0.
     */
    public int getListSize() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void print() {
        // A null list logs data:null. Otherwise a size line comes before each message's print, and
        // every element must be non-null.
        super.print();
        if (mList == null) {
            LogUtils.d(TAG, "data:null");
        } else {
            LogUtils.d(TAG, "data:size=" + mList.size());
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).print();
            }
        }
    }

    /**
     * One message entry; meta is optional, and print logs meta=null in its place when it is
     * absent.
     */
    public static class MessageInfo {
        private final String TAG = "Message";
        private String id;
        private String content;
        private String time;
        private String title;
        private String msgStatus;
        /**
         * Optional, set through setMetaInfo; print checks it for null before delegating.
         */
        private MetaInfo meta;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public void setMsgStatus(String msgStatus) {
            this.msgStatus = msgStatus;
        }

        public String getMsgStatus() {
            return msgStatus;
        }

        public void setMetaInfo(MetaInfo meta) {
            this.meta = meta;
        }

        public MetaInfo getMetaInfo() {
            return meta;
        }

        public void print() {
            LogUtils.d(TAG, "info:id=" + id);
            LogUtils.d(TAG, "    :content=" + content);
            LogUtils.d(TAG, "    :time=" + time);
            LogUtils.d(TAG, "    :title=" + title);
            LogUtils.d(TAG, "    :msgStatus=" + msgStatus);
            if (meta == null) {
                LogUtils.d(TAG, "    :meta=null");
            } else {
                meta.print();
            }
        }
    }

    /**
     * Extra data attached to a message, logged under the same Message tag as the message that
     * holds it.
     */
    public static class MetaInfo {
        private final String TAG = "Message";
        private String content;
        private String subId;
        private String busType;
        private String proInterface;

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public void setSubId(String subId) {
            this.subId = subId;
        }

        public String getSubId() {
            return subId;
        }

        public void setBusType(String busType) {
            this.busType = busType;
        }

        public String getBusType() {
            return busType;
        }

        public void setProInterface(String proInterface) {
            this.proInterface = proInterface;
        }

        public String getProInterface() {
            return proInterface;
        }

        public void print() {
            LogUtils.d(TAG, "info:content=" + content);
            LogUtils.d(TAG, "    :subId=" + subId);
            LogUtils.d(TAG, "    :busType=" + busType);
            LogUtils.d(TAG, "    :proInterface=" + proInterface);
        }
    }
}
