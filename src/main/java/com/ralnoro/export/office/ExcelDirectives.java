package com.ralnoro.export.office;

/**
 * The information to be written in the actual Excel file in order to
   specify whether a  data item <ul>
   <li> is marked as missing
   <li> value can be sucessfully converted as numeric or is meant to be string
   <li> value is double or date/time (in which case the Excel numeric equivalent is passed down)
   <li> contains a format
   <li> contains a formula
   </ul>
 *
 */
public class ExcelDirectives
{
   public boolean missing;     // true means the data is considered missing and other fields are irrelevant
   public boolean treatAsText; // true means that 'numeric' values should be treated as strings (no Excel numeric conversion possible)
   public double   value;      // actual Excel value (not used unless missing is false and treatAsText is false)
   public String   format;     // unless missing or treatAsText is true, this field holds the Excel format of the value
   public String   formula;    // unless missing or treatAsText is true, this field may contain an Excel formula
                               // instead of the actual value

   public ExcelDirectives()
   {
      // Resets all fields so a new instance starts with value NaN and no format or formula.
      init();
   }

   /**
    * Called before each reuse so no flag or value from an earlier data item carries over.
    */
   public void init()
   {
      missing = false;
      treatAsText = false;
      value = Double.NaN;
      format = null;
      formula = null;
   }
}
