/*
 * Creates and styles Material Snackbars. Each factory stores the snackbar it makes in the shared
 * static mSnackBar. The no-argument setters, SnackBarAddView(int, int) and show() act on that
 * field, so they must follow a factory call and affect only the most recent snackbar. The type
 * constants select a preset color through switchType, and showLongSnackBar falls back to a toast
 * when no snackbar can be made.
 */
package com.quamevan.player.common;

import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackbarUtil {

    public static Snackbar mSnackBar;
    //蓝色
    public static int blue = 0xFF2195F3;
    //绿色
    public static int green = 0xFF4CAF50;
    //橙色
    public static int orange = 0xFFFFC107;
    //红色
    public static int red = 0xFFF44336;

    /**
     * Message types read by switchType; any other value leaves the default colors.
     */
    public static final int Info = 1;
    public static final int Confirm = 2;
    public static final int Warning = 3;
    public static final int Alert = 4;

    public static Snackbar ShortSnackbar(View v, String text, int textColor, int backColor) {
        mSnackBar = Snackbar.make(v, text, Snackbar.LENGTH_SHORT);
        setSnackBarColor(mSnackBar, textColor, backColor);

        return mSnackBar;
    }

    public static Snackbar IndefiniteSnackbar(View v, String text, int duration, int textColor, int backColor) {
        // setDuration replaces LENGTH_INDEFINITE, so the snackbar hides after the given number of
        // milliseconds.
        mSnackBar = Snackbar.make(v, text, Snackbar.LENGTH_INDEFINITE).setDuration(duration);
        setSnackBarColor(mSnackBar, textColor, backColor);
        return mSnackBar;
    }

    public static Snackbar ShortSnackbar(View v, String text, int type) {
        mSnackBar = Snackbar.make(v, text, Snackbar.LENGTH_SHORT);
        switchType(mSnackBar, type);
        return mSnackBar;
    }

    public static void showLongSnackBar(View v, String text, int type) {

        try {
            // Snackbar.make throws IllegalArgumentException when the view has no suitable parent
            // to attach to; the catch turns that into a toast with the same text.
            mSnackBar = Snackbar.make(v, text, Snackbar.LENGTH_LONG);
            switchType(mSnackBar, type);
            SnackBarAddView(R.layout.snackbar_addview, 1);
            show();
        } catch (IllegalArgumentException e) {
            LogUtil.e(e);
            ToastUtils.show(text);
        }

    }


    public static Snackbar IndefiniteSnackbar(View v, String text, int duration, int type) {
        mSnackBar = Snackbar.make(v, text, Snackbar.LENGTH_INDEFINITE).setDuration(duration);
        switchType(mSnackBar, type);
        return mSnackBar;
    }

    private static void switchType(Snackbar mSnackBar, int type) {
        switch (type) {
            case Info:
                setSnackBarColor(mSnackBar, blue);
                break;
            case Confirm:
                setSnackBarColor(mSnackBar, green);
                break;
            case Warning:
                setSnackBarColor(mSnackBar, orange);
                break;
            case Alert:
                // Alert is the only type that also changes the text color, setting it to the given
                // constant over red.
                setSnackBarColor(mSnackBar, 0xFFFFFF00, red);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until a factory has set mSnackBar.
     */
    public static void setSnackBarColor(int color) {
        if (mSnackBar == null)
            return;
        View mView = mSnackBar.getView();
        if (mView != null)
            mView.setBackgroundColor(color);
    }

    public static void setSnackBarColor(Snackbar innersnackbar, int color) {
        View mView = innersnackbar.getView();
        if (mView != null)
            mView.setBackgroundColor(color);
    }

    //设置文字颜色和背景颜色
    public static void setSnackBarColor(int textcolor, int backColor) {
        if (mSnackBar == null)
            return;
        View mView = mSnackBar.getView();
        if (mView == null)
            return;
        mView.setBackgroundColor(backColor);
        // The message is the TextView with id snackbar_text inside the snackbar view; its color is
        // set after the background.
        TextView mTextView = (TextView) mView.findViewById(R.id.snackbar_text);
        mTextView.setTextColor(textcolor);
    }

    public static void setSnackBarColor(Snackbar snackbar, int textcolor, int backColor) {
        View mView = snackbar.getView();
        if (mView == null)
            return;
        mView.setBackgroundColor(backColor);
        TextView mTextView = (TextView) mView.findViewById(R.id.snackbar_text);
        mTextView.setTextColor(textcolor);
    }

    /**
     * Adds a listener that clears the snackbar view's padding after every layout change, so its
     * content sits flush with the edges.
     */
    public static void SnackBarAddView(int layoutID, int index) {
        if (mSnackBar != null) {
            mSnackBar.getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    //去掉内边距
                    v.setPadding(0, 0, 0, 0);
                }
            });
        }
    }

    public static void SnackBarAddView(Snackbar inner, int layoutID, int index) {
        View parent = inner.getView();
        // Assumes the snackbar's view is a SnackbarLayout, and inserts the inflated layout at the
        // given index among its children.
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) parent;
        // Inflated with no parent, so the layout's own root params are dropped and the
        // wrap-content, vertically centered params built below apply.
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutID, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(view, index, params);
    }

    /**
     * Shows the most recent snackbar; does nothing before any factory call.
     */
    public static void show() {
        if (mSnackBar != null)
            mSnackBar.show();
    }

    public static void SnackBarShow(View v, int id) {
        // Resolves the string resource id through the view's resources.
        SnackBarShow(v, v.getResources().getString(id));
    }

    public static void SnackBarShow(View v, String text) {
        // Builds a short Info snackbar, strips its padding and shows it at once.
        ShortSnackbar(v, text, Info);
        setSnackBarColor(blue);
        SnackBarAddView(R.layout.snackbar_addview, 1);
        show();
    }

}
