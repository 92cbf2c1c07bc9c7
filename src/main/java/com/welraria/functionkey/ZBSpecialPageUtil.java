/*
 * Tests whether a page id lies in a fixed page range bounded by startPage and endPage.
 */
package com.welraria.functionkey;

import com.welraria.common.ZBFormUtil;

public class ZBSpecialPageUtil {

    static String startPage="1713.562.21.61";
    static String endPage = "1713.571.7.56";
    /**
     * Computed once when the class loads and reused by every IsSpecialPage call.
     */
    static int totalNum = ZBFormUtil.GetPageNum(startPage, 10000000L, endPage);

    public static boolean IsSpecialPage(String pageUUid) {
        int index = ZBFormUtil.GetPageNum(startPage, totalNum, pageUUid);
        if (index != -1) //-1说明当前页不在范围内
            return true;

        return false;
    }


}
