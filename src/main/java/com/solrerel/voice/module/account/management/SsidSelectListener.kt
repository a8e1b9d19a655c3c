/*
 * Copies the text of the item picked in an AdapterView into the given edit field, and ignores the
 * case where nothing is selected.
 */
package com.solrerel.voice.module.account.management

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatEditText

class SsidSelectListener(private val text: AppCompatEditText) : AdapterView.OnItemSelectedListener {
  override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
    // 当用户从下拉列表中选择了一个项后，这个方法会被调用
    val selectedItem = parent.adapter.getItem(position) as String
    text.setText(selectedItem)
  }

  override fun onNothingSelected(parent: AdapterView<*>?) {
    // 当下拉列表不再有选中项时，这个方法会被调用
    // 但是，在大多数情况下，我们不需要处理这个事件
  }
}
