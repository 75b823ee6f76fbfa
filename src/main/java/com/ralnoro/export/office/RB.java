/*
 * Gives static access to this package's localized strings through one shared instance, created
 * with the name "Resources". Two-part lookups join the class key and subkey into one key, and the
 * locale overloads pass the locale through.
 */
package com.ralnoro.export.office;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>This class is the Resource Bundle for localization of this package.</p>
 */
public final class RB extends RBBase
{
   /**
    * Created once at class load; every static method below delegates to it.
    */
   private static RB rb = new RB();

   public RB()
   {
      super("Resources");
   }

   public static String getStringResource(String classKey, String subKey)
   {
      // Joined with no separator, so classKey "Export." and subKey "title" look up "Export.title".
      return rb._getStringResource(classKey + subKey);
   }

   public static String getStringResource(String classKey, String subKey, Locale locale)
   {
      return rb._getStringResource(classKey + subKey, locale);
   }

   public static String getStringResource(String key)
   {
      return rb._getStringResource(key);
   }

   public static String getStringResource(String key, Locale locale)
   {
      return rb._getStringResource(key, locale);
   }

   public static ResourceBundle getResources()
   {
      return rb._getResources();
   }
}
