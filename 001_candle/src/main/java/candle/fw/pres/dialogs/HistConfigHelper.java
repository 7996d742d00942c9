package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.PBased;
import candle.fw.util.HistConfigParseException;
import candle.fw.util.parsers.histparser.HistFormulaParser;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.AffinityException;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Helpers of the historical configuration panels. A collection filter is kept
 * by the server in its compact syntax, e.g. "((( CPU > 50 AND NAME = 'x' ) OR
 * ( SCAN(USER,'adm') = 1 )))", and edited in the expanded syntax of a
 * situation formula, e.g. "*IF *VALUE NT_Process.CPU *GT 50 *AND ...":
 * HistFormulaParser expands, getCompactSyntax compacts. An attribute group's
 * affinity is the affinity of its attributes; a filter or a distribution
 * needs the highest version among the attributes or systems involved.
 */
public final class HistConfigHelper
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("HistConfigHelper", "candle.fw.pres.dialogs", "1.1");

    private static final String[] SIT_OPS = { "*EQ", "*NE", "*GT", "*LE", "*LT", "*GE" };
    private static final String[] SQL_OPS = { "=", "<>", ">", "<=", "<", ">=" };

    private HistConfigHelper()
    {
    }

    /**
     * Returns the display name of an attribute group item ("-16002"), its
     * table name ("-16816") qualified by its product when the group belongs to
     * another product than the one shown (by the application to product map);
     * null when the item has no display name.
     */
    public static String getDisplayName(PBased item, String productName, Hashtable appToProd)
    {
        Object name = item.getProperty("-16002");
        if (!(name instanceof String))
            return null;
        Object product = (appToProd == null) ? null : appToProd.get(item.getProperty("-16816", ""));
        if (product != null && productName != null && !product.equals(productName))
            return product + ": " + name;
        return (String) name;
    }

    /**
     * Returns the affinity text of an attribute group.
     * @throws IllegalArgumentException when the group has no attributes
     */
    public static String getAffinity(String tableName)
    {
        Function function = unit.entry(entryOf.Public, "getAffinity(String)");
        Array attributes = Attribute.getAttributesInGroup(null, null, tableName, null);
        if (attributes.isEmpty())
            throw new IllegalArgumentException("No attributes in group " + tableName);
        return (String) function.exitFunction(((Attribute) attributes.at(0)).getProperty("-16004"));
    }

    /** Returns the filter of a table in the expanded syntax; "" for no filter. */
    public static String getExpandedSyntax(String tableName, String compactFormula)
        throws HistConfigParseException
    {
        if (compactFormula == null || compactFormula.trim().length() == 0)
            return "";
        return HistFormulaParser.parse(compactFormula, tableName);
    }

    /**
     * Returns the filter formula of a situation in the compact syntax; "" for
     * no formula. Conditions joined by *AND form a group, groups are joined by
     * *OR; parentheses and *IF are dropped.
     * @throws HistConfigParseException when a condition can not be compacted
     */
    public static String getCompactSyntax(String situationName, String formula)
        throws HistConfigParseException
    {
        Function function = unit.entry(entryOf.Public, "getCompactSyntax(String,String)");
        if (formula == null || formula.trim().length() == 0)
            return (String) function.exitFunction("");
        Array tokens = tokens(columnNames(formula));
        StringBuffer sb = new StringBuffer("((( ");
        int i = 0;
        while (i < tokens.size()) {
            String token = (String) tokens.at(i++);
            if (token.equals("*AND") || token.equals("*OR")) {
                sb.append(token.equals("*AND") ? " AND " : " ) OR ( ");
                continue;
            }
            if (!token.equals("*VALUE") && !token.equals("*STR") && !token.equals("*SCAN"))
                throw parseError(situationName, formula, token);
            if (i + 3 > tokens.size())
                throw parseError(situationName, formula, token);
            String column = (String) tokens.at(i++);
            column = column.substring(column.indexOf('.') + 1);
            String sitOp = (String) tokens.at(i++);
            String value = (String) tokens.at(i++);
            if (sitOp.equals("*IN")) {
                // *VALUE column *IN ('a','b'): one equal test per value
                StringTokenizer values = new StringTokenizer(value, ",");
                sb.append("( ");
                while (values.hasMoreTokens())
                    sb.append(column).append(" = ").append(values.nextToken())
                      .append(values.hasMoreTokens() ? " OR " : " )");
                continue;
            }
            String op = sqlOperator(situationName, formula, sitOp);
            if (token.equals("*VALUE")) {
                sb.append(column).append(' ').append(op).append(' ').append(value);
            } else if (token.equals("*SCAN")) {
                sb.append("SCAN(").append(column).append(',').append(value)
                  .append(") = ").append(op.equals("=") ? "1" : "0");
            } else {
                // *STR column op start,value: the start is one-based
                int comma = value.indexOf(',');
                String text = value.substring(comma + 1);
                int start;
                try {
                    start = Integer.parseInt(value.substring(0, comma)) - 1;
                } catch (RuntimeException e) {
                    throw parseError(situationName, formula, value);
                }
                int length = text.length() - (text.startsWith("'") ? 2 : 0);
                sb.append("SUBSTR(").append(column).append(',').append(start).append(',')
                  .append(length).append(") ").append(op).append(' ').append(text);
            }
        }
        sb.append(" )))");
        if (function.isTracing(classOf.Detail))
            function.print("compact formula: " + sb);
        return (String) function.exitFunction(sb.toString());
    }

    /**
     * Returns the affinity a filter needs: the group's affinity, raised to the
     * highest version among the attributes the formula names.
     */
    public static Affinity getFilterAffinity(String formula, String tableName)
    {
        Function function = unit.entry(entryOf.Public, "getFilterAffinity(String,String)");
        Affinity result = null;
        try {
            result = new Affinity(getAffinity(tableName));
            if (formula != null) {
                String prefix = tableName + ".";
                Array attributes = Attribute.getAttributesInGroup(null, null, tableName, null);
                for (Enumeration e = tokens(columnNames(formula)).elements(); e.hasMoreElements();) {
                    String token = (String) e.nextElement();
                    if (!token.startsWith(prefix))
                        continue;
                    Affinity needed = new Affinity((String) attributeOfColumn(attributes, token).getProperty("-16004"));
                    if (Affinity.isVersionGreaterThan(needed, result))
                        result.setVersion(needed.getVersion());
                }
            }
        } catch (Exception e) {
            if (function.isTracing(classOf.Error))
                function.print("EXCEPTION: filter affinity of " + tableName + ": " + e);
        }
        return (Affinity) function.exitFunction(result);
    }

    /**
     * Returns the affinity for distributing to the assigned systems: the base
     * affinity at the lowest version among the application nodes ("-1022"
     * name, "-1032" affinity) that are assigned; null when none is.
     */
    public static Affinity getDistributionAffinity(Affinity base, Array assigned, Array applicationNodes)
        throws AffinityException
    {
        Function function = unit.entry(entryOf.Public, "getDistributionAffinity(Affinity,Array,Array)");
        if (applicationNodes == null)
            return (Affinity) function.exitFunction(null);
        Array names = new Array();
        for (Enumeration e = assigned.elements(); e.hasMoreElements();)
            names.add(nameOf(e.nextElement()));
        Affinity result = null;
        for (Enumeration e = applicationNodes.elements(); e.hasMoreElements();) {
            Object node = e.nextElement();
            if (!(node instanceof PBased) || !names.contains(nameOf(node)))
                continue;
            Affinity nodeAffinity = new Affinity((String) ((PBased) node).getProperty("-1032"));
            if (result == null || Affinity.isVersionGreaterThan(result, nodeAffinity)) {
                result = new Affinity(base);
                result.setVersion(nodeAffinity.getVersion());
            }
        }
        return (Affinity) function.exitFunction(result);
    }

    /**
     * Names the attributes of a formula by their columns, e.g. "*VALUE
     * MEMORY.Used (%) *GT 5" becomes "*VALUE MEMORY.USED_PCT *GT 5"; an
     * attribute that is not known keeps its name.
     */
    private static String columnNames(String formula)
    {
        StringBuffer sb = new StringBuffer();
        int at = 0;
        int start;
        while ((start = nextAttribute(formula, at)) >= 0 && formula.indexOf(" *", start) > 0) {
            int end = formula.indexOf(" *", start);
            sb.append(formula.substring(at, start)).append(columnName(formula.substring(start, end)));
            at = end;
        }
        return sb.append(formula.substring(at)).toString();
    }

    /** Returns where the attribute of the next condition from the index starts; -1 for none. */
    private static int nextAttribute(String formula, int from)
    {
        int result = -1;
        String[] functions = { "*VALUE ", "*STR ", "*SCAN " };
        for (int i = 0; i < functions.length; i++) {
            int at = formula.indexOf(functions[i], from);
            if (at >= 0 && (result < 0 || at + functions[i].length() < result))
                result = at + functions[i].length();
        }
        return result;
    }

    private static String columnName(String name)
    {
        try {
            Attribute attribute = Attribute.getAttribute(name);
            if (attribute.getProperty("-16000") instanceof String && attribute.getProperty("-16003") instanceof String)
                return attribute.getProperty("-16000") + "." + attribute.getProperty("-16003");
        } catch (Exception e) {
            // an attribute that is not known keeps its name
        }
        return name;
    }

    /** Returns the attribute of the group named by the column; else the attribute of that name. */
    private static Attribute attributeOfColumn(Array attributes, String column)
    {
        for (Enumeration e = attributes.elements(); e.hasMoreElements();) {
            Attribute attribute = (Attribute) e.nextElement();
            if (column.equals(attribute.getProperty("-16000") + "." + attribute.getProperty("-16003")))
                return attribute;
        }
        return Attribute.getAttribute(column);
    }

    private static Object nameOf(Object item)
    {
        if (item instanceof Pair)
            return ((Pair) item).first;
        if (item instanceof PBased)
            return ((PBased) item).getProperty("-1022");
        return item;
    }

    private static String sqlOperator(String situationName, String formula, String op)
        throws HistConfigParseException
    {
        for (int i = 0; i < SIT_OPS.length; i++)
            if (SIT_OPS[i].equals(op))
                return SQL_OPS[i];
        throw parseError(situationName, formula, op);
    }

    private static HistConfigParseException parseError(String situationName, String formula, String token)
    {
        HistConfigParseException e = new HistConfigParseException(
            "The filter of " + situationName + " can not be compacted at " + token + ".");
        e.setErrorCode(-4);
        e.setTokenValue(token);
        e.setContext(formula);
        return e;
    }

    /** Splits a formula at blanks and parentheses, keeping quoted texts whole; drops *IF. */
    private static Array tokens(String formula)
    {
        Array result = new Array();
        StringBuffer token = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i <= formula.length(); i++) {
            char c = (i < formula.length()) ? formula.charAt(i) : ' ';
            if (c == '\'')
                quoted = !quoted;
            if (!quoted && (c == ' ' || c == '(' || c == ')' || c == '\t' || c == '\n')) {
                if (token.length() > 0 && !token.toString().equals("*IF"))
                    result.add(token.toString());
                token.setLength(0);
            } else {
                token.append(c);
            }
        }
        return result;
    }
}
