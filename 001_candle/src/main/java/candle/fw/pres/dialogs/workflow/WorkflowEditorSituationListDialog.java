package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PBased;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.SituationHelper;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Chooses the situation of an activity from the situations known to the server (shown by
 * display name). The pool's "SituationName" gives the one selected first and, on OK,
 * takes the one chosen. Modal: setVisible(true) returns when it ends; okPressed tells
 * whether a situation was taken. Read-only when the policy can not be edited.
 */
class WorkflowEditorSituationListDialog extends DialogAdapter {
   static Unit unit = new Unit("WorkflowEditorSituationListDialog", "candle.fw.pres.dialogs.workflow", "1.1");
   final static String SITUATION_NAME = SituationActivityNodeBase.SITUATION_NAME;

   private final PBasedPanelDataPool _pool;
   private final Vector _names = new Vector();
   private final JList _list;

   public WorkflowEditorSituationListDialog(Container parent, Component invoker, PBasedPanelDataPool pool, boolean editable) {
      super(parent, true, editable ? OK | CANCEL : CLOSE, true);
      Function function = unit.entry(entryOf.Public, "WorkflowEditorSituationListDialog(Container,Component,PBasedPanelDataPool,boolean)");
      _pool = pool;
      setTitle(WorkflowPolicyModel.bundle.getString("KFWwfsl001"));
      Vector labels = new Vector();
      Enumeration situations = SituationHelper.GetSituationNames(null, false, null).elements();
      while (situations.hasMoreElements()) {
         PBased situation = (PBased) situations.nextElement();
         String name = (String) situation.getProperty("-1020");
         _names.addElement(name);
         labels.addElement(situation.getProperty("-1022", name));
      }
      _list = new JList(labels);
      _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      _list.setEnabled(editable);
      _list.setSelectedIndex(_names.indexOf(pool.getInitialValue(SITUATION_NAME)));
      _list.setVisibleRowCount(12);
      getClientPane().add(new JScrollPane(_list));
      getWindow().pack();
      function.exit();
   }

   /** Takes the situation chosen; none chosen: the dialog stays */
   public void editOK(EditEvent e) {
      int index = _list.getSelectedIndex();
      if (index < 0) {
         setStatus(WorkflowPolicyModel.bundle.getString("KFWwfsl002"));
         return;
      }
      _pool.setCurrentValue(SITUATION_NAME, _names.elementAt(index));
      end();
   }
} // End: WorkflowEditorSituationListDialog
