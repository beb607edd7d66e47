/*
 * Models the result for a single notice (公告): its own code and describe header plus one
 * NoticeInfo, logged through android.util.Log. Its NoticeInfo is a nested class separate from
 * RetNotice.NoticeInfo. It adds a publisher field and is Serializable, so a notice can be written
 * to an object stream.
 */
package com.evritor.workform.data;

import android.util.Log;

import java.io.Serializable;

/**
 * 公告
 */
public class RetNoticeDetails {
    /**
     * Header lines log under NoticeDetails, while the nested notice logs under Notice.
     */
    private final String TAG = "NoticeDetails";
    //头
    private String code;
    private String describe;
    //内容
    private NoticeInfo mInfo;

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
     * Null is accepted; print then logs data:null instead of the notice fields.
     */
    public void setNoticeInfo(NoticeInfo info) {
        mInfo = info;
    }

    public NoticeInfo getNoticeInfo() {
        return mInfo;
    }

    public void print() {
        // The head line always comes first; with neither header field set it reads head:null,null.
        Log.d(TAG, "head:" + code + "," + describe);
        if(mInfo==null) {
            Log.d(TAG, "data:null");
        } else {
            mInfo.print();
        }
    }

    /**
     * Default Java serialization covers every non-static field here, TAG included, so adding or
     * renaming a field changes the serialized form.
     */
    public static class NoticeInfo implements Serializable {

		/**
		 * Fixed version id: streams written with this value still read back after compatible field
		 * changes, while changing it makes earlier serialized notices fail with
		 * InvalidClassException.
		 */
		private static final long serialVersionUID = 7315020254472982538L;
		private final String TAG = "Notice";
        private String id;
        private String title;
        private String images;
        private String text;
        private String createTime;
        private String reader;
        /**
         * Publisher exists only in this NoticeInfo, not in RetNotice's list entries.
         */
        private String publisher;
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

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public String getPublisher() {
            return publisher;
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
         * Logs each field on its own line in declaration order, publisher included, under the
         * Notice tag.
         */
        public void print() {
            Log.d(TAG, "info:id=" + id);
            Log.d(TAG, "    :title=" + title);
            Log.d(TAG, "    :images=" + images);
            Log.d(TAG, "    :text=" + text);
            Log.d(TAG, "    :createTime=" + createTime);
            Log.d(TAG, "    :reader=" + reader);
            Log.d(TAG, "    :publisher=" + publisher);
            Log.d(TAG, "    :announcementType=" + announcementType);
            Log.d(TAG, "    :importantDegree=" + importantDegree);
            Log.d(TAG, "    :announcementName=" + announcementName);
        }
    }
}
