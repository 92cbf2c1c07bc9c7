/*
 * Countdown that turns a TextView into a timed, unclickable label, then restores its color and
 * clickability and sets a final text.
 */
package com.welraria.papercloud.util;

import android.os.CountDownTimer;
import android.widget.TextView;

//Ticker为Java里的定时器
//SetTick(TextView tv,String TempText,String finalText,int TextColorID)
//tv:为需要定时操作的TextView
//TempText:正在进行中的text定义
//finalText:完成后的text定义，为空时恢复原来的text
//TextColorID:倒计时期间TextView的color，为0时不改变
//SetTick(tv,"倒计时","获取验证码",Color)

public class Ticker {
    private boolean Display;
    private int Future;
    private int Interval;

    /**
     * @param Future   倒计时的总时间(s)
     * @param Interval 阶段时间(s)
     * @param Display  是否显示倒计时时间
     */
    public Ticker(int Future, int Interval, boolean Display) {
        // Given in seconds and kept in milliseconds, as CountDownTimer expects; e.g. 60 becomes
        // 60000.
        this.Future = Future * 1000;
        this.Interval = Interval * 1000;
        this.Display = Display;
    }

    private static int GetTextColor(TextView tv) {
        return tv.getCurrentTextColor();
    }

    private static void SetTextColor(TextView tv, int color) {
        tv.setTextColor(color);
    }

    private static String GetText(TextView tv) {
        return tv.getText().toString();
    }

    private static void SetText(TextView tv, String s) {
        tv.setText(s);
    }

    public CountDownTimer SetTick(final TextView tv, final String TempText, String FinalText, int color) {
        if (tv == null)
            return null;
        // FinalText must not be null, since equals is called on it; an empty string restores the
        // text the view had before the countdown.
        final String finalFinalText = FinalText.equals("") ? GetText(tv) : FinalText;
        // Read before the countdown color is applied, so onFinish can put the original back.
        final int OriginalColor = GetTextColor(tv);
        if (color != 0) {
            SetTextColor(tv, color);
        }
        CountDownTimer timer = new CountDownTimer(Future, Interval) {
            public void onTick(long millisUntilFinished) {
                String str;
                tv.setClickable(false);
                //每隔countDownInterval会回调一次onTick()方法
                str = TempText;
                if (Display) {
                    // Integer division of the remaining milliseconds, e.g. 59400 ms shows "(59)".
                    str += "(" + millisUntilFinished / 1000 + ")";
                }
                SetText(tv, str);
            }

            public void onFinish() {
                SetTextColor(tv, OriginalColor);
                tv.setClickable(true);
                SetText(tv, finalFinalText);
            }
        }.start();

        // The timer is already started; the caller can keep it to cancel the countdown early.
        return timer;
    }
}
