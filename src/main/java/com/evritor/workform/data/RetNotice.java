/*
 * Models a notice (公告) list result and logs it. Unlike the RetBase-derived results, it keeps its
 * own code and describe header fields and logs through android.util.Log directly rather than
 * LogUtils. print logs the header as one line, then the list size and every NoticeInfo entry.
 */
package com.evritor.workform.data;

import android.util.Log;

import java.util.List;

/**
 * 公告 列表
 */
public class RetNotice {
    /**
     * Same text as NoticeInfo's tag, so the header and the entries log under Notice.
     */
    private final String TAG = "Notice";
    //头
    private String code;
    /**
     * With code unset, the head line reads head:null followed by a comma and describe, since
     * string concatenation writes null as text.
     */
    private String describe;
    //内容
    private List<NoticeInfo> mList;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getDescribe() {
        return describe;
    }

    /**
     * Stores the list by reference; null is allowed and makes print log data:null.
     */
    public void setList(List<NoticeInfo> list) {
        mList = list;
    }

    public List<NoticeInfo> getList() {
        return mList;
    }

    /**
     * Each list entry must be non-null because its print is called directly; an empty list logs
     * data:size=0 and nothing more.
     */
    public void print() {
        Log.d(TAG, "head:" + code + "," + describe);
        if(mList==null) {
            Log.d(TAG, "data:null");
        } else {
            Log.d(TAG, "data:size=" + mList.size());
            for(int i=0;i<mList.size();i++) {
                mList.get(i).print();
            }
        }
    }

    /**
     * One notice in the list; all fields are strings stored as received.
     */
    public static class NoticeInfo {
        private final String TAG = "Notice";
        private String id;
        private String title;
        private String images;
        private String text;
        private String createTime;
        private String reader;
        private String announcementType;
        private String importantDegree;
        private String announcementName;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getImages() {
            return images;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setReader(String reader) {
            this.reader = reader;
        }

        public String getReader() {
            return reader;
        }

        public void setAnnouncementType(String announcementType) {
            this.announcementType = announcementType;
        }

        public String getAnnouncementType() {
            return announcementType;
        }

        public void setImportantDegree(String importantDegree) {
            this.importantDegree = importantDegree;
        }

        public String getImportantDegree() {
            return importantDegree;
        }

        public void setAnnouncementName(String announcementName) {
            this.announcementName = announcementName;
        }

        public String getAnnouncementName() {
            return announcementName;
        }

        /**
         * Logs the fields one per line in declaration order. There is no publisher field here,
         * unlike the NoticeInfo in RetNoticeDetails, so this log has one line fewer.
         */
        public void print() {
            Log.d(TAG, "info:id=" + id);
            Log.d(TAG, "    :title=" + title);
            Log.d(TAG, "    :images=" + images);
            Log.d(TAG, "    :text=" + text);
            Log.d(TAG, "    :createTime=" + createTime);
            Log.d(TAG, "    :reader=" + reader);
            Log.d(TAG, "    :announcementType=" + announcementType);
            Log.d(TAG, "    :importantDegree=" + importantDegree);
            Log.d(TAG, "    :announcementName=" + announcementName);
        }
    }
}
