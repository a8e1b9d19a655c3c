/*
 * Extends the click-listener host contract with an accessor for an Activity, redeclaring both
 * listener setters with unchanged signatures.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

public interface ActivityClickHost extends ClickListenerHost {
    Activity getActivity();

    @Override
    void setClickListener(View.OnClickListener listener);

    @Override
    void setLongClickListener(View.OnLongClickListener listener);
}
