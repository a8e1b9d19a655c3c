/*
 * Sets swipe-to-dismiss thresholds: every direction must be dragged 60% of the swipe distance
 * before release settles as dismissed.
 */
package com.solrerel.voice.a_laboratory

import androidx.compose.material.DismissDirection
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FractionalThreshold
import androidx.compose.material.ThresholdConfig

@OptIn(ExperimentalMaterialApi::class)
object DismissThresholdProvider : (DismissDirection) -> ThresholdConfig {
    override operator fun invoke(it: DismissDirection): ThresholdConfig {
        return FractionalThreshold(0.6f)
    }
}
