/*
 * Page-address arithmetic for dotted addresses of the form "code.a.b.c", where only codes "1713"
 * (53 columns) and "1536" (73 columns) get a column count. A page's linear index is c + b*108 +
 * a*108*columns. GetPageAddress shifts an address by a page offset and rebuilds it from that
 * index. GetPageNum gives the 1-based position of an address relative to a start address, bounded
 * by a total page count. Bad input yields null or -1 rather than an exception.
 */
package com.welraria.common;

public class ZBFormUtil
{


    /**
     * 根据页面地址与偏移页码，获取新地址
     * @param address
     * @param skipPage
     * @return
     */
    public static String GetPageAddress(String address,int skipPage)
    {
        try {
            // The split is on a literal dot. Fewer than four parts or non-numeric fields throw,
            // are caught below, and give null.
            String[] sPageInfo = address.split("\\.");

            //从地址中判断出其对应的笔记本机型
            int nPageNum = 0;
            int nPageColNum = 0;
            int nPageZ = Integer.parseInt(sPageInfo[3]);
            int nPageY = Integer.parseInt(sPageInfo[2]);
            int nPageX = Integer.parseInt(sPageInfo[1]);

            // Any other code leaves nPageColNum at 0, so the division below throws
            // ArithmeticException, which is caught and returns null.
            switch (sPageInfo[0]) {
                case "1713":
                    nPageNum = 0;
                    nPageColNum = 53;
                    break;
                case "1536":
                    nPageNum = 0;
                    nPageColNum = 73;
                    break;
            }

            // 总页码
            int nTotalPage = nPageNum + nPageZ + nPageY * 108 + nPageX * 108 * nPageColNum;

            // 加上跳转的页码
            nTotalPage += skipPage;

            // An offset that moves before the first page returns null.
            if (nTotalPage < 0)
            {
                return null;
            }

            // 计算x、y、z
            int nTempTotalPage = nTotalPage;

            // The index is split back into its three fields, and the high-order part goes into the
            // second dotted field as in the input. Example: 5943 + 1 = 5944; 5944 / 108 = 55
            // remainder 4; 55 / 53 = 1 and 55 % 53 = 2, giving "1713.1.2.4".
            int nYDiff = (nTempTotalPage / 108) / nPageColNum;
            int nXDiff = (nTempTotalPage / 108) % nPageColNum;
            int nZDiff = nTempTotalPage % 108;

            // 组合成地址返回
            String newAddress = sPageInfo[0]+ "." + String.valueOf(nYDiff) + "." + String.valueOf(nXDiff) + "." + String.valueOf(nZDiff);

            return newAddress;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * 将解码出的页面地址转换为相对本册的页码,如果不是这个笔记本范围则返回-1
     * @param startPageAddr
     * @param iTotalPage
     * @param pageAddr
     * @return
     */
    public static int GetPageNum(String startPageAddr, long iTotalPage, String pageAddr){

        try {
            int dwCurrPageNum = 0;

            //从地址中判断出其对应的笔记本机型
            int nPageNum = 0;
            int nPageColNum = 0;
            int nPageZ = 0;
            int nPageY = 0;
            int nPageX = 0;
            int nCurrPageZ = 0;
            int nCurrPageY = 0;
            int nCurrPageX = 0;

            String[] sPageInfo = pageAddr.split("\\.");
            String []sFirstPageInfo = startPageAddr.split("\\.");

            // Addresses with different leading codes belong to different books, so -1 is returned
            // before any numbers are parsed.
            if (!sPageInfo[0].equals(sFirstPageInfo[0]))
            {//如果不是同一本
                return -1;
            }
            nCurrPageZ = Integer.parseInt(sPageInfo[3]);
            nCurrPageY = Integer.parseInt(sPageInfo[2]);
            nCurrPageX = Integer.parseInt(sPageInfo[1]);
            nPageZ = Integer.parseInt(sFirstPageInfo[3]);
            nPageY = Integer.parseInt(sFirstPageInfo[2]);
            nPageX = Integer.parseInt(sFirstPageInfo[1]);

            // For any other code dwCurrPageNum stays 0, and the range check below turns it into
            // -1.
            switch (sPageInfo[0]) {
                case "1713":
                    nPageNum = 0;
                    nPageColNum = 53;
                    // Example: start "1713.0.0.0" and page "1713.0.1.5" give (0*53 + 1) * 108 + 5
                    // + 1 = 114.
                    dwCurrPageNum = (nCurrPageX - nPageX) * nPageColNum + (nCurrPageY - nPageY);
                    dwCurrPageNum = dwCurrPageNum * 108 + (nCurrPageZ - nPageZ) + 1;
                    //统一累加起始页码
                    dwCurrPageNum += nPageNum;
                    break;
                case "1536":
                    nPageNum = 0;
                    nPageColNum = 73;
                    dwCurrPageNum = (nCurrPageX - nPageX) * nPageColNum + (nCurrPageY - nPageY);
                    dwCurrPageNum = dwCurrPageNum * 108 + (nCurrPageZ - nPageZ) + 1;
                    //统一累加起始页码
                    dwCurrPageNum += nPageNum;
                    break;
            }
            // Pages before the start come out zero or negative. They, and any position past
            // iTotalPage, are reported as -1.
            if (dwCurrPageNum<=0 || dwCurrPageNum > iTotalPage)
                dwCurrPageNum = -1;

            return dwCurrPageNum;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }

    public static double FormChangeSize = 26.666666666666668;
    public static double Scale =0.1;
}
