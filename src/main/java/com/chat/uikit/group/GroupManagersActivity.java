/*
 * Lists a group's managers and lets the user remove them. loadManagers re-reads the group's
 * members from the local WKIM store on every resume and keeps those with role 2. Managers added
 * through the picker opened from the right icon therefore show up on return. Tapping a row asks
 * for confirmation, sends that member's uid to GroupModel.removeManagers, and reloads the list on
 * success or shows the server message. ManagerAdapter draws each row with the delete-member item
 * layout and hides its checkbox.
 */
package com.chat.uikit.group;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.ui.components.AvatarView;
import com.chat.base.utils.WKDialogUtils;
import com.chat.base.utils.WKReader;
import com.chat.uikit.R;
import com.chat.uikit.databinding.ActGroupMemberPickLayoutBinding;
import com.chat.uikit.group.service.GroupModel;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群管理员管理
 */
public class GroupManagersActivity extends WKBaseActivity<ActGroupMemberPickLayoutBinding> {

    /**
     * Group id from the intent, used for the member query, the removal call and the picker intent.
     */
    private String groupNo;
    /**
     * Created in initView; initListener attaches its click handler, so it must already exist when
     * that runs.
     */
    private ManagerAdapter adapter;

    @Override
    protected ActGroupMemberPickLayoutBinding getViewBinding() {
        return ActGroupMemberPickLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView tvTitle) {
        tvTitle.setText(R.string.group_manager_setting);
    }

    @Override
    protected int getRightIvResourceId(ImageView rightIv) {
        // The menu icon opens the member picker in MODE_ADD_MANAGER to add managers.
        return R.mipmap.menu_invite;
    }

    @Override
    protected void rightLayoutClick() {
        super.rightLayoutClick();
        // No result is awaited from the picker; the list is reloaded in onResume when this screen
        // returns.
        Intent intent = new Intent(this, GroupMemberPickActivity.class);
        intent.putExtra("groupNo", groupNo);
        intent.putExtra("mode", GroupMemberPickActivity.MODE_ADD_MANAGER);
        startActivity(intent);
    }

    @Override
    protected void initPresenter() {
        groupNo = getIntent().getStringExtra("groupNo");
    }

    @Override
    protected void initView() {
        adapter = new ManagerAdapter();
        wkVBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        wkVBinding.recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadManagers();
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener((a, v, position) -> {
            WKChannelMember member = adapter.getItem(position);
            if (member == null) return;
            // The shown name prefers the member's remark and falls back to memberName when the
            // remark is null or empty.
            String name = TextUtils.isEmpty(member.memberRemark) ? member.memberName : member.memberRemark;
            WKDialogUtils.getInstance().showDialog(GroupManagersActivity.this,
                    getString(R.string.group_remove_manager),
                    String.format(getString(R.string.group_remove_manager_tips), name),
                    true, "", getString(R.string.delete), 0,
                    ContextCompat.getColor(GroupManagersActivity.this, R.color.red),
                    index -> {
                        // Only index 1, the delete button, goes on to the server call.
                        if (index != 1) return;
                        // Removal is sent as a one-element uid list; on 200 the list is read again
                        // from the local member store.
                        GroupModel.getInstance().removeManagers(groupNo, Collections.singletonList(member.memberUID), (code, msg) -> {
                            if (code == 200) loadManagers();
                            else if (!TextUtils.isEmpty(msg)) showToast(msg);
                        });
                    });
        });
    }

    private void loadManagers() {
        // Reads only the locally cached members; nothing is fetched from the server here.
        List<WKChannelMember> all = WKIM.getInstance().getChannelMembersManager().getMembers(groupNo, WKChannelType.GROUP);
        List<WKChannelMember> managers = new ArrayList<>();
        if (WKReader.isNotEmpty(all)) {
            for (WKChannelMember member : all) {
                // Role 2 marks a manager and null entries are skipped; members with roles 1, 2, 0,
                // 2 give two rows.
                if (member != null && member.role == 2) managers.add(member);
            }
        }
        // setList replaces the adapter's data, so an empty or missing member list leaves an empty
        // screen.
        adapter.setList(managers);
    }

    /** 复用 ItemDeleteGroupMemberLayout 的列表样式（头像 + 名称） */
    static class ManagerAdapter extends BaseQuickAdapter<WKChannelMember, BaseViewHolder> {
        ManagerAdapter() {
            super(R.layout.item_delete_group_member_layout);
        }

        @Override
        protected void convert(BaseViewHolder holder, WKChannelMember member) {
            AvatarView avatarView = holder.getView(R.id.avatarView);
            avatarView.setSize(40);
            // The avatar is drawn as a personal channel, keyed by the member's uid.
            avatarView.showAvatar(member.memberUID, WKChannelType.PERSONAL, member.memberAvatar);
            String name = TextUtils.isEmpty(member.memberRemark) ? member.memberName : member.memberRemark;
            holder.setText(R.id.nameTv, name);
            // The shared layout's checkbox is hidden because rows here are removed by a tap, not
            // by selection.
            holder.getView(R.id.checkBox).setVisibility(View.GONE);
        }
    }
}
