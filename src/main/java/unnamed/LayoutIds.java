/*
 * Integer layout resource identifiers for two activities, kept as named constants.
 */
package unnamed;

public abstract class LayoutIds {
    public static final int activity_endisable_service = 2131492916;
    public static final int hwpush_trans_activity = 2131493064;
}
