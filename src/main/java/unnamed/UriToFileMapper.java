/*
 * Turns a file-style Uri into a File when it passes isValidFileUri, and otherwise yields null.
 */
package unnamed;

import android.net.Uri;

import java.io.File;

public final class UriToFileMapper implements Mapper {

    @Override
    public Object map(Object data, LoaderContext loaderContext) {
        // data must be a Uri; any other type throws ClassCastException.
        return (Object) mapUri((Uri) data,loaderContext);
    }

    public final boolean isValidFileUri(Uri data) {
        if (SizeUtil.isExcludedUri(data)) {
            return false;
        }

        String scheme = data.getScheme();
        // A null scheme passes this check, so bare paths are accepted alongside file: URIs.
        if (scheme != null && !EqualityUtils.areEqual(scheme, "file")) {
            return false;
        }

        String path = data.getPath();
        // default-argument variant: ignoreCase left at false
        return TextExtensions.contains(path == null ? "" : path, '/', false, 2, null) && SizeUtil.getMimeType(data) != null;
    }

    public File mapUri(Uri data, LoaderContext loaderContext) {
        if (!isValidFileUri(data))
            return null;
        if(EqualityUtils.areEqual(data.getScheme(),"file")){
            String path = data.getPath();
            return path != null ? new File(path) : null;
        } else {
            // Validation has already rejected every other non-null scheme, so only scheme-less
            // URIs reach this branch, and their full string is used as the path.
            return new File(data.toString());
        }
    }
}
