/*
 * Full-screen player for a local chat video, built in code. A black frame holds a centred
 * VideoView and a save button at the bottom-end corner; the button hands the same path to
 * MediaSaveHelper. A tap anywhere else closes the screen. Playback starts once the video is
 * prepared.
 */
package com.chat.uikit.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 播放聊天中的本地视频文件，可保存到相册。
 */
public class ChatVideoPreviewActivity extends AppCompatActivity {
    private static final String EXTRA_PATH = "path";

    public static void start(Context context, String localVideoPath) {
        Intent intent = new Intent(context, ChatVideoPreviewActivity.class);
        intent.putExtra(EXTRA_PATH, localVideoPath);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height, centred.
        root.addView(videoView, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        TextView saveTv = new TextView(this);
        saveTv.setText("保存到相册");
        saveTv.setTextColor(Color.WHITE);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        saveTv.setPadding(pad, pad, pad, pad);
        // The text view consumes its own clicks, so tapping it saves instead of reaching the
        // root's close listener.
        saveTv.setOnClickListener(v -> MediaSaveHelper.INSTANCE.saveLocalVideoFile(this, path));
        root.addView(saveTv, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        root.setOnClickListener(v -> finish());
        setContentView(root);
        videoView.setVideoPath(path);
        // start waits for onPrepared because loading the path set just above completes
        // asynchronously.
        videoView.setOnPreparedListener(mp -> videoView.start());
    }
}
