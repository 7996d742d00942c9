package candle.kjr.panel;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Interpreter;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

/** The base of the handlers of CPanels. When a panel is built (build()) the handler is
 *  given the panel (tPanel) and its context, then beforePanelBuilt() and afterPanelBuilt()
 *  are called: subclasses override them to reach and wire the panel's named components.
 *  The data of the panel (setData) holds a PanelDataElement for each named control whose
 *  value it keeps, found by the control's name in a Map, a Dictionary or through the
 *  data's getProperty(String): setData() shows their current values in the controls,
 *  getData() stores the controls' values back, resetData() goes back to the initial values.
 */
public class CPanelBaseHandler implements CPanelHandler, Serializable {

  static Unit unit = new Unit("CPanelBaseHandler", "candle.kjr.panel", "1.1");

  static final long serialVersionUID = 1L;

  /** The panel this handler works for. */
  protected CPanel tPanel = null;

  /** The dialog the panel is built in, null when the panel is built for a caller's own window. */
  protected transient CPanelDialog panelDialog = null;

  /** The objects the panel works with, by name (may be null). */
  protected transient Hashtable context = null;

  /** The data of the panel. */
  protected transient Object data = null;

  public CPanelBaseHandler() {
  }

  /** Connects the handler to its panel and lets it build the panel. */
  public void build(CPanel panel, Hashtable panelContext, CPanelDialog dialog) {
    Function function = unit.entry(entryOf.Public, "build(CPanel,Hashtable,CPanelDialog)");
    tPanel = panel;
    context = panelContext;
    panel.setClassHandler(this);
    beforePanelBuilt(dialog);
    afterPanelBuilt();
    function.exit();
  }

  /** The panel this handler works for. */
  public CPanel tPanel() {
    return tPanel;
  }

  public Hashtable getContext() {
    return context;
  }

  /** Called before the panel is shown; keeps the dialog it is built in. */
  public void beforePanelBuilt(CPanelDialog dialog) {
    panelDialog = dialog;
  }

  /** Called when the panel is built; subclasses reach its components here. */
  public void afterPanelBuilt() {
  }

  /** Takes the data of the panel and shows the current values of its elements in the controls. */
  public void setData(Object obj) {
    data = obj;
    transfer(false);
  }

  /** Stores the values of the controls as the current values of their elements. */
  public void getData() {
    transfer(true);
  }

  /** Makes the initial values current again and shows them. */
  public void resetData() {
    for (Enumeration e = controlNames(); e.hasMoreElements();) {
      PanelDataElement element = getElement((String)e.nextElement());
      if (element != null)
        element.setCurrentValue(element.getInitialValue());
    }
    transfer(false);
  }

  public void defaultData() {
  }

  public void afterDataLoaded() {
  }

  public boolean isValid() {
    return true;
  }

  /** Lets go of the data, the context and the dialog. */
  public void cleanup() {
    data = null;
    context = null;
    panelDialog = null;
  }

  /** The element of the data for the name, null when the data has none. */
  protected PanelDataElement getElement(String name) {
    Object element = null;
    if (data instanceof Map)
      element = ((Map)data).get(name);
    else if (data instanceof Dictionary)
      element = ((Dictionary)data).get(name);
    else if (data != null)
      element = Interpreter.invokeMethod(null, "getProperty", new Object[] {name}, new Class[] {String.class}, data);
    return element instanceof PanelDataElement ? (PanelDataElement)element : null;
  }

  private Enumeration controlNames() {
    return tPanel == null ? new Hashtable().keys() : tPanel.getComponentKeys();
  }

  /** Copies between the controls and the elements of the same names. */
  private void transfer(boolean fromControls) {
    Function function = unit.entry(entryOf.Private, "transfer(boolean)");
    for (Enumeration e = controlNames(); data != null && e.hasMoreElements();) {
      String name = (String)e.nextElement();
      PanelDataElement element = getElement(name);
      if (element == null)
        continue;
      JComponent control = tPanel.getComponent(name);
      if (fromControls)
        element.setCurrentValue(valueOf(control, element.getCurrentValue()));
      else
        show(control, element.getCurrentValue());
      if (function.isTracing(classOf.Detail))
        function.print(name + " = " + element.getCurrentValue());
    }
    function.exit();
  }

  private static Object valueOf(JComponent control, Object old) {
    if (control instanceof JTextComponent)
      return ((JTextComponent)control).getText();
    if (control instanceof AbstractButton)
      return Boolean.valueOf(((AbstractButton)control).isSelected());
    if (control instanceof JComboBox)
      return ((JComboBox)control).getSelectedItem();
    if (control instanceof JSpinner)
      return ((JSpinner)control).getValue();
    return old;
  }

  private static void show(JComponent control, Object value) {
    if (control instanceof JTextComponent)
      ((JTextComponent)control).setText(value == null ? "" : value.toString());
    else if (control instanceof AbstractButton && value instanceof Boolean)
      ((AbstractButton)control).setSelected(((Boolean)value).booleanValue());
    else if (control instanceof JComboBox)
      ((JComboBox)control).setSelectedItem(value);
    else if (control instanceof JSpinner && value != null)
      ((JSpinner)control).setValue(value);
  }
}
