package com.solrerel.voice.view

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope

/**
 * Fling for a scroll that may bounce: the platform fling, handing back to the over-scroll
 * modifier whatever velocity is left at either end of the state given by [state].
 */
@Composable
fun rememberOverScroll(state: () -> ScrollState): FlingBehavior {
    val fling = ScrollableDefaults.flingBehavior()
    return remember(fling) {
        object : FlingBehavior {
            override suspend fun ScrollScope.performFling(initialVelocity: Float): Float {
                val s = state()
                if ((initialVelocity < 0 && s.value == 0) || (initialVelocity > 0 && s.value == s.maxValue)) {
                    return initialVelocity
                }
                return with(fling) { performFling(initialVelocity) }
            }
        }
    }
}

/**
 * Lets the content follow a drag past either end by a third of the overshoot, and springs it
 * back when the drag ends.
 */
fun Modifier.overScroll(): Modifier = composed {
    val offset = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    val connection = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                if (source == NestedScrollSource.UserInput && available.y != 0f) {
                    scope.launch { offset.snapTo(offset.value + available.y / 3f) }
                    return Offset(0f, available.y)
                }
                return Offset.Zero
            }

            override suspend fun onPreFling(available: Velocity): Velocity {
                offset.animateTo(0f)
                return Velocity.Zero
            }
        }
    }
    this.nestedScroll(connection).graphicsLayer { translationY = offset.value }
}
