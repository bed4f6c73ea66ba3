/*
 * Drives group management through real activities under Robolectric. Groups are put on the API
 * server and into the local IM store by the group helper through AppStart.seed. Screens are
 * reached as the app reaches them: the chat title menu starts the manage screen, each started
 * intent is taken from the shadow and built into the next activity, and confirmations press the
 * latest alert dialog. Checks compare three views of one state: the screen's adapter rows, the
 * local WKIM channel and member records, and the server's group and member roles. The server's
 * role values are 1 for the owner after a transfer, 2 for an added manager and 0 for a plain
 * member.
 */
package com.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alibaba.fastjson.JSONObject;
import com.chat.AppTest;
import com.chat.host.AppStart;
import com.chat.base.ui.Theme;
import com.chat.base.ui.components.AvatarView;
import com.chat.base.ui.components.SwitchView;
import com.chat.uikit.R;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.chat.msgmodel.WKFileContent;
import com.chat.uikit.enity.AllGroupMemberEntity;
import com.chat.uikit.group.GroupManageActivity;
import com.chat.uikit.group.GroupManagersActivity;
import com.chat.uikit.group.GroupMemberPickActivity;
import com.chat.uikit.group.adapter.AllMembersAdapter;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Group management from a group chat: manage screen, managers, member picker, member rows. */
public class GroupTest extends AppTest {

    @Test
    public void ownerManagesTheGroupFromTheChatAndDisbandsIt() {
        String me = id("own");
        login(me);
        String no = group(me, List.of(), id("a"));
        // The history switch reads allow_view_history_msg from the channel's remote extras, so
        // setting 1 here makes it start checked.
        channel(no).remoteExtraMap = new HashMap<>(Map.of("allow_view_history_msg", 1));
        // A message creates a conversation, so the test can check below that disbanding removes
        // it.
        deliver(no, (byte) 2, "x", new WKFileContent("", "a.txt", 1));
        ChatActivity chat = chat(no, 2).get();
        GroupManageActivity manage = manage(chat);
        assertEquals("群管理", text(manage, R.id.titleTv));
        // For the owner, the transfer, managers and disband entries are all shown.
        for (int id : new int[]{R.id.transferLayout, R.id.managersLayout, R.id.disbandBtn}) {
            assertEquals(View.VISIBLE, manage.findViewById(id).getVisibility());
        }
        SwitchView forbidden = manage.findViewById(R.id.forbiddenSwitchView);
        SwitchView history = manage.findViewById(R.id.historySwitchView);
        assertFalse(forbidden.isChecked());
        assertTrue(history.isChecked());

        tap(forbidden);
        // The change is sent to the server and then mirrored into the local channel, so the test
        // waits rather than reading at once.
        await(() -> channel(no).forbidden == 1);
        assertEquals(1, server.group(no).forbidden);
        tap(history);
        // Integer.valueOf(0).equals stays false while the key is missing or still holds 1.
        await(() -> Integer.valueOf(0).equals(channel(no).remoteExtraMap.get("allow_view_history_msg")));
        assertEquals(0, (int) server.group(no).settings.get("allow_view_history_msg"));

        assertNotNull(WKIM.getInstance().getConversationManager().getWithChannel(no, (byte) 2));
        manage.findViewById(R.id.disbandBtn).performClick();
        sure();
        await(manage::isFinishing);
        assertTrue(server.group(no).disbanded);
        assertTrue(chat.isFinishing());
        // Disbanding clears the channel's local messages and its conversation, finishes the open
        // chat, and leaves the server with a message offset for this user in that channel.
        assertTrue(WKIM.getInstance().getMsgManager().getWithChannel(no, (byte) 2).isEmpty());
        assertNull(WKIM.getInstance().getConversationManager().getWithChannel(no, (byte) 2));
        await(() -> server.msgOffset(me, no, 2) != null);
    }

    @Test
    public void plainMemberSeesOnlyTheSwitchesAndARefusedChangeFlipsBack() {
        String me = id("mem");
        login(me);
        String no = group(id("own"), List.of(), me);
        GroupManageActivity manage = manage(chat(no, 2).get());
        for (int id : new int[]{R.id.transferLayout, R.id.managersLayout, R.id.disbandBtn}) {
            // A plain member gets none of the owner entries.
            assertEquals(View.GONE, manage.findViewById(id).getVisibility());
        }
        SwitchView forbidden = manage.findViewById(R.id.forbiddenSwitchView);
        tap(forbidden);
        // The refusal arrives as a toast, after which the switch is back to unchecked and neither
        // the local channel nor the server has changed.
        await(() -> "只有群主或管理员可以操作".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forbidden.isChecked());
        assertEquals(0, channel(no).forbidden);
        assertEquals(0, server.group(no).forbidden);
    }

    @Test
    public void removingAManagerReloadsTheListAndAddedManagersShowOnResume() {
        String me = id("own"), m1 = id("m"), m2 = id("m"), p = id("p");
        login(me);
        // m1 and m2 are managers and p is a plain member.
        String no = group(me, List.of(m1, m2), p);
        GroupManageActivity manage = manage(chat(no, 2).get());
        manage.findViewById(R.id.managersLayout).performClick();
        ActivityController<GroupManagersActivity> controller =
                Robolectric.buildActivity(GroupManagersActivity.class, shadowOf(manage).getNextStartedActivity()).setup();
        GroupManagersActivity managers = controller.get();
        assertEquals(List.of(m1, m2), uids(managers));

        // Row 0 is m1; confirming removes its manager role on the server and locally, and the list
        // reloads without it.
        row(managers, 0).performClick();
        sure();
        await(() -> uids(managers).equals(List.of(m2)));
        assertEquals(0, (int) server.members(no).get(m1));
        assertEquals(0, role(no, m1));

        managers.findViewById(R.id.titleRightLayout).performClick();
        Intent pickIntent = shadowOf(managers).getNextStartedActivity();
        // Mode 2 lists the members who are not managers (here m1 again and p) with check boxes to
        // add managers.
        assertEquals(2, pickIntent.getIntExtra("mode", 0));
        GroupMemberPickActivity pick = Robolectric.buildActivity(GroupMemberPickActivity.class, pickIntent).setup().get();
        assertEquals(List.of(m1, p), uids(pick));
        // Row 1 is p; confirming makes p a manager on the server.
        row(pick, 1).performClick();
        pick.findViewById(R.id.titleRightLayout).performClick();
        await(pick::isFinishing);
        assertEquals(2, (int) server.members(no).get(p));
        // The managers screen picks up the new manager only after a pause and resume.
        controller.pause().resume();
        assertEquals(List.of(m2, p), uids(managers));
    }

    @Test
    public void pickerCountsManagerPicksAndTransfersTheGroup() {
        String me = id("own"), a = id("a"), b = id("b"), c = id("c");
        login(me);
        // c is a manager; a and b are plain members.
        String no = group(me, List.of(c), a, b);
        GroupMemberPickActivity add = pick(no, 2);
        assertEquals(List.of(a, b), uids(add));
        assertEquals(View.VISIBLE, row(add, 0).findViewById(R.id.checkBox).getVisibility());
        TextView sureTv = add.findViewById(R.id.titleRightTv);
        // The confirm label stays hidden until something is picked, then counts picks, so one pick
        // gives (1) and two give (2); unpicking both hides it again.
        assertNotEquals(View.VISIBLE, sureTv.getVisibility());
        row(add, 0).performClick();
        assertEquals("确定(1)", sureTv.getText().toString());
        row(add, 1).performClick();
        assertEquals("确定(2)", sureTv.getText().toString());
        row(add, 0).performClick();
        row(add, 1).performClick();
        assertNotEquals(View.VISIBLE, sureTv.getVisibility());

        GroupMemberPickActivity transfer = pick(no, 1);
        // Mode 1 lists managers before plain members and leaves out the owner; row 2 is b, so
        // confirming transfers ownership to b.
        assertEquals(List.of(c, a, b), uids(transfer));
        row(transfer, 2).performClick();
        sure();
        await(transfer::isFinishing);
        assertEquals(1, (int) server.members(no).get(b));
        assertEquals(0, (int) server.members(no).get(me));
        assertEquals(1, role(no, b));
        assertEquals(0, role(no, me));

        // No longer the owner: the open add-managers screen is refused and stays.
        row(add, 0).performClick();
        add.findViewById(R.id.titleRightLayout).performClick();
        await(() -> "只有群主可以操作".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // The refused add left a without the manager role on the server.
        assertEquals(0, (int) server.members(no).get(a));
    }

    @Test
    public void allMembersRowsShowNameRoleBadgeOnlineDotAndHighlight() {
        // The adapter is tested on its own, on a RecyclerView built from the application context.
        AllMembersAdapter adapter = new AllMembersAdapter();
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        // The shown name prefers remark, then memberRemark, then name: u1 shows Anna, u2 Bart and
        // u3 Carla. Only the first entity gets 1 as its second argument, and only its avatar shows
        // the spot view.
        adapter.setList(List.of(new AllGroupMemberEntity(member("u1", "x", "y", "Anna", 1), 1),
                new AllGroupMemberEntity(member("u2", "x", "Bart", null, 2), 0),
                new AllGroupMemberEntity(member("u3", "Carla", null, null, 0), 0)));
        String[] names = {"Anna", "Bart", "Carla"}, badges = {"群主", "管理员", ""};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(names[i], text(row, R.id.nameTv));
            TextView role = row.findViewById(R.id.roleTv);
            // A hidden badge counts as empty text.
            assertEquals(badges[i], role.getVisibility() == View.VISIBLE ? role.getText().toString() : "");
            assertEquals(i == 0, ((AvatarView) row.findViewById(R.id.avatarView)).spotView.getVisibility() == View.VISIBLE);
        }
        // Key "a" matches "Carla" at indices 1 and 4 but not the capital C, giving two
        // accent-coloured spans.
        adapter.setSearchKey("a");
        Spanned name = (Spanned) ((TextView) row(list, 2).findViewById(R.id.nameTv)).getText();
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(Theme.colorAccount, spans[0].getForegroundColor());
        assertEquals(1, name.getSpanStart(spans[0]));
        assertEquals(4, name.getSpanStart(spans[1]));
    }

    /** A group on the server, and its channel and members here as the IM server's sync delivers them. */
    /** A group on the API server and in the IM stand-in, put in as the start's seed does. */
    private String group(String owner, List<String> managers, String... members) {
        String no = id("g");
        // One group is seeded with the given owner, manager ids and plain member ids, under a
        // fixed name.
        AppStart.seed(server, new JSONObject(Map.of("groups", List.of(Map.of("group_no", no, "name", "测试群",
                "owner", owner, "managers", managers, "members", List.of(members))))));
        return no;
    }

    private static WKChannelMember member(String uid, String name, String memberRemark, String remark, int role) {
        // Builds an unsaved member record for the adapter test only.
        WKChannelMember m = new WKChannelMember();
        m.channelType = 2;
        m.memberUID = uid;
        m.memberName = name;
        m.memberRemark = memberRemark;
        m.remark = remark;
        m.role = role;
        return m;
    }

    private static WKChannel channel(String no) {
        return WKIM.getInstance().getChannelManager().getChannel(no, (byte) 2);
    }

    private static int role(String no, String uid) {
        return WKIM.getInstance().getChannelMembersManager().getMember(no, (byte) 2, uid).role;
    }

    /** Opens the manage screen from the chat's title menu. */
    private static GroupManageActivity manage(ChatActivity chat) {
        // The title menu starts the manage screen's intent; its target class is checked before the
        // activity is built from it.
        chat.findViewById(R.id.titleMenuIv).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupManageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GroupManageActivity.class, intent).setup().get();
    }

    private static GroupMemberPickActivity pick(String no, int mode) {
        // groupNo chooses the group and mode chooses the list the picker shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberPickActivity.class)
                .putExtra("groupNo", no).putExtra("mode", mode);
        return Robolectric.buildActivity(GroupMemberPickActivity.class, intent).setup().get();
    }

    /** A finger tap: pressed while the click runs. */
    private static void tap(View view) {
        // The view stays pressed while the click runs and is released afterwards.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    private static void sure() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static List<String> uids(Activity activity) {
        // Reads the ids straight from the screen's adapter data, casting each item to
        // WKChannelMember.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter()).getData().stream()
                .map(m -> ((WKChannelMember) m).memberUID).collect(Collectors.toList());
    }

    private static View row(Activity activity, int position) {
        return row((RecyclerView) activity.findViewById(R.id.recyclerView), position);
    }
}
