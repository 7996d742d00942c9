package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

/**
 * The activities (and links) of a policy as edited but not yet saved, with
 * the name of the policy and the version level of its definition. Empty:
 * the saved workflow stands.
 */
public class UpdatedWorkflowDefinitions extends Array implements ObjectToPropertyInterface
{
   /** Key under which the activities are saved (the id the server answers them with). */
   public static final String ACTIVITIES_KEY = "16901";

   private String _policyName;
   private VersionHandler _versionHandler;

   public UpdatedWorkflowDefinitions( String policyName )
   {
      this( policyName, null );
   }

   public UpdatedWorkflowDefinitions( String policyName, VersionHandler versionHandler )
   {
      _policyName = policyName == null ? "" : policyName;
      _versionHandler = versionHandler;
   }

   public UpdatedWorkflowDefinitions( UpdatedWorkflowDefinitions source )
   {
      super( source );
      _policyName = source._policyName;
      _versionHandler = source._versionHandler;
   }

   public String getPolicyName()
   {
      return _policyName;
   }

   /** Renames the policy; answers the old name. */
   public String setPolicyName( String policyName )
   {
      String oldName = _policyName;
      _policyName = policyName;
      return oldName;
   }

   public VersionHandler getVersionHandler()
   {
      return _versionHandler;
   }

   public void setVersionHandler( VersionHandler versionHandler )
   {
      _versionHandler = versionHandler;
   }

   public boolean ObjToProp( PropertySet props, String key )
   {
      if ( isEmpty() )
         return true;
      props.putProperty( ACTIVITIES_KEY, new Array( this ) );
      return true;
   }

   /** The saved activities are the server's now. */
   public void ResetAfterSave()
   {
      clear();
   }
}
