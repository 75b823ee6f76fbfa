package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.metadata.business.BusinessQuery;

/**
 * Stand-in for the hosting platform's model over a business query.
 */
public interface BusinessQueryAdapter {

    boolean isOfflineResultSetsEnabled();

    BusinessQuery getBusinessQuery();
}
