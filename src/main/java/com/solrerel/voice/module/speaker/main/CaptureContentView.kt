/*
 * Builds the Compose screen of a capture activity: a CameraX PreviewView hosted through
 * AndroidView, a focus indicator, a close button and tips text over it, then either the captured
 * photo loaded with Coil or the recorded video looped in a VideoView, and the capture button at
 * the bottom. The state it reads and writes lives on the activity, such as the photo and video
 * result flags, focus visibility and scale, the result files and the preview size. Views created
 * in the companion helpers are stored back on the activity, and the preview's update callback
 * binds or unbinds the camera as result flags change. The preview size is recomputed at the top of
 * every composition, before the view factories read it for their layout height.
 */
package com.solrerel.voice.module.speaker.main

import android.content.Context
import android.media.MediaPlayer
import android.view.ViewGroup
import android.widget.VideoView
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import com.solrerel.voice.R

/**
 * Holds the activity and builds its UI; composeContent runs inside with(activity), so bare names
 * such as aspectRatio, photoFile and videoView resolve to the activity's members.
 */
internal class CaptureContentView(
    private val activity: CaptureActivity,
) {

    @Composable
    fun composeContent(paddingValues: PaddingValues) = with(activity) {
        val widthDp = LocalConfiguration.current.screenWidthDp
        // Converts the screen width from dp to pixels, so 360dp at density 3 gives 1080 px;
        // previewHeight then scales that by aspectRatio, giving 1620 px for a ratio of 1.5.
        previewWidth = with(LocalDensity.current) { widthDp.dp.toPx() }.toInt()
        previewHeight = (previewWidth * aspectRatio).toInt()

        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxWidth(1.0f)
                .fillMaxHeight(1.0f),
            contentAlignment = Alignment.TopStart
        ) {
            val localContext = LocalContext.current
            // remember keeps the activity's own state objects, so reading .value below subscribes
            // this composition to the activity's photo and video result flags.
            val showPreview = remember { showPhotoResult }
            val showCaptureFrame = remember { showVideoResult }
            val captureRectOffset = remember { mutableStateOf(Offset.Zero) }
            val bottomMarginPx = remember { mutableFloatStateOf(0f) }
            // Starts true and is rewritten on every pass at the video branch below, so the preview
            // is still composed on the pass where the video frame first appears and is dropped on
            // the next. While a photo is shown the flag stays true, so the PreviewView stays
            // composed under the image.
            val isPlayVideo = remember { mutableStateOf(true) }
            // The camera preview stays until a captured picture or video has taken over the screen
            if (isPlayVideo.value || (!showPreview.value && !showCaptureFrame.value)) {

                // The factory is remembered per activity and context, so the PreviewView is built
                // once; it is built with the composition's local context, not the context
                // AndroidView passes in.
                AndroidView(
                    factory = remember(activity, localContext) {
                        { context: Context -> createPreviewView(activity, localContext, context) }
                    },
                    modifier = Modifier
                        .pointerInput(key1 = "transform") { PinchZoomHandler(activity) }
                        .pointerInput(key1 = "tap") { TapFocusHandler(activity, captureRectOffset) },
                    update = remember(activity) {
                        { previewView: PreviewView ->
                            updatePreview(activity, showPreview, showCaptureFrame, previewView)
                        }
                    }
                )
            }
            if (focusVisible.value) {
                // The offset lambda is evaluated at placement, so a new tap point moves the
                // indicator without rebuilding the modifier chain.
                Modifier
                    .align(Alignment.TopStart)
                    .size(100.dp)
                    .offset {
                        computeTapOffset(captureRectOffset, this)
                    }
                    .then(Modifier.scale(focusScale.floatValue))
                    .let {
                        FocusView(it)
                    }
            }
            // The close button and tips appear only while no photo or video result is shown and
            // the activity's controls flag is set.
            val isShowingMedia = showPreview.value || showCaptureFrame.value
            if (!isShowingMedia && controlsVisible.value) {
                IconButton(
                    onClick = remember(activity) { { closeActivity(activity) } },
                    modifier = Modifier.padding(start = 8.dp, top = 32.dp),
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = null,
                    )
                }
                Text(
                    text = stringResource(id = R.string.capture_tips),
                    modifier = Modifier
                        .fillMaxWidth(1.0f)
                        .align(Alignment.BottomCenter)
                        .padding(bottom = (widthDp / 5 + 128).dp)
                        .offset {
                            computeBottomOffset(activity, bottomMarginPx, this)
                        },
                    color = Color.White,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }
            if (showPreview.value) {
                // Starts transparent and turns black once Coil reports success, so the
                // still-composed preview shows through until the photo has loaded.
                val bgColor = remember { mutableStateOf(Color.Transparent) }
                val picturePreview = photoFile
                val imagePainter = rememberAsyncImagePainter(
                    picturePreview,
                    onSuccess = remember {
                        { _: AsyncImagePainter.State.Success ->
                            setColorValue(bgColor, Color.Black)
                        }
                    }
                )
                // ratioType 0 or 2 pins the content to the top, matching where the preview sits;
                // any other value centers it.
                val alignment = if (ratioType == 0 || ratioType == 2) {
                    Alignment.TopCenter
                } else {
                    Alignment.Center
                }
                Image(
                    painter = imagePainter,
                    contentDescription = "previewPicture",
                    modifier = Modifier
                        .fillMaxSize(1.0f)
                        .background(getColorValue(bgColor)),
                    alignment = alignment
                )
            }
            if (showCaptureFrame.value) {
                Box(
                    Modifier
                        .fillMaxSize(1.0f)
                        .background(Color.Black),
                    contentAlignment = Alignment.TopStart
                ) {
                    val alignment = if (ratioType == 0 || ratioType == 2) {
                        Alignment.TopCenter
                    } else {
                        Alignment.Center
                    }
                    AndroidView(
                        factory = remember(activity, localContext) {
                            { context: Context -> createVideoView(activity, localContext, context) }
                        },
                        modifier = Modifier
                            .align(alignment),
                        update = remember(activity) { { view: VideoView -> setupVideoView(activity, view) } }
                    )
                }
                storeVideoFlag(isPlayVideo, false)
            } else {
                // Stops any playback whenever the video frame is not shown; videoView is null
                // until the first VideoView has been created.
                val videoView = videoView
                videoView?.stopPlayback()
                storeVideoFlag(isPlayVideo, true)
            }

            // The capture button reports its top edge in window coordinates into bottomMarginPx,
            // which the tips offset compares with previewHeight.
            Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 64.dp)
                .onGloballyPositioned(remember {
                    { coordinates: LayoutCoordinates -> updateTopOffset(bottomMarginPx, coordinates) }
                })
                .let {
                    CaptureButton(it)
                }
        }
    }

    private companion object {

        /**
         * FILL_CENTER scales the camera frames to fill the view and crops the overflow; the height
         * is fixed to previewHeight rather than the full screen. The surface provider is set here,
         * before the first update call can bind the camera.
         */
        fun createPreviewView(
            activity: CaptureActivity,
            localContext: Context,
            context: Context
        ): PreviewView {
            return PreviewView(localContext).apply {
                scaleType = PreviewView.ScaleType.FILL_CENTER
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.previewHeight
                )
                activity.mPreviewView = this
                activity.preview.setSurfaceProvider(activity.mPreviewView.surfaceProvider)
            }
        }

        /**
         * Unbinds the camera while a photo or video result is shown; otherwise binds only once
         * permission is granted, and does nothing when permission is missing.
         */
        fun updatePreview(
            activity: CaptureActivity,
            showPreview: MutableState<Boolean>,
            showCaptureFrame: MutableState<Boolean>,
            previewView: PreviewView
        ) {
            if (showPreview.value || showCaptureFrame.value) {
                activity.unbindCamera()
            } else if (activity.permissionGranted.value) {
                activity.bindCamera()
            }
        }

        // Centers the 100dp focus indicator on the tapped point
        fun computeTapOffset(captureRectOffset: MutableState<Offset>, density: Density): IntOffset {
            // With a tap at (540, 900) px and density 3, 50dp is 150 px, giving an offset of (390,
            // 750), so the 300 px box spans 390 to 690 horizontally.
            return IntOffset(
                captureRectOffset.value.x.toInt() - with(density) {
                    50f.dp.toPx().toInt()
                },
                captureRectOffset.value.y.toInt() - with(density) { 50f.dp.toPx().toInt() }
            )
        }

        fun closeActivity(activity: CaptureActivity) {
            activity.finish()
        }

        // Moves the tips up when the capture bar would overlap the preview area
        fun computeBottomOffset(
            activity: CaptureActivity,
            bottomMarginPx: MutableFloatState,
            density: Density
        ): IntOffset {
            // With previewHeight 1620 and the button top at 1700, y is 1620 - 1700 = -80, lifting
            // the tips 80 px; with the top at 1500 the offset stays 0.
            return IntOffset(
                x = 0,
                y = if (bottomMarginPx.floatValue > activity.previewHeight) {
                    (activity.previewHeight - bottomMarginPx.floatValue).toInt()
                } else {
                    0
                }
            )
        }

        fun getColorValue(bgColor: MutableState<Color>): Color {
            return bgColor.value
        }

        fun setColorValue(bgColor: MutableState<Color>, color: Color) {
            bgColor.value = color
        }

        /**
         * Stores only the top of the bounds; the other edges are not used.
         */
        fun updateTopOffset(bottomMarginPx: MutableFloatState, it: LayoutCoordinates) {
            storeFloatValue(bottomMarginPx, it.boundsInWindow().top)
        }

        fun storeFloatValue(bottomMarginPx: MutableFloatState, value: Float) {
            bottomMarginPx.floatValue = value
        }

        /**
         * setZOrderMediaOverlay places this view's surface above the preview's surface in the
         * window. The path comes from videoFile, and the !! throws if it is null. Playback
         * restarts from that path on each update call.
         */
        fun setupVideoView(activity: CaptureActivity, it: VideoView) {
            it.setZOrderMediaOverlay(true)
            it.setVideoPath(activity.videoFile!!.absolutePath)
            it.start()
        }

        fun createVideoView(activity: CaptureActivity, localContext: Context, context: Context): VideoView {
            return VideoView(localContext).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.previewHeight
                )
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own after the activity discards the video.
                setOnErrorListener { mp, what, extra ->
                    activity.discardVideo()
                    return@setOnErrorListener true
                }
                // Loops the recorded video
                setOnCompletionListener(MediaPlayer.OnCompletionListener {
                    // Restarts through activity.videoView, which is this same view once it is
                    // stored below.
                    activity.videoView?.start()
                })
                activity.videoView = this
            }
        }

        fun storeVideoFlag(isPlayVideo: MutableState<Boolean>, value: Boolean) {
            isPlayVideo.value = value
        }
    }
}
