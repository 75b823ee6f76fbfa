package com.ralnoro.iquery.dataretrieval;

/**
 * Stand-in for the hosting platform's query connector; the export only hands it on.
 */
public interface QueryConnectorInterface {
}
