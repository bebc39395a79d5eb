package com.jalvanex.qiyubrowser.weather;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * The Chinese lunar date of a moment, as the home page's weather card shows it: the year's zodiac
 * animal ("鸡"), the month ("十一", "正", "腊", a leap month with "闰") and the day ("廿四").
 */
public class LunarCalendar {

    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "腊"};
    private static final String[] DAY_DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final ChineseCalendar lunar;

    public LunarCalendar(Calendar calendar) {
        lunar = new ChineseCalendar(calendar.getTime());
    }

    /**
     * YEAR counts within the sixty-year cycle. For example, year 10 gives (10 - 1) % 12 = 9, which
     * is 鸡.
     */
    public String getYear() {
        // Year 1 of each sixty-year cycle is a year of the rat.
        return ANIMALS[(lunar.get(ChineseCalendar.YEAR) - 1) % 12];
    }

    public String getMonth() {
        // MONTH counts from 0, so 0 is 正 and 11 is 腊. A leap month has the same MONTH value as the
        // month before it, with IS_LEAP_MONTH set to 1.
        String month = MONTHS[lunar.get(ChineseCalendar.MONTH)];
        return lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + month : month;
    }

    public String getDay() {
        // Day runs from 1 to 30. For example, 10 gives 初十, 15 gives 十五, 20 gives 二十, 24 gives 廿四,
        // and 30 gives 三十.
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (day <= 10) {
            return "初" + DAY_DIGITS[day - 1];
        } else if (day < 20) {
            return "十" + DAY_DIGITS[day - 11];
        } else if (day == 20) {
            return "二十";
        } else if (day < 30) {
            return "廿" + DAY_DIGITS[day - 21];
        }
        return "三十";
    }
}
