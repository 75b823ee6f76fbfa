package com.ralnoro.iquery.intelligentquery;

import com.ralnoro.iquery.metadata.business.BusinessQuery;

/**
 * Stand-in for the hosting platform's provider of a business query.
 */
public interface BusinessQueryProviderInterface {

    BusinessQuery getBusinessQuery();
}
