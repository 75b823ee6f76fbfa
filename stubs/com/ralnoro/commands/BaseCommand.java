package com.ralnoro.commands;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the hosting platform's command base: holds the attributes the platform sets
 * before it calls the command.
 */
public abstract class BaseCommand {

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public boolean containsAttributeNamed(String name) {
        return attributes.containsKey(name);
    }
}
