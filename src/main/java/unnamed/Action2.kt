package unnamed

/** The icon of the full TitleBar that was clicked. */
enum class Action2 {
    Back, Add, Settings
}
