/*
 * Tests the pen function-key mapping and the function-page range. Each key string must map to one
 * function and parameter, given "7" as the second argument. Page ids count as function pages only
 * between the two ends of the range, both ends included.
 */
package com.welraria.functionkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 22's helpers as written: the pen function-key mapping and the function-page range
 * (1713.562.21.61 to 1713.571.7.56, 50000 pages).
 */
public class FunctionKeyRulesTest {

    @Test
    public void eachKeyMapsToItsFunctionAndParameter() {
        // Each row holds a key, the expected function and the expected parameter: colours by name,
        // ±1 steps for thickness and page, and the second argument passed through for keys 13 to
        // 16.
        Object[][] rules = {
                {"1", ZBFunctionKeyEnum.ColorChange, "BLACK"}, {"2", ZBFunctionKeyEnum.ColorChange, "RED"},
                {"3", ZBFunctionKeyEnum.ColorChange, "BLUE"}, {"4", ZBFunctionKeyEnum.ColorChange, "GREEN"},
                {"5", ZBFunctionKeyEnum.ThicknessChange, -1}, {"6", ZBFunctionKeyEnum.ThicknessChange, 1},
                {"7", ZBFunctionKeyEnum.PageChange, -1}, {"8", ZBFunctionKeyEnum.PageChange, 1},
                {"9", ZBFunctionKeyEnum.Eraser, null}, {"10", ZBFunctionKeyEnum.None, null},
                {"12", ZBFunctionKeyEnum.ToPage, 7}, {"13", ZBFunctionKeyEnum.Voice, "7"},
                {"14", ZBFunctionKeyEnum.Vedio, "7"}, {"15", ZBFunctionKeyEnum.Pic, "7"},
                {"16", ZBFunctionKeyEnum.Url, "7"}, {"17", ZBFunctionKeyEnum.Share, null},
                {"18", ZBFunctionKeyEnum.Label, null}, {"19", ZBFunctionKeyEnum.Collect, null},
                {"20", ZBFunctionKeyEnum.AudioRecord, null},
        };
        for (Object[] rule : rules) {
            ZBFunctionAction action = ZBFunctionKeyUtil.GetFunctionAction((String) rule[0], "7");
            assertEquals("key " + rule[0], rule[1], action.getFunction());
            // The parameter's type counts: key 12 must give the Integer 7, while key 13 must give
            // the String "7".
            assertEquals("key " + rule[0], rule[2], action.getFunctionParam());
        }
        // Key 12 parses its argument as a number, so text such as "第7页" throws; a null key throws
        // a NullPointerException.
        assertThrows(NumberFormatException.class, () -> ZBFunctionKeyUtil.GetFunctionAction("12", "第7页"));
        assertThrows(NullPointerException.class, () -> ZBFunctionKeyUtil.GetFunctionAction(null, "7"));
    }

    @Test
    public void functionPagesAreTheRangeOfTheFunctionBook() {
        assertTrue(ZBSpecialPageUtil.IsSpecialPage("1713.562.21.61"));
        assertTrue(ZBSpecialPageUtil.IsSpecialPage("1713.571.7.56"));
        // One step past either end is rejected, as is an id with another first part or too few
        // parts.
        assertFalse(ZBSpecialPageUtil.IsSpecialPage("1713.562.21.60"));
        assertFalse(ZBSpecialPageUtil.IsSpecialPage("1713.571.7.57"));
        assertFalse(ZBSpecialPageUtil.IsSpecialPage("1536.562.21.61"));
        assertFalse(ZBSpecialPageUtil.IsSpecialPage("1713.562"));
    }
}
