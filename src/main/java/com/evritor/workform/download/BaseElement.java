/*
 * Common base giving each request element a numbered id and four abstract request hooks.
 */
package com.evritor.workform.download;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseElement {
    private String mId;

    private static int sCount = 0;

    /**
     * sCount is static, so ids count across all subclasses: "_1", "_2" and so on.
     */
    public void generateId() {
        sCount++;
        mId = "_" + sCount;
    }

    public String getId() {
        return mId;
    }

    public abstract String getUrl();
    public abstract List<NameValuePair> generateParams();
    public abstract void parseResponse(String resp);
    public abstract String getAction();
}
