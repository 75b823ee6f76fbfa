package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.StructureOfData;

import java.util.Locale;

/**
 * Stand-in for the hosting platform's business model: its data structure and data locale.
 */
public class BusinessModel {

    private final StructureOfData structure;
    private final Locale dataLocale;

    public BusinessModel(StructureOfData structure, Locale dataLocale) {
        this.structure = structure;
        this.dataLocale = dataLocale;
    }

    public StructureOfData getStructure() {
        return structure;
    }

    public Locale getDataLocale() {
        return dataLocale;
    }
}
