/*
 * Maps a function-key string to a ZBFunctionAction, filling in the parameter its function needs.
 * Each known key picks a fixed function: colors get a color name string, thickness and page steps
 * get a boxed -1 or +1, ToPage gets the parsed page number, and the four media kinds pass
 * functionParam through unchanged. Keys with no case keep the default None function and a null
 * parameter.
 */
package com.welraria.functionkey;

public class ZBFunctionKeyUtil {

    /**
     * key must not be null, since a switch on a null String throws NullPointerException;
     * functionParam is only read for keys 12 to 16.
     */
    public static ZBFunctionAction GetFunctionAction(String key, String functionParam) {
        ZBFunctionAction action = new ZBFunctionAction();

        // keys "10" and "11" carry no action
        switch (key) {
            case "1":
                action.function = ZBFunctionKeyEnum.ColorChange;
                action.functionParam = "BLACK";
                break;
            case "2":
                action.function = ZBFunctionKeyEnum.ColorChange;
                action.functionParam = "RED";
                break;
            case "3":
                action.function = ZBFunctionKeyEnum.ColorChange;
                action.functionParam = "BLUE";
                break;
            case "4":
                action.function = ZBFunctionKeyEnum.ColorChange;
                action.functionParam = "GREEN";
                break;
            // Thickness and page keys come in pairs: the lower key stores -1 and the higher +1,
            // autoboxed to Integer.
            case "5":
                action.function = ZBFunctionKeyEnum.ThicknessChange;
                action.functionParam = -1;
                break;
            case "6":
                action.function = ZBFunctionKeyEnum.ThicknessChange;
                action.functionParam = 1;
                break;
            case "7":
                action.function = ZBFunctionKeyEnum.PageChange;
                action.functionParam = -1;
                break;
            case "8":
                action.function = ZBFunctionKeyEnum.PageChange;
                action.functionParam = 1;
                break;
            // Eraser, like Share, Label, Collect and AudioRecord below, leaves functionParam null.
            case "9":
                action.function = ZBFunctionKeyEnum.Eraser;
                break;
            case "12":
                action.function = ZBFunctionKeyEnum.ToPage;
                // Throws NumberFormatException if functionParam is null or not a decimal integer,
                // e.g. "3" gives 3 but "p3" fails, and then no action is returned.
                action.functionParam = Integer.parseInt(functionParam);
                break;
            case "13":
                action.function = ZBFunctionKeyEnum.Voice;
                action.functionParam = functionParam;
                break;
            case "14":
                action.function = ZBFunctionKeyEnum.Vedio;
                action.functionParam = functionParam;
                break;
            case "15":
                action.function = ZBFunctionKeyEnum.Pic;
                action.functionParam = functionParam;
                break;
            case "16":
                action.function = ZBFunctionKeyEnum.Url;
                action.functionParam = functionParam;
                break;
            case "17":
                action.function = ZBFunctionKeyEnum.Share;
                break;
            case "18":
                action.function = ZBFunctionKeyEnum.Label;
                break;
            case "19":
                action.function = ZBFunctionKeyEnum.Collect;
                break;
            case "20":
                action.function = ZBFunctionKeyEnum.AudioRecord;
                break;
            // Any other key, including "0" or "21", returns the action still set to None.
            default:
                break;
        }

        return action;
    }
}
