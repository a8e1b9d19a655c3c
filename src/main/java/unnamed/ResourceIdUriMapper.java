/*
 * Maps an Android resource id to an android.resource URI made of the app's package name and the
 * numeric id, or to null when the id doesn't resolve in the context's resources.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

public final class ResourceIdUriMapper implements Mapper<Integer, Uri> {

  @Override
  public Uri map(Integer model, LoaderContext options) {
    return toUri(model, options);
  }

  public final boolean resourceExists(int resId, Context context) {
    try {
      return context.getResources().getResourceEntryName(resId) != null;
    } catch (Resources.NotFoundException e) {
      return false;
    }
  }

  public Uri toUri(int resId, LoaderContext options) {
    if (!resourceExists(resId, options.getContext())) {
      return null;
    }
    return Uri.parse("android.resource://" + options.getContext().getPackageName() + "/" + resId);
  }
}
