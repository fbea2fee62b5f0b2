package com.teldelor.hatimiraq;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream's server for its SHOUTcast v1 status page (/7.html on the stream's host and
 * port) and hands the StreamInfo, or StreamInfo.empty() when it cannot be read, to its callback.
 */
class TrackInfoFetcher extends AsyncTask<String, Void, StreamInfo> implements TrackInfoTask {
    private final StreamInfoCallback callback;

    TrackInfoFetcher(StreamInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamInfo doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(urls[0]);
            connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // SHOUTcast servers answer 7.html only to a browser's user agent.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    page.write(buffer, 0, n);
                }
            }
            return StreamInfo.parse(page.toString("UTF-8").replaceAll("<[^>]*>", "").trim());
        } catch (Exception e) {
            return StreamInfo.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        if (!isCancelled()) {
            callback.onTrackInfo(info);
        }
    }
}
