package candle.fw.pres.dialogs;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PBasedTree;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.pres.adapters.SituationEditAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.kjr.JR_Utility;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import java.awt.Component;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

public class SituationPropertiesDialog
    extends BasePropertiesDialog
    implements CollapseExpandEventListener, PBasedModel.Listener,
    WindowListener {
  static Unit unit;
  private static final Bundle bundle;

  private boolean standAlone = false;
  private boolean createAnotherInProgress = false;
  private boolean ignoreModelSelect = false;

  static final private ResourceBundle msgBundle;

  private String defaultAttributeURL = HelpManager.idToURL(
      "kfw.dialog.attributedefault");
  private boolean populatingTree = false;

  private String statusLineMessage;

  private PBasedModel rootModel;

  private PBasedModel nodeModel;
  private Array attributeSet = null;
  private PBasedTree navigationTree;
  private EditAdapter editAdapter;
  private PanelAdapter editHelper;
  private boolean adapterSet;
  private PBasedModel modelSelected;
  private PBasedModel lastModelSelected;

  private PBased actionTarget = null;

  /** Applications offered when creating a situation
  **/
  private Array appMap = null;

  private JLabel overrideStatus = null;
  private PBasedModel updatedSitModel = null;
  private JTextField situationIDStatus = null;
  private static BrowserAdapter attrDesc;

	public SitInfo checkSituationName( String name, Object currentAffinityFilter,
										 PBased checkSitFilter ) {

		return (SitInfo) unit.entry(entryOf.Public, "checkSituationName(String,Object,PBased)").exitFunction( checkSituationName(name, currentAffinityFilter, checkSitFilter, false) );
	}

  /**
   * Validates a situation name, asking the user for a new one while the name is a duplicate.
   * Returns null when no acceptable name was given.
   */
	public SitInfo checkSituationName( String name, Object currentAffinityFilter,
										 PBased actionTarget, boolean failOnDuplicate ) {

    Function function = unit.entry(entryOf.Public, "checkSituationName(String,Object,PBased,boolean)");

    boolean accepted = false;
    String sitName = null;
    PBased lookupTarget = actionTarget;

    // look the name up from the root of the navigation tree unless the target already is the root
    if ( actionTarget != null && !( (String) actionTarget.getProperty( "-1021" ) ).equals( "ROOT" ) ) {
      SituationTree navigatorAdapter = (SituationTree) getNavigatorAdapter();
      if ( navigatorAdapter != null ) {
        PBasedTree tree = (PBasedTree) navigatorAdapter.getModel();
        if ( tree != null ) {
          Object rootNode = tree.getRootNode();
          if ( rootNode != null )
            lookupTarget = (PBased) rootNode;
        }
      }
    }
    this.actionTarget = actionTarget;

    SitInfo info;
    if ( name != null ) {
      info = new SitInfo( name, "", "", false );
      sitName = name;
    }
    else {
      info = getSitName( currentAffinityFilter, actionTarget );
      if ( info != null )
        sitName = info.displayName;
    }

    if ( sitName != null ) {
      while ( !accepted && sitName != null ) {
        if ( !SituationHelper.isSituationLongNameEnabled )
          sitName = sitName.trim().replace( ' ', '_' );

        if ( sitName.length() > 0 ) {
          if ( standAlone && lookupTarget != null )
            ( (MutablePBased) lookupTarget ).putProperty( "NAV_CTX_UNKNOWN", Boolean.TRUE );

          PBasedModel sitDef = SituationHelper.GetSituationDefinition( sitName, lookupTarget );
          if ( sitDef != null ) {
            if ( sitDef.getProperty( "-1021" ).equals( "kfw.PropGrp" ) ) {
              accepted = true;
              Array states = (Array) sitDef.getProperty( "-17040" );
              if ( states != null )
                info.supportedStates = states;
            }
            else if ( sitName.equals( (String) sitDef.getProperty( "-1022" ) )
                || SituationHelper.DoesDisplayNameExist( sitName ) ) {
              String msg = FixMessageFormat.format( msgBundle.getString( "SITDUPNAME_TEXT" ),
                  new String[] { sitName } );
              JOptionPane.showMessageDialog( getWindow(), msg, ResString.getString( "SITNEWTITLE" ),
                  JOptionPane.ERROR_MESSAGE );
              if ( failOnDuplicate ) {
                sitName = null;
              }
              else {
                info = getSitName( currentAffinityFilter, actionTarget );
                if ( info != null )
                  sitName = info.displayName;
                else
                  sitName = null;
              }
            }
            else {
              accepted = true;
              Array states = (Array) sitDef.getProperty( "-17040" );
              if ( states != null )
                info.supportedStates = states;
            }
          }
          else {
            accepted = true;
          }
        }
        else {
          sitName = null;
        }
      }
    }

    if ( !accepted ) {
      if ( info != null ) {
        info.cleanup();
        info = null;
      }
    }
    else if ( SituationHelper.isSituationLongNameEnabled && info != null && info.displayName != null
        && ( info.id == null || info.id.trim().length() == 0 ) ) {
      info.id = SituationHelper.GenerateSituationID( info.displayName, currentAffinityFilter );
    }

    return (SitInfo) function.exitFunction( info );
	}

  public void selectSituation(final PBasedModel fSel, final boolean f_modify,
                              final boolean f_actMod, final boolean f_newSit) {
    Function function = unit.entry(entryOf.Public, "selectSituation(PBasedModel, boolean, boolean, boolean)");

    Thread t = new Thread() {
      public void run() {
        bg_selectSituation(fSel, f_modify, f_actMod, f_newSit);
        try {
          while (populatingTree)
            Thread.sleep(100);
        } catch (Exception e) {
        }
        ( (TreeAdapter) getNavigatorAdapter()).selectObject( fSel, true, false );
      }
    };
    UIFeedbackMgr.setForegroundBusy( (Component) getClientPane(), true, true, true);
    t.start();
    function.exit();
  }

  public void
  bg_selectSituation( final PBasedModel f_selectedModel,
                      final boolean f_situationModifyAllowed,
                      final boolean f_actionModifyAllowed,
                      final boolean f_newSit) {

    final Function bgFunction = unit.entry(entryOf.Public, "bg_selectSituation(PBasedModel, boolean, boolean, boolean)");
	  final TreeAdapter navigatorAdapter = ( TreeAdapter )getNavigatorAdapter();
	  final Array compStates = JR_Utility.gatherComponentStates( getClientPane() );
	  final JTree component = (JTree)navigatorAdapter.getComponent();
	  final Array navCompStates = JR_Utility.gatherComponentStates( component );

    JR_Utility.setEnabled( getClientPane(), false );
	  JR_Utility.setEnabled( component, false );

	  ignoreModelSelect = true;
	  final String	f_name;
	  String	f_sitFormula = null;
	  String	f_id = null;
	  final PBasedModel f_sitDef;

	  f_id = ( String )f_selectedModel.getProperty( "-1020" );
	  f_name = ( String )f_selectedModel.getProperty( "-1022" );
	  f_sitFormula = ( String )f_selectedModel.getProperty( "-17007a" );

	  // If we are creating another, then don't go to the server for the definition;
	  //  the selected model itself is used as the definition
		Boolean b_cAnother =
			( Boolean ) f_selectedModel.getProperty( "CreateAnother", Boolean.FALSE );

	  if( f_sitFormula != null && f_sitFormula.length() == 0 || b_cAnother.booleanValue() ) {
	    f_sitDef = f_selectedModel;
      saveOriginal( f_selectedModel );
	    attributeSet = new Array();
	  }
	  else {
      try {

        f_sitDef = requestSituationDefinition( f_id, f_selectedModel );
      }
      catch( Exception e ) {
        UIFeedbackMgr.setForegroundBusy( getClientPane(), false, false, false );
		    lastModelSelected = null;
		    modelSelected = null;
        if ( editHelper != null )
          _setHelperPanelURL( HelpManager.idToURL( "kfw.dialog.situationeditor" ) );

        return;
      }
    }

    if( f_sitDef != null ) {
	      boolean sitOverrideStatus = ( (Boolean) f_sitDef.getProperty( "-17046", Boolean.FALSE ) ).booleanValue();
	      overrideStatus.setVisible( sitOverrideStatus );
	      if ( SituationHelper.isSituationLongNameEnabled ) {
	        if ( situationIDStatus != null ) {
		    		situationIDStatus.setText( (String) f_sitDef.getProperty("-1020") );
		    		situationIDStatus.setToolTipText(FixMessageFormat.format(bundle.getString("SITIDENTIFIER"), new String [] {(String) f_sitDef.getProperty("-1020")}));
          }
			}

				boolean sitDefective = ( (Boolean) f_sitDef.getProperty( "FMLA_SYNTAX", Boolean.FALSE ) ).booleanValue();
				if ( sitDefective ) {
          statusLineMessage = msgBundle.getString( "SIT_FORMULA_SYNTAX_ERROR" );
          String[] msgArgs = new String[] { (String)f_sitDef.getProperty( "-17007a" ) };
          statusLineMessage = FixMessageFormat.format( statusLineMessage, msgArgs );
        }
        else {
          sitDefective = ( (Boolean)f_sitDef.getProperty( " FMLA_XCPT", Boolean.FALSE ) ).booleanValue();
          if ( sitDefective ) {
            statusLineMessage = msgBundle.getString( "SIT_FORMULA_COMPILE_ERROR" );
            String[] msgArgs = new String[] { (String)f_sitDef.getProperty( "-17007a" ) };
            statusLineMessage = FixMessageFormat.format( statusLineMessage, msgArgs );
          }
          else {
            if ( !( (Boolean)f_sitDef.getProperty( "-1036" ) ).booleanValue() )
              statusLineMessage += msgBundle.getString( "SITNOTEDIT_TEXT" );
          }
        }
	  }

//    complete the definition and hand it to the edit adapter on the event thread
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        try {
          if ( f_sitDef != null ) {
		        PBasedModel tree = (PBasedModel) f_selectedModel.getProperty("-1000");
		        if (tree == null)
			        tree = f_selectedModel;
            f_sitDef.putProperty( "-1000", f_selectedModel.getProperty( "-1000" ) );
            f_sitDef.putProperty( "PBasedTree", f_selectedModel.getProperty( "PBasedTree" ) );
            f_sitDef.putProperty( "-1022", f_name );
            f_sitDef.putProperty( "-17034", f_newSit);
            f_sitDef.putProperty( "SituationPropertiesDialog.actionModifyAllowed", f_actionModifyAllowed  );
            f_sitDef.putProperty( "SituationPropertiesDialog.situationModifyAllowed", f_situationModifyAllowed  );
            if ( !f_situationModifyAllowed )
              f_sitDef.putProperty("-1036", false);

            String node = (String) f_sitDef.getProperty("NODE");
            if (node == null) {
              node = (String) f_selectedModel.getProperty("NODE");
              if (node == null)
                node = (String) navigationTree.getPathPropertyForModel( tree, "NODE" );
              if (node == null)
                node = "*NoNodeFoundInTree";
            }
            f_sitDef.putProperty("NODE", node);

            String affinity = null;
            Object affinityProp = null;

            // remember the current affinities
            affinityProp = f_sitDef.getProperty("-1032");

            if (affinityProp == null || affinityProp instanceof Array)
            	affinity = null;
            else {
              affinity = (String)affinityProp;
            }

            if ( affinity == null || (affinity != null && affinity.length() == 0) ) {
              affinityProp = f_selectedModel.getProperty("-1032");

              if (affinityProp == null || affinityProp instanceof Array)
              	affinity = null;
              else {
                affinity = (String)affinityProp;
              }

              if ( affinity == null || (affinity != null && affinity.length() == 0) ) {
                affinityProp = navigationTree.getPathPropertyForModel( tree, "-1032" );
              }

              if (affinityProp == null || affinityProp instanceof Array)
              	affinity = null;
              else {
                affinity = (String)affinityProp;
              }

              if ( affinity == null || (affinity != null && affinity.length() == 0) ) {
                affinity = "################################00000000000";
              }
            }
            f_sitDef.putProperty( "-1032", affinity);

            affinity = null;

            affinity = ( String )f_sitDef.getProperty( "-16002" );
            if ( affinity == null || ( affinity != null && affinity.length() == 0 ) ) {
              affinity = ( String )f_selectedModel.getProperty( "-16002" );
              if ( affinity == null || ( affinity != null && affinity.length() == 0 ) ) {
                affinity = ( String )navigationTree.getPathPropertyForModel( tree, "-16002" );
              }
              if ( affinity == null || ( affinity != null && affinity.length() == 0 ) ) {
                affinity = "*BADGRP";
              }
            }
            f_sitDef.putProperty( "-16002", affinity );

            Array access = ( Array ) f_sitDef.getProperty( "-16079" );
            if( access == null ) {
              access = ( Array ) f_selectedModel.getProperty( "-16079" );
              if( access == null ) {
                access = ( Array) navigationTree.getPathPropertyForModel( tree, "-16079" );
              }
              if( access != null ) {
                f_sitDef.putProperty( "-16079", access );
              }
            }

            f_sitDef.putProperty( "-17022", getComponent() );

//          let's connect up the panel adapter to the model
            if( editAdapter == null) {
              SituationEditAdapter adapter = new SituationEditAdapter();
              editAdapter = (EditAdapter) adapter.getEditAdapter( getAppContext() );
              editAdapter.putProperty("SituationPropertiesDialog", SituationPropertiesDialog.this);
            }
            else {
              editAdapter.end();
            }

            // if we are changing which editAdapter we are using, then we need to clean up the layout
            if ( getPresentationAdapter(1) != editAdapter ) {
              removeEditAdapter();
              adapterSet = false;
            }

            if ( updatedSitModel != null ) {
            	if (updatedSitModel.containsProperty("-17007a"))
            		f_sitDef.putProperty("-17007a", updatedSitModel.getProperty("-17007a"));

            	if (updatedSitModel.containsProperty("-17007b"))
            		f_sitDef.putProperty("-17007b", updatedSitModel.getProperty("-17007b"));

            	f_sitDef.putProperty( "-17037", Boolean.TRUE);
            }

            editAdapter.setEditModel( f_sitDef );
            editAdapter.activate();

            // reset the attribute description panel to its default page
            attrDesc.gotoLocation(defaultAttributeURL);

            if ( !adapterSet )
              setEditAdapter( editAdapter );

            getButtonPanel().setEnabled( 1, f_situationModifyAllowed );
            getButtonPanel().setEnabled( 4, f_situationModifyAllowed );
            getButtonPanel().setEnabled( 256, f_situationModifyAllowed );

            layout(true);
          }
        }
        catch( Exception e ) {
          if( bgFunction.isTracing( classOf.Error ) )
            bgFunction.print( "Exception caught after reading situation definition: " + e );
        }
        finally {
          UIFeedbackMgr.setForegroundBusy( (Component) getClientPane(), false, true, true);
          JR_Utility.restoreComponentStates( compStates );
          JR_Utility.restoreComponentStates( navCompStates );
          ignoreModelSelect = false;
        }
      }
    });
    bgFunction.exit();
  }

/**
 * Returns the situation name, id, affinities, and correlation from user input.
 *
 */
  private SitInfo getSitName( Object currentAffinitiesFilter ) {
    return getSitName( currentAffinitiesFilter, null );
  }

/**
 * This method is a no-op.
 *
 */
  public void setPagingControls( String segment, int pageCount ) {
    // do nothing!
  }


  protected void setCreateAnotherInProgress(boolean createAnotherInProgress) {
    this.createAnotherInProgress = createAnotherInProgress;
  }

	/**
   * <p>Gets name of new situation from input dialog.</p>
   */
  private SitInfo getSitName( Object currentAffinityFilters, PBased checkSitFilter ) {

    Function function = unit.entry(entryOf.Public, "getSitName(Object, PBased)");

	  SitInfo info = null;

	  String filterAffinity = null;

    SituationTree na = (SituationTree) getNavigatorAdapter();
    Component createButton = null;
    if( na != null )
	   	createButton = na.getCreateButton();

    PBasedPanelDataPool pool = new PBasedPanelDataPool();

    Object affinityObject = null;

    // prefer the affinity of the source object
    if ( checkSitFilter != null ) {
      
      affinityObject = checkSitFilter.getProperty( "-1032" );
      
      if( function.isTracing( classOf.Detail ) )
        function.print( "Source object affinity: " + affinityObject );

    }

    if ( affinityObject == null && navigationTree != null ) {

      affinityObject = navigationTree.getPathPropertyForModel( rootModel, "-1032" );

      if( function.isTracing( classOf.Detail ) ) {
        function.print( "Navigation tree getPathPropertyForModel affinity: " + affinityObject );
      }
    }

    if ( affinityObject == null && rootModel != null ) {
      affinityObject = rootModel.getProperty( "-1032" );

      if( function.isTracing( classOf.Detail ) )
        function.print( "Root Model affinity: " + affinityObject );
    }

    if ( affinityObject == null && nodeModel != null ) {
      affinityObject = nodeModel.getProperty( "-1032" );

      if( function.isTracing( classOf.Detail ) )
        function.print( "Node Model affinity: " + affinityObject );
    }

    if ( affinityObject == null && currentAffinityFilters != null ) {
      affinityObject = currentAffinityFilters;

      if( function.isTracing( classOf.Detail ) )
        function.print( "Affinity Filter affinity: " + affinityObject );
    }

    if ( affinityObject != null ) {
      // set up the affinity filter

      Affinity affinity = null;

      try {

        if ( affinityObject instanceof String ) {
          affinity = new Affinity( (String)affinityObject );
        }
        else if ( affinityObject instanceof Array ) {
          affinity = new Affinity( (Array)affinityObject );
        }

      }
      catch( Exception x ) {

        if( function.isTracing( classOf.Error ) )
          function.print( "Error creating affinity: " + x );
      }

      if ( affinity != null )
      {
        String applicationName = affinity.getApplicationName();

        if( function.isTracing( classOf.Detail ) )
          function.print( "Current affinity application name: " + applicationName );

        if ( applicationName.charAt(0) == '?' )
        {
          if ( lastModelSelected != null )
          {
            Object lastAffinity = lastModelSelected.getProperty( "-1032" );

            if( function.isTracing( classOf.Detail ) )
              function.print( "Last model selected affinity: " + lastAffinity );

            if ( lastAffinity != null ) {
              // use the affinity of the last selected situation to start with
              affinityObject = lastAffinity;
            }
          }
        }
      }

      pool.setInitialValue( "-1032", affinityObject );

      if( function.isTracing( classOf.Detail ) )
        function.print( "Data pool set with the following afinity: " + affinityObject );
    }

    pool.setInitialValue( "ALLOWED_APPS", appMap );
    pool.setInitialValue( "CreateAnother", Boolean.valueOf( createAnotherInProgress ) );
    pool.setInitialValue( "DIALOG_STANDALONE", Boolean.valueOf( standAlone ) );

    // Fall back to the last selected model, whose information
    //  is copied when creating another situation.
    PBased selectedModel = checkSitFilter;
    if ( selectedModel == null )
      selectedModel = lastModelSelected;

    Boolean correlated = Boolean.FALSE;
    String  sitDesc    = null;

    if ( createAnotherInProgress ) {

      if ( selectedModel != null ) {
        sitDesc = (String) selectedModel.getProperty("-1023");

        if ( sitDesc != null ) {
          pool.setInitialValue("SIT_DESCRIPTION", sitDesc);
        }

        correlated = (Boolean) selectedModel.getProperty("-17029" );
        if ( correlated == null )
          correlated = Boolean.FALSE;
      }

    }

    pool.setInitialValue( "SIT_CORRELATED", correlated );
    CreateSitDialog dialog = new CreateSitDialog( this.dialog, createButton, pool);
    dialog.setVisible( true );

    if ( dialog.okPressed() ) // was OK pushed?
    {
      String sitName = (String)pool.getCurrentValue( "SIT_NAME" );

      if( sitName != null )
	    {
        sitDesc = (String)pool.getCurrentValue( "SIT_DESCRIPTION" );

        filterAffinity = (String)pool.getCurrentValue( "-1032" );
        if( function.isTracing( classOf.Detail ) )
          function.print( "Situation create new affinity: " + filterAffinity );

        correlated = ( Boolean )pool.getCurrentValue( "SIT_CORRELATED" );
        if( function.isTracing( classOf.Detail ) )
          function.print( "Situation create new is correlated: " + correlated );

        if ( correlated == null )
          correlated = Boolean.FALSE;
        info = new SitInfo( sitName, sitDesc, filterAffinity, correlated );
	    }
	  }
    dialog.cleanup();

    return (SitInfo) function.exitFunction( info );
  }

  /** Get the list of TEC servers known to the dataserver
  **/
  static public PBasedTable GetTECServersList ()
  {
    Function function = unit.entry(entryOf.Public,
        "GetTECServersList");
    PBasedRequest request;

    PBasedTable result = null;
    try
    {
      request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "zkfw.GetTECServerList"); // Get the list of TEC servers

      request.execute();
      result = (PBasedTable)request.getResult ();
    }
    catch (Exception e)
    {
      if( function.isTracing( classOf.Error ) )
        function.print( "Error loading TEC Servers List: " + e );
    }

    return (PBasedTable) function.exitFunction( result );
  }

  private static void pauseOperations(ActionStatusDialog asd) {

    Function function = unit.entry(entryOf.Private,
        "pauseOperations(ActionStatusDialog)");
    boolean looping = true;

    while (looping)
      try {
        Thread.sleep(500);
        looping = !asd.wasResumed() && !asd.wasCanceled();
      } catch (InterruptedException ie) {
        looping = false;
      }

      function.exit();
  }

    public void deleteSituationFromTree( final PBasedModel[] sitDefs ) {
      this.deleteSituationFromTree(sitDefs, true);
    }
}
