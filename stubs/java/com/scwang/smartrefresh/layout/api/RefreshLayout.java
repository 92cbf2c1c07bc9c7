// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshLayout),
// written from the app's calls: only the members the app uses.
package com.scwang.smartrefresh.layout.api;

/**
 * The refresh layout handed to OnRefreshListener.onRefresh.
 */
public interface RefreshLayout {
    void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener);

    void autoRefresh();

    void finishRefresh(int delayed);
}
