/*
 * Shows and edits the settings of either the main account or, when isSubAccount is set, a
 * sub-account whose token and profile come from SubAccountActivity. onViewCreated opens a
 * DBManager, wires the rows in initViews and calls refreshUserInfo, which sets accountId and then
 * fetches account settings and radar info through AccountApi. The account reply fills currentUser,
 * and refreshSwitches copies server flags and local AppPrefs flags onto the switches. Each switch
 * either writes a per-user preference at once or sends a request whose error handler flips the
 * switch back. Sub-account pages add device Wi-Fi, reset and upgrade actions, which are sent
 * through MessageSender.
 */
package com.solrerel.voice.module.speaker.main.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.R;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.base.BaseFragment;
import com.solrerel.voice.databinding.DialogItemSelectIntervalBinding;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.ChatSet;
import com.solrerel.voice.entity.DeviceRadarInfo;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.module.account.WxAuthorizationActivity;
import com.solrerel.voice.module.account.management.SubAccountActivity;
import com.solrerel.voice.module.sos.SosSelectFriendActivity;
import com.solrerel.voice.module.soundbox.activity.DeviceInfoActivity;
import com.solrerel.voice.module.speaker.chat.TempSessionQrCodeActivity;
import com.solrerel.voice.module.speaker.chat.WebActivity;
import com.solrerel.voice.module.speaker.friend.SearchFriendActivity;
import com.solrerel.voice.module.speaker.group.GroupSelectFriendActivity;
import com.solrerel.voice.module.speaker.group.JoinGroupActivity;
import com.solrerel.voice.module.speaker.main.MainActivity;
import com.solrerel.voice.module.speaker.main.ScanQRCodeActivity;
import com.solrerel.voice.module.speaker.set.IntercomShortcutKeySettingsActivity;
import com.solrerel.voice.module.speaker.user.EditNicknameActivity;
import com.solrerel.voice.module.speaker.user.UserBlackActivity;
import com.solrerel.voice.module.speaker.user.UserInfoActivity;
import com.solrerel.voice.module.speaker.user.UserQrcodeActivity;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.popwin.MoreActionPopWin;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.service.LocationService;
import com.solrerel.voice.util.AppPrefs;
import com.solrerel.voice.util.AppUtils;
import com.solrerel.voice.util.CommonUtils;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.util.MyWifiManager;
import com.solrerel.voice.view.DatePickerView;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.AccountApi;
import unnamed.DensityUtils;
import unnamed.DeviceHelper;
import unnamed.ImageViewer;
import unnamed.GlideImageLoader;
import unnamed.ImageItem;
import unnamed.JsonMap;
import unnamed.JsonUtil;
import unnamed.Logger3;
import unnamed.SessionCleaner;
import unnamed.SosRequestManager;
import unnamed.ToastUtil;

/**
 * Relies on isSubAccount, context and activity from BaseFragment; the view fields stay null until
 * initViews runs from onViewCreated, so no listener or refresh method may be used before that.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {

	private NavView navView;
	private ImageView avatarView;
	private TextView nicknameView, nmIdView, signatureView;
	/**
	 * Set by refreshUserInfo and reused by onClick to open the avatar in the full-size image
	 * viewer.
	 */
	private String avatarUrl;

	private IconKeySwitchItemView doNotDisturbSwitch;
	private IconKeySwitchItemView headsetModeSwitch;
	private IconKeySwitchItemView searchSwitch;
	private IconKeySwitchItemView friendSwitch;
	private IconKeySwitchItemView onlineStatusSwitch;
	private IconKeySwitchItemView ttsSenderNameSwitch;
	private IconKeySwitchItemView ttsShortcutsSwitch;
	private IconKeySwitchItemView notDisturbTimeSwitch;
	private IconKeyValueItemView notDisturbTimeItem;
	private IconKeySwitchItemView allowCallMeSwitch;
	private IconKeySwitchItemView autoSwitchHandsetSwitch;

	private IconKeySwitchItemView locationShareSwitch;
	private IconKeySwitchItemView firstPlayDelaySwitch;

	private IconKeySwitchItemView sosStatusSwitch;
	private IconKeySwitchItemView sosAlarmRingSwitch;
	private IconKeyValueItemView sosContactsItem;
	private IconKeyValueItemView sosNoteItem;

	private IconKeySwitchItemView tempSessionSwitch;
	private IconKeyValueItemView tempSessionQrCodeItem;
	private IconKeySwitchItemView notDisturbRemindSwitch;
	private IconKeySwitchItemView subAccountAutoAddSwitch;
	private IconKeySwitchItemView allowIntercomCallSwitch;
	private IconKeySwitchItemView distributorSwitch;
	private IconKeySwitchItemView callBroadcastSwitch;
	private IconKeySwitchItemView sendSosNotDisturbSwitch;
	private IconKeySwitchItemView trajectorySwitch;
	private IconKeyValueItemView wxAuthorizationItem;

	private IconKeySwitchItemView secretaryModeSwitch;
	private IconKeySwitchItemView onewayConversationSwitch;
	private IconKeySwitchItemView pttExtensionSwitch;
	private IconKeySwitchItemView syncRunningModeSwitch;
	private LinearLayout notDisturbSettingsLayout;
	/**
	 * Opened per account in onViewCreated; its blacklist row keyed (-1L, -1) stores the auto-play
	 * prohibition flag and begin/end hours shown by notDisturbTimeSwitch and notDisturbTimeItem.
	 */
	private DBManager dbManager;

	/**
	 * Created lazily on the first right-nav tap and reused for every later tap.
	 */
	private MoreActionPopWin moreActionPopup;
	private ImageView doNotDisturbIcon;

	/**
	 * Token passed to most AccountApi calls; refreshUserInfo sets it from the sub-account or from
	 * the app instance, so it must run before any switch request is sent.
	 */
	private String accountId;
	/**
	 * Copied from currentUser in refreshSwitches and handed to DeviceInfoActivity when the radar
	 * row is tapped.
	 */
	private String deviceCode;
	/**
	 * Uid of the shown account; loadRadarInfo writes its results into that uid's preferences
	 * rather than the current user's preferences.
	 */
	private long userId;
	/**
	 * Parsed from the latest getAccount reply; it is null until that reply arrives, which
	 * refreshSwitches, requestMotionTrajectory and showTrajectoryIntervalDialog check for.
	 */
	private UserBean currentUser;

	private static final String[] minuteOptions = new String[]{"10", "20", "30", "40", "50", "60"};
	/**
	 * Index i holds hour i as "HH:00", the same order as the picker list built in
	 * showNotDisturbPeriodDialog, so a stored hour index maps straight to its label, e.g. 7 gives
	 * "07:00".
	 */
	private static final String[] hourOptions = new String[]{"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};

	/**
	 * Server-backed switch listeners forward the new state to a request method, which sets the
	 * switch back to the opposite value if the request fails; the click target is not used.
	 */
	private void onSearchSwitchChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestSearchSetting(isOpen);
	}

	private void onFriendSwitchChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestFriendSetting(isOpen);
	}

	private void onOnlineStatusChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestOnlineStatus(isOpen);
	}

	private void onAllowCallMeChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestAllowCallMe(isOpen);
	}

	/**
	 * Local-only switches write the new state straight into the current user's preferences with no
	 * server call; refreshSwitches reads the same keys back, a few of them with a default of true.
	 */
	private static void onAutoSwitchHandsetChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		AppPrefs.getCurrentUserPrefs().putBoolean("keyAutoSwitchHandsetMode", isOpen);
	}

	private void onLocationShareChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestLocationShare(isOpen);
	}


	public static void onFirstPlayDelayChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		AppPrefs.getCurrentUserPrefs().putBoolean("keyFirstPlayDelay", isOpen);
	}

	/**
	 * Besides saving the preference, enables or greys out the temp-session QR code row to match,
	 * and switching it off also calls SessionCleaner.clearAll.
	 */
	private void onTempSessionChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		AppPrefs.getCurrentUserPrefs().putBoolean("keyEnableTempSession", isOpen);
		tempSessionQrCodeItem.setEnable(isOpen);
		if (!isOpen) {
			SessionCleaner.getInstance().clearAll();
		}
	}

	private static void onNotDisturbRemindChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		AppPrefs.getCurrentUserPrefs().putBoolean("doNotDisturbRemind", isOpen);
	}

	private void onSubAccountAutoAddChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestSubAccountAutoAdd(isOpen);
	}

	public static void onAllowIntercomChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		AppPrefs.getCurrentUserPrefs().putBoolean("keyAllowIntercomDuringCall", isOpen);
	}


	public static void onSendSosNotDisturbChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		AppPrefs.getCurrentUserPrefs().putBoolean("keySendSosOpenDoNotDisturb", isOpen);
	}

	/**
	 * Bound to the do-not-disturb switch (Item_user_auto_rec) in initViews; it sends the new
	 * disturb state to the server.
	 */
	private void onAutoReceiveChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestDoNotDisturb(isOpen);
	}

	/**
	 * Passes no extra callback, so only the built-in success and failure handling inside
	 * requestHeadsetMode runs.
	 */
	private void onHeadsetModeChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestHeadsetMode(isOpen, null);
	}

	private static void onTtsSenderNameChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		AppPrefs.getCurrentUserPrefs().putBoolean("ttsBroadcastSenderName", isOpen);
	}

	private static void onTtsShortcutsChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		AppPrefs.getCurrentUserPrefs().putBoolean("ttsBroadcastShortcutsName", isOpen);
	}

	public static void onSecretaryModeChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		AppPrefs.getCurrentUserPrefs().putBoolean("keySecretaryMode", isOpen);
	}


	public static void onSyncRunningModeChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		AppPrefs.getCurrentUserPrefs().putBoolean("keySyncRunningMode", isOpen);
	}

	/**
	 * Sub-accounts take token and profile from SubAccountActivity; the main account takes them
	 * from the app instance and also seeds the do-not-disturb and headset switches from the cached
	 * account. region is only read for the main account, so for a sub-account it stays empty and
	 * the authorization row below is hidden.
	 */
	public void refreshUserInfo() {
		String region = "";
		avatarUrl = "";
		AccountBean accountBean;
		String nmId = "";
		String nickName = "";
		String signature = "";

		if (isSubAccount) {
			accountId = SubAccountActivity.Companion.getToken();
			UserBean userBean = SubAccountActivity.Companion.getCurrentUser();
			userId = userBean.getUid();
			avatarUrl = userBean.getIcon();
			nickName = userBean.getNickName();
			nmId = userBean.getNmId();
			signature = userBean.getSignature();
		} else {
			accountId = EvdenexIMApp.getInstance().token;
			accountBean = EvdenexIMApp.getInstance().getAccountOrDefault();
			userId = accountBean.getUidLong();
			avatarUrl = accountBean.getIcon();
			nickName = accountBean.getNickName();
			nmId = accountBean.getNmId();
			signature = accountBean.getSignature();
			region = accountBean.getRegion();
			doNotDisturbSwitch.setSwitchOpen(accountBean.isDoNotDisturb());
			headsetModeSwitch.setSwitchOpen(accountBean.isHeadsetMode());
		}
		GlideImageLoader.loadImage(context, avatarUrl, avatarView);
		nicknameView.setText(nickName);
		nmIdView.setText(nmId);
		// A null or empty signature is replaced by the default signature text before display.
		if (TextUtils.isEmpty(signature)) {
			signature = getString(R.string.user_info_default_signature);
		}
		signatureView.setText(signature);

		// The (-1L, -1) row holds the prohibition period; with the flag on, begin 22 and end 7 the
		// row label reads "22:00 - 07:00". When no row exists the period switch and row keep their
		// current state.
		ChatSet blacklist = dbManager.getBlacklistDao().getChatSet(-1L, -1);
		if (blacklist != null) {
			notDisturbTimeSwitch.setSwitchOpen(blacklist.isProhibitAutoPlay());
			if (blacklist.isProhibitAutoPlay()) {
				notDisturbTimeItem.setVisibility(View.VISIBLE);
				notDisturbTimeItem.setKey(String.format(Locale.getDefault(), "%02d:00 - %02d:00",
						blacklist.getProhibitAutoPlayBeginTime(), blacklist.getProhibitAutoPlayEndTime()));
			} else {
				notDisturbTimeItem.setVisibility(View.GONE);
			}
		}

		// Any region other than "cn", including the empty region of a sub-account, hides the
		// authorization row; nothing in this class shows it again.
		if (!"cn".equals(region)) {
			wxAuthorizationItem.setVisibility(View.GONE);
		}
		// 重新加载账号配置
		loadAccountSettings();

		// 加载雷达设备信息
		loadRadarInfo();
	}

	/**
	 * Parses the same reply twice: as a UserBean kept in currentUser for the switches, and as an
	 * AccountBean that is saved to the app cache or to SubAccountActivity. A reply that does not
	 * parse sets currentUser to null and returns before any UI change.
	 */
	private void loadAccountSettings() {
		AccountApi.getInstance().getAccount(accountId, new DefaultNetCallback(context) {
			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				currentUser = JsonUtil.fromJson(data, UserBean.class);
				if (currentUser == null) return;
				AccountBean account = JsonUtil.fromJson(data, AccountBean.class);

				if (!isSubAccount) {
					EvdenexIMApp.getInstance().saveAccount(account);
					// For the main account location tracking follows the server flag; if the
					// server has it on but location permissions are missing, the service is
					// stopped and the server is told to turn tracking off so both sides agree.
					if (currentUser.getMotionTrajectory() == 1) {
						if (AppUtils.hasPermissions(AppUtils.getLocationPermissions())) {
							LocationService.Companion.start(context);
						} else {
							LocationService.Companion.stop(context);
							requestMotionTrajectory(false);
						}
					} else {
						LocationService.Companion.stop(context);
					}
				} else {
					SubAccountActivity.saveAccount(account);
					sosStatusSwitch.setSwitchOpen(account.isSosOpened());
					sosAlarmRingSwitch.setSwitchOpen(account.isSosRing());
					// Builds the SOS contact label from users found in the local session table
					// only, joined by "、"; ids 5, 7 and 9 with 9 unknown locally give the names of
					// 5 and 7, e.g. "nameA、nameB".
					StringBuilder sb = new StringBuilder();
					for (Long id : account.getSosContactIds()) {
						UserBean user = dbManager.getSessionDao().findUserByUid(id);
						if (user == null) {
							continue;
						}
						if (sb.length() > 0) {
							sb.append("、");
						}
						sb.append(user.getName());
					}
					sosContactsItem.setValue(sb.toString());
					String remarks = account.getSosRemarks();
					// An empty remark leaves whatever value the note row already shows.
					if (!TextUtils.isEmpty(remarks)) {
						sosNoteItem.setValue(remarks);
					}
				}
				// Runs for both account kinds, after the parsed account has been stored.
				refreshSwitches();
			}
		});
	}

	/**
	 * Sends 1 or 0. On failure the switch is set to the opposite of the requested value, so
	 * turning search on and failing leaves it off; success only runs the default handling.
	 */
	private void requestSearchSetting(boolean isSearchEnabled) {
		AccountApi.getInstance().setSearchSet(accountId, isSearchEnabled ? 1 : 0, new DefaultNetCallback(context) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				searchSwitch.setSwitchOpen(!isSearchEnabled);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				super.onBusinessResult(code, message, token, timestamp, data);
			}
		});
	}

	/**
	 * Same revert-on-failure pattern; on success the main account's cached copy also gets the new
	 * friend flag so later reads of the cache match the server, while sub-accounts skip that step.
	 */
	private void requestFriendSetting(boolean isFriendVisible) {
		AccountApi.getInstance().setFriendSet(accountId, isFriendVisible ? 1 : 0, new DefaultNetCallback(context) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				friendSwitch.setSwitchOpen(!isFriendVisible);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				super.onBusinessResult(code, message, token, timestamp, data);
				if (!isSubAccount) {
					AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
					if (account != null) {
						account.setFriendSet(isFriendVisible ? 1 : 0);
						EvdenexIMApp.getInstance().saveAccount(account);
					}
				}
			}
		});
	}

	/**
	 * Same revert-on-failure pattern, for the online status flag.
	 */
	private void requestOnlineStatus(boolean isOnlineVisible) {
		AccountApi.getInstance().setOnlineSet(accountId, isOnlineVisible ? 1 : 0, new DefaultNetCallback(context) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				onlineStatusSwitch.setSwitchOpen(!isOnlineVisible);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				super.onBusinessResult(code, message, token, timestamp, data);
			}
		});
	}

	/**
	 * Same revert-on-failure pattern, for the allow-call-me flag sent as the dial state.
	 */
	private void requestAllowCallMe(boolean isAllowed) {
		AccountApi.getInstance().setDialState(accountId, isAllowed ? 1 : 0, new DefaultNetCallback(context) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				allowCallMeSwitch.setSwitchOpen(!isAllowed);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				super.onBusinessResult(code, message, token, timestamp, data);
			}
		});
	}

	/**
	 * Same revert-on-failure pattern, for sharing the position with friends.
	 */
	private void requestLocationShare(boolean isVisible) {
		AccountApi.getInstance().setDisplayPosition(accountId, isVisible ? 1 : 0, new DefaultNetCallback(context) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				locationShareSwitch.setSwitchOpen(!isVisible);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				super.onBusinessResult(code, message, token, timestamp, data);
			}
		});
	}

	/**
	 * On success the header icon follows the new state. A sub-account notifies its device with
	 * data notice 1; the main account clears headset mode in the cache when enabling, stores the
	 * disturb state, resets the deviceOpenDoNotDisturb preference to false and asks MainActivity
	 * to refresh. The remind switch is recomputed last because it reads the cached account just
	 * saved.
	 */
	private void requestDoNotDisturb(boolean isEnabled) {
		AccountApi.getInstance().setDisturbState(accountId, isEnabled ? 1 : 0, new DefaultNetCallback(context) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				doNotDisturbSwitch.setSwitchOpen(!isEnabled);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				super.onBusinessResult(code, message, token, timestamp, data);
				doNotDisturbIcon.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
				if (isSubAccount) {
					MessageSender.sendDataNoticeWithoutId(context, 1, null);
				} else {
					AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
					if (isEnabled) {
						account.setHeadsetMode(0);
					}
					account.setDisturbState(isEnabled ? 1 : 0);
					EvdenexIMApp.getInstance().saveAccount(account);
					AppPrefs.getCurrentUserPrefs().putBoolean("deviceOpenDoNotDisturb", false);
					if (getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).refreshDoNotDisturb();
					}
				}
				refreshNotDisturbRemind();
			}
		});
	}

	/**
	 * Unlike most requests here this one carries no account token; failure reverts the switch and
	 * success only runs the default handling.
	 */
	private void requestDistributorEntrance(boolean isEntrance) {
		AccountApi.getInstance().setDistributionSystem(isEntrance ? 1 : 0, new DefaultNetCallback(context) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				distributorSwitch.setSwitchOpen(!isEntrance);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				super.onBusinessResult(code, message, token, timestamp, data);
			}
		});
	}

	/**
	 * On success the flag is written into currentUser instead of refetching, which needs
	 * loadAccountSettings to have filled currentUser, and data notice 1 is sent; the default
	 * success handling is not called.
	 */
	private void requestExtensionCable(boolean isExtension) {
		AccountApi.getInstance().setExtensionCable(isExtension, new DefaultNetCallback(context) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				pttExtensionSwitch.setSwitchOpen(!isExtension);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				currentUser.setIsExtensionCable(isExtension ? 1 : 0);
				MessageSender.sendDataNoticeWithoutId(context, 1, null);
			}
		});
	}

	/**
	 * The optional callback is run first: its onNetTimeout on failure, its onNetResult with an
	 * empty last argument on success. On success with headset on, the main account also turns
	 * do-not-disturb off in the cache, resets the period row to all zeros, hides the period UI,
	 * recomputes the remind switch and zeroes NetWorkerService's autoPlayTimestamp when the
	 * service exists.
	 */
	private void requestHeadsetMode(boolean isHeadset, DefaultNetCallback callback) {
		AccountApi.getInstance().setHeadsetMode(accountId, isHeadset, new DefaultNetCallback(context) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				if (callback != null) {
					callback.onNetTimeout();
				}
				headsetModeSwitch.setSwitchOpen(!isHeadset);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				if (callback != null) {
					callback.onNetResult(code, message, token, timestamp, data, "");
				}
				if (isSubAccount) {
					MessageSender.sendDataNoticeWithoutId(context, 1, null);
				} else {
					AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
					if (isHeadset) {
						account.setDisturbState(0);
						dbManager.getBlacklistDao().updateProhibitAutoPlay(-1L, -1, 0, 0, 0);
						notDisturbTimeSwitch.setSwitchOpen(false);
						notDisturbTimeItem.setVisibility(View.GONE);
						refreshNotDisturbRemind();
						if (NetWorkerService.getInstance() != null) {
							NetWorkerService.getInstance().autoPlayTimestamp = 0L;
						}
					}
					account.setHeadsetMode(isHeadset ? 1 : 0);
					EvdenexIMApp.getInstance().saveAccount(account);
					if (getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).refreshDoNotDisturb();
					}
				}
			}
		});
	}

	/**
	 * Server values are applied only when currentUser is loaded, then local preferences always.
	 * Later checks override earlier ones: without the three phone permissions the call broadcast
	 * preference is reset to false, and without location permission the trajectory switch is shown
	 * off even when the server flag is 1.
	 */
	private void refreshSwitches() {
		if (currentUser != null) {
			searchSwitch.setSwitchOpen(currentUser.getSeachSet() == 1);
			friendSwitch.setSwitchOpen(currentUser.getFriendSet() == 1);
			onlineStatusSwitch.setSwitchOpen(currentUser.getOnlineSet() == 1);
			doNotDisturbSwitch.setSwitchOpen(currentUser.getDisturbState() == 1);
			headsetModeSwitch.setSwitchOpen(currentUser.isHeadsetMode());
			doNotDisturbIcon.setVisibility(currentUser.getDisturbState() == 1 ? View.VISIBLE : View.GONE);
			allowCallMeSwitch.setSwitchOpen(currentUser.getDialState() == 1);
			locationShareSwitch.setSwitchOpen(currentUser.isDisplayPosition());
			subAccountAutoAddSwitch.setSwitchOpen(currentUser.getAutoAddSub() == 1);
			distributorSwitch.setSwitchOpen(currentUser.getDistributionSystem() == 1);
			trajectorySwitch.setSwitchOpen(currentUser.getMotionTrajectory() == 1);
			if (currentUser.getMotionTrajectory() == 1) {
				// Shows the upload interval next to the switch, 30 minutes when none has been
				// saved.
				trajectorySwitch.setValue(getString(R.string.str_d_minutes,
						AppPrefs.getCurrentUserPrefs().getIntOr("keyTrajectoryUploadLocationInterval", 30)));
			}
			pttExtensionSwitch.setSwitchOpen(currentUser.isExtensionCable());
			deviceCode = currentUser.getDevCode();
			// The radar row is shown only on a sub-account page whose device code DeviceHelper
			// reports as a radar device.
			boolean showRadar = isSubAccount && DeviceHelper.isRadarDevice(currentUser.getDevCode());
			findViewOrNull(R.id.ikv_radar_setting).setVisibility(showRadar ? View.VISIBLE : View.GONE);
		}

		ttsSenderNameSwitch.setSwitchOpen(AppPrefs.getCurrentUserPrefs().getBooleanOr("ttsBroadcastSenderName", true));
		ttsShortcutsSwitch.setSwitchOpen(AppPrefs.getCurrentUserPrefs().getBooleanOr("ttsBroadcastShortcutsName", true));
		autoSwitchHandsetSwitch.setSwitchOpen(AppPrefs.getCurrentUserPrefs().getBoolean("keyAutoSwitchHandsetMode"));
		firstPlayDelaySwitch.setSwitchOpen(AppPrefs.getCurrentUserPrefs().getBoolean("keyFirstPlayDelay"));
		boolean enableTempSession = AppPrefs.getCurrentUserPrefs().getBooleanOr("keyEnableTempSession", true);
		tempSessionSwitch.setSwitchOpen(enableTempSession);
		tempSessionQrCodeItem.setEnable(enableTempSession);
		allowIntercomCallSwitch.setSwitchOpen(AppPrefs.getCurrentUserPrefs().getBoolean("keyAllowIntercomDuringCall"));
		sendSosNotDisturbSwitch.setSwitchOpen(AppPrefs.getCurrentUserPrefs().getBooleanOr("keySendSosOpenDoNotDisturb", false));
		secretaryModeSwitch.setSwitchOpen(AppPrefs.getCurrentUserPrefs().getBooleanOr("keySecretaryMode", false));
		syncRunningModeSwitch.setSwitchOpen(AppPrefs.getCurrentUserPrefs().getBooleanOr("keySyncRunningMode", false));

		if (AppUtils.hasPermissions(
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_CALL_LOG)) {
			callBroadcastSwitch.setSwitchOpen(AppPrefs.getCurrentUserPrefs().getBoolean("keyCallBroadcast"));
		} else {
			AppPrefs.getCurrentUserPrefs().putBoolean("keyCallBroadcast", false);
			callBroadcastSwitch.setSwitchOpen(false);
		}

		if (!AppUtils.hasPermissions(AppUtils.getLocationPermissions())) {
			trajectorySwitch.setSwitchOpen(false);
			trajectorySwitch.setValue("");
		}

		refreshNotDisturbRemind();
	}

	/**
	 * Reads only the cached account and null-checks each view, so callers can use it before
	 * initViews has assigned the views.
	 */
	public void refreshDoNotDisturbState() {
		AccountBean account = EvdenexIMApp.getInstance().getAccountOrDefault();
		boolean isOn = account.isDoNotDisturb();
		if (doNotDisturbSwitch != null) {
			doNotDisturbSwitch.setSwitchOpen(isOn);
		}
		if (doNotDisturbIcon != null) {
			doNotDisturbIcon.setVisibility(isOn ? View.VISIBLE : View.GONE);
		}
		if (headsetModeSwitch != null) {
			boolean headset = account.isHeadsetMode();
			headsetModeSwitch.setSwitchOpen(headset);
		}
	}

	/**
	 * Sets the SOS note row's value; sosNoteItem is only assigned in initViews, so this must not
	 * run before the view is created.
	 */
	public void updateSosNote(String note) {
		sosNoteItem.setValue(note);
	}

	/**
	 * Sub-account pages skip this. The remind switch is visible when the cached account has
	 * do-not-disturb on, or otherwise when the stored period flag is on; with neither it is
	 * hidden, and its checked state always comes from the doNotDisturbRemind preference.
	 */
	private void refreshNotDisturbRemind() {
		if (isSubAccount) return;
		boolean isDeviceOpen = EvdenexIMApp.getInstance().getAccountOrDefault().isDoNotDisturb();
		boolean isAutoOpen = false;
		if (!isDeviceOpen) {
			ChatSet blacklist = dbManager.getBlacklistDao().getChatSet(-1L, -1);
			if (blacklist != null) {
				isAutoOpen = blacklist.isProhibitAutoPlay();
			}
		}
		notDisturbRemindSwitch.setSwitchOpen(AppPrefs.getCurrentUserPrefs().getBoolean("doNotDisturbRemind"));
		notDisturbRemindSwitch.setVisibility((isDeviceOpen || isAutoOpen) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shown after call-broadcast permissions are denied; the positive button hands off to
	 * AppUtils.openAppSettings.
	 */
	private void showAutoRunSettingDialog() {
		new DialogIOSAlert(context)
				.setTitleText(getString(R.string.str_request_permission_title_txt))
				.setMessageText(getString(R.string.str_request_call_log_permission_txt))
				.setNegativeButton(getString(R.string.common_cancel), null)
				.setPositiveButton(getString(R.string.str_auto_run_go_setting_txt), view -> {
					AppUtils.openAppSettings(context, 0);
				})
				.showDialog();
	}

	/**
	 * isOpening is true when reached from the period switch and false when reached from the period
	 * row. Cancel sets the switch to !isOpening, so cancelling a fresh switch-on turns it back off
	 * while cancelling an edit keeps it on, and in both cases nothing is stored.
	 */
	private void showNotDisturbPeriodDialog(boolean isOpening) {
		ChatSet blacklist = dbManager.getBlacklistDao().getChatSet(-1L, -1);
		DialogIOSAlert builder = new DialogIOSAlert(context);
		builder.setCancelable(false);
		builder.setTitleText(getString(R.string.str_not_disturb_time));
		builder.setNegativeButtonTextColor(ContextCompat.getColor(context, R.color.colorBlack_8A));
		TypedValue tv = new TypedValue();
		// Resolves the theme's primary-dark attribute to a colour resource for the confirm button
		// text.
		activity.getTheme().resolveAttribute(R.attr.appColorPrimaryDark, tv, true);
		builder.setPositiveButtonTextColor(ContextCompat.getColor(context, tv.resourceId));
		View dialogView = View.inflate(context, R.layout.dialog_pick_period, null);
		ArrayList<String> dataList = new ArrayList<>();
		// Builds the 24 labels "00:00" to "23:00"; list position equals the hour.
		for (int i = 0; i < 24; i++) {
			dataList.add(String.format(Locale.getDefault(), "%02d:00", i));
		}
		DatePickerView beginPicker = dialogView.findViewById(R.id.dp_begin_time);
		beginPicker.setData(dataList);
		DatePickerView endPicker = dialogView.findViewById(R.id.dp_end_time);
		endPicker.setData(dataList);
		// Preselects the stored hours when a period row exists; otherwise the pickers keep their
		// own default selection.
		if (blacklist != null) {
			beginPicker.setSelected(String.format(Locale.getDefault(), "%02d:00", blacklist.getProhibitAutoPlayBeginTime()));
			endPicker.setSelected(String.format(Locale.getDefault(), "%02d:00", blacklist.getProhibitAutoPlayEndTime()));
		}
		builder.setNegativeButton(getString(R.string.common_cancel), view -> {
			notDisturbTimeSwitch.setSwitchOpen(!isOpening);
		});
		builder.setPositiveButton(getString(R.string.common_confirm), view -> {
			// Picker labels map back to hour indices through the list, e.g. "22:00" gives 22, and
			// are stored together with the enabled flag 1.
			int beginIndex = dataList.indexOf(beginPicker.getValue());
			int endIndex = dataList.indexOf(endPicker.getValue());
			dbManager.getBlacklistDao().updateProhibitAutoPlay(-1L, -1, 1, beginIndex, endIndex);
			notDisturbTimeItem.setVisibility(View.VISIBLE);
			notDisturbTimeItem.setKey(String.format("%s - %s", hourOptions[beginIndex], hourOptions[endIndex]));
			refreshNotDisturbRemind();
			// Turning the period on while the cached account is in headset mode asks the server to
			// leave headset mode, passing DoNotDisturbNetCallback, whose handleError resets the
			// period.
			if (isOpening && EvdenexIMApp.getInstance().getAccountOrDefault().isHeadsetMode()) {
				requestHeadsetMode(false, new DoNotDisturbNetCallback(this, context, true));
			}
		});
		builder.setCustomContentView(dialogView);
		builder.showDialog();
	}

	/**
	 * On confirm the list index of the picked value is passed on, 0 for "10" up to 5 for "60";
	 * cancel sets the switch to !isOpening like the period dialog.
	 */
	private void showOneWayConversationDialog(boolean isOpening) {
		DialogIOSAlert alert = new DialogIOSAlert(context);
		alert.setCancelable(false);
		alert.setTitleText(getString(R.string.str_oneway_conversation_time));
		View pickerView = View.inflate(context, R.layout.dialog_pick_minutes, null);
		TextView tipsView = pickerView.findViewById(R.id.tv_tips);
		tipsView.setText(R.string.str_oneway_conversation_tips);
		final ArrayList<String> data = new ArrayList<>();
		// "%d0" appends a literal zero to i, so i from 1 to 6 gives "10", "20" up to "60".
		for (int i = 1; i < 7; i++) {
			data.add(String.format(Locale.getDefault(), "%d0", i));
		}
		DatePickerView minutePicker = pickerView.findViewById(R.id.dp_minutes);
		minutePicker.setData(data);
		minutePicker.setSelected(String.format(Locale.getDefault(), "%d0", 1));
		alert.setNegativeButton(getString(R.string.common_cancel), view -> {
			onewayConversationSwitch.setSwitchOpen(!isOpening);
		});
		alert.setPositiveButton(getString(R.string.common_confirm), view -> {
			int index = data.indexOf(minutePicker.getValue());
			applyOneWayDuration(alert, true, index);
		});
		alert.setCustomContentView(pickerView);
		alert.showDialog();
	}

	/**
	 * Does nothing unless tracking is on in currentUser and location permissions are held.
	 */
	private void showTrajectoryIntervalDialog() {
		if (currentUser == null || currentUser.getMotionTrajectory() != 1) return;
		if (!AppUtils.hasPermissions(AppUtils.getLocationPermissions())) return;

		DialogItemSelectIntervalBinding binding = DialogItemSelectIntervalBinding.inflate(getLayoutInflater());

		// Preselects the button whose resource name matches the stored interval, e.g. 30 gives
		// "rb_30"; any exception from the lookup is swallowed and the group keeps its layout
		// default.
		try {
			int interval = AppPrefs.getCurrentUserPrefs().getIntOr("keyTrajectoryUploadLocationInterval", 30);
			String checkedId = "rb_" + interval;
			int resId = getResources().getIdentifier(checkedId, "id", context.getPackageName());
			binding.radioGroup.check(resId);
		} catch (Exception e) {
		}

		new DialogIOSAlert(context)
				.setCancelable(true)
				.setTitleText(getString(R.string.str_select_location_interval))
				.setCustomContentView(binding.getRoot())
				.setPositiveButton(getString(R.string.common_confirm), view -> {
					// Any other checked id, including none, falls back to 30 minutes; the choice
					// is saved and LocationService.start is called again.
					int checkedId = binding.radioGroup.getCheckedRadioButtonId();
					int interval = 30;
					if (checkedId == R.id.rb_10) {
						interval = 10;
					} else if (checkedId == R.id.rb_30) {
						interval = 30;
					} else if (checkedId == R.id.rb_60) {
						interval = 60;
					}
					trajectorySwitch.setValue(getString(R.string.str_d_minutes, interval));
					AppPrefs.getCurrentUserPrefs().putInt("keyTrajectoryUploadLocationInterval", interval);
					LocationService.Companion.start(context);
				})
				.showDialog();
	}

	/**
	 * Each findViewOrNull result is used without a null check, so all these ids must exist in
	 * fragment_user. After wiring, rows are trimmed first by account type and then by account
	 * flags and build flavour; every stage after the account-type block only hides rows, so a row
	 * hidden by any stage stays hidden.
	 */
	public void initViews() {
		navView = findViewOrNull(R.id.navView);
		// Sub-account pages get a back icon and their own title; a device type of 5 switches to a
		// different title.
		if (isSubAccount) {
			navView.setLeftIcon(R.drawable.nav_back_icon);
			navView.setNavTitle(R.string.sub_main_tab_user);
			if (SubAccountActivity.Companion.getCurrentUser().getDevType() == 5) {
				navView.setNavTitle(R.string.sub_4g_tab_user);
			}
		}
		navView.setOnNavListener(this::onNavAction);
		avatarView = findViewOrNull(R.id.ImageView_avatar);
		avatarView.setOnClickListener(this);
		doNotDisturbIcon = findViewOrNull(R.id.iv_do_not_disturb);
		nicknameView = findViewOrNull(R.id.TextView_nickname);
		nmIdView = findViewOrNull(R.id.TextView_nmId);
		signatureView = findViewOrNull(R.id.TextView_signature);
		findViewOrNull(R.id.Item_user).setOnClickListener(this);
		findViewOrNull(R.id.Item_user_qrcode2).setOnClickListener(this);
		View blacklistItem = findViewOrNull(R.id.Item_user_black);
		blacklistItem.setOnClickListener(this);
		IconKeyValueItemView shortcutSettings = findViewOrNull(R.id.Item_intercom_shortcuts);
		shortcutSettings.setOnClickListener(this);
		notDisturbSettingsLayout = findViewOrNull(R.id.ll_not_disturb_settings);
		doNotDisturbSwitch = findViewOrNull(R.id.Item_user_auto_rec);
		doNotDisturbSwitch.setOnIKVItemListener(this::onAutoReceiveChanged);
		headsetModeSwitch = findViewOrNull(R.id.iks_headset_mode);
		headsetModeSwitch.setOnIKVItemListener(this::onHeadsetModeChanged);
		searchSwitch = findViewOrNull(R.id.Item_user_seachSet);
		searchSwitch.setOnIKVItemListener(this::onSearchSwitchChanged);
		friendSwitch = findViewOrNull(R.id.Item_user_friendSet);
		friendSwitch.setOnIKVItemListener(this::onFriendSwitchChanged);
		onlineStatusSwitch = findViewOrNull(R.id.Item_user_online_status);
		onlineStatusSwitch.setOnIKVItemListener(this::onOnlineStatusChanged);
		ttsSenderNameSwitch = findViewOrNull(R.id.iks_tts_broadcast);
		ttsSenderNameSwitch.setOnIKVItemListener(UserFragment::onTtsSenderNameChanged);
		ttsShortcutsSwitch = findViewOrNull(R.id.iks_tts_shortcuts);
		ttsShortcutsSwitch.setOnIKVItemListener(UserFragment::onTtsShortcutsChanged);
		notDisturbTimeSwitch = findViewOrNull(R.id.iks_not_disturb_time);
		notDisturbTimeSwitch.setOnIKVItemListener(this::onNotDisturbTimeChanged);
		notDisturbTimeItem = findViewOrNull(R.id.ikv_not_disturb_time);
		notDisturbTimeItem.setOnClickListener(this);
		allowCallMeSwitch = findViewOrNull(R.id.iks_allow_call_me);
		allowCallMeSwitch.setOnIKVItemListener(this::onAllowCallMeChanged);
		autoSwitchHandsetSwitch = findViewOrNull(R.id.iks_auto_switch_handset_mode);
		autoSwitchHandsetSwitch.setOnIKVItemListener(UserFragment::onAutoSwitchHandsetChanged);
		LinearLayout locationSettings = findViewOrNull(R.id.ll_view_location_settings);
		locationShareSwitch = findViewOrNull(R.id.isv_allow_friends_check_location);
		locationShareSwitch.setOnIKVItemListener(this::onLocationShareChanged);
		firstPlayDelaySwitch = findViewOrNull(R.id.isv_first_play_delay);
		firstPlayDelaySwitch.setOnIKVItemListener(UserFragment::onFirstPlayDelayChanged);
		LinearLayout sosSettings = findViewOrNull(R.id.ll_sos_settings);
		sosStatusSwitch = findViewOrNull(R.id.iks_sos_status);
		sosStatusSwitch.setOnIKVItemListener(this::onSosStatusChanged);
		sosAlarmRingSwitch = findViewOrNull(R.id.iks_sos_alarm_ring);
		sosAlarmRingSwitch.setOnIKVItemListener(this::onSosAlarmRingChanged);
		sosContactsItem = findViewOrNull(R.id.ikv_sos_contacts);
		sosContactsItem.setOnClickListener(this);
		sosNoteItem = findViewOrNull(R.id.ikv_sos_note);
		sosNoteItem.setOnClickListener(this);
		tempSessionSwitch = findViewOrNull(R.id.iks_enable_temp_session);
		tempSessionSwitch.setOnIKVItemListener(this::onTempSessionChanged);
		tempSessionQrCodeItem = findViewOrNull(R.id.ikv_temp_session_qr_code);
		tempSessionQrCodeItem.setOnClickListener(this);
		notDisturbRemindSwitch = findViewOrNull(R.id.iks_not_disturb_remind);
		notDisturbRemindSwitch.setOnIKVItemListener(UserFragment::onNotDisturbRemindChanged);
		subAccountAutoAddSwitch = findViewOrNull(R.id.iks_sub_account_auto_add_friend);
		subAccountAutoAddSwitch.setOnIKVItemListener(this::onSubAccountAutoAddChanged);
		IconKeyValueItemView shopManagement = findViewOrNull(R.id.ikv_shop_backstage_management);
		shopManagement.setOnClickListener(this);
		IconKeyValueItemView tradingArea = findViewOrNull(R.id.ikv_trading_area_management);
		tradingArea.setOnClickListener(this);
		allowIntercomCallSwitch = findViewOrNull(R.id.iks_allow_intercom_during_call);
		allowIntercomCallSwitch.setOnIKVItemListener(UserFragment::onAllowIntercomChanged);
		distributorSwitch = findViewOrNull(R.id.iks_distributor_entrance);
		distributorSwitch.setOnIKVItemListener(this::onDistributorChanged);
		IconKeyValueItemView distributorUrl = findViewOrNull(R.id.ikv_distributor_website);
		distributorUrl.setOnClickListener(this);
		IconKeyValueItemView distributorAuth = findViewOrNull(R.id.ikv_distributor_authorization);
		distributorAuth.setOnClickListener(this);
		callBroadcastSwitch = findViewOrNull(R.id.iks_call_broadcast);
		callBroadcastSwitch.setOnIKVItemListener(this::onCallBroadcastChanged);
		sendSosNotDisturbSwitch = findViewOrNull(R.id.isv_send_sos_open_not_disturb);
		sendSosNotDisturbSwitch.setOnIKVItemListener(UserFragment::onSendSosNotDisturbChanged);
		trajectorySwitch = findViewOrNull(R.id.isv_allow_friends_check_trajectory);
		trajectorySwitch.setOnIKVItemListener(this::onTrajectoryChanged);
		// The trajectory switch has two listeners: toggling goes to onTrajectoryChanged, while
		// tapping its value text goes to onTrajectoryItemClick to pick the upload interval.
		trajectorySwitch.setOnIKSItemClickListener(this::onTrajectoryItemClick);
		IconKeyValueItemView trajectoryFriends = findViewOrNull(R.id.ikv_set_friends_who_can_view_trajectory);
		trajectoryFriends.setOnClickListener(this);
		wxAuthorizationItem = findViewOrNull(R.id.ikv_wx_authorization);
		wxAuthorizationItem.setOnClickListener(this);
		secretaryModeSwitch = findViewOrNull(R.id.iks_secretary_mode);
		secretaryModeSwitch.setOnIKVItemListener(UserFragment::onSecretaryModeChanged);
		onewayConversationSwitch = findViewOrNull(R.id.iks_oneway_conversation);
		onewayConversationSwitch.setOnIKVItemListener(this::onOneWayConversationChanged);
		// As with trajectory, a tap on the value text reopens the minute picker without toggling
		// the switch.
		onewayConversationSwitch.setOnIKSItemClickListener(this::onOneWayConversationClick);
		pttExtensionSwitch = findViewOrNull(R.id.iks_ptt_extension_line);
		pttExtensionSwitch.setOnIKVItemListener(this::onPttExtensionChanged);
		syncRunningModeSwitch = findViewOrNull(R.id.iks_sync_running_mode);
		syncRunningModeSwitch.setOnIKVItemListener(UserFragment::onSyncRunningModeChanged);

		// Sub-account pages hide the personal settings, show the SOS block and the device Wi-Fi
		// block, and wire the device actions that only exist there.
		if (isSubAccount) {
			blacklistItem.setVisibility(View.GONE);
			notDisturbSettingsLayout.setVisibility(View.GONE);
			ttsSenderNameSwitch.setVisibility(View.GONE);
			ttsShortcutsSwitch.setVisibility(View.GONE);
			friendSwitch.setVisibility(View.GONE);
			autoSwitchHandsetSwitch.setVisibility(View.GONE);
			allowCallMeSwitch.setVisibility(View.GONE);
			locationSettings.setVisibility(View.GONE);
			firstPlayDelaySwitch.setVisibility(View.GONE);
			onlineStatusSwitch.setVisibility(View.GONE);
			sosSettings.setVisibility(View.VISIBLE);
			tempSessionSwitch.setVisibility(View.GONE);
			subAccountAutoAddSwitch.setVisibility(View.GONE);
			shopManagement.setVisibility(View.GONE);
			tradingArea.setVisibility(View.GONE);
			allowIntercomCallSwitch.setVisibility(View.GONE);
			distributorSwitch.setVisibility(View.GONE);
			distributorUrl.setVisibility(View.GONE);
			distributorAuth.setVisibility(View.GONE);
			callBroadcastSwitch.setVisibility(View.GONE);
			sendSosNotDisturbSwitch.setVisibility(View.GONE);
			wxAuthorizationItem.setVisibility(View.GONE);
			onewayConversationSwitch.setVisibility(View.GONE);
			syncRunningModeSwitch.setVisibility(View.GONE);
			findViewOrNull(R.id.v_not_disturb_time_divider).setVisibility(View.GONE);

			findViewOrNull(R.id.ll_wifi_device_settings).setVisibility(View.VISIBLE);
			findViewOrNull(R.id.Item_add_device_ap).setOnClickListener(this);
			findViewOrNull(R.id.Item_clean_device_ap).setOnClickListener(this);
			findViewOrNull(R.id.Item_recovery_device_settings).setOnClickListener(this);
			findViewOrNull(R.id.ikv_current_device_info).setOnClickListener(this);
			findViewOrNull(R.id.ikv_radar_setting).setOnClickListener(this);
			IconKeyValueItemView upgradeItem = findViewOrNull(R.id.ikv_device_upgrade);
			upgradeItem.setOnClickListener(this);
			// Device type 5 hides the add-Wi-Fi row and relabels the upgrade row; any other type
			// hides the extension-line switch instead.
			if (SubAccountActivity.Companion.getCurrentUser().getDevType() == 5) {
				findViewOrNull(R.id.Item_add_device_ap).setVisibility(View.GONE);
				upgradeItem.setKey(R.string.g4_device_upgrade);
			} else {
				pttExtensionSwitch.setVisibility(View.GONE);
			}
		} else {
			// The main account pushes the current Bluetooth state into onBluetoothStatusChanged
			// when a Bluetooth service is active.
			if (BluetoothService.getActiveInstance() != null) {
				onBluetoothStatusChanged(BluetoothService.getActiveInstance().hasConnectableDevice());
			}
		}

		// Derived sub-accounts lose the call-me and auto-add switches regardless of build.
		if (EvdenexIMApp.getInstance().getAccountOrDefault().isDeriveSub()) {
			allowCallMeSwitch.setVisibility(View.GONE);
			subAccountAutoAddSwitch.setVisibility(View.GONE);
		}

		if (AppUtils.isBasicBuild()) {
			allowCallMeSwitch.setVisibility(View.GONE);
			autoSwitchHandsetSwitch.setVisibility(View.GONE);
			subAccountAutoAddSwitch.setVisibility(View.GONE);
			shopManagement.setVisibility(View.GONE);
			tradingArea.setVisibility(View.GONE);
			allowIntercomCallSwitch.setVisibility(View.GONE);
			distributorSwitch.setVisibility(View.GONE);
			distributorUrl.setVisibility(View.GONE);
			distributorAuth.setVisibility(View.GONE);
			callBroadcastSwitch.setVisibility(View.GONE);
			wxAuthorizationItem.setVisibility(View.GONE);
		}

		if (AppUtils.isFirstPartnerBuild() || AppUtils.isSecondPartnerBuild()) {
			autoSwitchHandsetSwitch.setVisibility(View.GONE);
			locationSettings.setVisibility(View.GONE);
			subAccountAutoAddSwitch.setVisibility(View.GONE);
			shopManagement.setVisibility(View.GONE);
			tradingArea.setVisibility(View.GONE);
			tempSessionSwitch.setVisibility(View.GONE);
			tempSessionQrCodeItem.setVisibility(View.GONE);
			allowIntercomCallSwitch.setVisibility(View.GONE);
			wxAuthorizationItem.setVisibility(View.GONE);
		}

		if (AppUtils.hidesCallBroadcast()) {
			callBroadcastSwitch.setVisibility(View.GONE);
		}

		if (AppUtils.isReducedBuild()) {
			wxAuthorizationItem.setVisibility(View.GONE);
			allowCallMeSwitch.setVisibility(View.GONE);
			allowIntercomCallSwitch.setVisibility(View.GONE);
			callBroadcastSwitch.setVisibility(View.GONE);
			subAccountAutoAddSwitch.setVisibility(View.GONE);
			sendSosNotDisturbSwitch.setVisibility(View.GONE);
			tempSessionSwitch.setVisibility(View.GONE);
			tempSessionQrCodeItem.setVisibility(View.GONE);
			locationSettings.setVisibility(View.GONE);
		}

		if (EvdenexIMApp.getInstance().getAccountOrDefault().isEmailAccount()) {
			allowCallMeSwitch.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches on the clicked view's id; ids not listed are ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ImageView_avatar:
				ImageViewer.showImage(context,
						new ImageItem(1, avatarUrl, ""), avatarView);
				break;
			case R.id.ikv_sos_contacts:
				// SOS contacts come from the account saved in SubAccountActivity, not from
				// currentUser.
				SosSelectFriendActivity.startWithUserIds((Activity) context, SubAccountActivity.getAccount().getSosContactIds());
				break;
			case R.id.ikv_sos_note:
				// Opens the remark editor with the current note and request code 2001; the edited
				// text comes back outside this class, e.g. through updateSosNote.
				EditNicknameActivity.startForAlarmRemark((BaseActivity) activity, sosNoteItem.getValue(), 2001);
				break;
			case R.id.isv_allow_friends_check_trajectory:
				showTrajectoryIntervalDialog();
				break;
			case R.id.ikv_set_friends_who_can_view_trajectory:
				GroupSelectFriendActivity.startWithType5(activity);
				break;
			case R.id.Item_user:
				UserInfoActivity.start(activity);
				break;
			case R.id.Item_user_qrcode2:
				UserQrcodeActivity.start((Activity) context);
				break;
			case R.id.Item_user_black:
				UserBlackActivity.start((Activity) context);
				break;
			case R.id.Item_add_device_ap:
				showAddWifiDeviceDialog();
				break;
			case R.id.Item_clean_device_ap:
				showCleanDeviceApDialog();
				break;
			case R.id.Item_recovery_device_settings:
				showRecoveryDialog();
				break;
			case R.id.ikv_current_device_info:
				DeviceInfoActivity.start((Activity) context);
				break;
			case R.id.ikv_trading_area_management:
				WebActivity.Launcher.startRoomCard(activity);
				break;
			case R.id.ikv_shop_backstage_management:
			// Both rows open the same web page with the account's nmId in user_sign and
			// shopping_sign; any exception is logged rather than thrown.
			case R.id.ikv_distributor_website:
				try {
					String userCode = EvdenexIMApp.getInstance().getAccountOrDefault().getNmId();
					String url = "http://shopping.example/shop/receptionist/#/home";
					HashMap<String, String> params = new HashMap<>();
					params.put("user_sign", userCode);
					params.put("shopping_sign", userCode);
					WebActivity.Launcher.startWithUrl(activity, url, params);
				} catch (Exception e) {
					Logger3.log(e.toString());
				}
				break;
			case R.id.ikv_wx_authorization:
				WxAuthorizationActivity.launch(activity);
				break;
			case R.id.ikv_distributor_authorization:
				GroupSelectFriendActivity.startWithType3(activity);
				break;
			case R.id.Item_intercom_shortcuts:
				IntercomShortcutKeySettingsActivity.Companion.launch((Activity) context);
				break;
			case R.id.ikv_not_disturb_time:
				showNotDisturbPeriodDialog(false);
				break;
			case R.id.ikv_temp_session_qr_code:
				TempSessionQrCodeActivity.Companion.start((Activity) context);
				break;
			// The dialog title depends on the sub-account's device type; confirming sends the
			// upgrade notice through upgradeDevice.
			case R.id.ikv_device_upgrade:
				String upgradeTitle;
				if (SubAccountActivity.Companion.getCurrentUser().getDevType() == 5) {
					upgradeTitle = getString(R.string.g4_device_upgrade);
				} else {
					upgradeTitle = getString(R.string.wifi_device_upgrade);
				}
				new DialogIOSAlert(context)
						.setTitleText(upgradeTitle)
						.setNegativeButton(getString(R.string.common_cancel), null)
						.setPositiveButton(getString(R.string.common_confirm), this::upgradeDevice)
						.showDialog();
				break;
			case R.id.ikv_radar_setting:
				DeviceInfoActivity.startWithCode((Activity) context, deviceCode);
				break;
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
		return layoutInflater.inflate(R.layout.fragment_user, viewGroup, false);
	}

	/**
	 * dbManager must exist before initViews and refreshUserInfo, which read the blacklist row; a
	 * sub-account gets a database keyed by the sub-account user's id.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isSubAccount) {
			dbManager = new DBManager(context, SubAccountActivity.Companion.getCurrentUser().getId());
		} else {
			dbManager = new DBManager(context);
		}
		initViews();
		refreshUserInfo();
	}

	/**
	 * Updates the unread tip from untreated SOS messages and refreshes the whole page, so account
	 * settings and radar info are fetched again each time the page resumes, including right after
	 * onViewCreated.
	 */
	@Override
	public void onResume() {
		super.onResume();
		boolean hasUnread = dbManager.getFriendDao().isUntreatedSosMsg();
		navView.setUnreadTipVisible(hasUnread);
		refreshUserInfo();
	}

	/**
	 * The left icon opens the drawer inside MainActivity and closes the hosting activity anywhere
	 * else.
	 */
	private void onNavAction(NavView.NavButton button) {
		switch (button) {
			case LeftBtnIcon:
				if (activity instanceof MainActivity) {
					((MainActivity) activity).openDrawer();
				} else {
					activity.finish();
				}
				break;
			case RightBtnIcon:
				showMoreActionPopup();
				break;
		}
	}

	/**
	 * The popup is anchored below the right nav icon and shifted left by its own width minus 50
	 * dp; e.g. a 300 px wide popup at density 3 (50 dp = 150 px) gets offsetX -150. Partner builds
	 * hide the scan entry once, when the popup is first built.
	 */
	private void showMoreActionPopup() {
		if (moreActionPopup == null) {
			moreActionPopup = new MoreActionPopWin(context);
			moreActionPopup.setOnMoreActionListener(new MoreActionPopWin.MoreActionListener() {
				@Override
				public void onScan() {
					ScanQRCodeActivity.launch(context);
				}

				@Override
				public void onCreateGroup() {
					GroupSelectFriendActivity.startDefault((Activity) context);
				}

				@Override
				public void onAddFriend() {
					SearchFriendActivity.launch((Activity) context);
				}

				@Override
				public void onJoinGroup() {
					JoinGroupActivity.Companion.start((Activity) context);
				}
			});
			if (AppUtils.isFirstPartnerBuild() || AppUtils.isSecondPartnerBuild()) {
				moreActionPopup.hideView(R.id.Btn_scan);
			}
		}
		int[] location = new int[2];
		int width = moreActionPopup.getContentView().getMeasuredWidth();
		navView.getRightIcon().getLocationOnScreen(location);
		int offsetX = -width + DensityUtils.dp2px(context, 50.0f);
		int offsetY = 0;
		moreActionPopup.setWindowAlpha(0.5f);
		moreActionPopup.showAsDropDown(navView.getRightIcon(), offsetX, offsetY);
	}

	/**
	 * Switching on opens the period dialog; switching off resets the row to flag 0 with hours 0
	 * and 0, hides the period row and recomputes the remind switch.
	 */
	private void onNotDisturbTimeChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		if (isOpen) {
			showNotDisturbPeriodDialog(true);
		} else {
			dbManager.getBlacklistDao().updateProhibitAutoPlay(-1L, -1, 0, 0, 0);
			notDisturbTimeItem.setVisibility(View.GONE);
			refreshNotDisturbRemind();
		}
	}

	private void onDistributorChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestDistributorEntrance(isOpen);
	}

	/**
	 * Switching on asks for a duration first; switching off applies at once with index 0.
	 */
	private void onOneWayConversationChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		if (isOpen) {
			showOneWayConversationDialog(true);
		} else {
			applyOneWayDuration(null, false, 0);
		}
	}

	private void onOneWayConversationClick(IconKeySwitchItemView.ClickTarget clickTarget) {
		if (clickTarget == IconKeySwitchItemView.ClickTarget.valueBtnTxt) {
			showOneWayConversationDialog(false);
		}
	}

	private void applyOneWayDuration(DialogIOSAlert alert, boolean isOpen, int minuteIndex) {
	}

	private void onPttExtensionChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestExtensionCable(isOpen);
	}

	private void onSosStatusChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestSosStatus(isOpen);
	}

	private void onSosAlarmRingChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		requestSosRing(isOpen);
	}

	private void onCallBroadcastChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		handleCallBroadcast(isOpen);
	}

	/**
	 * Enabling writes the preference only when all three phone permissions are already held;
	 * otherwise the permission dialog is shown and the preference is written later by
	 * CallBroadcastPermissionCallback. Disabling always writes false.
	 */
	private void handleCallBroadcast(boolean isOpen) {
		if (isOpen) {
			if (!AppUtils.hasPermissions(
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.READ_CALL_LOG)) {
				showContactsPermissionDialog();
			} else {
				AppPrefs.getCurrentUserPrefs().putBoolean("keyCallBroadcast", true);
			}
		} else {
			AppPrefs.getCurrentUserPrefs().putBoolean("keyCallBroadcast", false);
		}
	}

	/**
	 * Cancel turns the switch back off; confirm starts the runtime permission request.
	 */
	private void showContactsPermissionDialog() {
		new DialogIOSAlert(context)
				.setTitleText(getString(R.string.str_request_permission_title_txt))
				.setMessageText(getString(R.string.read_contacts_request_permission_tips))
				.setNegativeButton(getString(R.string.common_cancel), view -> {
					callBroadcastSwitch.setSwitchOpen(false);
				})
				.setPositiveButton(getString(R.string.common_confirm), view -> {
					requestCallBroadcastPermissions(view);
				}).showDialog();
	}

	/**
	 * Requests the same three permissions checked in handleCallBroadcast and refreshSwitches; the
	 * result goes to CallBroadcastPermissionCallback.
	 */
	private void requestCallBroadcastPermissions(View view) {
		XXPermissions.with(context)
				.permission(
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.READ_CONTACTS,
						Manifest.permission.READ_CALL_LOG)
				.request(new CallBroadcastPermissionCallback(this));
	}

	/**
	 * Turning on needs a confirmation first; cancel reverts the switch, and confirm either asks
	 * for location permission or sends the request. Turning off sends the request at once with no
	 * prompt.
	 */
	private void onTrajectoryChanged(IconKeySwitchItemView.ClickTarget clickTarget, boolean isOpen) {
		if (isOpen) {
			new DialogIOSAlert(context)
					.setTitleText(getString(R.string.str_warm_prompt_txt))
					.setMessageText(getString(R.string.str_allow_friends_check_trajectory_tips))
					.setMessageGravity(Gravity.CENTER)
					.setNegativeButton(getString(R.string.common_cancel), view -> {
						trajectorySwitch.setSwitchOpen(false);
					})
					.setPositiveButton(getString(R.string.common_confirm), view -> {
						if (!AppUtils.hasPermissions(AppUtils.getLocationPermissions())) {
							showLocationPermissionDialog();
						} else {
							requestMotionTrajectory(true);
						}
					})
					.showDialog();
		} else {
			requestMotionTrajectory(false);
		}
	}

	private void onTrajectoryItemClick(IconKeySwitchItemView.ClickTarget clickTarget) {
		if (clickTarget == IconKeySwitchItemView.ClickTarget.valueBtnTxt) {
			showTrajectoryIntervalDialog();
		}
	}

	private void showLocationPermissionDialog() {
		new DialogIOSAlert(context)
				.setTitleText(getString(R.string.str_request_permission_title_txt))
				.setMessageText(getString(R.string.location_request_permission_tips))
				.setNegativeButton(getString(R.string.common_cancel), view -> {
					trajectorySwitch.setSwitchOpen(false);
				})
				.setPositiveButton(getString(R.string.common_confirm), view -> {
					requestLocationPermission(view);
				})
				.showDialog();
	}

	private void requestLocationPermission(View view) {
		XXPermissions.with(context)
				.permission(AppUtils.getLocationPermissions())
				.request(new LocationPermissionCallback(this));
	}

	/**
	 * On success currentUser is updated before showTrajectoryIntervalDialog, because that dialog
	 * returns early unless the tracking flag is 1; a null currentUser therefore skips the dialog.
	 * The location service is then started or stopped to match.
	 */
	private void requestMotionTrajectory(boolean isEnabled) {
		AccountApi.getInstance().setMotionTrajectory(accountId, isEnabled ? 1 : 0, new DefaultNetCallback(context) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				trajectorySwitch.setSwitchOpen(!isEnabled);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				if (currentUser != null) {
					currentUser.setMotionTrajectory(isEnabled ? 1 : 0);
				}
				if (isEnabled) {
					showTrajectoryIntervalDialog();
					trajectorySwitch.setValue(getString(R.string.str_d_minutes,
							AppPrefs.getCurrentUserPrefs().getIntOr("keyTrajectoryUploadLocationInterval", 30)));
					LocationService.Companion.start(context);
				} else {
					trajectorySwitch.setValue("");
					LocationService.Companion.stop(context);
				}
			}
		});
	}

	/**
	 * Same revert-on-failure pattern, for auto-adding sub-accounts as friends.
	 */
	private void requestSubAccountAutoAdd(boolean isAutoAdd) {
		AccountApi.getInstance().setAutoAddSub(accountId, isAutoAdd ? 1 : 0, new DefaultNetCallback(context) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				subAccountAutoAddSwitch.setSwitchOpen(!isAutoAdd);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				super.onBusinessResult(code, message, token, timestamp, data);
			}
		});
	}

	/**
	 * Goes through SosRequestManager instead of AccountApi; failure reverts the switch and success
	 * notifies the device with data notice 1.
	 */
	private void requestSosStatus(boolean isEnabled) {
		SosRequestManager.getInstance().updateSosSet(context, accountId, isEnabled ? 1 : 0, new DefaultNetCallback(context, true) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				sosStatusSwitch.setSwitchOpen(!isEnabled);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				super.onBusinessResult(code, message, token, timestamp, data);
				MessageSender.sendDataNoticeWithoutId(context, 1, null);
			}
		});
	}

	public void onBluetoothStatusChanged(boolean hasDevice) {
	}

	/**
	 * Picking a network in the spinner copies its name into the name field, the edit icon swaps
	 * the spinner for manual entry, and confirm sends the name and password. Touches outside the
	 * edit field hide the keyboard; a scan starts right after the dialog is shown.
	 */
	private void showAddWifiDeviceDialog() {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		View dialogView = View.inflate(context, R.layout.popup_item_config_wifi_device, null);
		((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.str_add_device_ap);
		EditText ssidEdit = dialogView.findViewById(R.id.et_ssid);
		final Spinner wifiSpinner = dialogView.findViewById(R.id.spinner_wifi);
		wifiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selected = (String) parent.getAdapter().getItem(position);
				ssidEdit.setText(selected);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		ImageView refreshIcon = dialogView.findViewById(R.id.iv_refresh_wifi_list);
		refreshIcon.setOnClickListener(view -> {
			onRefreshWifiClick(refreshIcon, wifiSpinner, view);
		});
		ImageView editIcon = dialogView.findViewById(R.id.iv_edit);
		editIcon.setVisibility(View.VISIBLE);
		editIcon.setOnClickListener(view -> {
			toggleWifiNameInput(ssidEdit, refreshIcon, wifiSpinner, view);
		});
		View confirmBtn = dialogView.findViewById(R.id.btn_confirm);
		final EditText passwordEdit = dialogView.findViewById(R.id.et_password);
		TextView tipsTv = dialogView.findViewById(R.id.tv_tips);
		tipsTv.setVisibility(View.VISIBLE);
		tipsTv.setText(R.string.str_device_not_support_5ghz_wifi);
		confirmBtn.setOnClickListener(view -> {
			onAddWifiConfirm(ssidEdit, passwordEdit, dialog, view);
		});
		dialogView.setOnTouchListener((v, event) -> onEditTouchHideKeyboard(ssidEdit, v, event));
		dialog.setView(dialogView);
		dialog.show();
		startWifiScan(wifiSpinner);
	}

	private void showCleanDeviceApDialog() {
		DialogIOSAlert alert = new DialogIOSAlert(context);
		alert.setTitleText(getString(R.string.str_warm_prompt_txt));
		alert.setMessageText(getString(R.string.str_clean_device_ap_tips));
		alert.setMessageGravity(Gravity.CENTER);
		alert.setNegativeButton(getString(R.string.common_cancel), null);
		alert.setPositiveButton(getString(R.string.common_confirm), view -> {
			onCleanDeviceApConfirm(view);
		});
		alert.showDialog();
	}

	/**
	 * Sends data notice 32 with no completion callback.
	 */
	private void onCleanDeviceApConfirm(View view) {
		MessageSender.sendDataNoticeWithoutId(context, 32, null);
	}

	private void showRecoveryDialog() {
		DialogIOSAlert alert = new DialogIOSAlert(context);
		alert.setTitleText(getString(R.string.str_warm_prompt_txt));
		alert.setMessageText(getString(R.string.str_recovery_device_settings_tips));
		alert.setMessageGravity(Gravity.CENTER);
		alert.setNegativeButton(getString(R.string.common_cancel), null);
		alert.setPositiveButton(getString(R.string.common_confirm), this::resetDeviceSettings);
		alert.showDialog();
	}

	// Sends the reset command and closes the page shortly after it succeeds
	private void resetDeviceSettings(View view) {
		// The callback gets a success flag; only success closes the page, 600 ms later through the
		// nav view's handler.
		MessageSender.sendDataNoticeWithoutId(context, 32768, success -> {
			if (success) {
				navView.postDelayed(() -> activity.finish(), 600L);
			}
		});
	}

	/**
	 * Returns silently when Wi-Fi is off, leaving the spinner empty and no progress shown.
	 * Otherwise it starts a scan, shows a non-cancellable progress HUD and reads results on a
	 * background thread.
	 */
	private void startWifiScan(Spinner wifiSpinner) {
		MyWifiManager wifiManager = new MyWifiManager(context);
		if (!wifiManager.isWifiEnabled()) return;
		ArrayList<String> wifiList = new ArrayList<>();
		wifiManager.getWifiManager().startScan();
		KProgressHUD progress = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.str_scanning_wifi_list)).setAnimationSpeed(2).setCancellable(false).show();
		new Thread(() -> {
			scanWifiNetworks(wifiManager, wifiList, wifiSpinner, progress);
		}).start();
	}

	/**
	 * Waits 500 ms, then keeps each named network on 2.4 GHz and any other network whose name
	 * lacks "5g" in lower case, once per name. E.g. "Home" on 2.4 GHz stays, "Office_5G" on 5 GHz
	 * is dropped, "Office" on 5 GHz stays.
	 */
	private void scanWifiNetworks(MyWifiManager wifiManager, ArrayList<String> wifiList,
								  Spinner wifiSpinner, KProgressHUD progress) {
		SystemClock.sleep(500L);
		List<ScanResult> results = wifiManager.getWifiManager().getScanResults();
		for (int i = 0; !results.isEmpty() && i < results.size(); i++) {
			ScanResult result = results.get(i);
			if (!TextUtils.isEmpty(result.SSID)) {
				if (wifiManager.is24GHz(result.frequency)) {
					if (!wifiList.contains(result.SSID)) {
						wifiList.add(result.SSID);
					}
				} else if (!result.SSID.toLowerCase().contains("5g")) {
					if (!wifiList.contains(result.SSID)) {
						wifiList.add(result.SSID);
					}
				}
			}
		}
		// Hands the list back to the view's thread, since the spinner and HUD may only be touched
		// there.
		wifiSpinner.post(() -> {
			populateWifiSpinner(wifiList, wifiSpinner, progress);
		});
	}

	/**
	 * Replaces the spinner's adapter with a fresh one from the list, then dismisses the HUD.
	 */
	private void populateWifiSpinner(ArrayList<String> wifiList, Spinner wifiSpinner, KProgressHUD progress) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
				android.R.layout.simple_dropdown_item_1line, wifiList.toArray(new String[0]));
		wifiSpinner.setAdapter(adapter);
		progress.dismiss();
	}

	/**
	 * Spins the refresh icon once for 500 ms while a new scan starts.
	 */
	private void onRefreshWifiClick(ImageView imageView, Spinner wifiSpinner, View view) {
		Animation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		imageView.startAnimation(rotateAnimation);
		startWifiScan(wifiSpinner);
	}

	/**
	 * An empty name shows a toast and keeps the dialog open. An empty password is left out of the
	 * JSON, so an open network sends only "ssid"; the map goes out as typed notice 6 and the
	 * dialog closes.
	 */
	private void onAddWifiConfirm(EditText ssidEdit, EditText passwordEdit, AlertDialog dialog, View view) {
		String ssid = ssidEdit.getText().toString();
		if (TextUtils.isEmpty(ssid)) {
			ToastUtil.show(context, R.string.str_wifi_name_cannot_empty);
			return;
		}
		String password = passwordEdit.getText().toString();
		JsonMap json = new JsonMap();
		json.put("ssid", ssid);
		if (!TextUtils.isEmpty(password)) {
			json.put("pwd", password);
		}
		MessageSender.sendTypedNotice(context, 6, json, null);
		dialog.dismiss();
	}

	/**
	 * Returns false so the touch is not consumed and normal handling continues; only touches
	 * outside an EditText hide the keyboard.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public static boolean onEditTouchHideKeyboard(EditText editText, View view, MotionEvent event) {
		if (view instanceof EditText) {
		} else {
			CommonUtils.hideKeyboard(editText);
		}
		return false;
	}

	/**
	 * Toggles between manual entry and the scanned list; the spinner becomes INVISIBLE rather than
	 * GONE, so it keeps its layout space while the refresh icon is removed.
	 */
	public static void toggleWifiNameInput(EditText nameEdit, ImageView refreshIcon,
										   Spinner spinner, View view) {
		if (nameEdit.getVisibility() != View.VISIBLE) {
			refreshIcon.setVisibility(View.GONE);
			spinner.setVisibility(View.INVISIBLE);
			nameEdit.setVisibility(View.VISIBLE);
			// Puts the cursor at the end of any existing text before showing the keyboard.
			nameEdit.setSelection(nameEdit.getText().length());
			CommonUtils.showKeyboard(nameEdit);
		} else {
			CommonUtils.hideKeyboard(nameEdit);
			nameEdit.setVisibility(View.GONE);
			refreshIcon.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves the alarm defense user ids as JSON and, when the device extension exists, its remark
	 * into the preferences of userId. A reply that does not parse changes nothing.
	 */
	private void loadRadarInfo() {
		AccountApi.getInstance().getRadarInfo(accountId, new DefaultNetCallback(context) {
			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				DeviceRadarInfo radarInfo = JsonUtil.fromJson(data, DeviceRadarInfo.class);
				if (radarInfo == null) return;
				ArrayList<Long> fortifyContacts = radarInfo.getAlarmDefenseUserIds();
				AppPrefs.getUserPrefs(userId).putString("keyAlarmFortifyContacts",
						JsonUtil.toJson(fortifyContacts));
				DeviceRadarInfo.DeviceExt ext = radarInfo.getDeviceExt();
				if (ext != null) {
					AppPrefs.getUserPrefs(userId).putString("keyAlarmFortifyRemark",
							ext.getAlarmDefenseRemark());
				}
			}
		});
	}

	/**
	 * Failure reverts the switch; success skips the default handling and notifies the device with
	 * data notice 1.
	 */
	private void requestSosRing(boolean isRing) {
		SosRequestManager manager = SosRequestManager.getInstance();
		manager.setSosRingSet(isRing, new DefaultNetCallback(context, true) {
			@Override
			public void handleError(int errorCode, @NonNull String errorMsg) {
				super.handleError(errorCode, errorMsg);
				sosAlarmRingSwitch.setSwitchOpen(!isRing);
			}

			@Override
			public void onBusinessResult(int code, @NonNull String message, @Nullable String token,
										  long timestamp, @Nullable String data) {
				MessageSender.sendDataNoticeWithoutId(context, 1, null);
			}
		});
	}

	/**
	 * Sends data notice 128 with no completion callback.
	 */
	private void upgradeDevice(View view) {
		MessageSender.sendDataNoticeWithoutId(context, 128, null);
	}

	/**
	 * Holds the fragment so the permission result can reach its switch and request methods.
	 */
	private static class LocationPermissionCallback implements OnPermissionCallback {
		private final UserFragment fragment;

		LocationPermissionCallback(UserFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onGranted(@NonNull List<String> permissions, boolean all) {
			// Only a full grant sends the request; a partial grant does nothing here.
			if (all) {
				fragment.requestMotionTrajectory(true);
			}
		}

		@Override
		public void onDenied(@NonNull List<String> permissions, boolean allDenied) {
			// Any denial turns the switch off and shows the denied-permission tip for fine
			// location.
			fragment.trajectorySwitch.setSwitchOpen(false);
			AppUtils.showPermissionDeniedTip(fragment.context, Manifest.permission.ACCESS_FINE_LOCATION);
		}
	}

	private static class CallBroadcastPermissionCallback implements OnPermissionCallback {
		private final UserFragment fragment;

		CallBroadcastPermissionCallback(UserFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onGranted(@NonNull List<String> permissions, boolean all) {
			// Only a full grant turns the feature on: the switch and preference are set and the
			// phone-state listeners are registered on whichever services are active.
			if (all) {
				fragment.callBroadcastSwitch.setSwitchOpen(true);
				AppPrefs.getCurrentUserPrefs().putBoolean("keyCallBroadcast", true);
				NetWorkerService service = NetWorkerService.getActiveInstance();
				if (service != null) {
					service.registerCallStateListener();
				}
				BluetoothService bluetooth = BluetoothService.getActiveInstance();
				if (bluetooth != null) {
					bluetooth.registerPhoneStateListener();
				}
			}
		}

		@Override
		public void onDenied(@NonNull List<String> permissions, boolean allDenied) {
			// Any denial turns the switch off and offers the app settings page through
			// showAutoRunSettingDialog.
			fragment.callBroadcastSwitch.setSwitchOpen(false);
			fragment.showAutoRunSettingDialog();
		}
	}

	/**
	 * Passed into requestHeadsetMode from the period dialog; only handleError is overridden.
	 */
	private static class DoNotDisturbNetCallback extends DefaultNetCallback {
		private final UserFragment fragment;

		DoNotDisturbNetCallback(UserFragment fragment, Context context, boolean showLoading) {
			super(context, showLoading);
			this.fragment = fragment;
		}

		@Override
		public void handleError(int errorCode, @NonNull String errorMsg) {
			// Resets the period row to flag 0 with hours 0 and 0 and hides the period UI without
			// calling the default error handling.
			fragment.dbManager.getBlacklistDao().updateProhibitAutoPlay(-1L, -1, 0, 0, 0);
			fragment.notDisturbTimeSwitch.setSwitchOpen(false);
			fragment.notDisturbTimeItem.setVisibility(View.GONE);
		}
	}
}
