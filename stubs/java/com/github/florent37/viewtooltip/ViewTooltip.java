/*
 * A stand-in for the ViewTooltip library, which no registry here serves. A small tooltip: a
 * TextView with the given text, text size and colours, shown in a PopupWindow beside the anchor
 * view; it closes on click (clickToHide) and after the given time (autoHide), if those are set.
 */
package com.github.florent37.viewtooltip;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ViewTooltip {

    private static final String TAG = "VIEW_TOOLTIP";

    public enum Position {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    private final View anchor;
    private final TextView textView;
    private Position position = Position.BOTTOM;
    private int color = Color.DKGRAY;
    private boolean isAutoHide = false;
    private long duration = 0;
    private boolean isClickToHide = false;
    private PopupWindow popupWindow;

    private ViewTooltip(View anchor) {
        this.anchor = anchor;
        textView = new TextView(anchor.getContext());
        textView.setTextColor(Color.WHITE);
        int padding = dp(10);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
    }

    public static ViewTooltip on(View anchor) {
        return new ViewTooltip(anchor);
    }

    public ViewTooltip text(String text) {
        textView.setText(text);
        return this;
    }

    public ViewTooltip textSize(int unit, float size) {
        textView.setTextSize(unit, size);
        return this;
    }

    public ViewTooltip textColor(int textColor) {
        textView.setTextColor(textColor);
        return this;
    }

    /**
     * Background colour of the tooltip.
     */
    public ViewTooltip color(int color) {
        this.color = color;
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    /**
     * Closes the tooltip duration milliseconds after it appears.
     */
    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.isAutoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        this.isClickToHide = clickToHide;
        return this;
    }

    /**
     * Shows the tooltip now if the anchor is on screen, otherwise after its first layout.
     */
    public ViewTooltip show() {
        if (anchor.isAttachedToWindow() && anchor.getWidth() > 0) {
            showPopup();
        } else {
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            showPopup();
                        }
                    });
        }
        return this;
    }

    private void close() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    private void showPopup() {
        if (anchor.getWindowToken() == null) return;

        // This stub draws a plain rounded box with no arrow, unlike the ViewTooltip library, whose
        // tooltip has an arrow that points at the anchor.
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(6));
        textView.setBackground(background);
        if (isClickToHide)
            textView.setOnClickListener(v -> close());

        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.measure(View.MeasureSpec.makeMeasureSpec(
                        anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = textView.getMeasuredWidth();
        int height = textView.getMeasuredHeight();
        int gap = dp(4);

        // showAsDropDown places the popup's top-left corner at the anchor's bottom-left corner
        // plus the offsets.
        int x;
        int y;
        switch (position) {
            case TOP:
                x = (anchor.getWidth() - width) / 2;
                y = -(anchor.getHeight() + height + gap);
                break;
            case LEFT:
                x = -(width + gap);
                y = -(anchor.getHeight() + height) / 2;
                break;
            case RIGHT:
                x = anchor.getWidth() + gap;
                y = -(anchor.getHeight() + height) / 2;
                break;
            case BOTTOM:
            default:
                x = (anchor.getWidth() - width) / 2;
                y = gap;
                break;
        }
        try {
            // This stub shows the popup at once and closes it without animation, unlike the
            // library, which fades its tooltip in and out by default.
            popupWindow.showAsDropDown(anchor, x, y);
        } catch (WindowManager.BadTokenException e) {
            // The screen went away before its first layout ended.
            Log.e(TAG, "Tooltip not shown: " + e.getMessage());
            return;
        }

        // The popup must not outlive the screen that holds its anchor.
        anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                anchor.removeOnAttachStateChangeListener(this);
                close();
            }
        });
        if (isAutoHide)
            new Handler(Looper.getMainLooper()).postDelayed(this::close, duration);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                anchor.getResources().getDisplayMetrics());
    }
}
