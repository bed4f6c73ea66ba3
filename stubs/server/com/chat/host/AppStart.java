// The start host: Robolectric stands in for the device. It starts the API server stand-in on
// loopback, points the app at it, creates the Application and one activity, and saves a screenshot.
//   mvn -B test -Dtest=AppStart [-Dactivity=<class>] [-Dextras=key=value,key:int=1] [-Duser=uid] [-Dseed=file.json]
package com.chat.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.entity.UserInfoEntity;
import com.chat.base.net.RetrofitUtils;
import com.chat.server.ApiServer;
import com.chat.server.GroupApi;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKChannelMember;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = startServer(0);
        if (System.getProperty("seed") != null) seed(server, JSON.parseObject(Files.readString(Paths.get(System.getProperty("seed")))));
        if (System.getProperty("user") != null) login(server, System.getProperty("user"));
        Class<? extends Activity> cls = Class.forName(System.getProperty("activity", "com.chat.login.ui.ThirdLoginActivity"))
                .asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (String kv : System.getProperty("extras", "").split(",")) {
            if (!kv.contains("=")) continue;
            String key = kv.substring(0, kv.indexOf('=')), value = kv.substring(kv.indexOf('=') + 1);
            if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        File png = new File("target/screenshots/" + cls.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /** Starts the API server stand-in and points the app (WKApiConfig, Retrofit) at it. */
    public static ApiServer startServer(int port) throws Exception {
        ApiServer server = new ApiServer();
        server.start(port);
        WKApiConfig.initBaseURL(server.baseUrl());
        RetrofitUtils.getInstance().resetRetrofit();
        return server;
    }

    /** Logs the app in as a user of the server (created when missing), as a login would. */
    public static void login(ApiServer server, String uid) {
        ApiServer.User user = server.user(uid);
        if (user == null) user = server.addUser(uid, uid, "123456", 100);
        UserInfoEntity info = new UserInfoEntity();
        info.uid = uid;
        info.name = user.name;
        info.token = server.loginToken(uid);
        info.wallet_balance = user.balance();
        WKConfig.getInstance().saveUserInfo(info);
        WKIM.getInstance().init(uid, info.token);
    }

    /**
     * Puts data in as the servers would deliver it: {"users": [{uid, name, password, balance}],
     * "channels": [{channel_id, channel_type, name}], "groups": [{group_no, name, owner, managers: [uid], members: [uid]}],
     * "messages": [{channel_id, channel_type, from_uid, content: {type, ...}}]}.
     */
    public static void seed(ApiServer server, JSONObject seed) {
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; users != null && i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            server.addUser(u.getString("uid"), u.getString("name"), u.getString("password"), u.getDoubleValue("balance"));
        }
        JSONArray channels = seed.getJSONArray("channels");
        for (int i = 0; channels != null && i < channels.size(); i++) {
            JSONObject c = channels.getJSONObject(i);
            WKChannel channel = new WKChannel(c.getString("channel_id"), c.getByteValue("channel_type"));
            channel.channelName = c.getString("name");
            WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
        }
        JSONArray groups = seed.getJSONArray("groups");
        for (int i = 0; groups != null && i < groups.size(); i++) {
            JSONObject g = groups.getJSONObject(i);
            String no = g.getString("group_no");
            List<String> managers = uids(g, "managers"), members = new ArrayList<>(managers);
            members.addAll(uids(g, "members"));
            server.addGroup(no, g.getString("name"), g.getString("owner"), members);
            for (String uid : managers) server.group(no).roles.put(uid, GroupApi.MANAGER);
            WKChannel channel = new WKChannel(no, WKChannelType.GROUP);
            channel.channelName = g.getString("name");
            WKIM.getInstance().getChannelManager().saveOrUpdateChannel(channel);
            List<WKChannelMember> list = new ArrayList<>();
            server.members(no).forEach((uid, role) -> {
                WKChannelMember m = new WKChannelMember();
                m.channelID = no;
                m.channelType = WKChannelType.GROUP;
                m.memberUID = uid;
                m.memberName = server.user(uid) == null ? uid : server.user(uid).name;
                m.role = role;
                list.add(m);
            });
            WKIM.getInstance().getChannelMembersManager().save(list);
        }
        JSONArray messages = seed.getJSONArray("messages");
        for (int i = 0; messages != null && i < messages.size(); i++) {
            JSONObject m = messages.getJSONObject(i);
            WKMsg msg = new WKMsg();
            msg.channelID = m.getString("channel_id");
            msg.channelType = m.getByteValue("channel_type");
            msg.fromUID = m.getString("from_uid");
            msg.content = m.getJSONObject("content").toJSONString();
            msg.type = m.getJSONObject("content").getIntValue("type");
            WKIM.getInstance().getMsgManager().receiveMsg(msg);
        }
    }

    private static List<String> uids(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new ArrayList<>() : a.toJavaList(String.class);
    }
}
