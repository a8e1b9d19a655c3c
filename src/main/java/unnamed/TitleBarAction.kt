package unnamed

import androidx.compose.runtime.Composable

/** What a TitleBar with a back and a right icon reports: the back icon or the right icon. */
enum class TitleBarAction {
    Back, Right
}

/**
 * The title bar with a back icon and one right icon (the add slot of the full TitleBar).
 */
@Composable
fun TitleBar(
    showBack: Boolean = true,
    title: String = "",
    showRightIcon: Boolean = false,
    rightIconResId: Int,
    onItemClick: (TitleBarAction) -> Unit,
) {
    TitleBar(
        title = title,
        showBack = showBack,
        showAdd = showRightIcon,
        addIconRes = rightIconResId,
        onIconClick = { action ->
            when (action) {
                TitleBarIcon.Back -> onItemClick(TitleBarAction.Back)
                TitleBarIcon.Add -> onItemClick(TitleBarAction.Right)
                TitleBarIcon.Settings -> {}
            }
        },
    )
}
