/*
 * Keeps a TextView enabled only while the watched text is non-empty, re-checking on every text
 * change.
 */
package com.solrerel.voice.module.account.management

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * 一个TextWatcher，用于在文本非空时启用给定的View，否则禁用。
 */
class EnableOnTextWatcher(private val view: TextView) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Whitespace counts as content, so a single space enables the view.
        view.isEnabled = !(s == null || s.isEmpty())
    }
    // 空实现
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}
