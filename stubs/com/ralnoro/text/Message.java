package com.ralnoro.text;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Stand-in for the hosting platform's message helper: formats a bundle's text with arguments.
 */
public class Message {

    public static String format(ResourceBundle bundle, String key, Object... args) {
        return MessageFormat.format(bundle.getString(key), args);
    }
}
