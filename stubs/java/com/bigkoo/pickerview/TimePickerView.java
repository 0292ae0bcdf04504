// Replacement for Android-PickerView's TimePickerView (com.bigkoo.pickerview), which is not
// served. A small working date/time picker with the Builder members the app calls: one
// NumberPicker per field chosen with setType (year, month, day, hour, minute, second), limited to
// the range, starting at the given date; it shows as a bottom panel over the activity's content
// (or the given decor view), and the submit button hands the picked date to the listener.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** Calendar fields in the order of setType and setLabel. */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Builder builder;
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final FrameLayout rootView;
    private final TextView submitView;
    private ViewGroup decorView;

    private TimePickerView(final Builder builder) {
        this.builder = builder;
        Context context = builder.context;

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.outSideCancelable) {
                    dismiss();
                }
            }
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        rootView.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        TextView cancelView = new TextView(context);
        cancelView.setText(builder.cancelText);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitView = new TextView(context);
        submitView.setText(builder.submitText);
        submitView.setGravity(Gravity.END);
        if (builder.submitColor != 0) {
            submitView.setTextColor(builder.submitColor);
        }
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) {
                    builder.listener.onTimeSelect(getTime(), v);
                }
                dismiss();
            }
        });
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        cancelView.setPadding(pad, pad, pad, pad);
        submitView.setPadding(pad, pad, pad, pad);
        bar.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submitView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (!builder.type[i]) {
                continue;
            }
            final NumberPicker picker = new NumberPicker(context);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            final String label = builder.centerLabel ? "" : builder.labels[i];
            final boolean isMonth = FIELDS[i] == Calendar.MONTH;
            // Months are shown from 1; without center labels the label goes with every value.
            picker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (isMonth ? value + 1 : value) + label;
                }
            });
            wheels.addView(picker);
            if (builder.centerLabel) {
                TextView labelView = new TextView(context);
                labelView.setText(builder.labels[i]);
                wheels.addView(labelView);
            }
            // In this stub, the text colour and size reach the wheels only on Android 10 and
            // later, where NumberPicker has these setters. On older versions they are ignored,
            // unlike the library's own wheels, which draw their text with these settings on every
            // version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (builder.textColorCenter != 0) {
                    picker.setTextColor(builder.textColorCenter);
                }
                if (builder.contentSize > 0) {
                    picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            builder.contentSize, context.getResources().getDisplayMetrics()));
                }
            }
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    setTime(getCalendar());
                }
            });
            pickers[i] = picker;
        }
        panel.addView(wheels);

        setTime(builder.date != null ? builder.date : Calendar.getInstance());
    }

    /** The values on the wheels; fields without a wheel keep the start date's value. */
    private Calendar getCalendar() {
        Calendar calendar = (Calendar) (builder.date != null ? builder.date : Calendar.getInstance()).clone();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] != null && FIELDS[i] != Calendar.DAY_OF_MONTH) {
                calendar.set(FIELDS[i], pickers[i].getValue());
            }
        }
        int dayIndex = 2;
        int day = pickers[dayIndex] != null ? pickers[dayIndex].getValue()
                : (builder.date != null ? builder.date.get(Calendar.DAY_OF_MONTH) : 1);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    /** Puts the time, clamped to the range, on the wheels and fits each wheel's bounds to it. */
    private void setTime(Calendar time) {
        Calendar value = (Calendar) time.clone();
        if (builder.startDate != null && value.before(builder.startDate)) {
            value = (Calendar) builder.startDate.clone();
        }
        if (builder.endDate != null && value.after(builder.endDate)) {
            value = (Calendar) builder.endDate.clone();
        }
        boolean atStart = builder.startDate != null;
        boolean atEnd = builder.endDate != null;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = value.getActualMinimum(field);
            int max = value.getActualMaximum(field);
            // A field is bounded by the range only while all larger fields sit at the range's edge.
            if (atStart) {
                min = Math.max(min, builder.startDate.get(field));
            }
            if (atEnd) {
                max = Math.min(max, builder.endDate.get(field));
            }
            atStart = atStart && value.get(field) == builder.startDate.get(field);
            atEnd = atEnd && value.get(field) == builder.endDate.get(field);
            NumberPicker picker = pickers[i];
            if (picker != null) {
                picker.setMinValue(Math.min(min, max));
                picker.setMaxValue(max);
                picker.setWrapSelectorWheel(builder.cyclic);
                picker.setValue(value.get(field));
            }
        }
    }

    private Date getTime() {
        return getCalendar().getTime();
    }

    public void show() {
        if (rootView.getParent() != null) {
            return;
        }
        decorView = builder.decorView;
        if (decorView == null && builder.context instanceof Activity) {
            decorView = (ViewGroup) ((Activity) builder.context).findViewById(android.R.id.content);
        }
        if (decorView != null) {
            decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void dismiss() {
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"", "", "", "", "", ""};
        private String submitText = "OK";
        private String cancelText = "Cancel";
        private int submitColor;
        private int textColorCenter;
        private int contentSize;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private boolean cyclic;
        private boolean centerLabel = true;
        private boolean outSideCancelable = true;
        private ViewGroup decorView;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hours, minutes, seconds get a wheel. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setSubmitText(String text) {
            this.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        /** Text size of the wheels, in sp. */
        public Builder setContentSize(int size) {
            this.contentSize = size;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /** True: each label once beside its wheel; false: with every value. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        /** The view the picker is shown in; null means the activity's content view. */
        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
