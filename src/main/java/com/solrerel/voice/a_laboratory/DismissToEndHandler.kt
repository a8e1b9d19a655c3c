/*
 * Decides whether a dismiss state change is accepted. Only DismissedToEnd passes, and it removes
 * the bound value from the shared list; any other target is rejected, so the card settles back.
 */
package com.solrerel.voice.a_laboratory

import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.snapshots.SnapshotStateList

@OptIn(ExperimentalMaterialApi::class)
class DismissToEndHandler(
    private val list: SnapshotStateList<Int>,
    private val i: Int
) : (DismissValue) -> Boolean {
    override operator fun invoke(it: DismissValue): Boolean {
        if (it == DismissValue.DismissedToEnd) {
            list.remove(i)
            return true
        } else {
            return false
        }
    }
}
