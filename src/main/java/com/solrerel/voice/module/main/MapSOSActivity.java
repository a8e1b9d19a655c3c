/*
 * Shows the SOS messages stored for one contact on a map screen, with a side drawer that lists
 * them and an info panel that describes the selected one. The contact id arrives in the "sourceId"
 * intent extra and keys every database query. The first page is loaded only after NetWorkerService
 * is bound, and the same load runs again on pull-to-refresh, on a new intent and on each SOS
 * broadcast. Each load on page 1 selects the newest message, and every selection follows one path:
 * draw a marker or a route with AMap, send a reply through the bound service when one is due, then
 * fill the panel. The list, the map overlays, the page counter and the service reference are
 * shared by these paths.
 */
package com.solrerel.voice.module.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.DeviceBindMsgBean;
import com.solrerel.voice.entity.Location;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.popwin.ListBottomPushMenu;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.view.NavView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppExecutors;
import unnamed.JsonUtils;
import unnamed.NavigationUtils;
import unnamed.SessionIdGenerator;
import unnamed.TimeUtils;
import unnamed.ToastUtil;
import com.google.protobuf.ByteString;

/**
 * SOS 消息地图界面：地图上显示 SOS 位置或轨迹，侧边栏列出 SOS 消息
 */
public class MapSOSActivity extends BaseActivity {

    /**
     * Created by showLoading and dismissed by hideLoadingHud. Each showLoading call replaces the
     * reference with a new HUD.
     */
    private KProgressHUD loadingHud;

    private NavView navView;
    private TextureMapView mapView;
    private DrawerLayout drawerLayout;
    private SmartRefreshLayout refreshLayout;
    private SosAdapter sosAdapter;
    private TextView sosTypeText;
    private ConstraintLayout infoView;
    private TextView sosContactText;
    private TextView sendTimeText;
    private TextView receiveTimeText;
    private TextView addressText;
    private TextView noteText;
    private TextView sendStateText;
    private Button navigationButton;

    private GeocodeSearch geocodeSearch;

    private AMap aMap;
    /**
     * Holds the single SOS marker on the map. showLocationMarker and showRoute both remove the old
     * marker before drawing, so at most one is kept.
     */
    private Marker sosMarker;
    /**
     * Holds the single route line. Both drawing paths remove it first, so a marker and a route are
     * never shown together from this screen.
     */
    private Polyline routePolyline;
    /**
     * The 1-based page the next load will fetch. Refresh and reload set it to 1, which makes the
     * result replace the list instead of extending it. It is incremented only after a result has
     * reached the UI.
     */
    private int page;
    /**
     * A page that returns fewer rows than this is taken as the last one, and load-more is switched
     * off.
     */
    private final int pageSize = 20;

    /**
     * Read from the "sourceId" extra and defaults to 0 when the extra is absent. It selects which
     * messages are loaded and is the target of every reply sent from this screen.
     */
    private long targetId;
    /**
     * Stays null until onServiceConnected runs and is set back to null on disconnect. Replies call
     * it directly.
     */
    private NetWorkerService service;
    private DBManager dbManager;

    private SosReceiver sosReceiver;

    /**
     * The HUD can be cancelled by the user; the empty listener means cancelling only hides it.
     */
    private void showLoading() {
        loadingHud = KProgressHUD.create(context).
                setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).
                setLabel(getString(R.string.common_loading)).
                setCancellable(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                }).setAnimationSpeed(2).show();
    }

    /**
     * Stores the id under "sourceId", the key that onCreate and onNewIntent read back.
     */
    public static void start(Activity context, long targetId) {
        Intent starter = new Intent(context, MapSOSActivity.class);
        starter.putExtra("sourceId", targetId);
        context.startActivity(starter);
    }

    /**
     * Exported, so the SOS action is delivered from senders outside this process too. onDestroy
     * undoes the registration through unregisterMsgReceiver.
     */
    private void registerMsgReceiver() {
        sosReceiver = new SosReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.evdenex.im.msgservice.sos");
        ContextCompat.registerReceiver(context, sosReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Clearing the field after unregistering makes a second call do nothing instead of
     * unregistering twice.
     */
    private void unregisterMsgReceiver() {
        if (sosReceiver != null) {
            unregisterReceiver(sosReceiver);
            sosReceiver = null;
        }
    }

    /**
     * 关闭Loading
     */
    private void hideLoadingHud() {
        // showRoute calls this from a background thread, so it checks isShowing rather than
        // assuming a HUD is up.
        if (loadingHud != null && loadingHud.isShowing()) {
            loadingHud.dismiss();
        }
    }

    /**
     * The privacy calls for the map SDK and for the search services are made before the map and
     * GeocodeSearch are created, because both are built right after them. mapView.onCreate must
     * receive the activity's saved state so the map view follows the activity lifecycle.
     */
    private void initMap(Bundle savedInstanceState) {
        MapsInitializer.updatePrivacyShow(context, true, true);
        MapsInitializer.updatePrivacyAgree(context, true);
        mapView = findViewById(R.id.mapView);
        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
        mapView.onCreate(savedInstanceState);
        //初始化AMap对象
        aMap = mapView.getMap();
        // The map labels follow the device language: Chinese when CommonUtils reports a Chinese
        // locale, English otherwise.
        aMap.setMapLanguage(CommonUtils.isChineseLocale() ? "zh_cn" : "en");
        aMap.showIndoorMap(true);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(true);

        ServiceSettings.updatePrivacyShow(context, true, true);
        ServiceSettings.updatePrivacyAgree(context, true);

        // If construction fails, geocodeSearch stays null, and showDetail then skips reverse
        // geocoding.
        try {
            geocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            // 创建失败时不做逆地理编码
        }

        if (geocodeSearch != null) {
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                    // 1000 is the AMap search success code. The formatted address overwrites
                    // whatever showDetail wrote into addressText. Such requests are only issued
                    // for confirmed or closed warnings.
                    if (rCode == 1000) {
                        String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        addressText.setText(address);
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
        }
    }

    /**
     * Binds the views and wires their listeners. The left nav icon goes back and the right text
     * opens the end drawer.
     */
    public void initViews() {
        this.navView = findViewById(R.id.navView);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavButtonClick(NavView.NavButton button) {
                switch (button) {
                    case LeftBtnIcon:
                        getOnBackPressedDispatcher().onBackPressed();
                        break;
                    case RightBtnTxt:
                        drawerLayout.openDrawer(Gravity.END);
                        break;
                }
            }
        });
        drawerLayout = findViewById(R.id.drawerLayout);
        // While the drawer is dragging or settling, the light-status-bar appearance is forced on.
        // Once idle, it stays on only if the end drawer is open.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                WindowInsetsControllerCompat windowInsetsController =
                        WindowCompat.getInsetsController(getWindow(), drawerLayout);
                if (newState == DrawerLayout.STATE_IDLE) {
                    windowInsetsController.setAppearanceLightStatusBars(drawerLayout.isDrawerOpen(Gravity.END));
                } else {
                    windowInsetsController.setAppearanceLightStatusBars(true);
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        sosAdapter = new SosAdapter();
        recyclerView.setAdapter(sosAdapter);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        // Resetting page to 1 makes loadSosMessages replace the list and reselect the newest
        // message. Load-more keeps the current page, so its result is appended.
        refreshLayout.setOnRefreshListener(refresh -> {
            page = 1;
            loadSosMessages();
        });
        refreshLayout.setOnLoadMoreListener(refresh -> loadSosMessages());

        this.infoView = findViewById(R.id.infoView);
        this.sosTypeText = findViewById(R.id.tv_sos_type);
        this.sosContactText = findViewById(R.id.tv_sos_contact);
        this.sendTimeText = findViewById(R.id.tv_sos_send_time);
        this.receiveTimeText = findViewById(R.id.tv_sos_receive_time);
        this.addressText = findViewById(R.id.tv_sos_address);
        this.noteText = findViewById(R.id.tv_sos_note);
        this.sendStateText = findViewById(R.id.tv_sos_send_state);
        this.navigationButton = findViewById(R.id.btn_navigation);
    }

    /**
     * A back press first closes an open drawer and only finishes the activity when no drawer is
     * open.
     */
    @Override
    public void handleBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_mapsos);
        setBackPressEnabled(true);

        // Empties the app-wide notice list each time this screen is opened.
        EvdenexIMApp.getInstance().getNotices().clear();

        this.dbManager = new DBManager(context);
        this.targetId = getIntent().getLongExtra("sourceId", 0);

        initMap(savedInstanceState);
        initViews();

        // The receiver is registered here, but nothing is loaded yet. The first load starts in
        // onServiceConnected, so the list stays empty until the bind completes.
        registerMsgReceiver();

        Intent intent = new Intent(this, NetWorkerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view must be destroyed with the activity to release its rendering resources.
        mapView.onDestroy();
        unregisterMsgReceiver();
        // Releases the binding made in onCreate, whether or not a connection was made.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * setIntent must come before getIntent, so the id is read from the new intent rather than the
     * one that first started the activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        EvdenexIMApp.getInstance().getNotices().clear();
        this.targetId = getIntent().getLongExtra("sourceId", 0);
        reloadSosMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume()，重新绘制加载地图
        mapView.onResume();
        // Runs on every resume, along with the stop-dialog broadcast below, whether the activity
        // was just opened or brought back.
        NotificationUtils.cancelNotify(context, -1);
        sendStopDialogBroadcast();
    }

    //监听Service状态
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // This cast holds only for the in-process binder that NetWorkerService returns.
            NetWorkerService.LocalBinder binder = (NetWorkerService.LocalBinder) iBinder;
            service = binder.getService();
            // Performs the first load, so a message selected on open can already use service for
            // its reply.
            reloadSosMessages();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            service = null;
        }
    };

    /**
     * Queries one page on the background executor and applies it on the UI thread. On page 1 it
     * replaces the list and auto-selects the newest row, using the same dispatch as a row click. A
     * type-5 message in state 1 or 3 gets a route. Any other message gets a marker, and type 3 is
     * first passed to replyAlarm, which only sends while the state is 0. Later pages are only
     * appended. page is read by the background query and incremented only in the UI callback.
     */
    private void loadSosMessages() {
        AppExecutors.get().background().execute(new Runnable() {
            @Override
            public void run() {
                List<DeviceBindMsgBean> messages = dbManager.getFriendDao()
                        .getDeviceBindMsgBeans(targetId, page, pageSize);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                            sosAdapter.replaceItems(messages);

                            if (!messages.isEmpty()) {
                                DeviceBindMsgBean msg = messages.get(0);
                                if (msg.getMsgType() == 5
                                        && (msg.getSosState() == 1 || msg.getSosState() == 3)) {
                                    showRoute(msg);
                                } else {
                                    // 发送确认回复
                                    if (msg.getMsgType() == 3) {
                                        replyAlarm(msg, 0);
                                    }
                                    showLocationMarker(msg);
                                }
                                showDetail(msg);
                            }
                        } else {
                            refreshLayout.finishLoadMore();
                            sosAdapter.appendItems(messages);
                        }
                        // Example: page 1 returns 20 rows, so load-more is enabled and page
                        // becomes 2. The next load-more returns 7 rows, which are appended;
                        // load-more is disabled and page becomes 3.
                        refreshLayout.setEnableLoadMore(messages.size() >= pageSize);
                        page++;
                    }
                });
            }
        });
    }

    public void reloadSosMessages() {
        page = 1;
        loadSosMessages();
    }

    //广播接收器
    private class SosReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("net.evdenex.im.msgservice.sos".equals(intent.getAction())) {
                boolean doNotRefreshUi = intent.getBooleanExtra("doNotRefreshUi", false);
                if (!doNotRefreshUi) reloadSosMessages();
            }
        }
    }

    /**
     * Clears the old marker and route before parsing, so a message whose content does not parse as
     * a Location leaves the map empty. Otherwise one non-flat marker is placed and the camera
     * jumps to it at zoom 18.
     */
    private void showLocationMarker(DeviceBindMsgBean msg) {
        if (sosMarker != null) sosMarker.remove();
        if (routePolyline != null) routePolyline.remove();
        Location location = JsonUtils.fromJson(msg.getContent(), Location.class);
        if (location == null) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions options = new MarkerOptions().position(latLng)
                .title("SOS位置").
                snippet(location.getAddress()).
                setFlat(false).infoWindowEnable(false).
                icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_sos_location));
        sosMarker = aMap.addMarker(options);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0f));
    }

    /**
     * Draws every location stored for the message as a line. The list is read on the calling
     * thread, and an empty list falls back to a single marker. The points and bounds are built on
     * the background executor and handed to infoView.post for drawing. The HUD is dismissed once
     * the points are built, possibly before the posted drawing has run.
     */
    private void showRoute(DeviceBindMsgBean msg) {
        List<Location> locations = dbManager.getFileDao().getAllByMsgId(msg.getMsgId());
        if (locations.isEmpty()) {
            showLocationMarker(msg);
            return;
        }

        if (this.routePolyline != null) {
            this.routePolyline.remove();
        }
        if (sosMarker != null) sosMarker.remove();

        showLoading();

        AppExecutors.get().background().execute(new Runnable() {
            @Override
            public void run() {
                List<LatLng> points = new ArrayList<>();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                LatLng latLng;
                for (Location l : locations) {
                    latLng = new LatLng(l.getLatitude(), l.getLongitude());
                    points.add(latLng);
                    builder.include(latLng);
                }
                PolylineOptions options = new PolylineOptions() //构建线段
                        .addAll(points)        //添加点集合
                        .width(10)          //线宽
                        .color(0xff0000ff)       //线颜色
                        .geodesic(true)         //测地线（地球是圆的）
                        .lineCapType(PolylineOptions.LineCapType.LineCapRound)  //线头沿线段长方向拓展半个线宽，尾部同理。
                        .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)   //拐点位置，路径首尾全部半圆化
                        .setUseTexture(true);
                // The polyline and camera move are posted to infoView so they run on the UI thread
                // after layout.
                // The bottom padding of 80 plus the info panel height keeps the whole route above
                // the panel. For example, a 300 px panel gives a bottom padding of 380.
                infoView.post(new Runnable() {
                    @Override
                    public void run() {
                        routePolyline = aMap.addPolyline(options);
                        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), 50, 50, 60, 80 + infoView.getHeight()));
                    }
                });

                //后台线程处理完成后关闭loading
                hideLoadingHud();
            }
        });
    }

    /**
     * Acknowledges a received SOS alarm. Only type 3 in state 0 is answered. The payload is the
     * alarm's own session id as UTF-8 bytes, and the reply gets a freshly generated session id. On
     * success the state becomes 1 in the database and in the bean, so later selections do not send
     * again. On failure a toast is shown and the state stays 0, so the next selection retries.
     * position must be the bean's row index for the right row to redraw; loadSosMessages passes 0
     * for the newest row.
     */
    private void replyAlarm(DeviceBindMsgBean message, int position) {
        int msgType = message.getMsgType();
        int sosState = message.getSosState();
        // 收到的SOS报警且未处理
        if (msgType == 3 && sosState == 0) {
            ByteString byteString2 = ByteString.copyFrom(message.getSessionId().getBytes(StandardCharsets.UTF_8));
            long sourceId = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
            // The reply goes to this screen's contact and comes from the current account's uid.
            Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder()
                    .setTargetId(targetId)
                    .setSourceId(sourceId)
                    .setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
            SessionIdGenerator idGenerator = SessionIdGenerator.create();
            builder.setSessionIdLeast(idGenerator.getLeast())
                    .setSessionIdMost(idGenerator.getMost())
                    .setTimeStamp(System.currentTimeMillis());
            builder.setPayloadLen(byteString2.size()).setPayloadBytes(byteString2)
                    .setPayloadType(Payload.EvdenexMsg.PayloadType.SOSReply)
                    .setPartNumber(-268435455);
            Payload.EvdenexMsg evdenexMsg = builder.build();
            boolean success = service.nativeSendData(evdenexMsg.toByteArray());
            "回应SOS消息: ".concat(success + "");
            if (success) {
                dbManager.getFriendDao().updateSosState(message.getMsgId(), 1);
                message.setSosState(1);
                sosAdapter.notifyItemChanged(position);
            } else {
                ToastUtil.show(context, R.string.msg_network_failed);
            }
        }
    }

    /**
     * The same exchange as replyAlarm, but for an unconfirmed type-5 warning and with the
     * EarlySOSReply payload type. After a successful send, the whole list is redrawn and
     * showDetail runs again. That switches the panel to the confirmed text, swaps the button to
     * navigation and loads the latest stored position.
     */
    private void replyEarlyWarning(DeviceBindMsgBean message) {
        int msgType = message.getMsgType();
        int sosState = message.getSosState();
        // 收到的SOS预警且未确认
        if (msgType == 5 && sosState == 0) {
            ByteString byteString2 = ByteString.copyFrom(message.getSessionId()
                    .getBytes(StandardCharsets.UTF_8));
            long sourceId = EvdenexIMApp.getInstance().getAccountOrDefault().getUidLong();
            Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder()
                    .setTargetId(targetId)
                    .setSourceId(sourceId)
                    .setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
            SessionIdGenerator idGenerator = SessionIdGenerator.create();
            builder.setSessionIdLeast(idGenerator.getLeast())
                    .setSessionIdMost(idGenerator.getMost())
                    .setTimeStamp(System.currentTimeMillis());
            builder.setPayloadLen(byteString2.size()).setPayloadBytes(byteString2)
                    .setPayloadType(Payload.EvdenexMsg.PayloadType.EarlySOSReply)
                    .setPartNumber(-268435455);
            Payload.EvdenexMsg evdenexMsg = builder.build();
            boolean success = service.nativeSendData(evdenexMsg.toByteArray());
            "回应SOS预警消息: ".concat(success + "");
            if (success) {
                dbManager.getFriendDao().updateSosState(message.getMsgId(), 1);
                message.setSosState(1);
                sosAdapter.notifyDataSetChanged();
                showDetail(message);
            } else {
                ToastUtil.show(context, R.string.msg_network_failed);
            }
        }
    }

    /**
     * An implicit broadcast with no extras, sent on each resume.
     */
    private void sendStopDialogBroadcast() {
        Intent intent = new Intent("net.evdenex.im.msgservice.sos.dialog.stop");
        context.sendBroadcast(intent);
    }

    /**
     * On confirmation, deletes the message row and its stored locations, then removes the row from
     * the adapter. When the list becomes empty, a back press is dispatched. If the deleted row was
     * the selected one, the row that slides into its index is selected, or the previous one if the
     * deleted row was last. Example: three rows with index 2 selected; deleting 2 leaves two rows,
     * so index 1 is selected. If the selection was after the deleted row, it shifts down by one:
     * selected 4, delete 1, so selected becomes 3. Only the highlight moves; the map and panel
     * keep showing what they showed before.
     */
    private void confirmDelete(long msgId, int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.str_warm_prompt_txt)
                .setMessage(R.string.str_delete_sos_msg_txt)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dbManager.getFriendDao().deleteByMsgId(msgId);
                                dbManager.getFileDao().deleteByMsgId(msgId);
                                sosAdapter.items.remove(position);
                                sosAdapter.notifyItemRemoved(position);
                                if (sosAdapter.items.isEmpty()) {
                                    getOnBackPressedDispatcher().onBackPressed();
                                } else {
                                    if (sosAdapter.selectedPosition == position) {
                                        int newPosition = position;
                                        if (newPosition >= sosAdapter.items.size()) {
                                            newPosition -= 1;
                                        }
                                        sosAdapter.selectItem(newPosition);
                                    } else if (sosAdapter.selectedPosition > position) {
                                        sosAdapter.selectedPosition -= 1;
                                    }
                                }
                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Backs the drawer list. selectedPosition starts at 0, so the newest row is marked after the
     * first load.
     */
    private class SosAdapter extends RecyclerView.Adapter<SosAdapter.SosViewHolder> {

        private final List<DeviceBindMsgBean> items;
        private int selectedPosition;

        public SosAdapter() {
            items = new ArrayList<>();
        }

        /**
         * Always redraws every row, since the new list can differ in size and order.
         */
        public void replaceItems(List<DeviceBindMsgBean> messages) {
            items.clear();
            items.addAll(messages);
            notifyDataSetChanged();
        }

        public void appendItems(List<DeviceBindMsgBean> messages) {
            items.addAll(messages);
            notifyDataSetChanged();
        }

        /**
         * Both rows are redrawn and read the updated field when they bind, so the old row loses
         * its mark and the new row gains it. When the position does not change, a single notify is
         * enough.
         */
        public void selectItem(int position) {
            notifyItemChanged(selectedPosition); // 更新之前选中的项
            if (selectedPosition != position) notifyItemChanged(position); // 更新当前选中的项
            selectedPosition = position;
        }

        @NonNull
        @Override
        public SosViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = getLayoutInflater().inflate(R.layout.recycle_item_sos_msg,
                    viewGroup, false);
            return new SosViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SosViewHolder viewHolder,
                                     int position) {
            bindItem(viewHolder, position);
        }

        /**
         * Fills one row. Types 2 and 3 show the alarm label and a note; types 4 and 5 show the
         * warning label without one. The red corner appears only for received messages (types 3
         * and 5) still in state 0. If the content does not parse, the method returns before the
         * time, address, note, click handlers and selection mark are set.
         */
        public void bindItem(SosViewHolder holder, int position) {
            DeviceBindMsgBean bean = items.get(position);

            final int msgType = bean.getMsgType();
            int sosState = bean.getSosState();
            switch (msgType) {
                case 2:
                case 3:
                    holder.typeText.setText(R.string.str_sos_alarm_txt);
                    holder.typeText.setBackgroundResource(R.drawable.bg_sos_type_alarm);
                    holder.noteText.setVisibility(View.VISIBLE);
                    break;
                case 4:
                case 5:
                    holder.typeText.setText(R.string.str_sos_warning_txt);
                    holder.typeText.setBackgroundResource(R.drawable.bg_sos_type_warning);
                    holder.noteText.setVisibility(View.GONE);// 预警消息不显示备注
                    break;
            }
            holder.redAngleIcon.setVisibility(((msgType == 3 || msgType == 5)
                    && sosState == 0) ? View.VISIBLE : View.GONE);
            Location location = JsonUtils.fromJson(bean.getContent(), Location.class);
            if (location == null) return;

            // A location of type 1 replaces the label chosen by the message type.
            if(location.getType() == 1) {
                holder.typeText.setText(R.string.infrared_alarm_message);
            }
            holder.timeText.setText(TimeUtils.format(bean.getTimestamp()));
            holder.addressText.setText(location.getAddress());
            String remarks = location.getRemarks();
            if (TextUtils.isEmpty(remarks)) {
                remarks = getString(R.string.str_no_remark);
            }
            holder.noteText.setText(remarks);
            // The position is read from the holder when the click happens, not from the bind-time
            // parameter, so rows that shifted after a deletion still select themselves. The click
            // then closes the drawer and follows the same route-or-marker dispatch as the
            // auto-selection in loadSosMessages.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(holder.getAbsoluteAdapterPosition());

                    drawerLayout.closeDrawers();
                    if (bean.getMsgType() == 5 && (bean.getSosState() == 1 || bean.getSosState() == 3)) {
                        showRoute(bean);
                    } else {
                        if (msgType == 3) {
                            replyAlarm(bean, holder.getAbsoluteAdapterPosition());
                        }
                        showLocationMarker(bean);
                    }
                    showDetail(bean);
                }
            });
            // Warnings (types 4 and 5) can only be deleted once they reach state 3; in every other
            // case a toast is shown instead. Returning true consumes the long press, so a plain
            // click does not also fire.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ((msgType == 4 || msgType == 5) && sosState != 3) {
                        ToastUtil.show(context, R.string.str_cant_delete_sos_warning_txt);
                        return true;
                    }
                    confirmDelete(bean.getMsgId(), holder.getAbsoluteAdapterPosition());
                    return true;
                }
            });
            // Set on every bind, so recycled views never keep a stale selection mark.
            holder.selectedIcon.setVisibility((selectedPosition == position ? View.VISIBLE : View.INVISIBLE));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the row's views once per inflated item, so binding does no lookups.
         */
        private static class SosViewHolder extends RecyclerView.ViewHolder {

            private final TextView typeText;
            private final TextView timeText;
            private final TextView addressText;
            private final TextView noteText;
            private final ImageView redAngleIcon;
            private final ImageView selectedIcon;

            public SosViewHolder(@NonNull View itemView) {
                super(itemView);

                this.typeText = itemView.findViewById(R.id.tv_sos_type);
                this.timeText = itemView.findViewById(R.id.tv_sos_time);
                this.addressText = itemView.findViewById(R.id.tv_sos_address);
                this.noteText = itemView.findViewById(R.id.tv_sos_note);
                this.redAngleIcon = itemView.findViewById(R.id.iv_red_angle);
                this.selectedIcon = itemView.findViewById(R.id.iv_selected);
            }
        }
    }

    /**
     * Returns early when either coordinate is exactly 0. The menu entries come from the
     * array_map_app resource. Entry 0 passes both points through
     * NavigationUtils.convertCoordinate, called with longitude first, then hands element 1
     * followed by element 0 of each result to openConvertedNavigation. Entry 1 passes the raw
     * latitude and longitude. Both entries use 0, 0 as the start point.
     */
    private void openNavigationApp(double lat, double lng) {
        if (lat == 0 || lng == 0) {
            ToastUtil.show(context, R.string.str_location_invalid);
            return;
        }
        ListBottomPushMenu menu = new ListBottomPushMenu(context);
        menu.addArrayItems(getResources().getStringArray(R.array.array_map_app));
        menu.setOnBottomPushMenuListener(new ListBottomPushMenu.BottomPushMenuListener() {

            @Override
            public void onItemClick(int position) {
                menu.dismiss();
                if (position == 0) {

                    double[] startLatLng = NavigationUtils.convertCoordinate(0, 0);
                    double[] end = NavigationUtils.convertCoordinate(lng, lat);
                    NavigationUtils.openConvertedNavigation(context,
                            String.valueOf(startLatLng[1]), String.valueOf(startLatLng[0]),
                            String.valueOf(end[1]), String.valueOf(end[0]));
                } else if (position == 1) {

                    NavigationUtils.openNavigation(context,
                            String.valueOf(0), String.valueOf(0),
                            String.valueOf(lat), String.valueOf(lng));
                }
            }

            @Override
            public void onCancel() {

            }
        });
        menu.show();
    }

    /**
     * Fills the info panel for one message. Received messages (types 3 and 5) name the sender from
     * sourceId and show the navigation button. Sent messages (types 2 and 4) name the receiver
     * from targetId and hide the button and the receive time. Finally the map's center point is
     * moved to the middle of the area above the panel.
     */
    private void showDetail(DeviceBindMsgBean message) {

        String typeText = "";

        int msgType = message.getMsgType();
        switch (msgType) {
            case 2:
            case 3:
                typeText = getString(R.string.str_sos_alarm_txt);
                noteText.setVisibility(View.VISIBLE);
                break;
            case 4:
            case 5:
                typeText = getString(R.string.str_sos_warning_txt);
                noteText.setVisibility(View.GONE);// 预警消息不显示备注
                break;
        }
        navView.setNavTitle(typeText);
        sosTypeText.setText(typeText);
        Location location = JsonUtils.fromJson(message.getContent(), Location.class);
        if (location == null) return;
        if(location.getType() == 1) {
            navView.setNavTitle(getString(R.string.infrared_alarm_message));
            sosTypeText.setText(getString(R.string.infrared_alarm_message));
        }
        // Defaults the receive time to the message's own timestamp. For confirmed or closed
        // warnings, the stored latest location can replace it below.
        location.setReceivedTime(message.getTimestamp());
        String senderName = "";
        UserBean userBean;
        // senderName stays empty when the sender is not in the session database, and the status
        // strings are then formatted with an empty name.
        if (msgType == 3 || msgType == 5) {
            userBean = dbManager.getSessionDao().findUserByUid(message.getSourceId());
            if (userBean != null) {
                senderName = userBean.getName();
                sosContactText.setText(getString(R.string.str_sender_txt, userBean.getName()));
            }
            sendStateText.setVisibility(View.VISIBLE);
            navigationButton.setVisibility(View.VISIBLE);
            receiveTimeText.setVisibility(View.VISIBLE);
            if (msgType == 3) {
                sendStateText.setText(getString(R.string.str_sos_alarm_received_txt, senderName));
                if (location.getType() == 1) {
                    sendStateText.setText(getString(R.string.str_infrared_alarm_received_txt, senderName));
                }
                navigationButton.setVisibility(View.VISIBLE);
                navigationButton.setText(R.string.str_navigation_txt);
            } else {
                // State 0 means the warning is still unconfirmed, so the button becomes a confirm
                // action that calls replyEarlyWarning.
                if (message.getSosState() == 0) {
                    sendStateText.setText(getString(R.string.str_sos_warning_unconfirmed_txt, senderName));
                    navigationButton.setText(R.string.str_confirm_txt);
                } else {
                    // 用数据库中记录的位置更新
                    Location locationInfo = dbManager.getFileDao().getLatestByMsgId(message.getMsgId());
                    if (locationInfo != null) {
                        location.setLatitude(locationInfo.getLatitude());
                        location.setLongitude(locationInfo.getLongitude());
                        location.setAddress(locationInfo.getAddress());
                        location.setLocationTime(locationInfo.getLocationTime());
                        location.setReceivedTime(locationInfo.getReceivedTime());

                        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(locationInfo.getLatitude(), locationInfo.getLongitude()), 1.0f, "autonavi");
                        if (geocodeSearch != null) geocodeSearch.getFromLocationAsyn(query);
                    }

                    if (message.getSosState() == 1) {
                        sendStateText.setText(getString(R.string.str_sos_warning_confirmed_txt, senderName));
                    } else {
                        sendStateText.setText(getString(R.string.str_sos_warning_closed_txt, senderName));
                    }

                    navigationButton.setText(R.string.str_navigation_txt);
                }
            }
            // The listener captures this message and its Location, so it must be replaced each
            // time the panel shows a different message. For a warning, the state is checked at
            // click time, so after confirmation the same listener navigates instead.
            navigationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (msgType == 3) {
                        openNavigationApp(location.getLatitude(), location.getLongitude());
                    } else {
                        if (message.getSosState() == 0) {
                            replyEarlyWarning(message);
                        } else {
                            openNavigationApp(location.getLatitude(), location.getLongitude());
                        }
                    }
                }
            });
        } else if (msgType == 2 || msgType == 4) {
            userBean = dbManager.getSessionDao().findUserByUid(message.getTargetId());
            if (userBean != null)
                sosContactText.setText(getString(R.string.str_receiver_txt, userBean.getName()));
            sendStateText.setVisibility(View.VISIBLE);
            // Any state not listed here leaves the previous status text in place.
            switch (message.getSosState()) {
                case 0:
                    sendStateText.setText(getString(R.string.str_sos_send_success_status_txt, typeText));
                    break;
                case 2:
                    sendStateText.setText(getString(R.string.str_sos_contact_received_status_txt, typeText));
                    break;
                case -3:
                    sendStateText.setText(getString(R.string.str_sos_send_fail_txt, typeText));
                    break;
                case -2:
                case -1:
                    sendStateText.setText(getString(R.string.str_sos_send_fail_2_txt, typeText));
                    break;
                case 3:
                    sendStateText.setText(getString(R.string.str_sos_warning_closed_txt, getString(R.string.str_you_txt)));
                    break;
            }
            navigationButton.setVisibility(View.GONE);
            receiveTimeText.setVisibility(View.GONE);
        }
        sendTimeText.setText(getString(R.string.str_sos_send_time_txt, TimeUtils.format(location.getLocationTime())));
        receiveTimeText.setText(getString(R.string.str_sos_receive_time_txt, TimeUtils.format(location.getReceivedTime())));
        addressText.setText(location.getAddress());
        String remarks = location.getRemarks();
        if (TextUtils.isEmpty(remarks)) {
            remarks = getString(R.string.str_no_remark);
        }
        noteText.setText(remarks);

        // 重新布局，以获取 infoView 的正确宽高
        infoView.requestLayout();
        // 通过 post 得到正确的宽高
        infoView.post(new Runnable() {
            @Override
            public void run() {
                int decorViewWidth = getWindow().getDecorView().getWidth();
                int decorViewHeight = getWindow().getDecorView().getHeight();
                int infoViewHeight = infoView.getHeight();
                //设置marker 默认显示在地图中心
                aMap.setPointToCenter(decorViewWidth / 2, (decorViewHeight - infoViewHeight) / 2);

            }
        });
    }
}
