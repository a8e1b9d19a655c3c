package unnamed

/** The icon of the full TitleBar that was clicked. */
enum class TitleBarIcon {
    Back, Add, Settings
}
