/*
 * Concrete binding for the chat layout. A static table maps view ids to slots in a 35-element
 * array, which the library fills by walking the view tree. The constructor casts each slot into
 * the parent's typed fields and then marks the binding dirty. The layout declares no variables or
 * observable fields, so a rebind only clears the dirty flag.
 */
package com.chat.uikit.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.chat.uikit.R;

public class ActChatLayoutBindingImpl extends ActChatLayoutBinding {

    /**
     * Null because the layout's included views are bound by id through sViewsWithIds, not through
     * the includes table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slots 0 and 1 are absent because
        // those two views are found by their tags instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.topLayout, 2);
        sViewsWithIds.put(R.id.chatUnreadLayout, 3);
        sViewsWithIds.put(R.id.panel_switch_layout, 4);
        sViewsWithIds.put(R.id.content_view, 5);
        sViewsWithIds.put(R.id.imageView, 6);
        sViewsWithIds.put(R.id.blurView, 7);
        sViewsWithIds.put(R.id.recyclerView, 8);
        sViewsWithIds.put(R.id.recyclerViewContentLayout, 9);
        sViewsWithIds.put(R.id.pinnedLayout, 10);
        sViewsWithIds.put(R.id.timeTv, 11);
        sViewsWithIds.put(R.id.followScrollView, 12);
        sViewsWithIds.put(R.id.bottomView, 13);
        sViewsWithIds.put(R.id.chatTopLayout, 14);
        sViewsWithIds.put(R.id.panelView, 15);
        sViewsWithIds.put(R.id.chatView, 16);
        sViewsWithIds.put(R.id.voiceHoldHintLayout, 17);
        sViewsWithIds.put(R.id.voiceCancelZone, 18);
        sViewsWithIds.put(R.id.voiceRecordTimer, 19);
        sViewsWithIds.put(R.id.chatInputRow, 20);
        sViewsWithIds.put(R.id.menuView, 21);
        sViewsWithIds.put(R.id.menuLayout, 22);
        sViewsWithIds.put(R.id.menuIv, 23);
        sViewsWithIds.put(R.id.voiceToggleIv, 24);
        sViewsWithIds.put(R.id.editText, 25);
        sViewsWithIds.put(R.id.hitTv, 26);
        sViewsWithIds.put(R.id.flameIV, 27);
        sViewsWithIds.put(R.id.markdownIv, 28);
        sViewsWithIds.put(R.id.emotionView, 29);
        sViewsWithIds.put(R.id.emojiIv, 30);
        sViewsWithIds.put(R.id.sendIV, 31);
        sViewsWithIds.put(R.id.toolbarRecyclerView, 32);
        sViewsWithIds.put(R.id.panel_container, 33);
        sViewsWithIds.put(R.id.panel_emotion, 34);
    }

    public ActChatLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 35 slots cover indices 0 through 34, the highest being panel_emotion at 34. mapBindings
        // returns the filled array to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private ActChatLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.chat.base.views.blurview.ShapeBlurView) bindings[7]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.FrameLayout) bindings[14]
            , bindings[3] != null ? ChatUnreadLayoutBinding.bind((android.view.View) bindings[3]) : null
            , (android.widget.LinearLayout) bindings[16]
            , (com.effective.android.panel.view.content.RelativeContentContainer) bindings[5]
            , (com.chat.base.ui.components.ContactEditText) bindings[25]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[30]
            , (android.view.View) bindings[29]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[27]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.TextView) bindings[26]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[28]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[23]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[21]
            , (com.effective.android.panel.view.panel.PanelContainer) bindings[33]
            , (com.effective.android.panel.view.panel.PanelView) bindings[34]
            , (com.effective.android.panel.view.PanelSwitchLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[31]
            , (android.widget.TextView) bindings[11]
            , (androidx.recyclerview.widget.RecyclerView) bindings[32]
            , bindings[2] != null ? ChatTitleLayoutBinding.bind((android.view.View) bindings[2]) : null
            , (android.widget.TextView) bindings[18]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.TextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[24]
            );

        // These two views were located through tags rather than ids, so the tags are cleared once
        // their references are captured.
        this.recyclerViewLayout.setTag(null);
        this.rootView.setTag(null);
        // Stores this binding on the root view, so a later bind call for the same root can find
        // it.
        setRootTag(root);
        // Runs after every field is set, so the first scheduled rebind sees a fully built binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because the only pending state is "rebind everything".
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings rather than running it now, so repeated invalidations collapse
        // into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the all-ones starting value, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared for this layout, so nothing is stored and every variable id
        // reports true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local observable fields, no change notification ever requires a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Locked like invalidateAll, so a flag set concurrently is not half-read. Clearing it is
        // the whole rebind, since no expressions exist to evaluate.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
