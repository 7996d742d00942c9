package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.OrderedModel;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.predicates.LessCollator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

/**
 * The <code>ObjectGroupManager</code> contains class methods for retrieving,
 * adding, removing and updating group and membership information.
 */
public final class ObjectGroupManager
{
	/**
	 * Defines the copyright for this class
	 */
  public static final String copyright = FW_Globals.IBMCopyright;

  private static Unit unit = null;
 
  /**
   * Kfw resource bundle.
   */
  private static final Bundle bundle;
  /**
   * Kfw message bundle.
   */
  private static final ResourceBundle msgBundle;
  /**
   * Error property set used to pass back error information to the 
   * calling method.  
   */
   private static PropertySet errorProps;

	/**
	 * Collator for sorting menu items
	 */
	protected static LessCollator ignoreCase;
        
        
  /** 
   * This is a method extension that allows specific (required) property keys
   *  to be defined for each objct group type.  Each ModelHelper subclass will
   *  have a static <code>specificProperties</code> field which contains the
   *  table property keys for that type of objectgroup. 
   *  If needed, define a static field in your ModelHelper subclass which contains
   *  the table property keys that need to be added to the objectgroup requests
   *  for the objectgroup that your ModelHelper provides.
   *  The signature of the field is:
   * '<code>public static final String[] specificProperties = {key1,key2, keyN};
   */



  static {
  	unit = new Unit("ObjectGroupManager", "candle.fw.model", "1.32");
    bundle = KfwBundle.getBundle();
    msgBundle = ResourceBundle.getBundle("candle.fw.resources.KfwMessageBundle");
    // Created once and shared. updateObjectGroup writes into it, and getErrorProps hands out this
    // same instance.
    errorProps = new PropertySet();
    // Wraps the case-insensitive collator from FW_Utility; the tree branch of
    // addObjectGroupsForType uses it to order edges by DISPLAY_NAME.
    ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());
  };


  /**
   * This method will return an <code>ObjectGroup</code> which contains the group's
   * provided attributes are the providedKeys from the datamodel specific ObjectGroup
   * Helper or the generic group attributes if no datamodel specific ObjectGroup Helper can be
   * found. The default behavior of this method will exclude table view attributes. This method
   * call is equivalent to the call 'getObjectGroup(modelHelperClasspath, group, false).
   *
   * @param modelHelperClasspath the classpath to the modelhelper defined for the modeltype
   * @param group the pbased model which has the id and type of the desired
	      objectgroup
   * @return ObjectGroup the group which contains the attributes for the desired group.
   *      The result of this request is the complete set of attributes for this group.
   */
  public static ObjectGroup getObjectGroup(String modelHelperClasspath, ObjectGroup group) {
  	// With tableView false, "-1048" and "-1059" are left out of the requested keys.
  	return getObjectGroup(modelHelperClasspath, group, false);
  }


/**
   * This method will return an <code>ObjectGroup</code> which contains the group's
   * provided attributes are the providedKeys from the datamodel specific ObjectGroup
   * Helper or the generic group attributes if no datamodel specific ObjectGroup Helper can be
   * found.
   *
   * @param modelHelperClasspath the classpath to the modelhelper defined for the modeltype
   * @param group the pbased model which has the id and type of the desired
	      objectgroup
   * @param tableView if true, then the columns defined for the <code>ObjectGroup</code>
   *   are included; if false, they are not.
   * @return ObjectGroup the group which contains the attributes for the desired group.
   *      The result of this request is the complete set of attributes for this group.
   */
  public static ObjectGroup getObjectGroup(String modelHelperClasspath, ObjectGroup group, boolean tableView)
  {
  	Function func=unit.entry(entryOf.Public,"getObjectGroup(String, ObjectGroup, boolean)");
  	ObjectGroup grp=null;
  	String[] keys=null;
  	Class modelHelper=null;
  	
  	// Lookup order is the helper method, then the helper's specificProperties field, then the
  	// generic keys alone. Any other failure returns null and does not fall back.
  	try {
  		modelHelper=Class.forName(modelHelperClasspath);
  		if (modelHelper != null) {
  			// The helper must declare a public static getObjectGroup(ObjectGroup, Boolean) that
  			// takes the wrapper Boolean. A primitive boolean parameter does not match, and control
  			// goes to the specificProperties fallback instead.
  			Method m = modelHelper.getMethod("getObjectGroup", new Class[] { ObjectGroup.class, Boolean.class });
  			//create parameter array
  			Object params[]={group, new Boolean(tableView)};
  			if (m!=null){
  				// The null receiver means the helper method must be static. An instance method
  				// fails here, lands in the last catch, and leaves grp null.
  				grp = (ObjectGroup) m.invoke(null,params);
  			}
  		}
  	}catch (ClassNotFoundException e){
      if (func.isTracing(classOf.Detail))
          func.print("ClassNotFoundException: Could not load class '" + modelHelperClasspath + "'");
          // This runs whether or not tracing is on; only the print belongs to the if. A missing
          // helper class falls back to the generic keys alone.
          grp=getObjectGroup((String[])null, group, tableView);
  	}catch (NoSuchMethodException e){
			if (func.isTracing(classOf.Detail))
				func.print("NoSuchMethodException: Could not find method getObjectGroup in'" + modelHelperClasspath + "'");
			//try to get specificProperties from the modelhelper
			try{
				Field f=modelHelper.getField("specificProperties");
				if (f != null) {
					// Field.get ignores its argument when the field is static, so passing the
					// Field itself works. specificProperties must be public, because getField
					// finds only public fields, and static. Its value must be a String[];
					// otherwise the cast fails in the catch below and grp stays null.
					keys = (String[])f.get(f);
					grp = getObjectGroup(keys, group, tableView);
				}
			}catch (NoSuchFieldException nsfe){
				if (func.isTracing(classOf.Detail))
							func.print("NoSuchFieldException: Could not find field specificProperties in'" + modelHelperClasspath + "'");
				grp=getObjectGroup((String[])null, group, tableView);
			}catch (Exception ex){
	        if (func.isTracing(classOf.Detail)) {
	        	func.print("Exception: Could not get field specificProperties from modelhelper class '" + modelHelperClasspath + "'");
	        	func.print(ex,true);
	        }
			}
		}catch (Exception e){
			if (func.isTracing(classOf.Detail)){
				func.print("Exception: Could not invoke method getObjectGroup from modelhelper class '" + modelHelperClasspath + "'");
	      func.print(e,true);
			}
		}
		return (ObjectGroup)func.exitFunction(grp);

  }


  /**
   * This method retrieves an <code>ObjectGroup</code>.
   *
   * @param providedKeys - A String[] containing the datamodel specific keys used to retrieve the group;
   * @param group The group to be retrieved.
   * @param tableView if true, then the columns defined for the <code>ObjectGroup</code>
   *   are included; if false, they are not.
   * @return ObjectGroup the new ObjectGroup with the keys filtered.
   */
  public static ObjectGroup getObjectGroup(String[] providedKeys, ObjectGroup group, boolean tableView)
  {
  	Function func=unit.entry(entryOf.Public,"getObjectGroup(String[], ObjectGroup, boolean)");
  	ObjectGroup grp=null;
		PropertySet result=null;
    /**
     * Defines the keys in the ObjectGroup which are required for this
     * group to function properly in the data model.
     *
     */
    Array keys=(Array)ObjectGroup.getGenericProperties();
		//defaults and added keys
		if (keys==null && providedKeys!=null){
			keys=new Array();
		}
    // Table view adds "-1048" and "-1059" to the requested keys, so createObjectGroup later copies
    // those values from the result as well.
    if (tableView){
    	keys.add("-1048");
    	keys.add("-1059");
    }

		if (providedKeys!=null) {
			for (int i=0; i<providedKeys.length; i++) {
				String key = providedKeys[i];
				keys.add(key);
			}
		}
		try {
	     PBasedRequest req = RequestFactory.makeRequest("OBJECT_GROUP",
	                                                    0,
	                                                    "OBJECT_GROUP",
	                                                    group.getId());
	
			if (func.isTracing(classOf.Detail))
	      		func.print("Retrieving group for id(" + group.getId() + ") and type(" + group.getType() + ")");

			PropertySet pset = new PropertySet();
			if (keys!=null) {
				// The whole key list goes under "-2007" in the same constraint set as the group's
				// own non-null values for those keys.
				pset.putProperty("-2007", keys);
				for (int i=0; i<keys.size(); i++) {
					String key = (String)keys.at(i);
					Object prop = group.getProperty(key);
		      if (prop!=null) {
		        pset.putProperty(key,prop);
		      }
				}
				req.addConstraints(pset);
			}
	
			req.putConstraint("-1131", Boolean.TRUE);
			req.execute();
			
			// Any exception from the request is traced and swallowed. result then stays null, and
			// the method returns null.
			result=(PropertySet)req.getResult();
			
			if (func.isTracing(classOf.Detail))
	      func.print("group retrieved from the server: "+result);
	
			req.cleanup();
		} catch (Exception e) {
			if (func.isTracing(classOf.Detail)) {
		      func.print("EXCEPTION: Failed to retrieve group for id(" + group.getId() + ") and type(" + group.getGroupType() + ")");
		      func.print("EXCEPTION: " + e.toString());
		      func.print(e,true);
		  }
		}

		if (result!=null){
			// The same keys list filters the result, so only requested keys reach the returned
			// group.
			grp=ObjectGroupManager.createObjectGroup(keys, result);
		}
		
  	return (ObjectGroup)func.exitFunction(grp);
  }


  /**
   * This method is used to add an <code>ObjectGroup</code>.
   *
   * @param modelHelperClasspath the classpath to the modelhelper defined for the modeltype
   * @param group - The group to add.
   * @return ObjectGroup with the keys as filtered.
   */
  public static ObjectGroup addObjectGroup(String modelHelperClasspath, ObjectGroup group)
  {
    Function func=unit.entry(entryOf.Public, "addObjectGroup(String, ObjectGroup)");
  	ObjectGroup grp=null;
  	String[] keys=null;
  	Class modelHelper=null;

  	try {
  		modelHelper=Class.forName(modelHelperClasspath);
  		if (modelHelper != null) {
  			Method m = modelHelper.getMethod("addObjectGroup", new Class[] { ObjectGroup.class });
  			//create parameter array
  			Object params[]={group};
  			if (m!=null){
  				grp = (ObjectGroup) m.invoke(null,params);
  			}
  		}
  	}catch (ClassNotFoundException e){
      if (func.isTracing(classOf.Detail))
          func.print("ClassNotFoundException: Could not load class '" + modelHelperClasspath + "'");
          grp=addObjectGroup((String[])null, group);
  	}catch (NoSuchMethodException e){
			if (func.isTracing(classOf.Detail))
				func.print("NoSuchMethodException: Could not find method '" + modelHelperClasspath + "'");
			//try to get specificProperties from the modelhelper
			try{
				Field f=modelHelper.getField("specificProperties");
				if (f != null) {
					keys = (String[])f.get(f);
					grp = addObjectGroup(keys, group);
				}
			}catch (NoSuchFieldException nsfe){
				if (func.isTracing(classOf.Detail))
							func.print("NoSuchFieldException: Could not find field specificProperties in'" + modelHelperClasspath + "'");
				grp=addObjectGroup((String[])null, group);
			}catch (Exception ex){
	        if (func.isTracing(classOf.Detail)) {
	        	func.print("Exception: Could not get field specificProperties from modelhelper class '" + modelHelperClasspath + "'");
	        	func.print(ex,true);
	        }
			}
		}catch (Exception e){
			if (func.isTracing(classOf.Detail)){
				func.print("Exception: Could not invoke method from modelhelper class '" + modelHelperClasspath + "'");
	      func.print(e,true);
			}
		}
		return (ObjectGroup)func.exitFunction(grp);

  }		


  /**
   * This method is used to add an <code>ObjectGroup</code>.
   *
   * @param propertyKeys - An array containing datamodel specific keys.
   * @param group - The group to add.
   * @return ObjectGroup with the keys as filtered.
   */
  public static ObjectGroup addObjectGroup(String[] propertyKeys, ObjectGroup group)
  {
  	Function func=unit.entry(entryOf.Public, "addObjectGroup(String[],ObjectGroup)");
  	ObjectGroup grp=null;
		PropertySet result=null;
    /**
     * Defines the keys in the ObjectGroup which are required for this
     * group to function properly in the data model.
     *
     */
    Array keys=(Array)ObjectGroup.getGenericProperties();
		//defaults and added keys
		if (keys==null && propertyKeys!=null){
			keys=new Array();
		}

		if (propertyKeys!=null) {
			for (int i=0; i<propertyKeys.length; i++) {
				String key = propertyKeys[i];
				keys.add(key);
			}
		}
		try {
	     PBasedRequest req = RequestFactory.makeRequest("OBJECT_GROUP",
	                                                    10,
	                                                    "OBJECT_GROUP",
	                                                    group.getId());
	
			PropertySet pset = new PropertySet();
			if (keys!=null) {
				for (int i=0; i<keys.size(); i++) {
					String key = (String)keys.at(i);
					Object prop = group.getProperty(key);
		      if (prop!=null) {
		        pset.putProperty(key,prop);
		      }
				}
				//pass the keys as a constraint of the add request
				PropertySet toAdd=new PropertySet();
				// The key list travels as a constraint, while the values go under the "-2004"
				// property.
				toAdd.putProperty("-2007", keys);
				req.addConstraints(toAdd); 
			}
			// The "-2004" property is sent even when no listed key had a value.
			req.putProperty("-2004", pset);
	
			if (func.isTracing(classOf.Detail))
	      		func.print("Adding group for id(" + group.getId() + ") and type(" + group.getType() + ")");
			req.execute();
			
			result=(PropertySet)req.getResult();
			
			if (func.isTracing(classOf.Detail))
	      func.print("group added from the server: "+result);
	
			req.cleanup();
		} catch (Exception e) {
			if (func.isTracing(classOf.Detail)) {
		      func.print("EXCEPTION: Failed to add group for id(" + group.getId() + ") and type(" + group.getType() + ")");
		      func.print("EXCEPTION: " + e.toString());
		      func.print(e,true);
		  }
		}

		if (result!=null){
			grp=ObjectGroupManager.createObjectGroup(keys, result);
		}
		
  	return (ObjectGroup)func.exitFunction(grp);
  }


  /**
   * This method is used to remove an <code>ObjectGroup</code>
   *
   * @param modelHelperClasspath the classpath to the modelhelper defined for the modeltype
   * @param group The group to be deleted
   * @return boolean the status of the request
   * */
  public static boolean removeObjectGroup(String modelHelperClasspath, ObjectGroup group)
  {
    Function func=unit.entry(entryOf.Public, "removeObjectGroup(String, ObjectGroup)");
  	// The default is TRUE. The helper's removeObjectGroup must return a Boolean, because the
  	// result is cast to Boolean.
  	Boolean result=Boolean.TRUE;
  	Class modelHelper=null;

  	try {
  		modelHelper=Class.forName(modelHelperClasspath);
  		if (modelHelper != null) {
  			Method m = modelHelper.getMethod("removeObjectGroup", new Class[] { ObjectGroup.class });
  			//create parameter array
  			Object params[]={group};
  			if (m!=null){
  				result = (Boolean) m.invoke(null,params);
  			}
  		}
  	}catch (ClassNotFoundException e){
      if (func.isTracing(classOf.Detail))
          func.print("ClassNotFoundException: Could not load class '" + modelHelperClasspath + "'");
          // This runs whether or not tracing is on, and removes the group on the server by id and
          // group type.
          result= new Boolean(ObjectGroupManager.removeObjectGroup(group.getId(), group.getGroupType()));
  	}catch (NoSuchMethodException e){
			if (func.isTracing(classOf.Detail))
				func.print("NoSuchMethodException: Could not find method '" + modelHelperClasspath + "'");
				// A missing method falls back to the same server removal; specificProperties is
				// not consulted when removing.
				result= new Boolean(ObjectGroupManager.removeObjectGroup(group.getId(), group.getGroupType()));
		}catch (Exception e){
			if (func.isTracing(classOf.Detail)){
				func.print("Exception: Could not invoke method from lookup class '" + modelHelperClasspath + "'");
	      func.print(e,true);
			}
			// Any other failure reports false.
			result=Boolean.FALSE;
		}
		return func.exitFunction(result.booleanValue());
  }		



  /**
   * Removes the <code>ObjectGroup</code> informatation from the server.
   * This method is used with groups defined on the server-side such as dataflows
   *
   * @param id The id of the group to be deleted
   * @param type The class of the group to be deleted
   */
  public static boolean removeObjectGroup(String id, String type)
  {
		Function func=unit.entry(entryOf.Public, "removeObjectGroup(String, String)");

		Boolean result=Boolean.TRUE;

    try {

      PBasedRequest req = RequestFactory.makeRequest("OBJECT_GROUP",
                                                     2,
                                                     "OBJECT_GROUP",
                                                     id);

      if (func.isTracing(classOf.Detail))
        func.print("Removing group for id(" + id + ") and class(" + type + ")");

			PropertySet pset=new PropertySet();
			//add the type of the ogroup
			pset.putProperty("OBJECT_GROUP_TYPE",type);
			req.addConstraints(pset);
      req.execute();

      req.cleanup();
    } catch (Exception e) {
        result=Boolean.FALSE;
		    if (func.isTracing(classOf.Detail)) {
		      func.print("EXCEPTION: Failed to remove group for id(" + id + ") and class(" + type + ")");
		      func.print("EXCEPTION: " + e.toString());
		      func.print(e,true);
		    }
    }
		return (func.exitFunction(result.booleanValue()));
  }




/**
   * This method will return a model which contains the group's members.
   *
   * @param modelHelperClasspath the classpath to the modelhelper defined for the modeltype
   * @param group the pbased model which has the id and type of the desired
	      objectgroup
   * @return the group model which contains the members for the desired group
  */
  public static Array getMembersForObjectGroup(String modelHelperClasspath, ObjectGroup group){
  	Function func=unit.entry(entryOf.Public,"getMembersForObjectGroup(String, ObjectGroup)");
  	// Stays null when the helper exists but invoking it fails.
  	Array members=null;
  	
  	try {
  		Class modelHelper=Class.forName(modelHelperClasspath);
  		if (modelHelper != null) {
  			Method m = modelHelper.getMethod("getMembersForObjectGroup", new Class[] { ObjectGroup.class });
  			//create parameter array
  			Object params[]={group};
  			if (m!=null){
  				members = (Array) m.invoke(null,params);
  			}
  		}
  	}catch (ClassNotFoundException e){
      if (func.isTracing(classOf.Detail))
          func.print("ClassNotFoundException: Could not load class '" + modelHelperClasspath + "'");
      // A MEMBERS list already on the group is used before any server call. Only when it is absent
      // is the whole group fetched through the same helper path.
      members=(Array)group.getProperty("MEMBERS");
      if (members==null){
      	members=(Array)ObjectGroupManager.getObjectGroup(modelHelperClasspath,group).getProperty("MEMBERS");
      } 			
  	}catch (NoSuchMethodException e){
			if (func.isTracing(classOf.Detail))
				func.print("NoSuchMethodException: Could not find method getObjectGroup in'" + modelHelperClasspath + "'");
			members=(Array)group.getProperty("MEMBERS");
      if (members==null){
      	members=(Array)ObjectGroupManager.getObjectGroup(modelHelperClasspath,group).getProperty("MEMBERS");
      } 			
			
		}catch (Exception e){
			if (func.isTracing(classOf.Detail)){
				func.print("Exception: Could not invoke method getObjectGroup from modelhelper class '" + modelHelperClasspath + "'");
	      func.print(e,true);
			}
		}
		return (Array)func.exitFunction(members);
	}


/**
   * This method will return a list of ObjectGroupModels which contain the group information for each
   * group an object belongs to.  The group models will contain the default attributes.
   *
   * @param providerId the member to retrieve group info for
   * @param providerType the type of the member
   * @return the properties for this request
   */
  public static PBasedList getObjectGroupsForObject(String providerId, String providerType, String groupClass)
  {
    // With null parent values, no parent constraint is sent.
    return  getObjectGroupsForObject(providerId, providerType, groupClass, null,null,null);
  }


  /**
   * This method will return a model which contains all the groups for a specific member.
   * The group models will contain the default attributes.
   *
   * @param providerId the member to retrieve group info for
   * @param providerType the type of the member
   * @return the properties for this request
   */
  public static PBasedList getObjectGroupsForObject(String providerId, String providerType,
  						String groupClass,String parentId, String parentType, String parentGroupClass)
  {
  	Function func=unit.entry(entryOf.Public,"getObjectGroupsForObject(String, String, String, String, String, String)");

        Array results=null; 
  	PBasedList pb=null;
        
       try {

      // The request names no group id; the member to look up travels in the constraints below.
      PBasedRequest req = RequestFactory.makeRequest("OBJECT_GROUP",
                                                     0,
                                                     "OBJECT_GROUP",
                                                     "");

     if (func.isTracing(classOf.Detail))
        func.print("Retrieving groups for objid (" + providerId + "), type"+
                 "(" + providerType + ")");



      PropertySet ts=new PropertySet();
      ts.putProperty("-1020",providerId);
      ts.putProperty("-1021",providerType);
      
	  // providerType must not be null; the resulting exception is caught and yields an empty list.
	  // The group type constraint is added only when the member is itself a group.
	  if (providerType.equals("OBJECT_GROUP")) {
	  	ts.putProperty("OBJECT_GROUP_TYPE",groupClass);
	  }

	  // The parent constraint is sent only when both parentId and parentType are set.
	  // parentGroupClass is used only when the parent is a group.
	  if(parentId != null && parentType != null){
	      PropertySet parentConstraint=new PropertySet();
	      parentConstraint.putProperty("-1020", parentId);
	      parentConstraint.putProperty("-1021",parentType);
	      if (parentType.equals("OBJECT_GROUP"))
	     		parentConstraint.putProperty("OBJECT_GROUP_TYPE", parentGroupClass)	;
	      //add the parent info 
	      ts.putProperty("-4051",parentConstraint);
	  }
      Array keys=ObjectGroup.getGenericProperties();
      keys.add("-1059");
      ts.putProperty("-2007",keys);

      req.addConstraints(ts);

      req.execute();

      results=(Array)req.getResult();

      if (func.isTracing(classOf.Detail))
                func.print("groups retrieved from the server: "+results);


      req.cleanup();

    } catch (Exception e) {
        if (func.isTracing(classOf.Detail)) {
            func.print("EXCEPTION: Failed to retrieve groups objid (" + providerId + "), type"+
                 "(" + providerType + ")");
            func.print("EXCEPTION: " + e.toString());
            func.print(e,true);
        }
    }
    
    // A list is always returned. It is empty when the request failed or found nothing.
    if (results!=null){
    	pb = new PBasedList();
			for (int i=0;i<results.size();i++){
				PropertySet result=(PropertySet)results.at(i);
				ObjectGroup grp=null;
		    /**
		     * Defines the keys in the ObjectGroup which are required for this
		     * group to function properly in the data model.
		     *
		     */
		    Array keys=(Array)ObjectGroup.getGenericProperties();
				grp=ObjectGroupManager.createObjectGroup(keys,result);
				// The link value is copied here by hand rather than left to the keys list passed
				// to createObjectGroup. It must be an Integer or absent, or the cast fails.
				Integer linkId=(Integer)result.getProperty("-1059");
				grp.putProperty("-1059",linkId);
				pb.add(grp);
			}

  	} else {
      pb = new PBasedList();
  	}

		return (PBasedList)func.exitFunction(pb);
  }

  
/**
   * This method will return a Array of Direct/Indirect PBasedModels which contain the basic group information
   * on any distributions for an object.  The direct/indirect group models will contain the default attributes.
   *
   * @param providerId the member to retrieve the grouops for
   * @param providerType the type of the member
   * @return array the set of PBasedModels that represent/contain the direct/indirect distributions
   * for this member
   */
  public static Array getDistributionsForObject(String providerId, String providerType, String groupClass)
  {
    // Passing false includes the indirect distributions as well.
    return  getDistributionsForObject(providerId, providerType, groupClass, false);
  }


  /**
   * This method will return a Array of Direct/Indirect PBasedModels which contain the basic group information
   * on any distributions for an object.  If the directOnly boolean is set to true, then only the direct
   * distributions are retrieved.  Each direct/indirect group model will contain the default attributes.
   *
   * @param providerId the member to retrieve the grouops for
   * @param providerType the type of the member
   * @param directOnly - the boolean which determines whether only the direct/indirect distributions are retrieved.
   * @return array the set of PBasedModels that represent/contain the direct/indirect distributions
   * for this member
   */
  public static Array getDistributionsForObject(String providerId, String providerType,
  						String groupClass, boolean directOnly)
  {
  	Function func=unit.entry(entryOf.Public,"getDistributionsForObject(String, String, String)");

        PropertySet results=null;
        Array retVal = new Array();

       try {
       	  PBasedRequest req = RequestFactory.makeRequest("OBJECT_GROUP",
             0,
             "DISTRIBUTIONS",
             "");

         if (func.isTracing(classOf.Detail))
            func.print("Retrieving groups for objid (" + providerId + "), type"+
                     "(" + providerType + ")");



         PropertySet ts=new PropertySet();
         ts.putProperty("-1020",providerId);
         ts.putProperty("-1021",providerType);
          
	  	if (providerType.equals("OBJECT_GROUP")) {
	  		ts.putProperty("OBJECT_GROUP_TYPE",groupClass);
	  	}          
        Array keys=ObjectGroup.getGenericProperties();
        ts.putProperty("-2007",keys);
    
        req.addConstraints(ts);
    
        req.execute();
    
        results=(PropertySet)req.getResult();
    
        if (func.isTracing(classOf.Detail))
         func.print("distributions retrieved from the server: "+results);
    
    
        req.cleanup();
    
        } catch (Exception e) {
            if (func.isTracing(classOf.Detail)) {
                func.print("EXCEPTION: Failed to retrieve distributions for objid (" + providerId + "), type"+
                     "(" + providerType + ")");
                func.print("EXCEPTION: " + e.toString());
                func.print(e,true);
            }
        }
    
    // retVal starts as an empty Array, so a failed request returns an empty result, never null.
    if (results!=null){
		PBasedModel pbm = null;
      	retVal = new Array();
      	// Either list may be absent, and each is skipped when it is null.
      	Array directDistributions = (Array)results.getProperty("DIRECT_DISTRIBUTIONS");
		Array indirectDistributions = (Array)results.getProperty("INDIRECT_DISTRIBUTIONS");

		if(directDistributions != null)
			for (int i=0;i<directDistributions.size();i++){
				PropertySet ps = (PropertySet)directDistributions.at(i);
				String distType = (String)ps.getProperty("-1021");
				if(distType.equals("OBJECT_GROUP")){
		   			pbm = ObjectGroupManager.createObjectGroup(ObjectGroup.getGenericProperties(),ps);
				}else{
					String id = (String)ps.getProperty("-1020");
					String label = (String)ps.getProperty("-1022","");
					pbm = new PBasedModel(id,distType,label);
				}                  
				pbm.putProperty("IS_DIRECT",true);
				pbm.putProperty("IS_INDIRECT",false);

				Object value = ps.getProperty("-1032");
				if(value != null){
	  				pbm.putProperty("-1032",value);
				}
				// An absent "-1130" is stored as FALSE so that every entry carries it; "-1032"
				// above is copied only when present.
				pbm.putProperty("-1130",ps.getProperty("-1130",Boolean.FALSE));
				retVal.add(pbm);
			}

		// With directOnly set, the indirect list is ignored even if the server returned one.
		if (!directOnly){
	 	  	 if(indirectDistributions != null)
				for (int i=0;i<indirectDistributions.size();i++){
					PropertySet ps = (PropertySet)indirectDistributions.at(i);
					String distType = (String)ps.getProperty("-1021");
			   		if(distType.equals("OBJECT_GROUP")){
			   			pbm = ObjectGroupManager.createObjectGroup(ObjectGroup.getGenericProperties(),ps);
			   		}else{
			   			String id = (String)ps.getProperty("-1020");
			   			String label = (String)ps.getProperty("-1022","");
			   			pbm = new PBasedModel(id,distType,label);
			   		}
	
					Object value = ps.getProperty("-1032");
					if(value != null){
		  				pbm.putProperty("-1032",value);
					}
					pbm.putProperty("-1130",ps.getProperty("-1130",Boolean.FALSE));
					
	
					// indexOf matches by the models' equals, so a group already listed as direct
					// is not added a second time. The existing entry keeps its direct data and
					// also gains IS_INDIRECT, and the model built in this pass is dropped.
					// Example: direct [A, B] with indirect [B, C] gives A (direct), B (direct and
					// indirect), C (indirect), in that order.
					int idx = retVal.indexOf(pbm);
					if(idx != -1){
						pbm = (PBasedModel)retVal.at(idx);
						pbm.putProperty("IS_INDIRECT",true);
					}else{
						pbm.putProperty("IS_DIRECT",false);
						pbm.putProperty("IS_INDIRECT",true);
						
						retVal.add(pbm);
					}
				}


		}
    }								

		return (Array)func.exitFunction(retVal);
  }


  /**
   * This method updates an <code>ObjectGroup</code> from the modelhelper
   * class.
   *
   * @param modelHelperClasspath the classpath to the modelhelper defined for the modeltype
   * @param group The group to be updated.
   * @return boolean
   */
  public static boolean updateObjectGroup(String modelHelperClasspath, ObjectGroup group) {
    Function func=unit.entry(entryOf.Public, "updateObjectGroup(String, ObjectGroup)");
  	Boolean result=Boolean.TRUE;
  	String[] keys=null;
  	Class modelHelper=null;

  	try {
  		modelHelper=Class.forName(modelHelperClasspath);
  		if (modelHelper != null) {
  			Method m = modelHelper.getMethod("updateObjectGroup", new Class[] { ObjectGroup.class });
  			//create parameter array
  			Object params[]={group};
  			if (m!=null){
  				result = (Boolean) m.invoke(null,params);
  			}
  		}
  	}catch (ClassNotFoundException e){
      if (func.isTracing(classOf.Detail))
          func.print("ClassNotFoundException: Could not load class '" + modelHelperClasspath + "'");
          // This runs whether or not tracing is on; it updates with the generic keys alone.
          result= new Boolean(ObjectGroupManager.updateObjectGroup((String[])null, group));
  	}catch (NoSuchMethodException e){
			if (func.isTracing(classOf.Detail))
				func.print("NoSuchMethodException: Could not find method '" + modelHelperClasspath + "'");
			//try to get specificProperties from the modelhelper
			try{
				Field f=modelHelper.getField("specificProperties");
				if (f != null) {
					keys = (String[])f.get(f);
					result = new Boolean(ObjectGroupManager.updateObjectGroup(keys, group));
				}
			}catch (NoSuchFieldException nsfe){
				if (func.isTracing(classOf.Detail))
							func.print("NoSuchFieldException: Could not find field specificProperties in'" + modelHelperClasspath + "'");
				result= new Boolean(ObjectGroupManager.updateObjectGroup((String[])null, group));
			}catch (Exception ex){
				// Unlike get and add, a failure while reading specificProperties reports false
				// here rather than leaving the default.
				result=Boolean.FALSE;
	        if (func.isTracing(classOf.Detail)) {
	        	func.print("Exception: Could not get field specificProperties from modelhelper class '" + modelHelperClasspath + "'");
	        	func.print(ex,true);
	        }
			}
		}catch (Exception e){
			result=Boolean.FALSE;
			if (func.isTracing(classOf.Detail)){
				func.print("Exception: Could not invoke method from modelhelper class '" + modelHelperClasspath + "'");
	      func.print(e,true);
			}
		}
		return func.exitFunction(result.booleanValue());
	}



  /**
   * This method updates an <code>ObjectGroup</code>.
   *
   * @param propertyKeys - A String[] containing the datamodel specific keys used to update the group;
   * @param group The group to be updated.
   * @return boolean the status of the request
   */
  public static boolean updateObjectGroup(String[] propertyKeys, ObjectGroup group) {
    Function func=unit.entry(entryOf.Public,"updateObjectGroup(String[],ObjectGroup)");

  	Boolean status=Boolean.TRUE;

    /**
     * Defines the keys in the ObjectGroup which are required for this
     * group to function properly in the data model.
     *
     */
    Array keys=(Array)ObjectGroup.getGenericProperties();
		//defaults and added keys
		if (keys==null && propertyKeys!=null){
			keys=new Array();
		}

		if (propertyKeys!=null) {
			for (int i=0; i<propertyKeys.length; i++) {
				String key = propertyKeys[i];
				keys.add(key);
			}
		}

		try {
      PBasedRequest req = RequestFactory.makeRequest("OBJECT_GROUP",
                                                     1,
                                                     "OBJECT_GROUP",
                                                     group.getId());

			PropertySet pset = new PropertySet();
			if (keys!=null) {
				for (int i=0; i<keys.size(); i++) {
					String key = (String)keys.at(i);
					Object prop = group.getProperty(key);
		      if (prop!=null)
		        pset.putProperty(key,prop);
				}
			}
			// Only non-null values of the listed keys are sent. Unlike add and get, the key list
			// itself is not sent as a constraint.
			req.putProperty("-2004", pset);

			if (func.isTracing(classOf.Detail))
      		func.print("Updating group for id(" + group.getId() + ") and type(" + group.getType() + ")");

      req.execute();

      req.cleanup();

    } catch (RequestException e) {
        status=Boolean.FALSE;
        /**
        * The update was rejected; build the error message for the rejection
        * and keep it in the error properties for the caller of this method.
        */

       PropertySet props = (PropertySet)e.getProperties();
        String msgKey = (String)props.getProperty("-2105");
   		// The key read from "-2105" selects the message text in KfwMessageBundle. A key that is
   		// not in the bundle makes getString throw MissingResourceException from within this
   		// handler.
   		String msg = msgBundle.getString(msgKey);
       Object[] msgArgs = {props.getProperty("MEMBER_OBJECT_ID")};

        // For the ineligible-member rejection the message argument comes from the MEMBERS list,
        // not from MEMBER_OBJECT_ID. One member keeps the singular message; several are joined and
        // switch to the plural key. Example: MEMBERS [a, b, c] gives the single argument "a, b,
        // c".
        if (msgKey.equals("OBJECT_GROUP_MEMBER_INELIGIBLE")){
            //multiple rejs
            Array prop= (Array)props.getProperty("MEMBERS");
            int size =prop.size();
            if (size >1){
                StringBuffer sb = new StringBuffer();
                for (int i=0; i<size; i++) {
                    sb.append(prop.at(i));
                
                    // The separator goes only between entries, never after the last one.
                    if(i < size-1){
                        sb.append(", ");
                    } 
                }
                String consolidatedArg = sb.toString();
                Object[] consolidatedMsgArgs = {consolidatedArg};
                msgArgs = consolidatedMsgArgs;
                
                msgKey = "OBJECT_GROUP_MEMBERS_INELIGIBLE";
                msg = msgBundle.getString(msgKey); 
              	
            }else{
                Object[] oneMsgArg = {prop.at(0)};
                msgArgs = oneMsgArg;
            }
                
        }
   
        msg = FixMessageFormat.format(msg, msgArgs);
        // errorProps is one static set shared by every caller. Each rejection overwrites these two
        // entries, and nothing in this class clears them, so getErrorProps can still return an
        // earlier rejection after a later success.
        errorProps.putProperty("ERROR_TITLE", bundle.getString("KFWa0001"));
        errorProps.putProperty("-2102", msg);

        if (func.isTracing(classOf.Detail)) {
	      func.print("EXCEPTION: Failed to update group for id(" + group.getId() + ") and type(" + group.getType() + ")");
	      func.print("EXCEPTION: " + e.toString());
	      func.print(e,true);
	    }
    } catch (Exception e) {
        status=Boolean.FALSE;
		if (func.isTracing(classOf.Detail)) {
	      func.print("EXCEPTION: Failed to update group for id(" + group.getId() + ") and type(" + group.getType() + ")");
	      func.print("EXCEPTION: " + e.toString());
	      func.print(e,true);
	    }
    }
		return (func.exitFunction(status.booleanValue()));
  }


  /**
   * Creates an <code>ObjectGroup</code> from the given PropertySet.
   *
   * @param keys the keys to use to build the ObjectGroup.  If null, no
   *   ObjectGroup properties are included.
   * @param result The PropertySet used to build the ObjectGroup. This should contain
   *   the base attributes for an ObjectGroup: attribute id, attribute type,
   *   attribute label.
   * @return ObjectGroup the group that is created from the matching keys of the PropertySet
   */
  public static ObjectGroup createObjectGroup(Array keys, PropertySet result){
  		
			// The values under "-1020" and "-1022" become the group's id and label; a missing
			// label becomes "". With null keys, only the three base values are set. Listed keys
			// whose value is null are skipped, so they stay absent instead of being mapped to
			// null.
			String groupId = (String)result.getProperty("-1020");
      String displayName =  (String)result.getProperty("-1022",
                                                       "");
			String groupType = (String)result.getProperty("OBJECT_GROUP_TYPE");
			ObjectGroup grp = new ObjectGroup(groupId, groupType, displayName);
			
			if (keys!=null) {
				for (int i=0; i<keys.size(); i++) {
					String key = (String)keys.at(i);
					Object value = result.getProperty(key);
					if (value!=null) {
						grp.putProperty(key,value);
					}
		   	}
	 		}
			return grp;
  	}

  /**
   * This method extension is used to add a menu which contains the groups for a specific Model Class.
   *
   * @param propertyKeys - An array containing datamodel specific keys.
   * @param groupClass - the type of objectgroup to retrieve
   * @param target - the target may be a PBasedTree, a PBasedList or a model that implements OrderedModel.
   *   The processing which occurs acts on the type of target.
   *
   * @param pbModel -  the pbase model to build relationships to if appropriate
   */
  	public static void addObjectGroupsForType(String[] propertyKeys, String groupClass, Object target, PBasedModel pbModel)
  	{
  		Function func=unit.entry(entryOf.Public,"addObjectGroupsForType(String[],String,Object,PBasedModel)");
  		Array tInfo=null;
		
		/**
     * Defines the keys in the ObjectGroup which are required for this
     * group to function properly in the data model.
     *
     */
    Array keys = ObjectGroup.getGenericProperties();      
   
       try {
      PBasedRequest req = RequestFactory.makeRequest("OBJECT_GROUP",
                                                     0,
                                                     "OBJECT_GROUP",
                                                     "");

     if (func.isTracing(classOf.Detail))
        func.print("Retrieving groups for type("+groupClass+")");

      PropertySet ts=new PropertySet();
      ts.putProperty("OBJECT_GROUP_TYPE",groupClass);
      
      if (keys!=null) ts.putProperty("-2007",keys);

      req.addConstraints(ts);
      req.execute();
      tInfo=(Array)req.getResult();
      if (func.isTracing(classOf.Detail))
                func.print("groups retrieved from the server: "+tInfo);
      req.cleanup();
    } catch (Exception e) {
        if (func.isTracing(classOf.Detail)) {
            func.print("EXCEPTION: Failed to retrieve groups for type("+groupClass+")");
            func.print("EXCEPTION: " + e.toString());
        }
    } 
    
    OrderedModel oMdl=null;
    if (tInfo!=null){
    for (int i=0; i<tInfo.size(); i++) {
  		PropertySet ps = (PropertySet)tInfo.at(i);
  		ObjectGroup grp=createObjectGroup(keys, ps);

  		if (target!=null) {
  			// Target types are tested in this order, so an object that matches more than one is
  			// handled by the first match. Tree edges run from pbModel to each group and are
  			// ordered case-insensitively by DISPLAY_NAME through ignoreCase. A null target, or any
  			// other type, fetches the groups and then discards them.
  			if (target instanceof PBasedTree) {
  				//no handlers at this time
  				((PBasedTree)target).addEdge(pbModel,grp,null, ignoreCase,
                                             PBasedGraph.TO_NODE,
                                             "DISPLAY_NAME");
  			} else if (target instanceof PBasedList) {
  				((PBasedList)target).add(grp);
  			} else if (target instanceof OrderedModel) {
  				((OrderedModel)target).add(grp);
  			}
  		}
  	}
  	}else{
  		oMdl= new OrderedModel();
  	}
  		func.exit();
  	}



  /**
   * This method extension is used to retrieve the list of groups for a specific Model Class.
   *
   * @param propertyKeys - An array containing datamodel specific keys.
   * @param groupClass - the type of objectgroup to retrieve
   */
  	public static Array getObjectGroupsForType(String[] propertyKeys, String groupClass)
  	{
  		Function func=unit.entry(entryOf.Public,"addObjectGroupsForType(String[],String,Object,PBasedModel)");
  		Array tInfo=null;
		
		/**
     * Defines the keys in the ObjectGroup which are required for this
     * group to function properly in the data model.
     *
     */
    Array keys = ObjectGroup.getGenericProperties();      
   
       try {
      PBasedRequest req = RequestFactory.makeRequest("OBJECT_GROUP",
                                                     0,
                                                     "OBJECT_GROUP",
                                                     "");

     if (func.isTracing(classOf.Detail))
        func.print("Retrieving groups for type("+groupClass+")");

      PropertySet ts=new PropertySet();
      ts.putProperty("OBJECT_GROUP_TYPE",groupClass);
      if (keys!=null) ts.putProperty("-2007",keys);

      req.addConstraints(ts);
      req.execute();
      tInfo=(Array)req.getResult();
      if (func.isTracing(classOf.Detail))
                func.print("groups retrieved from the server: "+tInfo);
      req.cleanup();
    } catch (Exception e) {
        if (func.isTracing(classOf.Detail)) {
            func.print("EXCEPTION: Failed to retrieve groups for type("+groupClass+")");
            func.print("EXCEPTION: " + e.toString());
            func.print(e,true);
        }
    } 

  		// This returns the server's PropertySets as received, not ObjectGroups, or null if the
  		// request failed.
  		return (Array)func.exitFunction(tInfo);
  	}




  /**
   * Adds the groups of the given type through the modelhelper class, or through the
   * generic group request if the modelhelper class or its method can not be found.
   */
	public static void addObjectGroupsForType(OrderedModel model, String modelHelperClasspath, String groupClass, String identifier, boolean markIneligible,
  								 Object rootContainer, PBasedModel pbm){
  		
  		Function func=unit.entry(entryOf.Public,
          "addObjectGroupsForType(OrderedModel,String,String,String,boolean,PBasedContainer,PBasedModel)");

  		Class modelHelper=null;
  		try {
  		  modelHelper=Class.forName(modelHelperClasspath);
  		  if (modelHelper!=null) {
  		  	// groupClass is not passed to the helper; only the fallbacks use it. The fallbacks
  		  	// also ignore model and identifier and fill rootContainer instead.
  		  	Method m = modelHelper.getMethod("addObjectGroupsForType",
                                        new Class[] { OrderedModel.class, String.class, Boolean.class, Object.class, PBasedModel.class });
  		  	//create parameter array
  		  Object params[]={model, identifier, new Boolean(markIneligible),
                             rootContainer, pbm};
  		  if (m!=null){
  		    m.invoke(null,params);
  		  }
  		  }
  	} catch (ClassNotFoundException e){
        if (func.isTracing(classOf.Detail))
            func.print("ClassNotFoundException: Could not load modelHelper class '" + modelHelperClasspath + "'");
            // This runs whether or not tracing is on. Without the helper class, groups of
            // groupClass are fetched with the generic keys and added to rootContainer.
            ObjectGroupManager.addObjectGroupsForType((String[])null, groupClass, rootContainer, pbm);
    } catch (NoSuchMethodException nsme){
       if (func.isTracing(classOf.Detail))
           func.print("NoSuchMethodException: Could not find method 'getObjectGroupsForType'");
       //try to get specificProperties from the modelhelper
      try{       	
           Field f=modelHelper.getField("specificProperties");
           if (f != null) {
               String [] keys = (String[])f.get(f);
               ObjectGroupManager.addObjectGroupsForType(keys, groupClass, rootContainer, pbm);
           }
       } catch (NoSuchFieldException nsfe){
           if (func.isTracing(classOf.Detail))
                       func.print("NoSuchFieldException: Could not find field specificProperties in'" + modelHelperClasspath + "'");
            ObjectGroupManager.addObjectGroupsForType((String[])null, groupClass, rootContainer, pbm);
       }catch (Exception ex){
                        if (func.isTracing(classOf.Detail)) {
                            func.print("Exception: Could not get field specificProperties from modelhelper class '" + modelHelperClasspath + "'");
                            func.print(ex,true);
                        }
           }
    } catch (Exception e){
        if (func.isTracing(classOf.Detail)){
            func.print("Exception: Could not invoke getObjectGroupsForType method from modelHelper '" + modelHelperClasspath + "'");
            func.print(e,true);
        }
  		}
      	func.exit();
  	}


  	/**
   * This method is used to determine where groups can be added. The identifier is used
   * to pass along information such as the destination groupId as used in add members to a group.
   * A groups provider class or provider identifier can be used
   */
	public static void addObjectGroupsForAffinity(OrderedModel model, String modelHelperClasspath, String groupClass, String identifier, boolean markIneligible,
  								 Object rootNode, PBasedModel pbModel){
  		
  		Function func=unit.entry(entryOf.Public,
  		"addObjectGroupsForAffinity(OrderedModel,String,String,String,boolean,Object,PBasedModel)");
  		Class modelHelper=null;
  		
  		// There is no fallback here. Any failure is only traced, and model is left unchanged.
  		try {
  		  modelHelper=Class.forName(modelHelperClasspath);
  		  if (modelHelper!=null) {
  		  	Method m = modelHelper.getMethod("addObjectGroupsForAffinity",new Class[] { OrderedModel.class, String.class,
                                                                                           Boolean.class, Object.class, PBasedModel.class });
  		  	//create parameter array
  		  Object params[]={model, identifier, new Boolean(markIneligible), rootNode, pbModel};
  		  if (m!=null){
  		    m.invoke(null,params);
  		  }
  		  }
  	} catch (ClassNotFoundException e){
        if (func.isTracing(classOf.Detail)) {
            func.print("ClassNotFoundException: Could not load modelHelper class '" + modelHelperClasspath + "'");
            func.print(e,true);
        }
    } catch (NoSuchMethodException nsme){
       if (func.isTracing(classOf.Detail)) {
           func.print("NoSuchMethodException: Could not find method 'getObjectGroupsForAffinity'");
           func.print(nsme,true);
       }
   } catch (Exception e){
        if (func.isTracing(classOf.Detail)){
            func.print("Exception: Could not invoke getObjectGroupsForAffinity method from modelHelper '" + modelHelperClasspath + "'");
            func.print(e,true);
        }
  		}
      	func.exit();
  	}

  
  /**
   * This method is used to determine where groups can be added. The identifier is used
   * to pass along information such as the destination groupId as used in add members to a group.
   * A groups provider class or provider identifier can be used
   */
  	public static void addObjectsForAffinity(OrderedModel model,
                                             String modelHelperClasspath,
                                             String identifier,
                                             String groupClass,
                                             String propertyFilter,
                                             boolean required,
                                             Object target,
                                             PBasedModel pbModel){

  		Function func=unit.entry(entryOf.Public,
                                 "addObjectsForAffinity(OrderedModel,String,String,String,String,boolean,Object,PBasedModel)");
  		Class modelHelper=null;

  		// As with group affinity, a failure is only traced and nothing is added.
  		try {
  		  modelHelper=Class.forName(modelHelperClasspath);
  		  if (modelHelper!=null) {
  		  	Method m = modelHelper.getMethod("addObjectsForAffinity",
													new Class[] { OrderedModel.class, String.class, String.class, String.class, Boolean.class, Object.class, PBasedModel.class} );

  		  	//create parameter array
  		  Object params[]={model, identifier, groupClass, propertyFilter, new Boolean(required),
                             target, pbModel};
  		  if (m!=null){
  		    m.invoke(null,params);
  		  }
  		  }
  	} catch (ClassNotFoundException e){
        if (func.isTracing(classOf.Detail)){
            func.print("ClassNotFoundException: Could not load modelHelper class '" + modelHelperClasspath + "'");
            func.print(e,true);
        }
    } catch (NoSuchMethodException nsme){
                if (func.isTracing(classOf.Detail))  {
                    func.print("NoSuchMethodException: Could not find method 'getObjectsForAffinity'");
                    func.print(nsme,true);
                }
        } catch (Exception e){
        if (func.isTracing(classOf.Detail)){
            func.print("Exception: Could not invoke getObjectsForAffinity method from modelHelper '" + modelHelperClasspath + "'");
            func.print(e,true);
        }
  		}
      	func.exit();
  	}

  /**
   * Retrieves and builds a menu containing all the objects which are 
   * candidates for the given object group.
   *
   * @param model
   * @param modelHelperClasspath
   * @param groupClass the type of object that is being added 
   * @param propertyFilter - the associated property filter. 
   * @param target the target may be a PBasedTree, a PBasedList, a model that implements OrderedModel
   *   , or a PBaseContainer.  The processing which occurs acts on the type of target:
   * @param pbModel -  the pbase model to build relationships to if appropriate
  */
  	public static void addObjectsForType(OrderedModel model,
                                         String modelHelperClasspath,
                                         String groupClass,
                                         String propertyFilter,
                                         boolean required,
                                         Object target,
                                         PBasedModel pbModel){

  		Function func=unit.entry(entryOf.Public,
                                 "addObjectsForType(OrderedModel,String,String,String,boolean,Object,PBasedModel)");

  		try {
  		  Class modelHelper=Class.forName(modelHelperClasspath);
  		  if (modelHelper != null) {
                    Method m = modelHelper.getMethod("addObjectsForType",
                                                     new Class[] { OrderedModel.class, String.class, String.class,  Boolean.class, 
  		  	                                          Object.class, PBasedModel.class} );
  		    //create parameter array
                    Object params[]={model, propertyFilter, groupClass, new Boolean(required),
                                     target, pbModel};
  		    if (m!=null){
  		      m.invoke(null,params);
  		    }
  		  }
  	} catch (ClassNotFoundException e){
        if (func.isTracing(classOf.Detail)){
            func.print("ClassNotFoundException: Could not load modelHelper class '" + modelHelperClasspath + "'");
            func.print(e,true);
        }
    } catch (NoSuchMethodException nsme){
                if (func.isTracing(classOf.Detail))  {
                    func.print("NoSuchMethodException: Could not find method 'addObjectsForType'");
                    func.print(nsme,true);
                }
        } catch (Exception e){
        if (func.isTracing(classOf.Detail)){
            func.print("Exception: Could not invoke addObjectsForType method from modelHelper '" + modelHelperClasspath + "'");
            func.print(e,true);
        }
  		}
      	func.exit();
  	}


  /**
   * This method is used to determine whether objects exist for a support or subscription - query addObjects.
   */
	public static boolean objectsExist(String modelHelperClasspath, String identifier)
  	{
  		Function func=unit.entry(entryOf.Public, "objectsExist(String, aff)");
  		Class modelHelper=null;
  		// Any failure, including a missing helper class or method, reports false.
  		Boolean result = Boolean.FALSE;

  		try {
  			modelHelper=Class.forName(modelHelperClasspath);
  			if (modelHelper != null) {
  				Method m = modelHelper.getMethod("objectsExist", new Class[] { String.class });
  				//create parameter array
  				Object params[]={identifier};
  				if (m!=null){
  					result = (Boolean) m.invoke(null,params);
  				}
  			}
  	} catch (ClassNotFoundException e){
        if (func.isTracing(classOf.Detail))
            func.print("ClassNotFoundException: Could not load class '" + modelHelperClasspath + "'");
    } catch (NoSuchMethodException nsme){
    			if (func.isTracing(classOf.Detail))
    					func.print("NoSuchMethodException: Could not find method '" + modelHelperClasspath + "'");
				} catch (Exception e){
				e.printStackTrace();
				if (func.isTracing(classOf.Detail)){
            	func.print("Exception: Could not invoke method from lookup class '" + modelHelperClasspath + "'");
            }
				}

      	return func.exitFunction( result.booleanValue());
  	}

    /**
     * Returns an error property set that may havebeen generated by this  
     * ObjectGroupManager
     */
    public static PropertySet getErrorProps() {
        // Returns the shared instance itself, so a caller's changes are seen by later callers.
        return errorProps;
    }
     
     
     /**
      * Orders PBasedModels by their DISPLAY_NAME for JGL sorting.
      */
     public static class ObjectGroupPredicate implements BinaryPredicate {
     	
     
         /**
          * @see com.objectspace.jgl.BinaryPredicate#execute(Object, Object)
          */
         public boolean execute(Object obj1, Object obj2) {
            // This is a strict less-than using String.compareTo, so it is case-sensitive, unlike
            // ignoreCase. Equal names give false in both directions, and a pair that is not two
            // PBasedModels never compares as less.
            boolean lessThan = false;
     
            if (obj1 instanceof PBasedModel && obj2 instanceof PBasedModel) {
             String displayName1 = (String) ((PBasedModel) obj1).getProperty("DISPLAY_NAME");
             String displayName2 = (String) ((PBasedModel) obj2).getProperty("DISPLAY_NAME");
     
             lessThan = displayName1.compareTo(displayName2) < 0;
            }
            return lessThan;
         }
     }
}
