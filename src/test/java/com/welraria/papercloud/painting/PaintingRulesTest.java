/*
 * Checks two helpers the painting page depends on. ZBFormUtil.GetPageNum turns a pen page address
 * into a 1-based page of a file, given the file's start address and page count. ZBStrokeUtil turns
 * stroke points into path text and reads them back.
 */
package com.welraria.papercloud.painting;

import static org.junit.Assert.assertEquals;

import com.welraria.common.ZBFormUtil;
import com.welraria.common.ZBStrokePoint;
import com.welraria.common.ZBStrokeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the painting page rests on: pen page address to file page, and the stroke path text. */
@RunWith(RobolectricTestRunner.class)
public class PaintingRulesTest {

    @Test
    public void pageNumberOfAnAddressInsideBeforeAndPastAFile() {
        // a 2-page file printed from 1713.100.0.11
        assertEquals(1, ZBFormUtil.GetPageNum("1713.100.0.11", 2, "1713.100.0.11"));
        // Addresses step by their last field: the file starts at .11 as page 1, so .12 is page 2
        // of its 2 pages.
        assertEquals(2, ZBFormUtil.GetPageNum("1713.100.0.11", 2, "1713.100.0.12"));
        // -1 for an address before the start (.10) and for one past the last page (.11 + 2 pages =
        // .13).
        assertEquals(-1, ZBFormUtil.GetPageNum("1713.100.0.11", 2, "1713.100.0.10"));
        assertEquals(-1, ZBFormUtil.GetPageNum("1713.100.0.11", 2, "1713.100.0.13"));
    }

    @Test
    public void pathTextReadsBackIntoTheSamePoints() {
        List<ZBStrokePoint> points = Arrays.asList(new ZBStrokePoint(10, 20, 100), new ZBStrokePoint(12, 18, 100),
                new ZBStrokePoint(9, 18, 100), new ZBStrokePoint(9, 25, 100), new ZBStrokePoint(30, 5, 100));
        String path = ZBStrokeUtil.getSvgPointsPath(points);
        // One absolute move M to the first point, then l with each later point's offset from the
        // point before. (12,18)-(10,20) gives 2-2, (9,18)-(12,18) gives -3 0, then 0 7 and 21-20;
        // a minus sign also separates numbers.
        assertEquals("M10 20l2-2-3 0 0 7 21-20", path);
        List<String> read = new ArrayList<>();
        // Only x and y are compared, since the third point value (100) is not written into the
        // path text.
        for (ZBStrokePoint p : ZBStrokeUtil.getPoints(path)) read.add(p.getX() + "," + p.getY());
        assertEquals(Arrays.asList("10,20", "12,18", "9,18", "9,25", "30,5"), read);
        // a single dot reads back as itself
        assertEquals(1, ZBStrokeUtil.getPoints(ZBStrokeUtil.getSvgPointsPath(points.subList(0, 1))).size());
    }
}
