package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Sequence;
import com.objectspace.jgl.UnaryPredicate;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The property context of a workspace: a stack of named property sets (the
 * PropertyContexts: the global symbols, the navigator item and its
 * ancestors, the current selection, the contexts of a link ...) among which
 * named bookmarks mark the frames (e.g. "kfw.EndNavigatorContext",
 * "kfw.CurrentSelection", "Links"). A property is looked up from the top of
 * the stack down: the most recent context holding it wins; "ctx:name" is the
 * property name of the topmost context named ctx.
 * <p>Substitutable values hold symbols, $name$, that evaluate() replaces by
 * the values of the properties.
 * <p>Sequences of contexts given and answered list them from the bottom up.
 */
public class PropertyContextPool implements Model, Serializable
{
   public static final String copyright = FW_Globals.IBMCopyright;
   private static final long serialVersionUID = 0x40000L;

   static Unit unit = new Unit("PropertyContextPool", "candle.fw.model", "1.1");

   /** The name of the context holding the symbols of the links followed. */
   public static final String SYMBOL_PROPERTIES = "SYMBOL_PROPERTIES";

   private static final Pattern SYMBOL = Pattern.compile("\\$([^$\\s]+)\\$");
   private static final int MAX_DEPTH = 10;

   /**
    * A named set of properties of the pool, or a bookmark (a name only).
    */
   public static class PropertyContext implements Serializable
   {
      private static final long serialVersionUID = 0x40000L;

      private final String name;
      private PBased properties;
      private final boolean bookmark;

      public PropertyContext(PBased properties)
      {
         this("", properties);
      }

      public PropertyContext(String name, PBased properties)
      {
         this(name, properties, false);
      }

      private PropertyContext(String name, PBased properties, boolean bookmark)
      {
         this.name = name == null ? "" : name;
         this.properties = properties;
         this.bookmark = bookmark;
      }

      public String getName()
      {
         return name;
      }

      public PBased getProperties()
      {
         return properties;
      }

      public boolean isBookmark()
      {
         return bookmark;
      }

      boolean holds(String property)
      {
         return !bookmark && properties != null && properties.containsProperty(property);
      }

      PropertyContext copy(boolean deep)
      {
         return new PropertyContext(name, deep ? (PBased) ObjectCloneHelper.cloneDeepOrSame(properties) : properties, bookmark);
      }

      public String toString()
      {
         return (bookmark ? "bookmark " : "context ") + name;
      }
   }

   /** The entries, bottom first. */
   private Vector stack = new Vector();
   private boolean tepKeepSymbols = false;

   public PropertyContextPool()
   {
   }

   /** A copy of the source's stack (deep: of the properties of its contexts too). */
   public PropertyContextPool(PropertyContextPool source, boolean deep)
   {
      if (source != null)
      {
         for (Enumeration e = source.stack.elements(); e.hasMoreElements();)
            stack.addElement(((PropertyContext) e.nextElement()).copy(deep));
         tepKeepSymbols = source.tepKeepSymbols;
      }
   }

   /** The number of entries (contexts and bookmarks). */
   public int size()
   {
      return stack.size();
   }

   public int bookmarkOccurences(String name)
   {
      int count = 0;
      for (int i = 0; i < stack.size(); i++)
         if (entry(i).isBookmark() && entry(i).getName().equals(name))
            count++;
      return count;
   }

   public synchronized void pushContext(PropertyContext context)
   {
      stack.addElement(context);
   }

   public synchronized void pushBookmark(String name)
   {
      stack.addElement(new PropertyContext(name, null, true));
   }

   /** Removes and answers the top entry (null when there is none). */
   public synchronized PropertyContext popContext()
   {
      return stack.isEmpty() ? null : (PropertyContext) stack.remove(stack.size() - 1);
   }

   /** Pushes a bookmark named frameName (when not null), then copies of the contexts. */
   public void pushContexts(Sequence contexts, String frameName)
   {
      pushContexts(contexts, frameName, true);
   }

   /** Pushes a bookmark named frameName (when not null), then the contexts (copy: copies of them). */
   public synchronized void pushContexts(Sequence contexts, String frameName, boolean copy)
   {
      if (frameName != null)
         pushBookmark(frameName);
      for (Enumeration e = contexts == null ? new Vector().elements() : contexts.elements(); e.hasMoreElements();)
      {
         PropertyContext context = (PropertyContext) e.nextElement();
         stack.addElement(copy ? context.copy(false) : context);
      }
   }

   /** Pops the entries down to the topmost bookmark of the name, itself included. */
   public Sequence popContexts(String bookmark)
   {
      return popContexts(null, bookmark);
   }

   /**
    * Pops the entries down to the topmost bookmark of the name, itself
    * included, and answers them (in dest when not null); nothing when there
    * is no such bookmark.
    */
   public synchronized Sequence popContexts(Sequence dest, String bookmark)
   {
      int index = find(bookmark, true);
      dest = copyFrom(dest, index);
      if (index >= 0)
         stack.setSize(index);
      return dest;
   }

   /** Puts the entries from the topmost bookmark of the name (null: all) up into dest (a new list when null). */
   public synchronized Sequence peekContexts(Sequence dest, String bookmark)
   {
      return copyFrom(dest, bookmark == null ? 0 : find(bookmark, true));
   }

   /** Puts the contexts above the topmost bookmark into dest (a new list when null). */
   public synchronized Sequence peekFrame(Sequence dest)
   {
      return copyFrom(dest, topBookmark() + 1);
   }

   /** Pops the entries down to the topmost bookmark, itself included. */
   public synchronized void popFrame()
   {
      int index = topBookmark();
      stack.setSize(index < 0 ? stack.size() : index);
   }

   /**
    * Sets the properties of the context of the name in the top frame, or
    * pushes a new context of the name.
    */
   public synchronized void addChildContext(String name, PBased properties)
   {
      int index = find(name, false);
      if (index > topBookmark())
         entry(index).properties = properties;
      else
         pushContext(new PropertyContext(name, properties));
   }

   /** The topmost context of the name, null when there is none. */
   public synchronized PropertyContext getContext(String name)
   {
      int index = find(name, false);
      return index < 0 ? null : entry(index);
   }

   /** Whether the pool keeps the symbols of the links followed (its SYMBOL_PROPERTIES context). */
   public boolean getTepKeepSymbols()
   {
      return tepKeepSymbols;
   }

   public void setTepKeepSymbols(boolean keep)
   {
      tepKeepSymbols = keep;
   }

   /** Keeps the context as the pool's symbols (at the bottom, instead of the former ones). */
   public synchronized void addSymbolPropertyContext(PropertyContext context)
   {
      for (Enumeration e = getSymbolPropertyContexts().elements(); e.hasMoreElements();)
         stack.removeElement(e.nextElement());
      stack.insertElementAt(new PropertyContext(SYMBOL_PROPERTIES, context.getProperties()), 0);
      tepKeepSymbols = true;
   }

   /** The contexts holding the symbols. */
   public synchronized SList getSymbolPropertyContexts()
   {
      SList list = new SList();
      for (int i = 0; i < stack.size(); i++)
         if (!entry(i).isBookmark() && entry(i).getName().equals(SYMBOL_PROPERTIES))
            list.add(entry(i));
      return list;
   }

   /** Inserts the contexts above the topmost context of the name (at the bottom when there is none). */
   public synchronized void insertContextListAfterSpecificPropertyContext(Sequence contexts, String name)
   {
      int index = find(name, false) + 1;
      for (Enumeration e = contexts.elements(); e.hasMoreElements();)
         stack.insertElementAt(e.nextElement(), index++);
   }

   /** The value of the property (see the class comment), null when no context holds it. */
   public synchronized Object getProperty(String name)
   {
      for (int i = stack.size() - 1; i >= 0; i--)
         if (entry(i).holds(name))
            return entry(i).getProperties().getProperty(name);
      int colon = name.indexOf(':');
      PropertyContext context = colon > 0 ? getContext(name.substring(0, colon)) : null;
      return context == null || context.getProperties() == null ? null
         : context.getProperties().getProperty(name.substring(colon + 1));
   }

   /** Whether the value holds a symbol ($name$) to substitute. */
   public static boolean isSubstitutableProperty(Object value)
   {
      return value instanceof String && SYMBOL.matcher((String) value).find();
   }

   /**
    * The value of the expression: a lone symbol ($name$) evaluates to the
    * value of the property (evaluated in turn when substitutable), a quoted
    * text to the text; in other text each symbol is replaced by the text of
    * its value. Null when a symbol has no value.
    *
    * @exception ParseException a '$' is not closed
    */
   public Object evaluate(String expression) throws ParseException
   {
      Function function = unit.entry(entryOf.Public, "evaluate(String)");
      Object value = evaluate(expression, 0);
      if (function.isTracing(classOf.Detail))
         function.print(expression + " -> " + value);
      return function.exitFunction(value);
   }

   private Object evaluate(String expression, int depth) throws ParseException
   {
      if (expression == null)
         return null;
      String text = expression.trim();
      int length = text.length();
      if (length >= 2 && (text.charAt(0) == '\'' || text.charAt(0) == '"') && text.charAt(length - 1) == text.charAt(0))
         return text.substring(1, length - 1);
      Matcher m = SYMBOL.matcher(text);
      StringBuffer result = new StringBuffer();
      int end = 0;
      while (m.find())
      {
         Object value = getProperty(m.group(1));
         if (value != null && isSubstitutableProperty(value))
         {
            if (depth >= MAX_DEPTH)
               throw new ParseException("Symbols refer to each other: " + expression, m.start());
            value = evaluate((String) value, depth + 1);
         }
         if (value == null)
            return null;
         if (m.start() == 0 && m.end() == length)
            return value;
         result.append(text, end, m.start()).append(value);
         end = m.end();
      }
      if (text.indexOf('$', end) >= 0)
         throw new ParseException("Symbol not closed: " + expression, text.indexOf('$', end));
      return result.append(text.substring(end)).toString();
   }

   /**
    * Adds to the tree under the parent a node for each property of the pool
    * (once per name, that of the topmost context), in the order of the
    * predicate; nodePredicate, when not null, chooses the nodes.
    */
   public synchronized void getProperties(PBasedTree tree, Object parent, BinaryPredicate edgePredicate, UnaryPredicate nodePredicate)
   {
      Hashtable seen = new Hashtable();
      for (int i = stack.size() - 1; i >= 0; i--)
      {
         PBased properties = entry(i).isBookmark() ? null : entry(i).getProperties();
         if (properties == null)
            continue;
         for (Enumeration e = properties.propertyNames(); e.hasMoreElements();)
         {
            String name = (String) e.nextElement();
            if (seen.put(name, name) != null)
               continue;
            PBasedModel node = new PBasedModel(name, "kfw.Symbol", name);
            node.putProperty("-1021A", "kfw.Symbol");
            if (nodePredicate == null || nodePredicate.execute(node))
               tree.addEdge(parent, node, null, edgePredicate, null, null);
         }
      }
   }

   public Object cloneShallow()
   {
      return new PropertyContextPool(this, false);
   }

   public Object cloneDeep()
   {
      return new PropertyContextPool(this, true);
   }

   public String toString()
   {
      return "PropertyContextPool" + stack;
   }

   private PropertyContext entry(int index)
   {
      return (PropertyContext) stack.elementAt(index);
   }

   /** The index of the topmost context (or bookmark) of the name, -1 when there is none. */
   private int find(String name, boolean bookmark)
   {
      for (int i = stack.size() - 1; i >= 0; i--)
         if (entry(i).isBookmark() == bookmark && entry(i).getName().equals(name))
            return i;
      return -1;
   }

   private int topBookmark()
   {
      for (int i = stack.size() - 1; i >= 0; i--)
         if (entry(i).isBookmark())
            return i;
      return -1;
   }

   /** Puts the entries from the index up into dest (a new list when null); none for a negative index. */
   private Sequence copyFrom(Sequence dest, int index)
   {
      if (dest == null)
         dest = new SList();
      for (int i = Math.max(index, 0); index >= 0 && i < stack.size(); i++)
         dest.add(stack.elementAt(i));
      return dest;
   }
}
