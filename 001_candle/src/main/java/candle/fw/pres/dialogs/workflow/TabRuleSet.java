package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import ilog.views.sdm.IlvSDMView;

import java.util.Vector;

/**
 * One tab of the WorkflowPalette: the activity rules of that tab, its order among the tabs
 * and its colour, and the view that shows a prototype of each activity, made when the tab
 * is first shown. A prototype's tag is "class.activityType", from which
 * WorkflowPolicyModel.createNode makes the activity dropped into a policy.
 */
class TabRuleSet implements Comparable {
   static Unit unit = new Unit("TabRuleSet", "candle.fw.pres.dialogs.workflow", "1.1");

   private final String _tabName;
   private final Short _tabOrder;
   private final String _tabColour;
   private final Vector _rules = new Vector();
   private IlvSDMView _view;
   private boolean _populated = false;

   public TabRuleSet(String tabName, Short tabOrder, String tabColour) {
      _tabName = tabName;
      _tabOrder = tabOrder;
      _tabColour = tabColour;
   }

   public String getTabName() {
      return _tabName;
   }

   public Short getTabOrder() {
      return _tabOrder;
   }

   public String getTabColourString() {
      return _tabColour;
   }

   public void addRule(PropertyElement rule) {
      _rules.addElement(rule);
   }

   public IlvSDMView getView() {
      return _view;
   }

   /** A new view (of a new palette) is populated anew */
   public void setView(IlvSDMView view) {
      _view = view;
      _populated = false;
   }

   /** Put a prototype of each activity of the tab into its view, once */
   public void populateTab() {
      Function function = unit.entry(entryOf.Public, "populateTab()");
      if (!_populated && _view != null) {
         _populated = true;
         for (int i = 0; i < _rules.size(); i++) {
            PropertyElement rule = (PropertyElement) _rules.elementAt(i);
            String className = (String) ((PropertySet) rule.getValue()).getProperty("16970");
            PropertySet props = new PropertySet(1);
            props.putProperty(WorkflowPolicyModel.ACTIVITY_TYPESTR, rule.getName());
            try {
               ActivityNodeBase prototype = WorkflowPolicyModel.makeNewObjectForClass(className, props, rule);
               prototype.setTag(className + "." + rule.getName());
               _view.getSDMEngine().getModel().addObject(prototype, null, null);
            }
            catch (InstantiationException e) {
               if (function.isTracing(classOf.Error))
                  function.print("Error: no activity of class <" + className + "> for rule <" + rule.getName() + ">");
            }
         }
      }
      function.exit();
   }

   /** Tabs sort by order, then by name */
   public int compareTo(Object other) {
      TabRuleSet tab = (TabRuleSet) other;
      int result = _tabOrder.compareTo(tab._tabOrder);
      return (result != 0) ? result : _tabName.compareTo(tab._tabName);
   }
} // End: TabRuleSet
