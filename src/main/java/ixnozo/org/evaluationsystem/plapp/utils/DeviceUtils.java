/*
 * Stateless helpers that read the display metrics for the window size and density, and fetch the
 * InputMethodManager to show or hide the soft keyboard.
 */
package ixnozo.org.evaluationsystem.plapp.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Screen size, dp conversion and soft keyboard helpers.
 */
public class DeviceUtils {

    /**
     * Width in pixels from the resources' display metrics.
     */
    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * dp 转 px
     */
    public static int getPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 60 dp at density 1.5 gives
        // 90.5, so 91; at density 2.625 it gives 157.5 + 0.5 = 158.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same result as getPx; the two are interchangeable.
     */
    public static int dp2px(Context context, int dp) {
        return getPx(context, dp);
    }

    /**
     * 收起 view 所在窗口的键盘
     */
    public static void hideInputMethodManager(InputMethodManager inputMethodManager, View view) {
        // Flag 0 hides the keyboard whether it was opened implicitly or explicitly; the window
        // token ties the request to the window that holds the view.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyBoard(Context context, EditText editText) {
        hideInputMethodManager((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE), editText);
    }

    public static void showKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not directly asked for by the user.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
