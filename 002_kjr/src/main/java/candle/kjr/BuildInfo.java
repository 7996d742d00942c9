package candle.kjr;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class BuildInfo {

   /**
    * BuildInfo is used to resolve the CMVC codeid with the version.
    * These pieces of information are used to uniquely identify a version
    * of a class.  The usage is as follows:
    *<BR><BR>
    * java  BuildInfo
    *<BR><BR>
    * This will return the version information to the calling program.  If
    * the parameter "fixpack" or "rls" was added to the command-line, it would
    * have returned only the fix pack or release information,  respectively.
    * The parameter "properties" prints all build fields as properties.
    */

   private static final String SOURCE_INFO = "ant/templates/BuildInfo.java, java_common, tms622fp9, initial.level";
   
   private static String CMVC_RLS = "";
   private static String FIX_PACK = "";

   //
   // Static initialization for fixpack
   //
   static {

      StringTokenizer st = new StringTokenizer(SOURCE_INFO, ",");

      try {

         // skip the filepath and component name
         st.nextToken();
         st.nextToken();

         // next is the comma delim cmvc-rls
         CMVC_RLS = st.nextToken().trim();


      } catch(NoSuchElementException nsee) {

      } finally {

         // Fixpack is fpX where X is the number value
         String FP_IND = "fp";
         int fpInd = CMVC_RLS.indexOf(FP_IND);

         if (fpInd != -1) {
            FIX_PACK = CMVC_RLS.substring(fpInd + FP_IND.length()).trim();
         }
      }
   }

    
   //
   // CMVC Build ID
   //
   private static final String BUILD_ID_FULL;
   
   private static final String BUILD_ID;
   private static final String BUILD_PFX;
   private static final String BUILD_YR;
   private static final String BUILD_SFX;
   private static final String BUILD_JULIAN;

   //
   // Static initialization for CMVC Build ID
   //
   static {
      String rawBuildId = "d2153b";
      String buildId;

      // Translate 7 char build id to 6 char by dropping the second character

      if (rawBuildId.length() == 7) {
         buildId = new StringBuffer().append(rawBuildId.charAt(0)).append(rawBuildId.substring(2)).toString();
      } else {
         buildId = rawBuildId;
      }
      BUILD_ID_FULL = buildId;
      BUILD_PFX = String.valueOf(BUILD_ID_FULL.charAt(0));
      BUILD_YR = String.valueOf(BUILD_ID_FULL.charAt(1));
      BUILD_SFX = String.valueOf(BUILD_ID_FULL.charAt(5));

      BUILD_ID = BUILD_ID_FULL.substring(1);
      BUILD_JULIAN = BUILD_ID_FULL.substring(2, 5);

   }


   /**
    * Determine the copyright of this product
    */
   private static final String COPYRIGHT = "Licensed Materials-Property of Example Corp\n" +
                                           "5724-C04\n" +
                                           "Copyright Example Corp 1998,2009 All Rights Reserved\n" +
                                           "US Govt Users Restricted Rights-Use,duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract w/Example Corp";

   /**
    * Main.
    * This method displays version information or an optional
    * specific field to standard out.
    *
    *
    */
   public static final void main(String[] args ) {
      if (args.length == 0) {
        System.out.println("\n"
                           + "Product:"
                           + '\t'
                           + getProduct()
                           + ' '
                           + getV()
                           + '.'
                           + getR()
                           + '.'
                           + getM()
                           + '.'
                           + getPatch()
                           + '\n'
                           + "Fix Pack:"
                           + '\t'
                           + getFixPack()
                           + '\n'
                           + "CMVC Release:"
                           + '\t'
                           + getBuildRelease()
                           + '\n'
                           + "Build Date:"
                           + '\t'
                           + getBuildDate()
                           + '\n'
                           + "Build ID:"
                           + '\t'
                           + getBuildID()
                           + '\n'
                           + "Build JDK:"
                           + '\t'
                           + getBuildJDK()
                           + '\n'
					                 + "Code Location:"
                           + '\t'
					                 + BuildInfo.class.getProtectionDomain().getCodeSource().getLocation().toString()
                           + "\n\n"
                           +  getCopyright());
      } else {
         String arg = args[0];

         if (arg.equals("fixpack")) {
           System.out.println(getFixPack());
         } else if (arg.equals("rls")) {
           System.out.println(getBuildRelease());
         } else if (arg.equals("properties")) {
            String fixpack = getFixPack();
            System.out.println("buildinfo.fixpack      =" + fixpack);
            System.out.println("buildinfo.fixpack.text =" + (fixpack.length()==0?"":"Fix Pack "+fixpack));

            System.out.println("buildinfo.cmvc.rls     =" + getBuildRelease());
            System.out.println("buildinfo.id           =" + getBuildID());
            System.out.println("buildinfo.id.full      =" + getFullBuildID());
            System.out.println("buildinfo.id.pfx       =" + getBuildPrefix());
            System.out.println("buildinfo.id.year      =" + getBuildYear());
            System.out.println("buildinfo.id.julian    =" + getBuildJulian());
            System.out.println("buildinfo.id.sfx       =" + getBuildSuffix());
         }

      }
   }


   /**
    * The name of the product
    */
   public static final String getProduct() {
      return "Tivoli Enterprise Portal";
   }


   /**
    * Version
    */
   public static final int getV() {
      return Integer.parseInt("06");
   }


   /**
    * Release
    */
   public static final int getR() {
      return Integer.parseInt("22");
   }


   /**
    * Modification
    */
   public static final int getM() {
      return Integer.parseInt("09");
   }


   /**
    * Patch
    */
   public static final int getPatch() {
      return Integer.parseInt("00");
   }


   /**
    * Fix Pack
    *
    */
   public static final String getFixPack() {
      return FIX_PACK;
   }


   /**
    * Build Date
    */
   public static final String getBuildDate() {
      return "06/02/2012 01:53";
   }


   /**
    * Build ID
    *
    */
   public static final String getBuildID() {
      return BUILD_ID;
   }


   /**
    * Full Build ID
    *
    */
   public static final String getFullBuildID() {
      return BUILD_ID_FULL;
   }


   /**
    * Prefix Build ID
    *
    */
   public static final String getBuildPrefix() {
      return BUILD_PFX;
   }


   /**
    * Suffix Build ID
    *
    */
   public static final String getBuildSuffix() {
      return BUILD_SFX;
   }


   /**
    * Year Build ID
    *
    */
   public static final String getBuildYear() {
      return BUILD_YR;
   }


   /**
    * Julian Build ID
    *
    */
   public static final String getBuildJulian() {
      return BUILD_JULIAN;
   }


   /**
    * Build JDK
    */
   public static final String getBuildJDK() {
      return "1.5";
   }


   /**
    * Build Release
    *
    */
   public static final String getBuildRelease() {
      return CMVC_RLS;
   }


   /**
    * Copyright information on this product
    */
   public static final String getCopyright() {
      return COPYRIGHT;
   }

}
