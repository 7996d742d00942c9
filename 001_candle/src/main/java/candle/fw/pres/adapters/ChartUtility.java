package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.model.TimeSpanHelper;
import candle.fw.pres.dialogs.TimeSpanTimeColumn;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCChart;
import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.predicates.LessString;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * This class is for general utility methods for charting.
 */

public class ChartUtility {

    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("ChartUtility", "candle.fw.pres.adapters", "1.19"); //$NON-NLS-1$ //$NON-NLS-2$

    protected static Bundle imageBundle = KfwImageBundle.getBundle();

    //
    // Mapping of operator strings to line pattern values
    //
    public static final Map<String, Integer> operatorLinePatterns = new HashMap<String, Integer>();
    static {
        // Each pair of opposite operators shares one line pattern. An operator not listed here
        // returns null from get().
        operatorLinePatterns.put("EQ", 0);
        operatorLinePatterns.put("NE", 0);

        operatorLinePatterns.put("GE", 1);
        operatorLinePatterns.put("LE", 1);

        operatorLinePatterns.put("LT", 5);
        operatorLinePatterns.put("GT", 5);
    }

    /**
     * Remove control characters from a string.
     *
     * @param origString
     * @param replaceUnderscores if true, underscore characters are also replaced by spaces.
     * @return original string minus control characters.
     */
    public static String removeControlCharacters(String origString, boolean replaceUnderscores) {
        String returnString = FW_Utility.removeControlCharacters(origString);
        // Underscores are replaced after control characters are removed, so only the remaining
        // text is affected.
        return replaceUnderscores ? returnString.replace('_', ' ') : returnString;
    }

    /**
     * Returns the table name from the provided column name. For example <code>table.columnName</code> returns
     * <code>table</code>.
     * 
     * @param columnName a fully qualified column name of the form <code>table.columnName</code>
     * @return the table name part of the <code>columnName</code> or <code>columnName</code> if no "." character is found
     *         within the fully qualified name.
     */
    public static String getTableName(String columnName) {

        String tableName = columnName;

        if (null != columnName) {
            int idx = -1;
            // "a.b.c" gives "a"; only the first dot splits. A null argument returns null.
            if ((idx = columnName.indexOf(".")) >= 0) { //$NON-NLS-1$
                tableName = columnName.substring(0, idx);
            }
        }

        return tableName;
    }

    /**
     * Returns the non-table name part (the actual column name) from the provided fully qualified column name. For example, the
     * column name <code>table.columnName</code> returns <code>columnName</code>.
     * 
     * @param fullColumnName a fully qualified column name of the form <code>table.columnName</code>
     * @return the column name part of the <code>fullColumnName</code> or <code>fullColumnName</code> if no "." character is found
     *         within the fully qualified name.
     */
    public static String getColumnName(String fullColumnName) {
        String columnName = fullColumnName;

        if (null != fullColumnName) {
            int idx = -1;
            // "a.b.c" gives "b.c", since everything after the first dot is kept. "a." gives an
            // empty string.
            if ((idx = fullColumnName.indexOf(".")) >= 0) { //$NON-NLS-1$
                columnName = fullColumnName.substring(idx + 1, fullColumnName.length());
            }
        }

        return columnName;
    }

    /**
     * Translate a data value to a double that can be used in a chart.
     * @param dataValue the data to be converted into a Double value.
     * @param attr the Attribute object associated with the data.
     * @param pBased
     * @return the Double corresponding to the data value, or null if no conversion is possible.
     */
    public static Double getDoubleValue(Object dataValue, Attribute attr, MutablePBased pBased) {
        Double doubleVal = null;

        Function f = unit.entry(entryOf.Public, "getDoubleValue(Object,Attribute,MutablePBased)"); //$NON-NLS-1$

        String strVal = null;

        // attr must not be null; it is dereferenced before any check.
        Number attrType = (Number)attr.getProperty("-16005"); //$NON-NLS-1$

        if (f.isTracing(classOf.Detail)) {
            String attrName = (String)attr.getProperty("-1022"); //$NON-NLS-1$

            f.print("----------------------------------"); //$NON-NLS-1$
            f.print("Attribute Name = " + attrName); //$NON-NLS-1$
            f.print("Attribute Type = " + attrType); //$NON-NLS-1$
            f.print("value = " + dataValue); //$NON-NLS-1$
        }

        PropertySet semtypeProps = (PropertySet)attr.getProperty("-16016A"); //$NON-NLS-1$

        //
        // FIRST - try formatting through the semantic type.
        //
        if (semtypeProps != null) {
            String type = (String)semtypeProps.getProperty("TYPE"); //$NON-NLS-1$
            if (type != null) {
                String strDoubleVal = null;
                if (f.isTracing(classOf.Detail)) {
                    f.print("Trying to format as a String using semantic type: " + type); //$NON-NLS-1$
                }

                try {
                    // The semantic type path runs first. Its result wins whenever it yields a
                    // number.
                    strDoubleVal = attr.format(dataValue, true, pBased);
                    if (strDoubleVal != null) {
                        if (f.isTracing(classOf.Detail)) {
                            f.print("Scanning Double from formatted value: " + strDoubleVal); //$NON-NLS-1$
                        }

                        try {
                            Scanner scanner = new Scanner(strDoubleVal);
                            // Scanner parses with the default locale, so this accepts
                            // locale-specific number forms that Double.valueOf in the fallback
                            // would not.
                            doubleVal = Double.valueOf(scanner.nextDouble());

                            // The formatted text must hold exactly one number. Any trailing token,
                            // such as a unit, rejects the semantic-type result and falls through
                            // to formatNumber().
                            if (scanner.hasNext()) {
                                throw new NumberFormatException("Formatted value has unexpected extra data"); //$NON-NLS-1$
                            }

                            if (f.isTracing(classOf.Detail)) {
                                f.print("Double value scanned from formatted value: " + doubleVal); //$NON-NLS-1$
                            }
                        } catch (Exception e1) {
                            if (f.isTracing(classOf.Detail)) {
                                f.print("Scan of formatted value failed, exception: " + e1); //$NON-NLS-1$
                            }
                            doubleVal = null;
                        }
                    }
                } catch (Exception ex) {
                    if (f.isTracing(classOf.Error)) {
                        f.print("EXCEPTION: Semantic type failed to format number as a string: " + ex.toString()); //$NON-NLS-1$
                    }
                }
            }
        }

        if (f.isTracing(classOf.Detail)) {
            f.print("Result after semantic type processing step: " + doubleVal); //$NON-NLS-1$
        }

        // Fall back to formatNumber() when the semantic type produced no value
        if (doubleVal == null) {
            if (f.isTracing(classOf.Detail)) {
                f.print("Trying to format as a String using formatNumber()"); //$NON-NLS-1$
            }

            try {
                // A null or non-numeric string makes Double.valueOf throw inside this try. The
                // method then returns null instead of propagating.
                strVal = attr.formatNumber(dataValue, false, false, false);
                doubleVal = Double.valueOf(strVal);
                if (f.isTracing(classOf.Detail)) {
                    f.print("Double value converted from formatted value: " + doubleVal); //$NON-NLS-1$
                }
            } catch (Exception ex) {
                if (f.isTracing(classOf.Error)) {
                    f.print("EXCEPTION: Failed to format number as a string: " + ex.toString()); //$NON-NLS-1$
                }
            }
        }

        return (Double)f.exitFunction(doubleVal);
    }

    /**
     * Sort a list. This call mutates the original list argument as part of the sorting process. The original list will
     * contain the sorted elements upon return. A comparator may be supplied to specify the ordering in which the list
     * elements should be sorted. If the comparator is null, a default comparator is used, and LessString::operator ( )
     * is used to sort the list elements.
     * 
     * @param list A Sequence to be sorted. The list argument will contain the sorted elements upon return.
     * @param comparator An object which implements the method operator ( ) which can be used to compare the list
     *     elements. If this argument is null, a default comparator object is used.
     */
    public static void sortList(Sequence list, BinaryPredicate comparator) {
        // A null comparator falls back to LessString, which expects the elements to be strings.
        if (null == comparator) {
            comparator = new LessString();
        }

        // The flag passed with the comparator lets equal elements be kept rather than collapsed,
        // so the list keeps its size after sorting.
        OrderedSet orderedSet = new OrderedSet(comparator, true);
        Enumeration e;

        // Copy the list contents into an empty ordered set, using the comparator
        e = list.elements();
        while (e.hasMoreElements()) {
            orderedSet.add(e.nextElement());
        }

        // The list is cleared only after every element has been copied into the set; clearing
        // first would lose the contents.
        list.clear();
        e = orderedSet.elements();
        while (e.hasMoreElements()) {
            list.pushBack(e.nextElement());
        }

    }

    /**
     * This function returns the position within a PBasedTable of the column that corresponds to a column name. The
     * position is zero-indexed. If the PBasedTable does not contain the column, -1 is returned.
     */
    public static int findColumnIndex(PBasedTable table, String name) {
        int columnPosition = -1; // invalid position

        // A null table, a null name or an empty name returns -1 without scanning.
        if (table != null && name != null && name.length() > 0) {
            Sequence columns = table.getColumns();
            if (columns != null) {
                int columnCount = columns.size();
                if (name.startsWith("#")) { //$NON-NLS-1$
                    boolean isDefaultColumn = false;
                    // The default column attribute is matched by item name rather than by the "#"
                    // form.
                    if (name.equals(RequestHelper.getDefaultColumnAttribute())) {
                        isDefaultColumn = true;
                    }

                    StringBuffer attrNameFormat = new StringBuffer();
                    for (int i = 0; i < columnCount; ++i) {

                        // Entries that are not Attribute are skipped but still counted, so the
                        // result is the position within table.getColumns(). The first match wins.
                        Object o = columns.at(i);
                        if (o instanceof Attribute) {
                            Attribute attr = (Attribute)o;
                            String attrName = (String)attr.getProperty("-16003"); //$NON-NLS-1$
                            if (isDefaultColumn) {
                                // Determine if this is the default column
                                if (RequestHelper.getDefaultColumnItem().equals(attrName)) {
                                    columnPosition = i;
                                    break;
                                }
                            } else {
                                attrNameFormat.delete(0, attrNameFormat.length());
                                // Names starting with "#" are compared against "#" + property
                                // -16002 + "." + property -16003, rebuilt per column in one reused
                                // buffer.
                                attrNameFormat.append("#").append((String)attr.getProperty("-16002")).append(".").append(attrName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

                                if (name.equals(attrNameFormat.toString())) {
                                    columnPosition = i;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < columnCount; ++i) {

                        Object o = columns.at(i);
                        if (o instanceof Attribute) {
                            Attribute attr = (Attribute)o;
                            // Check for unsummarized column name
                            String attrName = (String)attr.getProperty("-1022"); //$NON-NLS-1$
                            if (attrName != null && attrName.equals(name)) {
                                columnPosition = i;
                                break;
                            }

                            // If summarized, try again with the summary-prefixed name
                            if (attr.isSummarized()) {
                                String summaryType = (String)attr.getProperty("-16053"); //$NON-NLS-1$

                                // A summarized column stores its name prefixed by the summary type
                                // and an underscore. For example, summary type "AVG" and name
                                // "CPU" match "AVG_CPU".
                                if (summaryType != null && summaryType.length() > 0
                                    && (summaryType + "_" + name).equals((String)attr.getProperty("-1022"))) { //$NON-NLS-1$ //$NON-NLS-2$
                                    columnPosition = i;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return columnPosition;
    }

    public static final boolean isHoleValue(double value) {
        // Comparison is exact equality against two fixed values. isHoleAlias matches only the
        // second, so Double.MAX_VALUE is a hole but not an alias.
        return value == Double.MAX_VALUE || value == -2.1474836E07;
    }

    public static final boolean isHoleAlias(double value) {
        return value == -2.1474836E07;
    }

    /**
     * This function returns the Attribute object corresponding to a column name. If the PBasedTable does not contain
     * the column, null is returned.
     */
    public static Attribute getAttribute(PBasedTable table, String name) {
        Attribute attribute = null; // invalid, not found

        // A null table, a null name or an empty name returns null without scanning.
        if (table != null && name != null && name.length() > 0) {
            Sequence columns = table.getColumns();
            int columnCount = columns != null ? columns.size() : 0;
            for (int i = 0; i < columnCount; ++i) {

                Object o = columns.at(i);
                if (o instanceof Attribute) {
                    Attribute attr = (Attribute)o;

                    // Check for unsummarized column name
                    String attrName = (String)attr.getProperty("-1022"); //$NON-NLS-1$
                    if (attrName != null && attrName.equals(name)) {
                        attribute = attr;
                        break;
                    }

                    // If summarized, try again with the summary-prefixed name
                    if (attr.isSummarized()) {
                        String summaryType = (String)attr.getProperty("-16053"); //$NON-NLS-1$

                        if (summaryType != null && summaryType.length() > 0
                            && (summaryType + "_" + name).equals((String)attr.getProperty("-1022"))) { //$NON-NLS-1$ //$NON-NLS-2$
                            attribute = attr;
                            break;
                        }
                    }

                }
            }
        }

        return attribute;
    }

    /**
     * This function examines data set information returned by ITM to calculate the absolute index of the object in the
     * array of objects.
     * 
     * @param pBased the object in question.
     * @param pBasedTable the DataSet that was derived from this Table object.
     * @return the absolute object index, or -1
     */
    public static int getModelIndex(PBased pBased, PBasedTable pBasedTable) {
        int modelIndex = -1;
        if (pBased != null && pBasedTable != null) {
            if (pBasedTable.getRowCount() > 0) {
                Object o = pBased.getProperty("-1020"); //$NON-NLS-1$
                if (o != null && o instanceof Number) {
                    int rowNum = ((Number)o).intValue();
                    // Row numbers count down from Integer.MAX_VALUE, and Integer.MAX_VALUE is the
                    // last row. For example, with 10 rows, rowNum Integer.MAX_VALUE gives 9 and
                    // rowNum Integer.MAX_VALUE - 9 gives 0. The result is not clamped: a rowNum
                    // below Integer.MAX_VALUE - (rowCount - 1) gives a negative index other than
                    // -1.
                    modelIndex = pBasedTable.getRowCount() - 1 - (Integer.MAX_VALUE - rowNum);
                }
            }
        }
        return modelIndex;
    }

    /**
     * Initialize an array of color elements.
     * @param colorStringArr an array of Strings, where each String describes a color.
     * @return an array containing color objects corresponding to the input Strings.
     */
    public static Array initColorArray(String[] colorStringArr) {
        Array colorArr = null;
        if (colorStringArr != null) {
            int size = colorStringArr.length;
            // Output positions match input positions, so color i belongs to string i. A null array
            // returns null.
            colorArr = new Array(size);
            for (int i = 0; i < size; ++i) {
                colorArr.put(i, Colors.parseColor(colorStringArr[i]));
            }
        }
        return colorArr;
    }

    /**
     * These weights are shared by getLuminance and getShadingColor, so the shading shift stays
     * proportional to the luminance measure.
     */
    static final double RED_LUMINANCE_COEFFICIENT = 0.299;

    static final double GREEN_LUMINANCE_COEFFICIENT = 0.587;

    static final double BLUE_LUMINANCE_COEFFICIENT = 0.114;

    /**
     * Get the luminance for the provided color as an int between 0 (pitch black) and 255 (pure white). If the color
     * argument is null, -1 is returned.
     */
    public static int getLuminance(Color theColor) {
        int luminance = -1;

        if (theColor != null) {
            // The weights sum to 1.0 and the cast truncates. Pure red (255, 0, 0) gives 76.
            luminance = (int)(RED_LUMINANCE_COEFFICIENT * theColor.getRed() + GREEN_LUMINANCE_COEFFICIENT * theColor.getGreen() + BLUE_LUMINANCE_COEFFICIENT * theColor.getBlue());
        }

        return luminance;
    }

    /**
     * Get the pen shading Color for the provided color argument.
     */
    public static Color getShadingColor(Color theColor) {
        // 80 makes most colors darker than the goal get lightened and the rest get darkened.
        return getShadingColor(theColor, 80); // 80 is luminance in range 0-255 (totally black == 0, totally white == 255)
    }

    /**
     * Get the pen shading Color for the provided pen argument. The goalLuminance argument determines the goal
     * luminance level and must lie strictly between 0 and 255, otherwise null is returned. Colors darker than the goal
     * are lightened, other colors are darkened, so that the returned Color contrasts with the original color.
     */
    public static Color getShadingColor(Color pen, int goalLuminance) {

        Color shadingColor = null;

        // The goal must be strictly between 0 and 255. Otherwise, or for a null pen, null is
        // returned.
        if (pen != null && goalLuminance > 0 && goalLuminance < 255) {
            int pL = getLuminance(pen);
            // The shift is proportional to each channel's weight. Colors darker than the goal are
            // pushed up by (255 - luminance). Others are pushed down by the goal itself. Black
            // with goal 80 becomes (76, 150, 29). White becomes (231, 208, 246).
            int Ldiff = pL < goalLuminance ? (255 - pL) : -goalLuminance;

            int red = (int)Math.round(RED_LUMINANCE_COEFFICIENT * Ldiff + pen.getRed());
            // Clamping is required because java.awt.Color rejects components outside 0..255 with
            // IllegalArgumentException.
            red = red < 0 ? 0 : red;
            red = red > 255 ? 255 : red;

            int green = (int)Math.round(GREEN_LUMINANCE_COEFFICIENT * Ldiff + pen.getGreen());
            green = green < 0 ? 0 : green;
            green = green > 255 ? 255 : green;

            int blue = (int)Math.round(BLUE_LUMINANCE_COEFFICIENT * Ldiff + pen.getBlue());
            blue = blue < 0 ? 0 : blue;
            blue = blue > 255 ? 255 : blue;

            // The pen's alpha is carried over unchanged; only red, green and blue are shifted.
            shadingColor = new Color(red, green, blue, pen.getAlpha());
        }

        return shadingColor;
    }

    /**
     * Get the available colors remaining from the <code>colors</code> parameter when the <code>excludedColors</code>
     * parameter is censored. If all colors are excluded, a copy of the original <code>colors</code> is returned to
     * prevent the return of a null or empty <code>Array</code>.
     */
    public static Array getAvailableColors(Array colors, String[] attrs, Array excludedColors) {
        Array availColors = null;

        if (colors != null && colors.size() > 0 && attrs != null && attrs.length > 0 && excludedColors != null && excludedColors.size() > 0) {

            availColors = new Array();
            // for each attribute, keep its color unless it is in the excluded list
            for (int i = 0; i < attrs.length; ++i) {
                boolean found = false;
                // colors must hold at least attrs.length entries, because colors are paired with
                // attributes by index.
                Color attrColor = (Color)colors.at(i);
                for (int n = 0; n < excludedColors.size(); ++n) {
                    // Exclusion uses Color.equals, so colors that differ only in alpha are not
                    // excluded.
                    if (attrColor.equals(excludedColors.at(n))) {
                        found = true;
                        break;
                    }
                }
                if (found == false) {
                    availColors.add(attrColor);
                }
            }
        }

        // This fallback also covers the cases where the arguments fail the checks above and where
        // every color is excluded. It then returns all of colors, not just the first attrs.length
        // entries.
        if (availColors == null || availColors.size() == 0) {
            availColors = (Array)colors.clone();
        }

        return availColors;
    }

    /**
     * Calculate the difference between dates in days.
     */
    public static int diffInDays(Calendar start, Calendar end) {
        if (null == start || null == end) {
            throw new NullPointerException("start or end date can't be null"); //$NON-NLS-1$
        }

        // Each instant is moved by its own zone offset at that instant, so the difference follows
        // local wall-clock time, including any daylight saving shift.
        long startTime = (start.getTimeInMillis() + start.getTimeZone().getOffset(start.getTimeInMillis()));
        long endTime = (end.getTimeInMillis() + end.getTimeZone().getOffset(end.getTimeInMillis()));
        // 86400000 is milliseconds per day. Division truncates, so 47 hours apart gives 1. The
        // order of start and end does not matter because the larger minus the smaller is always
        // taken.
        return (Long.valueOf((Math.max(startTime, endTime) - Math.min(startTime, endTime)) / 86400000L)).intValue(); // milliseconds per day
    }

    /**
     * Get the data view name associated with a specific attribute.
     */
    public static String getDataViewName(final String attrName, final JCChart chart) {
        String viewName = null;
        final int index = ChartUtility.findAttribute(attrName, chart);
        if (index >= 0) {
            // Series indexes on data view 0 are assumed to line up with the attribute list
            // positions returned by findAttribute.
            String label = chart.getDataView(0).getSeries(index).getLabel();

            // Create string in format:  <html><u>label</u></html>.
            // For a multi-instance legend, only the part after the separator is used.
            final int i = label != null ? label.indexOf(ChartConstants.ATTR_SEPARATOR) : -1;
            // The label is trimmed only for a multi-instance legend, and only when the separator
            // is neither the first nor the last character. For example, "inst" + separator + "CPU"
            // becomes "CPU".
            if (chart.getLegend().getLegendPopulator() instanceof JCMultInstLegend && 0 < i && i + 1 < label.length()) {
                label = label.substring(i + 1, label.length());
            }

            final StringBuffer sb = new StringBuffer("<html><u>"); //$NON-NLS-1$
            // The attribute name stands in when the series has no label.
            sb.append(label != null ? label : attrName).append("</u></html>"); //$NON-NLS-1$
            viewName = sb.toString();
        }

        return viewName;
    }

    /**
     * Get the time columns for a dataset which contain historical timestamps.
     */
    public static Sequence getTimeSpanTimeColumns(PBasedTable pBasedTable) {
        Sequence timeColumns = null;
        if (pBasedTable != null) {
            boolean isHistorical = ((Boolean)pBasedTable.getProperty("-2503", Boolean.FALSE)).booleanValue(); //$NON-NLS-1$
            if (isHistorical) {
                // The default column entry is always the first element for historical tables.
                if (null == timeColumns) {
                    timeColumns = new Array();
                }

                timeColumns.add(new TimeSpanTimeColumn(ChartConstants.bundle.getString("KFW0129"), //$NON-NLS-1$
                    RequestHelper.getDefaultColumnAttribute()));
            }

            // Look for historical timestamps in columns
            Sequence columns = pBasedTable.getColumns();
            int numCols = columns != null ? columns.size(): 0; 
            for (int i = 0; i < numCols; ++i) {
                Object o = columns.at(i);
                if (o instanceof Attribute) {
                    Attribute attr = (Attribute)o;
                    if (attr.isHistoricalTimestamp()
                        || (isHistorical && attr.isTimeColumn()
                            && !((Boolean)attr.getProperty("-16021", Boolean.FALSE)).booleanValue())) { //$NON-NLS-1$
                        final String name = (String)attr.getProperty("-16009"); //$NON-NLS-1$
                        final TimeSpanTimeColumn column = new TimeSpanTimeColumn(name != null ? name : (String)attr.getProperty("-1022"), //$NON-NLS-1$
                            (String)attr.getProperty("-1020")); //$NON-NLS-1$

                        if (null == timeColumns) {
                            timeColumns = new Array();
                        }

                        // Duplicates are suppressed through contains(). The result stays null when
                        // the table is not historical and no column qualifies.
                        if (!timeColumns.contains(column)) {
                            timeColumns.add(column);
                        }
                    }
                }
            }
        }

        return timeColumns;
    }

    /**
     * Find the series corresponding to the specified attribute name.
     */
    public static int findAttribute(final String attrName, final JCChart chart) {
        int index = -1;
        if (attrName != null && chart != null && chart.getNumData() > 0) {
            // Find index corresponding to specified attribute.
            final ChartDataView dv = chart.getDataView(0);
            // Only data view 0 is searched. A data source that is not a JCIChartDataModel always
            // yields -1.
            final JCIChartDataModel model = dv.getDataSource() instanceof JCIChartDataModel ? (JCIChartDataModel)dv.getDataSource() : null;
            final Vector attrList = model != null ? model.getAttributeList() : null;
            final int size = attrList != null ? attrList.size(): 0;

            for (int i = 0; i < size; i++) {
                final Attribute attr = (Attribute)attrList.elementAt(i);
                if (attrName.equals((String)attr.getProperty("-1020"))) { //$NON-NLS-1$
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * This function determines if the provided PBasedTable represents historical data.
     */
    public static boolean isHistorical(PBasedTable pBasedTable) {
        boolean isHistorical = false;

        if (pBasedTable != null) {
            Boolean historical = (Boolean)pBasedTable.getProperty("-2503"); //$NON-NLS-1$
            if (historical != null) {
                isHistorical = historical.booleanValue();
            }

            // The table property takes precedence. Columns are scanned only when it is missing or
            // false, and only historical timestamps count here, not plain time columns.
            if (!isHistorical) {
                // Look for historical timestamps in columns
                int numCols = pBasedTable.getColumnCount();
                for (int i = 0; i < numCols; ++i) {
                    Object o = pBasedTable.getColumn(i);
                    if (o instanceof Attribute) {
                        Attribute a = (Attribute)o;
                        if (a.isHistoricalTimestamp()) {
                            isHistorical = true;
                            break; // found a time column
                        }
                    }
                }
            }
        }

        return isHistorical;
    }

    /**
     * This class is used for listening and reacting to changes in the duration dialog components.
     */
    public static class DurationChangeListener extends AbstractAction implements PropertyChangeListener {

        /**
         * Create a duration change listener.
         * 
         * @param slider the slider.
         * @param hoursTextField the text Field for getting hours.
         * @param minutesTextField the text field for getting minutes.
         */
        public DurationChangeListener(JSlider slider, JFormattedTextField hoursTextField, JFormattedTextField minutesTextField) {
            super();

            if (null == slider) {
                throw new NullPointerException("slider can't be null"); //$NON-NLS-1$
            }

            if (null == hoursTextField) {
                throw new NullPointerException("hoursTextField can't be null"); //$NON-NLS-1$
            }

            if (null == minutesTextField) {
                throw new NullPointerException("minutesTextField can't be null"); //$NON-NLS-1$
            }

            this.slider = slider;
            this.hoursTextField = hoursTextField;
            this.minutesTextField = minutesTextField;
        }

        /*
         * (non-Javadoc)
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent event) {
            if (null != event) {
                String property = event.getPropertyName();
                // Only "value" changes are handled; other property changes are ignored.
                if (property.equals("value")) { //$NON-NLS-1$
                    Component source = (Component)event.getSource();
                    int hours = 0;
                    int minutes = 0;
                    Number newValue = (Number)event.getNewValue();

                    if (source == this.hoursTextField) {
                        // Text in the other field that is not a number is treated as 0.
                        String text = this.minutesTextField.getText();
                        try {
                            minutes = text != null ? Integer.parseInt(text) : 0;
                        } catch (NumberFormatException nfEx) {
                            minutes = 0;
                        }

                        hours = newValue != null ? newValue.intValue() * 60 : 0;
                        // After this line both hours and minutes hold the total duration in
                        // minutes, so the clamping below can use minutes % 60 for the minutes
                        // field and hours / 60 for the hours field. For example, 1 hour plus 35
                        // minutes gives 95, shown as "1" and "35".
                        hours = minutes += hours;
                        if (minutes > this.slider.getMaximum()) {
                            Toolkit.getDefaultToolkit().beep();
                            hours = minutes = this.slider.getMaximum();
                            // TimeSpanHelper.DURATION_INTEGERS must have an entry for every index
                            // up to both 59 and the slider maximum divided by 60.
                            this.minutesTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes % 60].toString());
                            this.hoursTextField.setText(TimeSpanHelper.DURATION_INTEGERS[hours / 60].toString());
                        }
                        // Values below the slider minimum are raised to the minimum and both
                        // fields are rewritten to match.
                        if (minutes < this.slider.getMinimum()) {
                            Toolkit.getDefaultToolkit().beep();
                            hours = minutes = this.slider.getMinimum();
                            this.minutesTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes % 60].toString());
                            this.hoursTextField.setText(TimeSpanHelper.DURATION_INTEGERS[hours / 60].toString());
                        }

                        this.slider.setValue(minutes);
                    } else if (source == this.minutesTextField) {
                        String text = this.hoursTextField.getText();
                        try {
                            hours = text != null ? Integer.parseInt(text) * 60 : 0;
                        } catch (NumberFormatException nfEx) {
                            hours = 0;
                        }

                        minutes = newValue != null ? newValue.intValue() : 0;
                        // As in the hours branch, both variables now hold the total in minutes.
                        // The slider value is always total minutes, not hours.
                        minutes = hours += minutes;
                        // Unlike the hours branch, clamping from the minutes field does not beep.
                        if (minutes > this.slider.getMaximum()) {
                            hours = minutes = this.slider.getMaximum();
                            this.minutesTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes % 60].toString());
                            this.hoursTextField.setText(TimeSpanHelper.DURATION_INTEGERS[hours / 60].toString());
                        }
                        if (minutes < this.slider.getMinimum()) {
                            hours = minutes = this.slider.getMinimum();
                            this.minutesTextField.setText(TimeSpanHelper.DURATION_INTEGERS[minutes % 60].toString());
                            this.hoursTextField.setText(TimeSpanHelper.DURATION_INTEGERS[hours / 60].toString());
                        }

                        this.slider.setValue(minutes);
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent event) {
            Component source = (Component)event.getSource();

            if (source == this.hoursTextField) {
                String text = this.hoursTextField.getText();
                // An invalid edit beeps and is not committed, so the field keeps its last
                // committed value.
                if (!this.hoursTextField.isEditValid()) {
                    Toolkit.getDefaultToolkit().beep();
                    if (text != null) {
                        this.hoursTextField.setText(text);
                    }
                } else {
                    try {
                        // A ParseException here is ignored; the field then keeps its previous
                        // value.
                        this.hoursTextField.commitEdit();
                    } catch (ParseException pEx) {
                    }
                }
            } else if (source == this.minutesTextField) {
                String text = this.minutesTextField.getText();

                String hoursText = this.hoursTextField.getText();

                // With the hours field at "24", any non-zero minute entry is replaced by "0", and
                // the minutes edit is not committed.
                if (hoursText != null && hoursText.equals("24")) { //$NON-NLS-1$
                    if (text != null && !text.equals("0")) { //$NON-NLS-1$
                        Toolkit.getDefaultToolkit().beep();
                        this.minutesTextField.setText("0"); //$NON-NLS-1$
                    }
                } else {
                    if (!this.minutesTextField.isEditValid()) {
                        Toolkit.getDefaultToolkit().beep();
                        if (text != null) {
                            this.minutesTextField.setText(text);
                        }
                    } else {
                        try {
                            this.minutesTextField.commitEdit();
                        } catch (ParseException pEx) {
                        }
                    }
                }
            }
        }

        /**
         * Perform tasks to set this object up for garbage collection.
         */
        public void cleanup() {
            // This drops the references to the components. The listener must not receive events
            // afterwards.
            this.slider = null;
            this.hoursTextField = null;
            this.minutesTextField = null;
        }

        private JSlider slider = null;

        private JFormattedTextField hoursTextField = null;

        private JFormattedTextField minutesTextField = null;
    }

    public static class ColorComboBoxUI extends BasicComboBoxUI {
        /**
         * Paints the currently selected item through the combo box renderer. The item is rendered as selected only
         * when the combo box has focus and its popup is not visible.
         */
        @Override
        public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
            ListCellRenderer renderer = comboBox.getRenderer();
            Component c;

            if (hasFocus && !isPopupVisible(comboBox)) {
                // Index -1 renders the combo box's own display area rather than a popup row. The
                // selected look is used only while focused with the popup closed.
                c = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, true, false);
            } else {
                c = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, false, false);
            }
            currentValuePane.paintComponent(g, c, comboBox, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * This class is for creating an object for displaying color in a data model.
     */
    public static class ColorCellRenderer extends JLabel implements ListCellRenderer {

        /**
         * Set sizing for color label.
         */
        public ColorCellRenderer() {
            // set prefered size
            setPreferredSize(new Dimension(60, 18));
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The label is reused for every cell, so a non-String value keeps whatever the
            // previous cell set.
            if (value instanceof String) {
                Color newValue = Colors.parseColor((String)value);
                setBackground(newValue);
                setOpaque(true);
                setText(" ");

                if (isSelected || cellHasFocus) {
                    // This changes the list's own selection background to the cell's color, as a
                    // side effect on the list.
                    list.setSelectionBackground(newValue);
                }
            }

            return this;
        }
    }

    /**
     * This class represents an image cell renderer.
     */
    public static class ImageCellRenderer extends JLabel implements ListCellRenderer {

        ImageIcon[] imageIcons = null;

        String[] tooltips = null;

        public ImageCellRenderer(String[] imageIds, String[] tooltips) {
            super();

            if (tooltips != null) {
                // The tooltips array is kept by reference, and indexes match imageIds.
                this.tooltips = tooltips;
            }

            if (imageIds != null) {
                int size = imageIds.length;
                if (size > 0) {
                    imageIcons = new ImageIcon[size];
                    for (int i = 0; i < size; ++i) {
                        // Icons come from imageBundle, so each id must name an image in that
                        // bundle.
                        imageIcons[i] = new ImageIcon(imageBundle.getImage(imageIds[i]));
                    }
                }
            }

            // set alignment
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);

            // set prefered size
            setPreferredSize(new Dimension(60, 18));
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value instanceof Number) {
                int iconChoice = ((Number)value).intValue();

                // An out-of-range or null choice leaves the icon and tooltip of the previously
                // rendered cell, because the label is shared.
                if (imageIcons != null && 0 <= iconChoice && iconChoice < imageIcons.length && imageIcons[iconChoice] != null) {
                    this.setIcon(imageIcons[iconChoice]);
                }

                if (tooltips != null && 0 <= iconChoice && iconChoice < tooltips.length && tooltips[iconChoice] != null) {
                    setToolTipText(tooltips[iconChoice]);
                }
            }

            return this;
        }
    }
}
