/*
 * Measure policy that runs a ConstraintLayout pass through a shared Measurer: measure asks it for
 * the layout size from the fixed constraint set and optimization level, then places the children
 * in the layout block via performLayout.
 */
package com.solrerel.voice.module.power.activity

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer

class ConstraintMeasurePolicy(
    val contentState: MutableState<*>,
    val measurer: Measurer,
    val finalConstraintSet: ConstraintSetForInlineDsl,
    val finalOptimizationLevel: Int,
    val forceMeasureCounter: MutableState<*>
) : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Reading the states makes a change to either of them trigger a new measurement
        contentState.value
        with(measurer) {
            val layoutSize = performMeasure(constraints, layoutDirection, finalConstraintSet, measurables, finalOptimizationLevel)
            // Read after performMeasure so that forced re-measures are still tracked; the value
            // itself is unused.
            forceMeasureCounter.value
            return layout(layoutSize.width, layoutSize.height) {
                // Placement must follow performMeasure, since it places the children using the
                // results computed there.
                measurer.performLayout(this, measurables)
            }
        }
    }
}
