/*
 * Boots the app under Robolectric and checks that the application class, the launcher entry and
 * its title are wired up, then drives the chat screen through helpers inherited from AppTest. The
 * chat test runs once for channel type 1 and once for type 2. Each pass delivers five messages and
 * checks how each row renders. It then checks that a later delivery reaches a list that is already
 * open, and that the exit-chat endpoint closes only the screen whose channel id and type both
 * match.
 */
package com.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.endpoint.EndpointManager;
import com.chat.login.ui.ThirdLoginActivity;
import com.chat.uikit.R;
import com.chat.uikit.WKApplication;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.chat.msgmodel.WKFileContent;
import com.chat.uikit.chat.msgmodel.WKRedPacketContent;
import com.chat.uikit.rtc.WKRtcSignalContent;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.msgmodel.WKVideoContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The program's start: the Application, the launcher and the chat screen. */
public class StartTest extends AppTest {

    @Test
    public void applicationStartsAndTheLauncherShowsTheBrandTitle() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WKApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher intent must resolve to the third-party login screen, so that
        // screen is the first one shown.
        assertEquals(ThirdLoginActivity.class.getName(), launch.getComponent().getClassName());
        ThirdLoginActivity activity = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        // The expected title is built from the login_title format filled with brand_name, so the
        // check follows both resources rather than a fixed text.
        assertEquals(String.format(activity.getString(R.string.login_title), activity.getString(R.string.brand_name)),
                text(activity, R.id.loginTitleTv));
    }

    @Test
    public void chatShowsEachMessageThroughItsProviderAndClosesOnExitForItsChannel() {
        login("me");
        for (byte type : new byte[]{1, 2}) {
            // A fresh channel id per pass keeps the type 1 messages out of the type 2 list.
            String channel = id("chat");
            WKRedPacketContent packet = new WKRedPacketContent();
            packet.packetNo = id("rp");
            packet.amount = 8.8;
            packet.count = 1;
            deliver(channel, type, "peer", packet);
            WKVideoContent video = new WKVideoContent();
            video.url = "file/preview/chat/1/v.mp4";
            video.second = 75;
            deliver(channel, type, "peer", video);
            deliver(channel, type, "peer", new WKFileContent("", "report.pdf", 1536));
            WKRtcSignalContent hangup = new WKRtcSignalContent.Hangup();
            hangup.duration = 75;
            deliver(channel, type, "peer", hangup);
            // Five messages go in, but the list below holds four rows: the Accept signal gets no
            // row, while the Hangup gets one showing its duration.
            deliver(channel, type, "peer", new WKRtcSignalContent.Accept());

            ChatActivity chat = chat(channel, type).get();
            RecyclerView list = chat.findViewById(R.id.recyclerView);
            assertEquals(4, list.getAdapter().getItemCount());
            // An amount of 8.8 is shown with two decimals after the currency sign.
            assertEquals("¥8.80", text(row(list, 0), R.id.amountTv));
            assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.imageLayout).getVisibility());
            assertEquals("report.pdf", text(row(list, 2), R.id.fileNameTv));
            // The hangup's 75 seconds are shown as minutes and seconds: 75 = 1 × 60 + 15, so
            // 01:15.
            assertEquals("通话时长 01:15", text(row(list, 3), R.id.contentTv));
            // The title menu icon is visible for type 2 channels and hidden for type 1.
            assertEquals(type == 2, chat.findViewById(R.id.titleMenuIv).getVisibility() == View.VISIBLE);

            chat(channel, type).pause().stop().destroy(); // a second screen of the chat, closed on top of this one
            deliver(channel, type, "peer", new WKFileContent("", "new.txt", 10));
            // Closing the second screen must not detach the first one from new messages: the fifth
            // row still arrives in the list held from before.
            await(() -> list.getAdapter().getItemCount() == 5);

            // An exit for another channel id with the same type leaves this screen open; only a
            // matching id and type finishes it.
            EndpointManager.getInstance().invokes("wk_exit_chat", new WKChannel(id("other"), type));
            assertFalse(chat.isFinishing());
            EndpointManager.getInstance().invokes("wk_exit_chat", new WKChannel(channel, type));
            assertTrue(chat.isFinishing());
        }
    }
}
