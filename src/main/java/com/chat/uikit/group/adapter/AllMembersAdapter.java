/*
 * Binds AllGroupMemberEntity rows for a group member list. Each row shows a display name, an
 * avatar with an online dot, and a badge by role. setSearchKey stores a key and rebinds every row,
 * so that names are highlighted against the key while it is non-empty.
 */
package com.chat.uikit.group.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.ui.Theme;
import com.chat.base.ui.components.AvatarView;
import com.chat.base.ui.components.RoundTextView;
import com.chat.base.utils.StringUtils;
import com.chat.uikit.R;
import com.chat.uikit.enity.AllGroupMemberEntity;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;

public class AllMembersAdapter extends BaseQuickAdapter<AllGroupMemberEntity, BaseViewHolder> {
    public AllMembersAdapter() {
        super(R.layout.item_all_members_layout);
    }

    private String searchKey;

    @Override
    protected void convert(BaseViewHolder holder, AllGroupMemberEntity data) {
        WKChannelMember member = data.getChannelMember();
        // Name precedence is remark, then memberRemark, then memberName; for example, an empty
        // remark with memberRemark "Ann" shows "Ann".
        String name = member.remark;
        if (TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(member.memberRemark)) {
                name = member.memberName;
            } else name = member.memberRemark;
        }
        // With a non-empty key, the name is passed through StringUtils.findSearch with
        // Theme.colorAccount to build a styled span; otherwise plain text is set.
        if (!TextUtils.isEmpty(searchKey)) {
            SpannableString spannableString = StringUtils.findSearch(Theme.colorAccount, name, searchKey);
            holder.setText(R.id.nameTv, spannableString);
        } else {
            holder.setText(R.id.nameTv, name);
        }
        AvatarView avatarView = holder.getView(R.id.avatarView);
        avatarView.setSize(45);
        // The dot is visible only when getOnLine() returns 1, while the online label and timeTv
        // are always hidden here.
        avatarView.spotView.setVisibility(data.getOnLine() == 1 ? View.VISIBLE : View.GONE);
        avatarView.onlineTv.setVisibility(View.GONE);
        holder.setGone(R.id.timeTv, true);
        RoundTextView roleTv = holder.getView(R.id.roleTv);
        avatarView.showAvatar(member.memberUID, WKChannelType.PERSONAL, member.memberAvatar);
        // Role 1 gets the owner badge and role 2 the manager badge, each with its own color
        // resource; all other roles hide the badge, which recycled rows need.
        if (member.role == 1) {
            roleTv.setVisibility(View.VISIBLE);
            roleTv.setText(R.string.group_owner);
            roleTv.setBackGroundColor(ContextCompat.getColor(getContext(), R.color.colorFFC107));
        } else if (member.role == 2) {
            roleTv.setVisibility(View.VISIBLE);
            roleTv.setText(R.string.group_manager);
            roleTv.setBackGroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        } else {
            roleTv.setVisibility(View.GONE);
        }
    }

    public void setSearchKey(String key) {
        searchKey = key;
        // Rebinds every current row, so an empty or null key restores plain names.
        notifyItemRangeChanged(0, getItemCount());
    }
}
