/*
 * Converts Date values to and from JSON for Gson. Writing emits "yyyy-MM-dd HH:mm:ss" in the
 * default time zone for non-null values. Reading accepts JSON numbers, digit strings and several
 * date layouts, and parses each layout strictly.
 */
package com.fenbetor.android.volley.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期的JSON转换：读取毫秒数或常见格式的日期字符串，写出"yyyy-MM-dd HH:mm:ss"
 */
public class DateTypeAdapter extends TypeAdapter<Date> {
    private static final String WRITE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] READ_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd"
    };

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(new SimpleDateFormat(WRITE_PATTERN, Locale.CHINA).format(value));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.NUMBER) {
            // A JSON number is taken as milliseconds since the epoch.
            return new Date(in.nextLong());
        }
        String text = in.nextString().trim();
        if (text.isEmpty()) {
            return null;
        }
        // Strings of 10 to 13 digits are taken as milliseconds; the 8- and 14-digit compact
        // layouts fall outside this range and reach the patterns below.
        if (text.matches("\\d{10,13}")) {
            return new Date(Long.parseLong(text));
        }
        for (String pattern : READ_PATTERNS) {
            // Only patterns whose length with quotes removed equals the text's length are tried:
            // 10 characters can only be "yyyy-MM-dd", and 8 only "yyyyMMdd".
            if (text.length() != pattern.replace("'", "").length()) {
                continue;
            }
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException e) {
                // 尝试下一个格式
            }
        }
        // When no pattern fits, read reports the failure as an IOException.
        throw new IOException("Unparseable date: " + text);
    }
}
