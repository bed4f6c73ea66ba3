/*
 * Password login screen. A tap sends the trimmed account and the untrimmed password through
 * LoginModel. On 200 it runs every handler registered under login_menus and closes; WKApplication
 * uses this hook to connect IM. On failure it shows the server message as a toast and stays open.
 */
package com.chat.login.ui

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chat.base.endpoint.EndpointManager
import com.chat.base.endpoint.entity.LoginMenu
import com.chat.base.utils.WKToastUtils
import com.chat.login.R
import com.chat.login.service.LoginModel

/**
 * 账号密码登录：成功后执行 login_menus 并关闭。
 */
class WKLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_login_layout)
        val accountEt = findViewById<EditText>(R.id.accountEt)
        val pwdEt = findViewById<EditText>(R.id.pwdEt)
        val loginBtn = findViewById<TextView>(R.id.loginBtn)
        loginBtn.setOnClickListener {
            // Stays disabled until the callback arrives, in both outcomes, so repeated taps cannot
            // start overlapping requests.
            loginBtn.isEnabled = false
            LoginModel.getInstance().login(accountEt.text.toString().trim(), pwdEt.text.toString()) { code, msg ->
                loginBtn.isEnabled = true
                if (code == 200) {
                    // Each login_menus result must be a LoginMenu or the cast throws; a null click
                    // handler is skipped.
                    for (menu in EndpointManager.getInstance().invokes("login_menus", null)) {
                        (menu as LoginMenu).iMenuClick?.onClick()
                    }
                    finish()
                } else {
                    WKToastUtils.getInstance().showToastNormal(msg)
                }
            }
        }
    }
}
