/*
 * Shows a saved query for the edit adapter this panel serves and lets the user pick another one.
 * The panel holds a read-only name and description header, a column grid, a formula text area and
 * pull-size radio buttons, all inside a scroll pane. getQuery runs a REPORT request by object ID
 * and model type and feeds every load: updateFromEditState fills the controls for the edit
 * context's current request, and updateStateFromComponent writes the pull-size choice back and
 * reloads the query. selectQuery runs the selection dialog, works out an affinity filter that
 * commitChanges later applies to the workspace, and passes retrieval to a PopulateThread that
 * rebinds the preview context through updatePreviewContext on the event thread.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.ExpressionHelper;
import candle.fw.model.InvalidObjException;
import candle.fw.model.Model;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertyElement;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SystemStateMgr;
import candle.fw.model.UserManager;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.ActionAdapterEvent;
import candle.fw.pres.ActionAdapterListener;
import candle.fw.pres.Adapter;
import candle.fw.pres.AdapterType;
import candle.fw.pres.AdapterTypeTable;
import candle.fw.pres.Context;
import candle.fw.pres.ContextGroup;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.Navigator;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.UIFeedbackMgr;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.GridCellComposite;
import candle.fw.pres.adapters.QueryTableAdapter;
import candle.fw.pres.adapters.ToolBarAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.util.CNPAppContext;
import candle.fw.util.CNPAppContextMgr;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.panel.CPanel;
import candle.kjr.resource.Bundle;
import candle.kjr.resources.KjrBundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.swing.NamedValueEditorDialog;
import candle.kjr.swing.WrappingTextArea;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The class provides a query point-and-click panel.
 */
public class QueryPanel extends EditAdapter implements ActionAdapterListener
{
   //----------- Class Information ----------------------------------
   public final static String copyright = FW_Globals.IBMCopyright;

   /**
    * Trace unit shared by all instances; most methods here open a Function from it on entry and
    * close it with exit or exitFunction before returning.
    */
   static Unit unit = null;
   static
   {
      unit = new Unit( "QueryPanel", "candle.fw.pres.dialogs", "1.34.1.7" );
   }

   //--------------------------------------------------------------------------
   // Bit Set for PropertyElements. Dealing with PERSISTED property
   //--------------------------------------------------------------------------
   private static BitSet PERSISTED = null;
   static
   {
      // Attribute mask handed to the PropertyElement that commitChanges stores on the workspace,
      // so the -4012 filter written there carries this bit.
      PERSISTED = new BitSet();
      // PERSISTED is bit 6
      PERSISTED.set(6);
   }

   /**
    * Action codes given to ActionAdapter; actionPerformed has cases for QUERYCREATE, QUERYSELECT
    * and QUERYDELETE only, so an event carrying POSTFILTERS reaches no case and does nothing.
    */
   public interface Action
   {
      public static final int POSTFILTERS = 5000;
      public static final int QUERYCREATE = 5005;
      public static final int QUERYSELECT = 5010;
      public static final int QUERYDELETE = 5015;
   }

   /**
    * One bundle shared by all panels for the pull-size texts, the parameter dialog title, the
    * toolbar button label and the formula section labels.
    */
   private static final Bundle bundle = KfwBundle.getBundle();

   /**
    * Used to cut a variable name out of its delimiters: the text between the first and the last
    * dollar sign, so "$NODE$" becomes "NODE".
    */
   private static final String DOLLAR_SIGN = "$";  // dollar sign
   /**
    * Variables that setParmValues never asks the user for, even when they resolve to blank text;
    * matching is exact and case-sensitive and includes both dollar signs.
    */
   private static final String[] WellKnownVariables = {"$NODE$", "$THRUNODE$", "$TIMESPAN$"};
   /**
    * Matches a dollar sign, then one or more ASCII letters, digits or underscores, then a dollar
    * sign; "$NODE$" and "$X_1$" match, "$A B$" and "$$" do not.
    */
   private static final String DOLLAR_VAR_PATTERN = "\\$[a-zA-Z0-9_]+\\$";  // e.g. $NODE$, $THRUNODE$
   private static Pattern pattern = Pattern.compile( DOLLAR_VAR_PATTERN );

   //--------------------------------------------------------------------------
   //  Instance Fields
   //--------------------------------------------------------------------------
   private JPanel basePane;                  // parent pane: entire panel
   /**
    * getComponent returns this scroll pane, so it is the component passed to the busy-feedback
    * calls and used as the notify component for getQuery.
    */
   private JScrollPane scrollPane;           // scroller host: contains basepane

   /**
    * Composite that hosts editGrid under the "SPECIFICATION" title; its row header is set again
    * after each load because loading the grid can replace it.
    */
   private GridCellComposite gridPane;
   private QueryTableAdapter editGrid;       // grid specification panel

   /**
    * Created only when the user holds the query view permission at construction, so it may stay
    * null and cleanup checks it first.
    */
   private ToolBarAdapter toolBar;           // top button controls

   private JTextField name;                  // report's named/label text
   private JTextArea description;            // report's descr text
   private JTextArea formula;                // expression/clause text

   /**
    * The three radio buttons, the label and the field below are looked up by name in the
    * serialized pull-size panel; dfltRows means no -2508 in the adapter state, allRows means
    * 2147483646 and rowSpec means the value typed into localPullSize.
    */
   private JRadioButton allRows;             // all rows radio button
   private JRadioButton rowSpec;             // fixed number of rows radio button
   private JRadioButton dfltRows;            // NULL pull size radio button
   private FixedLengthTextField localPullSize;   // element pull size field
   private JLabel pullDefault;               // context pull size

   //------------------ Post Filter & Add Attribute Buttons Fields -------------
   private JButton postFilters;
   private JButton addAttributes;

   /**
    * Fonts are static, so every panel shares the same instances for the grid title, the formula
    * text and the titled borders.
    */
   private static Font dialogFont = new Font( "Dialog", Font.PLAIN, 12 );
   private static Font borderFont = new Font( "SansSerif", Font.PLAIN, 12 );

   //--------------------------------------------------------------------------
   // Selection helpers
   //--------------------------------------------------------------------------
   private String wsAffFilter = null;
   /**
    * Together with wsAffFilter this carries the affinity decision from selectQuery to
    * commitChanges: removeAffFilter asks for the workspace -4012 property to be removed,
    * wsAffFilter holds a filter string to store; commitChanges resets whichever it uses.
    */
   private boolean removeAffFilter = false;
   /**
    * Static, so the field is shared by every QueryPanel; selectQuery and cleanup both set it back
    * to null.
    */
   private static QuerySelectionDialog selectionDialog;

   /**
    * Set up in the constructor and used by updateFromEditState to scrub the -17007 formula
    * sequence of a freshly loaded query definition.
    */
   private QueryValueScrubber queryValueScrubber;

   //--------------------------------------------------------------------------
   //  Inner Class
   //--------------------------------------------------------------------------
   class PanelActionListener implements ActionListener
   {
      /**
       * Handles clicks from the two buttons wired in registerComponentListeners; the source is
       * disabled while the handler runs and enabled again once it returns.
       */
      public void actionPerformed( ActionEvent e )
      {
         Component c = (Component) e.getSource();
         c.setEnabled( false );
         if ( c == postFilters )
            postFilter();
         else if ( c == addAttributes )
            addAttribute();
         c.setEnabled( true );
      }
   }

   /**
    * Loads a selected query off the event thread and then updates the panel on it; setParms must
    * be called before start, because run reads all three fields.
    */
   class PopulateThread extends Thread
   {
      private PBasedModel selectedQuery;
      private Component component;
      private String affFilter;

      /**
       * getQuery blocks on a request here, in the worker; the finally block always posts the UI
       * task, so the busy state set by selectQuery is cleared even if getQuery throws, although
       * the exception still ends this thread.
       */
      public void run()
      {
         PBasedModel fetchedModel = null;
         boolean retrieved = false;
         try
         {
            // Query model now has Context properties
            fetchedModel = getQuery( (Component) getComponent(), (String) selectedQuery.getProperty( "-1020" ), "-1039" );
            // Set only after getQuery returns, so a failed fetch leaves haveModel false and the
            // posted task just clears the busy state.
            retrieved = true;
         }
         finally
         {
            // Copied into finals because fetchedModel is assigned twice and so cannot be captured
            // by the anonymous Runnable directly.
            final PBasedModel newModel = fetchedModel;
            final boolean haveModel = retrieved;

            // Update panel state and un busy panel on the event thread
            SwingUtilities.invokeLater(new Runnable() {
               public void run()
               {
                  try
                  {
                     if ( haveModel )
                     {
                        // The old edit model is kept before setEditModel replaces it;
                        // updatePreviewContext compares its -1020 value with the new query's to
                        // choose between default and current filter state.
                        prevSelectedQuery = getEditModel();

                        // Bind new context to query model
                        Context previewCtx = updatePreviewContext( selectedQuery );

                        // A null affinity filter removes -4012 from the preview context and a
                        // non-null one stores it, so the new context always reflects the filter
                        // chosen in the dialog.
                        if ( affFilter == null )
                           previewCtx.removeProperty( "-4012" );
                        else if (previewCtx != null && affFilter != null)
                           previewCtx.putProperty( "-4012", affFilter );

                        // Set only after the preview context is bound, so the new model goes to
                        // the adapter's new context rather than the old one.
                        setEditModel( newModel );
                     }
                  }
                  finally
                  {
                     // unbusy adapter
                     UIFeedbackMgr.setBackgroundBusy( component, false, true, false );
                  }
               }
            });
         }
      }

      /**
       * Stores the query chosen in the dialog, the component whose busy state must be cleared, and
       * the affinity filter string (which may be null) for run to use.
       */
      public void setParms( PBasedModel selectedQuery, Component component, String affFilter )
      {
         this.selectedQuery = selectedQuery;
         this.component = component;
         this.affFilter = affFilter;
      }

      /**
       * Drops the references to the query and component when the thread object is collected.
       */
      public void finalize()
      {
         selectedQuery = null;
         component = null;
      }
   }

   /**
    * Created in registerComponentListeners; deregisterComponentListeners removes it from both
    * buttons and nulls it, so a second deregister does nothing.
    */
   private PanelActionListener actionListener;

   //--------------------------------------------------------------------------
   //  Query state
   //--------------------------------------------------------------------------
   private PBasedModel prevSelectedQuery;        // previously selected query
   /**
    * Last definition loaded through getQuery with model type -1039; updateFromEditState and
    * updateStateFromComponent set it and then make it the edit model.
    */
   private PBasedModel queryDefinition = null;   // query definition model

   //--------------------------------------------------------------------------
   public QueryPanel()
   {
      // Builds the whole layout up front; no listeners are attached until
      // registerComponentListeners is called.
      Function m_tracer = unit.entry( entryOf.Public, "QueryPanel()" );

      queryValueScrubber = new QueryValueScrubber();
      // The scrubber scales values but leaves quotes in place when it cleans the post-filter
      // formula in updateFromEditState.
      queryValueScrubber.doScale( true );
      queryValueScrubber.doQuoteStrip( false );

      layoutQueryPanel();

      m_tracer.exit();
   }

   //--------------------------------------------------------------------------
   //  Adapter Interface
   //--------------------------------------------------------------------------

   //--------------------------------------------------------------------------
   //
   /**
    * Build a Resource Location Block which gives the resource location names
    * for resource files which descendents of Adapter interface.
    * @return the top of a given/new resource list
    */
   public ResourceGroup createResourceGroup()
   {
      // Creates a group named "Query", stores it on this adapter under -1031 and returns that same
      // group.
      Function m_tracer = unit.entry( entryOf.Public, "createResourceGroup()" );

      ResourceGroup topRS = new ResourceGroup( "Query" );
      putProperty( "-1031", topRS );

      return (ResourceGroup) m_tracer.exitFunction( topRS );
   }

   //----------------------------------------------------------------------
   /**
    * Returns the scroll pane hosting the panel.
    * @return the scroll pane
    */
   public Object getComponent()
   {
      return scrollPane;
   }

   //--------------------------------------------------------------------------
   //  registerComponentListeners
   //--------------------------------------------------------------------------
   public void registerComponentListeners()
   {
      Function m_tracer = unit.entry( entryOf.Public, "registerComponentListeners()" );

      // The listener is an inner-class instance, so it compares the event source against this
      // panel's own postFilters and addAttributes fields.
      actionListener = this.new PanelActionListener();

      postFilters.addActionListener( actionListener );
      addAttributes.addActionListener( actionListener );

      // turn on reordering of columns for this panel
      editGrid.enableColumnSelection();
      // Column selection and drag reordering are switched on only while listeners are registered.
      editGrid.setReorderingAllowed( true );

      m_tracer.exit();
   }

   //--------------------------------------------------------------------------
   //  deregisterComponentListeners
   //--------------------------------------------------------------------------
   public void deregisterComponentListeners()
   {
      Function m_tracer = unit.entry( entryOf.Public, "deregisterComponentListeners()" );

      // Each button is checked on its own because cleanup may already have nulled them.
      if( actionListener != null )
      {
         if ( postFilters != null )
            postFilters.removeActionListener( actionListener );

         if ( addAttributes != null )
            addAttributes.removeActionListener( actionListener );

         actionListener = null;
      }

      m_tracer.exit();
   }

   //--------------------------------------------------------------------------
   //  activate
   //--------------------------------------------------------------------------
   public void activate()
   {
      Function m_tracer = unit.entry( entryOf.Public, "activate()" );

      // super.activate runs only on the first call; later calls while active do nothing.
      if ( !isActive() )
         super.activate();

      m_tracer.exit();
   }

   //--------------------------------------------------------------------------
   //  updateStateFromComponent
   //--------------------------------------------------------------------------
   public void updateStateFromComponent()
   {
      // avoid processing updates from inactive panels
      Function m_tracer = unit.entry( entryOf.Public, "updateStateFromComponent()" );
      // Panels that are not active ignore updates; updatePreviewContext calls setActive(true), so
      // a panel becomes live once a query has been bound to it.
      if ( !isActive() )
      {
         m_tracer.exit();
         return;
      }

      // Without an edit definition or its state, nothing is written back and no reload happens.
      Adapter myEditConfig = (Adapter) getEditDef();

      if ( myEditConfig != null )
      {
         MutablePBased currentState = myEditConfig.getState();
         Integer nPullSize = null;
         if ( currentState != null )
         {
            // flushCtx works as a flag: any of the first two steps can set it to 1, and step 3
            // writes state, rebuilds the context and reloads the query only when it is non-zero.
            int flushCtx = 0;
            Number oldPullSize = (Number) currentState.getProperty( "-2508" );

            //----------------------------------------------------------
            // STEP 1: analyze pull size settings/transient action state
            //----------------------------------------------------------
            if ( dfltRows.isSelected() )
            {
               // Default rows means no pull size in the state; the context is flushed only if a
               // value had been stored, so two default selections in a row cause one flush.
               if ( oldPullSize != null )
               {
                  currentState.removeProperty( "-2508" );
                  flushCtx = 1;
               }
            }
            else if ( allRows.isSelected() )
            {
               // All rows implies: PullSize = Integer.MAX_VALUE-1
               flushCtx = 1;
               // All rows is stored as 2147483646, that is Integer.MAX_VALUE minus 1; with an old
               // value of 500 the context flushes with 2147483646, and with an old value already
               // at 2147483646 nothing flushes and nPullSize stays null.
               if (     (oldPullSize != null)
                     && (oldPullSize.intValue() == 2147483646) )
                  flushCtx = 0;

               if ( flushCtx != 0 )
                  nPullSize = new Integer( 2147483646 );
            }
            else
            {

               // Client must honor the local pull size setting
               String strPullSize = localPullSize.getText();
               // An empty or all-blank field counts as 0; any other text has to parse as an int
               // exactly as typed, otherwise the Integer constructor throws NumberFormatException,
               // which leaves this method.
               if ( strPullSize.trim().length() == 0 )
                  strPullSize = "0";
               nPullSize = new Integer( strPullSize );
               flushCtx = 1;  // value must change from current pullsize

               // Integer.equals holds only for another Integer of the same value, so an old value
               // of 25 stored as an Integer and a typed 25 cause no flush.
               if (  (oldPullSize != null)
                     && oldPullSize.equals( nPullSize ) )
                  flushCtx = 0;
            }

            //-------------------------------------------------
            // STEP 2: analyze any changes to query symbols
            //-------------------------------------------------
            Workspace ws = getNavigator().getCurrentWorkspace();

            // Symbol arrays are checked whatever the pull-size outcome, so a change to the query's
            // substitution symbols alone is enough to force a flush.
            if ( refreshQuerySymbols( ws ) )
            {
               flushCtx = 1;
            }

            //-------------------------------------------------
            // STEP 3: update the state & context as needed
            //-------------------------------------------------
            if( flushCtx != 0 )
            {
               // In the default-rows case nPullSize is null; the global page size is used only to
               // size the request and is not written back to the adapter state.
               if ( nPullSize != null )
                  currentState.putProperty( "-2508", nPullSize );
               else
               {
                  // The global setting is cast to String and parsed, so a non-numeric page size
                  // throws NumberFormatException here.
                  Object defaultPullSize =
                  CNPGlobalAppContext.getProperty( "cnp.databus.pageSize" );

                  if (defaultPullSize != null)
                     nPullSize = new Integer((String)defaultPullSize);
               }

               if ( nPullSize != null )
               {
                  // spawnNewContext may move this adapter into a context of its own, and the
                  // request of the returned context is reset and given the new pull size; with no
                  // pull size at all this step is skipped.
                  Context editCtx = spawnNewContext( myEditConfig, nPullSize );
                  PBasedRequest editRefresh = editCtx.getModelRequest();

                  editRefresh.reset();
                  editRefresh.setPullSize( nPullSize );
               }

               // Flush navigator changes to get updated filter cache, etc.
               ws.setWorkspaceChanged( true );
               ws.render( 0 );

               // Reload the query definition and its substitution symbols
               prevSelectedQuery = getEditModel();

               // Two retrievals for the same query: the -1039 model becomes the definition and the
               // -1023 model only supplies its -1027 array, which is copied onto the definition
               // before it becomes the edit model.
               queryDefinition = getQuery( (Component)getComponent(),
                                  (String)prevSelectedQuery.getProperty( "-1020" ),
                                  "-1039" );

               Array columnNames = (Array)getQuery( (Component)getComponent(),
                                  (String)prevSelectedQuery.getProperty( "-1020" ),
                                  "-1023" ).getProperty( "-1027" );

               queryDefinition.putProperty( "-1027", columnNames );

               setEditModel( queryDefinition );

               // The constraints are read from the current context before updatePreviewContext
               // gives the adapter a new one, then added to the new context's request so the
               // reload keeps them.
               PropertySet editConstraints = myEditConfig.getContext().getModelRequest().getConstraints();

               updatePreviewContext( queryDefinition );
               if ( editConstraints != null )
                    myEditConfig.getContext().getModelRequest().addConstraints( editConstraints );
            }
         }
      }

      m_tracer.exit();
   }

   //--------------------------------------------------------------------------
   //  spawnNewContext - spawn out a new edit context with ref to editRefresh
   //--------------------------------------------------------------------------
   private Context spawnNewContext(   Adapter myEditConfig,
                                      Number nPullSize )
   {
      // Leaves the adapter where it is unless its context holds more than one adapter and another
      // of them has a different or null -2508; for example, with a shared context where the other
      // adapter has 100 and nPullSize is 500, this adapter moves into a new Context, while with
      // 500 on both it stays.
      Function m_tracer = unit.entry( entryOf.Public, "spawnNewContext()" );

      Context nextCtx = myEditConfig.getContext();
      CNPAppContext appContext = myEditConfig.getAppContext();
      if ( appContext == null )
      {
          if (m_tracer.isTracing(classOf.Error))
              m_tracer.print("Error:  Input Adapter " + myEditConfig.adapterID + " not bound to CNPAppContext" );
      }
      else
      {
          if (m_tracer.isTracing(classOf.Detail))
              m_tracer.print( "Adapter " + myEditConfig.adapterID + " bound to CNP Window " + appContext.getWindowName() );
      }

      // A context holding only this adapter is returned unchanged, as the request can change
      // without affecting anyone else.
      if (     ( nextCtx != null )
            && ( nextCtx.getAdapterListSize() > 1 )  )
      {
         boolean doSpawn = false;
         Enumeration ctxAdapters = nextCtx.getAdapters();
         Adapter checkAdapter = null;
         // The scan stops at the first other adapter that differs; adapters with no state are
         // skipped.
         while (  (doSpawn == false)
               && (ctxAdapters.hasMoreElements()) )
         {
            checkAdapter = (Adapter) ctxAdapters.nextElement();
            // The adapter being edited is left out of the comparison, since its own pull size is
            // the one about to change.
            if ( !myEditConfig.equals( checkAdapter ) )
            {
               PBased checkState = (PBased) checkAdapter.getState();
               if ( checkState != null )
               {
                  Number curPull = (Number) checkState.getProperty( "-2508" );
                  // Another adapter with no pull size follows the default, so a specific size for
                  // this one counts as a difference.
                  if ( curPull == null )
                  {
                     // NULL pullsize for checked adapter implies new pull size
                     doSpawn = true;
                  }
                  else if ( curPull.equals( nPullSize ) == false )
                  {
                     // If different sizes exist, spawn a new ctx
                     doSpawn = true;
                  }
               }
            }
         }

         if ( doSpawn )
         {
            // Without a model request nothing is spawned and the original context is returned.
            PBasedRequest newEditRequest = nextCtx.getModelRequest();
            if ( newEditRequest != null )
            {
               // Create a new edit definition context sharing the request,
               //   to update independent of the original.
               ContextGroup ctxGroup = nextCtx.getContextGroup();
               // A context with a request but no context group cannot host a sibling context, so
               // this is reported as a NullPointerException with a message.
               if ( ctxGroup == null )
               {
                  throw new NullPointerException( "getContextGroup() returned null" );
               }

               // The adapter leaves the shared context before the new Context is built around it,
               // so it is never listed in both.
               nextCtx.removeAdapter( myEditConfig );
               Context spawnedCtx = new Context( ctxGroup, myEditConfig, newEditRequest );
               CNPAppContext appCtx = spawnedCtx.getAppContext();
               if ( appCtx == null )
               {
                   if (m_tracer.isTracing(classOf.Detail))
                      m_tracer.print( "Context " + spawnedCtx.instanceID + " not bound to CNPAppContext" );
               }
               else
               {
                   if (m_tracer.isTracing(classOf.Detail))
                      m_tracer.print( "Context " + spawnedCtx.instanceID + " bound to " + appCtx.getWindowName() );
               }


               // Give the new context its own copy of the original model
               if ( nextCtx.getModel() != null )
                   spawnedCtx.setModel( (PBasedTable)((PBasedTable)nextCtx.getModel()).cloneDeep( false ) );

               // The adapter and the caller both switch to the spawned context; the caller then
               // resets and resizes the request it returns.
               myEditConfig.setContext( spawnedCtx );
               nextCtx = spawnedCtx;
            }
         }
      }

      // Returns the original context when nothing was spawned, or the new one otherwise.
      return (Context) m_tracer.exitFunction( nextCtx );
   }

   //--------------------------------------------------------------------------
   //   Override resolveExpression
   //--------------------------------------------------------------------------
   public String resolveExpression( String exprm )
   {
      // Wraps the inherited resolver so that it never throws: on any exception the expression
      // comes back unchanged.
      Function m_tracer = unit.entry( entryOf.Public, "resolveExpression(String)" );
      String retVal = exprm;

      try
      {
         retVal = super.resolveExpression( exprm );
      }
      catch( Exception e )
      {
         if (m_tracer.isTracing(classOf.Error))
            m_tracer.print("Could not resolve expression >" + exprm + "<, exception raised: " + e);
         // An unresolved "$X$" thus comes back as "$X$", which is non-blank, so setParmValues
         // counts it as resolved and does not prompt for it.
         retVal = exprm;
      }

      return (String) m_tracer.exitFunction( retVal );
   }


   //----------------------------------------------------------------------
   /**
    * Callback for modifications
    */
   public void validate() throws InvalidObjException
   {
      // Performs no checks and never throws InvalidObjException.
      Function m_tracer = unit.entry( entryOf.Public, "validate()" );
      m_tracer.exit();
   }

   //----------------------------------------------------------------------
   /**
    * Update panel w/current state contents
    */
   public void updateFromEditState()
   {
      // Refreshes the pull controls, then loads the definition named by the edit context's
      // request, scrubs its post filter, makes it the edit model and fills the header, grid and
      // formula from it.
      Function m_tracer = unit.entry( entryOf.Public, "updateFromEditState()" );

      // Update control from current state
      Adapter myEditConfig = (Adapter) getEditDef();
      if ( myEditConfig != null )
      {
         Context editContext = myEditConfig.getContext();
         if ( editContext != null )
         {
            // Pull controls are refreshed whenever there is an edit context, even if no query is
            // named.
            updatePullControls();

            PBasedRequest qryRequest = editContext.getModelRequest();
            if ( qryRequest != null )
            {
               // A null or empty object ID means no query is bound, so the panel keeps its current
               // content.
               String objectName = (String) qryRequest.getObjectID();
               if( ( objectName != null )
                     && ( objectName.length() > 0 ) )
               {
                  try
                  {
                     queryDefinition   = getQuery( (Component)getComponent(), objectName, "-1039" );

                     // if we have a filter for this adapter - scrub it
                     if ( queryDefinition != null )
                     {
                       // Only a -17007 value that is a Sequence is scrubbed; the result replaces
                       // it and the attribute set is stored back on the definition.
                       MutablePBased attrs = (MutablePBased)queryDefinition.getProperty( "-1039" );

                       if ( attrs != null )
                       {
                         Object value = attrs.getProperty( "-17007" );
                         if ( value != null && value instanceof Sequence)
                         {
                           Sequence finalPostFilter =
                             ExpressionHelper.scrubFormula( queryValueScrubber, (Sequence)value );

                           attrs.putProperty( "-17007", finalPostFilter );
                           queryDefinition.putProperty( "-1039", attrs );
                         }
                       }
                     }

                     // The scrubbed definition becomes the edit model before populateQueryPanel
                     // reads it.
                     setEditModel( queryDefinition );

                     populateQueryPanel( queryDefinition );
                  }
                  catch ( Exception e )
                  {
                     // A failed load is only traced; the panel keeps showing whatever it held
                     // before.
                     if ( m_tracer.isTracing( classOf.Error ))
                     {
                          m_tracer.print( "EXCEPTION: Failed to retrieve query definition for (" + qryRequest.getObjectID().toString() + ")" );
                          m_tracer.print( "EXCEPTION: " + e.toString() );
                     }
                  }
               }
            }
         }
      }

      // Applied whether or not a query loaded, so the numbered row header survives any grid reset.
      if (gridPane != null)
         gridPane.setGridRowHeader( GridCellComposite.NUMBERED_AFTER_FIRST, true );

      m_tracer.exit();
   }

   /**
    * Update pull size related controls from edit Def/edit state
    */
   private void updatePullControls()
   {
      // Update control from current state
      Adapter myEditConfig = (Adapter) getEditDef();
      // Sets the radio buttons, field and default label from the adapter state in priority order:
      // a forced all-rows type, then a default row-limit flag, then the stored -2508 value.
      if ( myEditConfig != null )
      {
         PBased currentState = (PBased) myEditConfig.getState();
         if ( currentState != null )
         {
            // STEP 0a: analyze adapter type's mandatory parm override prop
            PropertySet adpType = (PropertySet) currentState.getProperty( "-4050" );
            // When the adapter type carries -4059F, all rows is forced, every pull-size control is
            // disabled and the method returns before any label text is set.
            if ( adpType != null )
            {
               if ( adpType.getProperty( "-4059F" ) != null )
               {

               // All rows implies: PullSize = Integer.MAX_VALUE-1
               allRows.setEnabled( false );
               allRows.setSelected( true );
               rowSpec.setEnabled( false );
               dfltRows.setEnabled( false );
               pullDefault.setEnabled( false );
               localPullSize.setEnabled( false );
               return;
               }
            }
            boolean USEDEFAULTROWLIMIT = false;
            // -4250B defaults to FALSE; a value that is not a Boolean is treated as false as well.
            Object row_limit_setting = currentState.getProperty( "-4250B", Boolean.FALSE );
            if(row_limit_setting instanceof Boolean)
            {
                USEDEFAULTROWLIMIT = ((Boolean)row_limit_setting).booleanValue();
            }

            // With the default row limit on, only all rows is selected; it stays enabled while the
            // other controls are disabled.
            if( USEDEFAULTROWLIMIT )
            {
                 dfltRows.setSelected( false );
                 dfltRows.setEnabled( false );
                 rowSpec.setSelected( false );
                 rowSpec.setEnabled( false );
                 pullDefault.setEnabled( false );
                 localPullSize.setEnabled( false );
                 allRows.setSelected( true );
            }
            else  // USERDEFINEDROWLIMIT
            {
                 // A stored 2147483646 selects all rows, and any other stored value selects the
                 // fixed-row option and fills the field; with no stored value the selection is
                 // left as it was.
                 Number oldPullSize = (Number) currentState.getProperty( "-2508" );
                 // The default shown in the label starts at 100, is replaced by the edit context's
                 // -2508 if that is set, and otherwise by the global page size.
                 Number defaultPullSize = new Integer( 100 );

                 if ( oldPullSize != null )
                 {
                         if ( oldPullSize.intValue() == 2147483646 )
                            allRows.setSelected( true );
                         else
                         {
                            rowSpec.setSelected( true );
                            localPullSize.setText( oldPullSize.toString() );
                         }
                 }

                 boolean found = false;
                 Context editCtx = myEditConfig.getContext();
                 if ( editCtx != null )
                 {
                    Number ctxPullSize = (Number) editCtx.getProperty( "-2508" );
                    if ( ctxPullSize != null )
                    {
                       defaultPullSize = ctxPullSize;
                       found = true;
                    }
                 }

                 // found is only true once a real value has been located; with neither source the
                 // label shows 100.
                 if ( !found )
                 {
                    // Context was not found or pullsize is not set, try CNP Context
                    Object defaultPullSize1 = CNPGlobalAppContext.getProperty( "cnp.databus.pageSize" );

                    if ( defaultPullSize1 != null )
                    {
                        defaultPullSize = new Integer( (String)defaultPullSize1 );
                        found = true;
                    }
                 }

                 // A default of 2147483646 is labeled as all rows; any other value goes into the
                 // PULLSIZETEXT pattern, so 500 fills its placeholder with "500".
                 if ( defaultPullSize.intValue() == 2147483646 )
                 {
                     pullDefault.setText( this.bundle.getString("ALLROWSRADIO") );
                 }
                 else
                 {
                     String[] args =
                     {
                         defaultPullSize.toString()
                     };

                     String pullSizeText =
                         FixMessageFormat.format( this.bundle.getString("PULLSIZETEXT"), args );

                     pullDefault.setText( pullSizeText );
                 }

                 // The label and field are enabled to match the selected radio only at this
                 // moment; nothing shown here changes them when the selection changes later.
                 pullDefault.setEnabled( dfltRows.isSelected() );
                 localPullSize.setEnabled( rowSpec.isSelected() );
            }
         }
      }
   }

   //--------------------------------------------------------------------------
   //  actionPerformed
   //--------------------------------------------------------------------------
   public void actionPerformed( ActionAdapterEvent e )
   {
      Function m_tracer = unit.entry( entryOf.Public, "actionPerformed(ActionAdapterEvent)" );

      // The source is cast to AbstractAction and disabled around the call, so the toolbar action
      // stays greyed while the handler runs.
      switch( e.getAction() )
      {

         case Action.QUERYCREATE:
            ((javax.swing.AbstractAction) e.getSource()).setEnabled( false );
            createQuery();
            ((javax.swing.AbstractAction) e.getSource()).setEnabled( true );
            break;

         case Action.QUERYSELECT:
            ((AbstractAction) e.getSource()).setEnabled( false );
            selectQuery();
            ((javax.swing.AbstractAction) e.getSource()).setEnabled( true );
            break;

         case Action.QUERYDELETE:
            ((javax.swing.AbstractAction) e.getSource()).setEnabled( false );
            deleteQuery();
            ((javax.swing.AbstractAction) e.getSource()).setEnabled( true );
            break;
      }

      m_tracer.exit();
   }

   //--------------------------------------------------------------------------
   //  cleanup
   //--------------------------------------------------------------------------
   public void cleanup()
   {
      // The superclass is cleaned up first, then the toolbar, panes and grids, and then the
      // references are dropped so the Swing tree can be collected.
      Function m_tracer = unit.entry( entryOf.Public, "cleanup()" );

      // Null clean-up
      super.cleanup();  // Adapter

      if( toolBar != null )
      {
         toolBar.cleanup();
      }

      if ( basePane != null )
      {
         basePane.removeAll();
         // scrollPane is created in the same layout pass as basePane, so when basePane is set it
         // is set too.
         scrollPane.removeAll();
      }

      if( gridPane != null )
      {
         gridPane.cleanup();
      }

      if (editGrid != null )
         editGrid.cleanup();

      toolBar = null;
      // Nulling this static field also clears it for every other QueryPanel.
      selectionDialog = null;
      this.editGrid = null;
      this.name = null;
      this.description = null;
      this.addAttributes = null;
      this.postFilters = null;
      this.gridPane = null;
      this.basePane = null;
      this.prevSelectedQuery = null;
      this.queryDefinition = null;
      this.scrollPane = null;
      this.rowSpec = null;
      this.allRows = null;
      this.dfltRows = null;
      this.localPullSize = null;
      this.pullDefault = null;

      m_tracer.exit();
   }

   /**
    * Post filter button handler; currently does nothing.
    */
   private void postFilter()
   {
      Function m_tracer = unit.entry( entryOf.Private, "postFilter()" );

      m_tracer.exit();
   }

   /**
    * Let the user pick a query and rebind the preview to the selection.
    */
   private void selectQuery()
   {
      // The selection flow: capture the current affinity constraint, run the dialog, sync the
      // context pull size, work out the workspace affinity filter, gather parameter values, and
      // then start a background reload when the selection warrants it.
      Function m_tracer = unit.entry( entryOf.Private, "selectQuery()" );

      try
      {
         // Without an edit model context, nothing is shown and an error is traced.
         PropertyContextPool ief = getEditModelContext();

         if( ief != null )
         {
            Adapter myEditConfig = (Adapter) getEditDef();
            Context myEditContext = null;

            if ( myEditConfig != null )
               myEditContext = myEditConfig.getContext();

            Object prevQueryAffinityFilter = null;

            PBasedRequest curQryRequest = myEditContext.getModelRequest();
            if ( curQryRequest != null )
            {
               // When the current request has no -1043 constraint, the one-element array
               // {"*IMPLICIT"} is taken as the previous value, so a new query with a real
               // constraint compares unequal.
               Object tmpAffArray = curQryRequest.getConstraint( "-1043" );
               if ( tmpAffArray != null )
               {
                  prevQueryAffinityFilter = tmpAffArray;
               }
               else
               {
                  String[] tmpNoArray = new String[1];
                  tmpNoArray[0] = new String( "*IMPLICIT" );

                  prevQueryAffinityFilter = tmpNoArray;
               }
            }

            // dialog is most likely modal so use current frame
            selectionDialog = new QuerySelectionDialog(
               WindowAdapter.getFrame( basePane ),
               (ContextGroup) (getNavigator().getCurrentWorkspace().getContextGroup()),
               getEditModel(),
               myEditContext,
               (Window) javax.swing.SwingUtilities.getAncestorOfClass( Class.forName( "java.awt.Window" ), basePane ));

            // Set when the context pull size changes; it is one of the reasons that can force a
            // reload.
            boolean qryChanged = false;
            selectionDialog.run();

            // With no selected model, all the processing below is skipped and only the dialog
            // cleanup runs.
            PBasedModel selModel = selectionDialog.getModel();

            if ( selModel != null )
            {
               PBased selQueryDef = selectionDialog.getQueryDefinition();

               // Context copy of PULLSIZE follows Query PULLSIZE/changed condition
               if ( selQueryDef != null )
               {
                  PBased attr = (PBased)selQueryDef.getProperty( "-1039" );

                  if ( attr != null )
                  {
                     Number selQueryPullSize = (Number) attr.getProperty( "-2508" );
                     Number ctxQueryPullSize = (Number)myEditContext.getProperty( "-2508" );

                     // A missing value on either side is read as -1 so the two can be compared;
                     // for example, context 500 against query none gives -1 versus 500, which
                     // removes -2508 from the context.
                     if ( ctxQueryPullSize == null )
                        ctxQueryPullSize = new Integer( -1 );

                     if ( selQueryPullSize == null )
                        selQueryPullSize = new Integer( -1 );

                     if (!(ctxQueryPullSize.equals( selQueryPullSize )))
                     {
                        // Query 200 against no context value stores 200 on the context; in both
                        // cases the workspace is marked changed.
                        if (selQueryPullSize.intValue() == -1)
                           myEditContext.removeProperty( "-2508" );
                        else
                           myEditContext.putProperty( "-2508", selQueryPullSize );

                        qryChanged = true;
                        getNavigator().getCurrentWorkspace().setWorkspaceChanged( true );
                     }
                  }
               }

               // Change the affinity for this workspace
               String newAffinityFilter = (String)selModel.getProperty( "-1032" );
               // A query with no -1032 property uses the global affinity string.
               if ( newAffinityFilter == null )
                  newAffinityFilter = Affinity.globalAffinity().toString();

               Workspace ws = getNavigator().getCurrentWorkspace();

               if ( ws != null )
               {
                  // includeNO is true only when the chosen filter is exactly the global affinity
                  // string.
                  boolean includeNO = newAffinityFilter.equals( Affinity.globalAffinity().toString() );//true if * filter on
                  // A workspace with no adapters eligible for affinity filtering gets its filter
                  // removed on commit; wsAffFilter is left as it is.
                  if ( ContextGroup.getAffinityFilterEligibleAdapterCount( ws ) == 0 )
                  {
                     // No filters on this workspace - remove them
                     removeAffFilter = true;
                  }
                  else
                  {
                     // A non-global filter always needs a workspace filter; a global one needs it
                     // only if no eligible adapter in another context carries a non-global -4012.
                     boolean needAffFilter = false;
                     if (!includeNO)
                        needAffFilter = true;
                     else
                     {
                        //Determine if any filter is set on other BVs, that would make us setter of WS filter...
                        ContextGroup cg = ws.getContextGroup();
                        // Other views are told apart from this one by Context identity, not
                        // equality.
                        Context currentBvCtx = myEditConfig.getContext();
                        Adapter candidate = null;
                        AdapterType aType = null;
                        Boolean affEligible = null;
                        boolean filterFound = false;
                        if ( cg != null )
                        {
                           Enumeration adpts = cg.findAllAdapters();
                           if ( adpts != null )
                           {
                              while ( adpts.hasMoreElements() )
                              {
                                 candidate = (Adapter) adpts.nextElement();
                                 aType = candidate.getAdapterType();
                                 if ( aType != null )
                                    affEligible = (Boolean) aType.getProperty( "-4011" );

                                 // Only adapters whose type sets -4011 to TRUE are considered.
                                 if ( affEligible != null && affEligible.booleanValue() )
                                 {

                                    Context cxt = candidate.getContext();
                                    if ( cxt != currentBvCtx )
                                    {
                                       // This is a different bv.
                                       String affInfo = (String)cxt.getProperty( "-4012" );
                                       // A null -4012 on another context does not count as a
                                       // filter, and neither does the global string.
                                       if ( affInfo != null )
                                          if (!affInfo.equals( Affinity.globalAffinity().toString() ))
                                          {
                                             filterFound = true;
                                             break;
                                          }
                                    }
                                 }//if
                              }//while
                           }//if adapters != null

                           // filterFound stays false when no other view filters, so this view sets
                           // the workspace filter.
                           if (!filterFound)
                              needAffFilter = true;
                        } //if CG != null
                     }

                     // The workspace filter comes from the navigator's selected item; if that
                     // throws or returns null, wsAffFilter is null and commit stores nothing.
                     if ( needAffFilter )
                     {
                        Affinity tmpAffFil = null;
                        try
                        {
                           Navigator navigator = getNavigator();
                           tmpAffFil =
                              navigator.calculateCurrentWorkspaceAffinity( navigator.getSelectedModel() );
                        }
                        catch(Exception ex)
                        {
                           if (m_tracer.isTracing(classOf.Error))
                              m_tracer.print("Exception trying to get current selected navigator item affinity: " + ex);
                        }

                        if ( tmpAffFil != null )
                        {
                           wsAffFilter = tmpAffFil.toString();
                        }
                        else
                        {
                           wsAffFilter = null;
                        }
                     }
                     else
                     {
                        //no ws filter needed.
                        wsAffFilter = null;
                     }
                  }

               } //if ws != null

               // The new query's own request supplies the -1043 constraint compared against the
               // previous one.
               PBasedRequest newRequest = (PBasedRequest) selModel.getProperty( "-2006" );
               Object newQueryAffinityFilter = null;

               if ( newRequest != null )
               {
                  newQueryAffinityFilter = newRequest.getConstraint( "-1043" );
               }

               // -2505 defaults to false; when true, the SQL variables are resolved, and values
               // the user is asked for are pushed into the property context before the reload
               // starts.
               boolean selectedParmQrySet = ((Boolean) selModel.getProperty( "-2505", new Boolean( false ) )).booleanValue();

               if ( selectedParmQrySet )
               {
                  pushValuesIntoPropertyContext( setParmValues( selModel ) );
               }

               if ( ( (getEditModel() == null)
                        || (!getEditModel().getProperty( "-1020" ).equals( selModel.getProperty( "-1020" ) ) )
                        || (getEditModel().getProperty( "-1020" ).equals( selModel.getProperty( "-1020" ) ))
                        || (!similarNodesConstraint( prevQueryAffinityFilter, newQueryAffinityFilter ))
                        || (qryChanged) ) )
               {
                  if ( getEditModel() != null )
                  {
                     // The two conditions reduce to: reload if the query name differs, the
                     // affinity constraint differs or it is a parameter query, or otherwise only
                     // if the dialog reports the query both changed and editable.
                     if (    ( !getEditModel().getProperty( "-1020" ).equals( selModel.getProperty( "-1020" ) )
                                 || (selectionDialog.isQueryChanged())
                                 || (!similarNodesConstraint( prevQueryAffinityFilter, newQueryAffinityFilter ))
                                 || (selectedParmQrySet) )
                          && ( !getEditModel().getProperty( "-1020" ).equals( selModel.getProperty( "-1020" ) )
                                 || (selectionDialog.isQueryEditable())
                                 || (!similarNodesConstraint( prevQueryAffinityFilter, newQueryAffinityFilter ))
                                 || (selectedParmQrySet) ) )
                     {
                        // Query/key changed or newly modified query
                        // Background Busy Panel
                        UIFeedbackMgr.setBackgroundBusy((Component)getComponent(), true , true, false);

                        // The panel is marked busy on the event thread before the thread starts;
                        // the thread's posted task clears it.
                        PopulateThread updtEditThread = this.new PopulateThread();
                        updtEditThread.setParms( selModel, (Component) getComponent(), (String) newAffinityFilter  ); //this passes on the affinity filter to the context
                        updtEditThread.start();
                     }
                  }
                  else
                  {
                     // Background Busy Panel
                     UIFeedbackMgr.setBackgroundBusy((Component)getComponent(), true , true, false);
                     // With no current edit model, any selection is loaded.
                     PopulateThread updtEditThread = this.new PopulateThread();
                     updtEditThread.setParms( selModel, (Component) getComponent(), (String) newAffinityFilter  ); //this passes on the affinity filter to the context
                     updtEditThread.start();
                  }
               }
            }

            // Clean-up
            selectionDialog.end();

            // Reached only when no exception was thrown; the outer catch skips the dialog end.
            selectionDialog = null;
         }
         else
         {
            if (m_tracer.isTracing(classOf.Error))
               m_tracer.print( "Error: no edit context available to formulate request" );
         }
      }
      catch ( Exception e )
      {
         // Any failure in the flow, including a failed getQuery inside setParmValues, is only
         // traced.
         if (m_tracer.isTracing(classOf.Error))
            m_tracer.print( "EXCEPTION: Query selection failed: " + e.toString() );
      }

      m_tracer.exit();
   }

   //--------------------------------------------------------------------------
   //  commitChanges
   //
   // Affinity filter gets applied to actual workspace at this point.
   //--------------------------------------------------------------------------
   public void commitChanges()
   {
       // Applies the filter decision made by selectQuery to the current workspace; with no
       // workspace, the pending state is kept for the next call.
       Workspace ws = getNavigator().getCurrentWorkspace();
       if ( ws != null )
       {
          // The early return below happens only when both the workspace and the panel have a
          // filter string.
          String tmpAffinityStr = (String) ws.getProperty( "-4012" );

          //no change in aff filter.
          if ( (tmpAffinityStr != null)
                      && (wsAffFilter != null) )
          {
             try
             {
                // If the workspace filter already covers the new one, commit returns without
                // touching removeAffFilter or wsAffFilter; strings that fail to parse are ignored
                // and the code goes on below.
                Affinity tmpAff = new Affinity( tmpAffinityStr );
                Affinity myCurrAff = new Affinity( wsAffFilter );

                // workspace filter already covers the new filter
                if ( tmpAff.superSetOf( myCurrAff ) )
                   return;
             }
             catch(Exception e)
             {
             }
          }

          // Remove the workspace filter property when requested
          if ( removeAffFilter )
          {
             // Removal takes precedence over storing a new filter and is reset so it happens once.
             ws.removeProperty( "-4012" );
             removeAffFilter = false;
          }

          // User supplied wsAffinity
          else if ( wsAffFilter != null )
          {
             // Stored as a PropertyElement carrying the PERSISTED bit, then wsAffFilter is cleared
             // so the same filter is not written again.
             PropertyElement editdf = new PropertyElement( "-4012", wsAffFilter, PERSISTED);
             ws.putPropertyElement( editdf );
             wsAffFilter = null;
          }
       }
   }
   //--------------------------------------------------------------------------
   //  similarNodesConstraint
   //--------------------------------------------------------------------------
   private boolean similarNodesConstraint(Object prevQueryAffnFlt, Object newQueryAffnFlt )
   {
      // True only when both values are String arrays of the same length with equal elements at
      // each index; a null on either side or any other type gives false, so {"*IMPLICIT"} against
      // null reads as different.
      Function m_tracer = unit.entry( entryOf.Private, "similarNodesConstraint" );
      boolean bRet = false;
      String[] a1;
      String[] a2;

      if ((prevQueryAffnFlt != null)&&(newQueryAffnFlt != null))
      {
         if((prevQueryAffnFlt instanceof String[])&&(newQueryAffnFlt instanceof String[]))
         {
            a1 = (String[]) prevQueryAffnFlt;
            a2 = (String[]) newQueryAffnFlt;
            // Order matters: {"A","B"} and {"B","A"} are different.
            if(a1.length==a2.length)
            {
               bRet=true;

               for(int idx = 0;idx < a1.length;idx++)
                  if(!a1[idx].equals(a2[idx]))
                     {
                        bRet=false;
                        break;
                     }
            }
         }
      }

      return m_tracer.exitFunction( bRet );
   }

   // ------------------------------------------------------------------
   //  setParmValues
   // -------------------------------------------------------------------
   public Array setParmValues( PBasedModel selModel )
   {
      // Finds the $VAR$ names in the query's SQL, asks the user for those that resolve to blank
      // and are not well known, and returns the pairs the user was asked for; when it asks, it
      // also stores the stripped names of all variables under -1027 on selModel.
      Function m_tracer = unit.entry( entryOf.Private, "setParmValues(PBasedModel)");
      PBasedModel tmpModel = null;

      // Array of dollar substitution variables found in sql
      Array formalParmList = new Array();
      Array foundParmList  = new Array();   // Array of variables still needing a value
      Array samplevalues = new Array();     // Array of variables already resolved

      // getQuery throws FailedOperationException on failure, which leaves this method to the
      // caller.
      tmpModel = getQuery( (Component) getComponent(), (String) selModel.getProperty( "-1020" ), "-1039" );
      if ( tmpModel != null )
      {
         MutablePBased attrs = (MutablePBased) tmpModel.getProperty( "-1039" );
         if ( attrs != null )
         {
            // A definition with no -2506 SQL text yields no variables, an empty result and no
            // dialog.
            String sqlText = (String) attrs.getProperty( "-2506" );
            if ( sqlText != null )
               formalParmList = extractSubstitutableVariables( sqlText );
         }
      }

      // For each dollar substitution variables in sql, check if parm value is available.
      for( Enumeration e = formalParmList.elements(); e.hasMoreElements(); )
      {
         // extractSubstitutableVariables lists every match, so a variable used twice in the SQL is
         // checked and prompted for twice.
         String currentVar = (String)((Pair)e.nextElement()).first;

         try
         {
            // For example, "$NODE$" that resolves to blank is skipped as well known, while
            // "$REGION$" that resolves to blank goes to the dialog list.
            String currentValue = resolveExpression( currentVar );

            // if current value has zero length it may contain a well known variable. not all have context!
           if ( ( currentValue.trim().length() <= 0 ) && !isWellKnownVariable( currentVar ) )
           {
              // Setup Pair array for dialog
              foundParmList.add( new Pair( currentVar, currentValue ) );
           }
           else
           {
              // variable resolved w/a non-zero string value
              samplevalues.add( new Pair( currentVar, "" ) );
           }
         }
         catch( Exception ex )
         {
         }
      }

      if ( !foundParmList.isEmpty() )
      {
         // Modal dialog built over the list of pairs that need values;
         // pushValuesIntoPropertyContext later reads each pair's second element as the value.
         NamedValueEditorDialog paramDialog = new NamedValueEditorDialog( WindowAdapter.getFrame( basePane ),
                                                                          true,
                                                                          this.bundle.getString("KFWc0098w"),
                                                                          KjrBundle.getBundle().getString("KJR060"),
                                                                          KjrBundle.getBundle().getString("KJR070"),
                                                                          foundParmList,
                                                                          true );

         paramDialog.show();

         // After the dialog the list is rebuilt from every formal variable with its dollar signs
         // removed, for example "$NODE$" and "$X$" give "NODE" and "X".
         samplevalues  = new Array();

         for( Enumeration e = formalParmList.elements(); e.hasMoreElements(); )
         {
            String currentVar = (String)((Pair)e.nextElement()).first;
            // Takes the text between the first and the last dollar sign; the regex guarantees both
            // exist.
            String strippedVar = currentVar.substring( currentVar.indexOf(this.DOLLAR_SIGN)+1, currentVar.lastIndexOf(this.DOLLAR_SIGN) );

            samplevalues.add( strippedVar );
         }

         selModel.putProperty( "-1027", samplevalues );
      }

      // An empty result means no dialog was shown and nothing needs pushing.
      return (Array)m_tracer.exitFunction( foundParmList );
   }

   /**
    * This method returns true if the specified variable is a well known variable
    *
    * @param variable - variable
    * @return boolean - true if variable is well known
    */
   private boolean isWellKnownVariable( String variable )
   {
      final String thisMethod = "isWellKnownVariable ( String )";

      Function m_tracer = unit.entry( entryOf.Public, thisMethod );

      boolean result = false;

      // Linear scan over the three names, stopping at the first match.
      for ( int i=0; i<WellKnownVariables.length; i++ )
      {
         if ( m_tracer.isTracing( classOf.Detail ))
            m_tracer.print("Comparing variable " + variable + " to well known variable " + WellKnownVariables[i]);
         if ( variable.equals( WellKnownVariables[i] ) )
         {
            result = true;
            break;
         }

      }

      return( (boolean)m_tracer.exitFunction( result ) );
   }


   //--------------------------------------------------------------------------
   //  extractSubstitutableVariables
   //--------------------------------------------------------------------------
   private Array extractSubstitutableVariables( String sqlText )
   {
      // Returns one Pair(match, "") for each match of the dollar pattern, in the order they occur;
      // "a=$NODE$ and b=$X_1$" gives two pairs.
      final String thisMethod = "extractSubstitutableVariables ( String )";

      Function m_tracer = unit.entry( entryOf.Public, thisMethod );

      //--------------------------------
      // Find all occurances of the pattern
      //--------------------------------
      if ( m_tracer.isTracing( classOf.Detail ))
      {
         m_tracer.print("SQL Text " + sqlText);
         m_tracer.print("Dollar variable pattern " + this.DOLLAR_VAR_PATTERN);
      }

      // Returned empty, never null, when the SQL has no variables.
      Array variableList = new Array();

      // construct the Matcher on the input
      Matcher matcher = pattern.matcher( sqlText );

      // find all matching substrings in the input
      while (matcher.find() )
      {
         // get the matching variable
         if ( m_tracer.isTracing( classOf.Detail ))
            m_tracer.print( "Dollar variable " + matcher.group() );

         variableList.add( new Pair( matcher.group(), "" ) );
      }

      return( (Array)m_tracer.exitFunction( variableList ) );
   }

   // ------------------------------------------------------------------
   //  pushValuesIntoPropertyContext
   // ------------------------------------------------------------------
   public void pushValuesIntoPropertyContext( Array dollarVarAry)
   {
      // Stores each variable's value, without dollars, in a single PropertySet and registers that
      // set as a child context under each key, so every key points to the same set holding all the
      // values.
      Function m_tracer = unit.entry( entryOf.Public, "pushValuesIntoPropertyContext (Array)");

      PropertySet propSet = new PropertySet();

      PropertyContextPool ctx = getEditModelContext();

      for(Enumeration e = dollarVarAry.elements(); e.hasMoreElements(); )
      {
         Object pair = (Object)e.nextElement();

         String key = (String)((Pair)pair).first;

         // "$REGION$" becomes the key "REGION".
         key = key.substring( key.indexOf(this.DOLLAR_SIGN)+1, key.lastIndexOf(this.DOLLAR_SIGN) );

         String zvalue = (String)((Pair)pair).second;

         // strip surrounding quotes from the value
         if(zvalue.trim().length()>0)
         {
            // A value starting with a single or double quote loses its first and last character,
            // so "'abc'" becomes "abc"; the check looks at the untrimmed text, so " 'abc'" is kept
            // as it is.
            if(zvalue.charAt(0)=='\''||zvalue.charAt(0)=='"')
            zvalue=zvalue.substring(1,zvalue.length()-1);
         }

         propSet.putProperty( key, zvalue );

         // Without an edit model context the values are gathered but not registered anywhere.
         if ( ctx != null )
              ctx.addChildContext( key, propSet );
      }

      m_tracer.exit();
   }

   /**
    * Search workspace contexts for any changes to the query substitution symbols
    * and update the query model property for substibution symbols as well as the
    * current request property for substitution symbols.
    * @param ws
    * @return true if any attributes were changed
    */
   private boolean refreshQuerySymbols( Workspace ws )
   {
      // For each context in the workspace whose request names a query, fetches the query's -1023
      // model and, if its -1027 array differs from the request's, copies it to the request and to
      // a PropertySet held under -2000; returns true when any context changed.
      Function m_tracer = unit.entry( entryOf.Private, "refreshQuerySymbols(Workspace)");
      boolean bRet = false;
      Context curtCtx = null;
      PBasedRequest curtRequest = null;

      try
      {
         ContextGroup qryConfig = ws.getContextGroup();
         Enumeration qryContexts = qryConfig.contexts();

         while ( qryContexts.hasMoreElements() )
         {
            curtCtx = (Context) qryContexts.nextElement();
            curtRequest = (PBasedRequest) curtCtx.getModelRequest();
            String qryName = (String) curtRequest.getObjectID();
            // Requests with no name or an all-blank name are skipped.
            if ( qryName != null )
            {
               if ( qryName.trim().length() > 0 )
               {
                  //++++++++++++++++++++++++++++++++++++++++++++++
                  // Query Name OK, check to see if values change
                  //++++++++++++++++++++++++++++++++++++++++++++++
                  Array curtAtts = (Array) curtRequest.getProperty( "-1027" );
                  // The first adapter's component serves as the notify component for the fetch.
                  Array newAtts = (Array) getQuery( (Component)curtCtx.getAdapter(0).getComponent(), qryName, "-1023" ).getProperty( "-1027" );

                  // A request with no -1027 yet is left alone; only an existing array that differs
                  // is replaced.
                  if ( (curtAtts != null) && (!curtAtts.equals( newAtts ) ) )
                  {

                     // Force Context Request to re-read value
                     curtRequest.putProperty( "-1027", newAtts );

                     // Force Property Set Symbols to participate
                     Object dsp = curtCtx.getProperty( "-2000" );
                     if (dsp instanceof PropertySet)
                     {
                         ((PropertySet) dsp).putProperty( "-1027", newAtts );
                     }
                     bRet = true;
                  }//if(curtAtts != null && !curtAtts.equals
               }//if qryname OK
            }//if
         }//while
      }//try
      catch ( Exception e )
      {
         // Any exception ends the scan; contexts changed before it stay changed, and the result
         // reflects them.
         if ( m_tracer.isTracing( classOf.Detail ) )
         {
            m_tracer.print( "WARNING: Exception caught - Failed to refresh query symbols" );
            m_tracer.print( e, true );
         }
      }
      return m_tracer.exitFunction( bRet );
  }

   //--------------------------------------------------------------------------
   //  createQuery
   //--------------------------------------------------------------------------
   private void createQuery()
   {
      Function m_tracer = unit.entry( entryOf.Private, "createQuery()" );

      m_tracer.exit();
   }

   //--------------------------------------------------------------------------
   //  deleteQuery
   //--------------------------------------------------------------------------
   private void deleteQuery()
   {
      Function m_tracer = unit.entry( entryOf.Private, "deleteQuery()" );
      m_tracer.exit();
   }

   //--------------------------------------------------------------------------
   //  addAttribute
   //--------------------------------------------------------------------------
   private void addAttribute()
   {
      // reset the grid pane
      gridPane.reset();

      // insert a new column into the grid
      editGrid.insertTableCol( false );
   }

   //--------------------------------------------------------------------------
   //  layoutQueryPanel
   //--------------------------------------------------------------------------
   private void layoutQueryPanel()
   {
      // Builds the header, grid, formula and pull-size sections, stacks header, formula and pull
      // size in one panel, and places that with the button panel and the optional toolbar into
      // basePane inside the scroll pane.
      Function m_tracer = unit.entry( entryOf.Private, "layoutQueryPanel()" );

      // Header section
      JPanel header = layoutNameDescPanel();

      // Selection grid section
      editGrid = (QueryTableAdapter) QueryTableAdapter.make();
      // The grid shows no row cursor; rows get numbered headers from the composite instead.
      editGrid.setRowCursorFeature( false ); // don't show row selector
      gridPane = new GridCellComposite( editGrid, "SPECIFICATION", dialogFont, true );

      // remove drag/drop, etc. from grid row headings (icon)
      gridPane.setGridRowHeader( GridCellComposite.NUMBERED_AFTER_FIRST, true );

      // Expression section
      Component exprComponent = layoutFormulaArea();

      // Header, expression and pull size sections
      JPanel bottomPanel = new JPanel( new BorderLayout(0,2) );
      bottomPanel.add( header, BorderLayout.NORTH );
      bottomPanel.add( exprComponent, BorderLayout.CENTER );
      bottomPanel.add( layoutPullsizePanel(), BorderLayout.SOUTH );

      // Begin layout process
      JPanel buttonPanel = layoutButtonPanel();
      basePane = new JPanel( new BorderLayout(0, 1) );
      basePane.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );
      scrollPane = new JScrollPane( basePane,
                  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
      // Checked once at construction; users without the view permission never get the toolbar, so
      // toolBar stays null.
      if ( UserManager.getCurrentUser().isPermitted( "KFW/QUERY/*/VIEW" ) )
      {
         JComponent toolBarPanel = layoutToolBarPanel();
         // place a border on the tool bar panel
         Border topBorder = BorderFactory.createEmptyBorder( 2,2,2,2 );
         Border bottomBorder = BorderFactory.createEtchedBorder();
         toolBarPanel.setBorder( BorderFactory.createCompoundBorder( topBorder, bottomBorder ) );
         basePane.add( toolBarPanel, BorderLayout.NORTH );
      }
      // The button panel goes south and the stacked sections fill the center.
      basePane.add( buttonPanel, BorderLayout.SOUTH );
      basePane.add( bottomPanel, BorderLayout.CENTER );

      m_tracer.exit();
   }

   //--------------------------------------------------------------------------
   //  layoutToolBarPanel
   //--------------------------------------------------------------------------
   private JComponent layoutToolBarPanel()
   {
      // Creates a toolbar with a single QUERYSELECT action whose listener is this panel, so a
      // click reaches actionPerformed and then selectQuery.
      Function m_tracer = unit.entry( entryOf.Public, "layoutToolBarPanel()" );

      // Create the tool bar
      this.toolBar = new ToolBarAdapter( getAppContext() );
      ( (JToolBar)toolBar.getComponent() ).setBorderPainted( true );

      // Add the actions to the toolbar
      ActionAdapter action = new ActionAdapter( this, Action.QUERYSELECT,
            ResString.getString( "QUERYSELECT" ) + "...",
            new ImageIcon( ResImage.getImage( "QUERYBUTTON" ) ) );
      toolBar.addAction( action );

      // Label the toolbar buttons, text right of the icon
      Component a[] = ((Container)this.toolBar.getComponent()).getComponents();
      // Each button gets the bundle label to the right of its icon and is disabled when historical
      // navigation mode is on at creation time.
      for( int i=0; i<a.length; i++ )
      {
         Component c = (Component)a[i];
         if ( c instanceof JButton )
         {
            ((JButton)c).setText(this.bundle.getString("KFWc0098q"));
            ((JButton)c).setHorizontalTextPosition( SwingConstants.RIGHT );
            if (SystemStateMgr.inHistoricalNavigationMode())
               ((JButton)c).setEnabled(false);
         }
      }

      // Fill the remaining space
      ( (JToolBar) toolBar.getComponent() ).add( Box.createHorizontalGlue() );

      // Glue added last takes up the free width, keeping the button at the left.
      return (JComponent) m_tracer.exitFunction( (Container) toolBar.getComponent() );
   }

   //--------------------------------------------------------------------------
   //  layoutPullsizePanel
   //--------------------------------------------------------------------------
   private JPanel layoutPullsizePanel()
   {
      Function m_tracer = unit.entry( entryOf.Private, "layoutPullSizePanel()" );

      // The pull-size panel is deserialized from a resource, and its parts are found by name
      // below; the casts require the resource to hold those component types under those names.
      CPanel pullsizePanel = bundle.getPanel( "panels/PullsizePanel.ser", false );

      TitledBorder tb = (TitledBorder)((JPanel)pullsizePanel.getComponent( "PULLSIZE_GROUP")).getBorder();
      tb.setTitle(this.bundle.getString("PULLSIZETITLE"));

      dfltRows = (JRadioButton) pullsizePanel.getComponent( "RADIO_DFLT_ROWS" );
      allRows = (JRadioButton) pullsizePanel.getComponent( "RADIO_ALL_ROWS" );
      rowSpec = (JRadioButton) pullsizePanel.getComponent( "RADIO_N_ROWS" );
      pullDefault = (JLabel)pullsizePanel.getComponent( "PULLSIZETEXT" );
      localPullSize = (FixedLengthTextField) pullsizePanel.getComponent( "LOCAL_PULLSIZE" );

      return (JPanel) m_tracer.exitFunction( pullsizePanel );
   }

   //--------------------------------------------------------------------------
   //  layoutNameDescPanel
   //--------------------------------------------------------------------------
   private JPanel layoutNameDescPanel()
   {
      // Two GridBag rows: a name label with a one-line field spanning the rest of the row, then a
      // description label with a wrapping area that fills all remaining space.
      Function m_tracer = unit.entry( entryOf.Private, "layoutNameDescPanel()" );

      // lay-out name
      JPanel inset = new JPanel( new GridBagLayout() );
      TitledBorder tb = BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),
                                                          ResString.getString( "DESCRIPTION" ),
                                                          TitledBorder.LEFT,
                                                          TitledBorder.DEFAULT_POSITION,
                                                          borderFont,
                                                          Colors.borderTextForeground() );
      inset.setBorder( tb );
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      // A single Insets object is set on the constraints and changed between adds; GridBagLayout
      // stores a clone of the constraints, insets included, for each add, so earlier components
      // keep their margins.
      Insets hInsets = new Insets( 4, 12, 0, 0 );
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.weightx = 0.0;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.insets = hInsets;
      inset.add( new JLabel( ResString.getString( "NAME" ) + ":" ), gridBagConstraints );
      gridBagConstraints.weightx = 1.0;
      // RELATIVE places the field right after the label, and REMAINDER ends the row there.
      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;  // next available col
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; // end-of-row
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      hInsets.left = 12;
      hInsets.right = 4;
      name = new JTextField();
      setAccessibilityInfo(name,
          ResourceBundle.getBundle( "candle.fw.resources.KfwMessageBundle" ).getString( "ACC_NAME_FIELD_LABEL" ),
          ResourceBundle.getBundle( "candle.fw.resources.KfwMessageBundle" ).getString( "ACC_NAME_OF_QUERY" ) );
      // The name and description are display-only and take the window background.
      name.setEditable( false );
      name.setBackground( SystemColor.window );
      inset.add( name, gridBagConstraints );

      // lay-out description
      gridBagConstraints.gridy++;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.weightx = 0.0;
      gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
      gridBagConstraints.fill = GridBagConstraints.NONE;
      hInsets.top = 9;
      hInsets.left = 12;
      hInsets.right = 0;
      hInsets.bottom = 4;
      inset.add( new JLabel( ResString.getString( "DESCRIPTION" ) + ":" ), gridBagConstraints );
      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;  // next available col
      gridBagConstraints.weightx = 1.0;
      // The description spans the remaining rows and fills both ways, so it is what grows when the
      // panel is resized.
      gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER; // end-of-row
      gridBagConstraints.fill = GridBagConstraints.BOTH; // vertical size increase on resize
      hInsets.left = 12;
      hInsets.right = 4;
      description = new WrappingTextArea( 2, 0 );
      setAccessibilityInfo(description,
          ResourceBundle.getBundle( "candle.fw.resources.KfwMessageBundle" ).getString( "ACC_DESCRIPTION_FIELD_LABEL" ),
          ResourceBundle.getBundle( "candle.fw.resources.KfwMessageBundle" ).getString( "ACC_DESCRIPTION_OF_QUERY" ) );
      description.setEditable( false );
      description.setBackground( SystemColor.window );
      // The description scrolls in its own pane without a border, while the area itself carries
      // the gray line.
      JScrollPane jsDescription = new JScrollPane( description );

      jsDescription.setBorder( BorderFactory.createEmptyBorder() );
      description.setBorder( BorderFactory.createLineBorder( Color.gray ) );
      description.setLineWrap( true );
      description.setWrapStyleWord( true );
      inset.add( jsDescription, gridBagConstraints );

      return (JPanel) m_tracer.exitFunction( inset );
   }

   //--------------------------------------------------------------------------
   //  layoutFormulaArea
   //--------------------------------------------------------------------------
   private Component layoutFormulaArea()
   {
      Function m_tracer = unit.entry( entryOf.Private, "layoutFormulaArea()" );

      // Five-row, read-only area whose titled border sits on the text area itself;
      // populateQueryPanel writes the grid expression and the filter, sort and group text into it.
      formula = new JTextArea( 5, 0 );
      JScrollPane formulaJSP = new JScrollPane( formula );
      setAccessibilityInfo(formulaJSP,
          ResString.getString( "EXPFORMULATEXT" ),
          ResourceBundle.getBundle( "candle.fw.resources.KfwMessageBundle" ).getString( "ACC_FORMULA_AREA" ) );
      TitledBorder  tb = BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),
                                                           ResString.getString( "EXPFORMULATEXT" ),
                                                           TitledBorder.LEFT,
                                                           TitledBorder.DEFAULT_POSITION,
                                                           borderFont,
                                                           Colors.borderTextForeground() );
      formula.setBorder( tb );
      setAccessibilityInfo(formula,
          ResString.getString( "EXPFORMULATEXT" ),
          ResourceBundle.getBundle( "candle.fw.resources.KfwMessageBundle" ).getString( "ACC_FORMULA_LABEL" ) );
      formula.setBackground( SystemColor.control );
      formula.setLineWrap( true );
      formula.setWrapStyleWord( true );
      formula.setEditable( false );
      formula.setFont( dialogFont );

      return (Component) m_tracer.exitFunction( formulaJSP );
   }

   //--------------------------------------------------------------------------
   //  layoutButtonPanel
   //--------------------------------------------------------------------------
   private JPanel layoutButtonPanel()
   {
      // Gives both buttons the same preferred size: the largest width and largest height among the
      // minimum size and each button's own preferred size.
      Function m_tracer = unit.entry( entryOf.Private, "layoutButtonPanel()" );

      // Defined VECTOR of buttons to ident label w/widest
      Vector buttons = new Vector();
      addAttributes = new JButton( ResString.getString( "ADDATTR" ) );
      setAccessibilityInfo(addAttributes,
          ResString.getString( "ADDATTR" ),
          ResString.getString( "ADDATTR" ) );
      buttons.addElement( addAttributes );
      postFilters =  new JButton( ResString.getString( "POSTFILTERS" ) );
      setAccessibilityInfo(postFilters,
          ResString.getString( "POSTFILTERS" ),
          ResString.getString( "POSTFILTERS" ) );
      buttons.addElement( postFilters );

      // Get the overall button size
      Dimension widestButtonSize = new Dimension( EditButtonPanel.minimumButtonSize );
      // The minimum size is copied, so widening it leaves EditButtonPanel.minimumButtonSize
      // untouched; for example, buttons of 90x24 and 110x22 above a smaller minimum both become
      // 110x24.
      Dimension dim = null;
      for ( int i = 0; i < buttons.size(); i++ )
      {
         dim = ( (JButton)buttons.elementAt( i ) ).getPreferredSize();
         if ( dim.width > widestButtonSize.width )
         {
            widestButtonSize.width = dim.width;
         }
         if ( dim.height > widestButtonSize.height )
         {
            widestButtonSize.height = dim.height;
         }
      }

      // Set the button size
      for ( int i = 0; i < buttons.size(); i++ )
      {
         ( (JButton)buttons.elementAt( i ) ).setPreferredSize( widestButtonSize );
      }

      // Setup panel.
      JPanel buttonPanel = new JPanel( new BorderLayout() );
      buttonPanel.setBorder( BorderFactory.createEmptyBorder( 2, 3, 3, 4 ) );
      Box buttonBox = Box.createHorizontalBox();

      // Leading glue pushes the buttons to the right, with 6 pixels between them.
      buttonBox.add( Box.createHorizontalGlue() );

      buttonBox.add( postFilters );

      buttonBox.add( Box.createHorizontalStrut( 6 ) );
      buttonBox.add( addAttributes );

      // disable this for now
      addAttributes.setEnabled(false);
      postFilters.setEnabled(false);

      return (JPanel) m_tracer.exitFunction( buttonPanel );
   }

   /**
    * Method used to Populate the Query Panel
    * @param qryModel the query model
    */
   private void populateQueryPanel( PBasedModel qryModel )
   {
      // Fills the name and description, binds the model to the grid, and sets the formula to the
      // grid's expression plus the filter, sort and group text; a parameter query shows its SQL
      // text instead.
      Function m_tracer = unit.entry( entryOf.Private, "populateQueryPanel(PBased)" );

      String nameStr = NamedAttributeHelper.getNAME( qryModel, "-1020" );
      name.setText( nameStr );

      String descrStr = NamedAttributeHelper.getDESCRIPTION( qryModel, "" );
      description.setText( descrStr );

      try
      {
         if (editGrid != null)
         {
            editGrid.setModel(qryModel,false);

            gridPane.setEditingObjectName(nameStr);

            // let's override this just to make sure
            gridPane.setGridRowHeader( GridCellComposite.NUMBERED_AFTER_FIRST, true );

            // render editGrid so columns are correct width
            editGrid.render();
         }

         // Any exception while building the grid or the formula is ignored, leaving the formula
         // text as it was.
         StringBuffer sb = new StringBuffer();

         sb.append(editGrid.buildExpressionString(false,0,0));

         sb.append(updateFormulaText(qryModel));

         formula.setText(sb.toString());
      }

      catch(Exception e) {}


      // -2505 defaults to false; when it is true the SQL text from -2506 replaces whatever formula
      // was built above.
      Boolean tempParmSet = (Boolean) qryModel.getProperty( "-2505", new Boolean( false ) );

      MutablePBased attr = (MutablePBased)qryModel.getProperty( "-1039" );

      // parameterized queries show their SQL text instead
      if ( tempParmSet )
         formula.setText(  (String)attr.getProperty( "-2506" ) );

      m_tracer.exit();
   }

   /*
    * update the display with query expression text for targets in report
    * @param qryModel
    */
   private String updateFormulaText(PBasedModel qryModel)
   {
       // Each section that exists is added as a newline, its bundle label, ": " and its trimmed
       // text; with only sort text "A asc" the result is a newline, the sort label and ": A asc",
       // and with none it is empty.
       Function m_tracer = unit.entry( entryOf.Private, "updateFormulaText ( PBasedModel)" );

       StringBuffer exprText = new StringBuffer();

       // collect the first/last function, sort by and group by text

       String filterText =
           ExpressionDisplayDialog.getFirstLastFunctionText( qryModel, false, true );

       String sortByexprText =
           ExpressionDisplayDialog.getSortByText( qryModel, false );

       String groupByexprText =
           ExpressionDisplayDialog.getGroupByText( qryModel, false );


       if ( filterText != null )
          exprText.append("\n").append(bundle.getString("KFWc0088c")).append(": ").append(filterText.trim());
       if ( sortByexprText != null )
          exprText.append("\n").append(bundle.getString("KFWc0088a")).append(": ").append(sortByexprText.trim());
       if ( groupByexprText != null )
          exprText.append("\n").append(bundle.getString("KFWc0088b")).append(": ").append(groupByexprText.trim());

       return( (String)m_tracer.exitFunction( exprText.toString() ) );
   }

   /**
    Bind the edit adapter to a new preview context for the query the user
    has selected, and restore the query model into it.
    */
   private Context updatePreviewContext( PBasedModel qryModel )
   {
      // Moves the edit adapter into a new Context for the given query, settles its -4050 filter
      // state, carries over pull size, -1027 and request constraints to a light copy of the model,
      // restores that model into the context and refreshes the adapter; returns null when the edit
      // definition is not an Adapter.
      Function m_tracer = unit.entry( entryOf.Private, "updatePreviewContext(PBasedModel)" );

      Context nextCtx = null;

      // modify the pbased(called selectionConfig) dynamically created for this editPopup..
      MutablePBased selectionConfig = getEditDef();

      if ( (selectionConfig != null) && (selectionConfig instanceof Adapter))
      {
         Adapter myEditConfig = (Adapter)selectionConfig;

         // Attribute 4 is set on the -4050 element for the length of this update and removed at
         // the end.
         PropertyElement filterspec = myEditConfig.getState().getPropertyElement( "-4050" );
         if ( filterspec != null )
            filterspec.setAttribute( 4 );

         // STEP 1: Make a copy of mandatory parms - to be restored to adp cfg
         MutablePBased AdpTypeMandsSav = (MutablePBased) myEditConfig.getState().getProperty( "-4050" );

         myEditConfig.getState().removeProperty( "-4050" );

         // STEP 2.0: Clone adapter type's default filter expression
         AdapterType adpTypeRef = AdapterTypeTable.getAdapterType( (String) myEditConfig.getProperty( "-1021" ) );
         PBased adpDef = null;
         PBased adpDefAttrs = null;
         Model editFilters = null;

         if ( adpTypeRef != null )
         {
            adpDef = (PBased)adpTypeRef.getProperty( "-4060" );
            if ( adpDef != null )
            {
               adpDefAttrs = (PBased)adpDef.getProperty( "-1029" );
               if ( adpDefAttrs != null )
               {
                  // STEP 2.1: Clone adapter type's default expression model
                  editFilters = (Model) adpDefAttrs.getProperty( "-4050" );
                  if ( editFilters != null )
                  {
                     // STEP 3: If query select cges use default featureset
                     //   otherwise leave current filter state alone...
                     try
                     {
                        // && binds tighter than ||: the default clone is used when a previous
                        // query exists with a different -1020, or when there was no saved value;
                        // reselecting the same query with a saved value keeps the saved one after
                        // tailoring.
                        if( prevSelectedQuery != null && !prevSelectedQuery.getProperty( "-1020" ).equals( qryModel.getProperty( "-1020" ) ) || AdpTypeMandsSav == null )
                        {
                           // restore a cloned default obj
                           myEditConfig.getState().putProperty( "-4050", editFilters.cloneDeep() );
                        }
                        else
                        {
                           // same query: keep the current filter state
                           updateVisibilityFilter( myEditConfig, AdpTypeMandsSav );
                           myEditConfig.getState().putProperty( "-4050", AdpTypeMandsSav );
                        }
                     }
                     catch ( Exception e )
                     {
                        // A failed deep clone leaves -4050 absent from the state.
                        if ( m_tracer.isTracing( classOf.Error ) )
                        {
                           m_tracer.print( "EXCEPTION: Unable to deep clone adapter type default's FILTERS property" );
                           m_tracer.print( "EXCEPTION: " + e.toString() );
                        }
                     }
                  }
                  else
                  {
                     // Same query as before: restore the saved filter state
                     if ( (prevSelectedQuery != null)&&( (prevSelectedQuery.getProperty( "-1020" )).equals( qryModel.getProperty( "-1020" ) ) ) && (AdpTypeMandsSav != null) )
                     {
                        // With no default model, the saved value is put back only for the same
                        // query, so switching queries leaves -4050 absent.
                        updateVisibilityFilter( myEditConfig, AdpTypeMandsSav );
                        myEditConfig.getState().putProperty( "-4050", AdpTypeMandsSav );
                     }
                  }
               }
            }
         }

         //----------------------
         // Retain old context stuff
         //----------------------
         Adapter myEditConfig0 = (Adapter) getEditDef();

         Context pdPset = null;
         if ( myEditConfig0 != null )
            pdPset = myEditConfig0.getContext();

         // Uses the adapter's own app context and falls back to the best available one; if both
         // are absent the new Context is built with null.
         CNPAppContext pnlCtx = appContext;

         if ( appContext == null )
         {
             pnlCtx = CNPAppContextMgr.getBestAvailableAppContext();
             if ( pnlCtx == null )
             {
                 if ( m_tracer.isTracing( classOf.Error ) )
                 {
                     m_tracer.print("Error: No available CNPAppContext to bind to DialogAdapter " + adapterID);
                 }
             }
             else
             {
                 String curWindowName = pnlCtx.getWindowName();
                 if ( m_tracer.isTracing( classOf.Error ) )
                 {
                     m_tracer.print("Warning: DialogAdapter " + adapterID + " not bound to CNP Window. Using " + curWindowName );
                 }
             }

         }
         else
         {
            String curWindowName = appContext.getWindowName();

            if ( m_tracer.isTracing( classOf.Detail ) )
            {
                m_tracer.print("Preview Adapter " + myEditConfig.adapterID + " CNP Window Name " + curWindowName );
            }

         }
         // Unique context
         nextCtx = new Context( pnlCtx ); //CNPContext

         // bind cache qry prop
         Object incomingCtxQryValue = pdPset.getProperty( "-2508" );

         // The old context's -2508 is copied so the new context keeps the same page size.
         if ( incomingCtxQryValue != null )
              nextCtx.putProperty( "-2508", incomingCtxQryValue );


         // The adapter is added to the new context and pointed at it before the model is restored
         // into it.
         nextCtx.addAdapter( myEditConfig );
         myEditConfig.setContext( nextCtx );

         // Local version of qrymodel (cloning expense)
         PBasedModel localModelRef = new PBasedModel( qryModel.getProperty( "-1020" ), "REPORT" );

         // The model copy's pull size comes from the adapter state, stored as an int, and falls
         // back to the old context's value; with state 200 and context 500, the copy gets 200.
         Object incomingAdapterPullSize = null;
         PBased incomingAdapterState = myEditConfig.getState();
         if ( incomingAdapterState != null )
         {
            incomingAdapterPullSize = incomingAdapterState.getProperty( "-2508" );

            if ( incomingAdapterPullSize != null )
               localModelRef.putProperty( "-2508", ((Number)incomingAdapterPullSize).intValue() );

            else if ( incomingCtxQryValue != null )
               localModelRef.putProperty( "-2508", incomingCtxQryValue );
         }
         else if ( incomingCtxQryValue != null )
            localModelRef.putProperty( "-2508", incomingCtxQryValue );



         // Only the -1027 array is copied, not cloned, from the full query model.
         Array tmpArr = (Array) qryModel.getProperty( "-1027" );
         if ( tmpArr != null )
            localModelRef.putProperty( "-1027", tmpArr );


         // carry the request constraints over to the local model
         Object requestInfo = qryModel.getProperty( "-2006" );

         // Only the constraints of the query's request go on the copy, under the same -2006 key.
         if ( requestInfo instanceof PBasedRequest )
         {
            PBasedRequest pbReq = (PBasedRequest) requestInfo;

            if ( pbReq != null )
            {
               PropertySet constraints = pbReq.getConstraints();
               if ( constraints != null )
                  localModelRef.putProperty( "-2006", constraints );
            }
         }


         // Busy is shown only around the restore and the adapter refresh, both of which run here
         // on the caller's thread.
         UIFeedbackMgr.setBackgroundBusy((Component)getComponent(), true , true, false);


         // Create previewContext and push the ModelRequest up
         nextCtx.restoreModel( localModelRef, getEditModelContext(), 0, true );
         if ( myEditConfig != null )
         {
            myEditConfig.updateComponentFromModel();
            displayQueryStatus(myEditConfig);
         }


         UIFeedbackMgr.setBackgroundBusy((Component)getComponent(), false , true, false);
         if ( filterspec != null )
            filterspec.removeAttribute( 4 );

         // Activating here lets updateStateFromComponent start processing this panel's changes.
         setActive( true );
      }

      // Returns the new context, which PopulateThread then uses to set or remove the -4012 filter.
      return( (Context)m_tracer.exitFunction( nextCtx ) );
   }

   /**
    * Tailor the default Row Filter for the adapter to match the selected query.
    * @param myEditConfig Adapter     The adapter being edited
    * @param adpTypeFilter MutablePBased  The definition of the default row filter
    */
   private void updateVisibilityFilter( Adapter myEditConfig, MutablePBased adpTypeFilter )
   {
      // Adjusts the saved filter's -4057 string array of visible columns to the current edit
      // query's -16003 columns; it does nothing unless the filter, the edit model and the
      // adapter's model all exist.
      Function m_tracer = unit.entry( entryOf.Private, "updateVisibilityFilter(Adapter,MutablePBased)" );

      try
      {
         if ( adpTypeFilter != null )
         {
            Object zValue = adpTypeFilter.getProperty( "-4057" );

            //
            // Only tailor an existing visibility filter, and only when both
            // the selected query and the adapter's data are available.
            //
            if (   ( zValue != null )
                && ( getEditModel() != null )
                && ( myEditConfig.getModel() != null ) )
            {
               // -1039 may be a PropertySet or a PBasedModel; other types, or a -16003 that is not
               // an Array, leave the filter unchanged.
               Object zQryObj = getEditModel().getProperty( "-1039" );
               if ( zQryObj != null )
               {
                  // Get the columns array from the newly selected query
                  Object zQryColsObj = null;
                  if ( zQryObj instanceof PropertySet )
                  {
                     PropertySet zQry = (PropertySet) zQryObj;
                     zQryColsObj = zQry.getProperty( "-16003" );
                  }
                  else if ( zQryObj instanceof PBasedModel )
                  {
                     PBasedModel zQry = (PBasedModel) zQryObj;
                     zQryColsObj = zQry.getProperty( "-16003" );
                  }
                  if ( zQryColsObj != null && zQryColsObj instanceof Array )
                  {
                     Array zQryCols = (Array) zQryColsObj;

                     // The adapter model is cast to PBasedTable to read its columns; a failed cast
                     // is caught below.
                     Sequence seqCols = ((PBasedTable) myEditConfig.getModel()).getColumns();

                     // Get sizes from the queries and data.
                     int zQrySize = zQryCols.size();
                     int zDataSize = seqCols.size();

                     boolean bDirty = false;

                     // If zValue.length > seqCols.size then set the
                     // visibility filter to the query columns
                     //
                     if ( ((String[])zValue).length > zDataSize )
                     {
                        // A filter naming more columns than the adapter holds is replaced by the
                        // query's columns; for example, 5 names against 4 adapter columns become
                        // the query's list.
                        String[] zCopy = new String[zQrySize];
                        zQryCols.copyTo( zCopy );
                        adpTypeFilter.putProperty( "-4057", zCopy );
                        if ( m_tracer.isTracing( classOf.Detail ) )
                        {
                           m_tracer.print( "Using array of visible columns from query def for visibility filter." );
                           m_tracer.print( "VisFilter: " + zQryCols.toString() );
                        }
                     }
                     // Otherwise every query column missing from the adapter's
                     // columns is added to the list of visible columns.
                     //
                     else
                     {
                        // Copy the old column array rather than overwrite it
                        Array visibleCols = new Array( (String[]) zValue );
                        // Otherwise each query column that no adapter column matches by -1020 is
                        // appended; adapter columns A,B,C,D and query columns B,E add E to the
                        // existing names.
                        String zName;
                        Attribute attr;
                        boolean bFound;
                        // For each query column...
                        for ( int i = 0; i < zQrySize; i++ )
                        {
                           // bFound resets for each query column; the inner loop stops at the
                           // first adapter column with the same name.
                           bFound = false;

                           // Find it in the adapter columns list.
                           zName = (String) zQryCols.at( i );
                           for ( int j = 0; j < zDataSize; j++ )
                           {
                              attr = ((Attribute) seqCols.at( j ));
                              if ( ((String)attr.getProperty( "-1020" )).equals( zName ) )
                              {
                                 // Quit looking for this name
                                 bFound = true;
                                 break;
                              }
                           }
                           // If it did not exist in the adapter columns list then
                           // add it to the visibility filter.
                           if ( !bFound )
                           {
                              visibleCols.add( zName );
                              bDirty = true;
                           }
                        }
                        // Some columns were not found in the adapter columns so
                        // replace the old filter with the new one
                        if ( bDirty )
                        {
                           // The filter is rewritten only when at least one name was added, as a
                           // new String array.
                           String[] zCopy = new String[visibleCols.size()];
                           visibleCols.copyTo( zCopy );
                           adpTypeFilter.putProperty( "-4057", zCopy );
                           if ( m_tracer.isTracing( classOf.Detail ) )
                           {
                              m_tracer.print( "Added columns to existing visibility filter..." );
                              m_tracer.print( "VisFilter: " + visibleCols.toString() );
                           }

                        }
                     }
                  }
               }
            }
         }
      }
      catch ( Exception e )
      {
         // Any failure, such as a -4057 value that is not a String array, leaves the filter as it
         // was and is only traced.
         if ( m_tracer.isTracing( classOf.Error ) )
         {
             m_tracer.print( "EXCEPTION: Failed to update VISIBILITY_FILTER property" );
             m_tracer.print( "EXCEPTION: " + e.toString() );
         }
      }

      m_tracer.exit();
   }


   //--------------------------------------------------------------------------
   //  getQuery
   //--------------------------------------------------------------------------
   /**
    * Get the PBasedModel(XML info for a query or a report)
    * @param notifyComponent component the request is made for
    * @param objectID String objectID of PBasedModel to retieve
    * @param modelType type of model to retrieve
    * @return the model
    */
   static PBasedModel getQuery( Component notifyComponent, String objectID, String modelType )
   {
      // Static helper that fetches a query model synchronously; it declares no throws, so the
      // FailedOperationException it raises is unchecked and reaches callers that do not catch it.
      PBasedModel result = null;
      Function m_tracer = unit.entry( entryOf.Private, "getQuery(String,String)" );
      try
      {

         // Every lookup is a REPORT request with 0 as its second argument, the caller's model type
         // and the object ID.
         PBasedRequest antRequest = RequestFactory.makeRequest( "REPORT",
                                                                0,
                                                                modelType,
                                                                objectID );

         // execute runs on the calling thread, which is why PopulateThread calls this method off
         // the event thread.
         antRequest.execute();

         // The result is cast to PBasedModel and may be null, which callers that read properties
         // from it do not check.
         result = (PBasedModel) antRequest.getResult();
      }
      catch ( Exception e )
      {
         if ( m_tracer.isTracing( classOf.Error ) )
         {
             m_tracer.print( "EXCEPTION: Failed to retrieve query information for (" + objectID + "," + modelType + ")" );
             m_tracer.print( "EXCEPTION: " + e.toString() );
         }

         // Any failure, including a failed cast, is traced and rethrown as a new
         // FailedOperationException without the original cause.
         throw new FailedOperationException();
      }
      return (PBasedModel) m_tracer.exitFunction( result );
   }
   //--------------------------------------------------------------------------

} //end QueryPanel Class
