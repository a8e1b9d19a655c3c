/*
 * Screen that binds a device or authorizes a login for one of the user's sub accounts, depending
 * on the type in its launch intent; both actions are keyed by the uuid extra. The Companion
 * starters put the type and uuid into the intent. onCreate inflates the binding and sets up the
 * views for that type; for type 2 it also loads the sub account list into AccountAdapter. The
 * confirm button sends the bind or authorize request. On success each one broadcasts a contact
 * update, requests the device list through OnlineDeviceCallback and closes the screen; on error it
 * shows the message text and disables the button.
 */
package com.solrerel.voice.module.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.base.LViewHolder;
import com.solrerel.voice.databinding.ActivityAuthorizedLoginBinding;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.module.speaker.main.ScanQRCodeActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountApi;
import unnamed.GlideImageLoader;
import unnamed.JsonUtil;
import kotlin.Lazy;
import kotlin.LazyKt;

@StabilityInferred(parameters = 0)
public final class AuthorizedLoginActivity extends BaseSwipeBackActivity {
    public static final Companion Companion = new Companion();
    public static final int GRID_SPAN;
    /**
     * Each Lazy computes its value on the first getValue and keeps it. The intent extras are
     * therefore read on first use, not during construction, when getIntent does not yet return the
     * launch intent.
     */
    public final Lazy bindingLazy;
    public final Lazy typeLazy;
    public final Lazy uuidLazy;
    public final Lazy adapterLazy;

    static {
        GRID_SPAN = 8;
    }

    public AuthorizedLoginActivity() {
        AuthorizedLoginActivity activity = this;
        bindingLazy = LazyKt.lazy(() -> createBinding(activity));
        typeLazy = LazyKt.lazy(() -> readType(activity));
        uuidLazy = LazyKt.lazy(() -> readUuid(activity));
        adapterLazy = LazyKt.lazy(() -> createAdapter(activity));
    }

    /**
     * May return null when the extra is absent; the value is passed to the bind or authorize
     * request as is.
     */
    public static final String readUuid(AuthorizedLoginActivity activity) {
        return activity.getIntent().getStringExtra("KEY_EXTRA_UUID");
    }

    public static final AccountAdapter createAdapter(AuthorizedLoginActivity activity) {
        return activity.new AccountAdapter();
    }

    public static final void startBindForResult(Activity activity, String uuid) {
        Companion.startBindForResult(activity, uuid);
    }

    public static final void startAuthorizeForResult(Activity activity, String uuid) {
        Companion.startAuthorizeForResult(activity, uuid);
    }

    public static final ActivityAuthorizedLoginBinding createBinding(AuthorizedLoginActivity activity) {
        return ActivityAuthorizedLoginBinding.inflate(activity.getLayoutInflater());
    }

    public static final void onBackClick(AuthorizedLoginActivity activity, View v) {
        activity.finish();
    }

    /**
     * Any type other than 1 or 2 makes this click do nothing.
     */
    public static final void onConfirmClick(AuthorizedLoginActivity activity, View v) {
        if (activity.getType() == 1) {
            activity.bindWithUuid();
        } else if (activity.getType() == 2) {
            activity.authorizeWithUuid();
        }
    }

    /**
     * Opens the scanner and closes this screen, so going back from the scanner does not return
     * here.
     */
    public static final void onScanClick(AuthorizedLoginActivity activity, View v) {
        ScanQRCodeActivity.launch(activity.mContext);
        activity.finish();
    }

    /**
     * Defaults to 0 when the extra is missing, and initData finishes the screen at once for 0.
     */
    public static final int readType(AuthorizedLoginActivity activity) {
        return activity.getIntent().getIntExtra("KEY_EXTRA_TYPE", 0);
    }

    public final void bindWithUuid() {
        AccountApi api = AccountApi.getInstance();
        String uuid = getUuid();
        api.bindDevice(uuid, new DefaultNetCallback(mContext, true) {
            @Override
            public void handleError(int statusCode, String msg) {
                getBinding().errorMsgText.setVisibility(View.VISIBLE);
                getBinding().authorizedLoginButton.setEnabled(false);
                if (100005 == statusCode) {
                    getBinding().errorMsgText.setText(R.string.str_device_has_bind);
                }
            }

            @Override
            public void onBusinessResult(int statusCode, String msg, String optMsg, long opt2, String resp) {
                // Runs the base callback handling first, then broadcasts the contact update
                // action, asks for the device list and finishes. The device list reply comes back
                // after this screen has finished and is handled by OnlineDeviceCallback alone.
                super.onBusinessResult(statusCode, msg, optMsg, opt2, resp);
                Intent intent = new Intent("net.evdenex.im.msgservice.upcontact");
                AuthorizedLoginActivity.this.sendBroadcast(intent);
                fetchAuthorizedDevices();
                AuthorizedLoginActivity.this.finish();
            }
        });
    }

    public final void authorizeWithUuid() {
        AccountApi api = AccountApi.getInstance();
        // Uses the uid chosen in the list. The confirm button is enabled only after a row with a
        // uid above 0 is tapped, so a normal click never sends the initial 0.
        long selectedUid = getAdapter().getSelectedUid();
        String uuid = getUuid();
        api.authorizeLogin(selectedUid, uuid, new DefaultNetCallback(mContext, true) {
            @Override
            public void handleError(int statusCode, String msg) {
                getBinding().errorMsgText.setVisibility(View.VISIBLE);
                getBinding().authorizedLoginButton.setEnabled(false);
            }

            @Override
            public void onBusinessResult(int statusCode, String msg, String optMsg, long opt2, String resp) {
                // This success path does not call super.onBusinessResult as the bind callback
                // does; the broadcast, the device list request and finish follow in the same
                // order.
                Intent intent = new Intent("net.evdenex.im.msgservice.upcontact");
                AuthorizedLoginActivity.this.sendBroadcast(intent);
                fetchAuthorizedDevices();
                AuthorizedLoginActivity.this.finish();
            }
        });
    }

    public final ActivityAuthorizedLoginBinding getBinding() {
        return (ActivityAuthorizedLoginBinding) bindingLazy.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must come from the binding before initView runs, because initView
        // reaches every view through that same binding instance.
        setContentView(getBinding().getRoot());
        WindowUtil.setupWindow(this, null, 0, -1, true, true, false);
        initView();
        initData();
    }

    /**
     * Replaces the adapter's rows with the parsed reply. If parsing yields null, setData leaves
     * only the footer row.
     */
    public final void loadAccounts() {
        AccountApi api = AccountApi.getInstance();
        api.getSubAccountList(new DefaultNetCallback(mContext, true) {
            @Override
            public void onBusinessResult(int statusCode, String msg, String optMsg, long opt2, String resp) {
                List list = JsonUtil.parseArray(resp, UserBean.class);
                getAdapter().setData(list);
            }
        });
    }

    public final int getType() {
        return ((Number) typeLazy.getValue()).intValue();
    }

    public final String getUuid() {
        return (String) uuidLazy.getValue();
    }

    public final AccountAdapter getAdapter() {
        return (AccountAdapter) adapterLazy.getValue();
    }

    public final void fetchAuthorizedDevices() {
        AccountApi api = AccountApi.getInstance();
        api.getDeviceList(new OnlineDeviceCallback(mContext));
    }

    public void initData() {
        // With no type extra the screen closes; initView has already run by then, because onCreate
        // calls it first.
        if (getType() == 0) {
            finish();
        }
        if (getType() == 2) {
            loadAccounts();
        }
    }

    public void initView() {
        AuthorizedLoginActivity activity = this;
        getBinding().closeImage.setOnClickListener(view -> onBackClick(activity, view));
        getBinding().authorizedLoginButton.setOnClickListener(view -> onConfirmClick(activity, view));
        getBinding().rescanQrcodeText.setOnClickListener(view -> onScanClick(activity, view));
        // Type 1 binds a device, type 2 authorizes a login with a chosen account
        if (getType() == 1) {
            getBinding().tipsText.setText(R.string.str_binding_device_authorized_login);
            getBinding().subAccountList.setVisibility(View.GONE);
        } else if (getType() == 2) {
            // Type 2 moves the guideline to 0.95 and starts with the button disabled until
            // onItemClick enables it.
            getBinding().guideline.setGuidelinePercent(0.95F);
            getBinding().tipsText.setText(R.string.authorize_login_tips);
            getBinding().subAccountList.setVisibility(View.VISIBLE);
            getBinding().subAccountList.setAdapter(getAdapter());
            getBinding().authorizedLoginButton.setText(R.string.authorize_login);
            getBinding().authorizedLoginButton.setEnabled(false);
        }
    }

    public static final class Companion {

        public Companion() {
        }

        /**
         * Both starters use startActivity, so whatever the ForResult names suggest, no result is
         * delivered back to the caller.
         */
        public final void startBindForResult(Activity activity, String uuid) {
            Intent intent = new Intent(activity, AuthorizedLoginActivity.class);
            intent.putExtra("KEY_EXTRA_TYPE", 1);
            intent.putExtra("KEY_EXTRA_UUID", uuid);
            activity.startActivity(intent);
        }

        public final void startAuthorizeForResult(Activity activity, String uuid) {
            Intent intent = new Intent(activity, AuthorizedLoginActivity.class);
            intent.putExtra("KEY_EXTRA_TYPE", 2);
            intent.putExtra("KEY_EXTRA_UUID", uuid);
            activity.startActivity(intent);
        }
    }

    /**
     * Lists the sub accounts from records, followed by one footer row that creates a new sub
     * account. selectedUid starts at 0, so no row is checked at first.
     */
    public final class AccountAdapter extends RecyclerView.Adapter {
        public long selectedUid;
        public final ArrayList records = new ArrayList<>();

        public static final void onAddClick(AccountAdapter adapter, View view) {
            adapter.loadNewAccount();
        }

        /**
         * Stores the tapped uid and redraws all rows so only that row shows the check mark, then
         * enables confirm only when the uid is above 0.
         */
        public static final void onItemClick(AccountAdapter adapter, UserBean user, AuthorizedLoginActivity activity,
                View view) {
            adapter.selectedUid = user.getUid();
            adapter.notifyDataSetChanged();
            activity.getBinding().authorizedLoginButton.setEnabled(adapter.selectedUid > 0L);
        }

        /**
         * A null parse result is ignored. The new record takes the index the footer had: with 2
         * records it lands at 2 and the footer moves to 3, so notifyItemInserted(size - 1) names
         * the new row.
         */
        public final void addAccount(UserBean user) {
            if (user == null) {
                return;
            }
            records.add(user);
            notifyItemInserted(records.size() - 1);
        }

        public final void loadNewAccount() {
            AccountApi api = AccountApi.getInstance();
            api.createSubAccount(new DefaultNetCallback(mContext, true) {
                @Override
                public void onBusinessResult(int statusCode, String msg, String optMsg, long opt2, String resp) {
                    UserBean user = JsonUtil.parseObject(resp, UserBean.class);
                    AccountAdapter.this.addAccount(user);
                }
            });
        }

        public final long getSelectedUid() {
            return selectedUid;
        }

        public void bindItem(LViewHolder holder, int position) {
            ImageView checkedView = (ImageView) holder.getView(R.id.iv_checked);
            ImageView avatarView = (ImageView) holder.getView(R.id.iv_avatar);
            ImageView stateView = (ImageView) holder.getView(R.id.iv_state);
            // The footer row and the account rows share one layout. Both branches therefore set
            // each view's visibility, image and click listener, which undoes whatever a recycled
            // holder still carries.
            if (getItemViewType(position) == 1) {
                // Footer row that creates a new sub account
                checkedView.setColorFilter(-2013265920);
                checkedView.setImageResource(R.drawable.nav_add_icon);
                checkedView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                stateView.setVisibility(View.GONE);
                holder.setTextRes(R.id.text, R.string.create_new_sub_account);
                AccountAdapter adapter = this;
                holder.itemView.setOnClickListener(view -> onAddClick(adapter, view));
            } else {
                UserBean user = (UserBean) records.get(position);
                checkedView.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary));
                checkedView.setImageResource(R.drawable.checked);
                // INVISIBLE rather than GONE keeps the check mark's space, so row layouts
                // stay aligned.
                checkedView.setVisibility(selectedUid == user.getUid() ? View.VISIBLE : View.INVISIBLE);
                avatarView.setVisibility(View.VISIBLE);
                GlideImageLoader.loadImage(mContext, user.getIcon(), avatarView);
                stateView.setVisibility(View.VISIBLE);
                // Online state 1 gets a fixed tint; any other state is gray.
                stateView.setColorFilter(user.getOnlineState() == 1 ? -16676864 : Color.GRAY);
                holder.setText(R.id.text, user.getNickName());
                View itemView = holder.itemView;
                AuthorizedLoginActivity activity = AuthorizedLoginActivity.this;
                AccountAdapter adapter = this;
                itemView.setOnClickListener(view -> onItemClick(adapter, user, activity, view));
            }
        }

        @Override
        public int getItemCount() {
            // One more than records to make room for the footer, so an empty list still shows the
            // create row.
            return records.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is the footer, type 1. With 3 records, positions 0 to 2 get the
            // default type 0 and position 3 gets 1.
            if (position == getItemCount() - 1) {
                return 1;
            }
            return super.getItemViewType(position);
        }

        @Override
        public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return LViewHolder.get(mContext, parent, R.layout.recycle_item_account_authorized_login);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LViewHolder) holder, position);
        }

        /**
         * Replaces all rows and redraws them. selectedUid is kept, so a previously chosen uid
         * stays checked if it appears again.
         */
        public final void setData(List list) {
            records.clear();
            if (list != null) {
                records.addAll(list);
            }
            notifyDataSetChanged();
        }
    }
}
