/*
 * Static helpers for this client. One group loads date patterns from a locale time-format bundle,
 * falling back to English. Another converts between Date or Calendar and a 16-character CT time
 * stamp. Others detect changes recursively across containers, PBased property sets, arrays and
 * vectors, and validate object names and build ids from them. Smaller UI, URL, quoting, wildcard
 * and charset helpers round it out. The date patterns are shared static state: a static block
 * fills them, and when it had to use hard-coded patterns, toDate and getDateFormatter retry the
 * locale load once through initDateStrings while holding the class monitor. The methods here copy
 * a shared pattern into a new SimpleDateFormat for each parse or format instead of using the
 * shared instance.
 */
package candle.fw;

import candle.fw.model.PBased;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwIds;
import candle.fw.resources.KfwTimeFormatsBundle;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.JR_Utility;
import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Latin1DocumentFilter;
import candle.kjr.util.PosixMap;

import com.objectspace.jgl.Container;
import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

/**
 * All members are static, so callers use the class directly. Implementing KfwIds brings that
 * interface's constants into scope unqualified.
 */
public class FW_Utility implements KfwIds {

    /**
     * Trace unit created in the static block below. Each method opens its own trace Function from
     * it with unit.entry.
     */
    static Unit unit = null;

    static {
        unit = new Unit("FW_Utility", "candle.fw", "1.50");
    }

    static Function ras1 = null;

    /**
     * Locale-specific bundle holding the date patterns under keys KFW009 and KFW0091 through
     * KFW0098. When the lookup fails or yields a pattern SimpleDateFormat rejects, the same key is
     * read from bundle_enUS.
     */
    private static final Bundle timeBundle =
        KfwTimeFormatsBundle.getBundle();
    public static final Locale en_US = new Locale("en", "US");
    /**
     * English fallback source for every time pattern key, used whenever the current-locale bundle
     * lookup or pattern fails.
     */
    public static final Bundle bundle_enUS =
        KfwTimeFormatsBundle.getBundle(en_US);
    private static final Bundle bundle = KfwBundle.getBundle();

    /**
     * Shared formatters whose patterns come from the bundles. The methods here read them only
     * through toPattern() and build a new SimpleDateFormat per use, because one SimpleDateFormat
     * instance must not be used by several threads at once. They are reassigned by
     * initDateStrings, so callers should not keep references to them.
     */
    public static SimpleDateFormat dFormatDOW = null;
    public static SimpleDateFormat dFormatDOWYear = null;
    public static SimpleDateFormat dFormatShortDOW = null;
    public static SimpleDateFormat dFormat = null;
    public static SimpleDateFormat dFormatShort = null;
    public static SimpleDateFormat dFormatShortMsec = null;
    public static SimpleDateFormat dFormatShort_HHmm = null;
    public static SimpleDateFormat dFormatHHmm = null;
    /**
     * Set only on the static block's locale path; the hard-coded fallback and initDateStrings
     * leave it untouched.
     */
    public static SimpleDateFormat dFormatShortTime = null;

    /**
     * True after the static block had to use hard-coded English patterns. toDate and
     * getDateFormatter then call initDateStrings, which clears it at once, so the retry runs a
     * single time.
     */
    private static boolean dateFormatsStaticInitFailed = false;
    /**
     * Set when the retry also could not read the day-of-week pattern from either bundle. It blocks
     * any further retry and leaves the hard-coded patterns in place.
     */
    private static boolean dateFormatsDynamicInitFailed = false;

    // Load the locale-specific date formats, falling back to the EN_US versions.
    static
    {
        // Order matters: KFW009 is loaded first and acts as the probe. If neither bundle supplies
        // a usable pattern for it, eight of the nine shared formatters get hard-coded English
        // patterns, dFormatShortTime does not, and the remaining bundle lookups are skipped.
        Function ras1 = FW_Utility.unit.entry(entryOf.Public, "FW_Utility static init");
        try
        {
            dFormatDOW = new SimpleDateFormat(timeBundle.getString("KFW009"));
        }
        catch (Exception t)
        {
            // The null check keeps a missing locale bundle from throwing again inside the handler,
            // so the message is traced only when the locale bundle exists.
            if (timeBundle != null)
                ras1.print("The time format <" + timeBundle.getString("KFW009") +
                                    "> is invalid for the locale <" +
                                    BundleManager.getCurrentLocale() +
                                    "> - using ENGLISH version<" + bundle_enUS.getString(
                    "KFW009") + ">.");
            try
            {
                dFormatDOW = new SimpleDateFormat(bundle_enUS.getString("KFW009"));
            }
            catch (Exception te)
            {
                ras1.print(
                    "*******************************************************************************************");
                ras1.print(
                    "*** DateFormat static initialization has failed due to missing or invalid Time Bundle.    *");
                ras1.print(
                    "*** Initialzation to use EN_US versions and will re-attempt to load LOCALE version later. *");
                ras1.print(
                    "*******************************************************************************************");
                dateFormatsStaticInitFailed = true;
                dFormatDOW = new SimpleDateFormat("EE, MM/dd/yyyy hh:mm a");
                dFormatDOWYear = new SimpleDateFormat("EE, MM/dd/yyyy");
                dFormatShortDOW = new SimpleDateFormat("EE, MM/dd");
                dFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                dFormatShort = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
                dFormatShort_HHmm = new SimpleDateFormat("MM/dd/yy HH:mm");
                dFormatHHmm = new SimpleDateFormat("HH:mm");
                dFormatShortMsec = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS");
            }
        }
        // Runs only when KFW009 resolved from one of the bundles. Each remaining key is then tried
        // from the locale bundle first and from bundle_enUS second.
        if (!dateFormatsStaticInitFailed)
        {
            try
            {
                dFormat = new SimpleDateFormat(timeBundle.getString("KFW0091"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0091") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version<" + bundle_enUS.getString(
                        "KFW0091") + ">.");
                dFormat = new SimpleDateFormat(bundle_enUS.getString("KFW0091"));
            }

            try
            {
                dFormatShort = new SimpleDateFormat(timeBundle.getString("KFW0092"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0092") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version<" + bundle_enUS.getString(
                        "KFW0092") + ">.");
                dFormatShort = new SimpleDateFormat(bundle_enUS.getString("KFW0092"));
            }

            try
            {
                dFormatShort_HHmm = new SimpleDateFormat(timeBundle.getString("KFW0096"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0096") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version<" + bundle_enUS.getString(
                        "KFW0096") + ">.");
                dFormatShort_HHmm = new
                    SimpleDateFormat(bundle_enUS.getString("KFW0096"));
            }

            try
            {
                dFormatHHmm = new SimpleDateFormat(timeBundle.getString("KFW0097"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0097") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version<" + bundle_enUS.getString(
                        "KFW0097") + ">.");
                dFormatHHmm = new
                    SimpleDateFormat(bundle_enUS.getString("KFW0097"));
            }

            try
            {
                dFormatShortTime = new SimpleDateFormat(timeBundle.getString("KFW0098"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0098") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version<" + bundle_enUS.getString(
                        "KFW0098") + ">.");
                dFormatShortTime = new
                    SimpleDateFormat(bundle_enUS.getString("KFW0098"));
            }

            try
            {
                dFormatShortMsec = new SimpleDateFormat(timeBundle.getString("KFW0093"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0093") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version <" +
                                        bundle_enUS.getString("KFW0093") + ">.");
                dFormatShortMsec = new
                    SimpleDateFormat(bundle_enUS.getString("KFW0093"));
            }

            try
            {
                dFormatDOWYear = new SimpleDateFormat(timeBundle.getString("KFW0094"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0094") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version<" + bundle_enUS.getString(
                        "KFW0094") + ">.");
                dFormatDOWYear = new
                    SimpleDateFormat(bundle_enUS.getString("KFW0094"));
            }

            try
            {
                dFormatShortDOW = new SimpleDateFormat(timeBundle.getString("KFW0095"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0095") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version<" + bundle_enUS.getString(
                        "KFW0095") + ">.");
                dFormatShortDOW = new
                    SimpleDateFormat(bundle_enUS.getString("KFW0095"));
            }
        }
    }

    /**
     * Retries loading the locale patterns after a failed static load. Callers hold the FW_Utility
     * Class monitor, the same one this synchronized static method takes, and check both flags
     * first. The static flag is cleared up front, so no later call triggers this again, whatever
     * the outcome. Only KFW009 and KFW0091 through KFW0095 are reloaded; dFormatShort_HHmm,
     * dFormatHHmm and dFormatShortTime keep their current values.
     */
    private static synchronized void initDateStrings()
    {
        Function ras1 = FW_Utility.unit.entry(entryOf.Public, "initDateStrings()");
        ras1.print("*** Attempting Dynamic Load of Locale-specific Date formats. ***");
        dateFormatsStaticInitFailed = false;
        try
        {
            dFormatDOW = new SimpleDateFormat(timeBundle.getString("KFW009"));
        }
        catch (Exception t)
        {
            if (timeBundle !=null)
                ras1.print("The time format <" + timeBundle.getString("KFW009") +
                                    "> is invalid for the locale <" +
                                    BundleManager.getCurrentLocale() +
                                    "> - using ENGLISH version<" + bundle_enUS.getString(
                    "KFW009") + ">.");
            try
            {
                dFormatDOW = new SimpleDateFormat(bundle_enUS.getString("KFW009"));
            }
            catch (Exception te)
            {
                // On this path only dFormatDOW is reassigned. The other formatters keep the
                // hard-coded patterns from the static block, because the guarded block below is
                // skipped.
                dateFormatsDynamicInitFailed = true;
                dFormatDOW = new SimpleDateFormat("EE, MM/dd/yyyy hh:mm a");
                ras1.print(
                    "*******************************************************************************************");
                ras1.print(
                    "*** DateFormat dynamic initialization has failed due to missing or invalid Time Bundle.   *");
                ras1.print(
                    "*** This instance of the TEP client will use the EN_US hard-coded versions.               *");
                ras1.print(
                    "*******************************************************************************************");
            }
        }
        if (!dateFormatsDynamicInitFailed)
        {
            // For EMF parameter time stamps
            try
            {
                dFormat = new SimpleDateFormat(timeBundle.getString("KFW0091"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0091") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version<" + bundle_enUS.getString(
                        "KFW0091") + ">.");
                dFormat = new SimpleDateFormat(bundle_enUS.getString("KFW0091"));
            }

            // For exact date
            try
            {
                dFormatShort = new SimpleDateFormat(timeBundle.getString("KFW0092"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0092") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version<" + bundle_enUS.getString(
                        "KFW0092") + ">.");
                dFormatShort = new SimpleDateFormat(bundle_enUS.getString("KFW0092"));
            }

            // For CT Time With Msec
            try
            {
                dFormatShortMsec = new SimpleDateFormat(timeBundle.getString("KFW0093"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0093") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version <" +
                                        bundle_enUS.getString("KFW0093") + ">.");
                dFormatShortMsec = new
                    SimpleDateFormat(bundle_enUS.getString("KFW0093"));
            }

            try
            {
                dFormatDOWYear = new SimpleDateFormat(timeBundle.getString("KFW0094"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0094") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version<" + bundle_enUS.getString(
                        "KFW0094") + ">.");
                dFormatDOWYear = new
                    SimpleDateFormat(bundle_enUS.getString("KFW0094"));
            }

            try
            {
                dFormatShortDOW = new SimpleDateFormat(timeBundle.getString("KFW0095"));
            }
            catch (Exception t)
            {
                if (timeBundle != null)
                    ras1.print("The time format <" + timeBundle.getString("KFW0095") +
                                        "> is invalid for the locale <" +
                                        BundleManager.getCurrentLocale() +
                                        "> - using ENGLISH version<" + bundle_enUS.getString(
                        "KFW0095") + ">.");
                dFormatShortDOW = new
                    SimpleDateFormat(bundle_enUS.getString("KFW0095"));
            }
        }

    }

    /**
     * Parses with no explicit format and isCTTIME false, which selects the shared short pattern
     * first; the three-argument overload holds the fallback chain.
     */
    public static Date toDate(String value)
        throws ParseException
    {
        Function ras1 = FW_Utility.unit.entry(entryOf.Public, "toDate(String)");
        return (Date)ras1.exitFunction(toDate(value,null,false));
    }
    /**
     * Tries, in order: the explicit format if given, else the msec or short pattern chosen by
     * isCTTIME; then the msec pattern; then the short pattern; then a 16-character CT time stamp;
     * and finally the default-locale DateFormat, whose ParseException is what reaches the caller.
     * Example: when the configured patterns reject "1240315134530000", it is read as a CT stamp
     * and yields 03/15/2024 13:45:30. Input of any other length makes calendarFromCTTimeStamp
     * return null, and the exception from getTime() moves control to the last step.
     */
    public static Date toDate(String value, String format, boolean isCTTIME)
        throws ParseException
    {
        Function ras1 = FW_Utility.unit.entry(entryOf.Public, "toDate(String,boolean)");
        Date result = null;

        if (ras1.isTracing(classOf.Input))
        {
            ras1.print("Value = " + value);
        }

        // Map the static, locale-specific date formats.
        synchronized (fwUtilityClass != null ? fwUtilityClass : (fwUtilityClass = classForName("candle.fw.FW_Utility")))
        {
            // Check and retry run while holding the monitor of the FW_Utility Class object, looked
            // up once and cached in fwUtilityClass, so two threads cannot run initDateStrings
            // together.
            if ( dateFormatsStaticInitFailed  && !dateFormatsDynamicInitFailed)
                initDateStrings();
        }

        try
        {
            SimpleDateFormat tempformat = null;
            if(format!=null)
               tempformat = new SimpleDateFormat(format);
            else
            {
               if(isCTTIME)
                  tempformat = new SimpleDateFormat(dFormatShortMsec.toPattern());
               else
                  tempformat = new SimpleDateFormat(dFormatShort.toPattern());
            }

            // If the first pattern fails, the msec and short patterns are tried even when an
            // explicit format was given. The IllegalArgumentException at the end only hands
            // control to the outer handler, which tries the CT stamp.
            try
            {
              result = tempformat.parse(value);
            }
            catch (Exception t)
            {
               // Fall back to the msec pattern, then to the short pattern.
               tempformat = new SimpleDateFormat(dFormatShortMsec.toPattern());
               try 
               {
                  result = tempformat.parse(value);
               }
               catch (Exception tI)
               {
                  tempformat = new SimpleDateFormat(dFormatShort.toPattern());
                  try 
                  {
                     result = tempformat.parse(value);
                  }
                  catch (Exception tII)
                  {
                     throw new java.lang.IllegalArgumentException();
                  }
               }
            }
        }

        catch (Exception e)
        {
            try
            {
                // Format is one of the CT TIME versions
                result = calendarFromCTTimeStamp(value,isCTTIME).getTime();
            }
            catch (Exception tIII)
            {
                // Last resort uses the default-locale date instance (medium style); its
                // ParseException is not caught here and propagates to the caller.
                result = DateFormat.getDateInstance().parse(value);
            }
        }

        if (ras1.isTracing(classOf.Output))
        {
            ras1.print("Result Date = " + result);
        }
        return (Date)ras1.exitFunction(result);
    }

    public static ArrayList hiddenApps = null;
    /**
     * Reflective handles filled by the static block below. Both are null when UUID cannot be
     * found, and makeUUID then uses the current time instead.
     */
    public static Method randomUUID;
    public static Method getMostSignificantBits;

    // Offset of popups from the system tray
    private static int SYSTEM_TRAY_OFFSET = JR_Utility.SYSTEM_TRAY_OFFSET;

    static
    {
        hiddenApps = new ArrayList();
        //add any special connections that are not to be used in the chooser
        hiddenApps.add(":-)");
    }

    /* java.util.UUID  & java.util.UUID.getMostSignificantBits only available in java 1.5 and up */
    /* so we cannot access java.util.UUID directly, but by reflection if available */
    static
    {
        try
        {
            Class uuidClass = Class.forName("java.util.UUID");
            if (uuidClass != null)
            {
                randomUUID = uuidClass.getMethod("randomUUID", (Class[])null);
                getMostSignificantBits = uuidClass.getMethod("getMostSignificantBits", (Class[])null);
            }
        }
        catch (Throwable t)
        {
            randomUUID = null;
            getMostSignificantBits = null;
        }
    }

    public static final String copyright = FW_Globals.IBMCopyright;
    // decimal separator of the default locale
    private static final char decimalSep = (new DecimalFormat()).getDecimalFormatSymbols().getDecimalSeparator();

    /**
     * Patterns for the rearranged body of a CT stamp. calendarFromCTTimeStamp builds month, day,
     * four-digit year and then time so that the text matches them.
     */
    private static final String CT_SIMPLE_DATE_FORMAT = "MMddyyyyHHmmss";
    private static final String CT_SIMPLE_DATE_FORMAT_MSEC = "MMddyyyyHHmmssSSS";
    /**
     * Sixteen zeros. ctTimeStampFromDate returns it for any year from 9900 to 9999, and
     * isValidCtTimestamp rejects it.
     */
    public  static final String InvalidCTTime = new String("0000000000000000");

    /**
     * Each pair joins a localized label from KfwBundle with the java.awt.Font style int. The
     * FontStyle constants and FONT_STYLE_MAP use the same indexes, 0 to 3.
     */
    public static final Pair FONT_PLAIN = new Pair(bundle.getString("FONT_PLAIN"), new Integer(
            0));
    public static final Pair FONT_BOLD = new Pair(bundle.getString("FONT_BOLD"), new Integer(
            1));
    public static final Pair FONT_ITALIC = new Pair(bundle.getString("FONT_ITALIC"), new Integer(
            2));
    public static final Pair FONT_BOLDITALIC = new Pair(bundle.getString("FONT_BOLDITALIC"), new Integer(
            3));

    /**
     * Shared array handed out as is by getFontStyles, so callers must not change its entries.
     */
    public static final Pair[] FONT_STYLE_LIST =
    {
        FONT_PLAIN,
        FONT_BOLD,
        FONT_ITALIC,
        FONT_BOLDITALIC
    };
    public static final int FontStylePlain=0;
    public static final int FontStyleBold=1;
    public static final int FontStyleItalic=2;
    public static final int FontStyleBoldItalic=3; // bold=1, italic=2 == 3 (See java.awt.Font documentation)

    public static final String[] FONT_STYLE_MAP =
    {
        "plain",
          "bold",
          "italic",
          "bolditalic"
    };

    // Formats for displaying dates with or without the day of week
    public static final int DATE_USE_DAY_OF_WEEK = 0;
    public static final int DATE_NO_DAY_OF_WEEK = 1;
    public static final int DATE_NO_DAY_OF_WEEK_SHORT = 2;
    
    /**
     * Sets Swing's shared ToolTipManager, and the FlyoverTipManager singleton when that class can
     * be loaded, to the same delays: 500 ms before showing, no reshow delay, and no dismissal.
     * FlyoverTipManager is reached only through reflection, so when it is absent or a call fails,
     * the result is just a trace line.
     */
    public static void initializeToolTipDefaults()
    {
        Function ras1 = FW_Utility.unit.entry(entryOf.Public, "initializeToolTipDefaults()");
        ToolTipManager ttm = ToolTipManager.sharedInstance();
        ttm.setInitialDelay(500); // use 500 ms instead of default 750 ms
        ttm.setReshowDelay(0);   // default is 500
        // do not dismiss tool tip (to keep tool tip visible)
        ttm.setDismissDelay(Integer.MAX_VALUE);              // default is 4000
        // Heavyweight tooltips can appear over heavyweight AWT components, which lightweight
        // popups cannot. This is set on the Swing manager only.
        ttm.setLightWeightPopupEnabled(false);
        
        try
        {
	        Class fwClass = Class.forName("candle.fw.pres.FlyoverTipManager");
	        if(fwClass != null)
	        {
	        	 Method shared = fwClass.getMethod("sharedInstance", (Class[])null);
	        	 Object fwManagerObject = shared.invoke(null, (Object[])null);
	        	 // The setters are looked up with Integer, not int, as the parameter type, so
	        	 // FlyoverTipManager must declare them that way. integerClass is cached after the
	        	 // first lookup.
	        	 Method setinidelay = fwClass.getMethod("setInitialDelay", new Class[]{integerClass==null?(integerClass=classForName("java.lang.Integer")):integerClass});
	        	 setinidelay.invoke(fwManagerObject, new Object[]{new Integer(500)});
	        	 Method setredelay = fwClass.getMethod("setReshowDelay", new Class[]{integerClass});
	        	 setredelay.invoke(fwManagerObject, new Object[]{new Integer(0)});
	        	 Method setdismissdelay = fwClass.getMethod("setDismissDelay", new Class[]{integerClass});
	        	 setdismissdelay.invoke(fwManagerObject, new Object[]{new Integer(Integer.MAX_VALUE)});
	        }
        }
        catch(Exception ex)
        {
               if ( ras1.isTracing( classOf.Output ) )
               {
                  ras1.print("Cannot get class: candle.fw.pres.FlyoverTipManager");
               }
        }

        ras1.exit();
    }

    public static URL buildSearchableURL(String p_url, PropertySet p_parms)
    {
        Function ras1 = FW_Utility.unit.entry(entryOf.Public, "buildSearchableURL(String, PropertySet)");
        URL url = null;
        String baseURL = null;
        baseURL = CNPAppContextMgr.getSafeApplet().getDocumentBase().toString();
        StringBuffer sb = new StringBuffer(baseURL);
        sb.reverse();
        //Remove the URL down to the first /
        baseURL = sb.toString();
        baseURL = baseURL.substring(baseURL.indexOf("/"));
        sb = new StringBuffer();
        sb.append(baseURL);
        sb.reverse();

        sb.append(p_url);
        sb.append("?");
        if ((p_parms != null) &&
            (!p_parms.isEmpty()))
        {
            //Add parameters
            PropertyElement pe;
            for (Enumeration e = p_parms.propertyElements(); e.hasMoreElements(); )
            {
                pe = (PropertyElement)e.nextElement();
                sb.append(pe.getName());
                sb.append("=");
                sb.append((String)pe.getValue());
                sb.append("&");
            }
        }

        try
        {
            url = new URL(sb.toString().replace(' ', '_'));
        }
        catch (Exception e)
        {
            if ( ras1.isTracing(classOf.Error) )
            {
                ras1.print("EXCEPTION: Unable to Create Searchable URL:" + e.toString());
            }
        }

        return (URL)ras1.exitFunction(url);
    }

    /**
     * Converts a 16 character CT time stamp into a Calendar, using the format
     * "MMddyyyyHHmmss" (or "MMddyyyyHHmmssSSS" with msec). The time stamp is laid out as:
     *  position 0 is century-19;
     *  positions 1&2 are YR;
     *  positions 3&4 are MM;
     *  positions 5&6 are DD;
     *  positions 7&8 are HH;
     *  positions 9&10 are MM;
     *  positions 11&12 are SS;
     *  positions 13,14,15 are mSec
     * An empty or invalid time stamp maps to 01/01/9999 01:01 AM; any other
     * length yields null.
     * @param timeStamp String
     * @param withMsec boolean; include msec in result if 'true'
     * @return Calendar
     */
    public static Calendar calendarFromCTTimeStamp(String timeStamp, boolean withMsec)
    {
        Calendar returnCal = Calendar.getInstance();

        if((timeStamp == null) || (timeStamp.trim().length()==0))
            timeStamp = InvalidCTTime;

        if(timeStamp.equals(InvalidCTTime))
        {
            try
            {
                // Parsed through the dFormat pattern. If that pattern rejects this English text,
                // the calendar is cleared and set to the same moment field by field.
                String value = new String("01/01/9999 01:01 AM");
                SimpleDateFormat formatter=new SimpleDateFormat(dFormat.toPattern());
                returnCal.setTime(formatter.parse(value));
            }
            catch(Exception e)
            {
                returnCal.clear();
                returnCal.set(9999, Calendar.JANUARY, 1, 1, 1, 0);
            }
            return returnCal;
        }

        // Example: for "1240315134530000" the century digit 1 gives 20, and the body becomes
        // "03152024134530", plus "000" with msec, so the result is 03/15/2024 13:45:30.
        if (timeStamp.length() == 16)
        {
            int century = 0;
            SimpleDateFormat simpleFormat;
            try
            {
                // A non-digit first character leaves century at 0, so the year becomes 19xx.
                century = Integer.valueOf(timeStamp.substring(0, 1)).intValue();
            }
            catch (Exception e)
            {
                // Unable to convert value to century.
            }
            century += 19;
            // Insert century offset value into compilable time stamp.
            StringBuffer sb =
                new StringBuffer(timeStamp.substring(3, 5)).append(timeStamp.substring(
                    5, 7)).
                append(String.valueOf(century)).append(timeStamp.substring(1, 3)).append(
                    timeStamp.substring(7, 9)).
                append(timeStamp.substring(9, 11)).append(timeStamp.substring(11, 13));
            if (withMsec)
            {
                sb.append(timeStamp.substring(13, 16));
            }

            simpleFormat = new SimpleDateFormat(CT_SIMPLE_DATE_FORMAT);

            try
            {
              if(withMsec)
              {
                   simpleFormat = new SimpleDateFormat(CT_SIMPLE_DATE_FORMAT_MSEC);
                   returnCal.setTime(simpleFormat.parse(sb.toString()));
               }else{
                   returnCal.setTime(simpleFormat.parse(sb.toString()));
               }
            }
            catch (Exception e)
            {
                // If parsing fails, including with the msec pattern, the plain pattern is tried on
                // the same text. If that also fails, the method returns null rather than throwing.
                try
                {
                  simpleFormat = new SimpleDateFormat(CT_SIMPLE_DATE_FORMAT);
                  returnCal.setTime(simpleFormat.parse(sb.toString()));
               }
               catch(Exception ex)
               {
                  returnCal = null;
               }
            }
        }
        else
        {
            returnCal = null;
        }

        return returnCal;
    }

    /**
     * Lazily cached Class objects: fwUtilityClass is the lock for the date-pattern retry, and
     * integerClass is the parameter type for the reflective tooltip setters.
     */
    static Class fwUtilityClass;
    static Class integerClass;

    /**
     * Formats a CT stamp without its milliseconds, using the style chosen by getDateFormatter. A
     * stamp whose length is not 16 gives a null calendar; the NullPointerException from getTime()
     * is swallowed and an empty string returned.
     */
    public static String dateStringFromCTTime(String timeStamp, int formatStyle)
    {
        Function ras1 = FW_Utility.unit.entry(entryOf.Public, "dateStringFromCTTime(String, int)");
        String retVal = new String("");
        Calendar cal = calendarFromCTTimeStamp(timeStamp,false);

        SimpleDateFormat formatter = getDateFormatter(formatStyle);

        try
        {
            retVal = formatter.format(cal.getTime());
        }
        catch (Exception e)
        {
            // This function is certainly not the best place to notify the user of problems.
            // Using empty string to represent time component for now at least.
        }

        return (String)ras1.exitFunction(retVal);
    }

    /**
     * Returns a new formatter on each call, so callers may keep or change it without touching the
     * shared patterns. Before choosing, it runs the same one-time locale retry as toDate. The
     * default label sits above DATE_NO_DAY_OF_WEEK and falls into it, so any unknown style, e.g.
     * 7, gets the dFormat pattern.
     */
    public static SimpleDateFormat getDateFormatter(int formatStyle)
    {
        Function ras1 = FW_Utility.unit.entry(entryOf.Public, "getDateFormatter(int)");
        SimpleDateFormat result;

        // Map the static, locale-specific date formats.
        synchronized (fwUtilityClass != null ? fwUtilityClass : (fwUtilityClass = classForName("candle.fw.FW_Utility")))
        {
            if ( dateFormatsStaticInitFailed  && !dateFormatsDynamicInitFailed)
                initDateStrings();
        }
        switch (formatStyle)
        {
            // By DOW.
            case DATE_USE_DAY_OF_WEEK:
            {
                //Handles Locale by string passed.
                result = new SimpleDateFormat(dFormatDOW.toPattern());
                break;
            }

            // Standard - any format NOT containing DOW specifier.
            default:
            case DATE_NO_DAY_OF_WEEK:
            {
                //Handles Locale by string passed.
                result = new SimpleDateFormat(dFormat.toPattern());
                break;
            }

            // Special - no DOW, short format.
            case DATE_NO_DAY_OF_WEEK_SHORT:
            {
                //Handles Locale by string passed.
                result = new SimpleDateFormat(dFormatShort.toPattern());
                break;
            }

        }

        return (SimpleDateFormat)ras1.exitFunction(result);
    }

    /**
     * Same as the style-based overload but with a caller-supplied pattern; withMsec decides
     * whether the stamp's last three digits become milliseconds. An invalid pattern makes the
     * SimpleDateFormat constructor throw IllegalArgumentException, which is outside the try and
     * reaches the caller.
     */
    public static String dateStringFromCTTime(String timeStamp, String _aFmtString, boolean withMsec)
    {
        String retVal = "";
        Calendar cal = calendarFromCTTimeStamp(timeStamp,withMsec);

        SimpleDateFormat formatter = new SimpleDateFormat(_aFmtString);

        try
        {
            retVal = formatter.format(cal.getTime());
        }
        catch(Exception e)
        {
            // This function is certainly not the best place to notify the user of problems.
            // Using empty string to represent time component for now at least.
        }

        return retVal;
    }

    /**
     * Drops milliseconds, so the stamp always ends in "000".
     */
    public static String ctTimeStampFromCalendar(Calendar cal)
    {
       return ctTimeStampFromDate(cal.getTime(),false);
    }

    public static String ctTimeStampFromCalendar(Calendar cal, boolean withMsec)
    {
       return ctTimeStampFromDate(cal.getTime(),withMsec);
    }

    public static String ctTimeStampFromDate(Date aDate)
    {
       return ctTimeStampFromDate(aDate,false);
    }

    /**
     * Formats the date in the default time zone, then rearranges it into the century digit (first
     * two year digits minus 19), two-digit year, month, day, hour, minute, second, and three msec
     * digits or "000". Example: 03/15/2024 13:45:30 gives "1240315134530000". Years 1900 to 2899
     * give a one-digit century and 16 characters.
     */
    public static String ctTimeStampFromDate(Date aDate, boolean withMsec)
    {
       String returnString = InvalidCTTime;
       String cat_ts;
       if (withMsec)
       {
          SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyyHHmmssSSS");
          cat_ts = sdf.format(aDate);
       }
       else
       {
          SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyyHHmmss");
          cat_ts = sdf.format(aDate);
       }

       // Characters 4 and 5 of the MMddyyyy text are the first two year digits, e.g. "20" for
       // 2024.
       int century = Integer.valueOf(cat_ts.substring(4,6)).intValue();

       if (century != 99)
       {
          century = century - 19;

          //Insert century offset value into catts time stamp.
          StringBuffer sb = new StringBuffer();
          sb.append(String.valueOf(century)).append(cat_ts.substring(6,8)).
             append(cat_ts.substring(0, 2)).append(cat_ts.substring(2, 4)).
             append(cat_ts.substring(8, 10)).
             append(cat_ts.substring(10, 12)).append(cat_ts.substring(12, 14));
          if (withMsec)
          {
             sb.append(cat_ts.substring(14, 17));
          }
          else
          {
             sb.append("000");
          }
          returnString = sb.toString();
       }
       return returnString;
    }

    /**
     * Checks the four characters after the century digit, which are the two-digit year and the
     * month. All zeros, as in InvalidCTTime, or text Integer.parseInt rejects makes it false. No
     * range check is made, and input shorter than five characters throws
     * StringIndexOutOfBoundsException.
     */
    public static boolean isValidCtTimestamp(String timestamp)
    {
        boolean result = true;
        String year = timestamp.substring(1, 5);

        if(year.equals("0000"))
        {
            result = false;
        }
        else
        {
            try
            {
                Integer.parseInt(year);
            }
            catch(NumberFormatException n)
            {
                result = false;
            }
        }
    
        return result;
    }

    /**
     * Delegates to JR_Utility with the tray offset resolved by getSystemTrayOffset.
     */
    public static Point getSuitableLocation(Point origin, Dimension dialogSize, Component invoker)
    {
      return JR_Utility.getSuitableLocation(
          getSystemTrayOffset(),
          origin,
          dialogSize,
          invoker);
    }

   /**
     * get the offset from the system tray to display the popups
     * @return offset from the system tray
     */
    private static int getSystemTrayOffset()
    {
        Function ras1 = FW_Utility.unit.entry(entryOf.Public, "getSystemTrayOffset()");
        String sOffset;
        // A value of -1 means not yet resolved. The first call fixes the value from the global
        // property cnp.systemtray.offset, and later calls return the cached field. No property
        // gives 50; a negative number such as -10 or a non-number such as "abc" gives 0; "30"
        // gives 30.
        if(SYSTEM_TRAY_OFFSET == -1)
        {
            //retrieve the offset from the properties
            sOffset =(String)CNPGlobalAppContext.getProperty("cnp.systemtray.offset");

            if(sOffset != null)
            {
                try{
                    Integer i = new Integer(sOffset);
                    int iOffset = i.intValue();                    
                    if(iOffset >= 0)
                    {
                        SYSTEM_TRAY_OFFSET = iOffset;
                        if(ras1.isTracing(classOf.Detail))
                            ras1.print("SystemTray offset is: " + SYSTEM_TRAY_OFFSET);
                    }
                    else
                    {
                        //This is a failure DONT KNOWN where the SystemTray might be hence the
                        //notification might not even be seen! Lets not even display a message!!!
                        SYSTEM_TRAY_OFFSET = 0;                        
                        if(ras1.isTracing(classOf.Error))
                        {
                            ras1.print("SystemTray offset: " + i +
                            " must be >= 0. ");
                            ras1.print("... 0 offset will be used.");
                        }
                    }
                }
                catch(NumberFormatException nfe)
                {
                    //This is a failure DONT KNOWN where the SystemTray might be hence the
                    //notification might not even be seen! Lets not even display a message!!!
                    SYSTEM_TRAY_OFFSET = 0;                    
                    if(ras1.isTracing(classOf.Error))
                    {
                        ras1.print("SystemTray offset specified: " + sOffset +
                                    " is invalid. " +
                                    "It must be numeric and >= 0.");
                        ras1.print("... 0 offset will be used.");
                    }
                }
                
            }
            else
            {
                SYSTEM_TRAY_OFFSET = 50;  //default one
                if(ras1.isTracing(classOf.Detail))
                    ras1.print("SystemTray offset not specified, using default: " + SYSTEM_TRAY_OFFSET);
            }

        }

        return (int)ras1.exitFunction(SYSTEM_TRAY_OFFSET);
    }

     /**
      * Returns the origin relative to the parent's own top-left: parent 800x600 and dialog 400x300
      * give (200, 150). When the dialog is not strictly smaller in both dimensions, e.g. 800x200
      * inside 800x600, the origin stays (0, 0).
      */
     public static Point getCenteredDialogOrigin( Dimension parentSize, Dimension dialogSize )
     {
         Point origin = new Point();

         // Position our dialog center of our parent dialog...
         // unless it's too big, in which case just put it upper left
         if( (parentSize.height > dialogSize.height) && (parentSize.width > dialogSize.width) )
         {
             origin.x = (parentSize.width  - dialogSize.width)  /2;
             origin.y = (parentSize.height - dialogSize.height) /2;
         }

         return( origin );
     }

     /**
      * Given the JLabel with image Icon, and the rectangle it occupies,
      * returns whether the given point is over the Icon or not.
      *
      * The imageWidth and imageHeight values assume a square image;
      * width and height equal to the border (internal_spacing?).
      * Probably better to use the Icon image width and height.
      *
      * @param label   JLabel with image Icon
      * @param pt      point to be checked
      * @return        boolean true if point is over the Icon
      */
     public static boolean pointOverLabelImage( JLabel label, Rectangle labelRectangle, Point pt )
     {
         boolean      overImage = false;

         int imageWidth  = 20; // icon.getIconWidth()... guess, internal_spacing value as width/height
         int imageHeight = 20; // icon.getIconHeight()... guess

         // The box is half-open: with the rectangle at (10, 10), point (29, 29) is inside and (30,
         // 10) is not.
         if( pt.x >= labelRectangle.x && pt.x < labelRectangle.x+imageWidth  && 
             pt.y >= labelRectangle.y && pt.y < labelRectangle.y+imageHeight )
         {
             overImage = true;
         }

         return( overImage );
     }

     /**
      * Given the JLabel with image Icon, and the rectangle it occupies,
      * returns the rectangle location moved down by half the icon height,
      * or null if the label has no icon.
      *
      * @param label   JLabel with image Icon
      * @return        Point of middle of Icon
      */
     public static Point getLabelImagePoint( JLabel label, Rectangle labelRectangle )
     {
         Point point = null;

         // Example: a rectangle at (5, 40) and a 16-pixel-high icon give (5, 48); x is not moved.
         Icon icon = label.getIcon();
         if( icon != null )
         {
         	point = new Point( labelRectangle.getLocation() );
            point.y += icon.getIconHeight()/2;
         }

         return( point );
     }

     /**
      * Returns true when the two containers differ. Different sizes count as a difference at once.
      * Equal sizes are compared element by element in enumeration order through checkObjectType,
      * stopping at the first differing pair. Two empty containers give false.
      */
     public static boolean checkSequence(Container newList, Container curList)
     {
         Function ras1 = FW_Utility.unit.entry(entryOf.Public, "checkSequence(Container,Container)");
         boolean rtn = true;
         if(newList.size() == curList.size())
         {
            rtn = false;
            Enumeration newEnum = newList.elements();
            Enumeration curEnum = curList.elements();
            while(newEnum.hasMoreElements())
            {
              rtn = checkObjectType(newEnum.nextElement(), curEnum.nextElement());
              if(rtn==true)
                break;
            }
         }
         return (boolean)ras1.exitFunction(rtn);
     }

     /**
      * Returns true if the two PBased objects containe different properties.
      * @param obj1 PBased
      * @param obj2 PBased
      * @return boolean true if obj1 and obj2 are different
      */
     public static boolean checkPBased(PBased obj1, PBased obj2)
     {
         Function ras1 = FW_Utility.unit.entry(entryOf.Private, "checkPBased(PBased,PBased)");
         boolean rtn = false;
         PBased sizeReference;
         PBased compare;
         // The set with more properties drives the loop, so a property present only in the larger
         // set is seen as missing in the other. With equal counts obj1 drives, and differing names
         // still show up because some name of obj1 is then absent from obj2. Shared names compare
         // values through checkObjectType, stopping at the first difference; two empty sets give
         // false.
         if(obj1.propertyCount() >= obj2.propertyCount())
         {
             sizeReference = obj1;
             compare = obj2;
         }
         else
         {
             sizeReference = obj2;
             compare = obj1;
         }
         for(Enumeration propEnum=sizeReference.propertyElements();
                          propEnum.hasMoreElements(); )
         {
             PropertyElement pe = (PropertyElement)propEnum.nextElement();
             PropertyElement currCompare;
             if(compare.containsProperty(pe.getName()))
             {
                 currCompare = compare.getPropertyElement(pe.getName());
                 rtn=checkObjectType(pe.getValue(), currCompare.getValue());
             }
             else
                 rtn=true;
             if(rtn == true)
                 break;
         }
         return (boolean)ras1.exitFunction(rtn);
     }

     /**
      * Dispatches on the runtime types of both values: two Containers go to checkSequence, two
      * PBased to checkPBased, and anything else to checkObject. As in the callers, true means
      * different.
      */
     public static boolean checkObjectType(Object obj1, Object obj2)
     {
         Function ras1 = FW_Utility.unit.entry(entryOf.Private, "checkObjectType(Object,Object)");
         boolean rtn = false;
         if(obj1 instanceof Container && obj2 instanceof Container)
         {
            rtn = checkSequence((Container)obj1, (Container)obj2);
         }
         else if(obj1 instanceof PBased && obj2 instanceof PBased)
            rtn = checkPBased((PBased)obj1, (PBased)obj2);
         else
            rtn = checkObject(obj1,obj2);
         return (boolean)ras1.exitFunction(rtn);
     }

     /**
      * Returns true when the values differ. Strings are compared after trim, so " cpu" and "cpu"
      * match. Object arrays and Vectors need equal length and are compared element by element
      * through checkObjectType. Other types use equals.
      */
     public static boolean checkObject(Object obj1, Object obj2)
     {
         Function ras1 = FW_Utility.unit.entry(entryOf.Private, "checkObject(Object,Object)");
         boolean rtn = false;
         if(obj1.getClass().equals(obj2.getClass()))
         {
             if(obj1 instanceof String)
             {
                rtn = ((String)obj1).trim().equals(((String)obj2).trim()) ?false:true;
             }
             else if(obj1 instanceof Object[])
             {
                Object[] arrChk1 = (Object[])obj1;
                Object[] arrChk2 = (Object[])obj2;
                if(arrChk1.length == arrChk2.length)
                {
                    for(int i=0; i<arrChk1.length; i++)
                    {
                        rtn = checkObjectType(arrChk1[i], arrChk2[i]);
                        if(rtn == true)
                        {
                            break;
                        }
                    }
                }
                else
                    rtn = true;
             }
             else if(obj1 instanceof Vector)
             {
                Vector arrChk1 = (Vector)obj1;
                Vector arrChk2 = (Vector)obj2;
                if(arrChk1.size() == arrChk2.size())
                {
                    for(int i=0; i<arrChk1.size(); i++)
                    {
                        rtn = checkObjectType(arrChk1.elementAt(i), arrChk2.elementAt(i));
                        if(rtn == true)
                        {
                            break;
                        }
                    }
                }
                else
                    rtn = true;
             }
             else if(obj1 instanceof Container)
             {
                 rtn = checkSequence((Container)obj1, (Container)obj2);
             }
             else if(obj1 instanceof PBased)
             {
                rtn = checkPBased((PBased)obj1, (PBased)obj2);                
             }
             else
             {
                 rtn = obj1.equals(obj2) ?false:true;
             }
         }
         return (boolean)ras1.exitFunction(rtn);
     }

    /**
     * Accepts a name of 1 to 31 characters that, after upper-casing in the English locale, starts
     * with A-Z, ends with A-Z or 0-9, and has only letters, digits or extraChar characters in
     * between. Examples with '_' allowed: "my_sit1" passes, "MY_SIT_" fails on its last character,
     * "1ABC" fails on its first, and "A" passes because its first and last characters coincide.
     */
    public static boolean validateObjectName(String objectName, String extraChar)
    {
         Function ras1 = FW_Utility.unit.entry(entryOf.Public, "validateObjectName(String, String)");
        boolean result = false;
        String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String numeric = "0123456789";
        extraChar = alpha + numeric + extraChar;

        String msName = null;
        if (objectName != null)
        {
            if (objectName.length()>0 && objectName.length()<32)
            {
                msName = objectName.toUpperCase(Locale.ENGLISH);
                int len = msName.length();
                char msChar = msName.charAt(0);
                // First character is alpha
                if (alpha.indexOf(msChar)>=0)
                {
                    result = true;
                    // The loop stops before the last character, which gets the stricter test
                    // below.
                    for (int i=1; i<len-1; i++)
                    {
                          msChar = msName.charAt(i);
                          // Check all and fail if first occurance of a bad char
                          if (extraChar.indexOf(msChar)<0)
                          {
                              result = false;
                              break;
                          }
                    }
                    // Last character must be alpha or numeric
                    msChar = msName.charAt(len-1);
                    if (alpha.indexOf(msChar)<0 &&
                        numeric.indexOf(msChar)<0)
                          result = false;
                }
            }
        }
        return (boolean)ras1.exitFunction(result);
    }

    /**
     * Allows only the underscore besides letters and digits between the first and last characters.
     */
    public static boolean validateObjectName(String objectName)
    {
         //default entry, see method (String objectName, String extraChar)
         return validateObjectName( objectName, "_" );
    }

    /**
     * Builds an id from a readable prefix of up to 15 characters, padded with '_', followed by the
     * hex string from makeUUID(). The prefix comes from msName when msName passes the Latin-1
     * check and, once trimmed, with spaces turned into underscores, cut to 15 characters and
     * stripped of trailing underscores, is a valid object name. Otherwise it comes from tecName,
     * with characters outside letters, digits and '_' replaced by '_'. A null or empty tecName
     * then leaves no prefix. A null msName throws NullPointerException.
     */
    public static String makeUUID( String msName, String tecName)
    {
          Function ras1 = FW_Utility.unit.entry(entryOf.Private, "makeUUID(String,String)");
        
          if (msName == null)
              throw new NullPointerException("String argument can't be null");

          StringBuffer result = new StringBuffer();
          StringBuffer sb = null;

          // A result of zero or more from the Latin-1 check sends the name to the tecName path; a
          // negative result lets msName be used.
          if ( Latin1DocumentFilter.containsNonLatin1Chars(msName) >= 0 )
          {
               // Build result from tecName value...
               if ( tecName != null )
               {
                    sb = new StringBuffer(tecName);

                    // Replace invalid chars with underscore...
                    int len = sb.length();
                    for ( int i = 0; i < len; i ++ )
                    {
                        if ( ALPHA_NUMERIC_SPECIAL_IGNORECASE.indexOf(sb.charAt(i)) < 0 )
                            sb.replace( i, i+1, "_" );
                    }

                    // Add adjusted name (max 15), padded to 15...
                    if ( len > 0 )
                    {
                        if ( len > 15 )
                            result.append( sb.substring(0, 15) );
                        else
                        {
                            if ( len < 15 )
                            {
                                 sb.append("_______________".substring(len));
                            }
                            result.append( sb.toString() );
                        }
                    }
               }
          }
          else
          {
               // Example: " disk full " becomes "disk_full", passes validation, and is padded to
               // "disk_full______" (15 characters).
               StringBuffer sb1 = new StringBuffer( msName.trim().replace(' ','_') );

               // default max length (15)
               int len = sb1.length();

               // truncate default length (15)
               if ( len > 15 )
               {
                    sb1.delete( 15, len );
                    len = sb1.length();
               }

               // Trim (right) all trailing underscores from the truncated name.
               int index = -1;
               // Scans back from the end, leaving index at the first of the trailing underscores.
               // So "ABC__" becomes "ABC", and "___" becomes empty, which then fails validation
               // and falls back to tecName.
               for ( int i = len-1; i >= 0; i -- )
               {
                     if ( sb1.charAt(i) == '_' )
                          index = i;
                     else
                          break;
               }
               if ( 0 <= index && index < len )
               {
                    sb1.delete( index, len );
                    len = sb1.length();
               }
		
               // Validate adjusted name
               if ( validateObjectName(sb1.toString()) )
               {
                    // Just pad result here
                    if ( len < 15 )
                         sb1.append( "_______________".substring( len ) );

                    result.append( sb1.toString() );
               }
               else
               {
                    // Build result from tecName value...
                    if ( tecName != null )
                    {
                         sb = new StringBuffer(tecName);

                         // Replace invalid chars with underscore...
                         int len2 = sb.length();
                         for ( int i = 0; i < len2; i ++ )
                         {
                             if ( ALPHA_NUMERIC_SPECIAL_IGNORECASE.indexOf(sb.charAt(i)) < 0 )
                                 sb.replace( i, i+1, "_" );
                         }

                         // Add adjusted name (max 15), pad here...
                         if ( len2 > 0 )
                         {
                             if ( len2 > 15 )
                                 result.append( sb.substring(0, 15) );
                             else
                             {
                                 if ( len2 < 15 )
                                 {
                                      sb.append("_______________".substring(len2));
                                 }
                                 result.append( sb.toString() );
                             }
                         }
                    }
               }
          }
	  
          // The hex part has 1 to 16 characters, so a 15-character prefix keeps the total within
          // 31.
          result.append(makeUUID());
          // The result must start with a letter
          if(ALPHA_IGNORECASE.indexOf(result.charAt(0))<0)
          {
            String org_result = result.toString();
            // With no prefix, or a tecName prefix that begins with a digit or '_', a 'Z' is
            // inserted when the id is shorter than 31 characters. Otherwise the 'Z' replaces the
            // first character, so the length never passes 31.
            if(result.length() < 31)
                result.insert(0, 'Z');
            else
                result.replace(0, 1, "Z");
            if(ras1.isTracing(classOf.Detail))
              ras1.print("original result:"+org_result+",  new resultBuffer:"+result.toString());

          }
          return (String)ras1.exitFunction(result.toString());
    }

    /**
     * Returns the upper-case hex of the high 64 bits of a random UUID. It uses the current time in
     * milliseconds instead when the reflective UUID methods are missing or the call fails. Leading
     * zeros are dropped, so the length varies; a negative value always gives 16 digits.
     */
    public static String makeUUID()
    {
          Function ras1 = FW_Utility.unit.entry(entryOf.Public, "makeUUID()");
          Long uuid = null;

          //call java.util.UUID if available
          if (getMostSignificantBits != null && randomUUID != null)
          {
              try
              {
                  uuid = (Long)getMostSignificantBits.invoke(randomUUID.invoke(null, (Object[]) null), (Object[])null);
              }
              catch(Throwable t)
              {
                  uuid = null;
                  if(ras1.isTracing(classOf.Detail))
                      ras1.print("error using java.util.UUID:" + t);
              }
          }

          String str = Long.toHexString(uuid!= null ? uuid.longValue() : System.currentTimeMillis()).toUpperCase();
          return (String)ras1.exitFunction(str);
    }



    /**
     * This method is called to create the ignore case collator object
     * @return Collator
     */
    public static Collator makeIgnoreCaseCollator()
    {
          Function ras1 = FW_Utility.unit.entry(entryOf.Private, "makeIgnoreCaseCollator()");
          Collator retCollator = Collator.getInstance();
          // PRIMARY strength makes the default-locale collator ignore case differences, e.g.
          // "Disk" and "disk" compare as 0.
          retCollator.setStrength(Collator.PRIMARY);
          return (Collator)ras1.exitFunction(retCollator);
     }

    /**
     * Get list of font names available on the system.
     * @return String[]
     *
     */
    public static String[] getFontNames()
    {

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] f = ge.getAvailableFontFamilyNames();
        return f;

    }

    /**
     * Return the of available font styles.
     * @return Pair[]
     *
     */
    public static Pair[] getFontStyles()
    {

        // Returns the shared static array itself, so a caller's changes are seen by every other
        // caller.
        return FONT_STYLE_LIST;

    }

    /**
     * Returns a String array version of the available font styles.
     * @return String[]
     *
     */
    public static String[] getFontStyleMap()
    {

        // Shared array, indexed by the FontStyle constants; callers must not change it.
        return FONT_STYLE_MAP;
    }

    /**
     * Returns a Integer object representing the language id of the current locale.
     * @return Integer
     *
     */
    public static Integer mapLocaleToLangId() {
        // Looks up the current resource locale, e.g. "de_DE", in the nls1.properties mapping,
        // treating an empty locale string as en_US. Any failure is traced and null returned, so
        // callers must handle a null id.
        Function ras1 = FW_Utility.unit.entry(entryOf.Private, "mapLocaleToLangId()");
        Integer langId = null;

        String runtimeLocale = (BundleManager.getCurrentLocale()).toString();
        if(runtimeLocale.trim().length() == 0)
           runtimeLocale = "en_US";
        try {
            PosixMap map = new PosixMap("candle/fw/properties", "nls1.properties");
            langId = new Integer(map.getLanguageId(runtimeLocale));
        }
        catch (Exception ex) {
            if (ras1.isTracing(classOf.Error)) {
                ras1.print("EXCEPTION: Unable to map " + runtimeLocale + " locale to id :" + ex.toString());
            }
        }

        return (Integer)ras1.exitFunction(langId);
    }

    /**
     * Joins hand-wrapped lines and flattens control characters in one pass. A '-' or '=' directly
     * before a newline is removed together with that newline, and each remaining tab, CR or LF
     * becomes a blank. Example: "disk-" + newline + "full" gives "diskfull", while "a-" + CR + LF
     * + "b" gives "a-  b" because the '-' is followed by CR. The input instance is returned when
     * nothing changed, and a null text throws NullPointerException.
     */
    public static String removeControlCharacters(String text)
    {
        boolean textChanged = false;
        int ix;
        int textLen = text.length();
        StringBuffer textSB = new StringBuffer(text);
        for (ix=0; ix<textLen; ix++)
        {
            switch (textSB.charAt(ix))
            {
                case '-':  // possible manual text wrapping: remove the character, and continue checking...
                case '=':
                    if (ix+1 < textLen  &&  textSB.charAt(ix+1) == '\n')
                    {
                        textChanged = true;
                        // Deleting two characters shortens the text by two, and ix-- makes the
                        // loop recheck the character that moved into position ix. So "a-",
                        // newline, "-", newline, "b" collapses to "ab".
                        textSB.replace(ix, ix+1+1, "");
                        textLen -= 2;
                        ix--;
                    }

                    break;

                case '\t':  // make tabs into blanks, tabs are difficult to display in JTextArea
                case '\n':  // may have been manual text wrapping, replace newline with blank
                case '\r':  // may be CR before LF, make it be blank
                    textChanged = true;
                    textSB.setCharAt(ix, ' ');
                    break;
            }
        }

        return( textChanged ? textSB.toString() : text );
    }

 /**
  * Returns the number of bytes of the string in UTF-8.
  */
 public static int getUTF8ByteLength(String s)
 {
     return JR_Utility.getUTF8ByteLength(s);
 }

 /**
  * Returns the value cut to at most maxBytes worth of UTF-8 characters.
  */
 public static String getUTF8MaxString(String value, int maxBytes)
 {
     return JR_Utility.getUTF8MaxString(value, maxBytes);
 }


    /**
     * Return the value string enclosed in single quotes as appropriate.
     *
     * Expressions (empty, #..., $...$, '...', *... without spaces or semicolons,
     * (...)) are returned trimmed but otherwise unchanged. Otherwise a single
     * leading and trailing quote is stripped, and the value is quoted if
     * onlySPECIAL is set or it contains a character other than a letter, digit,
     * decimal separator, '*' or '?'.
     */
    public static String quoteIfNeeded(String value,boolean onlySPECIAL)
    {
        Function ras1 = FW_Utility.unit.entry(entryOf.Public, "quoteIfNeeded(String,boolean)");
        // Examples with onlySPECIAL false: "cpu" stays cpu, "disk full" becomes "'disk full'", and
        // "'abc", with only a leading quote, loses that quote and stays unquoted. With onlySPECIAL
        // true, "cpu" becomes "'cpu'". A lone quote "'" becomes empty and, with onlySPECIAL true,
        // "''". A null value throws NullPointerException.
        String rval = value.trim();
        boolean containsSpecial = false;
        // return if empty, considered an expression
        // return if value starts with the expression pound sign
        // return if contains $...$
        // return if contains '...'
        // return if starts with *, and has no spaces or semicolons
        // return if trailing char is ) and first char is (
        if (rval.length()>0 &&
            !rval.startsWith("#") &&
            !(rval.length()>2  &&  rval.startsWith("$") && rval.endsWith("$")) &&
            !(rval.length()>1  &&  rval.startsWith("'") && rval.endsWith("'")) &&
            !(rval.length()>1  &&  rval.startsWith("*") && (rval.indexOf(' ')==-1 && rval.indexOf(';')==-1)) &&
            !(rval.length()>2  &&  rval.startsWith("(") && rval.endsWith(")")))
       {
          // Strip a single leading or trailing quote
          if (rval.startsWith("'"))
             rval = rval.length()>1 ? rval.substring(1) : "";
          if (rval.length()>1 && rval.endsWith("'"))
             rval = rval.substring(0, rval.length()-1);

          if(onlySPECIAL)
          {
            containsSpecial = true;
          }
          else
          {
            // Quote if any character is not a letter, digit, decimal separator, '*' or '?'
            for (char c : rval.toCharArray())
            {
                // The decimal separator of the default locale counts as plain, so 1.5 stays
                // unquoted where the separator is '.', while 1,5 is quoted there.
                containsSpecial = Character.isLetterOrDigit(c) ||
                    c == decimalSep ||
                    c == '*' ||
                    c == '?' ? false : true;

                if (containsSpecial)
                {
                    break;
                }
            }
          }

          if (containsSpecial)
             rval  = "'" + rval + "'";
       }
       return (String)ras1.exitFunction(rval);
    }

   /**
    * Translates the mask to a regular expression: '?' matches one character, '*' any run, '.' only
    * a literal dot, and every other character is copied as is. The whole source must match, so
    * mask "disk*.lo?" matches "disk01.log" but not "disk01.logs". If the translation is not a
    * valid expression, such as "a(b", the result falls back to exact string equality. A null mask
    * throws NullPointerException; a null source makes the matcher throw, and the equality fallback
    * returns false.
    */
   public static Boolean matchWildCard(String source, String TargetMask)
   {
       Function ras1 = FW_Utility.unit.entry(entryOf.Public, "matchWildCard(String,String)");
      boolean matched = true;
      int x = 0;
      StringBuffer buf = new StringBuffer();
      int len = TargetMask.length();

      for(x=0; x<len; x++)
      {
         char c = TargetMask.charAt(x);
         switch(c)
         {
         case '?':
        	 buf.append(".");
             break;
         case '*':
        	buf.append(".*");
            break;
         case '.':
             buf.append("\\.");
               break;
         default:
             buf.append(c);
         }
      }

      try
      {
    	   Pattern p = Pattern.compile(buf.toString());
    	   Matcher m = p.matcher(source);
    	   matched = m.matches();
      }
      catch(Exception e)
      {
         matched = TargetMask.equals(source);
      }

      return (Boolean)ras1.exitFunction(matched ? Boolean.TRUE : Boolean.FALSE);
   }


   private static final String ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
   /**
    * Letters that may start the id built by makeUUID; any other first character gets a 'Z'.
    */
   private static final String ALPHA_IGNORECASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
   private static final String NUMERIC = "0123456789";
   private static final String SPECIAL = "_";
   private static final String ALPHA_NUMERIC = ALPHA + NUMERIC;
   private static final String ALPHA_NUMERIC_SPECIAL = ALPHA_NUMERIC + SPECIAL;
   /**
    * Characters a tecName prefix may keep in makeUUID; any other becomes '_'.
    */
   private static final String ALPHA_NUMERIC_SPECIAL_IGNORECASE = ALPHA_IGNORECASE + NUMERIC + SPECIAL;

   /**
    * Returns a decoder that reports malformed or unmappable input with a CharacterCodingException
    * instead of substituting characters. An unknown or illegal charset name makes Charset.forName
    * throw.
    */
   public static CharsetDecoder getDecoder(String charset)
   {
	   Charset c = Charset.forName(charset);
	   return c.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
   }

   /**
    * Encoder counterpart with the same REPORT actions and the same exceptions for bad charset
    * names.
    */
   public static CharsetEncoder getEncoder(String charset)
   {
	   Charset c = Charset.forName(charset);
	   return c.newEncoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
   }
   
   /**
    * Loads a class by name without declaring checked exceptions. ClassNotFoundException is wrapped
    * in NoClassDefFoundError with the original as cause, and that error, like any other throwable
    * here, is rethrown unchanged through rethrow.
    */
   static Class classForName(String clazz) 
   { try 
     { try
     	 { return Class.forName(clazz); 
     	 }
     	 catch (ClassNotFoundException e) 
         { throw new NoClassDefFoundError().initCause(e); 
         } 
     } 
     catch (Throwable e)
     {
    	 throw FW_Utility.<RuntimeException>rethrow(e);
     } 
   } 
   
   /**
    * The cast to T is erased at run time, so the throwable is thrown as it is, checked or not,
    * without wrapping. The RuntimeException return type only lets callers write "throw
    * rethrow(e)", so the compiler sees that path end.
    */
   @SuppressWarnings("unchecked") 
   private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
   {
	   throw (T)e;
   }
}
