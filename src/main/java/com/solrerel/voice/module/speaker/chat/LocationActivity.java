/*
 * Shows an AMap map in one of three modes chosen by the key_type extra that the Companion
 * launchers write: 1 pins a location parsed from JSON, 2 asks a friend for their live location and
 * waits for a broadcast reply, and 3 lets the user pick a date and draws the trajectory queried
 * from it. In mode 2, initData shows a HUD, arms a 30-second timeout (message 201) and starts a
 * worker thread that posts three requests. LocationReceiver then cancels the timeout, replaces
 * location and calls back into the info panel and updateMarker. reportLocation also keeps a 202
 * message re-sending every 30 seconds while the screen is resumed. The fields aMap, location,
 * marker, markers and polyline are shared by these paths. aMap is only set in initMap during
 * onCreate, so onResume and onPause rely on onCreate having run first.
 */
package com.solrerel.voice.module.speaker.chat;

import kotlin.LazyKt;

import kotlin.Lazy;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.databinding.ActivityLocationBinding;
import com.solrerel.voice.databinding.PopupItemFindChatRecordBinding;
import com.solrerel.voice.databinding.ViewMapMarkerTimeBinding;
import com.solrerel.voice.entity.Location;
import com.solrerel.voice.entity.TrajectoryBean;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.view.DateTimePickerDialog;
import com.solrerel.voice.view.NavView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.DateUtils;
import unnamed.JsonUtil;
import unnamed.ToastUtil;
import unnamed.UserApi;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;

@StabilityInferred(parameters = 0)
public final class LocationActivity extends BaseActivity {
    /**
     * Single launcher instance; each start method writes the key_type that readLocationType
     * decodes.
     */
    public static final Companion Companion = new Companion();
    /** The launcher under the name other screens use. */
    public static final Companion LAUNCHER = Companion;
    public static final int $stable = 8;
    /**
     * Assigned in initMap; enableMyLocation, updateMarker, onPause and requestTrajectory all use
     * it directly.
     */
    public AMap aMap;
    /**
     * Point for the pin and info panel: parsed from the intent in mode 1 and replaced by
     * LocationReceiver in mode 2; initData leaves it null in modes 2 and 3.
     */
    public Location location;
    /**
     * The single pin; updateMarker removes it before adding the next one.
     */
    public Marker marker;
    /**
     * Trajectory line from the latest query, removed when the next result arrives.
     */
    public Polyline polyline;
    public KProgressHUD progressHud;
    public final Lazy typeLazy;
    public final Lazy userIdLazy;
    public final Lazy handlerLazy;
    public final Lazy bindingLazy;
    /**
     * Holds every marker that requestTrajectory adds, so the next result can remove them all.
     */
    public final Lazy markersLazy;
    /**
     * The receiver is only registered, and so only receives, in mode 2.
     */
    public final Lazy receiverLazy;

    /**
     * Each lazy runs its factory on the first getValue, so the intent extras and the layout
     * inflater are read only after the activity is attached, not in this constructor where they
     * are not yet available.
     */
    public LocationActivity() {
        LocationActivity activity = this;
        typeLazy = LazyKt.lazy(() -> readLocationType(activity));
        userIdLazy = LazyKt.lazy(() -> readUserId(activity));
        handlerLazy = LazyKt.lazy(() -> createHandler(activity));
        bindingLazy = LazyKt.lazy(() -> createBinding(activity));
        markersLazy = LazyKt.lazy(() -> createMarkerList());
        receiverLazy = LazyKt.lazy(() -> createReceiver(activity));
    }

    public static final int readLocationType(LocationActivity activity) {
        // A missing extra gives 0, which matches none of modes 1 to 3: initData does nothing and
        // initViews takes the non-trajectory branch.
        return activity.getIntent().getIntExtra("key_type", 0);
    }

    public static final long readUserId(LocationActivity activity) {
        // Gives -1 when the extra is absent.
        return activity.getIntent().getLongExtra("key_user_id", -1L);
    }

    public static final LocationHandler createHandler(LocationActivity activity) {
        return new LocationHandler(activity);
    }

    public static final ActivityLocationBinding createBinding(LocationActivity activity) {
        return ActivityLocationBinding.inflate(activity.getLayoutInflater());
    }

    public static final ArrayList createMarkerList() {
        return new ArrayList<>();
    }

    public static final LocationReceiver createReceiver(LocationActivity activity) {
        return new LocationReceiver(activity);
    }

    // Asks the friend for a location three times, one second apart
    public static final Unit pollLocationBurst(LocationActivity locationActivity) {
        // Runs on the worker thread started in initData, so the sleeps keep the one-second gaps
        // off the main thread.
        locationActivity.reportLocationIfResumed();
        SystemClock.sleep(1000L);
        locationActivity.reportLocationIfResumed();
        SystemClock.sleep(1000L);
        locationActivity.reportLocationIfResumed();
        return Unit.INSTANCE;
    }

    // Runs on the main thread, so onPause and onDestroy cannot interleave with the request
    private void reportLocationIfResumed() {
        // The resumed check runs when the posted runnable executes, so a burst step that lands
        // while the screen is paused or destroyed sends nothing.
        getHandler().post(() -> {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                reportLocation();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The first getBinding call inflates the layout here; every later access returns that same
        // binding.
        setContentView(getBinding().getRoot());
        // Registered before initData, so the receiver is in place before the first location
        // request goes out.
        registerMsgReceiver();
        initData();
        initViews();
        // initMap sets aMap, which onResume uses right after onCreate returns.
        initMap(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view needs its lifecycle calls forwarded; unregisterMsgReceiver also drops
        // pending 201 and 202 messages so neither fires after destruction.
        getBinding().mapView.onDestroy();
        unregisterMsgReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The own-location display is off while paused and turned back on by enableMyLocation in
        // onResume; removing 202 stops the 30-second re-report until onResume sends a fresh one.
        this.aMap.setMyLocationEnabled(false);
        getBinding().mapView.onPause();
        if (getLocationType() == 2) {
            getHandler().removeMessages(202);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        enableMyLocation();
        getBinding().mapView.onResume();
        if (getLocationType() == 2) {
            // reportLocation sends at once and re-arms the 202 cycle that onPause removed.
            reportLocation();
        }
    }

    public final ActivityLocationBinding getBinding() {
        Object objectValue = this.bindingLazy.getValue();
        return (ActivityLocationBinding) objectValue;
    }

    public final LocationReceiver getReceiver() {
        Object objectValue = this.receiverLazy.getValue();
        return (LocationReceiver) objectValue;
    }

    private final void registerMsgReceiver() {
        // unregisterMsgReceiver checks the same condition, which matters because
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        if (this.getLocationType() == 2) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.solrerel.voice.ACTION_REQUEST_FRIEND_LOCATION_REPLY");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
            ContextCompat.registerReceiver(this.context, getReceiver(), intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private final void unregisterMsgReceiver() {
        if (this.getLocationType() == 2) {
            this.getHandler().removeMessages(201);
            this.getHandler().removeMessages(202);
            this.unregisterReceiver(this.getReceiver());
        }
    }

    public final LocationHandler getHandler() {
        Object objectValue = this.handlerLazy.getValue();
        return (LocationHandler) objectValue;
    }

    public final ArrayList getMarkers() {
        Object objectValue = this.markersLazy.getValue();
        return (ArrayList) objectValue;
    }

    private final int getLocationType() {
        Object objectValue = this.typeLazy.getValue();
        return ((Number) objectValue).intValue();
    }

    public final long getTargetUserId() {
        Object objectValue = this.userIdLazy.getValue();
        return ((Number) objectValue).longValue();
    }

    private final void showLoading() {
        try {
            // Returns early while a HUD is showing, so repeated calls never stack two; a dismissed
            // HUD is replaced by a new one.
            if (this.progressHud != null) {
                if (this.progressHud.isShowing()) {
                    return;
                }
            }
            this.progressHud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(this.getString(R.string.common_loading))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .show();
        } catch (Exception e) {
        }
    }

    private final void hideLoading() {
        try {
            if (this.progressHud != null) {
                if (this.progressHud.isShowing()) {
                    this.progressHud.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

    public void initData() {
        // In mode 2 the HUD stays up until a reply arrives or message 201 fires 30,000 ms later,
        // whichever comes first.
        int type = this.getLocationType();
        if (type != 1) {
            if (type == 2) {
                this.showLoading();
                this.getHandler().sendEmptyMessageDelayed(201, 30000L);
                new Thread(() -> pollLocationBurst(this)).start();
            }
        } else {
            Location location;
            try {
                // In mode 1, a parse that throws falls back to latitude 0, longitude 0 and zoom 0,
                // so updateMarker still has a point to pin.
                String stringExtra = this.getIntent().getStringExtra("key_location_data");
                location = (Location) JsonUtil.parse(stringExtra, Location.class);
            } catch (Exception e) {
                location = new Location();
                location.setLatitude(0.0);
                location.setLongitude(0.0);
                location.setZoom(0);
            }
            this.location = location;
        }
    }

    public void initViews() {
        // Left icon closes the screen and right icon opens the date popup; other buttons are
        // ignored.
        this.getBinding().navView.setOnNavListener(navButton -> onNavAction(this, navButton));

        if (this.getLocationType() == 3) {
            this.getBinding().navView.setNavTitle(this.getString(R.string.str_view_trajectory));
            this.getBinding().navView.setShowRightIcon(true);
            // Posted so that the popup opens only after the nav view is attached, because
            // showAsDropDown needs an anchor that is already in a window.
            this.getBinding().navView.post(() -> showDatePopupFromNav(this));
        } else {
            this.getBinding().ibNavigation.setOnClickListener(view -> onNavigateClick(this, view));
            // In mode 2, location is still null here, so the info panel stays as laid out until
            // LocationReceiver calls onLocationUpdated.
            this.refreshLocationInfo();
        }
    }

    public static final void onNavAction(LocationActivity locationActivity, NavView.NavButton navButton) {
        if (navButton == NavView.NavButton.LeftBtnIcon) {
            locationActivity.finish();
        } else {
            if (navButton == NavView.NavButton.RightBtnIcon) {
                locationActivity.showDatePopup();
            }
        }
    }

    public static final void showDatePopupFromNav(LocationActivity locationActivity) {
        locationActivity.showDatePopup();
    }

    public static final void onNavigateClick(LocationActivity locationActivity, View view) {
        // Uses the current location field, which in mode 2 is the most recent reply.
        locationActivity.showNavigationMenu(locationActivity.location.getLatitude(), locationActivity.location.getLongitude());
    }

    private final void showDatePopup() {
        // Reuses the chat-record search popup: the end-date row is hidden and the start-date row
        // is relabelled as the single query date.
        PopupItemFindChatRecordBinding popupBinding = PopupItemFindChatRecordBinding.inflate(this.getLayoutInflater());

        // true makes the popup focusable.
        PopupWindow popupWindow = new PopupWindow(popupBinding.getRoot(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupBinding.tvEndDateLabel.setVisibility(View.GONE);
        popupBinding.tvEndDate.setVisibility(View.GONE);
        popupBinding.tvStartDateLabel.setText(R.string.str_query_date);
        popupBinding.tvStartDate.setHint(R.string.str_click_select_query_date);

        // The current time, in the picker's yyyy-MM-dd HH:mm form, is both the latest selectable
        // date and the default; the earliest is the fixed string passed below.
        String format = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");

        // Shared by the picker listener, which writes the chosen time, and the search button,
        // which reads it; its value starts at 0.
        Ref.LongRef selectedTime = new Ref.LongRef();

        TextView tvStartDate = popupBinding.tvStartDate;
        tvStartDate.setOnClickListener(view -> showDatePicker(this, "2022-01-01 00:00", format, selectedTime, popupBinding, view));

        View btnSearch = popupBinding.btnSearch;
        btnSearch.setOnClickListener(view -> onQueryClick(popupWindow, this, selectedTime, view));

        // Anchored directly under the nav bar with no offset.
        popupWindow.showAsDropDown(this.getBinding().navView, 0, 0);
    }

    public static final void showDatePicker(LocationActivity locationActivity, String startDate, String endDate, Ref.LongRef selectedTime, PopupItemFindChatRecordBinding popupItemFindChatRecordBinding, View view) {
        // Builds the picker with the given range; DatePickerListener writes the selection into the
        // shared LongRef and the popup's views.
        new DateTimePickerDialog(locationActivity.context, startDate, endDate)
                .setTitle(locationActivity.getString(R.string.str_query_date))
                .setOnDateSelectListener(new DatePickerListener(selectedTime, popupItemFindChatRecordBinding))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setDefaultDate(endDate);
    }

    public static final void onQueryClick(PopupWindow popupWindow, LocationActivity locationActivity, Ref.LongRef selectedTime, View view) {
        // The popup closes before the query; the time sent is whatever the listener last stored.
        popupWindow.dismiss();
        locationActivity.requestTrajectory(selectedTime.element);
    }

    private final void refreshLocationInfo() {
        // There is nothing to show until a location exists, for example in mode 2 before the first
        // reply.
        if (this.location == null) {
            return;
        }

        this.getBinding().clLocationInfo.setVisibility(View.VISIBLE);

        TextView titleText = this.getBinding().tvTitle;

        titleText.setText(this.location.getPoiname());

        TextView addressText = this.getBinding().tvAddress;

        addressText.setText(this.location.getAddress());
    }

    /**
     * PushMenuListener takes longitude first, so latitude and longitude are passed swapped to
     * match.
     */
    private final void showNavigationMenu(double latitude, double longitude) {
        ListBottomPushMenu listBottomPushMenu = new ListBottomPushMenu(this.context);

        // Menu items come from array_map_app in order; PushMenuListener acts only on indexes 0 and
        // 1.
        String[] stringArray = this.getResources().getStringArray(R.array.array_map_app);

        listBottomPushMenu.addArrayItems(stringArray);

        listBottomPushMenu.setOnBottomPushMenuListener(
                new PushMenuListener(listBottomPushMenu, longitude, latitude, this)
        );

        listBottomPushMenu.show();
    }

    private final void initMap(Bundle bundle) {
        // Privacy consent flags are given to the AMap SDK before the map view is created and its
        // map obtained.
        MapsInitializer.updatePrivacyShow(this.context, true, true);
        MapsInitializer.updatePrivacyAgree(this.context, true);

        this.getBinding().mapView.onCreate(bundle);

        AMap aMap = this.getBinding().mapView.getMap();
        this.aMap = aMap;

        aMap.showIndoorMap(true);

        // The map language follows the device locale: Chinese locales get zh_cn and all others get
        // en.
        aMap.setMapLanguage(CommonUtils.isChineseLocale() ? "zh_cn" : "en");

        // Placed after aMap is assigned, because enableMyLocation uses the field.
        this.enableMyLocation();

        UiSettings uiSettings = this.aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        // Hidden in trajectory mode, matching enableMyLocation's early return there.
        uiSettings.setMyLocationButtonEnabled(this.getLocationType() != 3);

        // Pins the mode 1 location now; in mode 2 the pin comes later, when LocationReceiver calls
        // updateMarker.
        this.updateMarker();
    }

    public final void updateMarker() {
        // The old pin is removed before the null check, so a null location still clears the
        // previous pin.
        if (this.marker != null) {
            this.marker.remove();
        }

        if (this.location == null) {
            return;
        }

        double lat = this.location.getLatitude();

        Location location;

        double longitude = this.location.getLongitude();

        LatLng latLng = new LatLng(lat, longitude);

        // An anchor of 0.5, 1.0 puts the bottom centre of the pin image on the point.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .setFlat(false)
                .infoWindowEnable(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin))
                .anchor(0.5f, 1.0f)
                .zIndex(1.0f);

        AMap aMap = this.aMap;

        this.marker = aMap.addMarker(markerOptions);

        int locationType = this.getLocationType();
        // Mode 1 zooms to the zoom stored with the location, taken as an int (the fallback gives
        // 0); mode 2 uses a fixed 16; other modes leave the camera where it is.
        if (locationType != 1) {
            if (locationType == 2) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
            }
        } else {
            location = this.location;

            aMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(latLng, location.getZoom().intValue())
            );
        }
    }

    public final void enableMyLocation() {
        // Trajectory mode shows no own-location point; onResume calls this too, so the return
        // covers resume as well.
        if (this.getLocationType() == 3) {
            return;
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        myLocationStyle.myLocationType(5);

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gps_point));
        // Transparent colours hide the accuracy circle, leaving only the point icon.
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);

        this.aMap.setMyLocationStyle(myLocationStyle);

        this.aMap.setMyLocationEnabled(true);
    }

    public final void requestTrajectory(long startTime) {
        // Passes startTime followed by 0L. The list returned in jsonData replaces everything drawn
        // by an earlier query.
        UserApi.getInstance().getMotionTrajectory(this.getTargetUserId(), startTime, 0L, new DefaultNetCallback(this.context, true) {
            @Override
            public void onBusinessResult(int code, String msg, String requestCode, long requestTime, String jsonData) {
                // Old markers and the old line are removed before the empty check, so an empty
                // result leaves no trajectory drawn, only the toast.
                Iterator<Marker> iterator = LocationActivity.this.getMarkers().iterator();
                while (iterator.hasNext()) {
                    iterator.next().remove();
                }
                LocationActivity.this.getMarkers().clear();
                Polyline polyline = LocationActivity.this.polyline;
                if (polyline != null) {
                    polyline.remove();
                }

                List<TrajectoryBean> trajectoryPoints = JsonUtil.parseList(jsonData, TrajectoryBean.class);
                if (trajectoryPoints.isEmpty()) {
                    ToastUtil.show(LocationActivity.this.context, R.string.str_no_query_to_trajectory);
                    return;
                }
                ArrayList<LatLng> points = new ArrayList<>();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // Each point gets a marker labelled with its time, and is also added to the line
                // points and to the camera bounds.
                for (TrajectoryBean trajectoryBean : trajectoryPoints) {
                    LatLng latLng = new LatLng(trajectoryBean.getLatitude(), trajectoryBean.getLongitude());
                    points.add(latLng);
                    builder.include(latLng);
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .setFlat(false)
                            .infoWindowEnable(false)
                            .icon(BitmapDescriptorFactory.fromView(LocationActivity.this.createMarkerView(trajectoryBean.getPositionDate())))
                            .anchor(0.5f, 1.0f)
                            .zIndex(1.0f);
                    LocationActivity.this.getMarkers().add(LocationActivity.this.aMap.addMarker(markerOptions));
                }
                // Start and end pins sit on top of the first and last time markers; with 3 points
                // the list ends with 5 markers, and a single point gets both pins at the same
                // spot.
                MarkerOptions startMarkerOptions = new MarkerOptions()
                        .position(points.get(0))
                        .setFlat(false)
                        .infoWindowEnable(false)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_start))
                        .anchor(0.5f, 1.0f)
                        .zIndex(1.0f);
                LocationActivity.this.getMarkers().add(LocationActivity.this.aMap.addMarker(startMarkerOptions));

                MarkerOptions endMarkerOptions = new MarkerOptions()
                        .position(points.get(points.size() - 1))
                        .setFlat(false)
                        .infoWindowEnable(false)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_end))
                        .anchor(0.5f, 1.0f)
                        .zIndex(1.0f);
                LocationActivity.this.getMarkers().add(LocationActivity.this.aMap.addMarker(endMarkerOptions));

                // The line is 22 px wide with round caps and joins, drawn with the texture image
                // rather than only the plain colour.
                PolylineOptions polylineOptions = new PolylineOptions()
                        .addAll(points)
                        .width(22.0f)
                        .color(Color.BLUE)
                        .geodesic(false)
                        .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                        .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                        .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_tarjectory_texture))
                        .setUseTexture(true);

                LocationActivity.this.polyline = LocationActivity.this.aMap.addPolyline(polylineOptions);

                // Jumps without animation to fit every point, with 50 px of padding.
                LocationActivity.this.aMap.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(builder.build(), 50)
                );
            }
        });
    }

    public final void reportLocation() {
        // Sends a Notice payload carrying the code string "101" from the logged-in account to the
        // target user; the reply comes back through LocationReceiver.
        MessageSender.dispatchMessage(
                "101",
                EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong(),
                getTargetUserId(),
                false,
                Payload.EvdenexMsg.PayloadType.Notice,
                false,
                null
        );

        // Only one 202 is kept pending. When the handler runs 202 it calls back here, and the
        // message being handled has already left the queue, so a new one is armed. This gives a
        // report every 30,000 ms until onPause or onDestroy removes it; a call from onResume or
        // the burst while one is pending adds none.
        if (!getHandler().hasMessages(202)) {
            getHandler().sendEmptyMessageDelayed(202, 30000L);
        }
    }

    public final View createMarkerView(long time) {
        // requestTrajectory turns this inflated view into a marker icon through
        // BitmapDescriptorFactory.fromView, labelled with the point's full timestamp to the
        // second.
        ViewMapMarkerTimeBinding binding = ViewMapMarkerTimeBinding.inflate(getLayoutInflater());

        binding.timeText.setText(
                DateUtils.format(time, "yyyy-MM-dd HH:mm:ss")
        );

        return binding.getRoot();
    }

    /**
     * Static accessors used by LocationReceiver.
     */
    public static final void hideLoadingForHandler(LocationActivity activity) {
        activity.hideLoading();
    }

    /**
     * Exposes the private refreshLocationInfo to LocationReceiver.
     */
    public static final void onLocationUpdated(LocationActivity activity) {
        activity.refreshLocationInfo();
    }

    public static final class Companion {
        public Companion() {}

        /** Shows where the user is now (the friend location screen). */
        public final void start(Activity activity, long userId) {
            startByUser(activity, userId);
        }

        /**
         * Mode 2 launcher; the user id is both the request target and the sourceId that a reply
         * must carry.
         */
        public final void startByUser(Activity activity, long userId) {
            Intent intent = new Intent(activity, LocationActivity.class);
            intent.putExtra("key_type", 2);
            intent.putExtra("key_user_id", userId);
            activity.startActivity(intent);
        }

        /**
         * Mode 1 launcher; if parsing locationData as a Location throws, initData falls back to
         * 0,0.
         */
        public final void startByLocation(Activity activity, String locationData) {
            Intent intent = new Intent(activity, LocationActivity.class);
            intent.putExtra("key_type", 1);
            intent.putExtra("key_location_data", locationData);
            activity.startActivity(intent);
        }

        /**
         * Mode 3 launcher; the user id is the one whose trajectory is queried.
         */
        public final void startTrajectory(Activity activity, long userId) {
            Intent intent = new Intent(activity, LocationActivity.class);
            intent.putExtra("key_type", 3);
            intent.putExtra("key_user_id", userId);
            activity.startActivity(intent);
        }
    }

    /**
     * Bound to the main looper, so messages run on the UI thread whatever thread sends them. The
     * weak reference means a message still queued after the activity is gone does not keep the
     * activity alive.
     */
    public static final class LocationHandler extends Handler {
        public final WeakReference<LocationActivity> activityRef;

        public LocationHandler(LocationActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LocationActivity activity = activityRef.get();

            // 201 is the 30-second reply timeout, armed in initData and cancelled by
            // LocationReceiver; 202 is the periodic re-report armed by reportLocation.
            if (msg.what == 201) {
                if (activity != null) {
                    activity.hideLoading();
                }
                ToastUtil.show(activity, R.string.str_request_friend_location_failure);
            } else if (msg.what == 202) {
                if (activity != null) {
                    activity.reportLocation();
                }
            }
        }
    }
}
