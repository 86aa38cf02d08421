/*
 * Lists the relative date periods a filter can use, each with a Chinese display label and an id
 * that equals its declaration index, from 0 to 26.
 */
package com.bratelin.dashboard.widgets.model;

public class DateType {
    public enum Type {
        today("今天", 0),
        this_whole_week("本周", 1),
        this_whole_month("本月", 2),
        this_quarter("本季度", 3),
        this_year("今年", 4),
        yesterday("昨天", 5),
        last_whole_week("上周", 6),
        last_whole_month("上月", 7),
        last_quarter("上季度", 8),
        last_year("去年", 9),
        tomorrow("明天", 10),
        next_whole_week("下周", 11),
        next_whole_month("下月", 12),
        next_quarter("下季度", 13),
        next_year("明年", 14),
        last_week("过去7天", 15),
        last_month("过去30天", 16),
        next_week("未来7天", 17),
        next_month("未来30天", 18),
        now("现在", 19),
        past("过去", 20),
        future("未来", 21),
        day("天", 22),
        week("周", 23),
        month("月", 24),
        quarter("季度", 25),
        year("年", 26);

        public String description;
        /**
         * DateFilterBottomSheetDialog treats ids 0–14 as positions in its first grid and ids of 15
         * and up as positions in its second grid, after subtracting 15.
         */
        public int id;

        Type(String description, int id) {
            this.description = description;
            this.id = id;
        }
    }
}
