// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshLayout),
// written from the app's calls: the app calls no member of it.
package com.scwang.smartrefresh.layout.api;

/**
 * The type of the refresh layout handed to OnRefreshListener.onRefresh.
 */
public interface RefreshLayout {
}
