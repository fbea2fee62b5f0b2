/*
 * Runs file downloads as a started service. Each request names a source in FROM_URI and a
 * destination in TO_PATH, and requests run one after another on one background thread, in the
 * order they arrive. Data is streamed into a ".part" file beside the target, and the target itself
 * is changed only by renaming that file. The queued and cancelled sets are shared between the main
 * thread, which adds to them in onStartCommand, and the worker, which reads them and then clears
 * each URI when its run ends. Progress and results leave the service only as broadcasts.
 */
package com.teldelor.hatimiraq;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one file at a time, and broadcasts DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR. A CANCEL intent stops the download of its FROM_URI at once, so
 * it is handled as it arrives rather than queued behind the running download.
 */
public class FileDownloader extends Service {
    /**
     * Prefix of every extra name used here, in requests and in broadcasts alike.
     */
    private static final String EXTRA = "com.teldelor.hatimiraq.extra.";
    /**
     * Each broadcast action is this prefix plus a state name, as built by send.
     */
    private static final String BROADCAST = "com.teldelor.hatimiraq.FileDownloader.broadcast.";

    /**
     * A single thread, so downloads run one at a time in the order their requests were accepted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * URIs that were accepted and have not finished yet. It drops duplicate requests and decides
     * whether a CANCEL takes effect.
     */
    private final Set<String> queued = Collections.synchronizedSet(new HashSet<String>());
    /**
     * URIs whose download was asked to stop. The copy loop polls this set between chunks.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public IBinder onBind(Intent intent) {
        // The service can be started but not bound.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        // A CANCEL is handled right here on the main thread rather than queued. A cancel for a URI
        // that is not queued is ignored.
        if ("com.teldelor.hatimiraq.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            if (queued.contains(fromUri)) {
                cancelled.add(fromUri);
            }
        } else if (fromUri != null && queued.add(fromUri)) {
            // A second request for a URI already queued is dropped.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    download(intent, fromUri);
                    // Both sets are cleared after each run, so the same URI can be requested again
                    // and an old cancel cannot stop a later request.
                    queued.remove(fromUri);
                    cancelled.remove(fromUri);
                    // Stops the service only if startId is still the latest start it received, so
                    // a request that arrived later keeps it running.
                    stopSelfResult(startId);
                }
            });
        }
        // If the process is killed, the system does not restart the service to deliver these
        // requests again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops downloads that have not started yet and interrupts the worker thread.
        worker.shutdownNow();
        super.onDestroy();
    }

    private void download(Intent intent, String fromUri) {
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        boolean autoplay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
        File target = new File(toPath);
        // DOWNLOADING is sent first, even when the file turns out to exist already.
        sendBroadcast(send("DOWNLOADING", fromUri).putExtra(EXTRA + "TO_PATH", toPath));
        // An existing target without OVERWRITE is reported as DOWNLOADED without any network
        // access.
        if (target.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            sendBroadcast(send("DOWNLOADED", fromUri).putExtra(EXTRA + "TO_PATH", toPath).putExtra(EXTRA + "AUTOPLAY", autoplay));
            return;
        }
        // The target is replaced only by the rename below, once the whole body is written.
        File partial = new File(toPath + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 ends up as an ERROR broadcast through the catch below.
                throw new IOException("HTTP " + code);
            }
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            // Only the media type is compared, lowercased and without parameters. For example,
            // "Audio/MPEG; charset=x" is checked as "audio/mpeg", so entries in the list must be
            // lowercase to match.
            if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase())) {
                throw new IOException("Unacceptable content type " + type);
            }
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                // Cancellation is checked before each chunk is written, so a cancel takes effect
                // within one 8192-byte buffer.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (cancelled.contains(fromUri)) {
                        break;
                    }
                    out.write(buffer, 0, n);
                }
            }
            // A cancelled download deletes its partial file and sends CANCELLED instead of
            // DOWNLOADED.
            if (cancelled.contains(fromUri)) {
                partial.delete();
                sendBroadcast(send("CANCELLED", fromUri));
            } else if (partial.renameTo(target)) {
                sendBroadcast(send("DOWNLOADED", fromUri).putExtra(EXTRA + "TO_PATH", toPath).putExtra(EXTRA + "AUTOPLAY", autoplay));
            } else {
                throw new IOException("Unable to write " + toPath);
            }
        } catch (IOException | RuntimeException e) {
            // I/O and runtime failures alike delete the partial file and send ERROR with the
            // exception's message.
            partial.delete();
            sendBroadcast(send("ERROR", fromUri).putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds an action of BROADCAST plus name, in the default category, carrying the source URI.
     */
    private Intent send(String name, String fromUri) {
        return new Intent(BROADCAST + name).addCategory(Intent.CATEGORY_DEFAULT).putExtra(EXTRA + "FROM_URI", fromUri);
    }
}
