/*
 * Converts between px, dp and sp and describes the physical screen. Each conversion has a raw form
 * that takes a scale factor and a Context form that reads the factor from DisplayMetrics and
 * delegates to it. Every conversion rounds by adding 0.5 before the int cast. getScreenSizeType
 * turns pixel counts and dpi into a diagonal in inches, and getRealSize picks by API level how to
 * read the full display size.
 */
package cc.dranevan.basemoudle.util.dimen;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class DensityUtils {

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp(dip)单位
     *
     * @param px 像素值
     * @param scale 像素密度
     * @return int
     */
    public static int pxToDp(float px, float scale) {
        // Adding 0.5 and then casting rounds positive values half up: 100 px at scale 3 gives
        // 33.33 + 0.5, so 33. The cast truncates toward zero, so negative input rounds
        // differently: -10 at scale 1 gives -9.5, which becomes -9.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp(dip)单位
     *
     * @param px 像素值
     * @param context 上下文
     * @return int
     */
    public static int pxToDp(float px, Context context) {
        return pxToDp(px, context.getResources().getDisplayMetrics().density);
    }

    /**
     * 根据手机的分辨率从 dp(dip) 的单位 转成为 px(像素)单位
     *
     * @param dp dip值
     * @param scale 像素密度
     * @return int
     */
    public static int dpToPx(float dp, float scale) {
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp(dip) 的单位 转成为 px(像素)单位
     *
     * @param dp dip值
     * @param context 上下文
     * @return int
     */
    public static int dpToPx(float dp, Context context) {
        return dpToPx(dp, context.getResources().getDisplayMetrics().density);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp(dip)单位
     *
     * @param px 像素值
     * @param scale 像素密度
     * @return int
     */
    public static int pxToDp2(float px, float scale) {
        // Uses the same formula as pxToDp, so both methods return identical results for the same
        // input.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp(dip)单位
     *
     * @param px 像素值
     * @param context 上下文
     * @return int
     */
    public static int pxToDp2(float px, Context context) {
        return pxToDp2(px, context.getResources().getDisplayMetrics().density);
    }

    /**
     * 根据手机的分辨率从 sp(像素) 的单位 转成为 px(像素)单位
     *
     * @param sp 像素值
     * @param scale 像素密度
     * @return int
     */
    public static int spToPx(float sp, float scale) {
        return (int) (sp * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp(像素) 的单位 转成为 px(像素)单位
     *
     * @param sp 像素值
     * @param context 上下文
     * @return int
     */
    public static int spToPx(float sp, Context context) {
        // Uses scaledDensity rather than density, so the result also follows the user's font-size
        // setting.
        return spToPx(sp, context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static final int SCREEN_SMALL = 0;

    public static final int SCREEN_NORMAL = 1;

    public static final int SCREEN_LARGE = 2;

    /**
     * 获取屏幕的类型
     *
     * @param context 上下文
     * @return int 0:对角线不小于8英寸 1:对角线大于6英寸且密度不大于1 2:其他
     */
    public static final int getScreenSizeType(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        // Dividing pixels by the dpi of each axis gives inches. For example, 1080x1920 at 400 dpi
        // on both axes is 2.7 by 4.8 inches, a diagonal of about 5.51.
        float screenWidth = dm.widthPixels / dm.xdpi;
        float screenHeight = dm.heightPixels / dm.ydpi;
        double inches = Math.sqrt(screenHeight * screenHeight + screenWidth * screenWidth);
        // The order of checks matters. A diagonal of 8 inches or more returns 0 whatever the
        // density. Otherwise, 6 inches or less, or a density above 1, returns 2, as in the
        // 5.51-inch example. Only a screen of 6 to 8 inches at density 1 or less returns 1, such
        // as 600x1024 at 160 dpi (about 7.42 inches).
        if (inches >= 8.0) {
            return 0;
        } else if (inches <= 6.0 || density > 1.0) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 获取屏幕的真实尺寸
     *
     * @param display 显示
     * @return int[] 长度为2，第一个元素表示为宽度，第二个元素为高度；获取失败时返回null
     */
    public static final int[] getRealSize(Display display) {
        int[] rect = null;
        // API 17 and above use the public getRealSize, which fills a Point with width and height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            display.getRealSize(size);
            rect = new int[]{size.x, size.y};
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                rect = new int[2];
                Class<?> clazz = Class.forName("android.view.Display");
                Method method = clazz.getMethod("getRealHeight");
                int height = (Integer) method.invoke(display);
                method = clazz.getMethod("getRealWidth");
                rect[0] = (Integer) method.invoke(display);
                rect[1] = height;
            } catch (Exception e) {
                rect = null;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                rect = new int[2];
                Class<?> clazz = Class.forName("android.view.Display");
                Method method = clazz.getMethod("getRawHeight");
                int height = (Integer) method.invoke(display);
                method = clazz.getMethod("getRawWidth");
                rect[0] = (Integer) method.invoke(display);
                rect[1] = height;
            } catch (Exception e) {
                rect = null;
            }
        }
        return rect;
    }

}
