/*
 * Runs a gitee or github sign-in. A click fetches an auth code, opens the provider page in a web
 * view with that code, and starts a timer that polls the code's status every second. When a poll
 * reports 200, polling stops. After 200 ms on the main thread, every registered login_menus
 * handler is clicked and the screen closes. A long press on the title opens WKLoginActivity
 * instead.
 */
package com.chat.login.ui

import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import com.chat.base.act.WKWebViewActivity
import com.chat.base.base.WKBaseActivity
import com.chat.base.config.WKApiConfig
import com.chat.base.endpoint.EndpointManager
import com.chat.base.endpoint.entity.LoginMenu
import com.chat.login.R
import com.chat.login.databinding.ActThirdLoginLayoutBinding
import com.chat.login.service.LoginModel

class ThirdLoginActivity : WKBaseActivity<ActThirdLoginLayoutBinding>() {
    /**
     * Set in openWeb before the timer starts, so a poll never reads it uninitialized.
     */
    private lateinit var authCode: String
    private lateinit var countDownTimer: CountDownTimer
    override fun getViewBinding(): ActThirdLoginLayoutBinding {
        return ActThirdLoginLayoutBinding.inflate(layoutInflater)
    }

    override fun initView() {
        wkVBinding.loginTitleTv.text = String.format(getString(R.string.login_title), getString(R.string.brand_name))
    }

    override fun initListener() {
        wkVBinding.loginTitleTv.setOnLongClickListener {
            startActivity(Intent(this@ThirdLoginActivity, WKLoginActivity::class.java))
            true
        }
        wkVBinding.giteeIV.setOnClickListener { getAuthCode("gitee") }
        wkVBinding.githubIV.setOnClickListener { getAuthCode("github") }
        // Polls once per second for up to 10 minutes, about 600 calls, or until the screen is
        // destroyed. onFinish is empty, so polling just stops.
        countDownTimer=object : CountDownTimer(10*60*1000, 1000){

            override fun onTick(millisUntilFinished: Long) {
                getAuthCodeStatus()
            }

            override fun onFinish() {

            }

        }
    }
    //定时获取认证码的状态
    private fun getAuthCodeStatus(){
        // Only status 200 ends the loop; any other code leaves the next tick to ask again.
        LoginModel.getInstance().getAuthCodeStatus(authCode) { code, msg ->
            if (code == 200) {
                countDownTimer.cancel()
                runOnUiThread {
                    // Inside runOnUiThread, myLooper is the main looper, so the delayed work runs
                    // on the UI thread.
                    Handler(Looper.myLooper()!!).postDelayed({
                        val list =
                            EndpointManager.getInstance().invokes("login_menus", null)
                        // Each endpoint result is cast to LoginMenu, and a menu with no click
                        // listener is skipped.
                        if (list != null && list.size > 0) {
                            for (menu in list) {
                                (menu as LoginMenu).iMenuClick?.onClick()
                            }
                        }
                        finish()
                    }, 200)

                }
            }
        }
    }
    //获取认证码
    private fun getAuthCode(type:String){
        loadingPopup.show()
        loadingPopup.setTitle(getString(R.string.logging_in))
        LoginModel.getInstance().getAuthCode { code, msg, authcode ->
            loadingPopup.dismiss()
            if (code==200){
                // A 200 reply with an empty code opens nothing and starts no polling.
                if (!authcode.isNullOrEmpty()){
                    openWeb(type,authcode)
                }
            }else {
                showToast(msg)
            }
        }

    }
    //打开web网页
    private fun openWeb(type:String,authCode:String){
        this.authCode=authCode
        val intent=Intent(this,WKWebViewActivity::class.java)
        // The code travels in the query string, e.g. baseUrl + user/github?authcode=abc.
        intent.putExtra("url",WKApiConfig.baseUrl+"user/$type?authcode=$authCode")
        startActivity(intent)
        // Polling starts only after the web page is launched, once for each successful code fetch.
        countDownTimer.start()
    }

    override fun onDestroy() {
        // Polling ends with the screen.
        countDownTimer.cancel()
        super.onDestroy()
    }

}
