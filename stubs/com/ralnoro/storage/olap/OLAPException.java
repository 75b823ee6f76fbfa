package com.ralnoro.storage.olap;

/**
 * Stand-in for the hosting platform's OLAP engine exception.
 */
public class OLAPException extends Exception {

    public OLAPException(String message) {
        super(message);
    }
}
