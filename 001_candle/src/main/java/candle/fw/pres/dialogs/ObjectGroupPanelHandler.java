package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.PresentationAdapter;
import candle.kjr.panel.CPanelBaseHandler;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The handler of the object group editor's group panel (panels/ObjectGroupPanel.ser):
 * the name, description, last modifier and time of last modification of the
 * selected group above the tabs of its members (PANEL_FILTERING). The editor
 * says which fields its group type shows and whether name and description
 * may be changed; a change of either is kept in the data pool at once and
 * the editor is told, so its OK and Apply buttons follow.
 * Components: GROUP_NAME, GROUP_DESCRIPTION, LAST_MOD_USER, LAST_MOD_DATE
 * (text components), each with its label LABEL_ + the name.
 */
public class ObjectGroupPanelHandler extends CPanelBaseHandler implements DocumentListener
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit("ObjectGroupPanelHandler", "candle.fw.pres.dialogs", "1.1");

   static final String NAME = "GROUP_NAME";
   static final String DESCRIPTION = "GROUP_DESCRIPTION";
   static final String LAST_MOD_USER = "LAST_MOD_USER";
   static final String LAST_MOD_DATE = "LAST_MOD_DATE";

   /** The fields of the panel and the values of the data pool they show. */
   private static final String[][] FIELDS = {
      { NAME, "-1022" }, { DESCRIPTION, "-1023" }, { LAST_MOD_USER, "-1041" }, { LAST_MOD_DATE, "-1040" } };

   /** The first fields, the user may change (the others are shown only). */
   private static final int CHANGEABLE = 2;

   private PresentationAdapter dialog = null;
   private PBasedPanelDataPool pool = null;
   private boolean allowsNameUpdate = false;
   private boolean showDescription = false;
   private boolean showLastModUser = false;
   private boolean showLastModDate = false;
   private boolean modifyPermitted = false;
   private boolean loading = false;

   public void afterPanelBuilt()
   {
      super.afterPanelBuilt();
      for (int i = 0; i < CHANGEABLE; i++)
      {
         JTextComponent field = field(FIELDS[i][0]);
         if (field != null)
            field.getDocument().addDocumentListener(this);
      }
   }

   public void setDialog(PresentationAdapter dialog)
   {
      this.dialog = dialog;
   }

   public void setAllowsNameUpdate(boolean value)
   {
      allowsNameUpdate = value;
   }

   public void setShowDescription(boolean value)
   {
      showDescription = value;
   }

   public void setShowLastModUser(boolean value)
   {
      showLastModUser = value;
   }

   public void setShowLastModDate(boolean value)
   {
      showLastModDate = value;
   }

   public void setModifyPermitted(boolean value)
   {
      modifyPermitted = value;
   }

   /**
    * Shows the fields the group type has and lets the user change the name
    * (when the type allows it) and the description, when he may modify groups.
    */
   public void updateDisplay()
   {
      Function function = unit.entry(entryOf.Public, "updateDisplay()");
      boolean[] shown = { true, showDescription, showLastModUser, showLastModDate };
      boolean[] editable = { allowsNameUpdate && modifyPermitted, modifyPermitted, false, false };
      for (int i = 0; i < FIELDS.length; i++)
      {
         show(FIELDS[i][0], shown[i]);
         show("LABEL_" + FIELDS[i][0], shown[i]);
         JTextComponent field = field(FIELDS[i][0]);
         if (field != null)
            field.setEditable(editable[i]);
      }
      if (function.isTracing(classOf.Detail))
         function.print("name editable=" + editable[0] + ", description=" + showDescription + ", modify=" + modifyPermitted);
      function.exit();
   }

   /** Shows the values of the group's data pool in the fields. */
   public void setData(Object obj)
   {
      Function function = unit.entry(entryOf.Public, "setData(Object)");
      data = obj;
      pool = obj instanceof PBasedPanelDataPool ? (PBasedPanelDataPool) obj : null;
      loading = true;
      for (int i = 0; pool != null && i < FIELDS.length; i++)
      {
         JTextComponent field = field(FIELDS[i][0]);
         Object value = pool.getCurrentValue(FIELDS[i][1]);
         if (value != null && LAST_MOD_DATE.equals(FIELDS[i][0]))
            value = FW_Utility.dateStringFromCTTime(value.toString(), 2);
         if (field != null)
            field.setText(value == null ? "" : value.toString());
      }
      loading = false;
      function.exit();
   }

   /** Keeps the name and the description the user may change as the pool's current values. */
   public void getData()
   {
      Function function = unit.entry(entryOf.Public, "getData()");
      for (int i = 0; pool != null && i < CHANGEABLE; i++)
      {
         JTextComponent field = field(FIELDS[i][0]);
         if (field != null && field.isEditable() && field.isVisible())
         {
            String text = field.getText();
            Object old = pool.getCurrentValue(FIELDS[i][1]);
            if (!text.equals(old == null ? "" : old))
               pool.setCurrentValue(FIELDS[i][1], text);
         }
      }
      function.exit();
   }

   private JTextComponent field(String name)
   {
      JComponent c = tPanel == null ? null : tPanel.getComponent(name);
      return c instanceof JTextComponent ? (JTextComponent) c : null;
   }

   private void show(String name, boolean shown)
   {
      JComponent c = tPanel == null ? null : tPanel.getComponent(name);
      if (c != null)
         c.setVisible(shown);
   }

   /** A change typed in the name or description: the editor takes it in and updates its buttons. */
   private void changed()
   {
      if (!loading && pool != null && dialog instanceof ObjectGroupDialog)
         ((ObjectGroupDialog) dialog).modelModified();
   }

   public void insertUpdate(DocumentEvent e)
   {
      changed();
   }

   public void removeUpdate(DocumentEvent e)
   {
      changed();
   }

   public void changedUpdate(DocumentEvent e)
   {
   }

   public void cleanup()
   {
      super.cleanup();
      dialog = null;
      pool = null;
   }
}
