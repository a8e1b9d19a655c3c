package unnamed;

import com.solrerel.voice.R;

/**
 * App icon resources for the image loader: the default picture, and the view tag key.
 */
public class ResourceIds {
    public static final int ic_launcher = R.mipmap.ic_launcher;
    public static final int ic_launcher_round = R.mipmap.ic_launcher;
}
