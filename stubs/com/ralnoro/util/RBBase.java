package com.ralnoro.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the hosting platform's resource bundle base: loads the bundle of the given name
 * from the package of the subclass.
 */
public abstract class RBBase {

    private final String bundleName;

    protected RBBase(String name) {
        bundleName = getClass().getPackage().getName() + "." + name;
    }

    protected String _getStringResource(String key) {
        return _getResources().getString(key);
    }

    protected String _getStringResource(String key, Locale locale) {
        return ResourceBundle.getBundle(bundleName, locale, getClass().getClassLoader()).getString(key);
    }

    protected ResourceBundle _getResources() {
        return ResourceBundle.getBundle(bundleName, Locale.getDefault(), getClass().getClassLoader());
    }
}
