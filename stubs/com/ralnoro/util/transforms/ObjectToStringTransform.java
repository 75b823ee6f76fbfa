package com.ralnoro.util.transforms;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the hosting platform's value-to-text transform: numbers and dates in the
 * locale's default formats, anything else by toString(), null as "".
 */
public class ObjectToStringTransform {

    public static final ObjectToStringTransform defaultInstance = new ObjectToStringTransform(Locale.getDefault());

    private final Locale locale;

    public ObjectToStringTransform(Locale locale) {
        this.locale = locale;
    }

    public Object transform(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Number) {
            return NumberFormat.getInstance(locale).format(value);
        }
        if (value instanceof Date) {
            return DateFormat.getDateInstance(DateFormat.DEFAULT, locale).format((Date) value);
        }
        return value.toString();
    }
}
