/*
 * Robolectric tests that drive the chat screen's video and file bubbles, and album saving, against
 * the fake server held by the base test class. Each test makes its own channel id and sends or
 * delivers messages. It then opens the chat list and checks rows, toasts, started intents and
 * files on disk. The shadowed content resolver captures what is written to the album. The helpers
 * at the end build contents with fixed 1920x1080, 75-second video metadata and seeded random
 * payloads. mp4() stamps an "ftyp" header over bytes() output, so the same length always yields
 * the same bytes.
 */
package com.chat.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.AppTest;
import com.chat.base.config.WKConstants;
import com.chat.base.utils.AndroidUtilities;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatVideoPreviewActivity;
import com.chat.uikit.chat.manager.WKSendMsgUtils;
import com.chat.uikit.chat.msgmodel.WKFileContent;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKImageContent;
import com.xinbida.wukongim.msgmodel.WKMessageContent;
import com.xinbida.wukongim.msgmodel.WKVideoContent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.Set;

/** Video and file messages in the chat screen, and saving media to the album. */
public class MediaTest extends AppTest {
    /**
     * The app's files directory, reset before each test; source videos, covers and album inputs
     * are written here rather than into the download directories the app manages.
     */
    private File dir;

    @Before
    public void grantStorage() {
        dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Media read and storage write permissions are granted before login and before any test
        // body runs, so no test has to answer a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("me");
    }

    @Test
    public void sentVideoShowsUploadProgressThenGoesOutWithTheServersUrl() throws Exception {
        String ch = id("send");
        RecyclerView list = open(ch);
        WKMsg msg;
        synchronized (server) { // holds the server's answers while the bubble is looked at
            msg = sendVideo(ch);
            View row = row(list, 0);
            // The test treats status 0 as still pending, 1 as sent and 2 as failed; while the lock
            // is held, the upload cannot have finished, so the bubble must still be in its pending
            // state.
            assertEquals(0, msg.status);
            assertEquals(View.VISIBLE, row.findViewById(R.id.progressView).getVisibility());
            // The progress label must be digits followed by a percent sign, for example "37%", not
            // an empty or placeholder text.
            assertTrue(text(row, R.id.progressTv).matches("\\d+%"));
        }
        await(() -> msg.status == 1);
        WKVideoContent video = (WKVideoContent) msg.baseContentMsgModel;
        // The uploaded URL must be under file/preview/chat/1/<channel>/ with a numeric name and
        // the .mp4 extension kept; the assertion message is the actual value, so a failure prints
        // it.
        assertTrue(video.url, video.url.matches("file/preview/chat/1/" + ch + "/\\d+\\.mp4"));
        assertTrue(video.cover, video.cover.matches("file/preview/chat/1/" + ch + "/\\d+\\.png"));
        // Once sent, the progress overlay is hidden and the play marker tagged "video_play" is
        // shown instead.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.progressView).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewWithTag("video_play").getVisibility());

        // Making all three upload modes fail on the fake server must end the second video in
        // status 2, with its progress overlay hidden again rather than stuck.
        server.files.failing.addAll(Set.of("direct", "chunk", "form"));
        WKMsg failed = sendVideo(ch);
        await(() -> failed.status == 2);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.progressView).getVisibility());

        // A plain file message sent right after the failed video is expected to reach status 1
        // immediately, with no await, so the failed upload does not block later sends.
        WKMsg other = message(ch, new WKFileContent("", "a.txt", 1));
        WKSendMsgUtils.getInstance().sendMessage(other);
        assertEquals(1, other.status);
    }

    @Test
    public void tappingAReceivedVideoDownloadsValidatesAndOpensThePreview() throws Exception {
        String ch = id("tap");
        // "clip" has no extension on the server, yet the downloaded copy is expected to be named
        // .mp4; "bad.mp4" holds random bytes with no ftyp box.
        server.files.put("chat/1/" + ch + "/clip", mp4(6000), true);
        server.files.put("chat/1/" + ch + "/bad.mp4", bytes(6000), false);
        WKMsg good = deliver(ch, (byte) 1, "peer", video("file/preview/chat/1/" + ch + "/clip", 0));
        WKMsg bad = deliver(ch, (byte) 1, "peer", video("file/preview/chat/1/" + ch + "/bad.mp4", 0));
        RecyclerView list = open(ch);
        ViewGroup bubble = row(list, 0).findViewById(R.id.imageLayout);
        // Expected bubble width is 55% of the display width but at least 120dp; the height keeps
        // the 1920x1080 ratio with integer division, e.g. maxW 594 gives 1080*594/1920 = 334.
        int maxW = Math.max((int) (AndroidUtilities.displaySize.x * 0.55f), AndroidUtilities.dp(120));
        assertEquals(maxW, bubble.getLayoutParams().width);
        assertEquals(1080 * maxW / 1920, bubble.getLayoutParams().height);
        // 75 seconds of metadata is shown as minutes and seconds, 01:15.
        assertEquals("01:15", ((TextView) bubble.findViewWithTag("video_dur")).getText().toString());

        bubble.performClick();
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.progressView).getVisibility());
        Intent preview = nextStarted();
        // The download target is videoDir, then the channel type "1/", the channel, and the client
        // message number with .mp4. The same path must reach the preview intent and be written
        // back as the stored message's localPath, and the file must hold all 6000 served bytes.
        String path = WKConstants.videoDir + "1/" + ch + "/" + good.clientMsgNO + ".mp4";
        assertEquals(ChatVideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(path, preview.getStringExtra("path"));
        assertEquals(path, ((WKVideoContent) WKIM.getInstance().getMsgManager().getWithClientMsgNO(good.clientMsgNO).baseContentMsgModel).localPath);
        assertEquals(6000, new File(path).length());

        // The second video's payload has no ftyp header, so the tap must end with the download
        // error toast, and no file may be left at its would-be path.
        row(list, 1).findViewById(R.id.imageLayout).performClick();
        awaitToast(list.getContext().getString(com.chat.base.R.string.download_err));
        assertFalse(new File(WKConstants.videoDir + "1/" + ch + "/" + bad.clientMsgNO + ".mp4").exists());
    }

    @Test
    public void localVideoFilesPlayAtOnceWhenValidAndAreDeletedWhenNot() throws Exception {
        // {expected size, file length, has ftyp, valid}
        int[][] cases = {{5000, 5000, 0, 1}, {10000, 9500, 0, 1}, {10000, 9499, 0, 0}, {0, 4096, 1, 1}, {0, 5000, 0, 0},
                {100000, 5000, 1, 0}, {100000, 5000, 0, 0}, {0, 4095, 1, 0}};
        // Table rows read: file length within 95% of the expected size is valid (9500 of 10000
        // passes, 9499 fails). With no expected size, only an ftyp header plus at least 4096 bytes
        // passes (4096 passes, 4095 fails). An ftyp header does not rescue a 5000-byte file that
        // claims 100000.
        String ch = id("local");
        File[] files = new File[cases.length];
        for (int i = 0; i < cases.length; i++) {
            files[i] = new File(dir, ch + "_" + i + ".mp4");
            Files.write(files[i].toPath(), cases[i][2] == 1 ? mp4(cases[i][1]) : bytes(cases[i][1]));
            WKVideoContent content = video("file/preview/chat/1/" + ch + "/none.mp4", cases[i][0]);
            content.localPath = files[i].getPath();
            WKMsg msg = message(ch, content);
            msg.fromUID = "peer";
            WKIM.getInstance().getMsgManager().receiveMsg(msg);
        }
        RecyclerView list = open(ch);
        // Each row is bound in turn so every bubble runs its local-file check; the invalid files
        // are expected to be deleted by binding alone, before any tap.
        for (int i = 0; i < cases.length; i++) row(list, i);
        for (int i = 0; i < cases.length; i++) assertEquals("case " + i, cases[i][3] == 1, files[i].exists());
        row(list, 0).findViewById(R.id.imageLayout).performClick();
        // A valid local file opens the preview with its own path directly, without a download.
        assertEquals(files[0].getPath(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void previewSavesItsVideoToTheAlbum() throws Exception {
        File file = new File(dir, "clip.mp4");
        Files.write(file.toPath(), mp4(5000));
        ChatVideoPreviewActivity.start(RuntimeEnvironment.getApplication(), file.getPath());
        ChatVideoPreviewActivity preview = Robolectric.buildActivity(ChatVideoPreviewActivity.class, nextStarted()).setup().get();
        // The preview layout is expected to be a single group whose child 0 is the VideoView and
        // child 1 is the save control.
        ViewGroup root = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(file.getPath(), shadowOf((VideoView) root.getChildAt(0)).getVideoPath());
        // The album streams are registered before the click so the inserted row's bytes land in
        // this buffer.
        ByteArrayOutputStream album = albumRow(preview, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        root.getChildAt(1).performClick();
        awaitToast(preview.getString(com.chat.base.R.string.saved_album));
        // The album copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), album.toByteArray());
    }

    @Test
    public void fileBubbleDownloadsAndOpensTheChooserButKeepsAnApkUnopened() throws Exception {
        String ch = id("file");
        String url = "file/preview/chat/1/" + ch + "/";
        server.files.put("chat/1/" + ch + "/r.pdf", bytes(1536), false);
        server.files.put("chat/1/" + ch + "/app.apk", bytes(2048), false);
        Files.createDirectories(Paths.get(WKConstants.chatDownloadFileDir));
        // 3 << 20 is 3,145,728 bytes, placed in the download directory under the same name and
        // size as the fourth message so that message can be served from disk.
        Files.write(Paths.get(WKConstants.chatDownloadFileDir, "cached.txt"), bytes(3 << 20));
        // The four cases are a name with a backslash path part, an apk, a file the server lacks,
        // and a URL the server lacks whose name matches the cached file.
        for (WKFileContent f : new WKFileContent[]{file(url + "r.pdf", "docs\\r.pdf", 1536), file(url + "app.apk", "app.apk", 2048),
                file(url + "gone.txt", "gone.txt", 10), file(url + "none.txt", "cached.txt", 3 << 20)}) {
            deliver(ch, (byte) 1, "peer", f);
        }
        RecyclerView list = open(ch);
        // Sizes are shown in KB or MB to one decimal: 1536/1024 = 1.5 KB, 2048 = 2.0 KB, 10 bytes
        // = 0.0 KB, and 3 << 20 = 3.0 MB.
        String[] labels = {"1.5 KB", "2.0 KB", "0.0 KB", "3.0 MB"};
        for (int i = 0; i < labels.length; i++) assertEquals(labels[i], text(row(list, i), R.id.fileSizeTv));

        row(list, 0).findViewById(R.id.fileBubble).performClick();
        // The started intent wraps the view intent in EXTRA_INTENT. Its content URI goes through
        // the file provider, and the name keeps only the part after the backslash, so "docs\r.pdf"
        // is saved as r.pdf with the PDF MIME type.
        Intent target = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.chat.uikit.fileProvider/files/chatDownloadFile/r.pdf", target.getDataString());
        assertEquals("application/pdf", target.getType());
        assertEquals(1536, new File(WKConstants.chatDownloadFileDir, "r.pdf").length());

        // The apk is still downloaded and kept, but only a toast is shown and no activity is
        // started.
        row(list, 1).findViewById(R.id.fileBubble).performClick();
        awaitToast("不支持在应用内安装 APK");
        assertTrue(new File(WKConstants.chatDownloadFileDir, "app.apk").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        row(list, 2).findViewById(R.id.fileBubble).performClick();
        awaitToast("文件下载失败或已损坏");

        // The fourth message's URL does not exist on the server, so opening it proves the
        // same-named, same-size cached file is used without downloading.
        row(list, 3).findViewById(R.id.fileBubble).performClick();
        assertTrue(((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString().endsWith("/cached.txt"));
    }

    @Test
    public void longPressSavesAReceivedImageAndVideoToTheAlbum() throws Exception {
        String ch = id("save");
        // Real PNG bytes from the app's resources, unlike the random payloads used elsewhere.
        server.files.put("chat/1/" + ch + "/p.png", Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/ic_func_file.png")), false);
        server.files.put("chat/1/" + ch + "/m.mov", mp4(6000), true);
        WKImageContent image = new WKImageContent();
        image.url = "file/preview/chat/1/" + ch + "/p.png";
        deliver(ch, (byte) 1, "peer", image);
        WKMsg video = deliver(ch, (byte) 1, "peer", video("file/preview/chat/1/" + ch + "/m.mov", 6000));
        RecyclerView list = open(ch);

        String saved = list.getContext().getString(com.chat.base.R.string.saved_album);
        ByteArrayOutputStream photo = albumRow(list.getContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        saveFromMenu(row(list, 0), R.id.imageLayout);
        // The image bytes are not compared, only that some arrived, together with the saved toast.
        await(() -> photo.size() > 0 && saved.equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toast keeps the next wait from matching the image save's toast.
        ShadowToast.reset();
        ByteArrayOutputStream clip = albumRow(list.getContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // The long press goes on the video's picture view, not the outer layout used for the
        // image.
        saveFromMenu(row(list, 1), R.id.imageView); // the video's picture
        awaitToast(saved);
        assertArrayEquals(mp4(6000), clip.toByteArray());
        // The album display name is "save_", then the client message number, then the source's
        // .mov extension, even though the content is MP4-like.
        assertEquals("save_" + video.clientMsgNO + ".mov", savedVideoName());
    }

    // ---- helpers ----

    private static void saveFromMenu(View row, int pressed) {
        // The long press is expected to open a dialog whose first item saves the media.
        row.findViewById(pressed).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    /** The album's storage as the device would give it: the bytes written to the next rows inserted into the collection. */
    private static ByteArrayOutputStream albumRow(Context activity, Uri collection) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The same buffer is registered for row ids 1 through 9, so whichever of those ids the
        // insert gets, its bytes land in one buffer; a tenth row would not be captured.
        for (int id = 1; id < 10; id++) shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(collection, "" + id), out);
        return out;
    }

    /** The display name of the last video inserted into the album, or null. */
    private static String savedVideoName() {
        String value = null;
        for (ShadowContentResolver.InsertStatement s : shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements()) {
            // Later matching inserts overwrite the value, so the last video insert wins.
            if (s.getUri().equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) value = s.getContentValues().getAsString(MediaStore.Video.Media.DISPLAY_NAME);
        }
        return value;
    }

    private WKMsg sendVideo(String ch) throws Exception {
        File file = new File(dir, id("v") + ".mp4"), cover = new File(dir, id("c") + ".png");
        // A 200,000-byte MP4-like video and a 2000-byte cover; the empty URL means nothing has
        // been uploaded yet.
        Files.write(file.toPath(), mp4(200_000));
        Files.write(cover.toPath(), bytes(2000));
        WKVideoContent content = video("", 200_000);
        content.localPath = file.getPath();
        content.coverLocalPath = cover.getPath();
        WKMsg msg = message(ch, content);
        WKSendMsgUtils.getInstance().sendMessage(msg);
        // Idling the main looper lets the posted list update run, so callers can read the new row
        // at once.
        ShadowLooper.idleMainLooper();
        return msg;
    }

    private static WKMsg message(String ch, WKMessageContent content) {
        WKMsg msg = new WKMsg();
        msg.channelID = ch;
        // Channel type 1 is the "1/" segment expected in server URLs and local download paths.
        msg.channelType = 1;
        msg.baseContentMsgModel = content;
        return msg;
    }

    private static WKVideoContent video(String url, long size) {
        WKVideoContent v = new WKVideoContent();
        v.url = url;
        v.size = size;
        // These fixed values drive the expected bubble size (16:9) and the "01:15" duration label.
        v.width = 1920;
        v.height = 1080;
        v.second = 75;
        return v;
    }

    private static WKFileContent file(String url, String name, long size) {
        WKFileContent f = new WKFileContent("", name, size);
        f.url = url;
        return f;
    }

    private static RecyclerView open(String ch) {
        return chat(ch, 1).get().findViewById(R.id.recyclerView);
    }

    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent, and await retries until an
        // activity has been started.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** An MP4-like file: the first box is "ftyp". */
    private static byte[] mp4(int n) {
        byte[] b = bytes(n);
        // This writes a 24-byte box size and the "ftyp" type over bytes 0 to 7, replacing the 'x'
        // that bytes() put at offset 4.
        System.arraycopy(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, 0, b, 0, 8);
        return b;
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeding by n makes equal lengths give equal bytes, so mp4(6000) built in a test equals
        // what the server was given.
        new Random(n).nextBytes(b);
        // Forcing offset 4 to 'x' means random data can never carry the ftyp type by chance.
        b[4] = 'x';
        return b;
    }
}
