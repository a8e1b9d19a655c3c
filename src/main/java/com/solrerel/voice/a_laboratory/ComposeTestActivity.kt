/*
 * Hosts a Compose test screen showing a list of integer cards that can grow, change and shrink.
 * HelloCompose keeps one remembered SnapshotStateList seeded with 0 to 19. The title bar's Add
 * inserts increasing numbers at the top, a tap negates a card's value, and a long press or a
 * start-to-end swipe removes it. Each edit recomposes the LazyColumn, which keys rows by value
 * through ItemKeySelector, so per-row swipe state and placement animations follow their items.
 */
package com.solrerel.voice.a_laboratory

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.Text
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.unit.dp

import com.solrerel.voice.R

import unnamed.TitleBarIcon
import unnamed.ActivityHelper
import unnamed.TitleBar
import unnamed.ToastUtil

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterialApi::class)
class ComposeTestActivity : AppCompatActivity() {
    companion object

    @Composable
    fun HelloCompose() {
        // Remembered so the same list survives recomposition; every handler below mutates it
        // directly.
        val list: SnapshotStateList<Int> = remember { mutableStateListOf<Int>() }
        // Running addAll inside remember seeds 0..19 only on first composition; outside remember
        // each recomposition would append twenty more.
        remember { list.addAll(List(20) { it }) }
        val activity: ComposeTestActivity = this@ComposeTestActivity

        // Next value for Add, starting at 20 so inserted items continue past the seeded 0..19 and
        // their value keys stay distinct.
        var n by remember { mutableStateOf(20) }
        MaterialTheme {
            Scaffold(
                topBar = {
                    TitleBar(
                        backgroundRes = R.drawable.bg_bracelet_blood_pressure,
                        showBack = true,
                        showAdd = true,
                        onIconClick = { button: TitleBarIcon ->
                            when (button) {
                                TitleBarIcon.Back -> activity.finish()

                                // Inserts the current n at index 0, then increments: the first tap
                                // adds 20 and leaves n at 21.
                                TitleBarIcon.Add -> list.add(0, n++)

                                TitleBarIcon.Settings -> {}
                            }
                        }
                    )
                }
            ) {
                // list scaffold
                Box(modifier = Modifier.padding(10.dp, it.calculateTopPadding())) {
                    LazyColumn {
                        // Keying by value keeps swipe state and placement animation with the right
                        // item when rows are inserted or removed above it.
                        itemsIndexed(list, key = ItemKeySelector) { index, item ->

                            val stateDismiss = rememberDismissState(
                                //初始状态
                                initialValue = DismissValue.Default,
                                confirmStateChange = DismissToEndHandler(list, item)
                            )

                            // Only start-to-end swipes are enabled, matching DismissToEndHandler,
                            // which accepts only DismissedToEnd; a release past 60% removes the
                            // item.
                            @Composable
                            fun SwipeAllowLR() = SwipeToDismiss(
                                state = stateDismiss,
                                directions = setOf(DismissDirection.StartToEnd),
                                // 达到滚动阀值时，自动触发滚动
                                dismissThresholds = DismissThresholdProvider,

                                background = { stateDismiss.dismissDirection }
                            ) {
                                Box(
                                    modifier = Modifier.animateItemPlacement(),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    activity.ListItem(item,
                                        {
                                            ToastUtil.show(activity, "点击Item：$item")
                                            // Negates in place through the captured index: 7
                                            // becomes -7, and a second tap restores 7. The new
                                            // value is also a new key, so the row comes back as a
                                            // fresh item with fresh swipe state.
                                            list[index] = (-1) * list[index]
                                        },
                                        {
                                            ToastUtil.show(activity, "长按Item：$item")
                                            // Removes by value, not by index, taking out the first
                                            // element equal to item.
                                            list.remove(item)

                                        }
                                    )
                                }// Box
                            }// SwipeToDismiss

                            // Swipe to dismiss
                            SwipeAllowLR()

                        }
                    }// LazyColumn
                }// Box
            }// Scaffold
        }// theme
    }// HelloCompose

    // 列表项
    @Composable
    private fun ListItem(
        i: Int,
        onClick: () -> Unit,
        longClick: () -> Unit
    ) {
        // combinedClickable sends a tap to onClick and a long press to longClick across the whole
        // 80dp card; the border's radial gradient repeats its rings beyond radius 180.
        Card(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 5.dp)
                .fillMaxWidth(1.0f)
                .height(80.dp)
                .combinedClickable(
                    onClick = onClick,
                    onLongClick = longClick
                ),
            shape = RoundedCornerShape(10.dp),
            backgroundColor = Color(0xFF585483),
            border = BorderStroke(
                2.dp, Brush.radialGradient(
                    0.0f to Color.Red,
                    0.3f to Color.Green,
                    1.0f to Color.Blue,
                    radius = 180f,
                    tileMode = TileMode.Repeated
                )
            ),
            elevation = 5.dp
        ) {
            Column {
                Text("List item: $i")
            }
        }
    }// ListItem


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.init(this, null)
        // Display the Content (Jetpack Compose UI)
        // on the screen
        setContent {
            HelloCompose()
        }
    }
}// ComposeTestActivity
