/*
 * Copies the SSID picked in the spinner into the SSID text field.
 */
package com.solrerel.voice.module.account.management

import android.view.View
import android.widget.AdapterView
import com.solrerel.voice.databinding.PopupItemConfigWifiDeviceBinding

class WifiSpinnerListener(
    private val binding: PopupItemConfigWifiDeviceBinding
): AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The cast throws if the parent or its adapter is null, or if the item is not a String.
        val selectedItem = parent?.adapter?.getItem(position) as String
        binding.etSsid.setText(selectedItem)
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Do nothing
    }
}
