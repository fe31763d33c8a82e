/*
 * Runs the live, licence, download and JSON code against local HTTP servers started on free ports.
 * LiveUtils and RdAuth keep static state such as the base address, keys and last live id, so each
 * test points LiveUtils.baseUrl at its own LiveServer before calling in and stops the server in
 * finally. Asynchronous results are awaited with AppRunner.waitFor on fields set by the Answer and
 * Download listeners. The assertions read the statuses, headers and upload sizes the server
 * records.
 */
package com.rd.auth;

import android.content.Context;
import android.os.Environment;

import com.rd.http.AsyncHttpResponseHandler;
import com.rd.http.MD5;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.network.HttpUtils2;
import app.network.LenientJsonObject;
import appservice.AppListServer;
import download.DownloadErrorListener;
import download.DownloadTask;
import liveservice.LiveServer;
import valberel.glitchvideoeditor.glitchvideoeffect.AppRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The live service calls, the licence check (which always refuses here), downloads and lenient
 * JSON.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkLicenceDownloadTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Keeps the body of a successful response; it stays null until one arrives, which is what the
     * waits check.
     */
    static class Answer extends AsyncHttpResponseHandler {
        String content;

        @Override
        public void onSuccess(String content) {
            this.content = content;
        }
    }

    @Test
    public void liveCallsAreSignedAndTheServiceKeepsEachLivesStatus() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reads the chosen address back.
        LiveServer live = LiveServer.start(0);
        try {
            LiveUtils.baseUrl = live.baseUrl();
            // The keys are set before any call, since the signed requests carry them in the Appkey
            // header.
            LiveUtils.initApp(context, "app-key", "app-secret");
            LiveUtils.setReconnection("L1");
            AppRunner.waitFor(() -> live.statuses.containsKey("L1"));
            // Reconnecting sets the live's status on the server to 2.
            assertEquals(2, (int) live.statuses.get("L1"));
            assertEquals("app-key", live.lastHeaders.getFirst("Appkey"));
            // each signed request draws its own nonce
            assertNotEquals(HttpUtils2.commonParams().get(2).getValue(), HttpUtils2.commonParams().get(2).getValue());

            Answer info = new Answer();
            LiveUtils.getinfo(info, "L1");
            AppRunner.waitFor(() -> info.content != null);
            assertEquals(2, new JSONObject(info.content).getJSONObject("data").getInt("status"));

            // getuploadpath answers synchronously with JSON text whose data.path is the upload
            // target.
            String path = new JSONObject(LiveUtils.getuploadpath("L1")).getJSONObject("data").getString("path");
            File clip = new File(context.getFilesDir(), "clip.mp4");
            // The clip is 3000 zero bytes.
            Files.write(clip.toPath(), new byte[3000]);
            assertTrue(LiveUtils.postFile(path, clip.getPath(), "L1").contains("200"));
            // The server records more than the file's 3000 bytes for this upload.
            assertTrue(live.uploads.get("L1") > 3000);
            assertNotNull(live.lastHeaders.getFirst("Signature"));

            LiveUtils.setLiveEnd("L1");
            // Ending the live moves its status to 4.
            AppRunner.waitFor(() -> live.statuses.get("L1") == 4);
        } finally {
            live.stop();
        }
    }

    @Test
    public void licenceRefusesFeaturesAndExportAndEndsTheLastLive() throws Exception {
        LiveServer live = LiveServer.start(0);
        try {
            LiveUtils.baseUrl = live.baseUrl();
            // init completes and sets ready even though the licence then refuses the editor and
            // export features.
            RdAuth.init(context, "appkey", "app-secret");
            assertTrue(RdAuth.ready);
            assertEquals(RdAuth.AUTH_NONACTIVATED, RdAuth.enableEditorBase());
            // Export state is read only after checkExport has run.
            RdAuth.checkExport();
            assertFalse(RdAuth.exportEnable());
            assertEquals("This feature is not licensed.", RdAuth.exportFailedMsg());

            RdAuth.setLastLiveId("L9");
            assertEquals("L9", RdAuth.getLastLiveId());
            // Asking for a stream address ends the remembered live. The wait passes only once L9
            // has status 4 on the server and the stored id is empty.
            RdAuth.getUidRtmp("user");
            AppRunner.waitFor(() -> Integer.valueOf(4).equals(live.statuses.get("L9")) && RdAuth.getLastLiveId().isEmpty());
        } finally {
            live.stop();
        }
    }

    /**
     * Records every callback. canceled and failed are kept apart because the failing task ends in
     * Canceled, not onFailed.
     */
    static class Download implements DownloadErrorListener {
        final List<Integer> progress = new ArrayList<>();
        String file;
        boolean canceled, failed;

        public void onProgress(long id, int p) { progress.add(p); }
        public void Canceled(long id) { canceled = true; }
        public void Finished(long id, String fileName) { file = fileName; }
        public void onFailed(long id, int code) { failed = true; }
    }

    private static byte[] read(InputStream in) throws IOException {
        // Closes the stream after reading all of it.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void downloadWritesTheServedFileAndAFailingAddressRetriesThenGivesUp() throws Exception {
        AppListServer service = AppListServer.start(0);
        try {
            String url = service.base() + "/icons/red.png";
            Download ok = new Download();
            // The task id is 7, and the last argument is the file extension.
            new DownloadTask(context, 7, url, "png").start(ok);
            AppRunner.waitFor(() -> ok.file != null);
            // The file lands in the public Downloads folder under the package name, named by the
            // MD5 of the address plus "_.png".
            File expected = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getPackageName()),
                    MD5.getMD5(url) + "_.png");
            assertEquals(expected.getAbsolutePath(), ok.file);
            assertArrayEquals(read(AppListServer.class.getClassLoader().getResourceAsStream("icons/red.png")), Files.readAllBytes(expected.toPath()));
            // No file with the extra ".io" suffix remains once the download finishes.
            assertFalse(new File(ok.file + ".io").exists());
            // For this file, progress is reported exactly once, at 100.
            assertEquals(List.of(100), ok.progress);
        } finally {
            service.stop();
        }

        // a redirect the connection does not follow is no download
        HttpServer moving = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every request with a 302 pointing to an ftp address and a five-byte body.
        moving.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", "ftp://127.0.0.1/red.png");
            exchange.sendResponseHeaders(302, 5);
            exchange.getResponseBody().write("moved".getBytes());
            exchange.close();
        });
        moving.start();
        Download moved = new Download();
        // Started before the failing task so that it runs during that task's retries; it is
        // checked only afterwards.
        new DownloadTask(context, 9, "http://127.0.0.1:" + moving.getAddress().getPort() + "/red.png", "png").start(moved);

        Download failing = new Download();
        long start = System.currentTimeMillis();
        // The test expects fetching from this address to fail.
        new DownloadTask(context, 8, "http://127.0.0.1:9/missing.png", "png").start(failing);
        AppRunner.waitFor(() -> failing.canceled);
        // three tries, two seconds apart
        assertTrue(System.currentTimeMillis() - start >= 4000);
        // The task gives up through Canceled; onFailed is not called here.
        assertFalse(failing.failed);
        AppRunner.waitFor(() -> moved.canceled || moved.file != null);
        moving.stop(0);
        // The wait ended with no file, so the redirected download ended in Canceled.
        assertNull(moved.file);
    }

    @Test
    public void jsonWithAPrefixBeforeTheFirstBraceParses() throws Exception {
        // Text before the first brace is skipped, so a prefixed body parses, and plain JSON still
        // parses.
        assertEquals(1, new LenientJsonObject("while(1);{\"a\":1}").getInt("a"));
        assertEquals(2, new LenientJsonObject("{\"b\":2}").getInt("b"));
    }
}
