/*
 * Hosts in-app web pages in a WebView. The companion's start functions put either a page type or a
 * raw URL into the intent, and onCreate passes through prepareLoad and loadContent to load one of
 * two things: a type-specific address fetched from the server, with built-in fallbacks, or the
 * intent URL. For the sign and room-card types the page is only built once location permission is
 * held. The location fix and the page load then race, and whichever finishes last pushes the
 * coordinates into the page through a javascript: call. The WebView client sends phone, payment
 * and app-scheme links outward, PDFs to a bundled viewer and all else back into the same view,
 * while image file inputs and long-pressed images go through a picture selector and a save menu.
 */
package com.solrerel.voice.module.speaker.chat

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.ContextMenu
import android.view.Gravity
import android.view.View
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.XXPermissions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.permissions.PermissionChecker
import com.luck.picture.lib.permissions.PermissionResultCallback
import com.maning.mndialoglibrary.MStatusDialog
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.base.VfActivityRequest
import com.solrerel.voice.base.VfActivityResult
import com.solrerel.voice.base.VfActivityResultContract
import com.solrerel.voice.databinding.ActivityWebBinding
import com.solrerel.voice.network.LocationHelper
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.popwin.ListBottomPushMenu
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.util.CommonUtils
import com.solrerel.voice.util.MessageSender
import com.solrerel.voice.util.StorageUtils
import com.solrerel.voice.view.DialogIOSAlert
import com.solrerel.voice.view.NavView

import java.net.URLDecoder
import java.util.Arrays
import java.util.Locale

import kotlin.concurrent.thread

import com.solrerel.voice.service.BluetoothService
import net.evdenex.app.telphone.core.BleController
import net.evdenex.app.telphone.core.BleManager

import unnamed.AccountApi
import unnamed.ApiConfig
import unnamed.CompressEngineFactory
import unnamed.EditMediaInterceptFactory
import unnamed.ImageEngineFactory
import unnamed.JsonUtil
import unnamed.LocationUtils
import unnamed.Logger3
import unnamed.PictureUiStyleFactory
import unnamed.ToastUtil

/**
 * Swipe-back activity whose behaviour depends on the "key_type" intent extra. Types 1 to 11 load
 * server-configured pages; any other value, including the default 0, falls back to the "url"
 * extra.
 */
class WebActivity : BaseSwipeBackActivity() {

    /**
     * Registered in onCreate before any dialog can launch it, because the activity result API only
     * accepts registrations made before the activity is started.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<VfActivityRequest>
    /**
     * Held from onShowFileChooser until the picture selector reports a result or a cancel; the
     * page's file input waits until this callback receives a value.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Read lazily once from the intent; a missing extra yields 0, which matches no TYPE_ constant,
     * so loadContent uses loadFromIntentUrl.
     */
    private val type by lazy { intent.getIntExtra("key_type", 0) }
    private val binding: ActivityWebBinding by lazy { ActivityWebBinding.inflate(layoutInflater) }
    private var locationHelper: LocationHelper? = null
    /**
     * 0.0 in both coordinates means no fix yet. onPageFinished treats only a non-zero pair as
     * worth sending to the page.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * Set by onPageFinished and read by the location callback, so that coordinates arriving after
     * the page loaded are still pushed to it.
     */
    private var pageLoaded: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Raised for the lifetime of this screen and reset in onDestroy.
        EvdenexIMApp.getInstance().timeoutFlag = true
        registerBackHandler()
        // The back handler and launcher are registered before prepareLoad, because prepareLoad can
        // reach showGpsDialog, which launches resultLauncher.
        registerResultLauncher()
        // 首次加载页面
        prepareLoad(true)
    }

    /**
     * 预处理加载逻辑
     * @param firstLoad 是否是首次加载（true 构建 WebView）
     */
    private fun prepareLoad(firstLoad: Boolean) {
        // Local copy so the lazy delegate is not re-read for each comparison.
        val type = type
        // Sign and room-card pages need the device location, so their WebView is only built after
        // the permission check passes; other types load at once.
        if (type == TYPE_SIGN || type == TYPE_ROOM_CARD) {
            // 这些页面需要先检查定位权限是否已授予
            if (XXPermissions.isGranted(mContext, *AppUtils.getLocationPermissions())) {
                // Always a full init here, even though firstLoad is ignored, because setupWebView
                // has not run yet for these types.
                loadContent(true)
            } else {
                // Denial inside this dialog finishes the activity for these two types, so the page
                // is never shown without location.
                showLocationPermissionDialog()
            }
        } else {
            loadContent(firstLoad)
        }
    }

    /**
     * Asks the user to turn on location services; cancelling closes the screen. The settings page
     * result comes back through the launcher registered in registerResultLauncher, which re-checks
     * the service and either starts locating or shows this dialog again.
     */
    private fun showGpsDialog() {
        DialogIOSAlert(mContext).apply {
            setTitleText(getString(R.string.str_warm_prompt_txt))
            setMessageText(getString(R.string.str_dialog_message_open_gps))
            setMessageGravity(Gravity.CENTER)
            setNegativeButton(getString(R.string.str_cancel)) { finish() }
            setPositiveButton(getString(R.string.str_open_txt)) {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // The request code travels inside VfActivityRequest so the launcher callback can
                // tell this request apart.
                resultLauncher.launch(
                    VfActivityRequest(REQUEST_CODE_OPEN_GPS, intent)
                )
            }
            // Shown in an apply block so the builder calls and the show run on the same dialog
            // instance.
            showDialog()
        }
    }

    /**
     * Configures navigation, WebView settings, the Chrome and view clients, the download listener
     * and the error overlay. It runs only through loadContent(true), before any URL is loaded.
     */
    private fun setupWebView() {
        // An empty or null token gets a light style: white status bar, dark status icons and
        // recoloured nav view and progress bar.
        if (EvdenexIMApp.getInstance().token.isNullOrEmpty()) {
            window.statusBarColor = Color.WHITE
            // Set light status bar icons (dark icons)
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true

            // The colour literals below are passed through unchanged to the view setters.
            binding.navView.setBackgroundResource(R.color.white)
            binding.navView.setLeftIconColor(-0x78000000)
            binding.navView.setNavTitleColor(Color.BLACK)
            binding.progressBar.progressTintList = ColorStateList.valueOf(-0x555556)
        }

        //左边导航按钮监听
        binding.navView.setOnNavListener { button ->
            if (button === NavView.NavButton.LeftBtnIcon) {
                // The left nav icon closes the screen directly, unlike system back, which first
                // walks the WebView history.
                finish()
            }
        }

        // Registered so a long press inside the WebView reaches onCreateContextMenu, where image
        // hits offer the save menu.
        registerForContextMenu(binding.webView)
        val setting = binding.webView.settings
        // 为此 WebView 启用 JavaScript。
        setting.javaScriptEnabled = true
        // JavaScript is required both for the javascript:Location call and for the JsBridge
        // interface added for the sign type.
        setting.javaScriptCanOpenWindowsAutomatically = true
        setting.domStorageEnabled = true
        setting.setDatabaseEnabled(false)
        setting.useWideViewPort = true
        setting.loadWithOverviewMode = true
        setting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        setting.allowContentAccess = true
        setting.allowFileAccess = true

        // 允许https混合http
        setting.mixedContentMode =
            WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        setting.cacheMode = WebSettings.LOAD_DEFAULT
        // Handles geolocation prompts, the progress bar, the title and file choosers.
        binding.webView.webChromeClient = object : WebChromeClient() {
            // Two separate permissions are involved: the dialog answers the page's own request for
            // this origin, and the check below asks for the app's Android location permission if
            // it is missing.
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                // Both dialogs can appear on top of each other. For non-location types, granting
                // the app permission later only reloads the page through loadContent(false).
                super.onGeolocationPermissionsShowPrompt(origin, callback)
                // 由用户确认是否同意该网页使用定位
                AlertDialog.Builder(mContext)
                    .setMessage(origin)
                    .setPositiveButton(android.R.string.ok) { _, _ -> callback?.invoke(origin, true, false) }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> callback?.invoke(origin, false, false) }
                    .setOnCancelListener { callback?.invoke(origin, false, false) }
                    .show()

                if (!XXPermissions.isGranted(mContext, *AppUtils.getLocationPermissions())) {
                    showLocationPermissionDialog()
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                binding.progressBar.setProgress(newProgress)
                // The bar is hidden only at 100; any lower value, including 0 at the start of a
                // reload, shows it again.
                binding.progressBar.visibility =
                    if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title becomes empty so the nav view never receives null.
                var title = title ?: ""
                // Titles that contain this host text have everything up to and including their
                // first '/' dropped and a trailing .pdf or .mp4 extension removed. For example,
                // host text followed by "/guide.pdf" becomes "guide".
                if (title.contains("media.example")) {
                    title = title.substring(title.indexOf("/") + 1)
                    title = title.replace(".pdf", "")
                        .replace(".PDF", "")
                        .replace(".mp4", "")
                        .replace(".MP4", "")
                }
                binding.navView.setNavTitle(title)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Stored on the activity because the picture selector answers asynchronously in
                // openPictureSelector's result listener.
                this@WebActivity.filePathCallback = filePathCallback;
                val acceptTypes = Arrays.toString(fileChooserParams?.acceptTypes)
                if (acceptTypes.contains("image")) {
                    openPictureSelector()
                    // Returning true promises the WebView that filePathCallback will be answered
                    // later, by onResult or onCancel.
                    return true
                }

                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        }

        binding.webView.webViewClient = object : WebViewClient() {
            // This callback and the location callback can finish in either order. Here the page
            // side records pageLoaded and sends coordinates if a fix already exists.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                pageLoaded = true
                // 页面加完成后，再加载定位信息
                if (latitude != 0.0 || longitude != 0.0) {
                    // The page is expected to define a global Location(lat, lng) function;
                    // latitude is passed first.
                    binding.webView.loadUrl("javascript:Location($latitude,$longitude)")
                }
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // The older error overload only delegates; the request-based overload below
                // decides what to show.
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                e: SslError?
            ) {
                // 证书校验失败时不继续加载
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request turns into the text "null", which matches none of the prefixes
                // and is sent to the non-http branch.
                var url = request?.url.toString()
                // 在WebView中响应tel协议
                if (url.contains("tel:")) {
                    try {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        this@WebActivity.startActivity(intent)
                    } catch (e: Exception) {
                        // 没有拨打电话功能的手机
                    }
                    return true
                }

                /**
                 * 处理微信支付页面链接，加载时带上 Referer
                 */
                if (url.contains("wx.tenpay.com/cgi-bin")) {
                    var referer = ""
                    try {
                        val uri = Uri.parse(view?.url)
                        referer = uri.scheme + "://" + uri.host
                    } catch (ignored: Exception) {
                    }
                    val extraHeaders: MutableMap<String, String> = HashMap()
                    extraHeaders["Referer"] = referer
                    view?.loadUrl(url, extraHeaders)
                    return true
                }


                // Payment-app scheme links are handed to the installed app; when none can take the
                // intent, a toast asks the user to install it.
                if (url.startsWith("weixin://wap/pay?")) {
                    // 调起微信客户端进行支付
                    try {
                        val intent = Intent()
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.setAction(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse(url)) // weixin://wap/pay?xxxxx
                        this@WebActivity.startActivity(intent)
                    } catch (e: Exception) {
                        ToastUtil.showText(mContext, "未安装微信客户端，请安装后重试")
                    }
                    return true
                }


                /**
                 * Android h5拉起支付宝（导流页面URL Scheme协议）
                 */
                if (url.startsWith("alipays://platformapi/startApp?")) {
                    try {
                        val intent = Intent()
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.setAction(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse(url)) // alipays://platformapi/startApp?xxxxx
                        this@WebActivity.startActivity(intent)
                    } catch (e: Exception) {
                        ToastUtil.showText(mContext, "未安装支付宝客户端，请安装后重试")
                    }
                    return true
                }

                // Handed to an activity that accepts this custom scheme as a VIEW intent; unlike
                // the other outward branches, this one has no try/catch around startActivity.
                if (url.startsWith("solrerel://userinfo/jumptochatoraddfriend?")) {
                    val intent = Intent()
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setAction(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(url))
                    this@WebActivity.startActivity(intent)
                    return true
                }

                // The result query parameter is URL-decoded and stripped of backslashes before
                // being sent as a typed notice; the page itself is not navigated.
                if (url.startsWith("solrerel://bt_select_story")) {
                    var result = URLDecoder.decode(CommonUtils.getUrlParam(url, "result"), "UTF-8")
                    result = result.replace("\\", "")
                    MessageSender.sendTypedNotice(
                        mContext,
                        8,
                        result,
                        null
                    )
                    return true
                }

                if (url.startsWith("solrerel://webview/finishactivity")) {
                    // 关闭当前页面
                    this@WebActivity.finish()
                    return true
                }

                // Any remaining scheme that is not http or https goes to whatever app can view it;
                // if none exists the link is silently dropped.
                if (!url.startsWith("http")) {
                    try {
                        val intent = Intent()
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.setAction(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse(url))
                        this@WebActivity.startActivity(intent)
                    } catch (e: java.lang.Exception) {
                        // 没有可处理该链接的应用
                    }
                    return true
                }
                // A case-insensitive ".pdf" anywhere in the URL, including the query, sends it to
                // the bundled viewer with the original URL appended as the viewer's query string.
                if (url.indexOf(".pdf", 0, true) > -1) {
                    view?.loadUrl("file:///android_asset/pdfviewer/pdf_viewer.html?$url")
                    return true
                }
                // Every other http(s) link is loaded into this same WebView, so history stays
                // inside the activity and back navigation can walk it.
                view?.loadUrl(url)
                return true
            }

            // Only main-frame failures of two kinds raise the retry overlay: host lookup and
            // timeout. Sub-resource errors and other codes are just logged.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest,
                e: WebResourceError?
            ) {
                super.onReceivedError(view, request, e)
                val isForMainFrame = request.isForMainFrame
                val errorCode = e?.errorCode
                val description = e?.description
                Logger3.log("isForMainFrame: $isForMainFrame, errorCode: $errorCode, description: $description")
                if (request.isForMainFrame) {
                    if (e != null && WebViewClient.ERROR_HOST_LOOKUP == e.errorCode) {
                        // 域名解析失败
                        binding.clLoadError.visibility = View.VISIBLE
                        return
                    }

                    if (e != null && WebViewClient.ERROR_TIMEOUT == e.errorCode) {
                        //请求超时
                        binding.clLoadError.visibility = View.VISIBLE
                        return
                    }
                }
            }
        }

        // Downloads are not handled in-app; the URL goes to a browsable activity such as a
        // browser, and a failure to find one is ignored.
        binding.webView.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            // 在这里，url是要下载的URL，userAgent是用户代理字符串，contentDisposition是内容处置的信息，mimetype是MIME类型，contentLength是内容长度。
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = Uri.parse(url)
                startActivity(intent)
            } catch (ignored: java.lang.Exception) {
            }
        })

        // Tapping the error overlay reloads the current page and hides the overlay; it shows again
        // if the main-frame error repeats.
        binding.clLoadError.setOnClickListener {
            binding.webView.reload()
            binding.clLoadError.visibility = View.GONE
        }
    }

    /**
     * 加载内容
     * @param canInit true 初始化 WebView（首次进入或权限通过后），false 仅刷新
     */
    private fun loadContent(canInit: Boolean) {
        // The refresh path skips setupWebView, so it is only meaningful once a full init has run.
        if (!canInit) {
            // 仅刷新页面
            binding.webView.reload()
            return
        }
        // Settings and clients are installed before any load call so the first navigation already
        // passes through them.
        setupWebView()
        // The eleven known types need a server-resolved address; anything else is treated as a raw
        // URL from the intent.
        when (type) {
            TYPE_SIGN, TYPE_HELP, TYPE_COURSE,
            TYPE_SPIRIT_TRAIN, TYPE_ROOM_CARD,
            TYPE_TICKET, TYPE_FEEDBACK, TYPE_DISCLAIMER,
            TYPE_PRIVACY_POLICY, TYPE_INVITATION_CODE, TYPE_WIFI_CODE -> loadUrlByType()
            else -> {
                loadFromIntentUrl()
            }
        }
    }

    // ==================== ActivityResultLauncher ====================
    private fun registerResultLauncher() {
        // The launcher's result is matched against REQUEST_CODE_OPEN_GPS, the code put into the
        // request by showGpsDialog. Once location is on, locating starts; otherwise the GPS dialog
        // is shown again, in a loop until the user enables location or cancels.
        resultLauncher = registerForActivityResult(VfActivityResultContract()) { result: VfActivityResult ->
            if (result.resultCode == REQUEST_CODE_OPEN_GPS) {
                //判断GPS是否开启
                if (LocationUtils.isLocationEnabled(mContext)) {
                    startLocationHelper()
                } else {
                    //未开启GPS功能需要开启
                    showGpsDialog()
                }
            }
        }
    }

    // ==================== Back Handler ====================
    private fun registerBackHandler() {
        // Back first walks the WebView's history and only closes the screen when there is nothing
        // to go back to.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.webView.canGoBack()) {
                    binding.webView.goBack()
                } else {
                    finish()
                }
            }
        })
    }

    // ==================== Load URL by type ====================
    private fun loadUrlByType() {
        // Asks the server for per-type page addresses. On a network error, or when the reply lacks
        // a usable entry, handleError loads a built-in address for the type instead.
        AccountApi.getInstance().fetchBusinessAddr(object : DefaultNetCallback(mContext, true) {
            override fun handleError(code: Int, msg: String?) {
                // Built-in fallback addresses. The spirit-train page picks a path by device brand,
                // and an unlisted brand or unknown type yields an empty string.
                val loadUrl = when (type) {
                    TYPE_SIGN -> ApiConfig.appClockUrl()
                    TYPE_SPIRIT_TRAIN -> {
                        // Brand is lower-cased so mixed-case values from different builds still
                        // match the lower-case branches.
                        val brand = Build.BRAND.lowercase(Locale.getDefault())
                        when (brand) {
                            "smartisan" -> "${ApiConfig.apiAddress}/api/chuiZi"
                            "huawei", "honor" -> "${ApiConfig.apiAddress}/api/huaweiVideo"
                            "xiaomi", "redmi" -> "${ApiConfig.apiAddress}/api/xiaomiVideo"
                            "oppo" -> "${ApiConfig.apiAddress}/api/oppoVideo"
                            "vivo" -> "${ApiConfig.apiAddress}/api/vivoVideo"
                            "samsung" -> "${ApiConfig.apiAddress}/api/sanxingVide"
                            else -> ""
                        }
                    }
                    TYPE_ROOM_CARD -> "https://portal.example/#/"
                    TYPE_TICKET -> "https://portal.example/#/business/home"
                    TYPE_HELP -> ApiConfig.availUrl()
                    TYPE_COURSE -> ApiConfig.videoInstructionsUrl()
                    TYPE_FEEDBACK -> ApiConfig.appFeedbackUrl()
                    TYPE_DISCLAIMER -> "https://app.vendor.example/disclaimer.html"
                    TYPE_PRIVACY_POLICY -> "https://app.vendor.example/privacy_policy.html"
                    TYPE_INVITATION_CODE -> "https://cn.vendor.example/code/"
                    TYPE_WIFI_CODE -> "https://cn.vendor.example/wificode/"
                    else -> ""
                }
                // For an empty result, types that append parameters still produce a non-empty URL,
                // while other types load nothing.
                loadUrlWithParams(loadUrl)
            }

            override fun onBusinessResult(
                code: Int,
                message: String?,
                uidStr: String?,
                uidLong: Long,
                data: String?
            ) {
                try {
                    // Reply data is parsed as a JSON object and read through a key chosen by the
                    // page type.
                    val jsonObject = JsonUtil.parseObject(data)
                    val key = when (type) {
                        TYPE_SIGN -> "signAddr"
                        // Spirit-train keys also depend on device brand; an unknown brand gives a
                        // null key and so the fallback path.
                        TYPE_SPIRIT_TRAIN -> {
                            val brand = Build.BRAND.lowercase(Locale.getDefault())
                            when (brand) {
                                "smartisan" -> "chuiZiVideo"
                                "huawei", "honor" -> "huaweiVideo"
                                "xiaomi", "redmi" -> "xiaomiVideo"
                                "oppo" -> "oppoVideo"
                                "vivo" -> "vivoVideo"
                                "samsung" -> "samsungVideo"
                                else -> null
                            }
                        }

                        TYPE_ROOM_CARD -> "clientUrl"
                        TYPE_TICKET -> "businessUrl"
                        TYPE_HELP -> "help"
                        TYPE_COURSE -> "survivalSettings"
                        TYPE_FEEDBACK -> "feedback"
                        TYPE_DISCLAIMER -> "disclaimer"
                        TYPE_PRIVACY_POLICY -> "privacyPolicy"
                        TYPE_INVITATION_CODE -> "code"
                        TYPE_WIFI_CODE -> "wifiCode"
                        else -> null
                    }
                    // A null key, missing key or empty value all lead to an empty string and then
                    // the fallback, so the page always tries a built-in address when the server
                    // gives none.
                    var url = if (key != null && jsonObject.containsKey(key)) jsonObject.getString(key) else ""
                    if (url.isNotEmpty()) {
                        loadUrlWithParams(url)
                    } else {
                        handleError(-1, "")
                    }
                } catch (e: Exception) {
                    // Parse failures of the reply also go to the fallback rather than leaving the
                    // screen blank.
                    handleError(-1, "")
                }
            }
        })
    }

    // ==================== Location ====================
    private fun startLocationHelper() {
        // The helper and its callback are built once and reused; later calls only restart
        // locating, for example from the GPS dialog or onResume.
        if (locationHelper == null) {
            locationHelper =
                LocationHelper.create(mContext)
                    .configure(false, true, true)
                    .setLocationCallback(object : LocationHelper.LocationCallback {
                        // The callback delivers longitude before latitude. They are stored by
                        // name, so the page still gets latitude first in the Location call.
                        override fun onLocationResult(
                            status: Int,
                            msg: String?,
                            longitude: Double,
                            latitude: Double,
                            address: String?,
                            detail: String?
                        ) {
                            // Status 0 is the only success case; any other status keeps the
                            // previous coordinates and shows a failure toast.
                            if (status == 0) {
                                this@WebActivity.latitude = latitude
                                this@WebActivity.longitude = longitude
                                // 若页面已加载完成，再加载定位信息
                                if (pageLoaded) {
                                    binding.webView.loadUrl("javascript:Location(${this@WebActivity.latitude},${this@WebActivity.longitude})")
                                }
                            } else {
                                Logger3.log("$status：$msg")
                                ToastUtil.showRes(mContext, R.string.str_location_fail)
                            }
                        }
                    })
        }
        locationHelper!!.startLocation()
    }

    /**
     * Explains why location is needed, then requests it. For sign and room-card types, refusing at
     * either dialog closes the screen; other types keep the page open.
     */
    private fun showLocationPermissionDialog() {
        DialogIOSAlert(mContext)
            .setTitleText(getString(R.string.str_request_permission_title_txt))
            .setMessageText(getString(R.string.web_location_request_permission_tips))
            .setNegativeButton(getString(R.string.common_cancel)) {
                // Only the location-dependent types close here; for others the page stays usable
                // without location.
                if (type == TYPE_SIGN || type == TYPE_ROOM_CARD) {
                    finish()
                }
            }
            .setPositiveButton(getString(R.string.common_confirm)) {
                XXPermissions.with(mContext)
                    .permission(*AppUtils.getLocationPermissions())
                    .request(object : OnPermissionCallback {
                        // Shown after a denial, offering the system permission page for the denied
                        // permissions.
                        override fun onDenied(permissions: MutableList<String?>, doNotAskAgain: Boolean) {
                            DialogIOSAlert(mContext)
                                .setTitleText(getString(R.string.str_request_permission_title_txt))
                                .setMessageText(getString(R.string.str_request_location_permission_txt))
                                .setNegativeButton(getString(R.string.common_cancel)) {
                                    if (type == TYPE_SIGN || type == TYPE_ROOM_CARD) {
                                        finish()
                                    }
                                }
                                .setPositiveButton(getString(R.string.str_auto_run_go_setting_txt)) {
                                    XXPermissions.startPermissionActivity(mContext as Activity, permissions, object : OnPermissionPageCallback {
                                        override fun onGranted() {
                                            // Returning from the settings page with permission
                                            // gives a full init for location types, which have not
                                            // built their WebView yet, and a reload for others.
                                            loadContent(type == TYPE_SIGN || type == TYPE_ROOM_CARD)
                                        }

                                        override fun onDenied() {
                                            // Still reloads when permission stays denied, so the
                                            // screen does not stall on the settings page result.
                                            loadContent(false)
                                        }
                                    })
                                }.showDialog()
                        }

                        override fun onGranted(permissions: MutableList<String?>, allGranted: Boolean) {
                            // A partial grant does nothing, leaving a location-type screen unbuilt
                            // until permission is complete.
                            if (allGranted) {
                                // Same rule as the settings path: full init for location types,
                                // reload for the rest.
                                loadContent(type == TYPE_SIGN || type == TYPE_ROOM_CARD)
                            }
                        }
                    })
            }.showDialog()
    }
    // ==================== Picture Selector ====================
    private fun openPictureSelector() {
        // Opens the image-only gallery for the web file input. Permission prompts go through the
        // interceptor below, and the chosen files are returned to the page through
        // filePathCallback.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setSelectorUIStyle(PictureUiStyleFactory.create())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setImageEngine(ImageEngineFactory.create())
            .setCompressEngine(CompressEngineFactory.create())
            .setEditMediaInterceptListener(EditMediaInterceptFactory.create())
            .setSelectionMode(2)
            .isDirectReturnSingle(true)
            .isOriginalControl(false)
            .isOriginalSkipCompress(false)
            .setPermissionsInterceptListener(object : OnPermissionsInterceptListener {
                // Reports whether every permission in the array is already held, as decided by
                // PermissionChecker.
                override fun hasPermissions(fragment: Fragment, permissionArray: Array<String>): Boolean {
                    return PermissionChecker.checkSelfPermission(fragment.context, permissionArray)
                }

                override fun requestPermission(
                    fragment: Fragment,
                    permissionArray: Array<String>,
                    call: OnRequestPermissionListener
                ) {
                    // Already held, so the selector is told at once without showing the
                    // explanation dialog.
                    if (hasPermissions(fragment, permissionArray)) {
                        call.onCall(permissionArray, true)
                        return
                    }

                    val permissionStr = Arrays.toString(permissionArray)
                    // The explanation text depends on whether the camera permission is among those
                    // requested; otherwise the album text is used.
                    val message = if (permissionStr.contains(Manifest.permission.CAMERA)) {
                        getString(R.string.capture_request_permission_tips) // 请求"拍照"权限
                    } else {
                        getString(R.string.photo_album_request_permission_tips) // 请求"访问相册"权限
                    }
                    DialogIOSAlert(fragment.context)
                        .setTitleText(getString(R.string.str_request_permission_title_txt))
                        .setMessageText(message)
                        .setNegativeButtonTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                        .setNegativeButton(getString(R.string.common_cancel), null)
                        .setPositiveButton(getString(R.string.common_confirm)) {
                            PermissionChecker.getInstance().requestPermissions(
                                fragment,
                                permissionArray,
                                object : PermissionResultCallback {
                                    override fun onGranted() {
                                        call.onCall(permissionArray, true)
                                    }

                                    override fun onDenied() {
                                        call.onCall(permissionArray, false)
                                    }
                                })
                        }
                        .showDialog()
                }
            })
            .setPermissionDeniedListener { fragment, permissionArray, _, listener ->
                val context = fragment.context
                if (context != null) {
                    listener.onCall(false)
                    AppUtils.showPermissionDeniedTip(context, permissionArray[0])
                } else {
                    listener.onCall(true)
                }
            }
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onCancel() {
                    // A null value tells the WebView the choice was cancelled, so the page's file
                    // input can be used again.
                    filePathCallback?.onReceiveValue(null)
                }

                override fun onResult(result: ArrayList<LocalMedia?>) {
                    // The array is sized to the selection and filled in order; Uri.EMPTY only
                    // fills slots until each is overwritten.
                    val results: Array<Uri> = Array(result.size) { Uri.EMPTY }
                    var i = 0
                    for (media in result) {
                        // Path priority: compressed path when compression produced one, else the
                        // cropped path when cropping produced one, else the original path.
                        val availablePath = if (media!!.isCompressed
                            && !media.compressPath.isNullOrEmpty()
                        ) {
                            media.compressPath
                        } else if (media.isCut) {
                            if (!media.cutPath.isNullOrEmpty()) {
                                media.cutPath
                            } else {
                                media.path
                            }
                        } else {
                            media.path
                        }

                        // setUri
                        val uri = StorageUtils.parseUri(availablePath)
                        results[i++] = uri
                    }
                    filePathCallback?.onReceiveValue(results)
                }
            })
    }

    /**
     * One-item bottom menu for a long-pressed image. Choosing it downloads the image with Glide on
     * a background thread and saves it as a picture.
     */
    private fun showSaveImageMenu(activity: FragmentActivity, imageUrl: String) {
        val menuList: MutableList<String?> = ArrayList()
        val saveStr = activity.getString(R.string.common_save_picture)
        menuList.add(saveStr)
        val bottomPushMenu = ListBottomPushMenu(activity, menuList)
        bottomPushMenu.setCancelVisible(true)
        bottomPushMenu.setOnBottomPushMenuListener(object : ListBottomPushMenu.BottomPushMenuListener {
            override fun onItemClick(id: Int) {
                bottomPushMenu.dismiss()
                // Glide's submit().get() blocks until the bitmap is ready, so it must run off the
                // main thread; the result dialog is posted back with runOnUiThread.
                thread {
                    saveImage(activity, imageUrl)
                }
            }

            override fun onCancel() {
                bottomPushMenu.dismiss()
            }

            private fun saveImage(activity: FragmentActivity, imageUrl: String) {
                // Glide实现下载
                val bitmap = try {
                    Glide
                        .with(activity)
                        .asBitmap()
                        .load(imageUrl)
                        .submit()
                        .get()
                } catch (e: Exception) {
                    // A failed download reports failure through the same dialog, with a null path.
                    activity.runOnUiThread { showSaveResult(null, activity, "") }
                    return
                }
                // The name uses the current time in milliseconds, so two saves in different
                // milliseconds do not overwrite each other.
                val fileName = "vf_save_" + System.currentTimeMillis() + ".jpg"
                // 保存图片到本地
                val absPath = StorageUtils.saveBitmapToPictures(fileName, bitmap)

                activity.runOnUiThread { showSaveResult(absPath, activity, fileName) }
            }

            private fun showSaveResult(absPath: String?, activity: FragmentActivity, fileName: String) {
                // A null or empty path from saveBitmapToPictures counts as failure; otherwise the
                // dialog names the saved file.
                if (absPath.isNullOrEmpty()) {
                    MStatusDialog(activity)
                        .show(
                            activity.getString(R.string.str_save_failed),
                            ContextCompat.getDrawable(activity, R.drawable.icon_save_fail)
                        )
                } else {
                    MStatusDialog(activity)
                        .show(
                            activity.getString(R.string.str_saved_picture_to, fileName),
                            ContextCompat.getDrawable(activity, R.drawable.icon_save_success)
                        )
                }
            }
        })
        bottomPushMenu.show(activity)
    }

    // ==================== Utils ====================
    private fun loadFromIntentUrl() {
        // Used by startWithUrl and by any type not listed in loadContent; a missing extra leaves
        // the screen empty.
        var url = intent.getStringExtra("url") ?: ""
        if (url.isEmpty()) {
            return
        }
        if (!url.startsWith("http", true) && !url.startsWith("file://", true)) {
            binding.text.text = url
            binding.text.visibility = View.VISIBLE
        } else {
            binding.webView.loadUrl(url)
        }
    }

    /**
     * Appends type-specific query parameters to a resolved base address and loads it. The
     * parameters are joined after a literal '?', so the base is expected to carry no query of its
     * own.
     */
    private fun loadUrlWithParams(url: String?) {
        var url = url ?: ""
        when (type) {
            TYPE_SIGN -> {
                // Sign pages start locating, or ask to turn location on, at the same time as the
                // page loads; the coordinates meet the page through the pageLoaded race.
                if (LocationUtils.isLocationEnabled(mContext)) {
                    startLocationHelper()
                } else {
                    showGpsDialog()
                }

                // 供页面调用的 JavaScript 接口
                binding.webView.addJavascriptInterface(JsBridge(), "android")
                // -1 is used when the launcher passed no group id.
                val groupId = intent.getLongExtra("groupId", -1)
                val needConnectBleDevice = intent.getBooleanExtra("needConnectBleDevice", false)
                val clockByDev = if (needConnectBleDevice) "1" else "0"
                val bleMgr = BleManager.getInstance(mContext)
                // connectDev becomes "1" when any connected BLE device's code, looked up by
                // address from the active BluetoothService, is a key of ApiConfig.countryCodeMap.
                val controllers = bleMgr.getConnectedDevices() as List<BleController>
                var connectDev = "0"
                for (controller in controllers) {
                    if (ApiConfig.countryCodeMap.containsKey(BluetoothService.getActiveInstance()?.devCodes?.get(controller.devAddress))) {
                        connectDev = "1"
                        break
                    }
                }

                // For example, a base of B with no group and no device gives
                // B?userId=<uid>&token=<token>&groupId=-1&clockByDev=0&connectDev=0.
                url += "?userId=" + EvdenexIMApp.getInstance().uid +
                        "&token=" + EvdenexIMApp.getInstance().token +
                        "&groupId=" + groupId +
                        "&clockByDev=" + clockByDev +
                        "&connectDev=" + connectDev
            }

            TYPE_FEEDBACK -> {
                url += "?userId=" + EvdenexIMApp.getInstance().uid +
                        "&token=" + EvdenexIMApp.getInstance().token
            }

            TYPE_ROOM_CARD, TYPE_TICKET -> {
                val user = EvdenexIMApp.getInstance().accountOrDefault
                // Room-card and ticket pages identify the user only by the account's nmId.
                url += "?user_sign=" + user.nmId
            }

            else -> {}
        }

        // Only types that append nothing can reach here with an empty URL; in that case nothing is
        // loaded.
        if (url.isEmpty()) {
            return
        }
        binding.webView.loadUrl(url)
    }

    /**
     * Called for long presses on the registered WebView. Only image hits whose extra is a valid
     * URL open the save menu; other hits leave the default menu.
     */
    override fun onCreateContextMenu(
        menu: ContextMenu?,
        view: View?,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, view, menuInfo)
        if (view is WebView) {
            val result = view.getHitTestResult()
            val resultType = result.getType()
            if (resultType == WebView.HitTestResult.IMAGE_TYPE || resultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // For image hit types the extra holds the image's address; URLUtil rejects null
                // and malformed values, so the non-null assertion after it holds.
                val imagePath = result.getExtra()
                if (URLUtil.isValidUrl(imagePath)) {
                    showSaveImageMenu(this, imagePath!!)
                }
            }
        }
    }

    override fun onDestroy() {
        // Resets the flag raised in onCreate, then releases the location client and the WebView
        // before the base class finishes tearing down.
        EvdenexIMApp.getInstance().timeoutFlag = false
        if (locationHelper != null) {
            locationHelper!!.destroyClient()
        }
        binding.webView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Locating stops while the screen is hidden and WebView timers pause; onResume restarts
        // both.
        if (locationHelper != null) {
            locationHelper!!.stopLocation()
        }
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
        // 考勤
        if (type == TYPE_SIGN) {
            val granted = XXPermissions.isGranted(mContext, *AppUtils.getLocationPermissions())
            if (granted && LocationUtils.isLocationEnabled(mContext)) {
                if (locationHelper != null) {
                    locationHelper!!.startLocation()
                }
            }
        }
    }

    /**
     * Exposed to page JavaScript as "android" for sign pages only. Calls from the page arrive on a
     * WebView background thread, not the main thread.
     */
    private inner class JsBridge {
        // HTML调用的方法，签到成功后回传结果
        @JavascriptInterface
        fun clockSuccess() {
            // Marks the sign as done for the caller of startSign, which receives RESULT_OK when
            // this screen closes.
            this@WebActivity.setResult(Activity.RESULT_OK)
        }

        // HTML调用的方法，关闭当前页面
        @JavascriptInterface
        fun finishActivity() {
            this@WebActivity.finish()
        }
    }

    companion object Launcher {
        // key_type 的不同值，对应加载的页面不同
        private const val TYPE_SIGN = 1

        /**
         * Page type chosen by device brand, in both the server reply and the fallback addresses.
         */
        private const val TYPE_SPIRIT_TRAIN = 2

        private const val TYPE_ROOM_CARD = 3

        private const val TYPE_TICKET = 4

        /** 帮助  */
        private const val TYPE_HELP = 5

        private const val TYPE_COURSE = 6

        /** 反馈  */
        private const val TYPE_FEEDBACK = 7

        /** 免责声明  */
        private const val TYPE_DISCLAIMER = 8

        /** 隐私政策  */
        private const val TYPE_PRIVACY_POLICY = 9

        /** 邀请码  */
        private const val TYPE_INVITATION_CODE = 10

        /** WIFI 激活码  */
        private const val TYPE_WIFI_CODE = 11

        // 打开定位设置页的请求码
        private const val REQUEST_CODE_OPEN_GPS = 103

        /**
         * Generic launcher for any TYPE_ value; startActivity here returns no result.
         */
        fun start(activity: Activity, type: Int) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("key_type", type)
            activity.startActivity(intent)
        }

        /**
         * 根据url跳转h5，parameter 中的键值对拼接到地址之后
         * @param url 跳转地址
         * @param parameter 拼接参数(键值对)
         */
        @JvmStatic
        fun startWithUrl(activity: Activity, url: String, parameter: Map<*, *>?) {
            // Each pair is written as key=value followed by '&', with no encoding. For example, a
            // base U with a=1 and b=2 gives U?a=1&b=2& in map iteration order; a null or empty map
            // leaves U as given.
            var url = url
            if (parameter != null && !parameter.isEmpty()) {
                url += "?"
                for ((key, value) in parameter) {
                    url += "$key=$value&"
                }
            }

            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun startFeedback(activity: Activity) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("key_type", TYPE_FEEDBACK)
            activity.startActivity(intent)
        }

        /**
         * 帮助
         * @param activity
         */
        @JvmStatic
        fun startHelp(activity: Activity) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("key_type", TYPE_HELP)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun startCourse(activity: Activity) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("key_type", TYPE_COURSE)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun startPrivacyPolicy(activity: Activity) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("key_type", TYPE_PRIVACY_POLICY)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun startDisclaimer(activity: Activity) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("key_type", TYPE_DISCLAIMER)
            activity.startActivity(intent)
        }

        /**
         * Takes a plain Context, so it can start the page from outside an activity.
         */
        fun startSpiritTrain(context: Context) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("key_type", TYPE_SPIRIT_TRAIN)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startSign(
            activity: BaseActivity,
            groupId: Long,
            needConnectBleDevice: Boolean,
            requestCode: Int
        ) {
            // The only launcher that waits for a result: the request code lets the caller receive
            // the RESULT_OK set by JsBridge.clockSuccess, along with the group and BLE flag read
            // in loadUrlWithParams.
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("key_type", TYPE_SIGN)
            intent.putExtra("groupId", groupId)
            intent.putExtra("needConnectBleDevice", needConnectBleDevice)
            activity.startActivityForVfResult(intent, requestCode)
        }

        /**
         * Room-card pages require location permission before loading, as enforced in prepareLoad.
         */
        fun startRoomCard(activity: Activity) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("key_type", TYPE_ROOM_CARD)
            activity.startActivity(intent)
        }

        /**
         * Ticket pages share the room-card user_sign parameter but need no location permission.
         */
        fun startTicket(activity: Activity) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("key_type", TYPE_TICKET)
            activity.startActivity(intent)
        }
    }
}
