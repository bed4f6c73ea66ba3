/*
 * Lets the user choose members from a group's locally stored member list: either one member to
 * receive group ownership, or several members to become managers. initPresenter reads the group
 * number and mode from the launching intent. initView then builds the adapter and loads the
 * filtered list, and initListener handles taps. In transfer mode, a tap opens a confirmation
 * dialog and calls GroupModel.transferGroup. In add-manager mode, taps toggle uids in
 * selectedUids, which the adapter reads to draw check boxes, and the title's right button submits
 * them through GroupModel.addManagers. Both calls finish the screen on code 200 and otherwise
 * toast a non-empty message.
 */
package com.chat.uikit.group;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKConfig;
import com.chat.base.ui.components.AvatarView;
import com.chat.base.ui.components.CheckBox;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKReader;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActGroupMemberPickLayoutBinding;
import com.chat.uikit.group.service.GroupModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks group members either to transfer group ownership to (single pick with
 * confirmation dialog) or to grant the manager role (multi pick).
 */
public class GroupMemberPickActivity extends WKBaseActivity<ActGroupMemberPickLayoutBinding> {

    public static final int MODE_TRANSFER = 1;
    public static final int MODE_ADD_MANAGER = 2;

    /**
     * Group channel id from the "groupNo" intent extra, used both to load members and in both
     * server calls.
     */
    private String groupNo;
    /**
     * Picking mode from the "mode" extra; it defaults to MODE_TRANSFER when the extra is absent.
     */
    private int mode;
    private MemberPickAdapter adapter;
    /**
     * Title-bar right text view, captured in getRightTvText so the click listener can later show,
     * hide and relabel it.
     */
    private TextView rightTv;
    /**
     * Uids chosen in add-manager mode, in tap order. The adapter is given this same list instance,
     * so it reads the current selection when rows are rebound.
     */
    private final List<String> selectedUids = new ArrayList<>();

    @Override
    protected ActGroupMemberPickLayoutBinding getViewBinding() {
        return ActGroupMemberPickLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(mode == MODE_TRANSFER ? R.string.group_transfer_owner : R.string.group_add_manager);
    }

    @Override
    protected String getRightTvText(TextView textView) {
        rightTv = textView;
        // Transfer mode confirms through a dialog, so it has no right button text.
        return mode == MODE_TRANSFER ? "" : getString(R.string.sure);
    }

    @Override
    protected void initPresenter() {
        groupNo = getIntent().getStringExtra("groupNo");
        mode = getIntent().getIntExtra("mode", MODE_TRANSFER);
    }

    @Override
    protected void initView() {
        // In add-manager mode the confirm button starts hidden and only appears once at least one
        // member is selected.
        if (mode != MODE_TRANSFER && rightTv != null) {
            rightTv.setVisibility(View.INVISIBLE);
        }
        adapter = new MemberPickAdapter(mode == MODE_ADD_MANAGER);
        wkVBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        wkVBinding.recyclerView.setAdapter(adapter);
        loadMembers();
    }

    @Override
    protected void rightLayoutClick() {
        super.rightLayoutClick();
        // Nothing is sent in transfer mode or with an empty selection, so a title-button click
        // then only runs the base handling.
        if (mode != MODE_ADD_MANAGER || selectedUids.isEmpty()) return;
        GroupModel.getInstance().addManagers(groupNo, selectedUids, (code, msg) -> {
            if (code == 200) {
                finish();
            } else if (!TextUtils.isEmpty(msg)) {
                showToast(msg);
            }
        });
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            WKChannelMember member = this.adapter.getItem(position);
            if (member == null) return;
            if (mode == MODE_TRANSFER) {
                // Dialog name prefers memberRemark and falls back to memberName when the remark is
                // empty.
                String name = TextUtils.isEmpty(member.memberRemark) ? member.memberName : member.memberRemark;
                WKDialogUtils.getInstance().showDialog(this, getString(R.string.group_transfer_owner),
                        String.format(getString(R.string.group_transfer_tips), name), true, "", getString(R.string.sure), 0,
                        ContextCompat.getColor(this, R.color.colorAccent), index -> {
                    // Only dialog index 1 starts the transfer; any other index leaves the group
                    // unchanged.
                    if (index == 1) {
                        GroupModel.getInstance().transferGroup(groupNo, member.memberUID, (code, msg) -> {
                            if (code == 200) {
                                finish();
                            } else if (!TextUtils.isEmpty(msg)) {
                                showToast(msg);
                            }
                        });
                    }
                });
                // Returning here keeps a transfer-mode tap from also toggling the multi-select
                // state below.
                return;
            }
            // multi-select path: toggle uid in/out of selectedUids
            if (selectedUids.contains(member.memberUID)) {
                selectedUids.remove(member.memberUID);
            } else {
                selectedUids.add(member.memberUID);
            }
            // Passing the list again triggers a full redraw, so every row's check box matches the
            // current selection.
            this.adapter.setSelected(selectedUids);
            if (selectedUids.isEmpty()) {
                rightTv.setVisibility(View.INVISIBLE);
                hideTitleRightView();
            } else {
                rightTv.setVisibility(View.VISIBLE);
                // The label carries the selection count; for example, with two members selected it
                // reads the "sure" string followed by "(2)".
                rightTv.setText(String.format("%s(%s)", getString(R.string.sure), selectedUids.size()));
                showTitleRightView();
            }
        });
    }

    /**
     * Reads members from the local channel members manager and drops null entries and entries
     * without a uid. Transfer mode also excludes role 1 and the current user, because ownership
     * cannot go to the owner or to oneself. Add-manager mode excludes roles 1 and 2, so only
     * members holding neither role remain.
     */
    private void loadMembers() {
        List<WKChannelMember> members = WKIM.getInstance().getChannelMembersManager()
                .getMembers(groupNo, WKChannelType.GROUP);
        List<WKChannelMember> filtered = new ArrayList<>();
        String myUid = WKConfig.getInstance().getUid();
        if (WKReader.isNotEmpty(members)) {
            for (WKChannelMember member : members) {
                if (member == null || TextUtils.isEmpty(member.memberUID)) continue;
                if (mode == MODE_TRANSFER) {
                    if (member.role == 1) continue;
                    if (member.memberUID.equals(myUid)) continue;
                    filtered.add(member);
                } else {
                    // MODE_ADD_MANAGER: hide the owner and existing managers
                    if (member.role == 1) continue;
                    if (member.role == 2) continue;
                    filtered.add(member);
                }
            }
        }
        adapter.setList(filtered);
    }

    /**
     * Row adapter for WKChannelMember. In multi mode each row shows a check box whose state comes
     * from whether the member's uid is in the selected list; in single mode the box is gone.
     */
    static class MemberPickAdapter extends BaseQuickAdapter<WKChannelMember, BaseViewHolder> {
        private final boolean multi;
        private List<String> selected = new ArrayList<>();
        MemberPickAdapter(boolean multi) {
            super(R.layout.item_delete_group_member_layout);
            this.multi = multi;
        }
        /**
         * Stores the given list reference instead of a copy, then redraws all rows.
         */
        void setSelected(List<String> selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }
        @Override
        protected void convert(BaseViewHolder holder, WKChannelMember item) {
            AvatarView avatarView = holder.getView(R.id.avatarView);
            avatarView.setSize(40);
            avatarView.showAvatar(item.memberUID, WKChannelType.PERSONAL, item.memberAvatar);
            String name = TextUtils.isEmpty(item.memberRemark) ? item.memberName : item.memberRemark;
            holder.setText(R.id.nameTv, name);
            CheckBox checkBox = holder.getView(R.id.checkBox);
            if (multi) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setResId(getContext(), R.mipmap.round_check2);
                // Both the drawn background and the checked state follow membership in the
                // selected uids, so recycled rows never keep a stale check.
                checkBox.setDrawBackground(selected.contains(item.memberUID));
                checkBox.setHasBorder(true);
                checkBox.setSize(24);
                checkBox.setChecked(selected.contains(item.memberUID), true);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }
}
