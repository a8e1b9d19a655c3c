/*
 * Lets the user write text and pick up to spanCount images, then sends them as chat messages to
 * each SOS contact when the account's SOS setting is on. The send button runs sendToSosContacts on
 * a worker thread and finishes the screen. Text goes straight through sendMessage. Each image goes
 * through Compressor, whose CompressCallback calls sendCompressedFile and then sendMediaFile,
 * which stores the message, uploads the file with QiNiuUploader and sends the returned URL. Every
 * message is saved to chatDao before any network work, and SendTask splits the payload into
 * 400-byte parts and records the final status by session id. PhotoAdapter holds the chosen media
 * and shows a trailing add tile while fewer than spanCount items are chosen.
 */
package com.solrerel.voice.module.sos

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnCallbackListener
import com.luck.picture.lib.interfaces.OnPermissionsInterceptListener
import com.luck.picture.lib.interfaces.OnRequestPermissionListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.permissions.PermissionChecker
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.base.LViewHolder
import com.solrerel.voice.databinding.ActivityGraphicEditingBinding
import com.solrerel.voice.entity.EvdenexMsgBean
import com.solrerel.voice.entity.RecentChatBean
import com.solrerel.voice.model.db.DBManager
import com.solrerel.voice.network.NetWorkerService
import com.solrerel.voice.network.Payload.EvdenexMsg
import com.solrerel.voice.network.Payload.EvdenexMsg.PayloadType
import com.solrerel.voice.util.Compressor
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.util.CommonUtils
import com.solrerel.voice.view.DialogIOSAlert
import com.solrerel.voice.view.NavView
import net.evdenex.imui.msglist.commons.models.IMessage.MessageStatus
import net.evdenex.imui.msglist.commons.models.IMessage.MessageType
import com.google.protobuf.ByteString
import unnamed.ByteUtils
import unnamed.DisplayUtil
import unnamed.EditMediaInterceptFactory
import unnamed.ImageEngineFactory
import unnamed.GlideImageLoader
import unnamed.PictureUiStyleFactory
import unnamed.QiNiuUploader
import unnamed.SessionIdGenerator
import java.nio.charset.StandardCharsets
import java.util.Arrays
import kotlin.concurrent.thread

/**
 * The intent's type extra selects behaviour, and only type 1, which launch sets, makes the send
 * button send anything.
 */
class GraphicEditingActivity : BaseSwipeBackActivity() {
    private val binding by lazy { newInstanceBinding() }
    /**
     * Read from the intent on first use; it defaults to 0 when the extra is missing, and in that
     * case onSendClick does nothing.
     */
    private val type by lazy { intent.getIntExtra("extra_key_type", 0) }
    private val dbManager by lazy { newInstanceDbManager() }
    private val adapter by lazy { newInstanceAdapter() }
    /**
     * Used both as the number of grid columns and as the cap on selected media: the add tile hides
     * and the picker limit drops to zero once this many items are chosen.
     */
    private val spanCount = 3

    private fun newInstanceDbManager(): DBManager {
        return DBManager(context)
    }

    private fun newInstanceAdapter(): PhotoAdapter {
        return PhotoAdapter()
    }

    private fun newInstanceBinding(): ActivityGraphicEditingBinding {
        return ActivityGraphicEditingBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lazy, so the layout is inflated here on first access, before initView
        // attaches listeners to its views.
        setContentView(binding.root)
        initView()
        initData()
    }

    override fun initData() {}

    override fun initView() {
        binding.navView.setOnNavListener { onNavClick(it) }
        binding.commitText.setOnClickListener { view -> onSendClick(view) }
        // Every text change re-evaluates whether the send button is enabled.
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                refreshSendState()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        binding.picturesList.layoutManager = GridLayoutManager(context, spanCount)

        binding.picturesList.adapter = adapter
    }

    private fun onNavClick(navBtn: NavView.NavButton) {
        when (navBtn) {
            NavView.NavButton.LeftBtnIcon -> {
                finish()
            }

            else -> {}
        }
    }

    private fun onSendClick(view: View) {
        // Only type 1 sends; a click is ignored for any other type.
        if (type == 1) {
            sendAndFinish()
        }
    }

    /**
     * The sends write to the database and sleep between parts, so they run on a worker thread;
     * finish() is called at once without waiting for them.
     */
    fun sendAndFinish() {
        thread { sendToSosContacts() }
        finish()
    }

    private fun sendToSosContacts() {
        // Text and media are read once, before the contact loop, so every contact receives the
        // same content.
        val text = binding.editText.text.toString()
        val medias = adapter.data
        val account = EvdenexIMApp.getInstance().accountOrDefault
        // When SOS is not opened, nothing is stored and nothing is sent.
        if (account.isSosOpened) {
            @Suppress("UNCHECKED_CAST")
            val sosContacts = CommonUtils.getSosContacts(context) as List<Long>
            // Each contact gets its own copies: one text message plus one compression and upload
            // per media item, so three images for two contacts mean six compressions.
            for (uidLong in sosContacts) {
                // Empty text skips the text message, but the media are still sent.
                if (text.isNotEmpty()) {
                    // send=true, so sendMessage both stores the text and starts a SendTask that
                    // carries it.
                    sendMessage(
                        uidLong,
                        text,
                        EvdenexMsg.PayloadType.Text,
                        MessageType.SEND_TEXT,
                        true
                    )
                }
                if (medias.isNotEmpty()) {
                    for (m in medias) {
                        // Turns the media's MIME string into the selector's integer type;
                        // sendMediaFile treats 1 as image and 2 as video and drops any other
                        // value.
                        val mimeType = PictureMimeType.getMimeType(m.mimeType)
                        // The cropped file is used when the item was cut and has a non-empty crop
                        // path; otherwise the original path is used.
                        val sendPath = if (m.isCut && !m.cutPath.isNullOrEmpty())
                            m.cutPath
                        else
                            m.path
                        // Compression reports back through CompressCallback, which passes the
                        // compressed path to sendCompressedFile.
                        Compressor.get().compress(
                            context, mimeType, sendPath, CompressCallback(
                                this,
                                uidLong,
                                sendPath,
                                mimeType
                            )
                        )
                    }
                }
            }
        }
    }

    private fun refreshSendState() {
        // Enabled when there is any text or at least one selected item; it runs from the text
        // watcher and after every add or remove in PhotoAdapter.
        val canSend = !binding.editText.text.isNullOrEmpty() || adapter.count > 0
        binding.commitText.isEnabled = canSend
    }

    /**
     * Opens the multi-select image picker; each picked item is appended through
     * PhotoAdapter.addMedia.
     */
    private fun openGallery() {
        // The selection limit is spanCount minus the items already chosen, e.g. with one chosen
        // the picker allows two more.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setSelectorUIStyle(PictureUiStyleFactory.create())
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .setImageEngine(ImageEngineFactory.create())
            .setEditMediaInterceptListener(EditMediaInterceptFactory.create())
            .setSelectionMode(SelectModeConfig.MULTIPLE)
            .isDirectReturnSingle(false)
            .isOriginalControl(false)
            .isOriginalSkipCompress(false)
            .setMaxSelectNum(spanCount - adapter.count)
            .setPermissionsInterceptListener(object : OnPermissionsInterceptListener {
                // Asks the system for the permissions and hands the outcome to call through
                // PermissionCallback.
                private fun requestPermissions(
                    fragment: Fragment,
                    permissionArray: Array<String>?,
                    call: OnRequestPermissionListener,
                ) {
                    PermissionChecker.getInstance().requestPermissions(
                        fragment,
                        permissionArray,
                        PermissionCallback(call, permissionArray)
                    )
                }

                override fun hasPermissions(
                    fragment: Fragment,
                    permissionArray: Array<String>?,
                ): Boolean {
                    return PermissionChecker.checkSelfPermission(fragment.context, permissionArray)
                }

                override fun requestPermission(
                    fragment: Fragment,
                    permission: Array<String>?,
                    call: OnRequestPermissionListener,
                ) {
                    // If the permissions are already granted, success is reported without showing
                    // any dialog.
                    if (hasPermissions(fragment, permission)) {
                        call.onCall(permission, true)
                    } else {
                        // The explanation text depends on whether the camera permission is among
                        // those requested; any other set gets the album text.
                        val permId =
                            if ((permission.contentToString().contains("android.permission.CAMERA")))
                                R.string.capture_request_permission_tips
                            else R.string.photo_album_request_permission_tips
                        val tip: String = getString(permId)

                        // The positive button is the only path here that goes on to the system
                        // permission request.
                        val dialog = DialogIOSAlert(fragment.context)
                        dialog.setTitleText(getString(R.string.str_request_permission_title_txt))
                            .setMessageText(tip)
                            .setPositiveButtonTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorPrimary
                                )
                            )
                            .setNegativeButton(getString(R.string.common_cancel), null)
                            .setPositiveButton(getString(R.string.common_confirm)
                            ) { _ -> requestPermissions(fragment, permission, call) }.showDialog()
                    }
                }
            })
            .setPermissionDeniedListener { fragment, permissionArray, requestCode, call ->
                handlePermissionDenied(fragment, permissionArray, requestCode, call)
            }
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Items are added one at a time so the adapter updates positions and the add tile
                // for each item.
                override fun onResult(result: ArrayList<LocalMedia>) {
                    for (value in result) {
                        adapter.addMedia(value)
                    }
                }

                override fun onCancel() {
                }

            })

    }

    /**
     * Stores the message with the local file path as its text, uploads the file, and only after a
     * successful upload sends the remote URL.
     */
    private fun sendMediaFile(uidLong: Long, sourcePath: String, path: String, mimeType: Int) {
        val payloadtype: PayloadType
        val createMessageId: MessageType
        // mimeType 1 becomes a picture message and 2 a video message; any other value returns
        // before anything is stored.
        when (mimeType) {
            1 -> {
                createMessageId = MessageType.SEND_IMAGE
                payloadtype = PayloadType.Picture
            }

            2 -> {
                payloadtype = PayloadType.Video
                createMessageId = MessageType.SEND_VIDEO
            }

            else -> {
                return
            }
        }
        // send=false stores the message without sending it, because the payload must be the
        // uploaded URL. The returned array holds the session id at index 0 and the builder at
        // index 1.
        val message = sendMessage(uidLong, path, payloadtype, createMessageId, false)
        val sessionId = message[0] as String
        val builder = message[1] as EvdenexMsg.Builder
        dbManager.chatDao.updateText(sessionId, path)
        val userBean = dbManager.sessionDao.findUserByUidAndFriendFlag(uidLong, false)
        // A contact whose friend state is not 1, or whose isBlack2User flag is set, gets no
        // upload; sendMessage has already stored the message as SEND_FAILED in that case.
        if (userBean != null && (userBean.userFriend.state != 1 || userBean.userFriend.isBlack2User)) return
        // The first 16 characters of the session id form the upload key, so the id must have at
        // least 16 characters.
        val key = sessionId.substring(0, 16)
        QiNiuUploader.getInstance().uploadWithKey(
            context,
            path,
            key,
            mimeType,
            object : QiNiuUploader.UploadCallback {
                override fun onProgress(progress: Double) {
                }

                // The stored text is replaced by the remote URL, and SendTask transmits that URL
                // using the builder prepared by sendMessage.
                override fun onSuccess(result: QiNiuUploader.UploadResult) {
                    val attUrl = result.url
                    dbManager.chatDao.updateText(sessionId, attUrl)
                    val sendTask = SendTask(attUrl, sessionId, builder)
                    Thread(sendTask).start()
                }

                override fun onError(error: String?) {
                    // A failed upload marks the stored message failed, and nothing is sent.
                    dbManager.chatDao.updateMessageStatus(sessionId, MessageStatus.SEND_FAILED.ordinal)
                }
            })
    }

    /**
     * Stores one outgoing message and, if asked, sends it. It returns an array of [sessionId
     * String, EvdenexMsg.Builder] that callers cast back by index.
     */
    private fun sendMessage(
        uidLong: Long,
        text: String,
        pt: PayloadType,
        mt: MessageType,
        send: Boolean
    ): Array<Any> {
        // With no stored user, the contact counts as sendable; otherwise its state must be 1 and
        // isBlack2User must be false.
        val userBean = dbManager.sessionDao.findUserByUidAndFriendFlag(uidLong, false)
        var flag = true
        var isBlack = false
        if (userBean != null) {
            flag = userBean.userFriend.state == 1
            isBlack = userBean.userFriend.isBlack2User
        }
        // A contact that can't be sent to still gets a stored message, recorded as SEND_FAILED, so
        // it appears in the chat with a failed status.
        val messageStatus =
            if (flag && !isBlack) MessageStatus.SEND_GOING else MessageStatus.SEND_FAILED
        val ts = System.currentTimeMillis()

        val builder = EvdenexMsg.newBuilder()
        builder.setTargetId(uidLong)
        builder.setSourceId(EvdenexIMApp.getInstance().accountOrDefault.uidLong)
        builder.setTargetType(EvdenexMsg.TargetType.ToUser)
        // Each message gets fresh session id halves from a new generator value; msgId below reuses
        // the least-significant half.
        val sessionGen: SessionIdGenerator = SessionIdGenerator.generate()
        builder.setSessionIdLeast(sessionGen.leastBits)
        builder.setSessionIdMost(sessionGen.mostBits)
        builder.setTimeStamp(ts)
        builder.setPayloadType(pt)
        // buildPartial skips the required-field check, so the bean can be filled before any
        // payload is set; the same builder later carries the payload in SendTask.
        val partialMsg = builder.buildPartial()

        val netMsg = EvdenexMsgBean()
        netMsg.msgId = partialMsg.sessionIdLeast
        netMsg.targetid = partialMsg.targetId
        netMsg.sourceid = partialMsg.sourceId
        netMsg.sourcegroupid = partialMsg.sourceGroupId
        netMsg.targettype = 1
        netMsg.sessionid = partialMsg.sessionId
        netMsg.timestamp = partialMsg.timeStamp
        netMsg.payloadtype = partialMsg.payloadTypeValue
        netMsg.timestring = partialMsg.timeStamp
        netMsg.text = text
        netMsg.messagetype = mt.ordinal
        netMsg.messagestatus = messageStatus.ordinal
        // The message is saved before any network work, so later status updates by sessionid have
        // a row to change.
        dbManager.chatDao.saveMessage(netMsg)

        // Records the contact in recent chats, then broadcasts so receivers can refresh their
        // recent list.
        val rcRto = RecentChatBean(netMsg.targetid, netMsg.targettype)
        dbManager.groupDao.saveRecentChat(rcRto)

        this.sendBroadcast(Intent("net.evdenex.im.msgservice.uprecent"))

        // A send happens only when requested and the contact is sendable; text callers pass
        // send=true, while media are sent after upload.
        if (send) {
            if (flag && !isBlack) {
                val sendTask = SendTask(text, netMsg.sessionid, builder)

                Thread(sendTask).start()
            }
        }
        return arrayOf(netMsg.sessionid, builder)
    }

    /**
     * Entry point for CompressCallback; it passes its arguments unchanged to sendMediaFile.
     */
    fun sendCompressedFile(uidLong: Long, realPath: String, path: String, mimeType: Int) {
        sendMediaFile(uidLong, realPath, path, mimeType)
    }

    /**
     * Grid adapter over the selected media plus an optional trailing add tile: positions 0 to
     * size-1 are media and, while showAdd is true, position size is the add tile.
     */
    inner class PhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val addViewType = 1
        private val medias = ArrayList<LocalMedia>()
        val data: ArrayList<LocalMedia>
            get() = medias
        var showAdd: Boolean = true
        /**
         * Screen width minus 60dp, split into three square cells and computed once on first bind;
         * e.g. a 1080px width with 60dp = 180px gives 300px cells.
         */
        val itemSize: Int by lazy {
            val screenWidth = DisplayUtil.getScreenWidth(context)
            (screenWidth - DisplayUtil.dp2px(
                context,
                60f
            )) / 3
        }
        fun addMedia(localMedia: LocalMedia?) {
            if (localMedia != null) {
                medias.add(localMedia)
                // The add tile stays only while fewer than spanCount items exist.
                showAdd = medias.size < spanCount
                // While the tile is still shown, the new item sits just before it at itemCount-2.
                // Once the tile disappears, the new item takes the tile's last position, so that
                // position is changed rather than inserted; e.g. adding a third item makes
                // itemCount 3 and rebinds position 2.
                if (showAdd)
                    notifyItemInserted(itemCount - 2)
                else
                    notifyItemChanged(itemCount - 1)
                refreshSendState()
            }
        }

        val count: Int
            get() = medias.size

        /**
         * One extra slot holds the add tile while showAdd is true; with no media, that tile is the
         * only item.
         */
        override fun getItemCount(): Int {
            return medias.size + (if (showAdd) 1 else 0)
        }

        override fun getItemViewType(position: Int): Int {
            // Only the last position is the add tile, and only while showAdd is true; media rows
            // use the default view type.
            return if (showAdd && itemCount - 1 == position) {
                addViewType
            } else super.getItemViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LViewHolder {
            // Both view types share one layout, and bindItem tells them apart.
            return LViewHolder.inflate2(context, parent, R.layout.recycle_item_picture_thumbnail)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as LViewHolder, position)
        }

        fun bindItem(holder: LViewHolder, position: Int) {
            val lp = holder.itemView.layoutParams
            // Every cell is forced square at itemSize.
            lp.width = itemSize
            lp.height = itemSize
            val type = getItemViewType(position)

            if (type == addViewType) {
                holder.setViewBackgroundColor(R.id.iv_picture, Color.TRANSPARENT)
                    .setViewImageResource(
                        R.id.iv_picture,
                        R.drawable.icon_addpic_focused
                    )
                    .setViewVisibility(R.id.iv_delete, View.GONE)
                // Tapping the add tile opens the picker.
                holder.itemView.setOnClickListener { openGallery() }
            } else {
                val m = medias[position]
                holder.setViewBackgroundColor(R.id.iv_picture, Color.BLACK)
                    .setViewVisibility(R.id.iv_delete, View.VISIBLE)
                    .setViewOnClickListener(R.id.iv_delete
                    ) { _ -> removeAt(holder.absoluteAdapterPosition) }
                val path = if (m.isCut && !m.cutPath.isNullOrEmpty()) m.cutPath else m.path
                GlideImageLoader.loadImageWithPlaceholder(
                    context,
                    path,
                    R.drawable.ic_placeholder,
                    R.drawable.icon_error,
                    holder.findViewCached(R.id.iv_picture) as ImageView
                )
                // Replaces any add-tile listener left on a recycled holder, so tapping a media
                // cell does not open the picker.
                holder.itemView.setOnClickListener { }
            }
        }

        /**
         * Removes the media at position and restores the add tile if needed; e.g. with 3 items and
         * no tile, removing position 0 sets showAdd true and inserts the tile at the new last
         * position 2.
         */
        fun removeAt(position: Int) {
            val hadAdd = showAdd
            medias.removeAt(position)
            showAdd = medias.size < spanCount
            notifyItemRemoved(position)
            if (!hadAdd && showAdd) notifyItemInserted(itemCount - 1)
            // Rebinds every row from position to the end so each delete listener and thumbnail
            // matches its new position.
            notifyItemRangeChanged(position, itemCount - position)
            refreshSendState()
        }
    }

    /**
     * Sends content in 400-byte parts over NetWorkerService using the given builder, then records
     * the outcome through chatDao.
     */
    inner class SendTask(
        private val content: String,
        private val sessionId: String,
        private val builder: EvdenexMsg.Builder
    ) :
        Runnable {
        /**
         * Captured once at construction; if it is null, every run marks the message failed.
         */
        private var netService: NetWorkerService? = NetWorkerService.getInstance()

        override fun run() {
            try {
                var isSendSuccess: Boolean
                // Empty content sends nothing and leaves the stored status unchanged.
                if (content.isEmpty()) return
                if (netService == null) {
                    markFailed(sessionId)
                    return
                }
                isSendSuccess = true
                val longTag = System.currentTimeMillis()
                // Registers the session as awaiting a reply; markFailed and the final check both
                // consult this registration.
                netService?.addNoReplySessionId(sessionId)
                val bv = content.toByteArray(StandardCharsets.UTF_8)
                val length = bv.size
                "bv.length = $length"
                // The payload is split into n full 400-byte parts plus a last part of m bytes;
                // e.g. 1000 bytes gives n=2 and m=200, so parts 1 and 2 carry 400 bytes and part 3
                // carries 200.
                val n = length / 400
                val m = length % 400
                // The buffer is reused for every full part; ByteString.copyFrom copies it, so
                // refilling it does not change parts already built.
                val temp = ByteArray(400)
                var partNumber = 0
                for (i in 0 until n) {
                    Arrays.fill(temp, 0.toByte())
                    System.arraycopy(bv, i * 400, temp, 0, 400)
                    // Encodes the part in place before it is wrapped.
                    ByteUtils.encode(temp)
                    val payloadBytes = ByteString.copyFrom(temp)

                    // Part numbers start at 1 and rise by one per part.
                    builder.partNumber = ++partNumber
                    // the high bits flag the last part
                    if (m == 0 && i == n - 1) {
                        builder.partNumber = partNumber or (0xf0000000).toInt()
                    }
                    builder.payloadLen = payloadBytes.size()
                    builder.setPayloadBytes(payloadBytes)

                    //未发送完成，不能发下一包
                    while (!netService!!.nativeIsConnected()) {
                        // The timeout is measured from the start of the whole run, not from the
                        // start of each part.
                        if (System.currentTimeMillis() - longTag >= NetWorkerService.SEND_TIMEOUT) {
                            markFailed(sessionId)
                            return
                        }
                        Thread.sleep(100)
                    }
                    //已完成发送一包
                    val buf = builder.build().toByteArray()
                    // A failed send does not stop the loop; the remaining parts still go out, and
                    // the message is marked failed at the end.
                    if (!netService!!.nativeSendData(buf)) {
                        isSendSuccess = false
                    }
                    Thread.sleep(80)
                    "send msg: $isSendSuccess\nPartNumber：$partNumber\n$builder"
                }
                if (m > 0) {
                    val temp2 = ByteArray(m)
                    // The remainder is the last m bytes of the payload.
                    System.arraycopy(bv, bv.size - m, temp2, 0, m)
                    ByteUtils.encode(temp2)
                    val payloadBytes = ByteString.copyFrom(temp2)

                    // The remainder part always comes last, so it always carries the flag.
                    builder.partNumber = (++partNumber) or (0xf0000000).toInt()
                    builder.payloadLen = payloadBytes.size()
                    builder.setPayloadBytes(payloadBytes)
                    while (!netService!!.nativeIsConnected()) {
                        if (System.currentTimeMillis() - longTag >= NetWorkerService.SEND_TIMEOUT) {
                            markFailed(sessionId)
                            return
                        }
                        Thread.sleep(100)
                    }
                    val buf = builder.build().toByteArray()
                    if (!netService!!.nativeSendData(buf)) {
                        isSendSuccess = false
                    }
                    "send msg: $isSendSuccess\nPartNumber：$partNumber\n$builder"
                }
                // Success only keeps the message at SEND_GOING; this task never sets a delivered
                // status.
                val ms = if (isSendSuccess) MessageStatus.SEND_GOING else MessageStatus.SEND_FAILED
                dbManager.chatDao.updateMessageStatus(sessionId, ms.ordinal)
                if (!isSendSuccess) {
                    netService?.removeNoReplySessionId(sessionId)
                } else {
                    // markFailed acts only if the id is still registered when it runs, so a reply
                    // that arrives during the wait keeps the status.
                    if (netService!!.isContainsSessionId(sessionId)) {
                        // still pending after 30 seconds: mark as failed
                        try {
                            Thread.sleep(30000)
                            markFailed(sessionId)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        /**
         * Without a service, the status is set to failed directly. With one, only a session still
         * registered as awaiting a reply is unregistered and marked failed, so a session that was
         * already answered keeps its status.
         */
        private fun markFailed(sessionId: String?) {
            if (netService == null) {
                dbManager.chatDao.updateMessageStatus(sessionId, MessageStatus.SEND_FAILED.ordinal)
                return
            }
            if (netService!!.isContainsSessionId(sessionId)) {
                netService!!.removeNoReplySessionId(sessionId)
                dbManager.chatDao.updateMessageStatus(sessionId, MessageStatus.SEND_FAILED.ordinal)
            }
        }
    }

    companion object {
        /**
         * Starts the screen with type 1, the only type for which the send button sends.
         */
        fun launch(activity: Activity) {
            val i = Intent(activity, GraphicEditingActivity::class.java)
            i.putExtra("extra_key_type", 1)
            activity.startActivity(i)
        }

        /**
         * When the fragment has a context, it reports false and shows a denial tip for the first
         * permission; when there is no context, it reports true without a tip.
         */
        private fun handlePermissionDenied(
            fragment: Fragment,
            permissionArray: Array<String>,
            requestCode: Int,
            call: OnCallbackListener<Boolean>,
        ) {
            val context = fragment.context
            if (context != null) {
                call.onCall(false)
                AppUtils.showPermissionDeniedTip(context, permissionArray[0])
            } else call.onCall(true)
        }
    }
}
