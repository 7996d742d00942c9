package candle.fw.pres.dialogs;
import candle.fw.FW_Utility;
import candle.fw.model.ModelEvent;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.SituationEditAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.util.AbstractFormula;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.predicates.LessCollator;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.ResourceBundle;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 *  Situation Properties Dialog
 *  <p>
 *  Used to edit the properties of situations.
 */
public class SituationPropertiesDialog extends BasePropertiesDialog
    implements CollapseExpandEventListener, PBasedModel.Listener, WindowListener
{
    static Unit unit;

    private        PBasedModel rootModel;
    private        PBasedModel nodeModel;      //nodeModel
    private        PBasedTree navigationTree;
    private  PBasedModel modelSelected;
    private PBasedModel lastModelSelected;
    private  EditAdapter editAdapter;
    private  PanelAdapter editHelper;
    private  Boolean savedEditableProperty;

    private static final Bundle bundle;

    private static boolean noSelectOnNew;

    private boolean standAlone = false;
    private boolean skipBeep = false;
    private boolean ignoreModelSelect = false;

    private static final ResourceBundle msgBundle;

    private boolean applySuccessful = true;

    private String statusLineMessage;

    private ActionAdapter newSit = null;
    private ActionAdapter anotherSit = null;
    private ActionAdapter deleteSit = null;

    private boolean bypassFeedback = false;
    private boolean createNew = false;
    private boolean deleteAction = false;

    private Color statusFG = null;

    private JTextField situationIDStatus = null;

    private LessCollator ignoreCase =
    new LessCollator(FW_Utility.makeIgnoreCaseCollator());


    /**
     *  Invoked when a new tree item is selected
     */
    @Override
    public void modelSelected(ModelEvent e)
    {
        Function f=unit.entry(entryOf.Public,"modelSelected(ModelEvent)");
        PBasedModel model = null;

        if (ignoreModelSelect) {
            return;
        }

        if (Workspace.SwitchThrottler.SwitchTooSoon()) {
            f.exit();
            return;
        }

        if (bypassFeedback == false) {
            UIFeedbackMgr.setForegroundBusy(this.getClientPane(), true, true, true);
        }

        model = (PBasedModel)e.getModel();

        try {

            if (model != null) {

                Boolean navCtxUnknown = (Boolean)nodeModel.getProperty("NAV_CTX_UNKNOWN");

                if (navCtxUnknown == null) {
                    model.putProperty("NAV_CTX_UNKNOWN", standAlone);
                }

                else {
                    model.putProperty("NAV_CTX_UNKNOWN", navCtxUnknown);
                }

                if (lastModelSelected != null) {
                    boolean	isLastSelectedModelSituation = false;
                    isLastSelectedModelSituation = lastModelSelected.getProperty ("-1021").equals("SITUATION");

                    if (isLastSelectedModelSituation == true) {
                    if (editAdapter != null && savedEditableProperty != null && savedEditableProperty.booleanValue() == true) {
                    	if (deleteAction) {
                    		try {
                    			editAdapter.editTest(null);
                    		} catch (Exception ignore) {}
                    	} else {
                    		editAdapter.editTest(null);
                    	}

                    	PBasedModel editModel = editAdapter.getEditModel();
                    	if (editModel != null) {
                    		Array embeddedSitNames = ((AbstractFormula)editModel.getProperty ("-17007b")).getEmbeddedSitNames();
                    		if (embeddedSitNames != null && embeddedSitNames.isEmpty() == false) {	// contains embedded situations
                    			String formulaTitle = (String) editModel.getProperty ("-17027");
                    			if (formulaTitle != null && formulaTitle.trim().length() > 0) {
                    				String noEmbeddedStatus = msgBundle.getString ("PANEL_ATOMIZE_NOEMBEDDED_STATUS_MESSAGE");
                    				throw new IllegalStateException(noEmbeddedStatus);
                    			}
                    		}

	                    		try {
	                    		Boolean createAnother = (Boolean)model.getProperty("CreateAnother");
	                    		boolean createAnotherFlag = false;
	                    		if (createAnother != null) {
	                    		    createAnotherFlag = createAnother.booleanValue();
	                    		}
	                    		if (createAnotherFlag == false) {
	                    		    String sid = (String)editModel.getProperty("-1020");
	                    		    String dispName = (String)editModel.getProperty("-1022");
			                            Boolean editable = (Boolean)editModel.getProperty("-17015", Boolean.FALSE);
			                            if (editable.booleanValue()) {
			                                SitInfo si = checkSituationName(dispName, null, null, true);
			                                if (si == null || si.displayName == null) {
			                                    if (si != null) {
			                                        si.cleanup();
			                                        si = null;
			                                    }
			                                    ((TreeAdapter)getNavigatorAdapter()).selectObject(lastModelSelected, true, false);
			                                    skipBeep = true;
			                                    throw new IllegalStateException();
			                                }
			                                else {

			                                    // if sid is not valid it could be that situation was created from panels
			                                    if (sid == null || FW_Utility.validateObjectName(sid) == false) {
			                                        String newSid = null;
			                                        if (si.id != null) {
			                                            newSid = si.id;
			                                        }
			                                        else {
			                                            newSid = SituationHelper.GenerateSituationID(dispName, (String)editModel.getProperty("-1032"));
			                                        }
			                                        if (f.isTracing(classOf.Detail)) {
			                                            f.print("updating FW_Properties.ID:" + sid + " to:" + newSid);
			                                        }
			                                        // update id before we save the situation
			                                        editModel.putProperty ("-1020", newSid);
			                                    }

			                                    // create or update
							          boolean success = putSituationDefinition(dispName, editModel, true);

							          if (success == false) {
							              PBasedModel[] temp = new PBasedModel[1];
							              temp[0] = editModel;
							              deleteSituationFromTree(temp, false);
			                                    }
			                                    else {
			                                        TreeAdapter adapter = (TreeAdapter) getNavigatorAdapter();
			                                        adapter.expandObjects(adapter.getExpandedObjects());
								    adapter.selectObject(editModel, true, false);
								}

			                                    si.cleanup();
			                                    si = null;
			                                }
			                            }
			                            else {
			                                boolean longNameChanged = false;

			                                // we can't compare model since we just made changes to the same model
			                                if (SituationHelper.isSituationLongNameEnabled && lastModelSelected != null) {
			                                    // check for similar name
			                                    String currentDisplayName = dispName;
			                                    String oldDisplayName = (String)lastModelSelected.getProperty("-1022");

			                                    if (oldDisplayName != null && oldDisplayName.equals(currentDisplayName) == false) {
			                                        // same situation different title

			                                        longNameChanged = true;
			                                        if (f.isTracing(classOf.Detail)) {
			                                            f.print("situation display name has changed from " + oldDisplayName + " to " + currentDisplayName);
			                                        }

			                                        PBased obj = SituationHelper.GetSituationDefinition(currentDisplayName);
			                                        boolean ok = (obj == null ||(obj != null && (obj.getProperty("-1021").equals("kfw.PropGrp") || sid.equals(obj.getProperty("-1020")))));

			                                        if (ok) {
			                                            ok = SituationHelper.DoesDisplayNameExist(currentDisplayName) == false;
			                                        }

			                                        if (ok == false) {
			                                            JOptionPane.showMessageDialog(getWindow(),FixMessageFormat.format(msgBundle.getString("SITDUPNAME_TEXT"), new String[]{currentDisplayName}), ResString.getString("SITNEWTITLE"), JOptionPane.ERROR_MESSAGE);
			                                            editModel.putProperty("-1022", oldDisplayName);

			                                            TreeAdapter adapter = (TreeAdapter)getNavigatorAdapter();
			                                            adapter.clearSelection();
			                                            adapter.selectObject(lastModelSelected, true, false);
			                                            skipBeep = true;
			                                            throw new IllegalStateException();
			                                        }
			                                    }
			                                }

          						boolean success = putSituationDefinition(dispName, editModel, true);

          						if (longNameChanged && success) {
          						    PBasedTree tree = (PBasedTree) getNavigatorModel();

          						    // in case sub/parent situations, first remove the editModel
          						    PBasedModel parent = null;
          						    if (lastModelSelected.getProperty ("-1021").equals("SITUATION")) {
          						        parent = (PBasedModel) tree.getParentNode(lastModelSelected);
          						    }
          						    else {
          						        parent = lastModelSelected;
          						    }
          						    tree.removeNode(lastModelSelected);
	                                        // propogate display name change
              						    lastModelSelected.putProperty("TOOLTIP", dispName);
              						    lastModelSelected.putProperty("-1022", dispName);

              						    // add the model back in at same access point
              						    if (parent != null) {
              						        tree.addEdge (parent,
              						                      lastModelSelected,
              						                      null,
              						                      this.ignoreCase,
              						                      PBasedGraph.TO_NODE,
              						                      "-1022");
              						    }
              						    else {
              						        tree.addEdge (rootModel,
              						                      lastModelSelected,
              						                      null,
              						                      this.ignoreCase,
              						                      PBasedGraph.TO_NODE,
              						                      "-1022");
		            			    }
          						    setNavigatorModel(tree);

						    TreeAdapter adapter = (TreeAdapter) getNavigatorAdapter();
						    adapter.expandObjects(adapter.getExpandedObjects());
						    adapter.selectObject(model, true, false);
			                    	}
  			                }
			            }
			        } catch (Exception pEx) {
			            if (bypassFeedback == false) {
    				        UIFeedbackMgr.setForegroundBusy(this.getClientPane(), false, false, false);
    				    }
    				    return;
			        }
                    	}
                    }
                    }
                }

                //register last selected
                lastModelSelected = model;

                String objType=model.getType();

                if(objType!=null && objType.equals("SITUATION")) {

                    boolean editable = ((Boolean)model.getProperty("-17015", Boolean.FALSE)).booleanValue();

                    // show/hide created another situation menu
                    if (anotherSit != null) {
                        anotherSit.setEnabled(!editable);
                    }

                    // toggle delete menu
                    if (deleteSit != null) {
                        deleteSit.setEnabled (true);
                    }

                    // toggle new situation
                    if (newSit != null) {
                        newSit.setEnabled (true);
                    }

                    PropertySet propSet =
                    ObjectTypeMgr.getAction("kfw.SelectSituation");

                    if (createNew) {
                        Array dists = (Array)model.getProperty("-17005", new Array());
                        if (dists.size() == 0) {
                            String aff = (String)model.getProperty("-1032");
                            if (aff != null) {
                                try {
                                    Affinity afty = new Affinity(aff);
                    		    afty.setAllFeatures();
                    		    model.putProperty("-1032", afty.toString());
                    		    model.putProperty("-17005", dists);
                                } catch (Exception affEx) {}
                            }
                        }
                    }

                    // perform the action
                    if(propSet!=null) {

                        bypassFeedback = true;
                        SituationTree target = (SituationTree) getNavigatorAdapter();
                        Hashtable context = target.getActionContext();

                        if (ObjectTypeMgr.actionIsPermitted(context, propSet, model, null) &&
                            ObjectTypeMgr.actionIsEnabled(context, propSet, model)) {

                            ObjectTypeMgr.executeAction(
                                    context,
                                    propSet,
                                    new SelectedTreeNode(navigationTree, model));
                        }
                    }
                }
                else {
                    // toggle new situation
                    if (newSit != null) {
                        newSit.setEnabled (true);
                    }

                    // toggle another situation
                    if (anotherSit != null) {
                        anotherSit.setEnabled(false);
                    }

                    // toggle delete menu
                    if (deleteSit != null) {
                        deleteSit.setEnabled (false);
                    }

                    // set contextual help
                    _setHelperPanelURL(HelpManager.idToURL("kfw.dialog.situationeditor"));
                    getButtonPanel().setEnabled(256, false);
                    if (situationIDStatus != null) {
                        situationIDStatus.setText("");
                    }
                }

                createNew = false;
                deleteAction = false;
            }
        }
        catch (IllegalStateException oops) {
            // make sure to not break new situation wizard while in selection mode
            PBasedModel editModel = editAdapter.getEditModel();
            if (editModel != null) {
                Boolean inSelectionMode = (Boolean)editModel.getProperty ("-17037", Boolean.FALSE);
                AbstractFormula af = (AbstractFormula)editModel.getProperty("-17007b");

                // get title
                String title = (String) editModel.getProperty ("-17007a", "");

                // we need to special case for now to not checkin new situations
                boolean specialCaseNewSituation = (inSelectionMode.booleanValue() == false
                						         && 	af != null
                						         && af.uniquePredicateCount() > 0
                    					         && title.trim().length() == 0);

                if (specialCaseNewSituation) {
                    lastModelSelected = model;

                    String objType=model.getType();

                    if(objType!=null && objType.equals("SITUATION")) {
                        // toggle another situation
                        if (anotherSit != null) {
                            anotherSit.setEnabled(true);
                        }

                        // toggle delete menu
                        if (deleteSit != null) {
                            deleteSit.setEnabled (true);
                        }

                        // toggle new situation
                        if (newSit != null) {
                            newSit.setEnabled (true);
                        }
                    }

                    PropertySet propSet =
                     ObjectTypeMgr.getAction("kfw.SelectSituation");

                    // perform the action
                    if(propSet!=null) {

                        SituationTree target = (SituationTree) getNavigatorAdapter();
                        Hashtable context = target.getActionContext();

                        if (ObjectTypeMgr.actionIsPermitted(context, propSet, model, null) &&
                            ObjectTypeMgr.actionIsEnabled(context, propSet, model)) {

                            ObjectTypeMgr.executeAction(
                                    context,
                                    propSet,
                                    new SelectedTreeNode(
                                        navigationTree,
                                        model));
                        }
                    }
                }
                else {

                    if (skipBeep == false) {
                        Toolkit.getDefaultToolkit().beep();
                    }
                    else {
                        skipBeep = false;
                    }

                    statusLineMessage = oops.getMessage();
                    ((TreeAdapter)getNavigatorAdapter()).selectObject(lastModelSelected, true, false);
                }
            }
        }
        catch (Exception ex) {
            if (f.isTracing(classOf.Error)) {
                f.print("Exception processing ModelSelected Event: " + ex);
            }
            ex.printStackTrace();
        }
        finally {
            if (bypassFeedback == false) {
        	    UIFeedbackMgr.setForegroundBusy(this.getClientPane(), false, true, true);
            }

            if (statusLineMessage != null && statusLineMessage.length() > 0) {
                setStatus(statusLineMessage);
                setStatusColor(Color.red);
            }
            else {
                if (editAdapter != null) {
                    PBasedModel editModel = editAdapter.getEditModel();
                    if (editModel != null &&
                        ((Boolean)editModel.getProperty ("-1036", Boolean.TRUE)).booleanValue() == false) {

                        String status = (String) editModel.getProperty ("-17051");
                        if (status != null) {
                            setStatus(status);
                        }

                        Color color = (Color)editModel.getProperty ("-17052");
                        if (color != null) {
                            setStatusColor(color);
                        }
                    }
                    else {
                        setStatusColor(statusFG);
                        setStatus(ResString.getString("Ready"));
                    }
                }
            }

            statusLineMessage = "";
        }

        f.exit();
    }


    private void _setHelperPanelURL(String helpURL) {
        if (SwingUtilities.isEventDispatchThread()) {
            fg_setHelperPanelURL(helpURL);
        }
        else {
            final String url=helpURL;

            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        fg_setHelperPanelURL(url);
                    }
                });
            }
            catch (Exception e) {
            }
        }
    }

    private void fg_setHelperPanelURL(String helpURL) {
        if (editHelper == null) {
            editHelper = createHelperPanel(ResString.getString("SITHELPER"), helpURL);
        }
        else {
            setHelperText(editHelper, helpURL);
        }

        if (getPresentationAdapter(1) != editHelper) {
            removePresentationAdapter(getPresentationAdapter(1));
        }

        setPresentationAdapter(editHelper, 1);
        layout(true);
    }

    private void _setHelperPanelText(String helpText) {
        if (SwingUtilities.isEventDispatchThread()) {
            fg_setHelperPanelText(helpText);
        }
        else {
            final String text=helpText;

            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        fg_setHelperPanelText(text);
                    }
                });
            }
            catch (Exception e) {
            }
        }
    }

    private void fg_setHelperPanelText(String helpText) {
        PanelAdapter helperPanel = createHelperPanel(ResString.getString("SITHELPER"), helpText, null);

        if (editHelper == null) {
            editHelper = createHelperPanel(ResString.getString("SITHELPER"), helpText, null);
        }
        else {
            setHelperText(editHelper, helpText);
        }

        removePresentationAdapter(getPresentationAdapter(1));
        setPresentationAdapter(helperPanel, 1);
        layout(true);
    }

    private boolean hasDistributedStateChanged(PBasedModel editModel, PBasedModel model) {
        Function f = unit.entry(entryOf.Private, "hasDistributedStateChanged ( PBasedModel, PBasedModel )");

        boolean editModelIsDistrib = false;
        boolean modelIsDistrib = false;
        boolean distribStateChanged = false;

        // calculate distrib state from model
        Array editModelDist = (Array)model.getProperty("-17005");

        if (editModelDist != null && editModelDist.isEmpty() == false) {
            editModelIsDistrib = true;
        }

        // calculate distrib state from editModel
        Array modelDist = (Array)editModel.getProperty("-17005");

        if (modelDist != null && modelDist.isEmpty() == false) {
            modelIsDistrib = true;
        }

        if (editModel.containsProperty("-1084")) {

            modelIsDistrib = ((Boolean)editModel.getProperty("-1084")).booleanValue();
        }

        if (editModelIsDistrib == modelIsDistrib) {
            distribStateChanged = false;
        }
        else {
            distribStateChanged = true;
        }

        if (distribStateChanged == false) {
            if (editModel.containsProperty("-1084") == false &&
                editModel.containsProperty("-17005") == false) {
                distribStateChanged = true;
            }
        }
        return f.exitFunction(distribStateChanged);
    }

    /*
     *  The Edit->OK == Edit->Apply+close
     */
    @Override
    public void editOK(EditEvent e)
    {
       Function f=unit.entry(entryOf.Public,"editOK(EditEvent)");

       //commit changes
       editApply(e);

       if(applySuccessful && !noSelectOnNew)
       {
          end();
          f.exit();
          return;
       }
       f.exit();
    }

    /*
     *  The Edit->Cancel
     */
    @Override
    public void editCancel(EditEvent e)
    {
         Function f=unit.entry(entryOf.Public,"editCancel(EditEvent)");

	 EditAdapter editAdapter = (EditAdapter)
                getEditAdapter(getAppContext());

         if (editAdapter != null)
         {

            PBasedModel model = editAdapter.getEditModel();

            if (model != null)
            {
                model.removePBasedListener (this);
            }

	    editAdapter.editCancel(e);
         }

         end();
         f.exit();
    }

    /*
     *  The Edit->Group
     */
    @Override
    public void editGroup(EditEvent e)
    {
        Function f=unit.entry(entryOf.Public,"editGroup(EditEvent)");

          EditAdapter editAdapter =(EditAdapter)
          getEditAdapter(getAppContext());

          boolean isValid = true;

          if(editAdapter !=null)
            {
              try {
                  editAdapter.editApply(e);
                  if(editAdapter instanceof SituationEditAdapter)	{
                    isValid = ((SituationEditAdapter)editAdapter).isValidated();
                    if (isValid == false) {
                        Toolkit.getDefaultToolkit().beep();
                    }
                  }
              }
              catch(Exception ex) {
              		if (ex instanceof IllegalStateException) {
              			setStatus(ex.getMessage());
              			setStatusColor(Color.red);
              		}
              		else {
                  	setStatus(ResString.getString("Ready"));
                  	setStatusColor(statusFG);
                	}
              } finally {
                  if (isValid == true) {
                  	setStatus(ResString.getString("Ready"));
                  	setStatusColor(statusFG);
                  }
              }
            }


          if(isValid) {

            EditAdapter defaultAdapter = (EditAdapter)
            	editAdapter.getEditModel().getProperty("-17050");

            TreeAdapter ta=(TreeAdapter) getNavigatorAdapter();
            TreePath paths[];
            Array selectedObjects =null;

            //redirect the changeSlectiion to put it on selected object
            modelSelected(new ModelEvent((SituationTree) ta,lastModelSelected));

            editAdapter.selectAdapter(defaultAdapter);

            // get selections and group them

            paths=((javax.swing.JTree)ta.getComponent()).getSelectionPaths();

            boolean invalidSelections = false;

            if(paths!=null) {

                selectedObjects=new Array();

                for(int i=0;i<paths.length;i++) {

                    PBasedModel sel=(PBasedModel) paths[i].getLastPathComponent();

                    String id=(String) sel.getProperty("-1020");
                    String type=(String) sel.getProperty("-1021");
                    Boolean sitNameIdMismatch = (Boolean)sel.getProperty("ID_USED_FOR_NAME", new Boolean(false));
                    boolean invalid = type.equals("SITUATION") == false;

                    if (invalid) {
                        invalidSelections = true;
                        continue;
                    }
                    PropertySet propSet=new PropertySet();
                    propSet.putProperty("-1020", id);
                    propSet.putProperty("-1021", type);
                    // don't put display name if the id is used for the name
                    if (sitNameIdMismatch.booleanValue() == false) {
                        String name = (String) sel.getProperty("-1022");
                        if (name != null) {
                            propSet.putProperty("-1022", name);
                        }
                    }
                    selectedObjects.add(propSet);
                }
            }

            if (selectedObjects == null || (selectedObjects != null &&selectedObjects.size() < 1)) {
                JOptionPane.showMessageDialog(getWindow(),
                			   msgBundle.getString ("ONLY_INVALID_SELECTIONS_TO_GROUP"),
                			   bundle.getString("INVALID_SELECTIONS"),
                			   JOptionPane.ERROR_MESSAGE);
               }
               else if (invalidSelections) {
                   int selected = JOptionPane.showOptionDialog(getWindow(),
                                msgBundle.getString ("CONTAINS_INVALID_SELECTIONS_TO_GROUP"),
                                bundle.getString("INVALID_SELECTIONS"),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                null,
                                null);
                   if (selected == 0) {
                       ObjectGroupOptionsDialog dlg =
                            new ObjectGroupOptionsDialog(getWindow(), "SITUATION", new Pair("MEMBERS", selectedObjects));
                       dlg.setVisible(true);
                   }
               }
               else {

               ObjectGroupOptionsDialog dlg =
                 new ObjectGroupOptionsDialog(getWindow(), "SITUATION", new Pair("MEMBERS", selectedObjects));
               dlg.setVisible(true);

               if (dlg.changesWereMade()) {
                 // refresh the distributions of the current model
                 PBasedModel currentModel = editAdapter.getEditModel();
                 Array typeAggregates = ObjectGroupManager.getDistributionsForObject((String)currentModel.getProperty("-1020"), "SITUATION", null);
                 currentModel.putProperty("-17005", typeAggregates);
               }

               }

          }

          f.exit();
    }

    /*
     *  The Edit->Test
     */
    @Override
    public void editTest(EditEvent e)
    {
        Function f=unit.entry(entryOf.Public,"editTest(EditEvent)");

       	  EditAdapter editAdapter = (EditAdapter)
                                      getEditAdapter(getAppContext());
          if (editAdapter != null)
          {
          	editAdapter.editTest(e);
          }

          f.exit();

    }
}
