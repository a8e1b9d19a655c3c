/*
 * Runs a full-screen CameraX capture screen: a short press on the round shutter saves a JPEG, and
 * holding it records an MP4 with audio for at most 60100 ms, after which retake and confirm
 * buttons slide out and confirming hands compressed output back to the caller. Compose draws the
 * shutter ring from float states that Android ValueAnimators drive. Control passes through
 * captureState: 1 while pressed, 2 once the long-press runnable fires, 3 after the ring animation
 * ends and recording starts, and back to 0 on release. cameraControl and the zoom fields keep
 * their defaults until bindCamera runs, and permissions are rechecked on every onStart.
 */
package com.solrerel.voice.module.speaker.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.Surface
import android.view.WindowManager
import android.widget.VideoView
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.MirrorMode
import androidx.camera.core.Preview
import androidx.camera.core.ZoomState
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size as ComposeSize
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.kaopiz.kprogresshud.KProgressHUD
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.util.Compressor
import com.solrerel.voice.util.Logger2
import com.solrerel.voice.util.StorageUtils
import java.io.File

/**
 * Holds one shared set of CameraX use cases (preview, imageCapture, videoCapture), rebinds them to
 * the activity lifecycle when the camera is switched, and keeps the single pending photoFile or
 * videoFile until it is confirmed or discarded.
 */
class CaptureActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(activity: BaseActivity, requestCode: Int) {
            val i = Intent(activity, CaptureActivity::class.java)
            activity.startActivityForVfResult(i, requestCode)
        }

        /**
         * These accessors let code outside the class read and drive private members, such as the
         * capture state, the long-press runnable and the ring animations, without making those
         * members non-private.
         */
        fun getZoomState(activity: CaptureActivity) = activity.zoomState
        fun getMinZoomRatio(activity: CaptureActivity) = activity.minZoomRatio
        fun getMaxZoomRatio(activity: CaptureActivity) = activity.maxZoomRatio
        fun getCameraControl(activity: CaptureActivity) = activity.cameraControl
        fun getPreviewView(activity: CaptureActivity) = activity.mPreviewView
        fun getRotationState(activity: CaptureActivity) = activity.rotationState
        fun getImageCapture(activity: CaptureActivity) = activity.imageCapture
        fun getVideoCapture(activity: CaptureActivity) = activity.videoCapture
        fun isRecording(activity: CaptureActivity) = activity.isRecording
        fun getCaptureState(activity: CaptureActivity) = activity.captureState
        /**
         * Writes captureState directly with no check, so a caller can put the state machine into
         * any of 0 to 3.
         */
        fun setCaptureState(activity: CaptureActivity, state: Int) {
            activity.captureState = state
        }
        /**
         * Hands out resetCaptureRunnable; a copy posted on mPreviewView is cancelled by the
         * removeCallbacks call in onCaptureReleased.
         */
        fun getPressRunnable(activity: CaptureActivity) = activity.resetCaptureRunnable
        fun getControlsVisible(activity: CaptureActivity) = activity.controlsVisible
        fun getCompressing(activity: CaptureActivity) = activity.compressing
        fun getVideoOutputFile(activity: CaptureActivity) = activity.videoFile
        fun startScaleAnimation(activity: CaptureActivity, from: Float, to: Float) = activity.animateFocusY(from, to)
        fun onTouchReleased(activity: CaptureActivity) = activity.onCaptureReleased()
        fun onPreviewDoubleTap(activity: CaptureActivity) = activity.switchCamera()
        fun onFocusStart(activity: CaptureActivity) = activity.startFocusAnimation()
    }

    /**
     * Plays back the recorded clip; onStart, onStop, onDestroy and confirmVideo act on it only
     * when it is non-null.
     */
    internal var videoView: VideoView? = null
    private var strokeWidth = 0f // 圆弧宽度
    private var ringRadius = 0f // 圆环外部半径
    /**
     * Set in CaptureButton to a quarter of the screen width, for example 270 px on a 1080 px
     * screen; animatePreviewOffset slides the result buttons out to this distance.
     */
    private var focusAnchorRadius = 0f // 取消和确认按钮的展开距离
    private var focusOffsetX = 0f // 开始录制时外圆的放大量
    private var focusOffsetY = 0f // 开始录制时内圆的缩小量

    /**
     * 录制状态
     *
     * 0：默认状态
     * 1：按下
     * 2：长按，准备录制
     * 3：录制中
     */
    private var captureState = 0
    /**
     * Updated from every VideoRecordEvent; stopRecording compares it with minRecordMillis to
     * decide whether the clip is kept.
     */
    private var recordedMillis: Long = 0
    private var minZoomRatio = 1f
    private var maxZoomRatio = 1f
    /**
     * Taken from cameraInfo in bindCamera; the min and max ratios below are copied from its value
     * at bind time and stay 1f if it has no value yet.
     */
    private var zoomState: LiveData<ZoomState>? = null
    internal lateinit var mPreviewView: PreviewView

    /**
     * 屏幕宽高比
     */
    internal var aspectRatio = 16 / 9f

    /**
     * 屏幕宽高比类型，0 为 16:9
     */
    internal var ratioType = 0

    /**
     * 拍摄分辨率宽
     */
    internal var previewWidth = 1080

    /**
     * 拍摄分辨率高
     */
    internal var previewHeight = (previewWidth * aspectRatio).toInt()
    /**
     * Recordings shorter than this many milliseconds are deleted and replaced by a photo.
     */
    private val minRecordMillis: Long = 1000
    /**
     * Passed to the recorder as its duration limit and used as the full circle of the progress
     * arc.
     */
    private val maxRecordMillis: Long = 60100
    internal val permissionGranted by lazy { mutableStateOf(false) }
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private var cameraInfo: CameraInfo? = null
    private var cameraControl: CameraControl? = null
    private val cameraProviderFuture by lazy { ProcessCameraProvider.getInstance(context) }
    /**
     * get() blocks the calling thread until the camera provider future completes, and this happens
     * on first use of cameraProvider.
     */
    private val cameraProvider by lazy { cameraProviderFuture.get() }
    /**
     * Shared by preview and imageCapture; it asks for the size closest to previewWidth x
     * previewHeight (1080 x 1920 by default), first higher and then lower, with 16:9 preferred.
     */
    private val resolutionSelector by lazy {
        ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
            .setResolutionStrategy(ResolutionStrategy(Size(previewWidth, previewHeight), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER))
            .build()
    }
    internal val preview by lazy { Preview.Builder().setResolutionSelector(resolutionSelector).build() }
    private val imageCapture: ImageCapture by lazy {
        ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setFlashMode(ImageCapture.FLASH_MODE_OFF)
            .setResolutionSelector(resolutionSelector).build()
    }
    /**
     * Tries FHD, then HD, then SD, and falls back to a quality lower than HD or, failing that,
     * higher than HD; only the front camera output is mirrored.
     */
    private val videoCapture: VideoCapture<Recorder> by lazy {
        val qualitySelector = QualitySelector.fromOrderedList(
            listOf(Quality.FHD, Quality.HD, Quality.SD),
            FallbackStrategy.lowerQualityOrHigherThan(Quality.HD)
        )
        val recorder = Recorder.Builder().setQualitySelector(qualitySelector)
            .setAspectRatio(AspectRatio.RATIO_16_9)
            .build()
        VideoCapture.Builder(recorder).setMirrorMode(MirrorMode.MIRROR_MODE_ON_FRONT_ONLY).build()
    }

    /**
     * Non-null from startRecording onward; stop() is called on it on release, on reaching the
     * limit through stopRecording, and in onStop.
     */
    private var recording: Recording? = null
    private var isRecording = false
    /**
     * Holds a multiple of 90 degrees that rotates the flash and switch buttons;
     * orientationListener is given this activity and is enabled only while the camera is bound.
     */
    private val rotationState by lazy { mutableIntStateOf(Surface.ROTATION_0) }
    private var targetRotation = 0
    internal val showPhotoResult by lazy { mutableStateOf(false) }
    internal val showVideoResult by lazy { mutableStateOf(false) }
    private val orientationListener by lazy { DeviceRotationListener(this, context) }
    internal var photoFile: File? = null
    internal var videoFile: File? = null
    /**
     * Focus indicator visibility and scale; startFocusAnimation shows it, shrinks the scale, and
     * hideFocusRunnable clears it two seconds later.
     */
    internal val focusVisible = mutableStateOf(false)
    internal val focusScale = mutableFloatStateOf(1f)
    private val hideFocusRunnable: Runnable by lazy { Runnable { focusVisible.value = false } }
    /**
     * Despite their names, focusX is the outer circle radius and focusY the inner circle radius
     * drawn by the shutter Canvas.
     */
    private val focusX = mutableFloatStateOf(0f)
    private val focusY = mutableFloatStateOf(0f)
    private val progressSweep = mutableFloatStateOf(0f)
    /**
     * Horizontal distance in pixels that the retake and confirm buttons are moved away from the
     * center; it is animated from 0 by animatePreviewOffset.
     */
    private val previewOffset = mutableFloatStateOf(0f)
    internal val controlsVisible = mutableStateOf(true)
    private val compressing = mutableStateOf(false)
    private val isBackCamera = mutableStateOf(true)
    private val flashOn = mutableStateOf(false)

    /**
     * Entering state 2 hides the side buttons and grows the outer circle by focusOffsetX while
     * shrinking the inner one by focusOffsetY; when that animation ends in state 2, recording
     * starts.
     */
    private val resetCaptureRunnable: Runnable by lazy {
        Runnable {
            // 移动圆环动画
            captureState = 2
            controlsVisible.value = false
            animateStopRecording(focusX.floatValue, focusX.floatValue + focusOffsetX, focusY.floatValue, focusY.floatValue - focusOffsetY)
        }
    }

    /**
     * While a photo or video result is shown, back discards that result and returns to the camera
     * instead of closing the screen.
     */
    override fun handleBackPressed() {
        when {
            showPhotoResult.value -> {
                discardPhoto()
            }

            showVideoResult.value -> {
                discardVideo()
            }

            else -> {
                finish()
            }
        }
    }

    /**
     * Runs on the main executor for each recorder event; the 50 ms added to the duration means
     * 30000 ms recorded gives 30050 / 60100 * 360 = 180 degrees of arc.
     */
    private fun onRecordEvent(event: VideoRecordEvent) {
        val recordDurationMillis = (event.recordingStats.recordedDurationNanos / 1_000_000).plus(50)
        recordedMillis = recordDurationMillis
        // 圆形滚动条进度
        progressSweep.floatValue = (recordedMillis * 1f / maxRecordMillis) * 360f
        // Finalize arrives after stop() or once the duration limit is reached; stopRecording does
        // work here only in the second case, because a release has already cleared isRecording.
        if (event is VideoRecordEvent.Finalize) {
            val error = event.error
            StringBuilder().append("event: ").append(error)
            stopRecording()
            val file = videoFile
            // A clip shorter than minRecordMillis has already been deleted by stopRecording, so
            // exists() is false and no video result appears.
            if (file != null && file.exists()) {
                showVideoResult.value = true

                // 展开取消和确认按钮
                animatePreviewOffset(focusAnchorRadius)
            }
        }
    }

    @SuppressLint("Recycle")
    private fun stopRecording() {
        // The guard stops a second call, for example the Finalize event after a release, from
        // animating the ring again or taking another photo.
        if (!isRecording) return
        isRecording = false
        cameraControl?.enableTorch(false)
        recording?.stop()
        // 移动圆环动画
        animateStopRecording(focusX.floatValue, ringRadius, focusY.floatValue, ringRadius * 0.75f)
        // For example, a release after 700 ms gives recordedMillis about 750, under 1000, so the
        // clip is deleted and a still is taken.
        if (recordedMillis < minRecordMillis) {
            // 删除已经录制的视频
            discardVideo()
            // 录制时间过短，改为拍照
            takePhoto()
            return
        }
    }

    /**
     * 松开拍摄按钮
     */
    private fun onCaptureReleased() {
        // Cancels a pending long-press runnable, so a release before it fires stays a photo
        // instead of a recording.
        mPreviewView.removeCallbacks(resetCaptureRunnable)
        when (captureState) {
            1 -> {
                // Puts the inner circle back to its resting radius, three quarters of ringRadius,
                // before the photo is taken.
                focusY.floatValue = ringRadius * 0.75f
                takePhoto()
            }

            // The expanding animation may still be running; setting captureState to 0 below makes
            // its end listener skip startRecording.
            2 -> {
                // Released before recording began: put the ring back and take a photo instead.
                controlsVisible.value = true
                animateStopRecording(focusX.floatValue, ringRadius, focusY.floatValue, ringRadius * 0.75f)
                takePhoto()
            }

            3 -> stopRecording()
        }
        // Runs after every branch, so a release in any state leaves the state machine at 0 before
        // the next press.
        captureState = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setBackPressEnabled(true)
        // setContent is called from initView, which must run after super.onCreate; initData is
        // empty here.
        initView()
        initData()
    }

    override fun initData() {}

    override fun initView() {
        setContent {
            ContentView()
        }
    }

    @Composable
    private fun ContentView() {
        val primaryColor = colorResource(id = R.color.colorPrimary)
        val darkPrimaryColor = colorResource(id = R.color.colorPrimaryDark)

        MaterialTheme(
            colors = lightColors(
                primary = primaryColor,
                primaryVariant = darkPrimaryColor,
                secondary = primaryColor,
                secondaryVariant = darkPrimaryColor
            )
        ) {
            // All on-screen content is built by CaptureContentView, which receives this activity
            // and the Scaffold padding.
            Scaffold(
                backgroundColor = Color.Black
            ) { innerPadding ->
                CaptureContentView(this@CaptureActivity).composeContent(innerPadding)
            }
        }
    }

    @Composable
    internal fun FocusView(modifier: Modifier = Modifier) {
        Icon(
            painterResource(id = R.drawable.ic_capture_focus),
            contentDescription = "focus",
            modifier = modifier,
            tint = Color.White
        )
    }

    /**
     * 拍照按钮和视频按钮
     */
    @Composable
    internal fun CaptureButton(modifier: Modifier = Modifier) {
        // Sizes come from the screen width: for 360 dp at density 3, screenWidth is 1080 px, the
        // button is 72 dp or 216 px, padding is (1080 + 216) * 0.25 = 324 px, ringRadius is 108
        // and the inner radius is 81.
        val density = LocalDensity.current
        val screenWidthDp = LocalConfiguration.current.screenWidthDp
        val screenWidth = with(density) { screenWidthDp.dp.toPx() }
        val buttonSizeDp: Int = (screenWidthDp / 5)
        val buttonSize = screenWidth / 5
        val padding = (screenWidth + buttonSize) * 0.25f // x方向偏移
        // These writes run on every recomposition of this composable, so the geometry fields and
        // the resting radii and sweep are recomputed each time it recomposes.
        focusAnchorRadius = screenWidth * 0.25f
        ringRadius = buttonSize / 2
        focusX.floatValue = ringRadius
        focusY.floatValue = ringRadius * 0.75f
        progressSweep.floatValue = 0f
        focusOffsetX = buttonSize / 8 // 圆环偏移
        focusOffsetY = buttonSize / 8
        strokeWidth = buttonSize / 15 // 圆弧宽度
        // With the numbers above, strokeWidth is 14.4, the offsets are 27, arcOffset is 7.2 - 27 =
        // -19.8 and arcSize is 216 + 27 + 14.4 = 257.4, so the arc extends past the 216 px canvas
        // to sit around the enlarged outer circle.
        val arcOffset = strokeWidth / 2 - focusOffsetX
        val arcSize = buttonSize + focusOffsetX + strokeWidth
        // remember only keeps the same state objects, so the Canvas draw block reads their current
        // values and redraws when the animators change them.
        val outerRadius = remember { focusX }
        val innerRadius = remember { focusY }
        val sweep = remember { progressSweep }
        val buttonOffset = remember { previewOffset }

        Box(
            modifier = modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            contentAlignment = Alignment.TopStart,
        ) {
            val buttonModifier = Modifier
                .size(buttonSizeDp.dp)
                .align(Alignment.Center)

            // The shutter and its side buttons are shown only when no photo or video result is on
            // screen; the retake and confirm pair below takes their place.
            if (!showPhotoResult.value && !showVideoResult.value) {
                Canvas(
                    modifier = buttonModifier
                        .pointerInput(Unit) {
                            // Touch and drag input on the shutter goes to ZoomDragHandler, which
                            // is given this activity and the inner radius state.
                            ZoomDragHandler(this@CaptureActivity, innerRadius)
                        }
                ) {
                    drawCircle(
                        color = Color(0x66cccccc),
                        radius = outerRadius.floatValue
                    )
                    drawCircle(
                        color = Color.White,
                        radius = innerRadius.floatValue
                    )
                    // captureState is a plain field, so the arc appears or disappears on the next
                    // redraw caused by a change in a radius or sweep state.
                    if (captureState == 3) {
                        drawArc(
                            color = Color(0xff298dff),
                            startAngle = -90f, // 从顶部开始
                            sweepAngle = sweep.floatValue,
                            useCenter = false,
                            topLeft = Offset(arcOffset, arcOffset),
                            size = ComposeSize(arcSize, arcSize),
                            style = Stroke(width = strokeWidth)
                        )
                    }
                }
                if (controlsVisible.value) {
                    // The flash button exists only for the back camera, placed padding pixels left
                    // of center; switch camera sits the same distance to the right.
                    if (isBackCamera.value) {
                        // 闪光灯图标始终在屏幕左方
                        IconButton(
                            onClick = { toggleFlash() },
                            modifier = Modifier
                                .size(buttonSizeDp.dp)
                                .align(Alignment.Center)
                                .offset { IntOffset(-padding.toInt(), 0) }
                                .rotate(rotationState.intValue * 90f)
                        ) {
                            Icon(
                                painter = painterResource(
                                    id = if (flashOn.value) R.drawable.ic_capture_flash_on else R.drawable.ic_capture_flash_off
                                ),
                                contentDescription = "闪光灯",
                                modifier = Modifier
                                    .width(45.dp)
                                    .height(45.dp)
                                    .padding(8.dp),
                                tint = Color.White
                            )
                        }
                    }
                    IconButton(
                        onClick = { switchCamera() },
                        modifier = Modifier
                            .size(buttonSizeDp.dp)
                            .align(Alignment.Center)
                            .offset { IntOffset(padding.toInt(), 0) }
                            .rotate(rotationState.intValue * 90f)
                    ) {
                        CaptureIcons.instance.switchCamera()
                    }
                }
            }
            if (showPhotoResult.value || showVideoResult.value) {
                IconButton(
                    onClick = {
                        when {
                            showPhotoResult.value -> discardPhoto()
                            showVideoResult.value -> discardVideo()
                        }
                    },
                    modifier = Modifier
                        .size(buttonSizeDp.dp)
                        .align(Alignment.Center)
                        .offset { IntOffset(-buttonOffset.floatValue.toInt(), 0) }
                        .background(Color.LightGray, CircleShape)
                ) {
                    CaptureIcons.instance.retake()
                }
                IconButton(
                    onClick = {
                        when {
                            showPhotoResult.value -> confirmPhoto()
                            showVideoResult.value -> confirmVideo()
                        }
                    },
                    modifier = Modifier
                        .size(buttonSizeDp.dp)
                        .align(Alignment.Center)
                        .offset { IntOffset(buttonOffset.floatValue.toInt(), 0) }
                        .background(Color.White, CircleShape)
                ) {
                    CaptureIcons.instance.confirm()
                }
            }
        }
    }

    private fun toggleFlash() {
        flashOn.value = !flashOn.value
        // The flash mode applies to photos; for video, startRecording turns on the torch when
        // flashOn is set.
        imageCapture.flashMode = if (flashOn.value) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun startFocusAnimation() {
        // Each new focus tap cancels the pending hide, so the indicator stays visible for two
        // seconds after the latest tap.
        mPreviewView.removeCallbacks(hideFocusRunnable)
        focusVisible.value = true
        val animator = ValueAnimator.ofFloat(1f, 0.6f)
        animator.duration = 100
        animator.addUpdateListener { anim -> focusScale.floatValue = anim.animatedValue as Float }
        animator.start()
        mPreviewView.postDelayed(hideFocusRunnable, 2000)
    }

    /**
     * 展开取消和确认按钮的偏移动画
     */
    private fun animatePreviewOffset(target: Float) {
        // Zoom is reset to 1x whenever a result is shown, so the camera starts unzoomed on return.
        cameraControl?.setZoomRatio(1f)
        // Animates previewOffset from 0 to target over 200 ms, for example 0 to 270 px for the
        // retake and confirm buttons.
        ValueAnimator.ofFloat(0f, target).apply {
            duration = 200
            addUpdateListener { anim ->
                previewOffset.floatValue = anim.animatedValue as Float
            }
        }.start()
    }

    @Suppress("DEPRECATION")
    @SuppressLint("RestrictedApi")
    private fun startRecording() {
        // isRecording is set before the recorder starts, so stopRecording can stop even before the
        // first event arrives.
        isRecording = true
        recordedMillis = 0
        // 使用唯一名称创建一个新的录音
        videoFile = StorageUtils.createCameraImageFile(System.currentTimeMillis().toString(), "mp4")
        // 设置要录制到的文件
        val fileOptions = FileOutputOptions.Builder(videoFile!!)
            .setDurationLimitMillis(maxRecordMillis)
            .build()
        if (flashOn.value) {
            cameraControl?.enableTorch(true)
        }

        // 保存目标旋转
        targetRotation = videoCapture.targetRotation

        // 配置录音器并开始录音到文件
        recording = videoCapture.output
            .prepareRecording(context, fileOptions)
            .withAudioEnabled()
            .start(ContextCompat.getMainExecutor(context), ::onRecordEvent)
    }

    /**
     * 外圆和内圆半径的过渡动画，结束后更新录制状态
     */
    private fun animateStopRecording(startX: Float, endX: Float, startY: Float, endY: Float) {
        // Both radii animate together for 100 ms; the same helper both expands the ring before
        // recording and collapses it afterwards.
        val animCenterX = ValueAnimator.ofFloat(startX, endX)
        val animCenterY = ValueAnimator.ofFloat(startY, endY)
        animCenterX.addUpdateListener { anim -> focusX.floatValue = anim.animatedValue as Float }
        animCenterY.addUpdateListener { anim -> focusY.floatValue = anim.animatedValue as Float }
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animCenterX, animCenterY)
        animatorSet.duration = 100
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Only state 2 leads to recording; any other state at the end, including a release
                // that reset it to 0, ends at 0.
                if (captureState == 2) {
                    captureState = 3
                    startRecording()
                } else {
                    captureState = 0
                }
            }
        })
        animatorSet.start()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun switchCamera() {
        // Switching is ignored during recording, because unbinding would cut off the active
        // recording.
        if (captureState == 3) {
            return
        }
        // Going back to the rear camera happens without a check; going to the front camera happens
        // only if the provider reports one.
        if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
            unbindCamera()
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            bindCamera()
            isBackCamera.value = true
        } else if (cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA)) {
            unbindCamera()
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
            bindCamera()
            isBackCamera.value = false
        }
    }

    private fun takePhoto() {
        // 创建带时间戳的输出文件，存储取景器映像。
        photoFile = StorageUtils.createCameraImageFile(System.currentTimeMillis().toString(), "jpg")
        // 创建输出选项对象，其中包含文件+元数据
        val outputFileOptions = ImageCapture.Metadata().apply {
            // Front camera stills are flagged as horizontally reversed, so the saved JPEG matches
            // the mirrored preview.
            isReversedHorizontal = cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA
        }.let {
            ImageCapture.OutputFileOptions.Builder(photoFile!!)
                .setMetadata(it)
                .build()
        }

        targetRotation = imageCapture.targetRotation

        // 图片捕获后设置图像捕获监听器
        imageCapture.takePicture(
            outputFileOptions, ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                // A failed capture is only logged, so no result is shown and the shutter stays
                // available.
                override fun onError(exception: ImageCaptureException) {
                    Logger2.log(exception.toString())
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val file = photoFile
                    // The result buttons appear only if the JPEG actually exists on disk.
                    if (file != null && file.exists()) {
                        // 显示拍摄的图像
                        showPhotoResult.value = true

                        // 展开取消和确认按钮
                        animatePreviewOffset(focusAnchorRadius)
                    }
                }
            })
    }

    @SuppressLint("ClickableViewAccessibility")
    internal fun bindCamera() {
        // Binds preview, imageCapture and videoCapture together to this activity's lifecycle for
        // the selected camera, which is why switchCamera unbinds everything first.
        val camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, videoCapture)

        cameraInfo = camera.cameraInfo
        cameraControl = camera.cameraControl

        // The ratios come from the zoom state's value at bind time and fall back to 1f, which
        // gives no zoom range, when that value is null.
        zoomState = cameraInfo!!.zoomState
        minZoomRatio = zoomState?.value?.minZoomRatio ?: 1f
        maxZoomRatio = zoomState?.value?.maxZoomRatio ?: 1f

        // 启动方向监听器
        orientationListener.enable()
    }

    internal fun unbindCamera() {
        // Stopping orientation updates before unbindAll pairs with the enable at the end of
        // bindCamera, so the listener runs only while a camera is bound.
        orientationListener.disable()
        cameraProvider.unbindAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView?.stopPlayback()
    }

    /**
     * Permissions are checked on every start, so a permission revoked while the screen was in the
     * background is requested again.
     */
    override fun onStart() {
        super.onStart()
        // 检查权限
        checkPermissions()
        if (showVideoResult.value) {
            videoView?.start()
        }
    }

    override fun onStop() {
        super.onStop()
        // 停止录制视频
        recording?.stop()
        if (showVideoResult.value) {
            videoView?.pause()
        }
    }

    private fun checkPermissions() {
        // 检查权限
        val deniedPermissions = XXPermissions.getDenied(
            context, Permission.CAMERA, Permission.RECORD_AUDIO
        )
        // When both CAMERA and RECORD_AUDIO are already granted, no request is made and the flag
        // is set at once.
        if (deniedPermissions.isEmpty()) {
            permissionGranted.value = true
            return
        }
        // 申请缺少的权限
        XXPermissions.with(context)
            .permission(deniedPermissions)
            .interceptor(PermissionInterceptor(this))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    // A partial grant leaves permissionGranted false, since only allGranted is
                    // stored.
                    permissionGranted.value = allGranted
                }

                override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    // Denial shows the app's dialog, and its callback closes the screen.
                    AppUtils.showPermissionDeniedDialog(context, permissions, -1) { _ -> finish() }
                }
            })
    }

    private fun confirmPhoto() {
        if (photoFile != null && photoFile!!.exists()) {
            StorageUtils.scanMediaFile(context, Uri.fromFile(photoFile))
            // Type 1 is used for photos; onStart hides the result as soon as compression begins,
            // and onSuccess returns both the original and compressed paths with mimeType 1 and
            // closes the screen.
            Compressor.get().compress(context, 1, photoFile!!.absolutePath, object : Compressor.Callback {
                override fun onSuccess(compressPath: String) {
                    val i = Intent()
                    i.putExtra("mimeType", 1)
                    i.putExtra("originalOutput", photoFile!!.absolutePath)
                    i.putExtra("compressOutput", compressPath)
                    setResult(RESULT_OK, i)
                    finish()
                }

                override fun onStart() {
                    controlsVisible.value = true
                    showPhotoResult.value = false
                }
            })
        } else {
            // If the file has disappeared, the result view is closed as in a retake.
            discardPhoto()
        }
    }

    /**
     * Restores the shutter controls and deletes the saved JPEG; photoFile keeps pointing at the
     * deleted file until the next photo.
     */
    private fun discardPhoto() {
        controlsVisible.value = true
        showPhotoResult.value = false
        val deleted = photoFile?.delete()
        StringBuilder().append("删除照片: ").append(videoFile?.name).append(": ").append(deleted)
    }

    private fun confirmVideo() {
        // The clip is registered with the media scanner before compression, and playback is paused
        // while the non-cancellable progress dialog, capped at 100, is shown.
        if (videoFile != null && videoFile!!.exists()) {
            StorageUtils.scanMediaFile(context, Uri.fromFile(videoFile))
            videoView?.pause()
            // 压缩视频
            val progressDialog = KProgressHUD.create(context, KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel(getString(R.string.find_chat_exporting))
                .setCancellable(false)
                .setMaxProgress(100)
                .show()
            compressing.value = true
            // Type 2 is used for video; the rest of the flow, including the result Intent, is
            // handled by VideoCompressCallback, which gets the dialog and this activity.
            Compressor.get().compress(context, 2, videoFile!!.absolutePath, VideoCompressCallback(progressDialog, this))
        } else {
            discardVideo()
        }
    }

    /**
     * Internal and also called from stopRecording to drop clips below minRecordMillis; it deletes
     * the file and restores the shutter controls.
     */
    internal fun discardVideo() {
        controlsVisible.value = true
        showVideoResult.value = false
        val deleted = videoFile?.delete()
        StringBuilder().append("删除视频: ").append(videoFile?.name).append(": ").append(deleted)
    }

    /**
     * Animates the inner circle radius over 50 ms; the companion exposes it as startScaleAnimation
     * for press feedback.
     */
    private fun animateFocusY(from: Float, to: Float) {
        val animator = ValueAnimator.ofFloat(from, to)
        animator.duration = 50
        animator.addUpdateListener {
            focusY.floatValue = it.animatedValue as Float
        }
        animator.start()
    }
}
