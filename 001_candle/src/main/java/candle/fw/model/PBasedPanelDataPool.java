package candle.fw.model;

import candle.fw.FW_Globals;
import candle.kjr.panel.PanelDataElement;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.util.Enumeration;

/**
 * The data of the panels of a dialog (the data their CPanelBaseHandlers are
 * given): a PBasedModel whose panel values are PanelDataElements under the
 * names of the panels' controls, each with the value loaded (initial) and the
 * value the user made of it (current). Other properties (plain values) pass
 * information between the dialog and its panels. Listeners are told of each
 * value set, under the value's name ("-15030").
 */
public class PBasedPanelDataPool extends PBasedModel
{
   public static final String copyright = FW_Globals.IBMCopyright;
   private static final long serialVersionUID = 0x40000L;

   static Unit unit = new Unit("PBasedPanelDataPool", "candle.fw.model", "1.1");

   public PBasedPanelDataPool()
   {
   }

   /** A pool for the object of the id ("-1020"). */
   public PBasedPanelDataPool(String id)
   {
      putProperty("-1020", id);
   }

   /** A pool for the object of the id ("-1020") and type ("-1021"). */
   public PBasedPanelDataPool(Object id, String type)
   {
      super(id, type);
   }

   /** Loads a value: initial and current value of the name become the value. */
   public void setInitialValue(String name, Object value)
   {
      putProperty(name, new PanelDataElement(value));
   }

   /** Sets the current value of the name (its initial value stays, null for a new name). */
   public void setCurrentValue(String name, Object value)
   {
      Function function = unit.entry(entryOf.Public, "setCurrentValue(String,Object)");
      PanelDataElement element = getElement(name);
      if (element == null)
         element = new PanelDataElement(null);
      element.setCurrentValue(value);
      if (function.isTracing(classOf.Detail))
         function.print(name + " = " + value);
      putProperty(name, element);
      function.exit();
   }

   public Object getInitialValue(String name)
   {
      PanelDataElement element = getElement(name);
      return element == null ? null : element.getInitialValue();
   }

   public Object getCurrentValue(String name)
   {
      PanelDataElement element = getElement(name);
      return element == null ? null : element.getCurrentValue();
   }

   /** Whether the current value of the name differs from its initial one. */
   public boolean isModified(String name)
   {
      PanelDataElement element = getElement(name);
      return element != null && element.isModified();
   }

   /** Whether any value has been modified. */
   public boolean isDirty()
   {
      for (Enumeration e = propertyNames(); e.hasMoreElements();)
         if (isModified((String) e.nextElement()))
            return true;
      return false;
   }

   /** Makes the current values the initial ones (after they were saved). */
   public void setInitialValuesFromCurrent()
   {
      copyValues(true);
   }

   /** Makes the initial values current again (the user's changes are dropped). */
   public void setCurrentValuesFromInitial()
   {
      copyValues(false);
   }

   private void copyValues(boolean toInitial)
   {
      for (Enumeration e = propertyNames(); e.hasMoreElements();)
      {
         PanelDataElement element = getElement((String) e.nextElement());
         if (element == null)
            continue;
         if (toInitial)
            element.setInitialValue(element.getCurrentValue());
         else
            element.setCurrentValue(element.getInitialValue());
      }
   }

   private PanelDataElement getElement(String name)
   {
      Object value = getProperty(name);
      return value instanceof PanelDataElement ? (PanelDataElement) value : null;
   }
}
