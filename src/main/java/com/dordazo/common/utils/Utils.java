package com.dordazo.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dordazo.R;
import com.dordazo.calenderModule.CalenderActivity;
import com.dordazo.webserviceConstant.AppResources;
import com.prolificinteractive.materialcalendarview.CalendarMode;

/**
 * Base URL of the material store services, keyboard and double-tap helpers, the notification
 * badge on the menu icon and the display mode of the calendar screen.
 */
public class Utils {

    /**
     * Not final, like Constants.BASE_URL, which it follows.
     */
    public static String BASE_URL = AppResources.CK_BASE_SERVER_URL;

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void Keyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Disables the tapped view for one second, so a quick second tap does nothing.
     */
    public static void preventDoubleClick(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * Draws count in a red circle on the layer R.id.ic_badge of the menu icon (a layer-list), or
     * nothing for a count of 0.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        BadgeDrawable badge;
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Switches the calendar of CalenderActivity between month ("Month") and week ("Week") pages.
     */
    public static void setMaterialCalendarMode(String mode) {
        CalenderActivity.materialCalendarView.state().edit()
                .setCalendarDisplayMode(mode.equalsIgnoreCase("Week") ? CalendarMode.WEEKS : CalendarMode.MONTHS)
                .commit();
    }

    private static class BadgeDrawable extends Drawable {
        private Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Rect textRect = new Rect();
        private String count = "";

        BadgeDrawable(Context context) {
            badgePaint.setColor(Color.RED);
            badgePaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        void setCount(int number) {
            count = number > 0 ? Integer.toString(number) : "";
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (count.length() == 0) {
                return;
            }
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float centerX = bounds.right - radius;
            float centerY = bounds.top + radius;
            canvas.drawCircle(centerX, centerY, radius, badgePaint);
            textPaint.getTextBounds(count, 0, count.length(), textRect);
            canvas.drawText(count, centerX, centerY + textRect.height() / 2f, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
