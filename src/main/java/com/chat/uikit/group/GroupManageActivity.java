/*
 * Settings screen for one group, keyed by the "groupNo" intent extra. refreshRoleAndSwitches reads
 * the group channel and the caller's member record from the local WKIM store, both at setup and on
 * every resume. It uses them to show the owner-only rows and to set two switches: the channel's
 * forbidden flag and the allow_view_history_msg extra. Each switch change goes to the server
 * through GroupModel. On success the same cached groupChannel is updated and saved; on failure the
 * switch is set back and the server message is shown. Disbanding asks for confirmation, then
 * clears this group's local data and broadcasts "wk_exit_chat" before closing.
 */
package com.chat.uikit.group;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.singleclick.SingleClickUtil;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActGroupManageLayoutBinding;
import com.chat.uikit.group.service.GroupModel;
import com.chat.uikit.message.MsgModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;

import java.util.HashMap;

/**
 * 群管理
 */
public class GroupManageActivity extends WKBaseActivity<ActGroupManageLayoutBinding> {

    /**
     * Group channel id taken from the intent; every local lookup and every GroupModel call here is
     * keyed by it.
     */
    private String groupNo;
    /**
     * Caller's role in this group, taken from the local member record, or 0 when that record is
     * missing.
     */
    private int memberRole;
    /**
     * Locally cached channel, which may be null; both switch callbacks write into this object and
     * save it, so it must be the copy read by the last refresh.
     */
    private WKChannel groupChannel;

    @Override
    protected ActGroupManageLayoutBinding getViewBinding() {
        return ActGroupManageLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        tvTitle.setText(R.string.group_manage);
    }

    @Override
    protected void initPresenter() {
        groupNo = getIntent().getStringExtra("groupNo");
    }

    @Override
    protected void initView() {
        refreshRoleAndSwitches();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshRoleAndSwitches();
    }

    private void refreshRoleAndSwitches() {
        // Both the group channel and the caller's role are read again on every resume, so changes
        // made on the transfer or managers screens show up when returning.
        groupChannel = WKIM.getInstance().getChannelManager().getChannel(groupNo, WKChannelType.GROUP);
        WKChannelMember member = WKIM.getInstance().getChannelMembersManager().getMember(groupNo, WKChannelType.GROUP, WKConfig.getInstance().getUid());
        // With no member record the role is 0, so the owner-only rows stay hidden.
        memberRole = member == null ? 0 : member.role;
        // Only role 1 counts as owner here; any other role, managers included, loses transfer,
        // managers and disband.
        boolean isOwner = memberRole == 1;
        wkVBinding.transferLayout.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        wkVBinding.managersLayout.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        wkVBinding.disbandBtn.setVisibility(isOwner ? View.VISIBLE : View.GONE);

        // When the channel is not in the local store, both switches keep whatever checked state
        // they already had.
        if (groupChannel != null) {
            wkVBinding.forbiddenSwitchView.setChecked(groupChannel.forbidden == 1);
            // The history setting defaults to 0 (off) when the map is null, the key is absent or
            // the value is not a Number; a stored 1 or 1.0 both give intValue 1 and check the
            // switch.
            int allowViewHistory = 0;
            if (groupChannel.remoteExtraMap != null && groupChannel.remoteExtraMap.containsKey("allow_view_history_msg")) {
                Object val = groupChannel.remoteExtraMap.get("allow_view_history_msg");
                if (val instanceof Number) allowViewHistory = ((Number) val).intValue();
            }
            wkVBinding.historySwitchView.setChecked(allowViewHistory == 1);
        }
    }

    @Override
    protected void initListener() {
        SingleClickUtil.onSingleClick(wkVBinding.transferLayout, v -> {
            Intent intent = new Intent(GroupManageActivity.this, GroupMemberPickActivity.class);
            intent.putExtra("groupNo", groupNo);
            // MODE_TRANSFER picks a member to hand the group to. The managers screen opens the same
            // picker with MODE_ADD_MANAGER.
            intent.putExtra("mode", GroupMemberPickActivity.MODE_TRANSFER);
            startActivity(intent);
        });
        SingleClickUtil.onSingleClick(wkVBinding.managersLayout, v -> {
            Intent intent = new Intent(GroupManageActivity.this, GroupManagersActivity.class);
            intent.putExtra("groupNo", groupNo);
            startActivity(intent);
        });
        wkVBinding.forbiddenSwitchView.setOnCheckedChangeListener((v, isChecked) -> {
            // isPressed is false for changes made by code, such as setChecked during refresh or
            // the rollback below, so only a user tap reaches the server.
            if (!v.isPressed()) return;
            GroupModel.getInstance().groupForbidden(groupNo, isChecked, (code, msg) -> {
                if (code == 200) {
                    if (groupChannel != null) {
                        // Mirroring the result locally lets the next refresh show the new value
                        // without asking the server again.
                        groupChannel.forbidden = isChecked ? 1 : 0;
                        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(groupChannel);
                    }
                } else {
                    // Rolls back the user's tap; because this is a code change, the isPressed
                    // check keeps it from sending a second request.
                    wkVBinding.forbiddenSwitchView.setChecked(!isChecked);
                    if (!TextUtils.isEmpty(msg)) showToast(msg);
                }
            });
        });
        wkVBinding.historySwitchView.setOnCheckedChangeListener((v, isChecked) -> {
            if (!v.isPressed()) return;
            GroupModel.getInstance().updateGroupSetting(groupNo, "allow_view_history_msg", isChecked ? 1 : 0, (code, msg) -> {
                if (code == 200) {
                    if (groupChannel != null) {
                        // A channel with no remote extras yet gets a fresh map here, so the
                        // setting can still be stored.
                        if (groupChannel.remoteExtraMap == null) groupChannel.remoteExtraMap = new HashMap<>();
                        groupChannel.remoteExtraMap.put("allow_view_history_msg", isChecked ? 1 : 0);
                        WKIM.getInstance().getChannelManager().saveOrUpdateChannel(groupChannel);
                    }
                } else {
                    wkVBinding.historySwitchView.setChecked(!isChecked);
                    if (!TextUtils.isEmpty(msg)) showToast(msg);
                }
            });
        });
        wkVBinding.disbandBtn.setOnClickListener(v -> WKDialogUtils.getInstance().showDialog(GroupManageActivity.this,
                getString(R.string.group_disband),
                getString(R.string.group_disband_tips),
                true, "", getString(R.string.group_disband), 0,
                ContextCompat.getColor(GroupManageActivity.this, R.color.red),
                index -> {
                    // Index 1 is the confirm (disband) button; any other choice does nothing.
                    if (index != 1) return;
                    GroupModel.getInstance().disbandGroup(groupNo, (code, msg) -> {
                        if (code == 200) {
                            // Only after the server confirms are the group's local messages,
                            // message offset and conversation removed; then every endpoint
                            // registered under "wk_exit_chat" gets this channel.
                            WKIM.getInstance().getMsgManager().clearWithChannel(groupNo, WKChannelType.GROUP);
                            MsgModel.getInstance().offsetMsg(groupNo, WKChannelType.GROUP, null);
                            WKIM.getInstance().getConversationManager().deleteWitchChannel(groupNo, WKChannelType.GROUP);
                            EndpointManager.getInstance().invokes(
                                    "wk_exit_chat",
                                    new WKChannel(groupNo, WKChannelType.GROUP));
                            finish();
                        } else if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        }
                    });
                }));
    }
}
