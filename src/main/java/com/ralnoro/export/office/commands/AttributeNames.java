package com.ralnoro.export.office.commands;

/**
 * Class defining names of the attributes used by Excel-related export commands.
 */
public abstract class AttributeNames {
	
	/**
	 * Attribute name used to store the response.
	 */	
	public static final String RESPONSE = "response";
	
	/**
	 * Attribute name used to store the output type. The XLSX commands in this package take their
	 * MIME type from CONTENT_TYPE and never read this one.
	 */
	public static final String OUTPUT_TYPE = "outputType";
	
	/**
	 * Attribute name used to store the locale.
	 */	
	public static final String LOCALE = "locale";
	
	/**
	 * Attribute name used to store the charset.
	 */	
	public static final String CHARSET = "charset";

	/**
	 * Attribute name used to store the content type.
	 */	
	public static final String CONTENT_TYPE = "content_type";

	/**
	 * Attribute name used to store the content disposition.
	 */	
	public static final String CONTENT_DISPOSITION = "content_disposition";
	
	/**
	 * Attribute name used to store the model.
	 */	
	public static final String MODEL = "model";

	/**
	 * Attribute name used to indicate whether we should autosize the column headers.
	 */	
	public static final String AUTOSIZE_COLUMN_HEADERS = "autosizeColumnHeaders";

}
