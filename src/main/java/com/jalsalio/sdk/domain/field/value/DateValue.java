/*
 * Date field value that keeps two sets of state. The first is start and end strings, built from
 * Date objects by Utils.formatDateTime or set directly; equals and hashCode use only these two.
 * The second is separate start and end date and time strings, which getPushData sends. The nested
 * Type enum maps between the today, tomorrow and custom date types, their display descriptions and
 * their indexes.
 */
package com.jalsalio.sdk.domain.field.value;

import com.bratelin.tools.Lists;
import com.jalsalio.sdk.internal.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DateValue extends AbstractValue {
    /**
     * Matches the name of Type.TODAY.
     */
    public static final String TODAY = "today";

    public enum Type {
        TODAY("today", "当天日期", 0),
        TOMORROW("tomorrow", "下一天日期", 1),

        CUSTOM("custom", "指定日期", 2);


        public final String name;
        public final String description;
        public final int index;

        private Type(String name, String description, int index) {
            this.name = name;
            this.description = description;
            this.index = index;
        }


        /**
         * Descriptions come out in declaration order, so index 0 is the TODAY description, 1 is
         * TOMORROW and 2 is CUSTOM, matching each constant's index.
         */
        public static String[] descriptionArray() {
            Type[] pairs = Type.values();
            List<String> array = Lists.newArrayList();
            for (Type pair : pairs) {
                array.add(pair.description);
            }
            return array.toArray(new String[pairs.length]);
        }

        /**
         * Unmatched or null descriptions fall back to TODAY rather than returning null.
         */
        public static Type descriptionOf(String description) {
            Type[] pairs = Type.values();
            for (Type pair : pairs) {
                if (pair.description.equals(description)) {
                    return pair;
                }
            }
            return Type.TODAY;
        }

        /**
         * Unmatched names fall back to CUSTOM, so nameOf("yesterday") yields CUSTOM; a null name
         * also yields CUSTOM, because equals is called on the stored name.
         */
        public static Type nameOf(final String name) {
            Type[] pairs = Type.values();
            for (Type pair : pairs) {
                if (pair.name.equals(name)) {
                    return pair;
                }
            }
            return Type.CUSTOM;
        }

    }

    /**
     * The date and time parts below are filled only through their setters, and getPushData sends
     * them as they are, including nulls.
     */
    private String endDate = null;
    private String endTime = null;
    private String startDate = null;
    private String startTime = null;
    private String type = null;
    private String value = null;
    private String start;
    private String end;

    public DateValue() {
        super();
    }

    /**
     * Stores the raw string only; start and end stay null.
     */
    public DateValue(String value) {
        super();
        this.value = value;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Instantiate the domain object with the given Start date.
     *
     * @param start The Start date.
     */
    public DateValue(Date start) {
        this(start, null);
    }

    /**
     * Instantiate the domain object with the given Start and End dates.
     *
     * @param start The Start date.
     * @param end   The End date.
     */
    public DateValue(Date start, Date end) {
        super();

        // A null Date stays null instead of being formatted, so equals and hashCode treat it as
        // absent.
        this.start = start != null ? Utils.formatDateTime(start) : null;
        this.end = end != null ? Utils.formatDateTime(end) : null;
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;

        if (object instanceof DateValue) {
            DateValue other = (DateValue) object;

            // Compare the dates.
            boolean equalStart = (other.start != null && other.start.equals(start)) || (other.start == null && start
                    == null);
            boolean equalEnd = (other.end != null && other.end.equals(end)) || (other.end == null && end == null);

            // Determine equality.
            equal = (equalStart && equalEnd);
        }

        return equal;
    }

    @Override
    public HashMap<String, Object> getPushData() {
        // HashMap allows null values, so keys for unset parts are still present, mapped to null.
        HashMap<String, Object> data = new HashMap<>();
        data.put("start_date", startDate);
        data.put("start_time", startTime);
        data.put("end_date", endDate);
        data.put("end_time", endTime);

        return data;
    }

    @Override
    public int hashCode() {
        // Treating null as "" keeps the hash consistent with equals, which treats two nulls as
        // equal. For example, start "a" with a null end hashes as "a".hashCode().
        String stringStart = (start != null) ? start : "";
        String stringEnd = (end != null) ? end : "";

        return (stringStart + stringEnd).hashCode();
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
