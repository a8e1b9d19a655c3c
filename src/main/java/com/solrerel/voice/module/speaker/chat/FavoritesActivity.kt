/*
 * Lists the favorites saved for one target, whose id and type come from the launching intent, and
 * lets the user play voice items, open locations, forward items and delete favorites. Two loads
 * fill the adapter: a local draft-DAO query, and a server request whose payload is rebuilt into an
 * EvdenexMsgBean for the database and a MessageBean for display, with missing voice and media
 * files fetched along the way. sessionIds and mediaItemList are filled in step during that
 * rebuild, and MessageImageLoader reads them for previews. Forwarding carries forwardPayloadType
 * and pendingText from the long-click menu to the picker result that arrives under request code
 * 101.
 */
package com.solrerel.voice.module.speaker.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.solrerel.voice.EvdenexIMApp
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.base.BaseSwipeBackActivity
import com.solrerel.voice.databinding.ActivityFavoritesBinding
import com.solrerel.voice.entity.AccountBean
import com.solrerel.voice.entity.Favorite
import com.solrerel.voice.entity.MessageBean
import com.solrerel.voice.entity.EvdenexMsgBean
import com.solrerel.voice.entity.UserBean
import com.solrerel.voice.model.db.DBManager
import com.solrerel.voice.net.base.DefaultNetCallback
import com.solrerel.voice.network.Payload
import com.solrerel.voice.util.MessageSender
import com.solrerel.voice.util.StorageUtils
import net.evdenex.imui.msglist.commons.models.IMessage.MessageStatus
import net.evdenex.imui.msglist.commons.models.IMessage.MessageType
import net.evdenex.imui.msglist.messages.MsgListAdapter
import net.evdenex.imui.msglist.messages.ViewHolderController
import unnamed.AppExecutors
import unnamed.AudioFocusUtil
import unnamed.ByteXorCipher
import unnamed.DateUtils
import unnamed.DensityUtil
import com.solrerel.voice.util.DeviceUtil
import unnamed.DownloadCallback
import unnamed.FileResponse
import unnamed.IconResolver
import unnamed.MediaProcessor
import unnamed.GlideImageLoader
import unnamed.JsonUtil
import unnamed.Logger3
import unnamed.NetApiClient
import unnamed.MessagePopupMenu
import unnamed.MediaItem
import unnamed.QiNiuUploader
import unnamed.SessionIdGenerator
import unnamed.ToastUtil
import unnamed.VoiceMessagePlayer
import unnamed.VoicePlayerManager
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FavoritesActivity : BaseSwipeBackActivity() {
    /**
     * Target id from the "id" extra that start() puts, or -1 when the activity is launched without
     * it. Every DAO query and network call here is keyed by it.
     */
    private val targetId: Long by lazy { intent.getLongExtra("id", -1L) }

    /**
     * Target type from the "type" extra, or -1 when absent. A value of 1 makes loadFavoriteList
     * name the peer from the session table, while any other value looks senders up as members of
     * targetId.
     */
    private val targetType: Int by lazy { intent.getIntExtra("type", -1) }

    private val dbManager: DBManager by lazy { DBManager(this.context) }

    /**
     * Current account, which supplies the uid, nickname and icon for favorites whose sender equals
     * their userId.
     */
    val account: AccountBean by lazy { EvdenexIMApp.getInstance().getAccountOrDefault() }

    /**
     * Replaced by a new player for each voice that is started. Every access first checks
     * isInitialized because nothing may have been played yet.
     */
    private lateinit var audioPlayer : VoiceMessagePlayer

    private lateinit var binding: ActivityFavoritesBinding

    /**
     * Pool used only to write downloaded voice files in downloadFile. It is shut down in
     * onDestroy, and after that downloads fall back to the shared work executor.
     */
    private val executor: ExecutorService by lazy { Executors.newFixedThreadPool(5) }

    /**
     * Built on first use. The click listener routes by message type and returns false only when
     * the voice player manager is busy.
     */
    internal val adapter: MsgListAdapter<MessageBean> by lazy {
        MsgListAdapter<MessageBean>(
            "",
            imageLoader,
        ).also { adapter ->
            adapter.setOnMsgClickListener { bean ->
                // message clicked.
                if (bean.type == 5 || bean.type == 6 || bean.type == 18 || bean.type == 19) {
                    // When the shared voice player is busy, the click returns false without
                    // touching playback.
                    if (VoicePlayerManager.getInstance().isBusy()) {
                        false
                    } else {
                        // Marks the row as playing before playVoice runs. playVoice and the player
                        // callbacks reset it to an empty id when playback stops.
                        adapter.setCurPlayVoiceMsgId(bean.sessionId)
                        playVoice(bean)
                        true
                    }
                } else if (bean.type == 9 || bean.type == 10) {
                    // Location messages carry their location string in text, and LocationActivity
                    // receives it unchanged.
                    LocationActivity.LAUNCHER.startByLocation(this@FavoritesActivity, bean.text)
                    true
                } else {
                    // All other types consume the click without any action.
                    true
                }
            }
            // A long press opens the forward/delete menu anchored to the pressed row.
            adapter.setMsgLongClickListener { view, bean, i ->
                showLongClickMenu(
                    view,
                    bean,
                    i
                )
            }
        }
    }

    /**
     * Also creates the ImageLoadTarget instances that read sessionIds and mediaItemList for the
     * preview.
     */
    private val imageLoader: MessageImageLoader by lazy { MessageImageLoader(this) }

    /**
     * Holds the sessionIds of image (payload type 51) and video (7) favorites in load order, so
     * index i here matches index i in mediaItemList. Both lists change only inside
     * synchronized(sessionIds).
     */
    internal val sessionIds by lazy { ArrayList<String>() }

    /**
     * One MediaItem per image or video favorite, with type 1 for images and 2 for videos. It is
     * kept index-aligned with sessionIds so a delete removes the same position from both.
     */
    internal val mediaItemList by lazy { ArrayList<MediaItem>() }

    /**
     * The message last passed to playVoice. The player callbacks and stopVoicePlayback read it
     * with !!, relying on playVoice having set it before any player exists.
     */
    private var currentMessage: MessageBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFavoritesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Views are set up first so the adapter is attached to messageList before initData starts
        // pushing rows into it.
        initViews()
        initData()
    }

    override fun initData() {
        // Both loads run asynchronously and nothing here orders them. Cached rows are appended
        // with addToEnd, and the server result is passed to updateData.
        loadFavoritesAsync()
        loadFavoriteList()
    }

    /**
     * 异步加载收藏数据并显示空视图
     */
    private fun loadFavoritesAsync() {
        // The DAO query runs on the work executor, while the empty tip and the adapter are touched
        // only on the UI thread.
        AppExecutors.getInstance().getWorkExecutor().execute {
            val list = dbManager.getDraftDao().queryFavorites(targetId, targetType)
            runOnUiThread {
                binding.emptyTipText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                adapter.addToEnd(list)
            }
        }
    }

    private fun initViews() {
        binding.backImage.setOnClickListener {
            finish()
        }
        binding.messageList.setAdapter(adapter, false)
    }

    private fun showLongClickMenu(view: View, bean: MessageBean, position: Int) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // The anchor point is the row's horizontal centre at its top edge, in window coordinates.
        // A row at x 40 with width 200 gives x 140.
        val x = location[0] + view.width / 2
        val y = location[1]
        val menuItems = ArrayList<Int>()
        val type = bean.type
        // Types 18 and 19, like 5 and 6, get no forward entry. Every type other than these and 3,
        // 4, 7, 8 always gets one.
        if (type != 18 && type != 19) {
            when (type) {
                // 图片、视频只有本地文件存在时才能转发
                3, 4, 7, 8 -> if (StorageUtils.uriExists(bean.text)) {
                    menuItems.add(R.string.msg_long_click_menu_forward)
                }

                5, 6 -> {}

                else -> menuItems.add(R.string.msg_long_click_menu_forward)
            }
        }
        // Delete is always offered, so the menu is never empty.
        menuItems.add(R.string.common_delete)
        // Menu items are string resource ids, and the clicked id comes back to onMenuItemClick as
        // itemRes.
        MessagePopupMenu.create(context).builder
            .anchor(view, 0)
            .items(menuItems)
            .location(x, y)
            .padding(
                DensityUtil.dp2px(context, 15.0f),
                DensityUtil.dp2px(context, 10.0f),
                DensityUtil.dp2px(context, 15.0f),
                DensityUtil.dp2px(context, 10.0f)
            )
            .onItemClick { _, _, _, itemRes -> onMenuItemClick(bean, itemRes) }
            .show()
    }

    private fun onMenuItemClick(bean: MessageBean, itemRes: Int) {
        // Any item that is neither delete nor forward is ignored.
        if (itemRes != R.string.common_delete) {
            if (itemRes == R.string.msg_long_click_menu_forward) {
                when (bean.type) {
                    // Types outside these four pairs leave forwardPayloadType as the previous
                    // forward set it, which is Text at first.
                    1, 2 -> forwardPayloadType = Payload.EvdenexMsg.PayloadType.Text
                    3, 4 -> forwardPayloadType = Payload.EvdenexMsg.PayloadType.Picture
                    7, 8 -> forwardPayloadType = Payload.EvdenexMsg.PayloadType.Video
                    9, 10 -> forwardPayloadType = Payload.EvdenexMsg.PayloadType.LocationPoint
                }
                // The text is held until the picker result arrives, because forwardMessage needs
                // it for each chosen target.
                pendingText = bean.text
                // 101 is the request code that onActivityResultCompat checks before forwarding.
                ChatTrans2OtherActivity.startWithUidForResult(context as BaseActivity, 101, targetId)
            }
        } else {
            deleteMessage(bean)
        }
    }

    private fun playVoice(
        w: MessageBean
    ) {
        currentMessage = w
        // Pressing the voice that ViewHolderController reports as last played acts as a toggle. It
        // stops playback and clears the highlight without starting again.
        if (ViewHolderController.getInstance().lastMsgId == w.sessionId) {
            if (::audioPlayer.isInitialized && audioPlayer.isPlaying()) {
                audioPlayer.stop()
            }
            adapter.setCurPlayVoiceMsgId("")
            AudioFocusUtil.abandonAudioFocus(this)
        } else {
            if (::audioPlayer.isInitialized && audioPlayer.isPlaying()) {
                audioPlayer.stop()
            }
            // Any other voice stops the current one and gets a new player on w.text. For voice
            // favorites, w.text is the local path built in loadFavoriteList.
            audioPlayer = VoiceMessagePlayer(w.text)
            audioPlayer.setOnEventListener(object : VoiceMessagePlayer.OnPlayListener() {
                override fun onFinish(player: VoiceMessagePlayer, l: Long) {
                    runOnUiThread {
                        // The finish code is matched after toInt(). -1 leaves state untouched,
                        // while -3, -2 and any other value all clear the playing id, stop the row
                        // animation and reset the last message id.
                        when(l.toInt()){
                            -3 -> {
                                if (player.isPlaying()) {
                                    player.stop()
                                }
                                adapter.setCurPlayVoiceMsgId("")
                                ViewHolderController.getInstance().notifyAnimStop()
                                ViewHolderController.getInstance().setLastMsgId(
                                    "",
                                    currentMessage!!.type == MessageType.SEND_VOICE.ordinal
                                )
                                AudioFocusUtil.abandonAudioFocus(context)
                            }

                            -2 -> {
                                // For -2, the current message's voice file is fetched by its
                                // sessionId and a toast is shown. This branch neither stops the
                                // player nor abandons audio focus.
                                downloadFile(currentMessage!!.sessionId)
                                ToastUtil.show(
                                    context,
                                    R.string.update_is_downing
                                )
                                adapter.setCurPlayVoiceMsgId("")
                                ViewHolderController.getInstance().notifyAnimStop()
                                ViewHolderController.getInstance().setLastMsgId(
                                    "",
                                    currentMessage!!.type == MessageType.SEND_VOICE.ordinal
                                )
                            }

                            -1 ->{
                                // nothing to do.
                            }

                            else -> {
                                adapter.setCurPlayVoiceMsgId("")
                                ViewHolderController.getInstance().notifyAnimStop()
                                ViewHolderController.getInstance().setLastMsgId(
                                    "",
                                    currentMessage!!.type == MessageType.SEND_VOICE.ordinal
                                )
                                // Any other code also sets the app login flag to false (onStart
                                // set it to true) and then abandons audio focus.
                                EvdenexIMApp.getInstance().setLoginFlag(false)
                                AudioFocusUtil.abandonAudioFocus(context)
                            }
                        }
                    }
                }

                override fun onStart(player: VoiceMessagePlayer) {
                    // Starting playback requests audio focus and sets the app login flag to true.
                    // The -3 and default finish branches give the focus back.
                    AudioFocusUtil.requestAudioFocus(context)
                    EvdenexIMApp.getInstance().setLoginFlag(true)
                }

            })
            audioPlayer.play()
        }
    }

    /**
     * 请求收藏信息
     */
    private fun loadFavoriteList() {
        // The payload is parsed as a JSON array of Favorite. All parsing, DAO writes and file
        // checks run on the work executor, and only the final adapter update returns to the UI
        // thread.
        NetApiClient.getInstance().getFavorites(targetId, targetType, object : DefaultNetCallback(context) {
            override fun onBusinessResult(
                code: Int,
                op: String?,
                seqNum: String?,
                deliverTime: Long,
                payload: String?
            ) {
                AppExecutors.getInstance().getWorkExecutor().execute {
                    val favoriteList = JsonUtil.parseArray<Favorite>(
                        payload,
                        Favorite::class.java
                    )
                    // The DAO receives the fresh server list before any favorite from it is saved
                    // again below.
                    dbManager.getDraftDao().deleteFavorites(targetId, targetType, favoriteList)

                    val beans = ArrayList<MessageBean>()
                    // index is the favorite's position in the server list and equals its position
                    // in beans, since every favorite yields one bean; downloadMedia passes it on
                    // for the row refresh. A favorite counts as sent by self when senderId equals
                    // userId.
                    favoriteList.forEachIndexed { index, favorite ->
                        val isSentBySelf = favorite.senderId == favorite.userId
                        val bean = EvdenexMsgBean()
                        bean.targetid = favorite.friendUserId
                        bean.sourceid = favorite.senderId
                        bean.targettype = favorite.userType
                        bean.sessionid = favorite.sessionId
                        bean.timestamp = favorite.sessionTime
                        bean.payloadtype = favorite.sessionType
                        // sessionType picks the display type: 4 is text, 6 voice, 51 image, 7
                        // video, 81 voice mail, 14 location, and any other value text. Each maps
                        // to the send or receive side according to isSentBySelf.
                        bean.messagetype =
                            if (isSentBySelf) when (favorite.sessionType) {
                                4 -> {
                                    MessageType.SEND_TEXT.ordinal
                                }

                                6 -> {
                                    MessageType.SEND_VOICE.ordinal
                                }

                                51 -> {
                                    MessageType.SEND_IMAGE.ordinal
                                }

                                7 -> {
                                    MessageType.SEND_VIDEO.ordinal
                                }

                                81 -> {
                                    MessageType.SEND_VOICE_MAIL.ordinal
                                }

                                14 -> {
                                    MessageType.SEND_LOCATION.ordinal
                                }

                                else -> MessageType.SEND_TEXT.ordinal
                            } else when (favorite.sessionType) {
                                4 -> {
                                    MessageType.RECEIVE_TEXT.ordinal
                                }

                                6 -> {
                                    MessageType.RECEIVE_VOICE.ordinal
                                }

                                51 -> {
                                    MessageType.RECEIVE_IMAGE.ordinal
                                }

                                7 -> {
                                    MessageType.RECEIVE_VIDEO.ordinal
                                }

                                81 -> {
                                    MessageType.RECEIVE_VOICE_MAIL.ordinal
                                }

                                14 -> {
                                    MessageType.RECEIVE_LOCATION.ordinal
                                }

                                else -> MessageType.RECEIVE_TEXT.ordinal
                            }
                        // Voice types store a local path from getVoicePath and media types one
                        // from getPicturesPath. The path is used even while the file is still
                        // missing and its download has only just started.
                        val content =
                            if (favorite.sessionType == 6
                                || favorite.sessionType == 81
                            ) {
                                val path = StorageUtils.getVoicePath(favorite.sessionId)
                                if (!StorageUtils.uriExists(path)) {
                                    // The sessionId serves both as the download key and, through
                                    // getVoicePath in saveFile, as the file name.
                                    downloadFile(favorite.sessionId)
                                }
                                path
                            } else if (favorite.sessionType == 51
                                || favorite.sessionType == 7
                            ) {
                                // localType is 2 for video and 1 for image, the same numbering
                                // used by MediaItem and by forwardMessage's fileType.
                                val localType =
                                    if (favorite.sessionType == 7) 2 else 1
                                val path = StorageUtils.getPicturesPath(favorite.sessionId)
                                if (!StorageUtils.uriExists(path)) {
                                    downloadMedia(
                                        localType,
                                        favorite.sessionContent,
                                        favorite.sessionId,
                                        index
                                    )
                                }
                                path
                            } else {
                                favorite.sessionContent
                            }
                        bean.text = content
                        // Status is 2 for own messages and 10 for received ones. The value is
                        // later used as an index into MessageStatus.entries.
                        bean.messagestatus =
                            if (isSentBySelf) 2 else 10
                        bean.duration = favorite.mediaDuration
                        bean.timestring = favorite.createTime
                        // Each rebuilt bean is written through the draft DAO before its display
                        // model is built.
                        dbManager.getDraftDao().saveFavorite(bean)

                        val messageBean = MessageBean(bean.text, bean.messagetype)
                        if (isSentBySelf) {
                            // Own favorites show the account as the sender and targetId as the
                            // recipient.
                            val userBean = UserBean(
                                account.getUidLong(),
                                account.getNickName(),
                                account.getIcon()
                            )
                            messageBean.setUserInfo(userBean)
                            messageBean.setToUser(UserBean(targetId, "", ""))
                        } else {
                            // With targetType 1, the sender is targetId itself, named from the
                            // session table, with an empty name and avatar when no row exists. The
                            // recipient is the account.
                            if (targetType == 1) {
                                val sessionEntity = dbManager.getSessionDao().findUserByUid(targetId)
                                val userBean = UserBean(
                                    targetId,
                                    sessionEntity?.name ?: "",
                                    sessionEntity?.avatar ?: ""
                                )
                                messageBean.setUserInfo(userBean)
                                messageBean.setToUser(
                                    UserBean(
                                        account.getUidLong(),
                                        "",
                                        ""
                                    )
                                )
                            } else {
                                // Otherwise the sender is looked up as a member of targetId.
                                // Without a member row, only the sender id is known.
                                val memberBean =
                                    dbManager.getDeviceDao().getMember(targetId, favorite.senderId)
                                if (memberBean == null) {
                                    val userBean = UserBean(favorite.senderId, "", "")
                                    messageBean.setUserInfo(userBean)
                                } else {
                                    val sessionEntity =
                                        dbManager.getSessionDao().findUserByUidAndFriendFlag(favorite.senderId, true)

                                    // A friend alias for the sender wins over the member nickname,
                                    // and an empty alias falls back to the nickname.
                                    val mark: String =
                                        sessionEntity?.userFriend?.aliasName ?: ""
                                    val userBean = UserBean(
                                        memberBean.userId,
                                        mark.ifEmpty { memberBean.nickName },
                                        IconResolver.resolve(memberBean.icon)
                                    )
                                    messageBean.setUserInfo(userBean)
                                }

                                // In this branch the recipient is always targetId, whether or not
                                // a member was found.
                                val userBean = UserBean(targetId, "", "")
                                messageBean.setToUser(userBean)
                            }
                        }
                        // This resolves to entries[2] for own messages and entries[10] for
                        // received ones. MessageStatus needs at least 11 entries, or this throws.
                        messageBean.messageStatus =
                            MessageStatus.entries[bean.messagestatus]
                        messageBean.duration = bean.duration
                        messageBean.sessionId = bean.sessionid
                        messageBean.timestamp = bean.timestring
                        // createTime is treated as seconds, so a value of 60 becomes 60000 ms
                        // before formatting.
                        messageBean.timeString =
                            DateUtils.format(bean.timestring * 1000L, "yyyy-MM-dd HH:mm:ss")
                        beans.add(messageBean)
                        // Images and videos are appended to both lists under the same lock that
                        // deleteMessage uses, which keeps their indices aligned. Other types touch
                        // neither list.
                        synchronized(sessionIds) {
                            if (bean.payloadtype == 51) {
                                sessionIds.add(messageBean.sessionId)
                                mediaItemList.add(
                                    MediaItem(1, messageBean.text, messageBean.sessionId)
                                )
                            }
                            if (bean.payloadtype == 7) {
                                sessionIds.add(messageBean.sessionId)
                                mediaItemList.add(
                                    MediaItem(2, messageBean.text, messageBean.sessionId)
                                )
                            }
                        }
                    }

                    // The empty tip reflects the server result alone and overrides whatever the
                    // local load showed.
                    runOnUiThread {
                        binding.emptyTipText.visibility =
                            if (beans.isEmpty()) View.VISIBLE else View.GONE
                        adapter.updateData(beans)
                    }
                }
            }
        })
    }

    private fun downloadMedia(type: Int, url: String?, sessionid: String, index: Int) {
        // Glide hands the file to FileLoadTarget, which refreshes adapter row index once the file
        // is ready.
        GlideImageLoader.downloadFile(type, url, sessionid, FileLoadTarget(this, index))
    }

    private fun forwardMessage(localId: Long, type: Int, text: String?) {
        // Targets with an id of 0 or less, and empty text, are skipped without any message.
        if (localId <= 0) return
        if (TextUtils.isEmpty(text)) return
        // Target type 2 sets the china flag for the text path. ForwardCallback derives the same
        // flag from the type for media.
        val china = type == 2
        // forwardPayloadType comes from the last menu choice, so every target in one picker result
        // gets the same message type. Anything not listed is sent as text.
        val msgType = when (forwardPayloadType) {
            Payload.EvdenexMsg.PayloadType.LocationPoint -> {
                MessageType.SEND_LOCATION
            }

            Payload.EvdenexMsg.PayloadType.Picture -> {
                MessageType.SEND_IMAGE
            }

            Payload.EvdenexMsg.PayloadType.Video -> {
                MessageType.SEND_VIDEO
            }

            Payload.EvdenexMsg.PayloadType.NameCard -> {
                MessageType.SEND_NAME_CARD
            }

            else -> {
                MessageType.SEND_TEXT
            }
        }
        // Images and videos go through MediaProcessor first and are uploaded only on success. A
        // failure shows the file-not-exist toast and nothing is sent.
        if (msgType == MessageType.SEND_IMAGE || msgType == MessageType.SEND_VIDEO) {
            val fileType = if (msgType == MessageType.SEND_VIDEO) 2 else 1
            MediaProcessor.getInstance().process(
                context,
                fileType,
                text,
                object : MediaProcessor.ProcessCallback {
                    override fun onFailure() {
                        ToastUtil.show(context, R.string.str_file_not_exist)
                    }

                    override fun onSuccess(compressPath: String) {
                        // The full generated id becomes the message session id, and its first 16
                        // characters become the upload key. substring throws if the generated id
                        // is shorter than 16 characters.
                        val sessionId = SessionIdGenerator.generate().toString()
                        val id = sessionId.substring(0, 16)
                        QiNiuUploader.getInstance().uploadWithKey(
                            context,
                            compressPath,
                            id,
                            fileType,
                            ForwardCallback(
                                this@FavoritesActivity,
                                compressPath,
                                sessionId,
                                localId,
                                type,
                                msgType
                            )
                        )
                    }
                }
            )
        } else {
            // For text-like types, the success toast is shown before MessageSender is called.
            ToastUtil.show(context, R.string.str_forward_success_txt)
            MessageSender.sendTextMessage(
                context,
                text,
                localId,
                china,
                forwardPayloadType,
                msgType
            )
        }
    }

    /**
     * Set in onMenuItemClick and read by forwardMessage. ForwardCallback also reads it, through
     * forwardPayloadTypeValue, when an upload finishes, so a later forward can change it for an
     * upload still running.
     */
    private var forwardPayloadType : Payload.EvdenexMsg.PayloadType = Payload.EvdenexMsg.PayloadType.Text

    /**
     * Text of the message chosen for forwarding. It is cleared once all targets in a picker result
     * have been processed.
     */
    private var pendingText = ""

    /**
     * These accessors expose state to the helper classes ForwardCallback and MessageImageLoader.
     */
    internal fun forwardPayloadTypeValue() = forwardPayloadType

    internal fun hostContext(): Context = context

    override fun onActivityResultCompat(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for request 101, started from onMenuItemClick, is handled.
        if (resultCode == RESULT_OK && requestCode == 101) {
            @Suppress("UNCHECKED_CAST")
            val serializableExtra = data?.getSerializableExtra("KEY_RESULT_DATA") as HashMap<Long, Int>
            val keys = serializableExtra.keys
            for (key in keys) {
                // Each entry becomes one forwardMessage call with the same pending text, so a map
                // of two targets sends twice.
                forwardMessage(key, serializableExtra[key]!!, pendingText)
            }
            pendingText = ""
        }
    }

    /**
     * 删除消息
     */
    private fun deleteMessage(d : MessageBean) {
        // 消息类型对应的收藏会话类型
        val subType = when (d.type) {
            // For example, a message of type 3 or 4 is deleted with subtype 51, and unlisted types
            // use 4.
            18, 19 -> 81
            3, 4 -> 51
            5, 6 -> 6
            7, 8 -> 7
            9, 10 -> 14
            else -> 4
        }
        // The sender id comes from the message's fromUser, and local state changes only after the
        // server reports success.
        NetApiClient.getInstance().deleteFavorite(
            targetId,
            d.fromUser.id,
            d.sessionId,
            subType,
            object : DefaultNetCallback(context, true) {
                override fun onBusinessResult(
                    code: Int,
                    op: String?,
                    seqnum: String?,
                    delivertime: Long,
                    payload: String?
                ) {
                    // Removes the same index from both lists so the preview list stays aligned.
                    // Untracked items, such as text, give -1 and are skipped.
                    synchronized(sessionIds) {
                        val i = sessionIds.indexOf(d.sessionId)
                        if (i > -1) {
                            sessionIds.removeAt(i)
                            mediaItemList.removeAt(i)
                        }
                    }
                    adapter.delete(d)
                    // The local favorite row is removed last, after the adapter removal.
                    dbManager.getDraftDao().deleteFavorite(targetId, targetType, d.sessionId)
                }
            })

    }

    /**
     * Unlike the toggle in playVoice, this does not abandon audio focus. It does nothing when no
     * player exists or none is playing.
     */
    private fun stopVoicePlayback() {
        if (::audioPlayer.isInitialized && audioPlayer.isPlaying()) {
            audioPlayer.stop()
            adapter.setCurPlayVoiceMsgId("")
            ViewHolderController.getInstance().notifyAnimStop()
            ViewHolderController.getInstance().setLastMsgId(
                "",
                currentMessage!!.type == MessageType.SEND_VOICE.ordinal
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops any voice that is still playing.
        stopVoicePlayback()
    }

    override fun onDestroy() {
        // Stops new save jobs on this pool. Downloads that finish later use the shared work
        // executor instead.
        executor.shutdown()
        super.onDestroy()
    }
    /**
     * 文件下载
     */
    private fun downloadFile(url: String?) {
        // A null or empty id starts no request.
        if (url == null || url.isEmpty()) return
        NetApiClient.getInstance().downloadFile(url, object :
            DownloadCallback {
            fun saveFile(responseBody: FileResponse, fileName: String?) {
                val fileLength = responseBody.length()
                "文件长度：$fileLength"
                // The UTF-8 bytes of the device UUID are the key passed to ByteXorCipher for each
                // block. The UUID must be non-null, or !! throws.
                val aes_key = DeviceUtil.getDeviceUUID(EvdenexIMApp.getInstance())
                val inputStream = responseBody.bytes()
                val buff = ByteArray(40)
                // This counts whole 40-byte blocks, so a 100-byte body gives 2 and 80 bytes are
                // written.
                val len = inputStream.size / buff.size
                val fos = FileOutputStream(StorageUtils.getVoicePath(fileName))
                // 按40字节分块解密后写入文件，不足一块的尾部数据不写入
                for (i in 0..<len) {
                    Arrays.fill(buff, 0.toByte())
                    System.arraycopy(inputStream, i * buff.size, buff, 0, buff.size)
                    fos.write(ByteXorCipher.xor(buff, aes_key!!.toByteArray(Charsets.UTF_8)))
                }
                fos.close()
                // The task key is the same string on success and on failure, because saveFile
                // receives url as fileName.
                NetApiClient.getInstance().downloadingTasks.remove(fileName)
            }

            override fun onFailure(msg: String?) {
                Logger3.log("下载失败: $msg")
                NetApiClient.getInstance().downloadingTasks.remove(url)
            }

            override fun onSuccess(responseBody: FileResponse) {
                // onSuccess may arrive after onDestroy. In that case the shared work executor does
                // the save instead of the shut-down pool.
                if (executor.isShutdown) {
                    AppExecutors.getInstance().getWorkExecutor().execute { this.saveFile(responseBody, url) }
                } else {
                    executor.execute { this.saveFile(responseBody, url) }
                }
            }
        })
    }

    companion object {
        /**
         * Puts the extras that targetId and targetType read lazily.
         */
        fun start(activity: Activity, id: Long, type: Int) {
            val intent = Intent(activity, FavoritesActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }
    }
}
