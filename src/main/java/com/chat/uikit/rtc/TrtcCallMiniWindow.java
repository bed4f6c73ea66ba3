/*
 * Keeps one floating card on screen for an ongoing call while the full-screen call screen is not
 * in front. For video calls the card holds the remote video view and a hidden local view; for
 * audio calls it shows an avatar, the peer name and the duration; both kinds get a hang-up badge.
 * show() sets the visible flag, registers the lifecycle callbacks once, builds the card, binds its
 * views to the session, starts a once-per-second duration tick and attaches the card to the
 * foreground activity's content view. Lifecycle callbacks then move the card to each newly resumed
 * activity, or remove it while the call activity is in front. Dragging parks the card at an edge,
 * a tap relaunches the call screen, and dismiss() clears all state.
 */
package com.chat.uikit.rtc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.base.ui.components.AvatarView;
import com.chat.base.utils.ActManagerUtils;
import com.chat.uikit.R;
import com.chat.uikit.WKUIKitApplication;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelType;

/**
 * 语音 / 视频通话「最小化悬浮窗」。<br/>
 *
 * 音频通话显示头像、对端名称与通话时长，视频通话把远端画面绑到悬浮视图上并显示时长。
 * 用户可 <b>拖动</b> 停放、<b>单击</b> 恢复全屏、红色按钮结束通话。<br/>
 *
 * <p>浮层挂在宿主 Activity 的 {@code android.R.id.content} 上，并通过
 * {@link Application.ActivityLifecycleCallbacks} 跟随前台 Activity 的变化。恢复全屏时
 * 复用通话元数据重新拉起 {@link TrtcCallActivity}。
 */
public final class TrtcCallMiniWindow implements Application.ActivityLifecycleCallbacks {

    /**
     * The single shared instance, so the card, its saved position and the registration flag are
     * the same for every caller of get().
     */
    private static final TrtcCallMiniWindow INSTANCE = new TrtcCallMiniWindow();

    public static TrtcCallMiniWindow get() {
        return INSTANCE;
    }

    /**
     * Main-looper handler for the duration tick; every post is preceded by removeCallbacks(tick),
     * so at most one tick chain is pending.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 小窗是否处于最小化（存活）状态。 */
    private boolean visible;
    /** 浮层所附着的宿主 Activity（未附着时为 {@code null}）。 */
    private Activity host;
    /**
     * Root card view, built lazily by createFloating and reused across attaches until dismiss()
     * nulls it.
     */
    private FrameLayout floating;
    /**
     * Created only for video calls; for audio calls it stays null and null is what bindVideoViews
     * receives.
     */
    private TXCloudVideoView remoteVideo;
    /** 视频通话中交给 {@link TrtcCallSession#bindVideoViews} 的隐藏本地预览视图。 */
    private TXCloudVideoView hiddenLocal;
    /**
     * Text the tick refreshes; when it is null the tick stops rescheduling itself.
     */
    private TextView durationTv;
    /**
     * Scale used by dp(). It stays 1 until show() or attachTo reads real display metrics, so pixel
     * sizes computed before that would be unscaled.
     */
    private float density = 1f;
    /** 最小化视图的尺寸（像素）。 */
    private int miniW, miniH;
    /** 浮层停放的左上角位置（像素）—— 跨附着沿用。 */
    private int posX = Integer.MIN_VALUE, posY = Integer.MIN_VALUE;

    /**
     * Set only after a successful registration, so if no Application could be found the next
     * show() tries again.
     */
    private boolean registered;

    private TrtcCallMiniWindow() {
    }

    /** 如有必要注册 application 回调，并把浮层挂到当前前台 Activity。 */
    public void show() {
        // Must be set first, because attachTo and the tick both return early while it is false.
        visible = true;
        ensureRegistered();
        Context app = appContext();
        if (app != null) {
            // Refreshed before createFloating so the card sizes come out in real pixels; attachTo
            // refreshes it again from the host activity.
            density = app.getResources().getDisplayMetrics().density;
            if (floating == null) {
                createFloating(app);
            }
            // Rebinding on every show, even when the card is reused, points the session at the
            // views currently on screen.
            TrtcCallSession.get().bindVideoViews(hiddenLocal, remoteVideo);
            // Cancelling before posting stops a second chain when show() is called while already
            // visible; the posted tick runs at once and then every second.
            MAIN.removeCallbacks(tick);
            MAIN.post(tick);
        }
        // When only the call activity or nothing usable is on top, nothing is attached now;
        // onActivityResumed attaches the card later.
        Activity top = findHostActivity();
        if (top != null) {
            attachTo(top);
        }
    }

    /** 摘除浮层并清空缓存引用 —— 可安全重复调用。 */
    public void dismiss() {
        visible = false;
        MAIN.removeCallbacks(tick);
        // detachFromParent saves the position, but the reset below discards it, so the next show()
        // starts in the default corner.
        detachFromParent();
        // Nulling the card forces createFloating on the next show(), so layout and size follow the
        // call type current at that time.
        floating = null;
        remoteVideo = null;
        hiddenLocal = null;
        durationTv = null;
        host = null;
        posX = posY = Integer.MIN_VALUE;
    }

    private Context appContext() {
        Context c = WKUIKitApplication.getInstance().getContext();
        // The card is built on the application context, so its views are not tied to any one
        // activity and can move between hosts.
        return c == null ? null : c.getApplicationContext();
    }

    private void ensureRegistered() {
        if (registered) {
            return;
        }
        // The base context may itself be the Application or only lead to it through
        // getApplicationContext; if neither works, registered stays false.
        Context c = WKUIKitApplication.getInstance().getContext();
        Application app = c instanceof Application ? (Application) c
                : c != null && c.getApplicationContext() instanceof Application
                ? (Application) c.getApplicationContext() : null;
        if (app == null) {
            return;
        }
        app.registerActivityLifecycleCallbacks(this);
        registered = true;
    }

    /** 当前前台 Activity（若可用且不是通话页），否则为 null。 */
    private Activity findHostActivity() {
        Activity a = ActManagerUtils.getInstance().getCurrentActivity();
        // The call activity is excluded so the card never sits on top of the full-screen call.
        if (isUsable(a) && !(a instanceof TrtcCallActivity)) {
            return a;
        }
        return null;
    }

    private boolean isUsable(Activity a) {
        return a != null && !a.isFinishing() && !a.isDestroyed();
    }

    /** 把浮层（重新）挂靠到 {@code a}；可见且目标 Activity 是可承载页面时生效。 */
    private void attachTo(Activity a) {
        // Called both from show() and from lifecycle callbacks, so the same guards apply to every
        // path.
        if (!visible || !isUsable(a) || a instanceof TrtcCallActivity) {
            return;
        }
        ViewGroup content = a.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // dp() reads density, so it must be refreshed before createFloating and layoutParamsFor
        // run.
        density = a.getResources().getDisplayMetrics().density;
        if (floating == null) {
            createFloating(a.getApplicationContext());
        }
        // Makes repeated resumes of the same activity a no-op instead of removing and re-adding
        // the card.
        if (floating.getParent() == content && host == a) {
            return; // 已挂在目标上
        }
        // A view can have only one parent, so it must leave the old content view before addView;
        // this step also records its position.
        detachFromParent();
        host = a;
        // The position is derived from the content size; before layout the width is 0 and the
        // default corner is used instead.
        FrameLayout.LayoutParams lp = layoutParamsFor(content);
        content.addView(floating, lp);
        // Rebound after every move so the session renders into the views that are now attached.
        TrtcCallSession.get().bindVideoViews(hiddenLocal, remoteVideo);
        MAIN.removeCallbacks(tick);
        MAIN.post(tick);
    }

    private FrameLayout.LayoutParams layoutParamsFor(ViewGroup content) {
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(miniW, miniH);
        // Keeps the card at least 8dp from the sides and 48dp from the top. At density 2 with an
        // audio card (336px wide) in a 1080px-wide content, maxL = 1080 - 336 - 16 = 728, so a
        // saved posX of 900 becomes 728.
        int safeL = dp(8);
        int safeT = dp(48);
        int maxL = Math.max(safeL, content.getWidth() - miniW - safeL);
        int maxT = Math.max(safeT, content.getHeight() - miniH - safeT);
        // With a width of 0 a saved position cannot be clamped against real bounds, so it is used
        // only once the content has been laid out.
        if (posX != Integer.MIN_VALUE && content.getWidth() > 0) {
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.leftMargin = clamp(posX, safeL, maxL);
            lp.topMargin = clamp(posY, safeT, maxT);
        } else {
            // 默认：右上角，略避开状态栏。
            lp.gravity = Gravity.END | Gravity.TOP;
            lp.topMargin = dp(72);
            lp.rightMargin = dp(12);
        }
        return lp;
    }

    private void createFloating(Context context) {
        TrtcCallSession s = TrtcCallSession.get();
        // 通话类型 1 为视频通话
        boolean videoCall = s.getCallType() == 1;
        // Pixel sizes: a tall card for video and a wide strip for audio; at density 3 a video card
        // is 270 x 390 px.
        miniW = dp(videoCall ? 90 : 168);
        miniH = dp(videoCall ? 130 : 72);

        FrameLayout root = new FrameLayout(context);
        root.setElevation(dp(8));
        GradientDrawable card = new GradientDrawable();
        card.setCornerRadius(dp(10));
        card.setColor(videoCall ? 0xFF111111 : 0xF22C2C2C);
        root.setBackground(card);
        // Makes the child views, including the video surface, follow the background's rounded
        // outline.
        root.setClipToOutline(true);

        if (videoCall) {
            remoteVideo = new TXCloudVideoView(context);
            root.addView(remoteVideo, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // 隐藏的 1x1 本地预览视图，供会话绑定本地画面。
            hiddenLocal = new TXCloudVideoView(context);
            hiddenLocal.setVisibility(View.GONE);
            root.addView(hiddenLocal, new FrameLayout.LayoutParams(1, 1));
            durationTv = new TextView(context);
            durationTv.setTextColor(Color.WHITE);
            durationTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            durationTv.setGravity(Gravity.CENTER);
            durationTv.setShadowLayer(4f, 0, 1f, 0x88000000);
            // The text is set now so the card shows a duration before the first tick arrives.
            durationTv.setText(s.formatDuration());
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            tlp.gravity = Gravity.BOTTOM;
            durationTv.setPadding(0, 0, 0, dp(6));
            root.addView(durationTv, tlp);
        } else {
            // 音频通话：头像 + 名称/时长列（挂机按钮另行固钉）。
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The 36dp right padding leaves room for the 22dp hang-up badge at its 6dp right
            // margin (6 + 22 = 28dp).
            row.setPadding(dp(10), dp(8), dp(36), dp(8));
            AvatarView av = new AvatarView(context);
            av.setSize(44f);
            av.showAvatar(s.getPeerUid(), WKChannelType.PERSONAL);
            row.addView(av, new LinearLayout.LayoutParams(dp(44), dp(44)));
            LinearLayout col = new LinearLayout(context);
            col.setOrientation(LinearLayout.VERTICAL);
            col.setPadding(dp(8), 0, 0, 0);
            TextView name = new TextView(context);
            name.setText(resolvePeerName(s.getPeerUid()));
            name.setTextColor(Color.WHITE);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            name.setMaxLines(1);
            name.setEllipsize(TextUtils.TruncateAt.END);
            durationTv = new TextView(context);
            durationTv.setTextColor(0xCCFFFFFF);
            durationTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            durationTv.setText(s.formatDuration());
            col.addView(name);
            col.addView(durationTv);
            // A zero width with weight 1 gives the text column the remaining row width, which lets
            // the name ellipsize.
            row.addView(col, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            root.addView(row, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // 固钉红色「挂机」徽标（独立于内容布局之外）。
        ImageView hang = new ImageView(context);
        hang.setImageResource(R.drawable.rtc_ic_hang);
        hang.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int pad = dp(5);
        hang.setPadding(pad, pad, pad, pad);
        GradientDrawable hb = new GradientDrawable();
        hb.setShape(GradientDrawable.OVAL);
        hb.setColor(0xFFFA5151);
        hang.setBackground(hb);
        FrameLayout.LayoutParams hlp = new FrameLayout.LayoutParams(dp(22), dp(22));
        hlp.gravity = Gravity.END | Gravity.TOP;
        hlp.topMargin = dp(6);
        hlp.rightMargin = dp(6);
        root.addView(hang, hlp);

        // The hang-up click only delegates to the session; this class does not dismiss the card
        // itself here.
        hang.setOnClickListener(v -> TrtcCallSession.get().endCall(true, WKRtcSignalContent.TYPE_HANGUP));
        // 由挂机按钮自行消费触摸，以免传到浮层触发恢复。
        hang.setOnTouchListener((v, e) -> {
            // Because the listener returns true for every event, the view's own click detection
            // never runs, so performClick is called by hand on ACTION_UP.
            if (e.getActionMasked() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true; // 消费掉
        });

        // 拖动 / 单击（点击 = 恢复）手势加在整个浮层上。
        root.setOnTouchListener(new DragRestoreTouch());

        floating = root;
    }

    /**
     * 还原为全屏：复用底层会话的元数据重新拉起 {@link TrtcCallActivity}。
     */
    private void restoreFullscreen() {
        // The current host is preferred; otherwise the foreground activity, which excludes the
        // call activity.
        Activity from = host != null ? host : findHostActivity();
        if (from == null) {
            // 无可用 Activity —— 退回到 application context 启动。
            Context ctx = WKUIKitApplication.getInstance().getContext();
            // With no activity and no base context, the tap does nothing.
            if (ctx == null) {
                return;
            }
            TrtcCallSession s = TrtcCallSession.get();
            TrtcCallActivity.start(ctx, s.getPeerUid(), s.getCallType(), s.isCaller(),
                    s.getCallId(), s.getRoomId());
            return;
        }
        TrtcCallSession s = TrtcCallSession.get();
        // The card is not detached here; it leaves when the call activity's onActivityResumed
        // runs.
        TrtcCallActivity.start(from, s.getPeerUid(), s.getCallType(), s.isCaller(),
                s.getCallId(), s.getRoomId());
    }

    /** 记下当前位置后把浮层从父容器摘除。 */
    private void detachFromParent() {
        if (floating != null && floating.getParent() instanceof ViewGroup) {
            // Called before removal because, for END-anchored params, rememberPosition reads the
            // parent's width.
            rememberPosition();
            ((ViewGroup) floating.getParent()).removeView(floating);
        }
        // Cleared even when the card was not attached, so host never points at an activity that no
        // longer holds it.
        host = null;
    }

    private void rememberPosition() {
        if (floating == null) {
            return;
        }
        ViewGroup.LayoutParams lp = floating.getLayoutParams();
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
        if ((flp.gravity & Gravity.END) == Gravity.END
                && floating.getParent() instanceof View) {
            // Converts right anchoring to a left coordinate: in a 1080px parent with miniW 270 and
            // rightMargin 36, posX = 1080 - 270 - 36 = 774.
            posX = ((View) floating.getParent()).getWidth() - miniW - flp.rightMargin;
            posY = flp.topMargin;
        } else {
            posX = flp.leftMargin;
            posY = flp.topMargin;
        }
    }

    /** 让浮层吸附到最近的左/右边缘，保持可见。 */
    private void snapToEdge() {
        if (floating == null || !(floating.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) floating.getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floating.getLayoutParams();
        final int cx = (lp.gravity & Gravity.END) == Gravity.END
                ? content.getWidth() - miniW - lp.rightMargin : lp.leftMargin;
        final int cy = lp.topMargin;
        // Compares the card's centre with the parent's centre. In a 1080px parent with miniW 270,
        // cx 300 gives 300 + 135 = 435 < 540, so the card goes left to leftMargin dp(8).
        boolean leftHalf = cx + miniW / 2f < content.getWidth() / 2;
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.rightMargin = 0;
        final int safeL = dp(8);
        final int maxL = Math.max(safeL, content.getWidth() - miniW - dp(8));
        lp.leftMargin = leftHalf ? safeL : maxL;
        final int safeT = dp(48);
        // The bottom bound here keeps 24dp clear, while layoutParamsFor keeps 48dp.
        lp.topMargin = clamp(cy, safeT, Math.max(safeT, content.getHeight() - miniH - dp(24)));
        floating.setLayoutParams(lp);
        // Stored so a later reattach, through layoutParamsFor, reuses the snapped spot.
        posX = lp.leftMargin;
        posY = lp.topMargin;
    }

    /**
     * 最小化浮层的拖动 / 点击处理器。
     *
     * <ul>
     *   <li><b>DOWN</b>：记下起始位置并重置拖动状态。</li>
     *   <li><b>MOVE</b>：按偏移移动浮层；偏移超出阈值即视为拖动。</li>
     *   <li><b>UP / CANCEL</b>：若未发生拖动则恢复全屏，否则吸附到边缘。</li>
     * </ul>
     */
    private final class DragRestoreTouch implements View.OnTouchListener {
        /**
         * Raw screen coordinates are used, so the offsets stay correct while the view moves under
         * the finger.
         */
        float downRawX, downRawY;
        int startLeft, startTop;
        boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Only a card inside a parent with FrameLayout params can be moved; otherwise the
            // event is not consumed.
            if (!(v.getParent() instanceof ViewGroup)
                    || !(v.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
                return false;
            }
            final ViewGroup content = (ViewGroup) v.getParent();
            final FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams) v.getLayoutParams();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = e.getRawX();
                    downRawY = e.getRawY();
                    // With the default END anchoring, the left edge is derived from the parent
                    // width so dragging starts from where the card is shown.
                    if ((lp.gravity & Gravity.END) == Gravity.END) {
                        startLeft = content.getWidth() - miniW - lp.rightMargin;
                    } else {
                        startLeft = lp.leftMargin;
                    }
                    startTop = lp.topMargin;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    final float dx = e.getRawX() - downRawX;
                    final float dy = e.getRawY() - downRawY;
                    // Tap versus drag uses the sum of |dx| and |dy|. At density 2 the threshold is
                    // 12px: dx 8 with dy 5 gives 13, which counts as a drag. Once set, the flag
                    // stays true until the next DOWN.
                    if (Math.abs(dx) + Math.abs(dy) > dp(6)) {
                        moved = true;
                    }
                    // Every MOVE, even one below the threshold, switches to left/top anchoring and
                    // moves the card, yet the gesture can still count as a tap.
                    lp.gravity = Gravity.START | Gravity.TOP;
                    lp.rightMargin = 0;
                    lp.leftMargin = clamp(Math.round(startLeft + dx), dp(8),
                            Math.max(dp(8), content.getWidth() - miniW - dp(8)));
                    lp.topMargin = clamp(Math.round(startTop + dy), dp(48),
                            Math.max(dp(48), content.getHeight() - miniH - dp(24)));
                    v.setLayoutParams(lp);
                    return true;
                // CANCEL is handled like UP, so a cancelled gesture without movement also restores
                // the full screen.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        restoreFullscreen();
                    } else {
                        snapToEdge();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /** 尽力取得可展示的对端名 —— 失败时返回裸 uid。 */
    private String resolvePeerName(String peerUid) {
        // An empty uid yields an empty name and skips the channel lookup.
        if (TextUtils.isEmpty(peerUid)) {
            return "";
        }
        // A remark is preferred over the channel name, and the raw uid is the last fallback.
        WKChannel c = WKIM.getInstance().getChannelManager()
                .getChannel(peerUid, WKChannelType.PERSONAL);
        if (c == null) {
            return peerUid;
        }
        if (!TextUtils.isEmpty(c.channelRemark)) {
            return c.channelRemark;
        }
        if (!TextUtils.isEmpty(c.channelName)) {
            return c.channelName;
        }
        return peerUid;
    }

    private int dp(int v) {
        // Depends on density having been refreshed first; at density 2.75, dp(6) = round(16.5) =
        // 17.
        return Math.round(v * density);
    }

    private int clamp(int v, int lo, int hi) {
        // When hi is below lo, upper becomes lo and the result is lo: clamp(5, 16, 10) returns 16.
        int upper = Math.max(lo, hi);
        return Math.max(lo, Math.min(upper, v));
    }

    /** 每秒刷新小窗时长文本。 */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Once dismissed, or with no text view, the chain ends because the tick does not
            // repost itself.
            if (!visible || durationTv == null) {
                return;
            }
            durationTv.setText(TrtcCallSession.get().formatDuration());
            // Reschedules itself every 1000 ms; show, attachTo and dismiss cancel the pending run
            // through removeCallbacks.
            MAIN.postDelayed(this, 1000L);
        }
    };

    /* ================= Activity 生命周期（跟随前台） ================= */

    @Override
    public void onActivityCreated(Activity a, Bundle b) {
    }

    /**
     * Not used; the card follows resumes, not starts.
     */
    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
        if (!visible) {
            return;
        }
        // 全屏通话页在前台时摘除小窗。
        if (a instanceof TrtcCallActivity) {
            // The saved position is kept, so the card returns to the same place when another
            // activity resumes.
            detachFromParent();
            return;
        }
        // 任意其他前台 Activity → （重新）挂靠浮层。
        attachTo(a);
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle b) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        // Only the host's destruction matters; the card is then detached and reattaches on the
        // next resume of a usable activity.
        if (host == a) {
            detachFromParent();
        }
    }

}
