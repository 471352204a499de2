/*
 * Formats seconds values as minute-and-second text and pads numbers to two digits.
 */
package cc.dranevan.tools.text;

import android.text.TextUtils;

/**
 * 格式化时间工具类
 */
public class TimeFormatUtils {

    public static String appendRemark(String source, String remark) {
        StringBuilder remarkBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(remark)) {
            // A null or empty remark adds nothing, so "80" with "left" gives "80(left)" and with
            // "" gives "80".
            remarkBuilder.append("(").append(remark).append(")");
        }
        return source + remarkBuilder;
    }

    public static String formatDuration(String duration) {
        float durationValue=NumberUtils.parseFloatOrDefault(duration,0.0f);
        // The input is seconds as text: "125" gives 2'05", and unparseable text counts as 0.
        int minute= (int) (durationValue/60.0f);
        int second= (int) (durationValue%60.0f);
        return String.format("%d'%02d\"", minute,second);
    }

    public static String formatTime(float time){
        String result;
        if(time<=0.0f){
            result="00:00.00";
        } else {
            // Minutes, seconds and hundredths are each truncated, so 75.5 gives 01:15.50.
            result=padTwoDigits((int)(time/60.0f))+":"+padTwoDigits((int)(time%60.0f))+"."+padTwoDigits((int)(time*100.0f%100));
        }
        return result;
    }

    public static int getSeconds(float time){
        int result;
        if(time<=0.0f){
            result=60;
        } else {
            result=(int)(time%60.0f);
        }
        return result;
    }

    public static int getMilliseconds(float time){
        int result;
        if(time<=0.0f){
            result=1000*60;
        } else {
            result=(int)(time%(1000*60));
        }
        return result;
    }

    public static String padTwoDigits(int n) {
        // Keeps at most the last two characters, so 5 gives "05" and 123 gives "23".
        String result= (n>=0 && n<10) ? ("0" + Integer.toString(n)) : (""+n);
        if(result.length()>2){
            result=TextUtils.substring(result,result.length()-2,result.length());
        }
        return result;
    }
}
