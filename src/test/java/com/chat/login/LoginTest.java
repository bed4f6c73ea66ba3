/*
 * Drives the login screens. A third-party login requests an auth code, opens the provider page in
 * the web view screen and polls until the code is authorised. Account login opens from a long
 * press on the launcher title. A test login_menus endpoint, registered before each test and
 * removed after, counts how often the app runs the login menus, which should happen once after a
 * successful login and never before. The tick helper advances the main looper in virtual time
 * while giving replies from background threads real time to arrive.
 */
package com.chat.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.chat.AppTest;
import com.chat.base.act.WKWebViewActivity;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.EndpointManager;
import com.chat.base.endpoint.entity.LoginMenu;
import com.chat.base.net.RetrofitUtils;
import com.chat.login.ui.ThirdLoginActivity;
import com.chat.login.ui.WKLoginActivity;
import com.chat.uikit.R;
import com.xinbida.wukongim.WKIM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Third-party login from the launcher, and the account login its title opens. */
public class LoginTest extends AppTest {
    /**
     * Number of times the registered login menu has run; reset per test because JUnit builds a new
     * instance for each test.
     */
    private int menuRuns;

    @Before
    public void registerMenu() {
        // Each LoginMenu the endpoint returns increments menuRuns when the app runs it.
        EndpointManager.getInstance().setMethod("login_test", "login_menus", p -> new LoginMenu(() -> menuRuns++));
    }

    @After
    public void removeMenu() {
        // Removing the endpoint keeps this counter out of other test classes.
        EndpointManager.getInstance().remove("login_test");
    }

    @Test
    public void thirdLoginPollsUntilTheCodeIsAuthorisedThenSavesTheLoginAndCloses() throws Exception {
        ThirdLoginActivity activity = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        activity.findViewById(R.id.giteeIV).performClick();
        // While the auth code is requested, a loading dialog shows the logging_in text; it must
        // close before the page opens.
        Dialog loading = ShadowDialog.getLatestDialog();
        ArrayList<View> shown = new ArrayList<>();
        loading.getWindow().getDecorView().findViewsWithText(shown, activity.getString(R.string.logging_in), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        await(() -> !loading.isShowing());

        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WKWebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The page URL is the provider endpoint on the API base, carrying the auth code as a query
        // parameter.
        assertTrue(url, url.startsWith(WKApiConfig.baseUrl + "user/gitee?authcode="));
        WKWebViewActivity page = Robolectric.buildActivity(WKWebViewActivity.class, web).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The web view is the first child of the content view and loads exactly that URL.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        tick(3); // still pending: polling goes on
        // While polling, the screen stays open and no login menu has run.
        assertFalse(activity.isFinishing());
        assertEquals(0, menuRuns);

        // The browser signs in on the provider's page, which authorises the code.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
        }
        // Gives the poll up to 20 one-second ticks to see the authorised code.
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) tick(1);
        assertTrue(activity.isFinishing());
        assertEquals("gitee_user", WKConfig.getInstance().getUid());
        // The saved token is the server's token for that user, and the IM client takes the same
        // uid.
        assertEquals(server.user("gitee_user").token, WKConfig.getInstance().getToken());
        assertEquals(1, menuRuns);
        assertEquals("gitee_user", WKIM.getInstance().getUid());
    }

    @Test
    public void failedAuthCodeRequestShowsItsMessageAndOpensNoPage() {
        // Points the API base at a path the server does not serve, and resets Retrofit so the next
        // request uses the new base.
        WKApiConfig.initBaseURL(server.baseUrl() + "/gone");
        RetrofitUtils.getInstance().resetRetrofit();
        ThirdLoginActivity activity = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        activity.findViewById(R.id.githubIV).performClick();
        await(() -> "接口不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog closes and no page is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void accountLoginFromTheTitleSavesTheLoginOrShowsTheServerMessage() {
        ThirdLoginActivity launcher = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        // The account login screen opens from a long press on the title.
        launcher.findViewById(R.id.loginTitleTv).performLongClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WKLoginActivity.class.getName(), intent.getComponent().getClassName());

        String uid = id("acc");
        // The arguments are uid, display name, password and wallet balance, as the asserts below
        // read them back.
        server.addUser(uid, "小明", "secret", 12.5);
        WKLoginActivity activity = Robolectric.buildActivity(WKLoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.accountEt)).setText(uid);
        ((EditText) activity.findViewById(R.id.pwdEt)).setText("wrong");
        activity.findViewById(R.id.loginBtn).performClick();
        // The button is disabled while the request runs, so its re-enabling marks the answer.
        await(() -> activity.findViewById(R.id.loginBtn).isEnabled());
        // The server's message shows as a toast; the screen stays, no uid is saved and no login
        // menu runs.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(uid.equals(WKConfig.getInstance().getUid()));
        assertEquals(0, menuRuns);

        ((EditText) activity.findViewById(R.id.pwdEt)).setText("secret");
        activity.findViewById(R.id.loginBtn).performClick();
        await(activity::isFinishing);
        assertEquals(uid, WKConfig.getInstance().getUid());
        assertEquals(server.user(uid).token, WKConfig.getInstance().getToken());
        assertEquals("小明", WKConfig.getInstance().getUserInfo().name);
        // The wallet balance from the server is kept in the saved user info.
        assertEquals(12.5, WKConfig.getInstance().getUserInfo().wallet_balance, 0);
        assertEquals(1, menuRuns);
    }

    /** Lets the polling timer run n one-second ticks and their answers arrive. */
    private static void tick(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // Advancing one virtual second lets the polling timer fire; the twenty short real
            // sleeps, each followed by 20 ms of looper time, let replies from network threads be
            // posted and then run on the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int j = 0; j < 20; j++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
    }
}
