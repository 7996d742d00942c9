package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.panel.CPanel;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import javax.swing.JComponent;

/**
 * The settings every assignment panel (a list of available objects, a list
 * of assigned objects and the buttons moving them) is given by the dialog
 * that shows it: the dialog, the panel, the type of the objects, the model
 * helper class that finds them, the name of the property of the data pool
 * holding the assigned objects, whether groups and/or single objects may be
 * assigned, whether the available objects are grouped under affinity nodes
 * and whether the user may change the assignment.
 */
public class AssignmentPanelBaseHandler extends CPanelBaseHandler
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit("AssignmentPanelBaseHandler", "candle.fw.pres.dialogs", "1.1");

   /** The names of the buttons that move objects between the lists. */
   private static final String[] ASSIGN_BUTTONS = { "BUTTON_ASSIGN", "BUTTON_UNASSIGN" };

   protected PresentationAdapter dialog = null;
   protected String objectType = null;
   protected String modelHelper = null;
   protected String propertyName = null;
   protected boolean modifyPermitted = true;
   protected boolean allowsGroupAssignment = false;
   protected boolean allowsObjectAssignment = false;
   protected boolean hasAffinityNodes = false;
   protected boolean assignButtonsShown = true;

   public AssignmentPanelBaseHandler()
   {
   }

   /** Shows the assign buttons of the panel as asked (showAssignedButtons). */
   public void afterPanelBuilt()
   {
      Function function = unit.entry(entryOf.Public, "afterPanelBuilt()");
      super.afterPanelBuilt();
      for (int i = 0; tPanel != null && i < ASSIGN_BUTTONS.length; i++)
      {
         JComponent button = tPanel.getComponent(ASSIGN_BUTTONS[i]);
         if (button != null)
            button.setVisible(assignButtonsShown);
      }
      if (function.isTracing(classOf.Detail))
         function.print("objectType=" + objectType + ", property=" + propertyName + ", buttons shown=" + assignButtonsShown);
      function.exit();
   }

   /** The panel this handler works for, when the dialog sets the handler itself. */
   public void savePanelReference(CPanel panel)
   {
      tPanel = panel;
   }

   public void setDialog(PresentationAdapter dialog)
   {
      this.dialog = dialog;
   }

   /** Whether the buttons moving objects between the lists are shown (null: shown). */
   public void showAssignedButtons(Boolean show)
   {
      assignButtonsShown = show == null || show.booleanValue();
   }

   public void setObjectType(String value)
   {
      objectType = value;
   }

   public String getObjectType()
   {
      return objectType;
   }

   public void setModelHelper(String value)
   {
      modelHelper = value;
   }

   public void setPropertyName(String value)
   {
      propertyName = value;
   }

   public String getPropertyName()
   {
      return propertyName;
   }

   /** Whether the user may change the assignment (null: not permitted). */
   public void setModifyPermitted(Boolean value)
   {
      modifyPermitted = value != null && value.booleanValue();
   }

   public void setAllowsGroupAssignment(boolean value)
   {
      allowsGroupAssignment = value;
   }

   public boolean getAllowsGroupAssignment()
   {
      return allowsGroupAssignment;
   }

   public void setAllowsObjectAssignment(boolean value)
   {
      allowsObjectAssignment = value;
   }

   public boolean getAllowsObjectAssignment()
   {
      return allowsObjectAssignment;
   }

   public void setHasAffinityNodes(boolean value)
   {
      hasAffinityNodes = value;
   }

   public boolean getHasAffinityNodes()
   {
      return hasAffinityNodes;
   }

   /** The tab of the panel is shown; subclasses load their lists here. */
   public void panelActivated()
   {
   }

   /** The tab of the panel is left: its assignment goes into the data. */
   public void panelDeactivated()
   {
      Function function = unit.entry(entryOf.Public, "panelDeactivated()");
      getData();
      function.exit();
   }

   public void cleanup()
   {
      super.cleanup();
      dialog = null;
   }
}
