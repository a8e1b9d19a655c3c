/*
 * Draws a Compose title bar: a full-width Box painted with a drawable background, a centered
 * scrolling title, and up to three optional icon buttons overlaid on it. The bar's height is the
 * requested height plus, when asked, the status-bar inset. The content is then padded down by that
 * inset, so the title and icons centre in the lower band only. Back sits at the start edge, Add at
 * the end edge, and Settings one 45dp slot in from the end. Each button reports its TitleBarIcon
 * to the single onIconClick callback.
 */
package unnamed

import androidx.appcompat.content.res.AppCompatResources
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrerel.voice.R

@Composable
fun TitleBar(
    height: Float = 45f,
    backgroundRes: Int = R.drawable.tool_bar_bg,
    useStatusBarPadding: Boolean = false,
    title: String = "标题栏",
    titleColor: Color = Color.White,
    titleSize: Float = 18f,
    showBack: Boolean = true,
    backIconRes: Int = R.drawable.nav_back_icon,
    backTint: Color = Color.White,
    backIconPadding: Float = 12f,
    backDesc: String = "",
    showAdd: Boolean = false,
    addIconRes: Int = R.drawable.nav_add_icon,
    addTint: Color = Color.White,
    addIconPadding: Float = 12f,
    addDesc: String = "",
    showSettings: Boolean = false,
    settingsIconRes: Int = R.drawable.nav_set_icon,
    settingsTint: Color = Color.White,
    settingsIconPadding: Float = 12f,
    settingsDesc: String = "",
    onIconClick: (TitleBarIcon) -> Unit
) {
    // Extra top space so the bar can extend under the status bar
    val statusBarPadding = if (useStatusBarPadding) {
        // The inset is read in pixels from the window insets and converted to dp with the current
        // density.
        val density = LocalDensity.current
        with(density) { WindowInsets.statusBars.getTop(density).toDp() }
    } else {
        // With no status-bar padding, both the added height and the top padding reduce to zero, so
        // the bar is exactly height.dp tall.
        0.dp
    }
    // The bar is painted before the top padding, so the background also covers the status-bar
    // area. For example, height 45 with a 24dp inset gives a 69dp box whose children centre within
    // the lower 45dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height.dp + statusBarPadding)
            .paint(
                painter = rememberDrawablePainter(
                    AppCompatResources.getDrawable(LocalContext.current, backgroundRes)
                )
            )
            .padding(top = statusBarPadding),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The 90dp padding on each side leaves room for two 45dp icon slots at either edge.
        // basicMarquee scrolls the title when it is wider than the space left between them.
        Text(
            text = title,
            fontSize = titleSize.sp,
            color = titleColor,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 90.dp)
                .basicMarquee()

        )

        // Each icon button is placed independently inside the Box, so any combination of flags can
        // be shown.
        if (showBack) {

            IconButton(
                onClick = {
                    onIconClick(TitleBarIcon.Back)
                },
                modifier = Modifier.align(Alignment.CenterStart),
            ) {
                // The icon is fixed at 45x45dp, and the padding shrinks the drawn glyph. With the
                // default 12dp padding, 45 - 2×12 leaves 21dp.
                Icon(
                    painter = painterResource(id = backIconRes),
                    contentDescription = backDesc,
                    tint = backTint,
                    modifier = Modifier
                        .width(45.dp)
                        .height(45.dp)
                        .padding(backIconPadding.dp)
                )
            }
        }
        // Add is aligned to the end edge, in the outermost slot.
        if (showAdd) {
            IconButton(
                onClick = {
                    onIconClick(TitleBarIcon.Add)
                },
                modifier = Modifier.align(Alignment.CenterEnd),
            ) {
                Icon(
                    painter = painterResource(id = addIconRes),
                    contentDescription = addDesc,
                    tint = addTint,
                    modifier = Modifier
                        .width(45.dp)
                        .height(45.dp)
                        .padding(addIconPadding.dp)
                )
            }
        }
        // The 45dp end padding places Settings just inside the Add slot. This padding applies even
        // when showAdd is false, in which case the end slot stays empty.
        if (showSettings) {
            IconButton(
                onClick = {
                    onIconClick(TitleBarIcon.Settings)
                },
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 45.dp),
            ) {
                Icon(
                    painter = painterResource(id = settingsIconRes),
                    contentDescription = settingsDesc,
                    tint = settingsTint,
                    modifier = Modifier
                        .width(45.dp)
                        .height(45.dp)
                        .padding(settingsIconPadding.dp)
                )
            }
        }
    }
}
