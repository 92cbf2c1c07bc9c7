/*
 * Names the function-key operations, each with an integer code; codes 0 to 9 are the basic
 * actions, while the media kinds use 101 to 104.
 */
package com.welraria.functionkey;

public enum ZBFunctionKeyEnum {

    None(0),
    ThicknessChange(1),
    PageChange(2),
    ToPage(3),
    ColorChange(4),
    Eraser(5),
    AudioRecord(6),
    Share(7),
    Collect(8),
    Label(9),
    Vedio(101),
    Voice(102),
    Pic(103),
    Url(104);

    private int value;


    private ZBFunctionKeyEnum(int value) {
        this.value = value;
    }


    public int getValue() {
        return value;
    }


    /**
     * Linear search over values(); any unmatched code, such as 10 or 100, falls back to None, so
     * it reads the same as code 0.
     */
    public static ZBFunctionKeyEnum parse(int value) {
        for (ZBFunctionKeyEnum zbfke : ZBFunctionKeyEnum.values()) {
            if (zbfke.getValue() == value) {
                return zbfke;
            }
        }
        return ZBFunctionKeyEnum.None;
    }

}
