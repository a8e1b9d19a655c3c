/*
 * Reads camera preview frames, crops each one to the part under the viewfinder (rotated 90°), and
 * runs text recognition on it. Only a 20-digit line that passes confidence, height, width and
 * position checks is cut out and reported as a RecognitionResult. Reporting a result closes the
 * recognizer, stops analysis and the camera, and shows a dialog; confirming the dialog restarts
 * both. The crop rectangle is held in IntRefs that the first usable frame fills, and the
 * recognizer and pending task are read and replaced only under a lock on the activity. onStart
 * checks the camera permission and starts the camera each time.
 */
package com.solrerel.voice.module.help

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.core.ImageProxy
import androidx.core.util.TypedValueCompat
import com.google.mlkit.vision.text.TextRecognizer
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.king.camera.scan.AnalyzeResult
import com.king.camera.scan.BaseCameraScan
import com.king.camera.scan.FrameMetadata
import com.king.camera.scan.analyze.Analyzer
import com.king.camera.scan.config.AdaptiveCameraConfig
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.databinding.ActivityPhotoRecognizerBinding
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.util.IndexStore
import com.solrerel.voice.view.DialogIOSAlert
import kotlin.jvm.internal.Ref
import com.king.camera.scan.util.LogUtils
import unnamed.k40
import unnamed.lm4
import unnamed.rl4
import unnamed.tj4
import unnamed.yz1

/**
 * 图像识别页
 */
class PhotoRecognizerActivity : BaseActivity() {

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, PhotoRecognizerActivity::class.java))
        }
    }

    /**
     * 识别结果
     */
    class RecognitionResult(private val image: Bitmap, result: Any) : AnalyzeResult<Any>(ByteArray(0), 0, FrameMetadata(0, 0, 0), result) {
        /**
         * Returns the bitmap given to the constructor, so onScanResult can show the cropped line
         * image.
         */
        override fun getBitmap(): Bitmap = image
    }

    private val binding: ActivityPhotoRecognizerBinding by lazy { ActivityPhotoRecognizerBinding.inflate(layoutInflater) }

    private var cameraScanner: BaseCameraScan<Any>? = null
    private var textRecognizer: TextRecognizer? = null
    private var recognitionTask: tj4? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(binding.root)
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        textRecognizer?.close()
        cameraScanner?.release()
    }

    override fun onStart() {
        super.onStart()
        checkCameraPermission()
    }

    fun setupViews() {
        // Sizes the status-bar spacer from the stored height, which defaults to 1.
        binding.vStatusBar.setHeight(IndexStore.getInstance().getInt("keyStatusBarHeight", 1))

        binding.btnClose.setOnClickListener(this::onBackClick)

        // 扫描框在相机帧中对应区域的左上角坐标
        val startX = Ref.IntRef()
        // These IntRefs start at 0 and are shared by every analyzer call, so the crop area is
        // computed once and then reused.
        val startY = Ref.IntRef()
        // 扫描框在相机帧中对应区域的宽和高
        val cropWidth = Ref.IntRef()
        val cropHeight = Ref.IntRef()
        // One dp in pixels; the filters in extractCardNumber scale their thresholds by this value.
        val offsetPx = TypedValueCompat.dpToPx(1f, resources.displayMetrics)
        cameraScanner = BaseCameraScan<Any>(this, binding.previewView).also {
            it.setPlayBeep(true)
                .setVibrate(true)
                .setCameraConfig(AdaptiveCameraConfig(context))
                .setNeedTouchZoom(true)
                .setAnalyzer { imageProxy, listener ->
                    analyzeFrame(startX, startY, cropWidth, cropHeight, offsetPx, imageProxy, listener)
                }
                .setOnScanResultCallback { result -> onScanResult(result) }
        }
    }

    private fun analyzeFrame(
        startX: Ref.IntRef,
        startY: Ref.IntRef,
        cropWidth: Ref.IntRef,
        cropHeight: Ref.IntRef,
        offsetPx: Float,
        imageProxy: ImageProxy,
        listener: Analyzer.OnAnalyzeListener<Any>,
    ) {
        // 第一幀:初始化检测区域信息
        binding.viewfinderView.frameRect?.let { scanRect ->
            if (cropWidth.element <= 0 || cropHeight.element <= 0) {
                val rect = Rect()
                binding.previewView.getLocalVisibleRect(rect)
                val previewHeight = imageProxy.height
                val previewWidth = imageProxy.width
                val viewHeight = rect.height()

                // 相机帧旋转90°后按预览高度缩放得到的宽度
                val scaledWidth = viewHeight * (previewHeight * 1f / previewWidth)
                val w = (scaledWidth - rect.width()) / 2

                // Maps the viewfinder rect from view to frame coordinates. Example: a view of
                // 1080×1920 and a frame 1920 wide and 1080 high give scaledWidth 1080 and w 0. A
                // scanRect with top 600, left 100, height 200 and width 880 then gives startX 600,
                // startY 100, cropWidth 200 and cropHeight 880.
                startX.element = (scanRect.top * 1f / rect.height() * previewWidth).toInt()
                startY.element = ((scanRect.left + w) * 1f / scaledWidth * previewHeight).toInt()
                cropWidth.element = (scanRect.height() * 1f / rect.height() * previewWidth).toInt()
                cropHeight.element = (scanRect.width() * 1f / scaledWidth * previewHeight).toInt()
            }
        }

        // 裁剪预览中的图像数据
        var frame: Bitmap = imageProxy.toBitmap()
        // If the crop area is not set yet, the whole frame is recognized.
        if (startX.element >= 0 && startY.element >= 0 && cropHeight.element > 0 && cropWidth.element > 0) {
            val matrix = Matrix().apply {
                setRotate(90f)
            }
            frame = Bitmap.createBitmap(
                frame,
                startX.element,
                startY.element,
                cropWidth.element,
                cropHeight.element,
                matrix,
                false
            )
        }

        //识别
        synchronized(this) {
            // Creates the recognizer again when needed, because onScanResult closes it and sets it
            // to null.
            if (textRecognizer == null) {
                textRecognizer = lm4.a(k40.a().a())
            }
            // If a task exists and i() returns false, this frame is dropped, so no second
            // recognition is started in that case.
            if (recognitionTask?.i() == false) {
                return
            }
            // The success and failure listeners are tied to this activity.
            recognitionTask = textRecognizer!!.q(yz1.a(frame, 0))
                .e(this) { recognized -> extractCardNumber(offsetPx, cropWidth, cropHeight, frame, listener, recognized) }
                .d(this) { e -> onRecognizeError(e) }
        }
    }

    private fun extractCardNumber(
        offsetPx: Float,
        cropWidth: Ref.IntRef,
        cropHeight: Ref.IntRef,
        frame: Bitmap,
        listener: Analyzer.OnAnalyzeListener<Any>,
        recognized: rl4
    ) {
        var bitmap = frame
        // return@forEach leaves only the inner block lambda, so a rejected block skips just that
        // block and the loop goes on to the next one.
        recognized.a().forEach {
            it.d().forEach { block ->
                block.e()
                block.d()
                val text = block.e().replace(" ", "")
                // A block is accepted only when its text, with spaces removed, is exactly 20
                // digits and d() is at least 0.8. A block with no bounding rect is skipped.
                if (TextUtils.isDigitsOnly(text) && text.length == 20 && block.d() >= 0.8f) {
                    val rect = block.a() ?: return@forEach
                    //符号区域高度超过20dp为误识别
                    if (rect.height() > 20 * offsetPx) {
                        return@forEach
                    }
                    // 裁剪时旋转了90°,图像宽度对应cropHeight,高度对应cropWidth
                    // 识别区域的宽度明显小于图像宽度时忽略
                    if (rect.width() < cropHeight.element - 60 * offsetPx) {
                        return@forEach
                    }
                    // 识别区域底部未靠近图像底部时忽略
                    if (rect.bottom < cropWidth.element - 20 * offsetPx) {
                        return@forEach
                    }

                    // 截图
                    val extension = (2 * offsetPx).toInt()
                    bitmap =
                        Bitmap.createBitmap(bitmap,
                            if (rect.left - extension > 0) {
                                rect.left - extension
                            } else {
                                rect.left
                            },
                            rect.top,
                            if (rect.right + extension > bitmap.width) {
                                bitmap.width - rect.left
                            } else {
                                rect.width() + extension
                            },
                            if (rect.bottom > bitmap.height) {
                                bitmap.height - rect.top
                            } else {
                                rect.height()
                            }
                        )
                    // Reports the original text with its spaces, not the stripped digits. A second
                    // matching block is cut from the bitmap already cropped here.
                    listener.onSuccess(RecognitionResult(bitmap, block.e()))
                }
            }
        }
    }

    private fun onRecognizeError(exception: Exception) {
        // Recognition failures are only logged, and analysis goes on with later frames.
        LogUtils.w(exception.message)
    }

    private fun onScanResult(result: AnalyzeResult<Any>) {
        // Locks on the same monitor as analyzeFrame so the recognizer is not closed while it is
        // being read there.
        synchronized(this) {
            textRecognizer?.close()
            textRecognizer = null
        }
        cameraScanner?.setAnalyzeImage(false)
        cameraScanner?.stopCamera()
        // Only a RecognitionResult opens the dialog, and its result is cast to String.
        if (result is RecognitionResult) {
            showResultDialog(result.bitmap, result.result as String)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun checkCameraPermission() {
        // Runs on every onStart, so returning to the screen restarts the camera when the
        // permission is already granted.
        if (XXPermissions.isGrantedPermissions(context, Manifest.permission.CAMERA)) {
            cameraScanner?.startCamera()
            return
        }
        XXPermissions.with(context)
            .permission(*arrayOf(Manifest.permission.CAMERA))
            .interceptor(PermissionInterceptor(this))
            .request(object : OnPermissionCallback {
                override fun onDenied(permissions: List<String?>, doNotAskAgain: Boolean) {
                    // On denial a dialog is shown, and its callback closes this screen.
                    AppUtils.showPermissionDeniedDialog(context, permissions, -1) { finish() }
                }

                override fun onGranted(permissions: List<String?>, allGranted: Boolean) {
                    // Starts the camera only when the CAMERA request is fully granted.
                    if (allGranted) {
                        cameraScanner?.startCamera()
                    }
                }
            })
    }

    private fun showResultDialog(bitmap: Bitmap, text: String) {
        val paddingPx = TypedValueCompat.dpToPx(10f, resources.displayMetrics).toInt()
        val v = LinearLayout(context)
        v.orientation = LinearLayout.VERTICAL
        v.setPaddingRelative(paddingPx, paddingPx, paddingPx, paddingPx)
        val imageView = AppCompatImageView(context)
        // The image row is 30 dp tall, three times the 10 dp padding.
        imageView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, paddingPx * 3
        )
        imageView.setImageBitmap(bitmap)
        v.addView(imageView)
        val textView = AppCompatTextView(context)
        textView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).also {
            it.topMargin = paddingPx
        }
        textView.gravity = Gravity.CENTER
        textView.setTextSize(18f)
        textView.text = text
        textView.setTextIsSelectable(true)
        v.addView(textView)
        DialogIOSAlert(context)
            .setTitleText("识别结果")
            .setCustomContentView(v)
            .setPositiveButton(getString(R.string.common_confirm)) {
                // Restarts the camera and analysis that onScanResult stopped; the recognizer is
                // created again on the next analyzed frame.
                cameraScanner?.startCamera()
                cameraScanner?.setAnalyzeImage(true)
            }
            .showDialog()
    }
}
