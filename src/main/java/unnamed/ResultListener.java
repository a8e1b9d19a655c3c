/*
 * Two callbacks, each receiving a ResultEntry, one when it is added and one when it is removed.
 */
package unnamed;

public interface ResultListener {
    void onAdded(ResultEntry entry);
    void onRemoved(ResultEntry entry);
}
