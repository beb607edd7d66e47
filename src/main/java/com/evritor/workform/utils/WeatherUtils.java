/*
 * Downloads a city's seven-day weather page from the configured server and scrapes it with regular
 * expressions into WeatherReport objects and icon URLs. loadWeatherReport runs on a new thread.
 * getUrl records the city id and builds the URL, and getWeatherReport performs the HTTP GET and,
 * on a 200 response, fills the report list through parseResponse. The thread then calls
 * parseResponse2 to fill the icon list and posts the outcome through a Handler to the single
 * registered listener. getInstance lazily creates one shared instance, and callers read getReport
 * and getReportImg after a successful load.
 */
package com.evritor.workform.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evritor.workform.data.WeatherReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WeatherUtils {

    private final String TAG = "Weather";

    private static WeatherUtils sInstance = null;
    private final int TIMEOUT = 30000;
    private List<WeatherReport> mList;
    private List<String> mListImg;
    private String mCityId;
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so the listener
     * runs on that thread. Message 0 reports failure and message 1 reports success.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mListener != null) {
                    mListener.onLoadFinished(false);
                }
            } else if (msg.what == 1) {
                if (mListener != null) {
                    mListener.onLoadFinished(true);
                }
            }
        }
    };

    private OnLoadFinishedListener mListener;

    public WeatherUtils() {
        mList = new ArrayList<WeatherReport>();
        mListImg = new ArrayList<String>();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static WeatherUtils getInstance() {
        if (sInstance == null) {
            sInstance = new WeatherUtils();
        }
        return sInstance;
    }

    public void setOnLoadFinishedListener(OnLoadFinishedListener listener) {
        mListener = listener;
    }

    /**
     * Success is reported whenever a response body arrived, even if parsing found no blocks.
     */
    public void loadWeatherReport(final String city) {
        new Thread() {
            @Override
            public void run() {
                String url = getUrl(city);
                String weather = getWeatherReport(url);
                // A null body means the URL was empty, the status was not 200, or an I/O error
                // occurred.
                if (weather == null) {
                    mHandler.sendEmptyMessage(0);
                } else {
                    parseResponse2(weather);
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }
    
    /**
     * Besides returning the body (or null), a 200 response fills mList through parseResponse.
     * Because of that side effect, the report list is refreshed before parseResponse2 runs.
     */
    public String getWeatherReport(String url) {
        String result = null;
        
        if (url != null && !url.equals("")) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            // Both the connect timeout and the socket read timeout are 30000 ms.
            httpClient.getParams().setParameter("http.connection.timeout", TIMEOUT);
            httpClient.getParams().setParameter("http.socket.timeout", TIMEOUT);
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == HttpStatus.SC_OK) {
                    result = EntityUtils.toString(httpResponse.getEntity());
                    parseResponse(result);
                } else {
                    Log.d(TAG, "HttpCode:" + responseCode);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs in finally so the connection manager is shut down whether the request
                // succeeded or failed.
                httpClient.getConnectionManager().shutdown();
            }
        }
        
        return result;
    }
    
    /**
     * Storing mCityId here matters, because parseResponse stamps it onto each report. For example,
     * city "X" gives SERVER_WEATHER + "/7d.do?cid=X".
     */
    public String getUrl(String city) {
        mCityId = city;
        String url = ConfigUtils.SERVER_WEATHER + "/7d.do";
        url += "?cid=";
        url += city;
        return url;
    }
    
    public void parseResponse(String response) {
        Log.d(TAG, "response:" + response);
        // Cleared so each load replaces the previous reports instead of appending to them.
        mList.clear();
        // Each match is the text after a class="b"> tag, up to the next "</", that contains at
        // least one <br>. Each match is parsed as one day's block.
        List<String> reportStrList = getAllMathers(response, "(?<=class=\"b\">)[\\s\\S]+?<br>[\\s\\S]+?(?=</)");
        for (String reportStr : reportStrList) {
            // Strips all spaces, collapses a "<br>" followed by a blank line into one line break,
            // then drops any remaining <br>. This leaves fields separated by CRLF.
            String weather = reportStr.trim().replaceAll(" ", "").replaceAll("<br>\r\n\r\n", "\r\n").replaceAll("<br>", "");
            Log.d(TAG, "weather:" + weather);

            String[] detail = weather.split("\r\n");
            if (detail.length > 5) {
                WeatherReport report = new WeatherReport();
                String date = detail[0].trim();
                report.setCity(mCityId);
                report.setDate(getMatcher(date, ".+(?=\\()"));
                report.setWeekDay(getMatcher(date, "(?<=\\().+?(?=\\))"));
                report.setDayOrNight(detail[1].trim());
                report.setWeather(detail[2].trim());
                report.setTemperature(detail[3].trim());
                report.setWindDir(detail[4].trim());
                report.setWind(detail[5].trim());
                mList.add(report);

                // a second block of five lines belongs to the same date
                if (detail.length > 10) {
                    // Needs at least 11 lines, so one block can yield two reports and mList may
                    // hold two entries for the same date.
                    report = new WeatherReport();
                    report.setCity(mCityId);
                    report.setDate(getMatcher(date, ".+(?=\\()"));
                    report.setWeekDay(getMatcher(date, "(?<=\\().+?(?=\\))"));
                    report.setDayOrNight(detail[6].trim());
                    report.setWeather(detail[7].trim());
                    report.setTemperature(detail[8].trim());
                    report.setWindDir(detail[9].trim());
                    report.setWind(detail[10].trim());
                    mList.add(report);
                }
            }
        }

        for(int i=0; i<mList.size(); i++) {
            Log.d(TAG, "i=" + i + "," + mList.get(i).toString());
        }
    }

    public void parseResponse2(String response) {
        Log.d(TAG, "response:" + response);
        mListImg.clear();
        // Icon blocks start after class="dateweek"> and end before </div>. Removing spaces first
        // turns <img src=" into <imgsrc=", which is why that joined form is stripped, leaving the
        // bare image path.
        List<String> reportStrList = getAllMathers(response, "(?<=class=\"dateweek\">)[\\s\\S]+?<br>[\\s\\S]+?(?=</div>)");
        for (String reportStr : reportStrList) {
            String weather = reportStr.trim().replaceAll(" ", "")
                    .replaceAll("<span>", "")
                    .replaceAll("</span>", "")
                    .replaceAll("&nbsp;", "")
                    .replaceAll("<br>", "")
                    .replaceAll("\r\n\r\n", "\r\n")
                    .replaceAll("<imgsrc=\"", "")
                    .replaceAll("\"width=\"20\"height=\"18\">", "");
            Log.d(TAG, "weather:" + weather);

            // the third line holds the relative path of the weather icon
            String[] detail = weather.split("\r\n");
            // Paths are appended in page order, so icon indexes follow block order. They need not
            // line up with mList indexes, since mList can hold two reports per block.
            if (detail.length > 5) {
                String img = detail[2].trim();
                // For example, img "a.png" becomes SERVER_WEATHER + "/a.png".
                mListImg.add(ConfigUtils.SERVER_WEATHER + "/" + img);
            }
        }

        for(int i=0; i<mListImg.size(); i++) {
            Log.d(TAG, "i=" + i + "," + mListImg.get(i).toString());
        }
    }

    /**
     * Returns the live list that the next load clears and refills.
     */
    public List<WeatherReport> getReport() {
        return mList;
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public String getReportImg(int index) {
        if (index >= 0 && index < mListImg.size()) {
            return mListImg.get(index);
        } else {
            return null;
        }
    }

    public interface OnLoadFinishedListener {
        public void onLoadFinished(boolean result);
    }

    /**
     * Returns the first match, or "" when there is none; the pattern is compiled on every call.
     */
    public String getMatcher(String str, String matchStr){
        Pattern pat = Pattern.compile(matchStr);
        Matcher mat = pat.matcher(str);
        return mat.find() ? mat.group() : "";
    }

    /**
     * Collects all non-overlapping matches in order and returns an empty list when none are found.
     */
    public List<String> getAllMathers(String str, String matchStr){
        List<String> strList = new ArrayList<String>();
        Pattern pat = Pattern.compile(matchStr);
        Matcher mat = pat.matcher(str);
        while (mat.find()) {
        	strList.add(mat.group());
        }
        return strList;
    }
}
