/*
 * Keeps the character counter in tvTextCount current while a note is edited, shown as the current
 * length over maxLength.
 */
package com.solrerel.voice.module.soundbox.activity.main.fragment

import android.text.Editable
import android.text.TextWatcher
import com.solrerel.voice.databinding.DialogSetNoteBinding

internal class NoteLengthWatcher(
    private val binding: DialogSetNoteBinding,
    private val maxLength: Int
) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // This only shows the count and does not cut text: 12 characters with maxLength 50 read
        // "12/50", and 60 characters would read "60/50".
        binding.tvTextCount.text = String.format("%d/$maxLength", s.length)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
