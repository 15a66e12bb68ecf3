/*
 * Holds a local notification's message, tag and delay in milliseconds. The delay is given either
 * directly in seconds or derived from a date string. For the date form, getDelayTime finds the
 * next 10:00 on that month and day via getYear, and yields a delay only within the seven days
 * before it. isValid requires a non-empty message, a positive delay and a non-negative tag.
 */
package com.renralia.joshige.ouji2.notification;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LocalNotificationSetEntity {
    private final String message; 
    private final int delay;
    private final int tag;

    private static final int NOTIFICATION_DAY_PUSH_TIME = 10; // 10時スタート
    private static final int NOTIFICATION_DAY_LEG_DATE = -7; // 7日前

    public LocalNotificationSetEntity(String message, int tag, int delay) throws Exception {
        this.message = message;
        // Converts seconds to milliseconds, e.g. 3600 gives 3,600,000. The int result stays
        // correct only below about 2,147,483 seconds.
        this.delay = (int)TimeUnit.MILLISECONDS.convert(delay, TimeUnit.SECONDS);
        this.tag = tag;
    }

    public LocalNotificationSetEntity(String message, int tag, String date) throws Exception {
        this.message = message;
        this.delay = getDelayTime(date);
        this.tag = tag;
    }

    private int getDelayTime(String date) throws Exception {

        int delay = 0; // 現在日付からtermの文字列日付までの差分をミリ秒で返す

        // 日付の未設定チェック
        if(date.equals("")){
            return delay;
        }

        // termから日付を抽出
        int month = Integer.valueOf(date.substring(4, 6))-1; // 0からはじまるので1を引く
        int day   = Integer.valueOf(date.substring(6, 8));

        // 現在日付取得
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        // 年を設定
        int year = this.getYear(month, day, now);

        // 作成
        Calendar notificationDate = Calendar.getInstance();
        notificationDate.set(year, month, day,  NOTIFICATION_DAY_PUSH_TIME, 0, 0);

        // 指定のタイミングに行っていなかったら処理しない
        Calendar legDate = (Calendar) notificationDate.clone();
        legDate.add(Calendar.DATE, NOTIFICATION_DAY_LEG_DATE);
        // A target more than seven days away yields 0, which isValid rejects. With the target at
        // 10:00 on day 15, now on day 10 is past the day-8 cutoff and gets about five days in
        // milliseconds, while day 5 gets 0.
        if(!now.after(legDate)) {
            return delay;
        }

        // 通知までの時間を取得
        delay = (int)( notificationDate.getTimeInMillis() - now.getTimeInMillis() );

        return delay;
    }

    private int getYear(int month, int day, Calendar now) {
        // Keeps the current year while this year's month and day at 10:00 is still ahead,
        // otherwise uses next year. For example, today's date at 09:00 stays in this year, while
        // at 10:00 it moves to next year.
        int year = now.get(Calendar.YEAR) + 1;

        if (month == now.get(Calendar.MONTH)) {
            // 同月
            if (day == now.get(Calendar.DAY_OF_MONTH)) {
                int currentHour = now.get(Calendar.HOUR_OF_DAY);
                if (currentHour < NOTIFICATION_DAY_PUSH_TIME) {
                    // notificationTime時前であれば現在年がもくろみの日付
                    year = now.get(Calendar.YEAR);
                }
                // デフォルト 現年 + 1
            } else {
                if (now.get(Calendar.DAY_OF_MONTH) < day) {
                    // termの日付の方が現在日付より未来
                    // 現在年がもくろみの日付
                    year = now.get(Calendar.YEAR);
                }
                // デフォルト 現年 + 1
            }
        } else {
            // 指定月が現在月より未来月
            if (now.get(Calendar.MONTH) < month) {
                // 現在年がもくろみの日付
                year = now.get(Calendar.YEAR);
            }
            // デフォルト 現年 + 1
        }

        return year;
    }



    public boolean isValid() {
        if(!this.message.equals("")){
            if(this.delay > 0){
                if(this.tag >= 0){
                    return true;
                }
            }
        }
        return false;
    }

    public String getMessage() {
        return this.message;
    }

    public int getDelay() {
        return this.delay;
    }

    public int getTag() {
        return this.tag;
    }
}
