package unnamed;

import com.solrerel.voice.module.speaker.friend.SearchFriendActivity;
import com.solrerel.voice.view.LoadingLayout;

/** The loading overlay listener of the friend search screen. */
public class SearchLoadingListener implements LoadingLayout.OnLoadingLayoutListener {
    public final SearchFriendActivity activity;

    public SearchLoadingListener(SearchFriendActivity activity) {
        this.activity = activity;
    }
}
