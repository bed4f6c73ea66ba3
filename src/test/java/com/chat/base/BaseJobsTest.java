/*
 * Exercises com.chat.base's network and media jobs against the test server held in `server` and a
 * local HTTPS server that this class builds with keytool. Bootstrap fetches lv.json from the
 * BOX_URLS list and must settle on an HTTPS API that answers. The media URL helpers rewrite paths
 * and URLs relative to the API base. Downloads and uploads go through WKDownloader and WKUploader,
 * and their callbacks are recorded as ordered strings ("p N", "ok path", "fail msg") that the
 * helpers wait on. The tests change shared static state (BOX_URLS, trust-store system properties,
 * server.files flags); the bootstrap test restores the first two in a finally block.
 */
package com.chat.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import com.chat.AppTest;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKBootstrap;
import com.chat.base.lottie.RLottieDrawable;
import com.chat.base.lottie.RLottieImageView;
import com.chat.base.net.RetrofitUtils;
import com.chat.base.net.ud.WKDownloader;
import com.chat.base.net.ud.WKProgressManager;
import com.chat.base.net.ud.WKUploader;
import com.chat.base.utils.WKFileUtils;
import com.chat.base.utils.WKMediaUrlHelper;
import com.chat.uikit.chat.msgmodel.WKFileContent;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import kotlin.Unit;

/** com.chat.base's jobs against the server stand-in: bootstrap, media URLs, uploads, downloads, Lottie. */
public class BaseJobsTest extends AppTest {
    /**
     * Password for the generated PKCS12 key store, used to create it, to open it for the key
     * manager, and as the JVM trust-store password.
     */
    private static final String PASS = "secret12";

    @Test
    public void bootstrapAppliesTheFirstHttpsApiThatAnswersAndKeepsEverythingWhenNoneDoes() throws Exception {
        // BOX_URLS is a static array that the test overwrites in place; a clone is kept so the
        // finally block can copy the original entries back.
        String[] box = WKBootstrap.BOX_URLS.clone();
        // A one-element array so the server's handler lambda reads whatever body the test puts in
        // later.
        String[] lv = {""};
        HttpsServer tls = tlsServer(lv);
        String api = "https://127.0.0.1:" + tls.getAddress().getPort();
        // An HTTPS address on loopback where the test expects nothing to answer.
        String dead = "https://127.0.0.1:1";
        try {
            // plain http is refused though it answers; the dead https address is passed over
            lv[0] = "{\"version\": 7, \"api\": [\"" + server.baseUrl() + "\", \"" + dead + "\", \"" + api + "/v1/\"]}";
            // The first box points at the dead address, so lv.json can only come from the second
            // box, served by the TLS server.
            WKBootstrap.BOX_URLS[0] = dead + "/lv.json";
            WKBootstrap.BOX_URLS[1] = api + "/lv.json";
            // The refresh runs on threads named lv-bootstrap; settle waits until none are left
            // before the results are read.
            WKBootstrap.refreshAsync();
            settle();
            assertEquals(api + "/v1/", WKApiConfig.baseUrl);
            assertEquals(api + "/v1/", RetrofitUtils.getInstance().getRetrofit().baseUrl().toString());
            // currentOrFallback reports the API host without the /v1/ path that baseUrl keeps.
            assertEquals(api, WKBootstrap.currentOrFallback());

            // With the TLS server stopped no box answers, and the second refresh must leave both
            // the base URL and the current host as they were.
            tls.stop(0);
            WKBootstrap.refreshAsync();
            settle();
            assertEquals(api + "/v1/", WKApiConfig.baseUrl);
            assertEquals(api, WKBootstrap.currentOrFallback());
        } finally {
            // Restores the box list and drops the trust-store properties that tlsServer set, so
            // later tests run with the default JVM trust setup.
            System.arraycopy(box, 0, WKBootstrap.BOX_URLS, 0, box.length);
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            tls.stop(0);
        }
    }

    @Test
    public void mediaUrlsAreNormalisedAgainstTheApiBase() {
        // Pairs of input and expected path. A leading slash gets the chat prefix ("/1/ch/a.png"
        // gives "file/preview/chat/1/ch/a.png"). Doubled slashes and backslashes collapse to one
        // slash. Encoding is undone twice, so %2520 becomes %20 and then a space. A users preview
        // path loses its prefix. A storage-host URL keeps only its path and drops the query. Other
        // relative paths get the prefix, and a blank input gives an empty string.
        String[][] paths = {
                {"/1/ch/a.png", "file/preview/chat/1/ch/a.png"},
                {"chat//1\\a.png", "file/preview/chat/1/a.png"},
                {"chat%2F1%2Fa%2520b.png", "file/preview/chat/1/a b.png"},
                {"file/preview/users/u1/avatar", "users/u1/avatar"},
                {"https://b.oss-cn-hongkong.aliyuncs.com/chat/1/a.png?x=1", "file/preview/chat/1/a.png"},
                {"other/x.png", "file/preview/other/x.png"},
                {" ", ""},
        };
        // The input doubles as the assertion message, so a failing case names itself.
        for (String[] p : paths) assertEquals(p[0], p[1], WKMediaUrlHelper.normalizeMediaPath(p[0]));
        String base = WKApiConfig.baseUrl;
        assertEquals(base + "file/preview/chat/1/a.png", WKMediaUrlHelper.toRequestUrl("chat/1/a.png"));
        // A URL on another host whose path starts with /oss/ is rewritten to the preview endpoint
        // on the API base; a plain external URL comes back unchanged.
        assertEquals(base + "file/preview/chat/1/a.png", WKMediaUrlHelper.toRequestUrl("http://localhost:9/oss/chat/1/a.png"));
        assertEquals("http://cdn.example.com/x.png", WKMediaUrlHelper.toRequestUrl("http://cdn.example.com/x.png"));

        // Relative paths and preview URLs on the API base need the auth token; /oss/ URLs on
        // another host do not.
        assertTrue(WKMediaUrlHelper.needsAuthToken("chat/1/a.png"));
        assertTrue(WKMediaUrlHelper.needsAuthToken(base + "file/preview/chat/1/a.png"));
        assertFalse(WKMediaUrlHelper.needsAuthToken("http://localhost:9/oss/chat/1/a.png"));
        assertTrue(WKMediaUrlHelper.isOssExternalUrl("http://localhost:9/oss/chat/1/a.png"));
        assertTrue(WKMediaUrlHelper.isOssExternalUrl("https://b.oss-cn-hongkong.aliyuncs.com/a.png"));
        // An /oss/ path counts as external only on a host other than the API base.
        assertFalse(WKMediaUrlHelper.isOssExternalUrl(base + "oss/chat/1/a.png"));
        assertFalse(WKMediaUrlHelper.isOssExternalUrl("http://cdn.example.com/a.png"));
    }

    @Test
    public void downloadFollowsThePreviewRedirectToTheExternalHostAndReportsProgress() throws Exception {
        login("me");
        byte[] data = bytes(300_000);
        // The file stored with true resolves to an external /oss/ URL, and the one stored with
        // false stays on the preview endpoint, as the asserts below show.
        server.files.put("chat/1/c/out.mp4", data, true);
        server.files.put("chat/1/c/in.mp4", data, false);
        String[] urls = new String[2];
        // The callbacks return Unit because resolveDownloadUrlAsync takes a Kotlin function.
        WKMediaUrlHelper.resolveDownloadUrlAsync("chat/1/c/out.mp4", u -> { urls[0] = u; return Unit.INSTANCE; });
        WKMediaUrlHelper.resolveDownloadUrlAsync("/1/c/in.mp4", u -> { urls[1] = u; return Unit.INSTANCE; });
        await(() -> urls[1] != null);
        // The redirect target names localhost where the server's base URL has 127.0.0.1.
        assertEquals(server.baseUrl().replace("127.0.0.1", "localhost") + "/oss/chat/1/c/out.mp4", urls[0]);
        assertEquals(WKApiConfig.baseUrl + "file/preview/chat/1/c/in.mp4", urls[1]);

        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/out.mp4");
        List<String> events = download(urls[0], dest);
        // A finished download ends with progress 100 and then ok with the destination path.
        assertEquals("ok " + dest.getPath(), events.get(events.size() - 1));
        assertEquals("p 100", events.get(events.size() - 2));
        assertArrayEquals(data, Files.readAllBytes(dest.toPath()));

        File missing = new File(dest.getParent(), "none.mp4");
        // A missing file reports fail as its first event and leaves neither the destination nor
        // its .tmp partial file behind.
        assertTrue(download(WKApiConfig.baseUrl + "file/preview/chat/1/c/none.mp4", missing).get(0).startsWith("fail"));
        assertFalse(missing.exists() || new File(missing.getPath() + ".tmp").exists());
    }

    @Test
    public void uploadsTakeTheDirectPutThenChunksThenMultipartAsEachFails() throws Exception {
        login("me");
        // With 64 KiB chunks the 150,000-byte file spans three chunks: 150,000 / 65,536 ≈ 2.29,
        // rounded up to 3.
        server.files.chunkSize = 64 * 1024;
        File big = file("big.mp4", 150_000);
        // Each call fails the two listed routes, so only the named route can carry the upload, and
        // the bytes must round-trip intact.
        assertUploaded(big, "direct", Set.of("form", "chunk"));
        assertUploaded(big, "chunks", Set.of("direct", "form"));
        assertUploaded(big, "multipart", Set.of("direct", "chunk"));
        // With all three routes failing, the last event is a failure.
        List<String> failed = upload(big, Set.of("direct", "chunk", "form"));
        assertTrue(failed.toString(), failed.get(failed.size() - 1).startsWith("fail"));
        // without a direct URL, a file of exactly the chunk size goes as one multipart upload
        server.files.direct = false;
        // 64 × 1024 bytes is exactly one chunk; with form failing the upload ends in fail, which
        // shows it went the multipart way.
        List<String> events = upload(file("edge.bin", 64 * 1024), Set.of("form"));
        assertTrue(events.toString(), events.get(events.size() - 1).startsWith("fail"));
        // upload(url, …) has no storage path: a file over the 8 MiB default goes to the multipart URL
        server.files.failing.clear();
        // 9 << 20 is 9 MiB, just over the 8 MiB default.
        File large = file("large.bin", 9 << 20);
        String[] got = {null};
        // upload is given only the plan's URL, with no storage path from the plan.
        WKUploader.getInstance().getUploadFileUrl("c", (byte) 1, large.getPath(), (plan, path) ->
                WKUploader.getInstance().upload(plan.url, large.getPath(), new WKUploader.IUploadBack() {
                    @Override
                    public void onSuccess(String url) {
                        got[0] = "ok " + url;
                    }

                    @Override
                    public void onError() {
                        got[0] = "fail";
                    }
                }));
        await(() -> got[0] != null);
        // Success reports a path under file/preview/chat/1/ rather than a full URL.
        assertTrue(got[0], got[0].startsWith("ok file/preview/chat/1/"));
    }

    @Test
    public void statusIconLoopsWhileSendingAndRestsOnTheLastFrameOnceSent() {
        login("me");
        WKMsg msg = new WKMsg();
        msg.channelID = id("lottie");
        msg.channelType = 1;
        // The message is saved with no status update, so its row shows the sending icon.
        msg.baseContentMsgModel = new WKFileContent("", "a.txt", 10);
        WKIM.getInstance().getMsgManager().saveMsg(msg);
        RecyclerView list = chat(msg.channelID, 1).get().findViewById(R.id.recyclerView);
        RLottieDrawable sending = statusIcon(list).getAnimatedDrawable();
        // the drawable plays once it is visible (here it is not yet); Robolectric reports INFINITE repeats as 1
        sending.setVisible(true, false);
        assertTrue(sending.isRunning());
        assertEquals(1, sending.getRepeatCount());

        // Status 1 rebuilds the row's icon as the sent drawable, which does not run and rests on
        // its last frame.
        WKIM.getInstance().getMsgManager().updateMsgStatus(msg.clientMsgNO, 1);
        RLottieDrawable sent = statusIcon(list).getAnimatedDrawable();
        sent.setVisible(true, false);
        assertFalse(sent.isRunning());
        assertEquals(0, sent.getRepeatCount());
        assertTrue(sent.getFramesCount() > 1);
        assertEquals(sent.getFramesCount() - 1, sent.getCurrentFrame());
        // setCurrentFrame clamps: -5 gives frame 0, and 10,000 gives the last frame.
        sent.setCurrentFrame(-5);
        assertEquals(0, sent.getCurrentFrame());
        sent.setCurrentFrame(10_000, false, true);
        assertEquals(sent.getFramesCount() - 1, sent.getCurrentFrame());

        // Built with no animation data, the drawable has a null composition yet still reports one
        // frame.
        RLottieDrawable broken = new RLottieDrawable(list.getContext(), R.drawable.wk_msg_failed, "", 18, 18);
        assertNull(broken.getComposition());
        assertEquals(1, broken.getFramesCount());
    }

    // ---- helpers ----

    private void assertUploaded(File file, String route, Set<String> failing) throws Exception {
        // The last event must be ok with a path under file/preview/chat/1/; every earlier event is
        // checked below as progress.
        List<String> events = upload(file, failing);
        String last = events.get(events.size() - 1);
        assertTrue(route + " " + events, last.startsWith("ok file/preview/chat/1/"));
        for (String e : events.subList(0, events.size() - 1)) {
            // substring(2) drops the "p " prefix; each progress value must stay within the [10,
            // 90) window passed to uploadWithPlan.
            int p = Integer.parseInt(e.substring(2));
            assertTrue(route + " " + events, p >= 10 && p < 90);
        }
        File back = new File(file.getPath() + ".back");
        // substring(3) drops "ok "; the stored path is turned into a show URL, fetched back and
        // compared byte for byte with the original.
        assertTrue(WKFileUtils.getInstance().downloadUrlToFile(WKApiConfig.getShowUrl(last.substring(3)), back.getPath()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(back.toPath()));
    }

    /** Plans and uploads the file with progress range [10, 90): the tag's events "p N", then "ok path" or "fail msg". */
    private List<String> upload(File file, Set<String> failing) {
        // The failing set lives on the shared server, so it is cleared first to keep routes failed
        // by an earlier call from leaking into this one.
        server.files.failing.clear();
        server.files.failing.addAll(failing);
        // A fresh tag per upload keeps progress from another run out of this event list.
        String tag = id("up");
        List<String> events = new ArrayList<>();
        WKProgressManager.getInstance().registerProgress(tag, listener(events));
        WKUploader.getInstance().getUploadFileUrl("c", (byte) 1, file.getPath(), (plan, path) ->
                WKUploader.getInstance().uploadWithPlan(plan, file.getPath(), tag, 10, 90, true, null));
        // Done once the latest event is no longer progress, that is ok or fail.
        await(() -> !events.isEmpty() && !events.get(events.size() - 1).startsWith("p"));
        WKProgressManager.getInstance().unregisterProgress(tag);
        // the last progress stays with the tag until cleared
        assertEquals(events.get(events.size() - 2), "p " + WKProgressManager.getLastProgress(tag));
        WKProgressManager.getInstance().clearLastProgress(tag);
        // After clearLastProgress the tag reports -1.
        assertEquals(-1, WKProgressManager.getLastProgress(tag));
        return events;
    }

    private static List<String> download(String url, File dest) {
        List<String> events = new ArrayList<>();
        WKDownloader.getInstance().download(url, dest.getPath(), listener(events));
        // Same end condition as upload: wait until the last event is ok or fail.
        await(() -> !events.isEmpty() && !events.get(events.size() - 1).startsWith("p"));
        return events;
    }

    private static WKProgressManager.IProgress listener(List<String> events) {
        // Appends each callback to the list in arrival order; the tag argument is ignored.
        return new WKProgressManager.IProgress() {
            @Override
            public void onProgress(Object tag, int progress) {
                events.add("p " + progress);
            }

            @Override
            public void onSuccess(Object tag, String path) {
                events.add("ok " + path);
            }

            @Override
            public void onFail(Object tag, String msg) {
                events.add("fail " + msg);
            }
        };
    }

    private static RLottieImageView statusIcon(RecyclerView list) {
        // The first row holds the only message in the lottie test's channel.
        return row(list, 0).findViewById(R.id.statusIV);
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeding with n makes the same size give the same bytes on every run.
        new Random(n).nextBytes(b);
        return b;
    }

    private static File file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), bytes(size));
        return f;
    }

    /** Waits for every bootstrap thread to end. */
    private static void settle() {
        // Polls the JVM's live threads by name, so it also returns at once when no refresh was
        // started.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("lv-bootstrap")));
    }

    /** HTTPS on loopback (self-signed for IP 127.0.0.1, made by keytool and trusted as trustStore): /lv.json = lv[0], /v1/ping. */
    private static HttpsServer tlsServer(String[] lv) throws Exception {
        File keys = new File(Files.createTempDirectory("tls").toFile(), "box.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "box",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASS).inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // The same PKCS12 file is made the JVM trust store, so HTTPS clients accept the
        // self-signed certificate; the bootstrap test clears these properties again.
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(keys, PASS.toCharArray()), PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The null trust managers and random source leave both at their defaults; the server only
        // needs the key managers.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which the test reads back through getAddress.
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = (path.equals("/lv.json") ? lv[0] : "{}").getBytes();
            ex.sendResponseHeaders(path.equals("/lv.json") || path.equals("/v1/ping") ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        https.start();
        return https;
    }
}
