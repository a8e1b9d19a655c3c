/*
 * Holds integer color resource identifiers for a dialog's image tint, progress bar background,
 * bar, progress and secondary progress, text, transparent color, and view and window backgrounds,
 * as named constants.
 */
package unnamed;

public abstract class DialogColors {
    public static final int mn_colorDialogImageTintColor = 2131100475;
    public static final int mn_colorDialogProgressBarBgColor = 2131100476;
    public static final int mn_colorDialogProgressBarColor = 2131100477;
    public static final int mn_colorDialogProgressBarProgressColor = 2131100478;
    public static final int mn_colorDialogProgressBarSecondProgressColor = 2131100479;
    public static final int mn_colorDialogTextColor = 2131100480;
    public static final int mn_colorDialogTrans = 2131100481;
    public static final int mn_colorDialogViewBg = 2131100482;
    public static final int mn_colorDialogWindowBg = 2131100483;
}
