/*
 * Tests resumable download of the staff archive. DownFile keeps a partial file in the tenant's
 * download directory and a serialized Recorder holding the full length in Toolkit's download
 * directory, named by Toolkit.calMd5sumString of the file name. The first test makes that state
 * from the real archive fetched from the in-process server, then logs in and records the HTTP
 * Range header through a default ResponseCache hook. The second test serves a whole file with
 * status 200 from a local HttpServer. Both tests check that the joined file is complete and that
 * the record is deleted.
 */
package com.cyvonia.ssc.android.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.utils.transfer.FileUtils;
import com.cyvonia.ssc.android.phone.utils.transfer.bean.Recorder;
import com.cyvonia.ssc.android.phone.utils.transfer.listener.FileListener;
import com.cyvonia.ssc.android.phone.utils.transfer.util.DownFile;
import com.cyvonia.ssc.android.phone.utils.transfer.util.Toolkit;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TransferTest extends AppTestBase {

    /**
     * A staff.zip download cut off half way (the partial file and the resume record it leaves) is resumed by the
     * sync after login: only the missing bytes are asked for, and the joined file loads the staff.
     */
    @Test
    public void cutOffDownloadResumesAfterLogin() throws Exception {
        AppDriver.startServer();
        // Uses the URL the server hands out, so the test cuts the same archive the app will fetch.
        String url = staffZipUrl("13900139001", "t1001");
        byte[] zip = get(url);
        // For example, a 1001-byte archive gives half = 500: bytes 0 to 499 are written, and the
        // expected Range is bytes=500-1000.
        int half = zip.length / 2;
        File partial = new File(FileUtils.getDownPathDir("t1001"), "staff.zip");
        Files.write(partial.toPath(), Arrays.copyOf(zip, half));
        File record = writeRecord(zip.length);

        List<String> ranges = new ArrayList<>();
        // HttpURLConnection asks the default ResponseCache before each request, passing the
        // request headers; returning null means no cached answer, so the request still goes out.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // String.valueOf of the header list, for example "[bytes=500-1000]", or "null"
                // when no Range was sent.
                if (uri.getPath().endsWith("staff.zip")) ranges.add(String.valueOf(headers.get("Range")));
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conn) {
                return null;
            }
        });
        try {
            List<Integer> progress = new ArrayList<>();
            RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Progress arrives as broadcasts; -1 stands for a broadcast without the extra.
                    progress.add(intent.getIntExtra("progress", -1));
                }
            }, new IntentFilter("filter_query_staff"));
            AppDriver.bindAndLogin("13900139001", null);
            AppDriver.waitFor("progress 100", () -> progress.contains(100));
        } finally {
            // Reset in finally so that later connections in the same JVM are not recorded.
            ResponseCache.setDefault(null);
        }
        // Exactly one staff.zip request, and it asked only for the missing tail.
        assertEquals(Arrays.asList("[bytes=" + half + "-" + (zip.length - 1) + "]"), ranges);
        // The partial file now holds the whole archive, joined in order.
        assertArrayEquals(zip, Files.readAllBytes(partial.toPath()));
        assertFalse(record.exists());
        SSCApp app = SSCApp.getInstance();
        // Staff from the joined archive are loaded into the tenant's staff map.
        assertEquals(9, app.getStaffMap(app.getTenant()).size());
    }

    /** A server that ignores Range answers 200 with the whole file: it is written from the start, not at the offset. */
    @Test
    public void wholeFileAnsweredToRangeIsWrittenFromStart() throws Exception {
        // External storage is marked mounted before the download directory is resolved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] whole = "PK-whole-file-0123456789-abcdefghijklmnopqrstuvwxyz".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back for the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Always answers 200 with the full length, whatever Range was asked for.
            ex.sendResponseHeaders(200, whole.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(whole);
            }
        });
        http.start();
        try {
            File file = new File(FileUtils.getDownPathDir(SSCApp.getInstance().getTenant()), "staff.zip");
            // The first 20 bytes stand on disk, and the record claims the full length, so DownFile
            // will ask to resume.
            Files.write(file.toPath(), Arrays.copyOf(whole, 20));
            File record = writeRecord(whole.length);
            List<String> results = new ArrayList<>();
            // run() is called on this thread, so the listener results are complete when it
            // returns.
            new DownFile("http://127.0.0.1:" + http.getAddress().getPort() + "/staff.zip", "staff.zip", null,
                    new FileListener() {
                        @Override
                        public void onSuccess(String response, byte[] result) {
                            results.add("success");
                        }

                        @Override
                        public void onProgress(int currentSize, int totalSize) {
                        }

                        @Override
                        public void onFailure(Exception e, String fail) {
                            results.add("failure " + fail);
                        }
                    }).run();
            assertEquals(Arrays.asList("success"), results);
            // Had the body been written at offset 20, the file would be longer than whole; byte
            // equality shows it was written from zero.
            assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
            assertFalse(record.exists());
        } finally {
            http.stop(0);
        }
    }

    // ---------------------------------------------------------------------------------------------------------

    /** Writes the resume record DownFile keeps for staff.zip: the full length, as a cut-off download leaves it. */
    private static File writeRecord(long length) throws Exception {
        // Creates the record directory before the record file is written there.
        Toolkit.createDownRecorderFile(SSCApp.getInstance());
        File record = new File(Toolkit.getDownDir(), Toolkit.calMd5sumString("staff.zip".getBytes()));
        Recorder r = new Recorder();
        r.setMaxLength(length);
        // A Recorder with only maxLength set, serialized as DownFile reads it back.
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(record.toPath()))) {
            out.writeObject(r);
        }
        return record;
    }

    /** The staff.zip URL the server gives a first sync of this phone's tenant (as a device bound to it). */
    private static String staffZipUrl(String phone, String tenantid) throws Exception {
        synchronized (AppDriver.server.state) {
            // Maps a temporary device id to the phone, so the query is answered as for a device
            // bound to it; the id is removed in finally.
            AppDriver.server.state.devices.put("transfer-test", phone);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.server.port()
                    + "/mobile/query/staff?deviceid=transfer-test&tenantid=" + tenantid).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // Version 0 asks as a first sync, which gets the archive URL in the answer.
            c.getOutputStream().write("{\"version\":0}".getBytes(StandardCharsets.UTF_8));
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("url");
        } finally {
            synchronized (AppDriver.server.state) {
                AppDriver.server.state.devices.remove("transfer-test");
            }
        }
    }

    private static byte[] get(String url) throws Exception {
        // A plain GET of the archive's bytes from the server.
        return new URL(url).openStream().readAllBytes();
    }
}
