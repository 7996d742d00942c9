package candle.fw.pres.dialogs;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationOverrideHelper;
import candle.fw.pres.CMWApplet;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.CrossReferenceHelper;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.util.CNPGlobalAppContext;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * SituationPropertiesDialog is used to show the properties
 * of a situation.
 */
@SuppressWarnings("serial")
public class SituationPropertiesDialog
  extends BasePropertiesDialog
  implements CollapseExpandEventListener, PBasedModel.Listener, WindowListener
{
  static Unit unit;
  
  private static final Bundle bundle;
  private static final String OPTION_BTNS[];
  private static final String MULT_OPTION_BTNS[];
  
  private static final ResourceBundle msgBundle;

  // Data Members
  private PBasedModel            rootModel;
  private PropertySet            originalData          = null;
  private EditAdapter            editAdapter;
  private PBasedModel            modelSelected;
  private PBasedModel            lastModelSelected;

  private Component              adapterComp;
  private boolean                deleteAction          = false;

  private Color statusFG = null;
  
public void deleteSituationFromTree(final PBasedModel[] targetModels, final boolean confirm)
  {
	Function function = unit.entry(entryOf.Public, "deleteSituationFromTree(PBasedModel[], boolean)");
    final int numTargets = targetModels.length;
    final PBasedTree treeModel = (PBasedTree)getNavigatorModel();
    final TreeAdapter navigator = (TreeAdapter)getNavigatorAdapter();
    final PBasedModel[] fTargetModels = targetModels;
    final JPanel myClientPane = getClientPane();
    final Array alreadyOpen = navigator.getExpandedObjects();

    final ActionStatusDialog statusDialog =
      new ActionStatusDialog((Dialog)adapterComp,
              bundle.getString("KFW0065e"));

    Thread thread = new Thread()
    {
      public void run()
      {
        int index;
        boolean applyToAll = false;
        // Without confirmation every situation is deleted
        boolean deleteThis = !confirm;
        String objectName;
        String userObj;
        Object modelToSelect = null;
        boolean fSelectedModelFound = false;
        boolean multipleTargets = (numTargets > 1);
        String msgDeleteObject = msgBundle.getString("ACTION_DELETE_SIT_TEXT");
        String progressMsg = bundle.getString("KFW0065e");
        String params[] = new String[1];

        // Stops at the first non-situation model, on cancel or on "no to all"
        for(index = 0;index < numTargets;index++)
        {
          if((userObj = (String)fTargetModels[index].getProperty(
            "-1021")) != null &&
             userObj.equals("SITUATION"))
          {
            objectName = (String)fTargetModels[index].getProperty("-1020");

            String dispName;
            if(fTargetModels[index].containsProperty("-1022"))
              dispName = (String)fTargetModels[index].getProperty("-1022");
            else
              dispName = objectName;

            statusDialog.updateProgress((100 * index) / numTargets, progressMsg,
                                        dispName);
            if(statusDialog.wasPaused())
              pauseOperations(statusDialog);
            if(statusDialog.wasCanceled())
              break;
            if(!applyToAll && confirm)
            {
              params[0] = dispName;
              switch(JOptionPane.showOptionDialog
                (statusDialog,
                 FixMessageFormat.format(msgDeleteObject, params),
                 bundle.getString("KFWc0698b"), JOptionPane.YES_NO_OPTION,
                 JOptionPane.QUESTION_MESSAGE, null,
                 (multipleTargets ? MULT_OPTION_BTNS : OPTION_BTNS),
                 OPTION_BTNS[0]))
              {
                case 0:
                  deleteThis = true;
                  applyToAll = false;
                  break;
                case 1:
                  deleteThis = false;
                  applyToAll = false;
                  break;
                case 2:
                  deleteThis = true;
                  applyToAll = true;
                  break;
                case 3:
                  deleteThis = false;
                  applyToAll = true;
                  break;
                default: // unlikely case
                  break;
              }
            }
            if(deleteThis || !applyToAll)
            {
              boolean succeeded = false;
              if(deleteThis)
              {
                Object lastModelName = new String();
                if (lastModelSelected != null)
                  lastModelName =
                    lastModelSelected.getProperty("-1020");
                deleteAction = lastModelName.equals(objectName);
                succeeded = actOnSituation("DELETE", objectName, dispName);
              }
              if(succeeded)
              {
                if (!fSelectedModelFound && (fTargetModels[index] == lastModelSelected))
                {
                  modelToSelect = treeModel.getParentNode(lastModelSelected);
                  fSelectedModelFound = true;
                }
                treeModel.removeNode(fTargetModels[index]);
                alreadyOpen.remove(fTargetModels[index]);
              }
            }
            else
              break;
          }
          else
            break;
        }
        if (modelToSelect == null)
          modelToSelect = lastModelSelected;
        final Object fModelToSelect = modelToSelect;
        final boolean fSelectedFound = fSelectedModelFound;

        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            statusDialog.dispose();
            // Make sure the model is up to date
            setNavigatorModel(treeModel);
            navigator.expandObjects(alreadyOpen);
            if (fModelToSelect != null)
              navigator.selectObject(fModelToSelect, true, fSelectedFound);
            UIFeedbackMgr.setForegroundBusy((JComponent)myClientPane, false, true, true);
          }
        });
      }
    };
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        UIFeedbackMgr.setForegroundBusy((JComponent)myClientPane, true, true, true);
        statusDialog.show();
      }
    });
    thread.start();
	function.exit();
  }
  
  public boolean actOnSituation(String action, String sitNames[])
  {
	Function function = unit.entry(entryOf.Public, "actOnSituation(String,String[])");
    return function.exitFunction(actOnSituation(action, sitNames, null));
  }

  public boolean actOnSituation(String action, String sitNames[], String dispNames[])
  {
	Function function = unit.entry(entryOf.Public, "actOnSituation(String,String[],String[])");
    boolean result = true;
    final String fSitNames[] = sitNames;
    final String fDisplayNames[] = dispNames;
    final int numTargets = sitNames.length;
    final String fAction = action;
    final JPanel myClientPane = getClientPane();

    String dialogText = "";
    if(action.equals("START"))
      dialogText = bundle.getString("KFW0067");
    else if(action.equals("STOP"))
      dialogText = bundle.getString("KFW0069");
    else if(action.equals("UNASSIGN"))
      dialogText = bundle.getString("KFW00693b");
    else if(action.equals("UNASSIGNALL"))
      dialogText = bundle.getString("KFW00693d");
    else if(action.equals("ASSIGN"))
      dialogText = bundle.getString("KFW00693f");
    else if(action.equals("ENABLE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693h");
    else if(action.equals("DISABLE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693i");
    else if(action.equals("REMOVE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693j");
    final String fDialogAction = dialogText;

    final ActionStatusDialog statusDialog =
      new ActionStatusDialog((Dialog)adapterComp, dialogText);

    Thread thread = new Thread()
    {
      public void run()
      {
        int index;
        for(index = 0;index < numTargets;index++)
        {
          statusDialog.updateProgress((100 * index) / numTargets, fDialogAction,
                                       fDisplayNames != null ?
                                         fDisplayNames[index] : fSitNames[index]);
          if(statusDialog.wasPaused())
            pauseOperations(statusDialog);
          if(statusDialog.wasCanceled())
            break;
          if(fSitNames[index] != null)
          {
            actOnSituation(fAction, fSitNames[index],
                           fDisplayNames != null ? fDisplayNames[index] : null);
          }
        }

        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            if (fAction.equals("UNASSIGN") || fAction.equals("UNASSIGNALL"))
            {
              PBasedTree treeModel = populateSituationTreeModel();
              setNavigatorModel(treeModel);
            }
            statusDialog.dispose();
            UIFeedbackMgr.setForegroundBusy((JComponent)myClientPane, false, true, true);
          }
        });
      }
    };
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        UIFeedbackMgr.setForegroundBusy((JComponent)myClientPane, true, true, true);
        statusDialog.show();
      }
    });
    thread.start();

    return function.exitFunction(result);
  }

  public boolean actOnSituation(String action, String sitName)
  {
	Function function = unit.entry(entryOf.Public, "actOnSituation(String,String)");
    return function.exitFunction(actOnSituation(action, sitName, null));
  }

  public boolean actOnSituation(String action, String sitName, String dispName)
  {
	Function function = unit.entry(entryOf.Public, "actOnSituation(String,String,String)");
    boolean result = true;

    String message = DoSituationAction(SituationPropertiesDialog.this,
                                       action, sitName, dispName, rootModel);
    setStatus(message);
    setStatusColor(statusFG);
    if (message.equals(""))
      result = false;
	return function.exitFunction(result);
  }
  
  public static String DoSituationAction(SituationPropertiesDialog spd, String action,
                                         String[] sitNames, PBased model)
  {
    return DoSituationAction(spd, action, sitNames, null, model);
  }
  
  public static String DoSituationAction(SituationPropertiesDialog spd, String action,
                                         String[] sitNames,  String[] dispNames,
                                         PBased model)
  {
    String result = "";
    String dialogText = "";
    if(action.equals("START"))
      dialogText = bundle.getString("KFW0067");
    else if(action.equals("STOP"))
      dialogText = bundle.getString("KFW0069");
    else if(action.equals("UNASSIGN"))
      dialogText = bundle.getString("KFW00693b");
    else if(action.equals("UNASSIGNALL"))
      dialogText = bundle.getString("KFW00693d");
    else if(action.equals("ASSIGN"))
      dialogText = bundle.getString("KFW00693f");
    else if(action.equals("ENABLE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693h");
    else if(action.equals("DISABLE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693i");
    else if(action.equals("REMOVE_OVERRIDES"))
      dialogText = bundle.getString("KFW00693j");
    final String fDialogAction = dialogText;
    final String fSitNames[] = sitNames;
    final String fDisplayNames[] = dispNames;
    final String fAction = action;
    final int numTargets = sitNames.length;
    final SituationPropertiesDialog fSpd = spd;
    final PBased fModel = model;

    Frame frame = null;
    Component baseComp = null;
    if (spd != null)
    {
      frame = WindowAdapter.getFrame((Dialog)spd.adapterComp);
      baseComp = spd.adapterComp;
    }
    else
    {
      WorkspaceFrame wsFrame = WorkspaceFrame.getFirstWorkspaceFrame();
      if (CNPGlobalAppContext.isBrowserClient())
      {
        CMWApplet applet = (CMWApplet) wsFrame.getComponent();
        frame = (Frame) SwingUtilities.getRoot((JApplet) applet.getAppContext().getApplet());
        baseComp = frame;
      }
      else
      {
        frame = (Frame) wsFrame.getComponent();
        baseComp = frame;
      }
    }
    final ActionStatusDialog statusDialog = new ActionStatusDialog(frame, dialogText);
    final Component fBaseComp = baseComp;


    Thread thread = new Thread()
    {
      public void run()
      {
        int index;
        for(index = 0;index < numTargets;index++)
        {
          statusDialog.updateProgress((100 * index) / numTargets, fDialogAction,
                                       fDisplayNames != null ?
                                         fDisplayNames[index] : fSitNames[index]);
          if(statusDialog.wasPaused())
            pauseOperations(statusDialog);
          if(statusDialog.wasCanceled())
            break;
          if(fSitNames[index] != null)
            DoSituationAction(fSpd, fAction, fSitNames[index],
                              fDisplayNames != null ? fDisplayNames[index]
                                            : fSitNames[index], fModel);
        }

        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            statusDialog.dispose();
            UIFeedbackMgr.setForegroundBusy(fBaseComp, false, true, true);
          }
        });
      }
    };
    UIFeedbackMgr.setForegroundBusy(fBaseComp, true, true, true);
    statusDialog.show();
    thread.start();

    return result;
  }

  public static String DoSituationAction(SituationPropertiesDialog spd, String action,
                                         String sitName, PBased model)
  {
    Function function = unit.entry(entryOf.Public,
		"DoSituationAction(SituationPropertiesDialog,String,String,PBased)");
	return (String)function.exitFunction(DoSituationAction(spd, action, sitName, null, model));
  }
  
  public static String DoSituationAction(SituationPropertiesDialog spd, String action,
                                         String sitName,String dispName, PBased model)
  {
	Function function = unit.entry(entryOf.Public,
		"DoSituationAction(SituationPropertiesDialog,String,String,String,PBased)");
    boolean succeeded = true;
    int  pbmReqType = -1;
    if (action.equals("DELETE"))
      pbmReqType = 2;
    else if (action.equals("START"))
      pbmReqType = 7;
    else if (action.equals("STOP"))
      pbmReqType = 8;
    else if (action.equals("UNASSIGN"))
      pbmReqType = 1;
    else if (action.equals("UNASSIGNALL"))
      pbmReqType = 1;
    else if (action.equals("ASSIGN"))
    {
      AssignSit(spd, sitName, dispName, model);
    }
    else if (action.equals("ENABLE_OVERRIDES"))
    {
      pbmReqType = -100;
      succeeded = SituationOverrideHelper.enableSituationOverride(sitName);
    }
    else if (action.equals("DISABLE_OVERRIDES"))
    {
      pbmReqType = -101;
      succeeded = SituationOverrideHelper.disableSituationOverride(sitName);
    }
    else if (action.equals("REMOVE_OVERRIDES"))
    {
      pbmReqType = -102;
      succeeded = SituationOverrideHelper.removeSituationOverride(sitName, null);

      if (succeeded && spd != null && spd.editAdapter != null)
      {
        PBasedModel currentSitModel = spd.editAdapter.getEditModel();
        if (currentSitModel != null)
        {
          Object sitModelName =
            currentSitModel.getProperty("-1020", "");
          if (sitModelName.equals(sitName))
            currentSitModel.removeProperty("-17046");
        }
      }
    }

    if (pbmReqType > -1)
    {
      try
      {
        PBasedRequest pbmRequest =
          RequestFactory.makeRequest("SITUATION", pbmReqType, "",
                                        sitName);
          if(pbmReqType == 2)
          {
            boolean retry;
            spd.modelSelected = null;
            do
            {
              retry = false;
              try
              {
                pbmRequest.execute();
                // Remove the slot data mapping of the deleted situation
                  EIFSlotDataHelper.deleteMappingForSituation(sitName);
              }
              catch(RequestException se)
              {
                // Checking if the exception is related to a violation of
                // referential integrity
                Array aRefEntities=null;
                if (se.getProperties() != null)
                {
                  aRefEntities = (Array)se.getProperty("-1072");
                }
                if (null != aRefEntities && 0 != aRefEntities.size())
                {
                  if (function.isTracing(classOf.Detail))
                  {
                    function.print("Attempt to violate reference integrity while deleting situation " + sitName);
                  }
                  //Situation is being referenced, let the user resolve the
                  //references and try again
                  retry = true;
                  CrossReferenceHelper helper = new CrossReferenceHelper();
                  String disp = dispName != null ? dispName : sitName;
                  helper.processXRefIntegrityException(spd.getClientPane(), disp, aRefEntities);
                  String userAction = helper.getUserAction();
                  if(true == userAction.equals("CANCEL"))
                  {
                    return (String)function.exitFunction("");
                  }
                }
              }
            } while(retry);
          }
          else
          {
            if(pbmReqType == 1)
            {
              String parentName = (String)model.getProperty("-1020");
              pbmRequest.putConstraint("-2031", 1);
              if (action.equals("UNASSIGN"))
                pbmRequest.putConstraint("-17014",
                                         parentName);
              else
                pbmRequest.removeConstraint("-17014");
              PropertySet pSet = new PropertySet();
              pSet.putProperty("-1022",
                               dispName != null ? dispName : sitName);
              pSet.putProperty("-1020", sitName);
              pSet.putProperty("-1021",
                               "SITUATION");
              pbmRequest.setObject(pSet);
            }
            pbmRequest.execute();
          }
      }
      catch(Exception e)
      {
        if(function.isTracing(classOf.Error))
        {
          String methodName = null;
          switch (pbmReqType)
          {
            case 1:   methodName = "Unassigning";
                      break;
            case 2:   methodName = "Deleting";
                      break;
            case 7:   methodName = "Starting";
                      break;
            case 8:   methodName = "Stopping";
                      break;
            default: methodName = "Unknown Operation";
          }
          function.print("EXCEPTION: " + methodName + " situation definition for: " +
                " >" + sitName + "<");
          function.print("EXCEPTION: " + e.toString());
        }
        succeeded = false;
      }
    }

      String msg = "";
      String params[] = new String[1];

      params[0] = dispName != null ? dispName : sitName;
      if (succeeded)
      {
        switch (pbmReqType)
        {
          case -102:
            msg = msgBundle.getString("SIT_ACTION_REMOVED_OVERRIDES_TEXT");
            break;
          case -101:
            msg = msgBundle.getString("SIT_ACTION_DISABLED_OVERRIDES_TEXT");
            break;
          case -100:
            msg = msgBundle.getString("SIT_ACTION_ENABLED_OVERRIDES_TEXT");
            break;
          case -1:
            if (action.equals("ASSIGN"))
              msg = msgBundle.getString("SIT_ACTION_ASSIGNED_TEXT");
            break;
          case 1:
            msg = msgBundle.getString("SIT_ACTION_UNASSIGNED_TEXT");
            break;
          case 2:
            msg = msgBundle.getString("SIT_ACTION_DELETED_TEXT");
            break;
          case 7:
            msg = msgBundle.getString("SIT_ACTION_STARTED_TEXT");
            break;
          case 8:
            msg = msgBundle.getString("SIT_ACTION_STOPPED_TEXT");
            break;
        }

      }
      else
      {
        switch (pbmReqType)
        {
          case -102:
            msg = msgBundle.getString("SIT_ACTION_REMOVE_OVERRIDES_TEXT");
            break;
          case -101:
            msg = msgBundle.getString("SIT_ACTION_DISABLE_OVERRIDES_TEXT");
            break;
          case -100:
            msg = msgBundle.getString("SIT_ACTION_ENABLE_OVERRIDES_TEXT");
            break;
          case -1:
            if (action.equals("ASSIGN"))
              msg = msgBundle.getString("SIT_ACTION_ASSIGN_TEXT");
            break;
          case 1:
            msg = msgBundle.getString("SIT_ACTION_UNASSIGN_TEXT");
            break;
          case 2:
            msg = msgBundle.getString("SIT_ACTION_DELETE_TEXT");
            break;
          case 7:
            msg = msgBundle.getString("SIT_ACTION_START_TEXT");
            break;
          case 8:
            msg = msgBundle.getString("SIT_ACTION_STOP_TEXT");
            break;
        }
      }

      return (String)function.exitFunction(FixMessageFormat.format(msg, params));
  }

  public static void AssignSit(SituationPropertiesDialog spd, String sitName,
                               PBased model)
  {
    Function function = unit.entry(entryOf.Public,
		"AssignSit(SituationPropertiesDialog,String,String,PBased)");
    AssignSit(spd, sitName, null, model);
    function.exit();
  }
  
  public static void AssignSit(final SituationPropertiesDialog fSpd,
                               final String fSitName, final String fDisplayName,
                               final PBased fModel)
  {
    Function function = unit.entry(entryOf.Public,
		"AssignSit(SituationPropertiesDialog,String,String,PBased)");
    Thread thread = new Thread(){
      public void run()
      {
        UIFeedbackMgr.setForegroundBusy(fSpd.getClientPane(), true, true, true);
        // Request the situation definition
        PBasedModel model =
          RequestSituationDefinition(fSpd, fSitName, (PBasedModel)fModel,
                                     true, true, false);
        if (model != null)
        {
          model.putProperty("-1000", fModel);
          model.putProperty("-1022",
                            fDisplayName != null ? fDisplayName : fSitName);
          model.putProperty("-1020", fSitName);
          model.putProperty("-1021",
                            "SITUATION");
          String parentName = (String)fModel.getProperty("-1020");
          model.putProperty("-17014", parentName);
          // Default the distribution when none is set
          Number distObj = (Number)model.getProperty("-17003");
          if (distObj != null)
          {
            if (distObj.intValue() == -1)
              model.putProperty("-17003", Integer.valueOf(90));
          }
          else
            model.putProperty("-17003", Integer.valueOf(90));
          // Save the situation
          PutSituationDefinition(fSpd, fSitName, model, false, true);
          EditAdapter adpt = fSpd.editAdapter;
          if (adpt != null)
          {
            PBased existingModel = adpt.getEditModel();
            if (existingModel != null && existingModel.getProperty("-1022").
                equals(model.getProperty("-1022")))
            {
              if (fSpd.originalData != null)
              {
                fSpd.originalData.putProperty("-17014",
                                              parentName);
                fSpd.originalData.putProperty("-17003",
                                              model.getProperty("-17003"));
              }
            }
          }
          SwingUtilities.invokeLater(
            new Runnable()
          {
            public void run()
            {
              UIFeedbackMgr.setForegroundBusy((Component)fSpd.getComponent(),
                                              false, true, true);
            }
          });
        }
      }
    };
    thread.run();
	function.exit();
  }
}
