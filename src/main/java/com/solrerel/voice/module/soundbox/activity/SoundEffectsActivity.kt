/*
 * Lists a Bluetooth device's equalizer sound effects and lets the user pick one, add, edit or
 * delete custom ones. Onboard presets and custom entries are both stored in the current user's
 * prefs. onCreate registers the device data listener and the result launcher, then builds the
 * views and calls initData. initData clears stale stored lists, fills the adapter and asks the
 * device which preset is active. The reply comes back through eventListener and marks that preset
 * as used. A tap on an entry makes the adapter send a select command, and only a successful send
 * updates the used flags in memory and in prefs.
 */
package com.solrerel.voice.module.soundbox.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.base.LViewHolder
import com.solrerel.voice.base.VfActivityRequest
import com.solrerel.voice.base.VfActivityResult
import com.solrerel.voice.base.VfActivityResultContract
import com.solrerel.voice.databinding.ActivitySoundEffectsBinding
import com.solrerel.voice.entity.SoundEffectBean
import com.solrerel.voice.util.AppPrefs
import com.solrerel.voice.view.NavView

import net.evdenex.app.telphone.core.BleManager

import unnamed.ArrayUtils
import unnamed.BleCallback
import unnamed.BleController
import unnamed.BleDevice
import unnamed.DensityUtil

class SoundEffectsActivity : BaseActivity() {

    private val bindingLazy = lazy { createBinding(this) }

    private val devAddressLazy = lazy { readDevAddress(this) }

    /**
     * Built on first use from devAddress; that first use is the query in initData, so the intent
     * must already carry the address.
     */
    private val deviceControllerLazy = lazy { createDeviceController(this) }

    private val adapterLazy = lazy { createAdapter(this) }

    /**
     * Stays null until registerEqualizerLauncher runs in onCreate; the add and edit handlers
     * return early while it is null.
     */
    private var equalizerLauncher: ActivityResultLauncher<VfActivityRequest>? = null

    /**
     * Added in onCreate and removed in onDestroy, so device replies are only handled while the
     * activity exists.
     */
    private val eventListener = object : BleCallback() {
        override fun onCommandData(
            device: BleDevice?,
            what: Int,
            arg1: Int,
            data: ByteArray?
        ) {
            // Only command 12 with a payload is handled; the adapter change is posted to the UI
            // thread through runOnUiThread.
            if (what != 12 || data == null) return
            runOnUiThread { applyPresetUpdate(data, this@SoundEffectsActivity) }
        }

    }

    private val binding: ActivitySoundEffectsBinding get() = bindingLazy.value

    private val devAddress: String? get() = devAddressLazy.value

    private val deviceController: BleController get() = deviceControllerLazy.value

    private val adapter: SoundEffectAdapter get() = adapterLazy.value

    /**
     * AndroidX requires registerForActivityResult before the activity is started, which is why
     * onCreate calls this.
     */
    private fun registerEqualizerLauncher() {
        equalizerLauncher = registerForActivityResult(VfActivityResultContract()) { result ->
            onEqualizerResult(this, result)
        }
    }

    /**
     * A missing or empty stored list leaves the adapter's current custom rows as they are rather
     * than clearing them.
     */
    private fun reloadCustomEq() {
        val customList = AppPrefs.getCurrentUserPrefs().getList("keyCustomEQList", SoundEffectBean::class.java)
        if (!customList.isNullOrEmpty()) {
            adapter.setCustomList(customList)
        }
    }

    /**
     * When nothing is stored, six defaults with ids 0 to 5 and ten eqParams each are built. Only
     * id 0 is marked used. The defaults are saved before the adapter gets them, so later reads
     * find them.
     */
    private fun loadPresetEqs() {
        var presetList: List<SoundEffectBean>? = AppPrefs.getCurrentUserPrefs().getList("keyPresetEQList", SoundEffectBean::class.java)
        if (presetList.isNullOrEmpty()) {
            presetList = ArrayUtils.toList(
                SoundEffectBean().apply {
                    id = 0
                    name = "默认"
                    used = true
                    eqParams = ArrayUtils.toList(5, 9, 8, 9, 6, 9, 6, 9, 9, 8)
                },
                SoundEffectBean().apply {
                    id = 1
                    name = "摇滚"
                    eqParams = ArrayUtils.toList(7, 10, 10, 9, 7, 8, 8, 8, 9, 9)
                },
                SoundEffectBean().apply {
                    id = 2
                    name = "流行"
                    eqParams = ArrayUtils.toList(3, 11, 8, 7, 7, 7, 6, 8, 8, 9)
                },
                SoundEffectBean().apply {
                    id = 3
                    name = "爵士"
                    eqParams = ArrayUtils.toList(5, 11, 9, 9, 9, 9, 8, 7, 9, 9)
                },
                SoundEffectBean().apply {
                    id = 4
                    name = "古曲"
                    eqParams = ArrayUtils.toList(7, 10, 8, 9, 8, 8, 7, 8, 9, 9)
                },
                SoundEffectBean().apply {
                    id = 5
                    name = "乡村"
                    eqParams = ArrayUtils.toList(6, 7, 8, 9, 9, 8, 7, 7, 9, 9)
                }
            )
            AppPrefs.getCurrentUserPrefs().putList("keyPresetEQList", presetList)
        }
        adapter.setPresetList(presetList)
    }

    override fun initData() {
        // Any stored version below 4, including the default 0 on first run, wipes both lists, so
        // loadPresetEqs then rebuilds the defaults.
        val currVer = 4
        val spVer = AppPrefs.getCurrentUserPrefs().getIntOr("spKeyEqualizerVersion", 0)
        // Stored equalizer lists from an older format are discarded
        if (currVer > spVer) {
            AppPrefs.getCurrentUserPrefs().apply {
                putList("keyCustomEQList", null)
                putList("keyPresetEQList", null)
                putInt("spKeyEqualizerVersion", currVer)
            }
        }
        reloadCustomEq()
        loadPresetEqs()
        // The device's answer arrives asynchronously in eventListener as command 12 and updates
        // the used preset.
        deviceController.sendRawCommand(12, 0x09)
    }

    private fun initViews() {
        binding.navView.setOnNavListener { onNavClick(this, it) }
        binding.recyclerSoundEffects.apply {
            layoutManager = LinearLayoutManager(this@SoundEffectsActivity.context)
            adapter = this@SoundEffectsActivity.adapter
        }
    }

    /**
     * The data listener is added before initData sends its query, so a quick reply is not missed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        BleManager.getInstance(context).addDataListener(eventListener)
        registerEqualizerLauncher()
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        BleManager.getInstance(context).removeDataListener(eventListener)
    }

    /**
     * Rows: equalizer entry, custom header and items (when any), preset header and items (when any), bottom spacer.
     */
    private inner class SoundEffectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The bean currently shown as used. bindItem sets it whenever it binds a used row, and
         * selectEq compares against it to skip a repeat selection.
         */
        private var selectedBean: SoundEffectBean? = null

        /**
         * In edit mode, unused custom rows show a delete button instead of their use button.
         * Preset use areas are hidden in this mode.
         */
        private var editMode = false

        private val customList = ArrayList<SoundEffectBean>()

        private val presetList = ArrayList<SoundEffectBean>()

        /**
         * The used bean and a holder marked not recyclable are both ignored. The list index is the
         * position minus 2, for the entry row and the custom header. Example: with three custom
         * items, tapping row 3 removes index 1.
         */
        private fun deleteCustomEq(bean: SoundEffectBean, vh: LViewHolder) {
            if (bean.used) return
            if (!vh.isRecyclable) return
            val i = vh.absoluteAdapterPosition
            customList.removeAt(i - 2)
            // When the last custom item goes, the custom header disappears too and edit mode ends,
            // so the whole list is refreshed instead of one removal.
            if (customList.isEmpty()) {
                editMode = false
                notifyDataSetChanged()
            } else {
                notifyItemRemoved(i)
            }
            AppPrefs.getCurrentUserPrefs().putList("keyCustomEQList", customList)
        }

        /**
         * Example: 2 custom and 6 presets give (2+1) + 1 + (6+1) + 1 = 12 rows; a section without
         * items also loses its header.
         */
        override fun getItemCount(): Int {
            var count = if (customList.isEmpty()) 0 else customList.size + 1
            count += 1
            count += if (presetList.isEmpty()) 0 else presetList.size + 1
            count += 1
            return count
        }

        /**
         * The checks run in order, so position 0 is always the equalizer entry. Types 2 and 4
         * share one layout in onCreateViewHolder but are bound differently.
         */
        override fun getItemViewType(pos: Int): Int {
            return when {
                pos == 0 -> 0
                isCustomHeader(pos) -> 1
                isCustomItem(pos) -> 2
                isPresetHeader(pos) -> 3
                isPresetItem(pos) -> 4
                isLastItem(pos) -> 5
                else -> 0
            }
        }

        private fun isLastItem(pos: Int): Boolean {
            return pos == itemCount - 1
        }

        private fun isCustomHeader(pos: Int): Boolean {
            return customList.isNotEmpty() && pos == 1
        }

        private fun isCustomItem(pos: Int): Boolean {
            return customList.isNotEmpty() && pos > 1 && pos <= customList.size + 1
        }

        private fun isPresetHeader(pos: Int): Boolean {
            // The offset is the size of the custom section including its header. With 2 custom
            // items the offset is 3 and the preset header sits at 4; with none it sits at 1.
            return presetList.isNotEmpty() && pos == (if (customList.isEmpty()) 0 else customList.size + 1) + 1
        }

        private fun isPresetItem(pos: Int): Boolean {
            val offset = if (customList.isEmpty()) 0 else customList.size + 1
            // With offset 3 and 6 presets, items occupy positions 5 to 10, and the spacer is at
            // 11.
            return presetList.isNotEmpty() && pos > offset + 1 && pos <= presetList.size + (offset + 1)
        }

        private fun onAddEqClick(activity: SoundEffectsActivity, v: View) {
            val launcher = activity.equalizerLauncher ?: return
            // Passing null opens the editor for a new equalizer; the result returns through
            // onEqualizerResult with code 101.
            val intent = EqualizerActivity.companion.createIntent(activity.context as Activity, null)
            launcher.launch(VfActivityRequest(101, intent))
        }

        private fun onEditModeOn(adapter: SoundEffectAdapter, v: View) {
            adapter.apply {
                editMode = true
                notifyDataSetChanged()
            }
        }

        private fun onEditModeOff(adapter: SoundEffectAdapter, v: View) {
            adapter.apply {
                editMode = false
                notifyDataSetChanged()
            }
        }

        private fun onCustomItemClick(
            adapter: SoundEffectAdapter,
            bean: SoundEffectBean,
            vh: LViewHolder,
            v: View
        ) {
            // In edit mode a tap on the use area deletes the item; otherwise it selects it.
            if (adapter.editMode) {
                adapter.deleteCustomEq(bean, vh)
            } else {
                adapter.selectEq(bean)
            }
        }

        private fun onCustomItemEdit(
            adapter: SoundEffectAdapter,
            activity: SoundEffectsActivity,
            bean: SoundEffectBean,
            v: View
        ) {
            // Opening the editor is blocked in edit mode, so a row tap then does nothing.
            if (adapter.editMode) {
                return
            }
            val launcher = activity.equalizerLauncher ?: return
            val intent = EqualizerActivity.companion.createIntent(activity.context as Activity, bean)
            launcher.launch(VfActivityRequest(101, intent))
        }

        private fun onPresetItemClick(adapter: SoundEffectAdapter, bean: SoundEffectBean, v: View) {
            adapter.selectEq(bean)
        }

        private fun bindItem(vh: LViewHolder, pos: Int) {
            when (getItemViewType(pos)) {
                0 -> {
                    // The entry row hides cv_equalizer, and the whole row starts adding a custom
                    // equalizer.
                    vh.setViewVisibility(R.id.cv_equalizer, View.GONE)
                    vh.itemView.setOnClickListener { onAddEqClick(this@SoundEffectsActivity, it) }
                }

                1 -> {
                    // The delete icon turns edit mode on, and the complete label turns it off;
                    // only one of the two is visible at a time.
                    vh.setViewTextResource(R.id.text1, R.string.se_custom_sound_effect)
                        .setViewVisibility(R.id.iv_delete, if (editMode) View.GONE else View.VISIBLE)
                        .setViewOnClickListener(R.id.iv_delete) { v -> onEditModeOn(this, v) }
                        .setViewVisibility(R.id.tv_complete, if (editMode) View.VISIBLE else View.GONE)
                        .setViewOnClickListener(R.id.tv_complete) { v -> onEditModeOff(this, v) }
                }

                2 -> {
                    // The custom items start at position 2, after the entry row and header. The
                    // local name shadows the adapter's selectedBean field, which is set explicitly
                    // below.
                    val selectedBean = customList[pos - 2]
                    vh.setViewText(R.id.tv_sound_effect_name, selectedBean.name)
                        .setViewOnClickListener(R.id.fl_use) { v -> onCustomItemClick(this, selectedBean, vh, v) }
                    val tvUse = (vh.findViewCached(R.id.btn_use) as TextView)
                    val btnDelete = (vh.findViewCached(R.id.btn_delete) as ImageView)
                    // In edit mode the used entry gets a disabled, unselected button and no delete
                    // button, which matches deleteCustomEq refusing used beans.
                    if (selectedBean.used) {
                        this.selectedBean = selectedBean
                        tvUse.apply {
                            isEnabled = !editMode
                            isSelected = !editMode
                            setText(R.string.se_used)
                            visibility = View.VISIBLE
                        }
                        btnDelete.visibility = View.GONE
                    } else {
                        tvUse.apply {
                            isEnabled = true
                            isSelected = false
                            setText(R.string.se_use)
                            if (editMode) {
                                visibility = View.GONE
                                btnDelete.visibility = View.VISIBLE
                            } else {
                                visibility = View.VISIBLE
                                btnDelete.visibility = View.GONE
                            }
                        }
                    }
                    // A tap on the row body opens the editor with this bean, separate from the
                    // use-area tap above.
                    vh.itemView.setOnClickListener { v -> onCustomItemEdit(this, this@SoundEffectsActivity, selectedBean, v) }
                }

                3 -> {
                    // Reuses the group label layout with its edit controls hidden, so presets
                    // cannot enter edit mode.
                    vh.setViewTextResource(R.id.text1, R.string.se_preset_sound_effect)
                        .setViewVisibility(R.id.text1, View.VISIBLE)
                        .setViewVisibility(R.id.iv_delete, View.GONE)
                        .setViewVisibility(R.id.tv_complete, View.GONE)
                }

                4 -> {
                    // The skip is the custom section size plus the entry row and the preset
                    // header. Example: with 2 custom items, position 5 maps to index 0; with none,
                    // position 2 maps to index 0.
                    val i = pos - ((if (customList.isEmpty()) 0 else customList.size + 1) + 2)
                    val presetBean = presetList[i]
                    val eqNames = resources.getStringArray(R.array.se_preset_eq_names)
                    // The label comes from the resource array indexed by the bean's id, not from
                    // its stored name, so every preset id must be a valid index into
                    // se_preset_eq_names.
                    val text = eqNames[presetBean.id]
                    vh.setViewText(R.id.tv_sound_effect_name, text)
                        .setViewVisibility(R.id.fl_use, if (editMode) View.GONE else View.VISIBLE)
                        .setViewOnClickListener(R.id.fl_use) { v ->
                            onPresetItemClick(this, presetBean, v)
                        }
                    val tvUse = (vh.findViewCached(R.id.btn_use) as TextView)
                    if (presetBean.used) {
                        this.selectedBean = presetBean
                        tvUse.setText(R.string.se_used)
                    } else {
                        tvUse.setText(R.string.se_use)
                    }
                    tvUse.isSelected = presetBean.used
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as LViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): LViewHolder {
            return when (i) {
                0 -> LViewHolder.inflate2(this@SoundEffectsActivity.context, parent, R.layout.recycle_item_sound_effect_equalizer)

                1 -> LViewHolder.inflate2(this@SoundEffectsActivity.context, parent, R.layout.recycle_item_sound_effect_group_label)

                3 -> LViewHolder.inflate2(this@SoundEffectsActivity.context, parent, R.layout.recycle_item_sound_effect_group_label)

                // The bottom row is a blank view 50dp tall.
                5 -> {
                    val view = View(this@SoundEffectsActivity.context)
                    view.minimumHeight = DensityUtil.dp2px(this@SoundEffectsActivity.context, 50f)
                    LViewHolder.create(this@SoundEffectsActivity.context, view)
                }
                else -> LViewHolder.inflate2(this@SoundEffectsActivity.context, parent, R.layout.recycle_item_sound_effect)
            }
        }

        /**
         * The entries are copied into the adapter's own list; null or empty input just clears it.
         */
        fun setCustomList(c: List<SoundEffectBean>?) {
            customList.clear()
            if (c != null && c.isNotEmpty()) {
                customList.addAll(c)
            }
            notifyDataSetChanged()
        }

        fun setPresetList(c: List<SoundEffectBean>?) {
            presetList.clear()
            if (c != null && c.isNotEmpty()) {
                presetList.addAll(c)
            }
            notifyDataSetChanged()
        }

        /**
         * The select command is sent first, with the id as a single byte. Flags are moved, the
         * list refreshed and both lists saved only when the controller returns true. Both lists
         * are saved because the old and new selections may be in different lists. An exception
         * leaves everything unchanged.
         */
        fun selectEq(c: SoundEffectBean) {
            if (selectedBean == c) return
            if (c.eqParams.isNullOrEmpty()) return
            try {
                val r = this@SoundEffectsActivity.deviceController.sendRawCommand(11, 0x09, c.id.toByte())
                if (r) {
                    selectedBean?.used = false
                    c.used = true
                    selectedBean = c
                    notifyDataSetChanged()
                    AppPrefs.getCurrentUserPrefs().putList("keyCustomEQList", customList)
                    AppPrefs.getCurrentUserPrefs().putList("keyPresetEQList", presetList)
                }
            } catch (e: Exception) {
            }
        }
    }

    companion object {

        private fun readDevAddress(activity: SoundEffectsActivity): String? {
            return activity.getIntent().getStringExtra("keyDevAddress")
        }

        private fun createBinding(activity: SoundEffectsActivity): ActivitySoundEffectsBinding {
            return ActivitySoundEffectsBinding.inflate(activity.getLayoutInflater())
        }

        private fun createDeviceController(activity: SoundEffectsActivity): BleController {
            // The controller is fetched from the shared BleManager by the address taken from the
            // intent.
            return BleManager.getInstance(activity.context).getOrCreateBleController(activity.devAddress)
        }

        private fun createAdapter(activity: SoundEffectsActivity): SoundEffectAdapter {
            return activity.SoundEffectAdapter()
        }

        private fun onNavClick(activity: SoundEffectsActivity, v: NavView.NavButton) {
            if (v == NavView.NavButton.LeftBtnIcon) {
                activity.finish()
            }
        }

        private fun onEqualizerResult(activity: SoundEffectsActivity, result: VfActivityResult) {
            // Only the custom list is reloaded after editing or adding an equalizer.
            if (result.requestCode == 101 && result.resultCode == Activity.RESULT_OK) {
                activity.reloadCustomEq()
            }
        }

        /**
         * A payload starting with 0x09 carries the active preset id in its second byte. Every
         * stored preset is re-flagged so that only the matching id is used, then saved and handed
         * to the adapter. The custom list's flags are not changed here.
         */
        private fun applyPresetUpdate(data: ByteArray, activity: SoundEffectsActivity) {
            if (data[0].toInt() == 0x09) {
                val presetList = AppPrefs.getCurrentUserPrefs().getList("keyPresetEQList", SoundEffectBean::class.java)
                if (presetList.isNullOrEmpty()) return
                presetList.forEach { it.used = it.id == data[1].toInt() }
                AppPrefs.getCurrentUserPrefs().putList("keyPresetEQList", presetList)
                activity.adapter.setPresetList(presetList)
            }
        }

        /**
         * JvmStatic exposes this as a static method for Java callers; it just delegates to launch.
         */
        @JvmStatic
        fun start(activity: Activity, devAddress: String) {
            launch(activity, devAddress)
        }

        /**
         * The address is stored under the same key that readDevAddress reads when the controller
         * is first created.
         */
        fun launch(activity: Activity, devAddress: String) {
            val intent = Intent(activity, SoundEffectsActivity::class.java)
            intent.putExtra("keyDevAddress", devAddress)
            activity.startActivity(intent)
        }
    }
}
