/*
 * Enumerates four clock display formats, each constant storing a pattern string with colon or
 * hyphen separators, with or without hours.
 */
package com.obtanix.sakarecordview.format;

public enum TimeFormat {

    /**
     * mm:ss
     */
    MMSS("mm:ss"),
    /**
     * mm-ss
     */
    MM_SS("mm-ss"),
    /**
     * hh:mm:ss
     */
    HHMMSSS("hh:mm:ss"),
    /**
     * hh-mm-ss
     */
    HH_MM_SS("hh-mm-ss");

    @SuppressWarnings("unused")
    private String pattern;

    TimeFormat(String pattern) {
        this.pattern = pattern;
    }

}
