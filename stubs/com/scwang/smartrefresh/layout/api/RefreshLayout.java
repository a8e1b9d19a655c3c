// Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh), which the
// registry does not serve: the type its refresh listeners are handed (the app calls none of its
// members).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
