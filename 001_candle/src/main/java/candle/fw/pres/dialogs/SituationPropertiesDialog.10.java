package candle.fw.pres.dialogs;
import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedGraph;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.model.SituationHelper;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.Workplace;
import candle.fw.pres.Workspace;
import candle.fw.pres.WorkspaceActions;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.PredicateTableAdapter;
import candle.fw.pres.adapters.SituationEditAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.pres.adapters.WorkspaceFrame;
import candle.fw.util.AbstractFormula;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.predicates.LessCollator;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SituationPropertiesDialog extends BasePropertiesDialog implements CollapseExpandEventListener, PBasedModel.Listener, WindowListener {

    private static ResourceGroup sitResGroup;
    static Unit unit;
    private final static Bundle bundle;
    private static boolean noSelectOnNew = false;
    private boolean applyInProgress = false;
    private boolean skipBeep = false;
    private static final ResourceBundle msgBundle;
    private final static Bundle imageBundle;

    private static int instanceCount = 0;           // number of open situation editors

    private boolean applySuccessful = true;
    private Array attributes;
    private String attributeGroup;
    private String statusLineMessage;
    private PBasedModel rootModel, nodeModel, appNodeModel = null;
    private PropertySet originalData = null;
    private PBasedTree navigationTree;
    private Workspace workspace;
    private EditAdapter editAdapter;
    private PanelAdapter editHelper;
    private PBasedModel modelSelected;
    private PBasedModel lastModelSelected;
    private Component adapterComp;
    private ActionAdapter newSit = null;
    private ActionAdapter showSit = null;
    private ActionAdapter anotherSit = null;
    private ActionAdapter deleteSit = null;
    private boolean cleanupDone = false;
    private Color statusFG = null;
    private JLabel overrideStatus = null;
    private LessCollator ignoreCase = new LessCollator( FW_Utility.makeIgnoreCaseCollator() );
    private static BrowserAdapter attrDesc;

    public void editApply( EditEvent event ) {
        SitInfo appnode = null;
        Function probe = unit.entry( entryOf.Public, "editApply(EditEvent)" );


        EditAdapter editHelper = (EditAdapter) getEditAdapter( getAppContext() );
        this.applySuccessful = true;
        this.applyInProgress = true;
        noSelectOnNew = false;
        String origsitName = null;

       if (  editHelper != null ) {
            UIFeedbackMgr.setForegroundBusy( getClientPane(), true, true, true );
           try {
               editHelper.editApply( event );
               if ( editHelper instanceof SituationEditAdapter ) {
                   this.applySuccessful = ((SituationEditAdapter) editHelper).isValidated();
                   PBasedModel editModel = editHelper.getEditModel();
                   AbstractFormula testRhs = (AbstractFormula) editModel.getProperty( "-17007b" );
                   Array embeddedSits = new Array();
                   embeddedSits = testRhs.getEmbeddedSitNames();
                   boolean fixATO = false;
                   if ( embeddedSits != null && !embeddedSits.isEmpty() ) {
                       String displayAtomized = (String) editModel.getProperty( "-17027" );
                       if ( displayAtomized != null && displayAtomized.trim().length() > 0 ) {
                           this.applySuccessful = false;
                           fixATO = true;
                       }
                   }
                   if ( !this.applySuccessful ) {
                       Toolkit.getDefaultToolkit().beep();
                       if ( fixATO ) {
                           setStatus( msgBundle.getString( "PANEL_ATOMIZE_NOEMBEDDED_STATUS_MESSAGE" ) );
                           setStatusColor( Color.red );
                       }
                       this.applyInProgress = false;
                       return;
                   }
               }

               PBasedModel editModel = editHelper.getEditModel();

                   boolean isNew = ( (Boolean) editModel.getProperty( "-17015", Boolean.FALSE ) ).booleanValue();
                   String situationID = (String) editModel.getProperty( "-1020" );
                   String sitName = (String) editModel.getProperty( "-1022" );
                   if ( isNew ) {
                       appnode = checkSituationName( sitName, null, null, true );
                       if ( appnode == null || appnode.displayName == null ) {
                           if ( appnode != null ) {
                               appnode.cleanup();
                               appnode = null;
                           }
                           this.skipBeep = true;
                           throw new IllegalStateException();
                       }
                        if ( situationID == null || !FW_Utility.validateObjectName( situationID ) ) {
                            String id = (appnode.id != null) ? appnode.id : SituationHelper.GenerateSituationID( sitName, (String) editModel.getProperty( "-1032" ) );
                            if ( probe.isTracing( classOf.Detail ) )
                                probe.print( "updating FW_Properties.ID:" + situationID + " to:" + id );
                            editModel.putProperty( "-1020", id );
                        }
                        editModel.removeProperty( "-17015" );
                        this.putSituationDefinition( sitName, editModel, false );
                        editModel.putProperty( "-17036", false );
                           if ( !noSelectOnNew )
                               ((TreeAdapter) getNavigatorAdapter()).selectObject( editModel, true );
                        appnode.cleanup();
                        appnode = null;
                        } else if ( SituationHelper.isSituationLongNameEnabled  && lastModelSelected != null ) {
                        String origSitName = (String) lastModelSelected.getProperty( "-1022" );
                        boolean distState = this.hasDistributedStateChanged( lastModelSelected, editModel );
                        if ( origSitName != null && !origSitName.equals( sitName ) || distState ) {
                            boolean nameUnique = true;
                            if ( origSitName != null && !origSitName.equals( sitName ) ) {
                                PBased sitdef = SituationHelper.GetSituationDefinition( sitName );
                                nameUnique = ( sitdef == null || sitdef.getProperty( "-1021" ).equals( "kfw.PropGrp" ) || situationID.equals( sitdef.getProperty( "-1020" ) ) ) ? true : false;
                               if ( nameUnique )
                                   nameUnique = ( !SituationHelper.DoesDisplayNameExist( sitName ) );
                            }
                           if ( !nameUnique ) {
                               JOptionPane.showMessageDialog( getWindow(), FixMessageFormat.format( msgBundle.getString( "SITDUPNAME_TEXT" ), new String[]{sitName} ), ResString.getString( "SITNEWTITLE" ), JOptionPane.ERROR_MESSAGE );
                               this.skipBeep = true;
                               editModel.putProperty( "-1022", origSitName );
                               throw new IllegalStateException();
                           }
                            if ( probe.isTracing( classOf.Detail ) )
                                probe.print( "situation display name has changed from " + origSitName + " to " + sitName );
                            if ( this.putSituationDefinition( situationID, editModel, false ) ) {
                                PBasedTree navigatorModel = (PBasedTree) this.getNavigatorModel();
                                PBasedModel parentNode = null;
                                if ( lastModelSelected.getProperty( "-1021" ).equals( "SITUATION" ) ) {
                                    parentNode = (PBasedModel) navigatorModel.getParentNode( lastModelSelected );
                                } else {
                                    parentNode = lastModelSelected;
                                }
                                navigatorModel.removeNode( lastModelSelected );
                                PBasedModel node = new PBasedModel( situationID, "SITUATION", sitName );
                                node.putProperty( "TOOLTIP", sitName );
                                Boolean ctxUnknown = (Boolean) editModel.getProperty( "NAV_CTX_UNKNOWN" );
                                if ( ctxUnknown != null ) {
                                    node.putProperty( "NAV_CTX_UNKNOWN", ctxUnknown );
                                    rootModel.putProperty( "NAV_CTX_UNKNOWN", ctxUnknown );
                                }
                                this.copySituationDefinition( editModel, node );
                                Object sitTransfer = editModel.getProperty( "-1029" );
                                if ( sitTransfer != null )
                                    node.putProperty( "-1029", sitTransfer );
                                sitTransfer = editModel.getProperty( "-10600" );
                                if ( sitTransfer != null )
                                    node.putProperty( "-10600", sitTransfer );
                                sitTransfer = editModel.getProperty( "NODE" );
                                if ( sitTransfer != null )
                                    node.putProperty( "NODE", sitTransfer );
                                sitTransfer = editModel.getProperty( "-17005" );
                                if ( sitTransfer != null ) {
                                    node.putProperty( "-17005", sitTransfer );
                                    if ( sitTransfer instanceof Array && ((Array) sitTransfer).isEmpty() ) {
                                        node.putProperty( "-3007", new ImageIcon( imageBundle.getImage( "KFW0087d" ) ) );
                                    } else {
                                        node.putProperty( "-3007", new ImageIcon( imageBundle.getImage( "KFW0087" ) ) );
                                    }
                                }
                                sitTransfer = editModel.getProperty( "-17014" );
                                if ( sitTransfer != null )
                                    node.putProperty( "-17014", sitTransfer );
                                sitTransfer = editModel.getProperty( "-16002" );
                                if ( sitTransfer != null )
                                    node.putProperty( "-16002", sitTransfer );
                                sitTransfer = editModel.getProperty( "-16079" );
                                if ( sitTransfer != null )
                                     node.putProperty( "-16079", sitTransfer );
                                sitTransfer = editModel.getProperty( "-17040" );
                                if ( sitTransfer != null )
                                    node.putProperty( "-17040", sitTransfer );
                                node.putProperty( "-1031", sitResGroup );
                                node.putProperty( "-1000", rootModel );
                                node.putProperty( "PBasedTree", navigationTree );
                                node.putProperty( "WORKSPACE", workspace );
                                if ( parentNode != null ) {
                                    navigatorModel.addEdge( parentNode, node, null, ignoreCase, PBasedGraph.TO_NODE, "-1022" );
                                } else {
                                    navigatorModel.addEdge( rootModel, node, null, ignoreCase, PBasedGraph.TO_NODE, "-1022" );
                                }
                                TreeAdapter navt = (TreeAdapter) this.getNavigatorAdapter();
                                this.setNavigatorModel( navigatorModel );
                                Object[] expandedObjs = navt.getExpandedObjects();
                                navt.expandObjects( expandedObjs );
                                navt.selectObject( node, true, false );
                                lastModelSelected = node;
                            }
                        } else {
                           this.putSituationDefinition( sitName, editModel, false );
                        }
                    } else {
                       this.putSituationDefinition( sitName, editModel, false );

                    }
            } catch ( Exception e ) {
               this.applySuccessful = false;
               this.applyInProgress = false;
                if ( !this.skipBeep ) {
                    Toolkit.getDefaultToolkit().beep();
                } else {
                    this.skipBeep = false;
                }
                if ( e instanceof IllegalStateException ) {
                    this.setStatus( e.getMessage() );
                    this.setStatusColor( Color.red );
                } else {
                    this.setStatus( ResString.getString( "Ready" ) );
                    this.setStatusColor( statusFG );
                }
            } finally
            {
                if ( this.applySuccessful ) {
                    this.setStatus( ResString.getString( "Ready" ) );
                    this.setStatusColor( statusFG );
                }
                UIFeedbackMgr.setForegroundBusy( getClientPane(), false, true, true );
           }
        }
       this.applyInProgress = false;
       probe.exit();
    }
    public void editHelp( EditEvent event ) {
        Function probe = unit.entry( entryOf.Public, "editHelp(EditEvent)" );
        HelpManager.loadTopic( "kfw.dialog.situationeditor", null );
        EditAdapter editor = (EditAdapter) getEditAdapter( getAppContext() );
        if ( editor != null ) {
             editor.editHelp( event );
        }
        probe.exit();
    }
    public void windowClosing( WindowEvent e ) {
        this.cleanup();
    }
    public void windowDeactivated( WindowEvent e ) {
    }
    public void windowActivated( WindowEvent e ) {
    }
    public void windowOpened( WindowEvent e ) {
    }
    public void windowClosed( WindowEvent e ) {
        this.cleanup();
    }
    public void windowIconified( WindowEvent e ) {
    }
    public void windowDeiconified( WindowEvent e ) {
    }
    public void cleanup() {
        Function probe = unit.entry( entryOf.Public, "cleanup()" );
        if ( !cleanupDone ) {
            cleanupDone = true;
            if ( --instanceCount == 0 ) {
                SituationPropertiesDialog.enableToolAdapters( true ); // only for the last instance
            }
            super.cleanup();
            SituationHelper.FlushCache();
            this.removeAndEndAllAdapters();
            if ( this.getComponent() != null ) {
                this.setVisible( false );
                if ( this.editHelper != null ) {
                    this.editHelper.cleanup();
                    this.editHelper = null;
                }
                if ( this.editAdapter != null ) {
                    this.editAdapter.cleanup();
                    this.setEditAdapter( null );
                    this.editAdapter = null;
                }
                if ( attrDesc != null ) {
                    attrDesc.cleanup();
                    attrDesc = null;
                }
                this.rootModel = null;
                this.attributes = null;
                this.attributeGroup = null;
                this.statusLineMessage = null;
                this.navigationTree = null;
                this.nodeModel = null;
                this.appNodeModel = null;
                this.modelSelected = null;
                this.lastModelSelected = null;
                this.adapterComp = null;
                this.originalData = null;
                this.showSit = null;
                this.anotherSit = null;
                this.deleteSit = null;
                this.newSit = null;
                this.statusFG = null;
            }
        }

        probe.exit();
    }
    public void propertyAdded( PBasedEvent event ) {
        this.doStatusArea( event );
    }
    public void propertyChanged( PBasedEvent event ) {
        this.doStatusArea( event );
    }
    public void propertyRemoved( PBasedEvent event ) {
        this.doStatusArea( event );
    }

    private void doStatusArea( PBasedEvent event ) {
        Function probe = unit.entry( entryOf.Public, "doStatusArea(EditEvent)" );
        if ( this.editAdapter != null ) {
          PBased editModel = this.editAdapter.getEditModel();
          if ( editModel != null ) {
            String name = (String) event.getProperty( "-15030" );
            if ( name.equals( "-17051" ) ) {
                String statusText = (String) editModel.getProperty( "-17051" );
                if ( statusText != null ) {
                    String statusLine = statusText.trim();
                    if ( statusLine.length() == 0 ) {
                        this.setStatus( " " );
                        this.setStatusColor( this.statusFG );
                    } else {
                        this.setStatus( statusLine );
                    }
                }
            } else if ( name.equals( "-17052" ) ) {
                Color statusColor = (Color) editModel.getProperty( "-17052" );
                if ( statusColor != null ) {
                     this.setStatusColor( statusColor );
                }
            } else if ( name.equals( "-17046" ) ) {
                Boolean overriddenValue = (Boolean) editModel.getProperty( "-17046", Boolean.FALSE );
                PredicateTableAdapter adapter = (PredicateTableAdapter) editModel.getProperty( "-17023" );
                if ( adapter != null ) {
                    adapter.putProperty( "-17046", overriddenValue );
                }
                this.overrideStatus.setVisible( overriddenValue.booleanValue() );
            } else {
                AvailableMSListsPanelHelper.handleProgress( event, this );
            }
          }
        }
        probe.exit();
    }

    public static void addTool() {
        Function probe = unit.entry( entryOf.Public, "addTool()" );

        ActionAdapter sitAction = new ActionAdapter( null, 250, new ResourceGroup( "KFWwfb010" ) );
        sitAction.setEnabled( true );
        sitAction.putValue( "-19007", Boolean.TRUE );
        sitAction.putValue( "-19006", Boolean.TRUE );
        sitAction.putValue( "-19008", Boolean.TRUE );
        sitAction.putValue( "-11030", bundle.getMnemonic( "KFWs0009" ) );
        sitAction.putValue( "-11040", bundle.getString( "KFWs0009a" ) );
        WorkspaceActions.addAction( sitAction );

        probe.exit();
    }

    public static void runEditor( PBasedModel pbased ) {
        Function probe = unit.entry( entryOf.Public, "runEditor(PBasedModel)" );

        String situationID = (String) pbased.getProperty( "-1020" );
        String sitName = (String) pbased.getProperty( "-1022" );
        PBasedModel model = null;
        if ( sitName != null )
            model = new PBasedModel( situationID, "SITUATION", sitName );
        else
            model = new PBasedModel( situationID, "SITUATION", situationID );
        model.putProperty( "-1036", true );
        model.putProperty( "NAV_CTX_UNKNOWN", true );
        Workspace workspace = Workplace.getWorkplace().getNavigator().getCurrentWorkspace();
        SituationPropertiesDialog st = SituationPropertiesDialog.make( (Container) WorkspaceFrame.getFirstWorkspaceFrame().getComponent(), model, workspace, false );
        st.init();
        st.setModal( true );
        st.setStandAlone( true );
        st.run();

        probe.exit();
    }

    public static void doGroupAction( String action, String[] items ) {
        Function probe = unit.entry( entryOf.Public, "doGroupAction(String, String[])" );

        if ( action.equals( "START_SITUATIONS" ) ) {
            action = "START";
        } else if ( action.equals( "STOP_SITUATIONS" ) ) {
            action = "STOP";
        }
        if ( probe.isTracing( classOf.Detail ) )
            probe.print( "Using Action List: actionItems=<" + items + ">" );


        if (items != null)
        	DoSituationAction( null, action, items, null );

        probe.exit();
    }

    public void updateOriginalData( String key, Object value ) {
        originalData.putProperty( key, value );
    }
 }
