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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群管理员管理
 */
public class GroupManagersActivity extends WKBaseActivity<ActGroupMemberPickLayoutBinding> {

    private String groupNo;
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
        // The menu icon opens the member picker in mode 2 to add managers.
        return com.chat.uikit.R.mipmap.menu_invite;
    }

    @Override
    protected void rightLayoutClick() {
        super.rightLayoutClick();
        Intent intent = new Intent(this, GroupMemberPickActivity.class);
        intent.putExtra("groupNo", groupNo);
        intent.putExtra("mode", 2);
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
        // Reloading on every resume picks up managers added in the picker.
        loadManagers();
    }

    @Override
    protected void initListener() {
        // Tapping a manager asks for confirmation before removing them.
        adapter.setOnItemClickListener((a, v, position) -> {
            WKChannelMember m = adapter.getItem(position);
            if (m == null) return;
            // The shown name prefers the member remark over the member name, the same rule the
            // adapter uses.
            String name = TextUtils.isEmpty(m.memberRemark) ? m.memberName : m.memberRemark;
            WKDialogUtils.getInstance().showDialog(GroupManagersActivity.this,
                    getString(R.string.group_remove_manager),
                    String.format(getString(R.string.group_remove_manager_tips), name),
                    true, "", getString(R.string.delete), 0,
                    ContextCompat.getColor(GroupManagersActivity.this, R.color.red),
                    index -> {
                        if (index != 1) return;
                        // Only the tapped member is removed. On success the list is rebuilt from
                        // the local member store.
                        GroupModel.getInstance().removeManagers(groupNo, Collections.singletonList(m.memberUID), (code, msg) -> {
                            if (code == 200) loadManagers();
                            else if (!TextUtils.isEmpty(msg)) showToast(msg);
                        });
                    });
        });
    }

    private void loadManagers() {
        List<WKChannelMember> all = WKIM.getInstance().getChannelMembersManager().getMembers(groupNo, (byte) 2);
        List<WKChannelMember> managers = new ArrayList<>();
        if (WKReader.isNotEmpty(all)) {
            for (WKChannelMember m : all) {
                // Only role 2 counts as a manager. Null entries are skipped, and role 1 never
                // appears here.
                if (m != null && m.role == 2) managers.add(m);
            }
        }
        // A null or empty member list shows an empty screen.
        adapter.setList(managers);
    }

    /** 复用 ItemDeleteGroupMemberLayout 的列表样式（头像 + 名称） */
    static class ManagerAdapter extends BaseQuickAdapter<WKChannelMember, BaseViewHolder> {
        ManagerAdapter() {
            super(com.chat.uikit.R.layout.item_delete_group_member_layout);
        }

        @Override
        protected void convert(BaseViewHolder holder, WKChannelMember m) {
            AvatarView avatarView = holder.getView(com.chat.uikit.R.id.avatarView);
            avatarView.setSize(40);
            // The avatar is drawn as channel type 1, keyed by the member's uid.
            avatarView.showAvatar(m.memberUID, (byte) 1, m.memberAvatar);
            String name = TextUtils.isEmpty(m.memberRemark) ? m.memberName : m.memberRemark;
            holder.setText(com.chat.uikit.R.id.nameTv, name);
            // The shared row layout has a checkbox. It is hidden because this list only removes by
            // tap.
            holder.getView(com.chat.uikit.R.id.checkBox).setVisibility(View.GONE);
        }
    }
}
