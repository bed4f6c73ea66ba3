/*
 * Robolectric test that inflates each listed binding through its static inflate(LayoutInflater)
 * method, found by reflection, and asserts that every public instance field is non-null,
 * descending into nested bindings. The chat screen's data binding is checked the same way, and
 * must also be the binding DataBindingUtil finds on its root view.
 */
package com.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.viewbinding.ViewBinding;

import com.chat.base.databinding.WkMsgStatusLayoutBinding;
import com.chat.login.databinding.ActRegisterLayoutBinding;
import com.chat.login.databinding.ActThirdLoginLayoutBinding;
import com.chat.login.databinding.ActWebLoginLayoutBinding;
import com.chat.uikit.R;
import com.chat.uikit.databinding.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Every binding class inflates its layout and finds each bound view. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void everyBindingInflatesWithAllItsViews() throws Exception {
        // The inflater is themed with AppTheme so layouts that resolve theme attributes inflate.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // Only classes in this array are checked, so a new binding is covered only once it is
        // added here.
        Class<?>[] bindings = {WkMsgStatusLayoutBinding.class, ActRegisterLayoutBinding.class,
                ActWebLoginLayoutBinding.class, ActThirdLoginLayoutBinding.class, ActAddFriendsLayoutBinding.class,
                ActGroupMemberPickLayoutBinding.class, ActGroupManageLayoutBinding.class, ActMyInfoLayoutBinding.class,
                ActRedPacketDetailBinding.class, ActRedPacketOpenBinding.class, ActSendRedPacketBinding.class,
                ActSettingLayoutBinding.class, ActUpdateLoginPwdLayoutBinding.class, ChatItemFileBinding.class,
                ChatItemImgBinding.class, ChatItemRedPacketBinding.class, ChatItemRtcCallBinding.class};
        for (Class<?> c : bindings) {
            // Invoked with a null receiver because inflate is static.
            assertViews(c.getMethod("inflate", LayoutInflater.class).invoke(null, inflater));
        }
        // The data binding: DataBindingUtil maps act_chat_layout to ActChatLayoutBindingImpl, which binds
        // the included title and unread layouts too.
        ActChatLayoutBinding chat = ActChatLayoutBinding.inflate(inflater);
        assertViews(chat);
        // Proves the inflated root is registered to this same binding object.
        assertSame(chat, DataBindingUtil.getBinding(chat.getRoot()));
    }

    private static void assertViews(Object binding) throws IllegalAccessException {
        for (Field f : binding.getClass().getFields()) {
            // Static fields are skipped; getFields returns only public members, so a private root
            // field is never checked.
            if (Modifier.isStatic(f.getModifiers())) continue;
            Object value = f.get(binding);
            assertNotNull(binding.getClass().getSimpleName() + "." + f.getName(), value);
            // Nested ViewBinding fields for included layouts are checked recursively, so their own
            // views must be non-null too.
            if (value instanceof ViewBinding) assertViews(value);
        }
    }
}
