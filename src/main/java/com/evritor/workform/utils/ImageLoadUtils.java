/*
 * Loads images into ImageView objects in the background, caching each download as a file named
 * from the MD5 of its URL in the directory given to setCacheDir. asyncLoadImage deals with a null
 * view or an empty URL itself, and otherwise starts an AsyncImageTask with the URL and the current
 * cache directory. The task's doInBackground calls getImageURI, which returns the cached file or
 * downloads and checks it. onPostExecute then shows the image or the default resource. Listeners
 * get a code: 0 loaded, 1 no view, 2 empty URL, 3 load failed.
 */
package com.evritor.workform.utils;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.evritor.passphrase.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoadUtils {
    private static ImageLoadUtils sInstance = null;

    public static ImageLoadUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoadUtils();
        }
        return sInstance;
    }

    private ImageLoadUtils() {

    }

    /**
     * Read when a task starts, so a change affects only later loads; a null value makes new File
     * treat the file name as a relative path.
     */
    private String mCacheDir;

    public void setCacheDir(String dir) {
        mCacheDir = dir;
    }

    public void asyncLoadImage(String url, ImageView iv, int defaultResId) {
        Log.d("LoadImage", "url:" + url);
        // With a null view nothing happens here; the listener overload reports code 1 instead.
        if (iv != null) {
            if (url == null || url.equals("")) {
                iv.setImageResource(defaultResId);
            } else {
                AsyncImageTask task = new AsyncImageTask(iv, defaultResId);
                task.execute(url, mCacheDir);
            }
        }
    }

    public void asyncLoadImage(String url, ImageView iv, int defaultResId,
                               OnImageLoadListener listener) {
        Log.d("LoadImage", "url:" + url);
        if (iv == null) {
            // Codes 1 and 2 are reported at once on the calling thread, before any task runs.
            if (listener != null) {
                listener.onLoadFinished(1);
            }
        } else {
            if (url == null || url.equals("")) {
                iv.setImageResource(defaultResId);
                if (listener != null) {
                    listener.onLoadFinished(2);
                }
            } else {
                AsyncImageTask task = new AsyncImageTask(iv, defaultResId,
                        listener);
                task.execute(url, mCacheDir);
            }
        }
    }

    private class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
        private ImageView iv;
        private int mDefaultResId;
        private OnImageLoadListener mListener;

        public AsyncImageTask(ImageView iv, int defaultResId) {
            this.iv = iv;
            this.mDefaultResId = defaultResId;
        }

        public AsyncImageTask(ImageView iv, int defaultResId,
                              OnImageLoadListener listener) {
            this.iv = iv;
            this.mDefaultResId = defaultResId;
            this.mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Uri doInBackground(String... params) {
            // params[0] is the URL and params[1] the cache directory, the order both execute calls
            // use.
            Uri uri = getImageURI(params[0], params[1]);
            return uri;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Uri result) {
            super.onPostExecute(result);
            Log.d("LoadImage", "result:" + result);
            if (iv != null) {
                if (result == null) {
                    iv.setImageResource(mDefaultResId);
                } else {
                    iv.setImageURI(result);
                }
            }
            if (mListener != null) {
                // The view is set at construction and never cleared, so iv is non-null here
                // whenever asyncLoadImage started the task.
                if (iv != null) {
                    if (result == null) {
                        mListener.onLoadFinished(3);
                    } else {
                        mListener.onLoadFinished(0);
                    }
                } else {
                    mListener.onLoadFinished(1);
                }
            }
        }
    }

    /**
     * Runs blocking network and file I/O, so it belongs on a background thread as in
     * doInBackground. A cached file is returned without any check or request. Otherwise it sends a
     * GET with 10 s connect and read timeouts and writes the body only for HTTP 200. It returns
     * null for other response codes, for exceptions, and for an image that fails to decode.
     */
    public Uri getImageURI(String urlStr, String cacheDir) {
        Uri uri = null;
        File file = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String name = getNameByUrl(urlStr);
            // An empty URL gives a null name; new File then throws NullPointerException, which the
            // catch turns into a null result.
            file = new File(cacheDir, name);
            if (file.exists()) {
                Log.d("LoadImage", "local:" + file.toString());
                uri = Uri.fromFile(file);
            } else {
                Log.d("LoadImage", "load:" + urlStr + "==>" + file.toString());
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url
                        .openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                int responseCode = conn.getResponseCode();
                Log.d("LoadImage", "responseCode:" + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int count = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        count += len;
                    }
                    // Closing here flushes the file before it is decoded; finally closes the
                    // streams again, which covers the exception path.
                    is.close();
                    fos.close();
                    Log.d("LoadImage", "count:" + count);

                    // Decoding proves the body is a readable image, so a 200 response holding,
                    // say, an HTML page is not cached.
                    Drawable drawable = Drawable.createFromPath(file
                            .toString());
                    if (drawable == null) {
                        // 图片文件有误，则删除本地文件，以便下次重新加载
                        file.delete();
                    } else {
                        uri = Uri.fromFile(file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
            // 下载中断的文件不完整，删除以便下次重新加载
            if (uri == null && fos != null) {
                file.delete();
            }
        }
        return uri;
    }

    private String getNameByUrl(String url) {
        String name = null;
        if (url != null && !url.equals("")) {
            name = MD5.getMD5(url);
            String tmp1 = null;
            int index = url.lastIndexOf("/");
            if (index == -1) {
                tmp1 = ".jpg";
                name += tmp1;
            } else {
                tmp1 = url.substring(index);
                index = tmp1.lastIndexOf(".");
                if (index == -1) {
                    name += ".jpg";
                } else {
                    name += tmp1.substring(index);
                }
            }
        }
        return name;
    }

    public interface OnImageLoadListener {
        void onLoadFinished(int ret);
    }

}
