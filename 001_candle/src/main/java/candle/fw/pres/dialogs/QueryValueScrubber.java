package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.math.BigDecimal;

/**
 * Cleans the values of a query's filter (ExpressionHelper.scrubFormula walks
 * the formula and hands each value to scrubValue). The server keeps the
 * values of scaled number attributes as whole numbers: when loading a query
 * they are scaled for the editor (1234 with scale 2 shows 12.34), when saving
 * they are unscaled back; on save the quotes around a text value are
 * stripped too. Scaling and unscaling exclude each other: turning one on
 * turns the other off.
 */
public class QueryValueScrubber
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("QueryValueScrubber", "candle.fw.pres.dialogs", "1.1");

    private boolean scale = false;
    private boolean unscale = false;
    private boolean quoteStrip = false;

    public QueryValueScrubber() {}

    /** Scale whole number values of scaled attributes to their decimal form. */
    public void doScale(boolean on)
    {
        scale = on;
        if (on) unscale = false;
    }

    /** Unscale decimal values of scaled attributes to the whole numbers the server keeps. */
    public void doUnscale(boolean on)
    {
        unscale = on;
        if (on) scale = false;
    }

    /** Strip the single quotes around values. */
    public void doQuoteStrip(boolean on)
    {
        quoteStrip = on;
    }

    /**
     * Returns the value as the settings want it for the attribute (which
     * may be null: then only the quotes are handled).
     */
    public String scrubValue(Attribute attribute, String value)
    {
        Function work = unit.entry(entryOf.Public, "scrubValue(Attribute,String)");
        if (value == null)
        {
            return (String) work.exitFunction(value);
        }//end if
        String result = value.trim();
        if (quoteStrip && result.length() >= 2 && result.startsWith("'") && result.endsWith("'"))
        {
            result = result.substring(1, result.length() - 1);
        }//end if
        int places = (attribute == null) ? 0 : scaleOf(attribute);
        if ((scale || unscale) && places > 0)
        {
            try
            {
                BigDecimal number = new BigDecimal(result);
                result = scale ? number.movePointLeft(places).toPlainString()
                               : number.movePointRight(places).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
            }catch(NumberFormatException e){
                //
                // Not a number (a symbol such as $NODE$): leave it as it is
                //
                if (work.isTracing(classOf.Detail))
                {
                    work.print("Value not scaled: " + result);
                }//end if
            }//end try/catch
        }//end if
        return (String) work.exitFunction(result);
    }//end scrubValue

    // the decimal places of a number attribute ("-16005" 2), else 0
    private static int scaleOf(Attribute attribute)
    {
        Object type = attribute.getProperty("-16005");
        if (!(type instanceof Number) || ((Number) type).intValue() != 2)
        {
            return 0;
        }//end if
        return attribute.getScale();
    }
}
