package com.ralnoro.export.office.styles;

import com.ralnoro.export.office.styles.impl.DefaultCellStyleIndexProvider;

/**
 * This factory returns a shared implementation of
 * {@link CellStyleIndexProvider}, created on first use.
 */
public class CellStyleIndexProviderFactory {

    // can save implementation in case we're called more than once!
    private static CellStyleIndexProvider cellStyleIndexProvider = null;

    /**
     * Created on the first call and reused afterwards, so every caller receives the same provider
     * instance, also when the first calls come from several threads at once.
     */
    public static synchronized CellStyleIndexProvider getCellStyleIndexProvider() {
        if (cellStyleIndexProvider == null) {
            // Use default implementation, which assumes office color theme
            cellStyleIndexProvider = new DefaultCellStyleIndexProvider();
        }
        return cellStyleIndexProvider;
    }
}
