package candle.fw.pres.dialogs.workflow;

import candle.fw.model.PropertySet;

import com.objectspace.jgl.Array;

/**
 * The distribution state of a policy: whether it is distributed ("Y"/"N")
 * and, once edited, the list of managed systems it is assigned to (null:
 * not edited, the saved state stands).
 */
public class PolicyDistributor implements ObjectToPropertyInterface
{
   /** Key under which the edited list of assigned nodes is saved. */
   public static final String DIST_LIST_KEY = "16905";

   private boolean _distributed;
   private Array _distList;

   public PolicyDistributor( String distributed )
   {
      _distributed = "Y".equals( distributed ) || "*YES".equals( distributed );
   }

   public PolicyDistributor( PolicyDistributor source )
   {
      _distributed = source._distributed;
      _distList = source._distList == null ? null : new Array( source._distList );
   }

   public boolean isDistributed()
   {
      return _distributed;
   }

   public void setValue( boolean distributed )
   {
      _distributed = distributed;
   }

   public Array getDistList()
   {
      return _distList;
   }

   public void setDistList( Array distList )
   {
      _distList = distList;
      if ( distList != null )
         _distributed = !distList.isEmpty();
   }

   public boolean ObjToProp( PropertySet props, String key )
   {
      props.putProperty( key, _distributed ? "Y" : "N" );
      if ( _distList != null )
         props.putProperty( DIST_LIST_KEY, _distList );
      return true;
   }

   /** The saved list is now the server's: the next edit starts from it again. */
   public void ResetAfterSave()
   {
      _distList = null;
   }

   public String toString()
   {
      return _distributed ? "Yes" : "No";
   }
}
