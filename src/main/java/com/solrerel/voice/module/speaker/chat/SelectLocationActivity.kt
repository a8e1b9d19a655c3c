/*
 * Lets the user pick a place on a map and hands it back to the calling screen as an activity
 * result, in one of two modes set by an intent extra. Each start checks location permission and
 * GPS before the map is set up. Location fixes, map touches and taps on search rows set
 * shouldRefocus. The next camera stop then takes the new center, clears the nearby list and runs a
 * paged nearby search. Nearby results fill poiAdapter and input tips fill tipsAdapter, routed by
 * whether the search panel is visible; submit returns either the marker's point and title or the
 * selected row as JSON.
 */
package com.solrerel.voice.module.speaker.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.solrerel.voice.R
import com.solrerel.voice.base.BaseActivity
import com.solrerel.voice.databinding.ActivitySelectLocationBinding
import com.solrerel.voice.util.AppUtils
import com.solrerel.voice.util.CommonUtils
import com.solrerel.voice.view.DialogIOSAlert
import unnamed.GpsUtils
import unnamed.JsonConverter
import unnamed.Logger3

/**
 * Both adapters are refreshed only through notifyDataSetChanged, which this annotation keeps lint
 * from flagging; the class is also the listener for nearby search and input tips.
 */
@SuppressLint("NotifyDataSetChanged")
class SelectLocationActivity : BaseActivity(), PoiSearchV2.OnPoiSearchListener, Inputtips.InputtipsListener {

    /**
     * Assigned only in initMap, which runs after permission and GPS checks pass; placeMarker,
     * drawRangeCircle and the location handler use it, so they must not run before that.
     */
    lateinit var aMap: AMap
    /**
     * Holds the latest query; the load-more handlers read its pageNum to ask for the next page,
     * and onPoiSearched reads it to detect a first page.
     */
    lateinit var poiQuery: PoiSearchV2.Query
    lateinit var poiSearch: PoiSearchV2
    /**
     * Always the most recent tips request; searchTips compares each reply's request against it to
     * drop superseded replies.
     */
    lateinit var inputTips: Inputtips

    /**
     * True means the next camera stop should reload the list. Location fixes, finger-down touches
     * and search-row taps set it; placeMarker clears it, so the camera moves placeMarker causes do
     * not reload.
     */
    var shouldRefocus = false
    /**
     * A row picked from the search panel; on the next reload it is put first in the nearby list.
     * Touches and location fixes clear it.
     */
    var selectedPoi: PoiItemV2? = null
    /**
     * Camera target at the last reload; it bounds nearby searches and supplies the fallback row's
     * coordinates.
     */
    var center: LatLng? = null
    /**
     * Set while a row is bound in the selected position, and read by submit in the default mode.
     */
    lateinit var selectedPoiItem: PoiItemV2
    /**
     * Created on the first placeMarker call and only moved or shown after that, like rangeCircle
     * in drawRangeCircle.
     */
    var centerMarker: Marker? = null
    var rangeCircle: Circle? = null

    private val binding by lazy { ActivitySelectLocationBinding.inflate(layoutInflater) }
    private val poiAdapter by lazy { PoiAdapter() }
    /**
     * Same adapter class as poiAdapter, but its selectedPosition is reset to -1, so no tip row
     * shows the selected icon.
     */
    private val tipsAdapter by lazy { PoiAdapter() }
    /**
     * The last keyword given to searchPoi, reused by loadMoreSearch for the next page.
     */
    private var keyword: String = ""
    /**
     * Limits tip and POI queries; replaced by the code parsed from each location fix and by the
     * code of a chosen search row.
     */
    private var cityCode = "010"
    /**
     * The camera zoom truncated at the last reload, for example 16.8 becomes 16; it is sent with
     * the default-mode result.
     */
    private var zoomLevel = 15
    /**
     * 1 when started by launchForPicker, otherwise the default 0.
     */
    private val pickType by lazy { readPickType(this) }
    private val bounceAnimation by lazy { createBounceAnimation() }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(binding.root)
        registerBackCallback()
        // These privacy calls come before mapView.onCreate and before any search object is built.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)

        ServiceSettings.updatePrivacyShow(context, true, true)
        ServiceSettings.updatePrivacyAgree(context, true)

        // The map view gets each lifecycle call from the matching activity method: here and in
        // onResume, onPause and onDestroy.
        binding.mapView.onCreate(bundle)
        initViews()
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back first closes an open search panel; only a second back finishes.
                if (binding.flSearchInput.visibility == View.VISIBLE) {
                    toggleSearch(false)
                } else {
                    finish()
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back from the GPS settings screen repeats the check and
        // reaches initMap once GPS is on.
        requestPermissions()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.mapView.onDestroy()
    }

    private fun requestPermissions() {
        XXPermissions.with(context).permission(*AppUtils.locationPermissions())
            .interceptor(PermissionInterceptor()).request(object : OnPermissionCallback {
                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    // On denial a message is shown, and the screen finishes from its callback.
                    AppUtils.showPermissionDenied(context, permissions, -1) {
                        finish()
                    }
                }

                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // Only a full grant continues; a partial grant does nothing.
                    if (all) {
                        if (GpsUtils.isGpsEnabled(context)) {
                            initMap()
                        } else {
                            showGpsDialog()
                        }
                    }
                }
            })
    }

    private fun showGpsDialog() {
        DialogIOSAlert(context).apply {
            setTitleText(getString(R.string.str_warm_prompt_txt))
            setMessageText(getString(R.string.str_dialog_message_open_gps))
            setMessageGravity(Gravity.CENTER)
            // Cancel finishes the screen; Open goes to the GPS settings, and the next onStart
            // checks again.
            setNegativeButton(getString(R.string.str_cancel)) { onCancelGpsClick(this@SelectLocationActivity, it) }
            setPositiveButton(getString(R.string.str_open_txt)) { onOpenGpsClick(this@SelectLocationActivity, it) }
            showDialog()
        }
    }

    private fun initViews() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = poiAdapter
        // Load more stays off until a result page with 20 items turns it on in onPoiSearched.
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnLoadMoreListener { loadMoreNearby(this, it) }

        binding.searchRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.searchRecyclerView.adapter = tipsAdapter
        binding.searchRefreshLayout.setEnableLoadMore(false)
        binding.searchRefreshLayout.setOnLoadMoreListener { loadMoreSearch(this, it) }

        binding.ivSearch.setOnClickListener { onSearchClick(this, it) }

        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke clears the old tips and selection, and refreshes the list, before
                // the new query fills them. With empty text no query runs.
                tipsAdapter.data.clear()
                tipsAdapter.selectedPosition = -1
                tipsAdapter.notifyDataSetChanged()
                // Empty text hides the clear button and runs no query; any other text runs a tips
                // query.
                binding.ivClear.visibility = if (s == null || s.isEmpty()) {
                    View.INVISIBLE
                } else {
                    searchTips(s.toString())
                    View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        binding.ivClear.setOnClickListener { onClearClick(this, it) }
        binding.ivBack.setOnClickListener { onCloseClick(this, it) }
        binding.tvSend.setOnClickListener { onSubmitClick(this, it) }
        // Type 1 picks a point on the map and returns its coordinates
        if (pickType == 1) {
            binding.tvSend.setText(R.string.common_submit)
            // In the picker mode the list and pin are hidden, and the marker with its circle shows
            // the chosen point.
            binding.refreshLayout.visibility = View.GONE
            binding.ivPin.visibility = View.GONE
        } else {
            binding.tvSend.setText(R.string.send)
        }
    }

    fun initMap() {
        // Sets up the location dot and map controls, then attaches the three listeners that drive
        // reloading.
        aMap = binding.mapView.getMap()
        aMap.showIndoorMap(true)
        aMap.setMapLanguage(if (CommonUtils.isChineseLocale()) "zh_cn" else "en")
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW)
        myLocationStyle.myLocationIcon(
            BitmapDescriptorFactory.fromResource(R.drawable.gps_point)
        )
        myLocationStyle.strokeColor(Color.TRANSPARENT)
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)
        aMap.setMyLocationStyle(myLocationStyle)
        aMap.setMyLocationEnabled(true)
        val settings = aMap.uiSettings
        settings.setZoomControlsEnabled(false)
        settings.setScaleControlsEnabled(true)
        settings.setMyLocationButtonEnabled(true)

        // Each fix recenters at zoom 17; the handler sets shouldRefocus, so the camera stop then
        // reloads.
        aMap.setOnMyLocationChangeListener { location -> onLocationChanged(this, location) }

        aMap.setOnMapTouchListener { motionEvent -> onMapTouch(this, motionEvent) }

        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(position: CameraPosition?) {
                // In the picker mode the pin shows while the camera moves and is hidden again when
                // it stops.
                if (pickType == 1) {
                    binding.ivPin.visibility = View.VISIBLE
                }
            }

            override fun onCameraChangeFinish(position: CameraPosition?) {
                // Stops without shouldRefocus, such as the one after placeMarker's own camera
                // move, leave the list and marker unchanged.
                if (!shouldRefocus) {
                    return
                }
                // The marker is hidden until placeMarker shows it again. In the picker mode that
                // happens below; otherwise it waits for a row tap.
                centerMarker?.isVisible = false
                position ?: return
                zoomLevel = position.zoom.toInt()
                center = position.target
                // Send stays disabled until onPoiSearched fills the list.
                binding.tvSend.isEnabled = false
                binding.ivPin.startAnimation(bounceAnimation)
                if (pickType == 1) {
                    binding.ivPin.visibility = View.GONE
                    drawRangeCircle(center)
                    // placeMarker clears shouldRefocus and does not move the camera in this mode,
                    // so no second reload follows.
                    placeMarker(LatLonPoint(center!!.latitude, center!!.longitude))
                }
                binding.recyclerView.scrollToPosition(0)
                poiAdapter.data.clear()
                // Row 0 is preselected, which is selectedPoi when one exists, or else the first
                // result.
                poiAdapter.selectedPosition = 0
                if (selectedPoi != null) {
                    poiAdapter.data.add(0, selectedPoi!!)
                }
                poiAdapter.notifyDataSetChanged()
                // An empty keyword with page 1 asks for places around the new center.
                searchPoi("", 1)
            }
        })
    }

    /**
     * Builds the marker on first use and reuses it after that. Clearing shouldRefocus keeps the
     * camera stop that follows from reloading; only the default mode moves the camera to the
     * point.
     */
    fun placeMarker(point: LatLonPoint?) {
        val latLng = LatLng(point!!.latitude, point.longitude)
        if (centerMarker == null) {
            val options = MarkerOptions().apply {
                position(latLng)
                setFlat(false)
                infoWindowEnable(false)
                // The icon's center sits on the coordinate.
                anchor(0.5f, 0.5f)
                icon(
                    if (pickType == 1) {
                        BitmapDescriptorFactory.fromView(
                            layoutInflater.inflate(
                                R.layout.view_map_marker,
                                binding.mapView,
                                false
                            )
                        )
                    } else {
                        BitmapDescriptorFactory.fromResource(R.drawable.gps_sel_point)
                    }
                )
            }
            centerMarker = aMap.addMarker(options)
        } else {
            centerMarker!!.position = latLng
            centerMarker!!.isVisible = true
        }
        shouldRefocus = false
        if (pickType != 1) {
            aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng))
        }
    }

    private fun searchTips(text: String) {
        val searchTipsQuery = InputtipsQuery(text, cityCode)
        // The city code only biases the tips; results from other cities are not excluded.
        searchTipsQuery.cityLimit = false
        val tips = Inputtips(this, searchTipsQuery)
        inputTips = tips
        // A reply is used only if its request is still the latest and the field still holds its
        // text. For example, typing "ca" then "caf" drops a late reply for "ca".
        inputTips.setInputtipsListener { tipList, resultCode ->
            if (inputTips === tips && binding.etSearch.text.toString() == text) {
                onGetInputtips(tipList, resultCode)
            }
        }
        inputTips.requestInputtipsAsyn()
    }

    /**
     * Draws a 100 m circle around the center on first use and only moves it after that.
     */
    fun drawRangeCircle(center: LatLng?) {
        if (rangeCircle == null) {
            val options = CircleOptions()
                .center(center)
                .fillColor(Color.parseColor("#55298DFF"))
                .radius(100.0)
                .strokeWidth(0f)
            rangeCircle = aMap.addCircle(options)
        } else {
            rangeCircle!!.center = center
        }
    }

    fun searchPoi(keyword: String, pageNum: Int) {
        // Stored before the query is built, so loadMoreSearch can repeat the same keyword.
        this.keyword = keyword
        poiQuery = PoiSearchV2.Query(
            keyword,
            "010000|020000|030000|040000|050000|060000|070000|080000|090000|100000|110000|120000|130000|140000|150000|160000|170000|180000|190000|200000|220000|970000|990000",
            cityCode
        )
        poiQuery.setQueryLanguage(if (CommonUtils.isChineseLocale()) "zh-CN" else "en")
        // Matches the size test in onPoiSearched: a page of 20 turns on load more, while a page of
        // 13 turns it off.
        poiQuery.pageSize = 20
        poiQuery.pageNum = pageNum
        poiSearch = PoiSearchV2(this, poiQuery)
        poiSearch.setOnPoiSearchListener(this)
        // With a known center the search covers a 1000 m radius; before any center it has no
        // bound.
        center?.let {
            val bound = PoiSearchV2.SearchBound(
                LatLonPoint(it.latitude, it.longitude), 1000
            )
            poiSearch.setBound(bound)
        }
        poiSearch.searchPOIAsyn()
    }

    override fun onPoiSearched(result: PoiResultV2?, code: Int) {
        // Both loaders are stopped because either list could have asked. Result codes other than
        // 1000 change nothing else.
        binding.refreshLayout.finishLoadMore()
        binding.searchRefreshLayout.finishLoadMore()
        if (code == 1000) {
            // Results go to the search list while the panel is open, and to the nearby list
            // otherwise.
            if (binding.searchRefreshLayout.visibility == View.VISIBLE) {
                binding.searchRefreshLayout.setEnableLoadMore(result!!.pois.size >= 20)
                tipsAdapter.data.addAll(result.pois)
                tipsAdapter.notifyDataSetChanged()
            } else {
                val poiItems = result!!.pois
                binding.refreshLayout.setEnableLoadMore(poiItems.size >= 20)
                // An empty first page would leave nothing to send, so a single item for the bare
                // center is added instead. Its empty province name makes the subtitle show only the
                // snippet.
                if (poiItems.isEmpty() && poiQuery.pageNum == 1) {
                    // Nothing nearby: offer the bare location itself
                    val locationPoint = LatLonPoint(center!!.latitude, center!!.longitude)
                    val locationItem = PoiItemV2(
                        "",
                        locationPoint,
                        "[" + getString(R.string.str_location_txt) + "]",
                        ""
                    )
                    locationItem.setProvinceName("")
                    poiAdapter.data.add(locationItem)
                } else {
                    poiAdapter.data.addAll(poiItems)
                }
                poiAdapter.notifyDataSetChanged()
                // In the picker mode the marker's info window shows row 0's title, which submit
                // later returns as the address.
                if (pickType == 1) {
                    centerMarker?.title = poiAdapter.data[0].getTitle()
                    centerMarker?.snippet = getString(R.string.str_around_100m_range)
                    centerMarker?.setInfoWindowEnable(true)
                    centerMarker?.showInfoWindow()
                }
                // Send is enabled only if the list ended up with at least one row.
                binding.tvSend.isEnabled = poiAdapter.data.isNotEmpty()
            }
        }
    }

    /**
     * Required by the listener interface and left empty.
     */
    override fun onPoiItemSearched(item: PoiItemV2?, code: Int) {
    }

    /**
     * Both directions clear the tips. Closing also clears the text, which fires the text watcher
     * with empty text, so no query runs.
     */
    private fun toggleSearch(show: Boolean) {
        binding.searchRecyclerView.scrollToPosition(0)
        tipsAdapter.data.clear()
        tipsAdapter.selectedPosition = -1
        if (show) {
            binding.flSearchInput.visibility = View.VISIBLE
            binding.searchRefreshLayout.visibility = View.VISIBLE
            showKeyboard(binding.etSearch)
        } else {
            hideKeyboard(binding.etSearch)
            binding.etSearch.text!!.clear()
            binding.flSearchInput.visibility = View.GONE
            binding.searchRefreshLayout.visibility = View.GONE
        }
    }

    private fun showKeyboard(editText: EditText) {
        setHideKeyboardOnTouch(true)
        // The field is made focusable and focused first, because showSoftInput acts on the focused
        // view.
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(editText, 0)
    }

    fun hideKeyboard(editText: EditText) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the field's window token, so it works whichever view holds focus in that window.
        inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    override fun onGetInputtips(tipList: List<Tip>?, resultCode: Int) {
        binding.refreshLayout.finishLoadMore()
        binding.searchRefreshLayout.finishLoadMore()
        if (resultCode == 1000) {
            // Tips become PoiItemV2 rows so that tipsAdapter can show them like nearby results.
            val tipItems = ArrayList<PoiItemV2>()
            tipList?.forEach { tip ->
                "tip: $tip, loc:${tip.point}"
                // Tips without a point or address are skipped, because a row tap needs coordinates
                // and the subtitle uses the address.
                if (tip.point != null && tip.address != null) {
                    val tipItem = PoiItemV2(tip.poiID, tip.point, tip.name, tip.address)
                    // The district goes into the province slot for the subtitle, and the adcode
                    // into the city slot, which a row tap copies into the activity's cityCode.
                    tipItem.setProvinceName(tip.district)
                    tipItem.setCityCode(tip.adcode)
                    tipItems.add(tipItem)
                }
            }
            tipsAdapter.data.addAll(tipItems)
            tipsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Owns its list. selectedPosition marks the row with the icon, and -1 marks none.
     */
    inner class PoiAdapter : RecyclerView.Adapter<PoiAdapter.PoiViewHolder>() {
        val data = ArrayList<PoiItemV2>()
        var selectedPosition: Int = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiViewHolder {
            return PoiViewHolder(
                layoutInflater.inflate(
                    R.layout.recycle_item_poi,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: PoiViewHolder, position: Int) {
            val poiItem = data[position]
            if (selectedPosition == position) {
                // selectedPoiItem follows the selection only once the selected row has been bound.
                selectedPoiItem = poiItem
            }
            holder.titleView.text = poiItem.title
            // Province plus snippet. The fallback row has an empty province, so its subtitle is
            // the snippet alone.
            holder.subtitleView.text = poiItem.provinceName + poiItem.snippet
            holder.selectedIcon.visibility =
                if (selectedPosition == position) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener {
                // A tap on a search row closes the panel, takes the row's city code, sets
                // shouldRefocus and moves the camera. The camera stop then reloads with this row
                // at the top.
                if (binding.flSearchInput.visibility == View.VISIBLE) {
                    toggleSearch(false)
                    cityCode = poiItem.cityCode
                    shouldRefocus = true
                    selectedPoi = poiItem
                    aMap.moveCamera(
                        CameraUpdateFactory.newLatLng(
                            LatLng(
                                poiItem.latLonPoint.latitude,
                                poiItem.latLonPoint.longitude
                            )
                        )
                    )
                } else {
                    // A tap on a nearby row ignores the row already selected. Otherwise it moves
                    // the selection and places the marker, which moves the camera without a
                    // reload.
                    if (selectedPosition == holder.absoluteAdapterPosition) {
                        return@setOnClickListener
                    }
                    selectedPosition = holder.absoluteAdapterPosition
                    notifyDataSetChanged()
                    placeMarker(poiItem.latLonPoint)
                }
            }
        }

        override fun getItemCount() = data.size

        inner class PoiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = view.findViewById(R.id.text1)
            val subtitleView: TextView = view.findViewById(R.id.text2)
            val selectedIcon: ImageView = view.findViewById(R.id.iv_selected)
        }
    }

    /**
     * Replaces a denied request with a trip to the permission settings page.
     */
    private inner class PermissionInterceptor : IPermissionInterceptor {

        override fun deniedPermissionRequest(
            activity: Activity,
            allPermissions: List<String>,
            deniedPermissions: List<String>,
            skipRequest: Boolean,
            callback: OnPermissionCallback
        ) {
            XXPermissions.startPermissionActivity(
                activity,
                deniedPermissions,
                object : OnPermissionPageCallback {

                    // Back from the settings page, a grant is reported only if fine location is
                    // now granted; otherwise nothing is called.
                    override fun onGranted() {
                        if (XXPermissions.isGranted(activity, Permission.ACCESS_FINE_LOCATION)) {
                            callback.onGranted(allPermissions, true)
                        }
                    }

                    override fun onDenied() {
                        // Reports a denial with doNotAskAgain true, which shows the message and
                        // finishes the screen.
                        callback.onDenied(allPermissions, true)
                    }
                })
        }
    }

    companion object {

        @JvmStatic
        fun launch(activity: BaseActivity, requestCode: Int) {
            activity.startActivityForVfResult(
                Intent(activity, SelectLocationActivity::class.java),
                requestCode
            )
        }

        /**
         * Starts the picker mode, which returns coordinates and an address.
         */
        fun launchForPicker(activity: BaseActivity, requestCode: Int) {
            val intent = Intent(activity, SelectLocationActivity::class.java)
            intent.putExtra("extra_key_type", 1)
            activity.startActivityForVfResult(intent, requestCode)
        }

        private fun readPickType(activity: SelectLocationActivity): Int {
            return activity.intent.getIntExtra("extra_key_type", 0)
        }

        private fun createBounceAnimation(): TranslateAnimation {
            // Moves the pin up by its own height and back, 300 ms each way. repeatCount 1 with
            // REVERSE gives one full bounce of 600 ms.
            return TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f
            ).apply {
                interpolator = LinearInterpolator()
                repeatCount = 1
                repeatMode = Animation.REVERSE
                duration = 300L
            }
        }

        private fun onCancelGpsClick(activity: SelectLocationActivity, view: View) {
            // Leaving without GPS ends the screen, since the map is never set up.
            activity.finish()
        }

        fun onOpenGpsClick(activity: SelectLocationActivity, view: View) {
            GpsUtils.openGpsSettings(activity.context)
        }

        /**
         * Reads the city code from the location's string form and falls back to the default if
         * none is found. Then it recenters and sets shouldRefocus so the camera stop reloads.
         */
        private fun onLocationChanged(activity: SelectLocationActivity, location: Location) {
            Logger3.d("$location")
            try {
                // The city code is embedded in the location's string form as "cityCode=...#"
                val locationStr = location.toString()
                // The search ignores case. Adding the name's length plus 1 skips the separator
                // after "cityCode"; if no '#' follows, the rest of the string is taken.
                var startIndex = locationStr.indexOf("cityCode", 0, true)
                if (startIndex > -1) {
                    startIndex += "cityCode".length + 1
                    var city = locationStr.substring(startIndex)
                    startIndex = city.indexOf("#")
                    if (startIndex > -1) {
                        city = city.substring(0, startIndex)
                    }
                    activity.cityCode = city
                }
                "cityCode: ${activity.cityCode}"
                // An empty match and any parsing exception both restore the default code.
                if (activity.cityCode.isEmpty()) {
                    activity.cityCode = "010"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                activity.cityCode = "010"
            }
            activity.shouldRefocus = true
            activity.selectedPoi = null
            activity.aMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(location.latitude, location.longitude),
                    17f
                )
            )
        }

        private fun onMapTouch(activity: SelectLocationActivity, motionEvent: MotionEvent) {
            // Only finger-down marks a reload and clears selectedPoi, so the stop after a drag
            // searches around the new center.
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                activity.shouldRefocus = true
                activity.selectedPoi = null
            }
        }

        private fun loadMoreNearby(
            activity: SelectLocationActivity,
            it: RefreshLayout
        ) {
            // Asks for the page after the last query's page, keeping the empty keyword.
            activity.searchPoi("", activity.poiQuery.pageNum + 1)
        }

        private fun loadMoreSearch(
            activity: SelectLocationActivity,
            it: RefreshLayout
        ) {
            // Repeats the stored keyword with the next page, and the panel check in onPoiSearched
            // appends the results to the search list.
            activity.searchPoi(activity.keyword, activity.poiQuery.pageNum + 1)
        }

        private fun onSearchClick(activity: SelectLocationActivity, view: View) {
            activity.toggleSearch(true)
        }

        private fun onClearClick(activity: SelectLocationActivity, view: View) {
            // Clearing the text fires the watcher, which empties the tips and hides this button.
            activity.binding.etSearch.text!!.clear()
        }

        private fun onCloseClick(activity: SelectLocationActivity, view: View) {
            // The close button acts like back: it closes the panel first, and otherwise defers to
            // the back dispatcher.
            if (activity.binding.flSearchInput.visibility == View.VISIBLE) {
                activity.toggleSearch(false)
            } else {
                activity.onBackPressedDispatcher.onBackPressed()
            }
        }

        private fun onSubmitClick(activity: SelectLocationActivity, view: View) {
            if (activity.pickType == 1) {
                // The picker mode returns the marker's position, and the title set in
                // onPoiSearched as the address.
                val latLng = activity.centerMarker?.position
                val address = activity.centerMarker?.title
                val intent = Intent()
                intent.putExtra("longitude", latLng?.longitude)
                intent.putExtra("latitude", latLng?.latitude)
                intent.putExtra("address", address)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            } else {
                // The default mode fills a Location from selectedPoiItem and the truncated zoom,
                // then returns it as JSON under "location".
                val location = com.solrerel.voice.entity.Location()
                val poiItem = activity.selectedPoiItem
                location.poiname = poiItem.title
                location.address = poiItem.provinceName + poiItem.snippet
                location.latitude = poiItem.latLonPoint.latitude
                location.longitude = poiItem.latLonPoint.longitude
                location.zoom = activity.zoomLevel
                val locationJson = JsonConverter().toJson(location)
                val intent = Intent()
                intent.putExtra("location", locationJson)
                activity.setResult(Activity.RESULT_OK, intent)
                // Goes through the back dispatcher, which finishes the screen when the search
                // panel is closed.
                activity.onBackPressedDispatcher.onBackPressed()
            }
        }

    }
}
