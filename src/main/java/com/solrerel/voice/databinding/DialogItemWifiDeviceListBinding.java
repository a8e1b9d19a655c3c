package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.solrerel.voice.R;

/**
 * Holds the views of R.layout.dialog_item_wifi_device_list. All fields are non-null, because bind refuses to construct
 * the object when any view is absent.
 */
public final class DialogItemWifiDeviceListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvWifiDevice;

  public DialogItemWifiDeviceListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvWifiDevice) {
    this.rootView = rootView;
    this.rvWifiDevice = rvWifiDevice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemWifiDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemWifiDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_item_wifi_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemWifiDeviceListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_wifi_device;
      RecyclerView rvWifiDevice = ViewBindings.findChildViewById(rootView, id);
      if (rvWifiDevice == null) {
        break missingId;
      }

      return new DialogItemWifiDeviceListBinding((LinearLayout) rootView, rvWifiDevice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
