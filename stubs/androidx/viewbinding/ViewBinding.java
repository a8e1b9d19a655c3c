// Stand-in for androidx.viewbinding:viewbinding (AGP's view binding runtime), which the registry does not serve:
// the interface that the given databinding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
