/*
 * Email-and-password sign-in screen that restores the last country, email and saved password, then
 * logs in through AccountApi. onCreate registers the country-picker result launcher before wiring
 * views, because the country row's click uses that launcher, and then restores state from global
 * prefs. A login first validates the fields and the privacy checkbox. It then runs a coroutine
 * that fetches a random code, encrypts the email and password with it and sends them with device
 * info and the country; both network callbacks are bridged with suspendCancellableCoroutine. The
 * countryName and countryCode fields are shared by the restore step, the picker result, the server
 * dialog and the login request.
 */
package com.solrerel.voice.module.account

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.text.method.LinkMovementMethodCompat
import androidx.lifecycle.lifecycleScope
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.VfActivityRequest
import com.solrerel.voice.base.VfActivityResultContract
import com.solrerel.voice.databinding.ActivityEmailLoginBinding
import com.solrerel.voice.databinding.DialogItemSwitchApiServerBinding
import com.solrerel.voice.entity.AccountBean
import com.solrerel.voice.entity.CountryCode
import com.solrerel.voice.module.speaker.chat.WebActivity
import com.solrerel.voice.module.speaker.main.MainActivity
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.util.AppPrefs
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.util.PopDialogUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import net.evdenex.imui.chatinput.emoji.Constants
import unnamed.AccountApi
import unnamed.ApiConfig
import unnamed.ByteXorCipher
import com.solrerel.voice.util.DeviceUtil
import unnamed.JsonUtils
import unnamed.ToastUtil
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

//邮箱登录
class EmailLoginActivity : AppCompatActivity() {
    /**
     * Null until registerCountryResult runs; while null, a tap on the country row does nothing.
     */
    private var resultLauncher: ActivityResultLauncher<VfActivityRequest>? = null
    private lateinit var binding: ActivityEmailLoginBinding
    /**
     * Both values start at null and are set in restoreSavedState; the "+" prefix of countryCode is
     * removed only when it is sent at login.
     */
    private var countryName: String?  = null
    private var countryCode: String?  = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityEmailLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AppUtils.initStatusBar(this, binding.vStatusBar, 0,-1, true, true, false)

        // On API 34 and above the open transition is set with overrideActivityTransition; older
        // versions fall back to overridePendingTransition with the same fade animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN,
                R.anim.fade_in, R.anim.fade_out)
        else
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

        // registerForActivityResult has to be called before the activity reaches STARTED, so it
        // runs here in onCreate and not lazily on click.
        registerCountryResult()
        setupViews()
        restoreSavedState()

        PopDialogUtil(this).handleNotices()
    }

    /**
     * The plain countryName and countryCode prefs (default China and "+86") are loaded first, and
     * a parsable countryJson then overrides them; if parsing throws, the plain values stay.
     */
    private fun restoreSavedState() {
        countryName = AppPrefs.getGlobalPrefs().getString("countryName", getString(R.string.str_china))
        countryCode = AppPrefs.getGlobalPrefs().getString("countryCode", "+86")
        binding.tvCountryName.text = countryName

        var countryJson = AppPrefs.getGlobalPrefs().getString("countryJson", null)
        if (!TextUtils.isEmpty(countryJson)){
            try {
                val countryCode = JsonUtils.parseObject(countryJson, CountryCode::class.java)
                countryName = countryCode.getFieldIndexBy()
                this.countryCode = countryCode.getAreaCode()

                binding.tvCountryName.text = countryName
            }catch (ignore: Exception){}
        }

        // savepwd defaults to true, so on first launch the box is checked, and the stored password
        // is filled in only while it is checked.
        val savePwd = AppPrefs.getGlobalPrefs().getBoolean("savepwd", true)
        binding.cbSavePwd.isChecked = savePwd

        // Despite the variable name, this reads the stored login email.
        val phone = AppPrefs.getGlobalPrefs().getString("loginEmail", "")
        if (!phone.isNullOrEmpty()) {
            binding.phoneEdit.setText(phone)
        }

        if (savePwd) {
            val pwd = AppPrefs.getGlobalPrefs().getString("loginEmailPassword", "")
            if (!pwd.isNullOrEmpty()) {
                binding.pwdEdit.setText(pwd)
            }
        }
    }

    private fun setupViews() {
        binding.tvVersion.text = String.format("v%s", AppUtils.getVersionName(this))

        // A long press on the logo is the only way to open the server switch dialog.
        binding.ivLogo.setOnLongClickListener {
            showServerSwitchDialog()
            true
        }

        // The activity finishes after opening phone login, so the two login screens replace each
        // other instead of stacking.
        binding.tvMobileLogin.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        }

        binding.tvRegister.setOnClickListener {
            RegActivity.start(this)
        }

        binding.FindPwdButton.setOnClickListener {
            FindPwd2PhoneActivity.startForEmail(this)
        }

        // Request code 101 and the extra flag go to SelectCountryActivity; the result comes back
        // through the launcher registered in registerCountryResult.
        binding.llSelectCountry.setOnClickListener {
            resultLauncher?.let {
                val intent = SelectCountryActivity.createIntent(this)
                intent.putExtra("EXTRA_KEY_CHECK_SUPPORT_EMAIL_LOGIN", true)
                it.launch(VfActivityRequest(101, intent))
            }
        }

        // The clear button starts hidden, and EmailTextWatcher shows it once there is text;
        // clearing also empties the password.
        binding.ClearPhoneButton.visibility = View.INVISIBLE
        binding.ClearPhoneButton.setOnClickListener {
            binding.phoneEdit.setText("")
            binding.pwdEdit.setText("")
        }

        binding.TogglePwdButton.setOnClickListener { togglePasswordVisibility() }

        binding.rlSavePwd.setOnClickListener {
            binding.cbSavePwd.toggle()
        }

        binding.btnLogin.setOnClickListener { attemptLogin() }

        binding.phoneEdit.addTextChangedListener(EmailTextWatcher())

        // Measures the soft keyboard height. The first layout with a positive frame bottom is
        // taken as the full height, and any later shrink over 200 px is stored as the keyboard
        // height. For example, with a maxHeight of 2200 and r.bottom of 1400, 800 is saved, while
        // a 100 px change is ignored. The listener is never removed, so it runs on every layout.
        binding.pwdEdit.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            private var maxHeight = 0
            override fun onGlobalLayout() {
                val r = Rect()
                val decorView = window.decorView
                decorView.getWindowVisibleDisplayFrame(r)
                if (maxHeight == 0 && r.bottom > 0) {
                    maxHeight = r.bottom
                }
                val abs = maxHeight - r.bottom
                if (abs > 200) {
                    AppPrefs.getGlobalPrefs().putInt(Constants.SOFT_KEYBOARD_HEIGHT, abs)
                }
            }
        })

        // A tap anywhere on the text toggles the checkbox, and the two clickable spans from
        // buildPrivacyText also open their pages.
        binding.tvPrivacy.setOnClickListener { binding.cbPrivacy.toggle() }

        binding.tvPrivacy.text = buildPrivacyText()
        binding.tvPrivacy.movementMethod = LinkMovementMethodCompat.getInstance()
    }

    private fun registerCountryResult() {
        // The country is updated only on RESULT_OK with data; the extras themselves may still be
        // null, which would leave the label empty.
        resultLauncher = registerForActivityResult(VfActivityResultContract()) { result ->
            if (result.resultCode == RESULT_OK && result.data != null) {
                countryName = result.data!!.getStringExtra("country_name")
                countryCode = result.data!!.getStringExtra("country_code")
                binding.tvCountryName.text = countryName
            }
        }
    }

    /**
     * Each button resets the country to China/+86 in both fields and prefs, points ApiConfig at
     * its own server pair and clears countryJson, so that restoreSavedState will not bring back an
     * older country choice. The fourth button and the input row are hidden.
     */
    private fun showServerSwitchDialog(){
        val dialog = AlertDialog.Builder(this).create()

        val sbinding = DialogItemSwitchApiServerBinding.inflate(layoutInflater)
        sbinding.button4.visibility = View.GONE
        sbinding.llInput.visibility = View.GONE
        sbinding.tvCurrentServer.text = String.format("%s%s", "当前服务器：", ApiConfig.apiAddress)

        sbinding.button1.setOnClickListener {
            countryName = getString(R.string.str_china)
            countryCode = "+86"
            binding.tvCountryName.text = countryName
            ApiConfig.setHttpApi("https", "primary.example", "443")
            ApiConfig.setGlobalApiAddress("https://worldwide.example")
            AppPrefs.getGlobalPrefs().putString("countryJson", null)
            AppPrefs.getGlobalPrefs().putString("countryName", getString(R.string.str_china))
            AppPrefs.getGlobalPrefs().putString("countryCode", "+86")
            AppPrefs.getGlobalPrefs().putString("countryRegion", "cn")
            dialog.dismiss()
        }
        sbinding.button2.setOnClickListener {
            countryName = getString(R.string.str_china)
            countryCode = "+86"
            binding.tvCountryName.text = countryName
            ApiConfig.setHttpApi(
                "https", "staging.example","443")
            ApiConfig.setGlobalApiAddress("https://staging.example/proxy/global")
            AppPrefs.getGlobalPrefs().putString("countryJson", null)
            AppPrefs.getGlobalPrefs().putString("countryName", getString(R.string.str_china))
            AppPrefs.getGlobalPrefs().putString("countryCode", "+86")
            AppPrefs.getGlobalPrefs().putString("countryRegion", "cn")
            dialog.dismiss()
        }
        dialog.setView(sbinding.root)
        dialog.show()
        // The dialog window is styled after show(): it gets a transparent background, is pinned to
        // the top, and a verticalMargin of 0.1 pushes it down by 10% of the screen height.
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.TOP)
        val param = window?.attributes
        if (param != null) {
            param.verticalMargin = 0.1f
            window?.setAttributes(param)
        }
    }

    /**
     * The button's selected state records whether the password is shown; after the transformation
     * is swapped, the cursor is moved back to the end of the text.
     */
    private fun togglePasswordVisibility() {
        if (binding.TogglePwdButton.isSelected) {
            binding.pwdEdit.transformationMethod = PasswordTransformationMethod.getInstance()
            binding.TogglePwdButton.setImageResource(R.drawable.pwd_hide_icon)
            binding.TogglePwdButton.isSelected = false
        } else {
            binding.pwdEdit.transformationMethod = HideReturnsTransformationMethod.getInstance()
            binding.TogglePwdButton.setImageResource(R.drawable.pwd_show_icon)
            binding.TogglePwdButton.isSelected = true
        }
        binding.pwdEdit.setSelection(binding.pwdEdit.text?.length ?: 0)
    }

    /**
     * Checks run in order (email, password, privacy agreement), and the first failure shows a
     * toast and stops the login.
     */
    private fun attemptLogin() {
        val email = binding.phoneEdit.text?.toString()
        val password = binding.pwdEdit.text?.toString()
        if (email.isNullOrEmpty()) {
            ToastUtil.showMessage(this, getString(R.string.msg_param_not_empty, getString(R.string.str_email)))
            return
        }

        if (password.isNullOrEmpty()) {
            ToastUtil.showResource(this, R.string.msg_password_cant_empty)
            return
        }

        if (!binding.cbPrivacy.isChecked) {
            ToastUtil.showResource(this, R.string.check_privacy_tips)
            return
        }

        // The coroutine is bound to the activity lifecycle. Any failure, whether a network error,
        // a failed encryption or an unparsable account, is caught here and its message, which may
        // be null, is shown as a toast.
        lifecycleScope.launch {
            try {
                val randomCode = fetchRandomCode()
                loginWithEmail(email, password, randomCode)
            }catch (ignore: Exception){
                ToastUtil.showMessage(this@EmailLoginActivity, ignore.message)
            }
        }
    }

    /**
     * Suspends until fetchRandom answers; handleError resumes with an exception carrying the
     * server message, and success resumes with the "random" field of the JSON body.
     */
    private suspend fun fetchRandomCode(): String = suspendCancellableCoroutine { cont ->
            AccountApi.getInstance().fetchRandom("", object : DefaultNetCallback(this,
                true, getString(R.string.str_login_txt)) {
                override fun handleError(code: Int, msg: String?) {
                    cont.resumeWithException(Exception(msg))
                }
                override fun onBusinessResult(code: Int, topic: String?, id: String?, time: Long, body: String?){
                    val response = JsonUtils.parseJsonObject(body)
                    val random = response.getString("random")
                    cont.resume(random)
                }
            })
    }

    /**
     * The same random code encrypts both the email and the password. A null or empty result fails
     * the login before any network call is made.
     */
    private suspend fun loginWithEmail(email: String, pass: String, randomCode: String) = suspendCancellableCoroutine<Unit> { cont ->
        val encryptedEmail = ByteXorCipher.encrypt(email, randomCode)
        val encryptedPass = ByteXorCipher.encrypt(pass, randomCode)
        if (encryptedEmail.isNullOrEmpty() || encryptedPass.isNullOrEmpty()){
            cont.resumeWithException(Exception(getString(R.string.msg_fail, getString(R.string.str_login))))
            return@suspendCancellableCoroutine
        }

        val deviceInfo = DeviceUtil.loadDeviceInfo(this)
        val jsonObject = JsonUtils.toJson(deviceInfo)
        // Strips the plus sign, so "+86" is sent as "86"; a null countryCode stays null.
        val code = countryCode?.replace("+", "")
        AccountApi.getInstance().loginByEmail(encryptedEmail, encryptedPass, jsonObject,
            countryName, code, object : DefaultNetCallback(this,
                true, getString(R.string.str_login_txt)) {
                override fun handleError(code: Int, msg: String?) {
                    cont.resumeWithException(Exception(msg))
                }
                // On success the account is saved and message loading starts. The checkbox choice
                // and the email are stored, and the password is stored only when the box is
                // checked (otherwise an empty string). useEmailLogin is set to true, MainActivity
                // opens and this screen finishes before the coroutine resumes. A null AccountBean
                // resumes with the login-failed error instead.
                override  fun onBusinessResult(code: Int, topic: String?, id: String?, time: Long, body: String?){
                    val accountBean =
                        JsonUtils.parseObject(body, AccountBean::class.java)
                            ?: run {
                                cont.resumeWithException(Exception(getString(R.string.msg_fail, getString(R.string.str_login))))
                                return
                            }
                    EvdenexIMApp.getInstance().saveAccount(accountBean)
                    EvdenexIMApp.getInstance().loadMessagesInBackground(0, 200)
                    AppPrefs.getGlobalPrefs()
                        .putBoolean("savepwd", binding.cbSavePwd.isChecked)
                    AppPrefs.getGlobalPrefs().putString("loginEmail", email)
                    AppPrefs.getGlobalPrefs().putString("loginEmailPassword", if (binding.cbSavePwd.isChecked) pass else "")
                    AppPrefs.getGlobalPrefs().putBoolean("useEmailLogin", true)
                    MainActivity.start(this@EmailLoginActivity)
                    finish()
                    cont.resume(Unit)
            }
       })
    }

    /**
     * Makes the licence and privacy phrases inside the agreement text clickable. If either phrase
     * is not found, indexOf returns -1 and setSpan throws on the negative start. That exception is
     * caught and the agreement is returned without links.
     */
    private fun buildPrivacyText(): SpannableString {
        val agreement = getString(R.string.login_privacy_text_3)
        val licenceKey = getString(R.string.str_software_license_and_service_agreement)
        val privacyKey = getString(R.string.str_privacy_policy)
        try {
            val start1 = agreement.indexOf(licenceKey)
            val end1 = start1 + licenceKey.length
            val start2 = agreement.indexOf(privacyKey)
            val end2 = start2 + privacyKey.length
            val text = SpannableString(agreement)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebActivity.startDisclaimer(this@EmailLoginActivity)
                }

                // super is not called, so the link only takes the primary color and drops
                // ClickableSpan's default underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(this@EmailLoginActivity, R.color.colorPrimary)
                }
            }, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)


            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebActivity.startPrivacyPolicy(this@EmailLoginActivity)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(this@EmailLoginActivity, R.color.colorPrimary)
                }
            }, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return text
        } catch (ignore: Exception) {
        }

        return SpannableString(agreement)
    }

    inner class EmailTextWatcher : TextWatcher {
        private var lastLength = 0

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int,
        ) {
            lastLength = s?.length ?: 0
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int,
        ) {
            val newLength = s?.length ?: 0
            //退格
            if (newLength < lastLength) {
                binding.pwdEdit.setText("")
            }
        }

        override fun afterTextChanged(s: Editable?) {
            if (s.isNullOrEmpty()) {
                binding.ClearPhoneButton.visibility = View.INVISIBLE
            } else {
                binding.ClearPhoneButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Starts the screen with a plain intent, with no flags and no custom transition.
     */
    companion object {
        @JvmStatic
        fun launchFrom(activity: Activity) {
            val intent = Intent(activity, EmailLoginActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
