/*
 * Gives every screen a vertical root with the inflated title bar on top and the subclass's
 * ViewBinding root below, stretched to fill the rest. onCreate gets the binding first, then wires
 * the title bar and calls the hooks in a fixed order, so initView and initListener run after the
 * presenter, title and right-side views are ready. The right-side text and icon are opt-in: a
 * non-empty text or a non-zero resource id fills and shows its own view and reveals the shared
 * right layout, whose clicks go to rightLayoutClick. Each activity also builds a loading dialog
 * that subclasses can show.
 */
package com.chat.base.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.chat.base.R;
import com.chat.base.utils.WKToastUtils;

/**
 * Activity 基类：顶部标题栏（返回、标题、右侧文字/图标）+ 子类的 ViewBinding 内容。
 * 钩子调用顺序：initPresenter → setTitle → getRightTvText → getRightIvResourceId → initView → initListener。
 */
public abstract class WKBaseActivity<VB extends ViewBinding> extends AppCompatActivity {

    /**
     * Assigned at the start of onCreate, before any hook runs, so every hook and later callback
     * can use it.
     */
    protected VB wkVBinding;
    protected ProgressDialog loadingPopup;
    private View titleRightLayout;

    /**
     * Called once, before the layout is built. The returned root is added to this activity's own
     * root view, so it must not already have a parent.
     */
    protected abstract VB getViewBinding();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wkVBinding = getViewBinding();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View titleBar = getLayoutInflater().inflate(R.layout.wk_title_bar_layout, root, false);
        root.addView(titleBar);
        // A height of 0 with weight 1 makes the content take all the vertical space the title bar
        // leaves.
        root.addView(wkVBinding.getRoot(),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // Created here but not shown; subclasses show and dismiss it.
        loadingPopup = new ProgressDialog(this) {
            @Override
            public void setTitle(CharSequence title) {
                // 加载框只有一行文字，标题即显示为这行文字（显示后设置也生效）
                setMessage(title);
            }
        };
        loadingPopup.setMessage(getString(R.string.loading));

        ImageView backIv = titleBar.findViewById(R.id.backIv);
        TextView titleTv = titleBar.findViewById(R.id.titleTv);
        TextView rightTv = titleBar.findViewById(R.id.titleRightTv);
        ImageView rightIv = titleBar.findViewById(R.id.titleRightIv);
        titleRightLayout = titleBar.findViewById(R.id.titleRightLayout);
        backIv.setOnClickListener(v -> finish());

        initPresenter();
        setTitle(titleTv);
        // A null return counts as no text, because TextUtils.isEmpty treats null as empty.
        String rightText = getRightTvText(rightTv);
        if (!TextUtils.isEmpty(rightText)) {
            rightTv.setText(rightText);
            rightTv.setVisibility(View.VISIBLE);
            showTitleRightView();
        }
        int rightIvRes = getRightIvResourceId(rightIv);
        if (rightIvRes != 0) {
            rightIv.setImageResource(rightIvRes);
            rightIv.setVisibility(View.VISIBLE);
            showTitleRightView();
        }
        // The click listener is set even when neither a text nor an icon was supplied. In that
        // case the layout keeps whatever visibility the inflated layout gives it.
        titleRightLayout.setOnClickListener(v -> rightLayoutClick());

        initView();
        initListener();
    }

    protected void initPresenter() {
    }

    protected void setTitle(TextView titleTv) {
    }

    /** 标题栏右侧文字，"" 表示没有 */
    protected String getRightTvText(TextView rightTv) {
        return "";
    }

    /** 标题栏右侧图标，0 表示没有 */
    protected int getRightIvResourceId(ImageView rightIv) {
        return 0;
    }

    protected void rightLayoutClick() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    /**
     * Needs onCreate to have run, because titleRightLayout is looked up there. Subclasses can call
     * it later to reveal the right side at runtime.
     */
    public void showTitleRightView() {
        titleRightLayout.setVisibility(View.VISIBLE);
    }

    public void hideTitleRightView() {
        titleRightLayout.setVisibility(View.GONE);
    }

    public void showToast(String msg) {
        WKToastUtils.getInstance().showToastNormal(msg);
    }
}
