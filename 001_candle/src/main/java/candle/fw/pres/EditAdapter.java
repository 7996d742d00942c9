package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyContextPool;
import candle.fw.util.CNPAppContext;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

/**
 * An editor shown in the edit place of a properties dialog (see
 * BasePropertiesDialog): it edits an edit model (a situation, a query, ...)
 * and, for the properties of a view, the definition of that view (its client
 * adapter). updateFromEditState fills the component from the edit model;
 * updateStateFromComponent puts the component's values back in the edit model;
 * the sync listeners (added by the subclass once active) follow the edit model.
 * The dialog's buttons come here: Apply and Test take the values and validate
 * them (an invalid entry is an IllegalStateException with the message for the
 * status line), Cancel fills the component again from the edit model.
 */
public abstract class EditAdapter extends PresentationAdapter
{
   public static final String copyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit( "EditAdapter", "candle.fw.pres", "1.1" );

   private transient PBasedModel editModel;
   private transient Adapter clientAdapter;
   private transient boolean active;
   private transient boolean showing;

   public EditAdapter()
   {
      super();
   }

   /**
    * The editor ready for the application context: bound to it and with its
    * resource group (property "-1031", made by createResourceGroup).
    */
   public PresentationAdapter getEditAdapter( CNPAppContext context )
   {
      Function function = unit.entry( entryOf.Public, "getEditAdapter(CNPAppContext)" );

      if( context != null && getAppContext() != context ) context.bindObject( this );
      if( getProperty( "-1031" ) == null ) createResourceGroup();

      return (PresentationAdapter)function.exitFunction( this );
   }

   /** The resources of the editor, kept as property "-1031"; the base names them after its class. */
   public ResourceGroup createResourceGroup()
   {
      String name = getClass().getName();
      ResourceGroup group = new ResourceGroup( name.substring( name.lastIndexOf( '.' ) + 1 ) );
      putProperty( "-1031", group );
      return group;
   }

   public PBasedModel getEditModel()
   {
      return editModel;
   }

   /**
    * Sets the model to edit: the sync listeners leave the former model, and an
    * active editor shows the new one and listens to it. An editor that sets
    * its model while it shows one (QueryPanel does) is not shown again.
    */
   public void setEditModel( PBasedModel model )
   {
      removeSyncListeners();
      editModel = model;
      if( active )
      {
         if( !showing )
         {
            showing = true;
            try
            {
               updateFromEditState();
            }
            finally
            {
               showing = false;
            }
         }
         addSyncListeners();
      }
   }

   /** The view whose definition the editor edits; null when it edits a model only. */
   public void setClientAdapter( Adapter adapter )
   {
      clientAdapter = adapter;
   }

   public Adapter getClientAdapter()
   {
      return clientAdapter;
   }

   /** The definition edited: the client adapter (its properties and state). */
   public MutablePBased getEditDef()
   {
      return clientAdapter;
   }

   /** The property context the client adapter's requests resolve from: its workspace's; null without one. */
   public PropertyContextPool getEditModelContext()
   {
      Workspace workspace = clientAdapter == null ? null : clientAdapter.getWorkspace();
      return workspace == null ? null : workspace.getModelContext();
   }

   /** Whether the editor shows its edit state (set by activate, cleared by deactivate). */
   public boolean isActive()
   {
      return active;
   }

   public void setActive( boolean active )
   {
      this.active = active;
   }

   /** Shows the edit model in the component and makes the editor active. */
   public void activate()
   {
      Function function = unit.entry( entryOf.Public, "activate()" );

      super.activate();
      updateFromEditState();
      active = true;

      function.exit();
   }

   public void deactivate()
   {
      active = false;
      super.deactivate();
   }

   /** Fills the component from the edit model. */
   public abstract void updateFromEditState();

   /** Checks the edit model once the component's values are in it; the base accepts all. */
   public void validate() throws InvalidObjException
   {
   }

   /** Takes off the listeners that follow the edit model; the base has none. */
   protected void removeSyncListeners()
   {
   }

   protected void addSyncListeners()
   {
   }

   /**
    * Takes the component's values into the edit model and validates them.
    * @exception IllegalStateException with the message of an invalid entry
    */
   protected void takeValues()
   {
      Function function = unit.entry( entryOf.Restricted, "takeValues()" );

      updateStateFromComponent();
      try
      {
         validate();
      }
      catch( InvalidObjException e )
      {
         if( function.isTracing( classOf.Detail ) ) function.print( "Invalid: " + e.getMessage() );
         function.exit();
         throw new IllegalStateException( e.getMessage() );
      }
      function.exit();
   }

   /** Apply: the component's values go to the edit model (IllegalStateException when invalid). */
   public void editApply( EditEvent e )
   {
      takeValues();
   }

   /** Test: the values are taken and checked as for Apply (the model is tried by the subclass). */
   public void editTest( EditEvent e )
   {
      takeValues();
   }

   /** Cancel: the component shows the edit model again. */
   public void editCancel( EditEvent e )
   {
      updateFromEditState();
   }

   /** Help: the dialog shows its topic; an editor may add its own. */
   public void editHelp( EditEvent e )
   {
   }

   public void cleanup()
   {
      active = false;
      editModel = null;
      clientAdapter = null;
      super.cleanup();
   }
}
