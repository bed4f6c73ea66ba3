package com.chat.uikit;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.chat.uikit.databinding.ActChatLayoutBindingImpl;

import java.util.Collections;
import java.util.List;

/**
 * Hand-written stand-in for the module mapper the data-binding compiler generates. The only
 * data-binding layout is act_chat_layout; it declares no variables, so there are no BR ids.
 * R ids are not constants here, so no switch on them.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String TAG_ACT_CHAT_LAYOUT = "layout/act_chat_layout_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.act_chat_layout) return null; // not ours: the merged mapper asks the next one
        if (!TAG_ACT_CHAT_LAYOUT.equals(view.getTag())) {
            throw new IllegalArgumentException("The tag for act_chat_layout is invalid. Received: " + view.getTag());
        }
        return new ActChatLayoutBindingImpl(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No merge-root layouts.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return TAG_ACT_CHAT_LAYOUT.equals(tag) ? R.layout.act_chat_layout : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
