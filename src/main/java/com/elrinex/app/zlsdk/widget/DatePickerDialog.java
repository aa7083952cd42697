/*
 * Shows a dialog anchored to the bottom of the screen with three wheels for year, month and day.
 * When OK is tapped, it reports the chosen values through OnOkButtonClickListener. The constructor
 * fills the year wheel, then the month wheel, then the day wheel, because the day list is sized
 * from the year and month already selected. Changing the year or month rebuilds the day list
 * through updateDayWheel. In future mode with showPeriodYear, the year wheel starts with four
 * period labels whose year value is 0, and the month and day wheels start with a "-" entry that
 * means no month or day.
 */
package com.elrinex.app.zlsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elrinex.app.zlsdk.R;
import com.galvovan.wheel.OnWheelChangedListener;
import com.galvovan.wheel.WheelView;
import com.galvovan.wheel.adapters.ArrayWheelAdapter;

import java.util.Calendar;

/**
 * 日期选择对话框
 */
public class DatePickerDialog extends Dialog {

    /**
     * Passed as the type argument; any value other than TYPE_FUTURE or TYPE_HISTORY builds the
     * two-way year list.
     */
    public static final int TYPE_BOTH = 0;      //可选历史日期和未来日期
    public static final int TYPE_FUTURE = 1;    //限制未来日期
    public static final int TYPE_HISTORY = -1;  // 限制历史日期

    private static final String[] UNIT = new String[]{"年", "月", "日"};
    private static DatePickerDialog dialog;
    private int mType; //限制时间类型 0：不限制 1：未来 -1: 过去
    private int yearInterval = 100; // 可选年的限制，默认只可选100年
    private String[] yearStringArray;
    /**
     * Parallel to yearStringArray: the year number shown at each index. The four period entries
     * keep the int default 0, which fillDataWithDay and updateDayWheel read as no year.
     */
    private int[] yearArray = null; // 真实的年份
    private OnOkButtonClickListener okButtonListener = null;
    private boolean mShowPeriodYear;

    public DatePickerDialog(Context context, final TextView displayView, int type, final boolean showPeriodYear) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker_with_button_above);
        mType = type;
        mShowPeriodYear = showPeriodYear;
        // Order matters: fillDataWithDay reads the current year and month items, so both wheels
        // must be filled first.
        fillDataWithYear();
        fillDataWithMonth();
        fillDataWithDay(true);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.this.dismiss();
            }
        });

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels are read after dismiss. The listener gets the TextView passed to the
                // constructor, so it can show the result there.
                DatePickerDialog.this.dismiss();
                if (okButtonListener != null) {
                    WheelView year = (WheelView) findViewById(R.id.id_year);
                    WheelView month = (WheelView) findViewById(R.id.id_month);
                    WheelView day = (WheelView) findViewById(R.id.id_day);
                    // In period mode the month and day wheels begin with "-", so a raw index
                    // already equals the month or day number and 0 means none. Otherwise 1 is
                    // added, so month index 4 becomes month 5.
                    if (showPeriodYear) {
                        okButtonListener.onClick(displayView, yearArray[year.getCurrentItem()],
                                month.getCurrentItem(), day.getCurrentItem(),
                                yearStringArray[year.getCurrentItem()]);
                    } else {
                        okButtonListener.onClick(displayView, yearArray[year.getCurrentItem()],
                                month.getCurrentItem() + 1, day.getCurrentItem() + 1,
                                yearStringArray[year.getCurrentItem()]);
                    }
                }
            }
        });

        // Full width, wrap-content height and bottom gravity make the dialog a sheet along the
        // bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(null);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void fillDataWithYear() {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        yearStringArray = null;
        if (mType == TYPE_HISTORY) {
            yearStringArray = new String[yearInterval];
            yearArray = new int[yearInterval];
            // The history list runs backwards from this year: index i holds currentYear - i, so
            // index 2 is two years ago.
            for (int i = 0; i < yearStringArray.length; i++) {
                yearStringArray[i] = (currentYear - i) + UNIT[0];
                yearArray[i] = currentYear - i;
            }
        } else if (mType == TYPE_FUTURE) {
            // 是否显示1个月，3个月，半年，1年
            if (mShowPeriodYear) {
                // Four period labels take indices 0 to 3 and the years start at index 4, so all
                // yearInterval years still fit.
                yearStringArray = new String[yearInterval + 4];
                yearArray = new int[yearInterval + 4];
                yearStringArray[0] = "一个月";
                yearStringArray[1] = "三个月";
                yearStringArray[2] = "半  年";
                yearStringArray[3] = "一  年";
                for (int i = 0; i < yearStringArray.length - 4; i++) {
                    yearStringArray[i + 4] = (currentYear + i) + UNIT[0];
                    yearArray[i + 4] = currentYear + i;
                }
            } else {
                yearStringArray = new String[yearInterval];
                yearArray = new int[yearInterval];
                for (int i = 0; i < yearStringArray.length; i++) {
                    yearStringArray[i] = (currentYear + i) + UNIT[0];
                    yearArray[i] = currentYear + i;
                }
            }
        } else {
            // A two-way list of 2 * yearInterval - 1 years centred on this year. With 100, i runs
            // from -99 to 99 and lands at index i + 99, so index 0 is currentYear - 99, index 99
            // is this year and index 198 is currentYear + 99.
            yearArray = new int[yearInterval * 2 - 1];
            yearStringArray = new String[yearInterval * 2 - 1];
            for (int i = -yearInterval + 1; i < yearInterval; i++) {
                yearStringArray[yearInterval + i - 1] = (currentYear + i) + UNIT[0];
                yearArray[yearInterval + i - 1] = currentYear + i;
            }
        }

        //register the first wheel adapter
        WheelView year = (WheelView) findViewById(R.id.id_year);
        year.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), R.layout.wheel_item,
                android.R.id.text1, yearStringArray));
        // The current year: index 0 of a history or future list, the middle of any other.
        year.setCurrentItem(mType == TYPE_HISTORY || mType == TYPE_FUTURE ? 0 : yearInterval - 1);
        year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Picking a period (index below 4) sends month and day back to "-". Picking a real
                // year moves them to index 1, the first month and day, off the placeholder.
                if (mShowPeriodYear) {
                    WheelView month = (WheelView) findViewById(R.id.id_month);
                    WheelView day = (WheelView) findViewById(R.id.id_day);
                    if (wheel.getCurrentItem() < 4) {
                        month.setCurrentItem(0);
                        day.setCurrentItem(0);
                    } else {
                        month.setCurrentItem(1);
                        day.setCurrentItem(1);
                    }
                }
                updateDayWheel();
            }
        });
    }

    private void fillDataWithMonth() {
        String[] monthStringArray;
        // Period mode puts "-" at index 0, making 13 entries where index n is month n.
        if (mShowPeriodYear) {
            monthStringArray = new String[13];
            monthStringArray[0] = "-";
            for (int i = 1; i < monthStringArray.length; i++) {
                monthStringArray[i] = i + UNIT[1];
            }
        } else {
            monthStringArray = new String[12];
            for (int i = 0; i < monthStringArray.length; i++) {
                monthStringArray[i] = (i + 1) + UNIT[1];
            }
        }

        WheelView month = (WheelView) findViewById(R.id.id_month);
        month.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), R.layout.wheel_item,
                android.R.id.text1, monthStringArray));

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is 0-based, which matches the index of the 12-entry list.
        int currentMonth = calendar.get(Calendar.MONTH);
        month.setCurrentItem(currentMonth);
        month.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Selecting "-" for the month sends the year wheel back to its first period entry.
                if (mShowPeriodYear) {
                    WheelView year = (WheelView) findViewById(R.id.id_year);
                    if (wheel.getCurrentItem() == 0) {
                        year.setCurrentItem(0);
                    }
                }
                updateDayWheel();
            }
        });
    }

    private void fillDataWithDay(boolean currentDay) {
        WheelView year = (WheelView) findViewById(R.id.id_year);
        WheelView month = (WheelView) findViewById(R.id.id_month);
        final int selectedYear = yearArray[year.getCurrentItem()];

        // Year 0 means a period label is selected; the day list is then left as it is.
        if (selectedYear == 0) {
            return;
        }

        int monthPosition = month.getCurrentItem();
        Calendar calendar = Calendar.getInstance();
        // From the 1st, so today's 29th-31st cannot roll a shorter month into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, selectedYear);
        String[] dayStringArray = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
        if (mShowPeriodYear) {
            // Here the month wheel's index is one past the calendar month because of the "-"
            // entry, e.g. index 2 (February) sets Calendar month 1. The day list gets one extra
            // slot for its own "-".
            calendar.set(Calendar.MONTH, monthPosition - 1);
            dayStringArray = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 1];
            dayStringArray[0] = "-";
            for (int i = 1; i < dayStringArray.length; i++) {
                dayStringArray[i] = (i) + UNIT[2];
            }
        } else {
            calendar.set(Calendar.MONTH, monthPosition);
            dayStringArray = new String[calendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
            for (int i = 0; i < dayStringArray.length; i++) {
                dayStringArray[i] = (i + 1) + UNIT[2];
            }
        }

        WheelView day = (WheelView) findViewById(R.id.id_day);
        day.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), R.layout.wheel_item,
                android.R.id.text1, dayStringArray));

        // Only the constructor asks for today's day; rebuilds from updateDayWheel keep the wheel's
        // current index.
        if (currentDay) {
            // Today's day of the month; minus 1 turns it into a list index.
            int currentDayPosition = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            day.setCurrentItem(currentDayPosition - 1);
        }
        day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Selecting "-" for the day also sends the year wheel back to its first period
                // entry.
                if (mShowPeriodYear) {
                    WheelView year = (WheelView) findViewById(R.id.id_year);
                    if (wheel.getCurrentItem() == 0) {
                        year.setCurrentItem(0);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the day list and keeps the selected day inside the new month, e.g. day 31 (index
     * 30, or 31 in period mode) becomes day 30 when a 30-day month is chosen.
     */
    private void updateDayWheel() {
        // Rebuilds the list first, so the clamp below works against the new month's length.
        fillDataWithDay(false);
        WheelView year = (WheelView) findViewById(R.id.id_year);
        WheelView month = (WheelView) findViewById(R.id.id_month);
        final int selectedYear = yearArray[year.getCurrentItem()];

        if (selectedYear == 0) {
            return;
        }

        int monthPosition = month.getCurrentItem();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, selectedYear);
        if (mShowPeriodYear) {
            calendar.set(Calendar.MONTH, monthPosition - 1);
        } else {
            calendar.set(Calendar.MONTH, monthPosition);
        }
        WheelView day = (WheelView) findViewById(R.id.id_day);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // In period mode the "-" placeholder comes first, so the last day's index is maxDay.
        int lastIndex = mShowPeriodYear ? maxDay : maxDay - 1;
        if (day.getCurrentItem() > lastIndex) {
            day.setCurrentItem(lastIndex);
        }
    }

    public void setOkButtonListener(OnOkButtonClickListener okButtonListener) {
        this.okButtonListener = okButtonListener;
    }

    /**
     * In normal mode month and day arrive 1-based; in period mode 0 stands for "-". year is 0 for
     * a period entry, and showYear carries the shown label, e.g. "三个月".
     */
    public interface OnOkButtonClickListener {
        void onClick(TextView displayText, int year, int month, int day, String showYear);
    }
}
