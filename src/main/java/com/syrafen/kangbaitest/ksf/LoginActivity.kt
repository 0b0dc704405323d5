/*
 * Shows a login form whose fields copy the account and password into LoginVM as the user types.
 * The button is enabled only while both fields are non-empty. Pressing it starts LoginVM.login and
 * disables the button until a result or error event re-enables it. A successful result opens
 * KsfMainActivity and closes this screen.
 */
package com.syrafen.kangbaitest.ksf

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.tencent.mmkv.MMKV
import com.syrafen.kangbaitest.R
import com.syrafen.kangbaitest.databinding.ActivityLoginBinding
import com.syrafen.kangbaitest.util.EventObserver

class LoginActivity : AppCompatActivity() {
    private val mBinding by lazy { ActivityLoginBinding.inflate(layoutInflater) }
    private val vm: LoginVM by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(mBinding.root)
        // Pads the root view by the system bar insets so edge-to-edge content is not drawn under
        // the status or navigation bars; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        initView()
        startObserve()
    }

    private fun startObserve() {
        // With this activity as lifecycle owner, a result posted while it is stopped is delivered
        // once it becomes active again.
        vm.loginActionLiveData.observe(this, EventObserver { success ->
            mBinding.tvLoginLogin.isEnabled = true
            if (success) {
                startActivity(Intent(this, KsfMainActivity::class.java))
                finish()
            }
        })
        vm.errorEventLiveData.observe(this, EventObserver {
            mBinding.tvLoginLogin.isEnabled = true
            Toast.makeText(this, it.message?:"???", Toast.LENGTH_SHORT).show()
        })
    }

    private fun initView() {
        mBinding.etUsernameLogin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                vm.name = s.toString()
                // Each watcher rechecks both fields, because either one can become empty; clearing
                // the account disables the button even if a password is still typed.
                mBinding.tvLoginLogin.isEnabled = s.toString().isNotEmpty()
                        && (mBinding.etPwdLogin.text.toString().isNotEmpty())
            }
        })
        mBinding.etPwdLogin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                vm.pwd = s.toString()
                mBinding.tvLoginLogin.isEnabled = s.toString().isNotEmpty()
                        && (mBinding.etUsernameLogin.text.toString().isNotEmpty())
            }
        })
        // Setting text here fires the watchers added above, so vm.name and vm.pwd are filled
        // before any click. Saved MMKV values from the last successful login win over the default
        // text.
        if (MMKV.defaultMMKV().contains(LOGIN_USERNAME)) {
            mBinding.etUsernameLogin.setText(
                MMKV.defaultMMKV().decodeString(LOGIN_USERNAME)
            )
        } else {
            mBinding.etUsernameLogin.setText("demo_user")
        }
        if (MMKV.defaultMMKV().contains(LOGIN_PWD)) {
            mBinding.etPwdLogin.setText(
                MMKV.defaultMMKV().decodeString(LOGIN_PWD)
            )
        } else {
            mBinding.etPwdLogin.setText("YOUR_PASSWORD")
        }
        mBinding.tvLoginLogin.setOnClickListener {
            vm.login()
            // Stays disabled until one of the observers re-enables it, so a second request is not
            // started while one is running.
            mBinding.tvLoginLogin.isEnabled = false
        }
    }

}
