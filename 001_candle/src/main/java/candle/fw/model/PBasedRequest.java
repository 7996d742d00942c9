package candle.fw.model;

import candle.fw.FW_Globals;
import candle.fw.util.CNPGlobalAppContext;
import candle.fw.util.FailedOperationException;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.Sequence;

import java.util.Enumeration;

/**
 * <p/>
 * Captures the intent of a client to perform a specific operation(s) on a
 * given object type or object id. This class extends Property based
 * objects. For all RequestExemplar-based requests, the prescribed property
 * names are as follows:
 * </p><table border=1 cellpadding=3>
 * <TR bgcolor='#ccccff'>
 *   <TD align='left' valign=top><B>Property Name</B>
 *   <TD align='left' valign=top><B>Property Value Type</B>
 *   <TD align='left' valign=top><B>Property Value Description</B>
 *
 * <TR>
 *   <TD align='left' valign=top>candle.fw.model.PBasedRequest.TYPE
 *   <TD align='left' valign=top>java.lang.String
 *   <TD align='left' valign=top>A String describing the request type.
 *     Examples are <CODE>Subscribe</CODE> or <CODE>Notification</CODE>.
 *     The request type, along with any RequestExemplar-specific
 *     properties qualifies a request as to intent.  The
 *     PBasedRequest.TYPE property is required.
 *
 * <TR>
 *   <TD align='left' valign=top>candle.fw.model.PBasedRequest.OPTYPE
 *   <TD align='left' valign=top>java.lang.Integer
 *   <TD align='left' valign=top>An operation type value. Constants are
 *   defined in the {@link Operation}. Valid values include the value
 *   <CODE>ANY_OP_TYPE</CODE> which indicates the request is not limited
 *   to a given operation type. The PBasedRequest.OPTYPE is required.
 *
 * <TR>
 *   <TD align='left' valign=top>candle.fw.model.PBasedRequest.OBJTYPE
 *   <TD align='left' valign=top>java.lang.String
 *   <TD align='left' valign=top>A String describing the type of object
 *   being acted upon. Examples are <CODE>java.lang.Object</CODE> or
 *   <CODE>com.tivoli.epm.Job</CODE>. Both the object class name and the
 *   OBJID properties are used to satisfy query criterion specification.
 *   The PBasedRequest.OBJTYPE property is required.
 *
 * <TR>
 *   <TD align='left' valign=top>candle.fw.model.PBasedRequest.OBJID
 *   <TD align='left' valign=top>java.lang.String
 *   <TD align='left' valign=top>A Object ID value uniquely identifying
 *   the object being acted upon. Package visibility constants in Operation
 *   may be used to specify no id or any id.
 *   The PBasedRequest.OBJID property is required.
 *
 * <TR>
 *   <TD align='left' valign=top>candle.fw.model.PBasedRequest.CONSTRAINTS
 *   <TD align='left' valign=top>candle.fw.model.PropertySet
 *   <TD align='left' valign=top>A PropertySet containing one or more
 *   restrictions to be placed on the request specification for
 *   qualification purposes.
 *
 * <TR>
 *   <TD align='left' valign=top>candle.fw.model.PBasedRequest.REQUEST_PARMS
 *   <TD align='left' valign=top>com.objectspace.jgl.Array
 *   <TD align='left' valign=top>An Array of request parameters.
 *
 * <TR>
 *   <TD align='left' valign=top>candle.fw.model.PBasedRequest.MAX_OBJECTS
 *   <TD align='left' valign=top>java.lang.Long
 *   <TD align='left' valign=top>Maximum results objects to be returned to
 *   client operation observer notification handling.
 *
 * </TABLE>
 *
 */
public class PBasedRequest extends PBasedModel
    implements FactoryBased, candle.fw.model.Operation {

  /**
   * Identity lives in properties under numeric string keys. Type, operation, object type and
   * object id sit under -2001, -2030, -2002 and -2003, as read by the getters below. Cursor,
   * result, observer and the other run state live in fields, most of them transient.
   */
  public static final String copyright = FW_Globals.IBMCopyright;

  /** cursor locator value for calls to setCursor */
  public static final int CURSOR_FORWARD = 0;

  /** cursor locator value for calls to setCursor */
  public static final int CURSOR_BACKWARD = 1;

  /** cursor locator value for calls to setCursor */
  public static final int CURSOR_NEUTRAL = 2;

  /** property name for query object */
  public static final String QUERY = "query";

  /** property name for result object */
  public static final String RESULT = "result";

  /** property name for the request constraints */
  public static final String CONSTRAINTS = "-2006";

  /** property name for the request parameters */
  public static final String REQUEST_PARMS = "-1027";

  /** request id variable */
  public static int REQUESTID = 0;

  /** id of this request */
  public transient int requestID;

  /**
   * Creates a Request with the specified request identification information
   * and an empty property set.  Adds this request to the specified
   * RequestGroup.
   * @param  requestType    one of <CODE>..Request.<TYPE_STRING></CODE>
   * @param  operationType  one of <CODE>Operation.<TYPE_INT></CODE> such as
   *         <CODE>Operation.QUERY_OP_TYPE</CODE>; if no operation type is
   *         specified, use <CODE>Operation.ANY_OP_TYPE</CODE>
   * @param  objectType     the object class name.  A value of
   *         <CODE>Operation.ANY_OBJ_TYPE</CODE> can be used to
   *         match any object type in the repository
   * @param  objectIdentity the identity of the object being acted
   *         upon.  A value of <CODE>Operation.ANY_OBJ_ID</CODE> can be used
   *         to match any object the repository
   * @param  creator        the requesting RequestExemplar
   */
  public PBasedRequest(String requestType, int operationType,
                    String objectType, Object objectIdentity, RequestExemplar creator) {

    // Unlike the name-based constructors, no group is created here; the default group is passed on
    // as is.
    this(requestType, operationType, objectType, objectIdentity, creator,
        RequestGroup.getDefaultRequestGroup());

  } // PBasedRequest()

  /**
   * Creates a Request with the specified request identification information and
   * an empty property set, and the specified RequestGroup name.
   * @param requestType
   *        one of <CODE>..Request.<TYPE_STRING></CODE>
   * @param operationType
   *        one of <CODE>Operation.<TYPE_INT></CODE> such as
   *        <CODE>Operation.QUERY_OP_TYPE</CODE>; if no operation type is
   *        specified, use <CODE>Operation.ANY_OP_TYPE</CODE>
   * @param objectType
   *        the object class name.  A value of <CODE>Operation.ANY_OBJ_TYPE</CODE>
   *        can be used to match any object type in the repository
   * @param objectIdentity
   *        the identity of the object being acted upon.  A value of
   *        <CODE>Operation.ANY_OBJ_ID</CODE> can be used to match any object
   *        the repository
   * @param creator
   *        the requesting RequestExemplar
   * @param requestGroupName
   *        the name of the requestGroup
   */
  public PBasedRequest(String requestType, int operationType,
                    String objectType, Object objectIdentity, RequestExemplar creator,
                    String requestGroupName) {

    final String _fcn_ = "PBasedRequest(String,int,String,Object,RequestExemplar,String)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // Increment request id
    REQUESTID++;
    // Every constructor advances the shared counter before checking its arguments, so a
    // constructor that throws still uses up an id. The counter starts at 0, so the first id is 1.
    requestID = REQUESTID;

    // verify arguments
    if (requestType == null ||
        objectType == null ||
        objectIdentity == null ||
        creator == null ||
        requestGroupName == null) {
      throw new NullPointerException();
    }

    // get the request group
    requestGroup = RequestGroup.getRequestGroup(requestGroupName);
    // A group name not yet known gets a new RequestGroup of that name, and init then adds this
    // request to it.
    if (requestGroup == null) requestGroup = new RequestGroup(requestGroupName);

    // create base request, add to requestGroup
    init(requestType, operationType, objectType, objectIdentity, creator, requestGroup);

    function.exit();

  } // PBasedRequest()

  /**
   * Creates a Request with the specified request identification information and
   * an empty property set, and the specified RequestGroup.
   * @param requestType
   *        one of <CODE>..Request.<TYPE_STRING></CODE>
   * @param operationType
   *        one of <CODE>Operation.<TYPE_INT></CODE> such as
   *        <CODE>Operation.QUERY_OP_TYPE</CODE>; if no operation type is
   *        specified, use <CODE>Operation.ANY_OP_TYPE</CODE>
   * @param objectType
   *        the object class name.  A value of <CODE>Operation.ANY_OBJ_TYPE</CODE>
   *        can be used to match any object type in the repository
   * @param objectIdentity
   *        the identity of the object being acted upon.  A value of
   *        <CODE>Operation.ANY_OBJ_ID</CODE> can be used to match any object
   *        the repository
   * @param creator
   *        the requesting RequestExemplar
   * @param requestGroup
   *        the requestGroup
   */
  public PBasedRequest(String requestType, int operationType,
                    String objectType, Object objectIdentity, RequestExemplar creator,
                    RequestGroup requestGroup) {

    final String _fcn_ = "PBasedRequest(String,int,String,Object,RequestExemplar,RequestGroup)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // Increment request id
    REQUESTID++;
    requestID = REQUESTID;

    // verify arguments
    if (requestType == null ||
        objectType == null ||
        objectIdentity == null ||
        creator == null ||
        requestGroup == null) {
      throw new NullPointerException();
    }

    // create base request, add to requestGroup
    init(requestType, operationType, objectType, objectIdentity, creator, requestGroup);

    function.exit();

  } // PBasedRequest()

  /**
   * Creates a Request with the specified request identification information
   * from specified PBased parent.  Adds this request to the default RequestGroup.
   * @param  parmPBased  the source PBased defining the request attributes
   * @param  creator     the requesting RequestExemplar
   */
  public PBasedRequest(PBased parmPBased, RequestExemplar creator) {

    // The source must hold the four identifying properties, with the operation as an Integer. A
    // missing one gives NullPointerException, and another Number type gives ClassCastException.
    final String _fcn_ = "PBasedRequest(PBased,RequestExemplar)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // Increment request id
    REQUESTID++;
    requestID = REQUESTID;

    // verify arguments
    if (parmPBased == null || creator == null) {
      throw new NullPointerException();
    }

    // create base request
    init ( (String) parmPBased.getProperty("-2001"),
          ((Integer) parmPBased.getProperty("-2030")).intValue(),
          (String) parmPBased.getProperty("-2002"),
          parmPBased.getProperty("-2003"),
          creator,  RequestGroup.getDefaultRequestGroup());

    function.exit();

  } // PBasedRequest()

  /**
   * Creates a Request with the specified RequestGroup name from specified PBased
   * parent.  Adds this request to the requestGroup.
   * @param  parmPBased        the source PBased defining the request attributes
   * @param  creator           the requesting RequestExemplar
   * @param  requestGroupName  the name of the RequestGroup
   */
  public PBasedRequest(PBased parmPBased, RequestExemplar creator,
                    String requestGroupName) {

    final String _fcn_ = "PBasedRequest(PBased,RequestExemplar,String)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // Increment request id
    REQUESTID++;
    requestID = REQUESTID;

    // verify arguments
    if (parmPBased == null || creator == null || requestGroupName == null) {
      throw new NullPointerException();
    }

    // get the request group
    requestGroup = RequestGroup.getRequestGroup(requestGroupName);
    // A group name not yet known gets a new RequestGroup of that name. The source must hold the
    // four identifying properties, with the operation as an Integer.
    if (requestGroup == null) requestGroup = new RequestGroup(requestGroupName);

    // create base request
    init ( (String) parmPBased.getProperty("-2001"),
          ((Integer) parmPBased.getProperty("-2030")).intValue(),
          (String) parmPBased.getProperty("-2002"),
          parmPBased.getProperty("-2003"),
          creator, requestGroup);

    function.exit();

  } // PBasedRequest()

  /**
   * Creates a Request with the specified RequestGroup from specified PBased
   * parent.  Adds this request to the requestGroup.
   * @param  parmPBased   the source PBased defining the request attributes
   * @param  creator      the requesting RequestExemplar
   * @param  requestGroup a RequestGroup object
   */
  public PBasedRequest(PBased parmPBased, RequestExemplar creator,
                    RequestGroup requestGroup) {

    final String _fcn_ = "PBasedRequest(PBased,RequestExemplar,RequestGroup)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // Increment request id
    REQUESTID++;
    requestID = REQUESTID;

    // verify arguments
    if (parmPBased == null || creator == null || requestGroup == null) {
      throw new NullPointerException();
    }

    // create base request
    init ( (String) parmPBased.getProperty("-2001"),
          ((Integer) parmPBased.getProperty("-2030")).intValue(),
          (String) parmPBased.getProperty("-2002"),
          parmPBased.getProperty("-2003"),
          creator, requestGroup);

    function.exit();

  } // PBasedRequest()

  /**
   * Constructs an empty PBasedRequest object initialized values and adds it to
   * the default requestGroup.
   */
  public PBasedRequest() {

    final String _fcn_ = "PBasedRequest()";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // Increment request id
    REQUESTID++;
    requestID = REQUESTID;

    // The four identifying properties get non-null values so that isSimilar, equals and toString
    // can read them; the operation is -1. With no creator, execute does nothing and cleanup sends
    // no destroy notice.
    putProperty("-2001", "");
    putProperty("-2030", -1);
    putProperty("-2002", "");
    putProperty("-2003", "");

    requestGroup = RequestGroup.getDefaultRequestGroup();
    // The default group may be absent, in which case the request belongs to no group.
    if (requestGroup != null) {
      requestGroup.addRequest(this);
    }

    function.exit();

  } // PBasedRequest()

  /**
   * Constructs a PBasedRequest object that is a deep copy of the specified object.
   * @param source a PBasedRequest object
   */
  public PBasedRequest(PBasedRequest source) {

    final String _fcn_ = "PBasedRequest(PBasedRequest)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // Copy constructors never join a RequestGroup. copy does not carry requestGroup, so
    // getRequestGroup returns null and cleanup has no group to leave.
    copy(source, true);

    // Increment request id
    REQUESTID++;
    // The copy gets its own fresh id; requestID is never taken from the source.
    requestID = REQUESTID;

    function.exit();

  } // PBasedRequest()

  /**
   * Creates a Request with the specified source object.
   * @param source a PBasedRequest object
   * @param deep a deep copy is done if set true
   */
  public PBasedRequest(PBasedRequest source, boolean deep) {

    final String _fcn_ = "PBasedRequest(PBasedRequest,boolean)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    copy(source, deep);

    // Increment request id
    REQUESTID++;
    requestID = REQUESTID;

    function.exit();

  } // PBasedRequest()

  /**
   * Creates a copy of a PBasedRequest, copying the query, result, constraints
   * and request parameters only as named in the filter.
   * @param source a PBasedRequest object
   * @param request_filter of request fields and properties to be included in the copy.
   * @param deep a deep copy is done if set true
   */
  public PBasedRequest(PBasedRequest source, Sequence request_filter, boolean deep) {

    final String _fcn_ = "PBasedRequest(PBasedRequest,Sequence,boolean)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    copy(source,request_filter,deep);
    
    // Increment request id
    REQUESTID++;
    requestID = REQUESTID;

    function.exit();

  } // PBasedRequest()

  /**
   * Creates and initializes a PBasedRequest object from the specified PBased.
   * @param obj a PBased object containing request attributes
   * @return a PBasedRequest object
   * @throws InvalidObjException if passed object is invalid
   */
  public Object initialize(MutablePBased obj) throws InvalidObjException {

    final String _fcn_ = "initialize(MutablePBased)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    if ((function.isTracing(classOf.Detail))) {
      if (obj == null) {
        function.print("Input RequestDef is null");
      }
      else {
        function.print("Input RequestDef is: " + obj.toString());
      }
    }

    PBasedRequest parmRequest = null;
    try {
      if (requestGroup != null) {
        // This instance leaves its group before the new request is built, and stays out of it even
        // when building fails.
        requestGroup.removeRequest(this);
      }
      // The operation may be any Number here, while the PBased constructors need an Integer. A
      // null obj or a missing property throws inside the try and comes out as InvalidObjException.
      parmRequest = RequestFactory.makeRequest(
          (String) obj.getProperty("-2001"),
          ((Number) obj.getProperty("-2030")).intValue(),
          (String) obj.getProperty("-2002"),
           obj.getProperty("-2003")
          );
      PropertySet rconstraints = (PropertySet) obj.getProperty(CONSTRAINTS);
      if (rconstraints == null) {
        if ((function.isTracing(classOf.Detail))) {
          function.print("RequestDef Constraints are null");
        }
      }
      else {
        if ((function.isTracing(classOf.Detail))) {
            function.print("RequestDef Constarints are: " + rconstraints.toString());
        }
        parmRequest.putProperty(CONSTRAINTS, rconstraints);
      }
      Array rparms = (Array) obj.getProperty(REQUEST_PARMS);
      if (rparms != null) {
        parmRequest.putProperty(REQUEST_PARMS, rparms);
      }
      // A value here that is not a Long throws ClassCastException, which also ends in
      // InvalidObjException.
      Long lonVal = (Long) obj.getProperty("-2021");
      if (lonVal != null) {
        parmRequest.putProperty("-2021", lonVal);
      }
    } catch (Exception e) {
      if ((function.isTracing(classOf.Error))) {
          function.print("EXCEPTION: " + "Unable to create request: " + e.toString());
          function.print(e, true);
      }
      if (parmRequest != null) {
        // A partly built request is cleaned up before the exception is thrown, so it leaves its
        // group.
        parmRequest.cleanup();
      }
      throw new InvalidObjException(obj);
    }

    if ((function.isTracing(classOf.Detail))) {
      function.print("Request created: " + parmRequest.toString());
    }

    // The result is a new request; this instance is not filled in from obj.
    return function.exitFunction(parmRequest);

  } // initialize()

  /**
   * Returns the request type.
   * @return the type of request.
   */
  public String getRequestType() {
    return (String) getProperty("-2001");
  }

  /**
   * Returns the object type.
   * @return the object type
   */
  public String getObjectType() {
    return (String) getProperty("-2002");
  }

  /**
   * Returns an object that represents or uniquely identifies the object
   * being acted upon.
   * @return an object identifing the object
   */
  public Object getObjectID() {
    return getProperty("-2003");
  }

  /**
   * Returns a value indicating the kind or type of operation indicated
   * by this Request. Valid values are as listed in
   * {@link Operation Operation}
   * @return a value representing the operation type.
   */
  public int getOperation() {
    return ((Integer) getProperty("-2030")).intValue();
  }

  /**
   * set a value indicating the kind or type of operation indicated
   * by this Request. Valid values are as listed in
   * {@link Operation Operation}
   * @param opid contains an operation descriptor
   */
  public void setOperation(int opid) {
    putProperty("-2030", opid);
  }

  /**
   * Returns the object on which to perform the operation.
   * @return the object, or null if none was set.
   */
  public Object getObject() {
    return getProperty("-2004");
  }

  /**
   * Sets an object on which to perform the specified operation.
   * @param objval the object on which to perform the operation.
   */
  public void setObject(Object objval) {
  	
    final String _fcn_ = "setObject(Object)";
    Function function = unit.entry(entryOf.Public, _fcn_);
    
    if (objval == null) {
    	throw new NullPointerException();    
    }
    putProperty("-2004", objval);
    
    function.exit();

  }

  /**
   * Returns a PropertySet defining constraints to be applied
   * to the RequestExemplar's specification. Valid values are defined in
   * {@link Request Request}
   * @return a PropertySet object.
   */
  public PropertySet getConstraints() {
    return (PropertySet) getProperty(CONSTRAINTS);
  }

  /**
   * Returns a PropertySet describing this request: type, operation, object type,
   * a deep clone of the object id, and deep clones of the request parameters
   * and constraints when present.
   * @return a PropertySet object.
   */
  public PropertySet getRequestSpecification() {

    final String _fcn_ = "getRequestSpecification()";
    Function function = unit.entry(entryOf.Public, _fcn_);

    PropertySet requestSpec = new PropertySet(propertyCount());
    requestSpec.putProperty("-2001",getRequestType());
    requestSpec.putProperty("-2030",getOperation());
    requestSpec.putProperty("-2002",getObjectType());

    requestSpec.putProperty("-2003",ObjectCloneHelper.cloneDeep(getObjectID()));

    Array reqParms = (Array) getProperty(REQUEST_PARMS);
    if (reqParms != null) {
      requestSpec.putProperty(REQUEST_PARMS,ObjectCloneHelper.cloneDeep(reqParms));
    }

    PropertySet ps = getConstraints();
    if (ps != null) {
      try {
          // A failed clone of the constraints is only traced; the specification is returned
          // without them.
          requestSpec.putProperty(CONSTRAINTS,ps.cloneDeep());
      } catch (CloneNotSupportedException e) {
        if ((function.isTracing(classOf.Error))) {
            function.print("ERROR: " + "Unable to deep clone request CONSTRAINTS: " + e.toString());
            function.print(e,true);
        }
      }
    }

    return (PropertySet) function.exitFunction(requestSpec); 

  } // getRequestSpecification()

  /**
   * Adds an attribute value to the PropertySet defining
   * specification qualifications for this Request's.
   * The constraint is added to a PropertySet
   * (constructed if necessary)
   * {@link candle.fw.model.Request#CONSTRAINTS Request.CONTRAINTS}.
   * @param  name The name of a class IVAR;
   *              cannot be null
   * @param  value The value of the constraint object attribute;
   *              cannot be null
   */
  public void putConstraint(String name, Object value) {

    final String _fcn_ = "putConstraint(String,Object)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    if ((function.isTracing(classOf.Detail))) {
      function.print("Constraint Property Name: " + name +
                 "  Constraint Property Value: " + value);
    }

   // Checked after the trace, so a null name or value is still printed first.
   if (name == null || value == null) {
     throw new NullPointerException();
   }

    // add the filter
    putConstraintElement(
      new PropertyElement(name, value));

    function.exit();

  } // putConstraint()

  /**
   * Adds an attribute element to the PropertySet defining
   * specification qualifications for this Request's.
   * The constraint is added to a PropertySet
   * (constructed if necessary)
   * {@link candle.fw.model.Request#CONSTRAINTS Request.CONTRAINTS}.
   * @param  constraint a PropertyElement defining a single constraint;
   *              cannot be null
   */
  public void putConstraintElement(PropertyElement constraint) {

    final String _fcn_ = "putConstraintElement(PropertyElement)";
    Function function = unit.entry(entryOf.Public, _fcn_);

   if (constraint == null) {
     throw new NullPointerException();
   }

    // get the filter set
  PropertySet filters  = null;
  // The constraint set is created on first use and stored before the element goes in.
  if ((filters =(PropertySet) getProperty(CONSTRAINTS)) == null) {

      // filter set undefined, create it
      filters = new PropertySet();
      putProperty(CONSTRAINTS, filters);
   }

    // add the filter
    filters.putPropertyElement(constraint);

    function.exit();

  } // putConstraintElement()

  /**
   * Places constraints to this Request.  The set of constraints
   * supplant any previously assigned to PBased.
   * {@link candle.fw.model.Request#CONSTRAINTS Request.CONTRAINTS}.
   * @param pb a PBased instalce defining constraints to be placed on
   * the request's candidate list.
   */
  public void putConstraints(PBased pb) {

    final String _fcn_ = "putConstraints(PBased)";
    Function function = unit.entry(entryOf.Public, _fcn_);

   if (pb == null) {
     throw new NullPointerException();
   }

    if ((function.isTracing(classOf.Detail))) {
            function.print("PBased Constraints: " + pb.toString());
    }

    PropertySet pset = new PropertySet();
    // Earlier constraints are replaced, not merged. The new set is stored before it is filled.
    putProperty(CONSTRAINTS,pset);
    pset.setProperties(pb);

    function.exit();

    } // putConstraints()

  /** Adds the properties of the specified PBased to the constraints of
   *  this request, creating the constraints if necessary.
   *  
   *  @param source source a PBased object
   */
  public void addConstraints(PBased source) {

    final String _fcn_ = "addConstraints(PBased)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // verify arguments
    if (source == null) {
      throw new NullPointerException();
    }

  PropertySet constraints = null;
  if ((constraints =(PropertySet) getProperty(CONSTRAINTS)) == null) {

      // Constraints undefined, create them and put properties
      constraints = new PropertySet();
      putProperty(CONSTRAINTS, constraints);
      // With no constraints yet, the source is set as a whole; otherwise its properties are added
      // to the existing set.
      constraints.setProperties(source);
    }
    else {
      constraints.addProperties(source);
    }

    function.exit();

  } // addConstraints()

  /** Remove a filter field from the
   *  {@link candle.fw.model.Request#CONSTRAINTS Request.CONTRAINTS}
   *  PropertySet.
   *  @param propertyName
   *         a String representing the fully qualified class member name
   */
  public void removeConstraint(String propertyName) {

    final String _fcn_ = "removeConstraint(String)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    PropertySet propertySet = null;
    if ( (propertySet = (PropertySet) getProperty(CONSTRAINTS) ) != null) {
      // Does nothing when there are no constraints.
      propertySet.removeProperty(propertyName);
    }

    function.exit();

  } // removeConstraint()

  /** Removes all  candidate list filter properties.
   */
  public void removeConstraints() {

    final String _fcn_ = "removeConstraints()";
    Function function = unit.entry(entryOf.Public, _fcn_);

    removeProperty(CONSTRAINTS);

    function.exit();

  } // removeConstraints()

  /** Returns the candidate list filter field of given name.
   *  @param propertyName
   *         a String representing the fully qualified filter field name
   */
  public Object getConstraint(String propertyName) {

    Object value = null;
    PropertySet propertySet = null;
    if ( (propertySet = (PropertySet) getProperty(CONSTRAINTS) ) != null) {
      value = propertySet.getProperty(propertyName);
    }

    return value;

  } // getConstraint()

  /** Returns the candidate list filter element of given name.
   *  @param propertyName
   *         a String representing the fully qualified filter field name
   */
  public PropertyElement getConstraintElement(String propertyName) {

    PropertyElement value = null;
    PropertySet propertySet = null;
    if ( (propertySet = (PropertySet) getProperty(CONSTRAINTS) ) != null) {
      value = propertySet.getPropertyElement(propertyName);
    }

    return value;

  } // getConstraintElement()

  /**
   * Executes the operation represented by this Request.
   * The operation is executed synchronously.
   * @exception OperationException
   *      if an error occurs trying to process the operation
   */
  public void execute() throws OperationException {
    execute((PropertySet) null);
  }

  /**
   * Executes the operation represented by this Request.
   * The operation is executed synchronously.
   * @param  operationProperties contains a PropertySet defining capabilities
   * desired by the client at time of execution of the request to the
   * PBasedRequestProcessor.
   * @exception OperationException if an error occurs trying to process
   *   the operation
   */
  public void execute(PBased operationProperties) throws OperationException {

    final String _fcn_ = "execute()";
    Function function = unit.entry(entryOf.Public, _fcn_);

    if ((function.isTracing(classOf.Detail))) {
      function.print("------------ Request to be executed -----------------");
      function.print(this.toString());
    }
    // With no creator, as after cleanup or from the no-argument constructor, the call does
    // nothing.
    if (creator != null) {
      creator.executeRequest(this, operationProperties);
    }

    function.exit();

  } // execute()

  /**
   * Executes the operation represented by this Request.
   * @param syncFlag 0 for synchronous, 1 for asynchronous execution
   * @exception RequestException if an error occurs necessitating
   *      a synchronous exception
   */
  public void execute(int syncFlag) throws OperationException {
  	execute(syncFlag, (PropertySet) null);
  }


  /**
   * Executes the operation represented by this Request.
   * @param  syncFlag 0 for synchronous, 1 for asynchronous execution
   * @param  operationProperties contains a PropertySet defining capabilities
   * desired by the client at time of execution of the request to the
   * PBasedRequestProcessor.
   * @exception RequestException if an error occurs necessitating
   *      a synchronous exception
   */
  public void execute(final int syncFlag, final PBased operationProperties) throws OperationException {

    final String _fcn_ = "execute(int)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // syncFlag is checked only when there is a creator; with none, any flag returns quietly.
    if (creator != null) {
      if ((function.isTracing(classOf.Detail))) {
        function.print("------------ Request to be executed -----------------");
        function.print(this.toString());
      }
      switch (syncFlag) {
        case 0: {
          if ((function.isTracing(classOf.Detail))) {
            function.print("Executing SYNC Request <" + requestID + ">");
          }
          creator.executeRequest(this,operationProperties);
          break;
        } // synchronous

        case 1: {
          if ((function.isTracing(classOf.Detail))) {
            function.print(
                "Scheduling ASYNC Request <" + requestID + ">");
          }
          // operationProperties is handed over through setUser before start, so run sees it.
          Thread requestThread = new Thread() {

            public void run() {

              Function threadFunction = unit.entry(entryOf.Public, "run()");

              if ((threadFunction.isTracing(classOf.Detail))) {
                threadFunction.print(
                    "Executing ASYNC request <" + requestID + ">");
              }

              try {
                // Failures in the background thread are traced only at Detail level. The caller
                // has already returned and sees no exception.
                creator.executeRequest(PBasedRequest.this,myuserContext);
              }
              catch (Exception e) {
                if ((threadFunction.isTracing(classOf.Detail))) {
                    threadFunction.print(
                        "EXCEPTION: Executing ASYNC request <" + requestID +
                        ">: " +
                        e.toString());
                    threadFunction.print(e, true);
                }
              }

              threadFunction.exit();

            } // run()

            // Field initializers run while the thread object is constructed, before setUser, so
            // this null does not overwrite the value set below.
            private PBased myuserContext = null;

            public Thread setUser (PBased myUser) {
              myuserContext = myUser;
              return this;
            }
          }.setUser(operationProperties);
          // The call returns right after start; completion is known only through the creator.
          requestThread.start();
          break;
        }// asynchronous
        default:
          {
          throw new RequestException(this,"Invalid syncFlag: " + syncFlag);
        }
      } // switch
    } // if exemplar not null

    function.exit();

  } // execute()

  /**
   * Executes the operation represented by this Request.
   * @param opObserver the operation observer that notifications are sent.
   * @exception OperationException
   *    if an error occurs trying to process
   *      the operation with exceptions other than the specified observer
   */
  public void execute(OperationObserver opObserver) throws OperationException {
    execute(opObserver, (PropertySet) null);
  }

  /**
   * Executes the operation represented by this Request.
   * @param opObserver the operation observer that notifications are sent.
   * @param  operationProperties contains a PropertySet defining capabilities
   * desired by the client at time of execution of the request to the
   * PBasedRequestProcessor.
   * @exception OperationException
   *    if an error occurs trying to process
   *      the operation with exceptions other than the specified observer
   */
  public void execute(OperationObserver opObserver, PBased operationProperties) throws OperationException {

    final String _fcn_ = "execute(OperationObserver)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    if ((function.isTracing(classOf.Detail))) {
      function.print("------------ Request to be executed -----------------");
      function.print(this.toString());
    }

    if (opObserver == null) {
        throw new IllegalArgumentException();
    }

    // The observer replaces any earlier one and stays attached after the call.
    operationObserver = opObserver;

    if (creator != null) {
      creator.executeRequest(this, operationProperties);
    }

    function.exit();

  } // execute()

  /**
   * Executes the operation represented by this Request using
   * the observed methodology.
   * @param opObserver the operation observer that notifications are sent.
   * @param syncFlag 0 for synchronous, 1 for asynchronous execution
   * @exception RequestException
   *    if an error occurs trying to process
   *      the operation with exceptions other than the specified observer
   */
  public void execute(OperationObserver opObserver,
                      int syncFlag) throws OperationException {

    execute( opObserver,syncFlag, (PropertySet) null);

  }

  /**
   * Executes the operation represented by this Request using
   * the observed methodology.
   * @param  opObserver the operation observer that notifications are sent.
   * @param  syncFlag 0 for synchronous, 1 for asynchronous execution
   * @param  operationProperties contains a PropertySet defining capabilities
   * desired by the client at time of execution of the request to the
   * PBasedRequestProcessor.
   * @exception RequestException
   *    if an error occurs trying to process
   *      the operation with exceptions other than the specified observer
   */
  public void execute(final OperationObserver opObserver,
                      final int syncFlag,
                      final PBased operationProperties) throws OperationException {

    final String _fcn_ = "execute(OperationObserver, int)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // Clear any previous request status
    setRequestStatus(null);

    if ((function.isTracing(classOf.Detail))) {
      function.print("------------ Request to be executed -----------------");
      function.print(this.toString());
    }
    if ((function.isTracing(classOf.Detail))) {
      if (syncFlag==0) {
        function.print( "Executing SYNC Request <" + requestID + ">");
      } else {
        function.print("Scheduling ASYNC Request <" + requestID + ">");
      }
    }

    // The check comes after requestStatus is cleared, so a null observer still leaves the status
    // cleared.
    if (opObserver == null) {
      throw new IllegalArgumentException();
    }

    // Stored before execution so the creator can reach it. It stays attached afterwards and is
    // notified again by cancel and reset.
    operationObserver = opObserver;

    if (creator != null) {
     switch (syncFlag) {
      case 0: {
        creator.executeRequest(this, operationProperties);
        break;
      } // synchronous

      case 1: {
        Thread requestThread = new Thread() {

          private PBased myuserContext;

          public void run() {

            // The background thread traces under unit2, apart from unit.
            Function threadFunction = unit2.entry(entryOf.Public, "run()");

            if ((threadFunction.isTracing(classOf.Detail))) {
              threadFunction.print(
                  "Executing ASYNC Request <" + requestID + ">");
            }

            try {
              creator.executeRequest(PBasedRequest.this, myuserContext);
            }
            catch (Exception e) {
              // The message is traced at Error level, but the stack only at Detail.
              if ((threadFunction.isTracing(classOf.Error)))
                threadFunction.print(
                    "EXCEPTION: Executing ASYNC Request <" + requestID +">: " + e.toString());
              if ((threadFunction.isTracing(classOf.Detail)))
                threadFunction.print(e,true);
            }

            threadFunction.exit();

          } // run()

          public Thread setUser (PBased myUser) {
          myuserContext = myUser;
          return this;
        }
        }.setUser(operationProperties);
        requestThread.start();
        break;
      } // asynchronous
      default:
      {
        throw new RequestException(this,"Invalid syncFlag: " + syncFlag);
      }
    } // switch
  } // if exemplar not null

  function.exit();

} // execute()

  /**
   * Cancels the operation associated with this Request.
   * @throws OperationException
   */
  public void cancel() throws OperationException {
    // Uses flag 0, the synchronous value.
    cancel(0);
  }

  /**
   * Cancels the operation associated with this Request.
   * @param syncFlag 0 for synchronous, 1 for asynchronous
   * @throws OperationException if an error occurs trying to cancel the operation
   */
  public void cancel(int syncFlag) throws OperationException {

    final String _fcn_ = "cancel(int)";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // The flag is set before the observer hears of the cancel, so an observer that calls
    // hasRequestBeenCanceled sees true. syncFlag is not used, and the observer stays attached.
    requestCanceled = true;
    if (operationObserver != null) {
      operationObserver.operationCanceled(this);
    }

    function.exit();

  } // cancel()

  /**
   * Resets the Request: notifies an active observer of cancellation, resets
   * the cursor and the canceled flag and, if the request has a creator,
   * notifies the creator that the request is destroyed and clears the
   * result, operation status, request exception and query.
   */
  public void reset() {

    final String _fcn_ = "reset()";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // If there is an active observer, cancel it.
    if ((function.isTracing(classOf.Detail)))
      function.print("Request <" + requestID + "> is being logically reset");
    if (operationObserver != null)
      operationObserver.operationCanceled(this);

    // Invalidates the cursor at position 0 with direction CURSOR_FORWARD. directionChanged becomes
    // true if the direction was anything else.
    setCursor(false,false,0,0);
    // Cleared before requestDestroyed so the creator sees a request that is not canceled.
    requestCanceled = false;

    // Request has formerly been processed, undo it.
    if (creator != null) {
      // Result, status, exception and query are cleared only when there is a creator; without one
      // they survive reset. The observer is kept either way.
      try { creator.requestDestroyed(this); }
      catch (RequestException e) {
        if ((function.isTracing(classOf.Error))) {
          function.print("EXCEPTION: Creator unable to process requestDestroyed: " + e.toString());
          function.print(e,true);
        }
      }
      // Clean up request associated context: query, result
      result = null;
      operationStatus = null;
      requestException = null;
      query = null;
    }

    function.exit();

  } // reset()

  /**
   * Returns the exception recorded for this request.
   * @return the request exception or null
   */
  public Exception getRequestException() {
    return requestException;
  }

  /** Sets the requestStatus property.
   *  @param requestStatus a PropertySet defining request status attributes
   */
  public void setRequestStatus(PropertySet requestStatus) {
    this.requestStatus = requestStatus;
  }

  /**
   * Return request status values
   * @return returns request status values
   */
  public PropertySet getRequestStatus() {
    return requestStatus;
  }

  /** Set the exception for the Request.
   *
   *  @param exception
   *         the exception to record
   */
  public void setRequestException(Exception exception) {
    requestException = exception;
  }


  /** Returns the operation status of the Request.
   *
   * @return a request status identifier, or null if none was set
   */
  public Object getOperationStatus() {
    return operationStatus;
  }

  /** Set the operation
   *  status identifier for the Request.
   *
   *  @param status
   *         the operation status
   */
  public void setOperationStatus(Object status) {
    operationStatus = status;
  }

  /**
   * Return the operation observer
   * @return an operation observer
   */
  public OperationObserver getOperationObserver() {
    return operationObserver;
  }

  /**
   * Unconditionally set the operation source observer of this request.  Use with
   * extreme care.
   * @param op an operationObserver instance
   */
  public void setOperationObserver(OperationObserver op) {
    operationObserver = op;
  } 
  
  
  /**
   * Removes the operation observer.
   */
  public void removeOperationObserver() {
    operationObserver = null;
  }

  /**
   * Return the results provider instance
   * @return the results provider instance
   */
  public Object getResult() {

    final String _fcn_ = "getResult()";
    Function function = unit.entry(entryOf.Public, _fcn_);

    if ((function.isTracing(classOf.Detail))) {
      if (result == null) {
        function.print("Request result is null");
      } else {
        function.print("Request result is: " + result.getClass().getName());
        if ((function.isTracing(classOf.State)))
          function.print("Request result:    " + result);
      }
    }

    return function.exitFunction(result);

  } // getResult()

  /**
   * Sets the result of a request operation.
   * @param obj the results
   */
  public void setResult(Object obj) {
    result = obj;
  }

  /**
   * Return the request query instance
   * @return the request query instance
   */
  public Object getQuery() {
    return query;
  }

  /**
   * Sets the request query instance.
   * @param obj the query
   */
  public void setQuery(Object obj) {

   final String _fcn_ = "setQuery()";
   Function function = unit.entry(entryOf.Public, _fcn_);

   if ((function.isTracing(classOf.Detail))) {
     if (obj == null) {
       function.print("Setting query for request <" + requestID + "> to null");
     }
     else {
       function.print("Setting query for request <" + requestID + "> to: " + obj.toString());
     }
   }

   query = obj;

   function.exit();

 }

  /**
   * Return the request user context
   * Returns null if none were previously set
   * @return the user context or null
   */
   public User getUser() {
     return userContext;
   }

   /**
    * Set the user context of interest to the client for this request.
    * @param obj the user context
    */
   public void setUser(User obj) {
     userContext = obj;
   }

  /**
   * Return the datastream orientation of the request implementation.
   * If true, then the backend implementation can satisfied queries in the forward
   * direction.
   * @return state of the object
   */
  public boolean hasDataForward() {
    return dataForward;
  }

  /**
   * Return the datastream orientation of the request implementation.
   * If true, then the backend implementation can satisfied queries in the backward
   * direction.
   * @return state of the object
   */
  public boolean hasDataBackward() {
    return dataBackward;
  }

  /**
   * Set the datastream orientation of the request implementation.
   * If true, then the backend implementation can satisfied queries in the forward
   * direction.
   * @param state direction of the data source
   */
  public void setDataForward(boolean state) {
    dataForward = state;
  }

  /**
   * Set the datastream orientation of the request implementation.
   * If true, then the backend implementation can satisfied queries in the backward
   * direction.
   * @param state direction of the data source
   */
  public void setDataBackward(boolean state) {
    dataBackward = state;
  }

  /**
   * Returns the canceled state for this instance.
   * @return state of the object
   */
  public boolean hasRequestBeenCanceled() {
    return requestCanceled;
    }

  /**
   * Return if the PBasedRequest cursor is valid.
   * @return cursor valid status; true if result cursor is valid else false
   */
  public boolean isCursorValid() {
    return cursorValid;
  }

  /**
   * Returns a flag indicating whether the cursor position is relative.
   *
   * @return true if relative cursor position is returned, else false
   */
  public boolean isCursorRelative() {
    return cursorRelative;
  }

  /**
   * Return the cursor position.
   * @return the cursor position
   */
  public int getCursorPosition() {
    return cursorPosition;
  }

  /**
   * Return the page in which the current cursor position belongs.
   * @return the current page number
    */
  public int getCurrentPage() {
    int size, page = 0, pos;
    // A pageSize of -1 falls back to the pull size.
    size = (pageSize == -1 ? getPullSize() : pageSize);
    // Position 0 is treated as row 1.
    if ((pos=getCursorPosition())==0) // if no position, treat like first element
      pos=1;
    // Pages here count from 0. With a size of 10, position 25 gives (25-1)/10 = 2, and positions 1
    // to 10 give 0. A size of 0 leaves page 0.
    if (size!=0)
      page = (pos-1)/size;
    // Past the last row, with a known total, the result is the page count, one past the last
    // 0-based page. For example, 25 rows, size 10 and position 30 give 3.
    if (pos-1 >= totalResultRows && totalResultRows != -1)
        page = getTotalPages();
    return page;
  }

  /**
   * Set the cursor position; negative values are set to 0.
   * @param pos the cursor position
    */
  public void setCursorPosition(int pos) {
    if (pos>=0)
      cursorPosition = pos;
    else
     cursorPosition = 0;
  }

  /**
   * Return the number of aviable pages.
   * @return the number of available pages
   */
  public int getTotalPages() {
    int length, mod;
    // -1 marks an unknown total and is passed on as is.
    if (totalResultRows==-1)
      return -1;
    // This is ceiling division. 25 rows with size 10 is 2 remainder 5, so 3 pages; 20 rows gives
    // 2. Unlike getCurrentPage, this does not guard against a size of 0.
    if (pageSize==-1){
      length = getPullSize();
      mod = totalResultRows%length;
      length = totalResultRows/length;
      if (mod>0)
        length++;
    } else {
      mod = totalResultRows%pageSize;
      length = totalResultRows/pageSize;
      if (mod>0)
        length++;
    }
    return length;
  }

  public void setTotalResultRows(int length) {
    totalResultRows = length;
  }


  public int getTotalResultRows() {
    return totalResultRows;
  }

  /**
   * Indicate if there is more data available.
   * @param state true if more data is available
   */
  public void setMoreDataAvailable(boolean state) {
    moreDataAvailable = state;
  }


  /**
   * Indicate if there is more data available.
   * @return true if more data is available
   */
  public boolean isMoreDataAvailable() {
    return moreDataAvailable;
  }

  /**
   * Return the size of pull requests to be generated by the backend.
   * The maxiumum number of rows desired in each pull executed from the
   * backend. If unspecified then the system property is used.  If both are
   * null then the number 100 is used.
   * @return the desired number of rows to pull.
   */
  public int getPullSize() {
    // The per-request setting wins, then the global cnp.databus.pageSize, then 100. The global
    // value is read on every call, and a non-numeric value throws NumberFormatException.
    Number pull = (Number) getProperty("-2508");
    if  (pull==null) {
        // User did not override value via cnp.databus.pageSize
        String size = CNPGlobalAppContext.getProperty
                                    ("cnp.databus.pageSize");
        if (size != null) {
            pull = new Integer(size);
        }
    }
    if  (pull==null) {
        pull = new Integer(100);
    }
    return pull.intValue();
  }

  /**
   * Set the number of rows to pull from the backend.
   * The value -1 removes the setting.
   * @param size the desired number of rows to pull.
   */
  public void setPullSize(int size) {
    // Only -1 removes the setting; 0 and other negatives are stored as given.
    if (size==-1)
      removeProperty("-2508");
    else
      putProperty("-2508",new Integer(size));
  }

  /**
   * Indicate the desired result end-user page length.
   * The value -1 means the pull size is used.
   * @param size the desired page length.
   */
  public void setPageSize(int size) {
    pageSize = size;
  }

  /**
   * Adjust the cursor position a relative number of rows specified.
   */
  public void bumpCursorPosition(int rows){
    cursorPosition+=rows;
    // Clamped at 0 below; there is no upper bound.
    if (cursorPosition<0)
      cursorPosition=0;
  }

  /**
   * Set the cursor direction.
   * @param direction for the cursor to travel
   */
  public void setCursorDirection(int direction) {
    // Compares with the previous direction, so a second call with the same value clears
    // directionChanged.
    if (cursorDirection==direction)
      directionChanged=false;
    else
      directionChanged=true;
    cursorDirection=direction;
  }

  /**
   * Get the cursor travel direction.
   * @return direction the direction of presentation
   */
  public int getCursorDirection() {
    return cursorDirection;
  }

  /**
   * Returns the primed state of the result
   * @return true if result is primed
   */
  public boolean isResultPrimed() {
    return resultPrimed;
  }

  /**
   * Sets the primed state of the Result
   * @param state state of the resultPrimed
   */
  public void setResultPrimed(boolean state) {
    resultPrimed = state;
  }

  /**
   * Returns the admin mode flag.
   * @return state of the admin mode flag
   */
  public boolean isAdminMode() {
    return adminMode;
  }

  /**
   * Sets the admin state of the object
   * @param state of the admin mode
   */
  public void setAdminMode(boolean state) {
    adminMode = state;
  }

  /**
   * Indicates that the last call to setCursorDirection changed the direction.
    * @return if direction changed returns true else false
   */
 public boolean hasDirectionChanged()
 {
  return directionChanged;
 }

  /**
   * Sets the validity, relativity, position and direction of the cursor.
   */
  public void setCursor(boolean valid,boolean relative,int pos,int direction){
    cursorValid = valid;
    cursorRelative = relative;
    // Unlike setCursorPosition, a negative pos leaves the position unchanged rather than setting
    // it to 0.
    if (pos>=0)
      cursorPosition = pos;
    // Goes through setCursorDirection so that directionChanged is recomputed.
    setCursorDirection(direction);
  }

  /**
   * Positions the cursor on the first row of the given page.
   */
  public void setCursorToPage(int page){
    int size, position;
    size = (pageSize == -1 ? getPullSize() : pageSize);
    // Pages here count from 1, and 1 or less means row 1. With size 10, page 3 gives position 21,
    // and getCurrentPage then returns 2. So setCursorToPage(getCurrentPage()+1) goes back to the
    // first row of the current page.
    position = (page>1?page-1:0)*size + 1;
    // Marks the cursor valid and absolute and keeps the current direction.
    setCursor(true,false,position,cursorDirection);
  }

  /**
   * Return the RequestExemplar that created this Request.
   */
  public RequestExemplar getRequestExemplar() {
    return creator;
  }

  /**
   * Return the RequestGroup of which this Request is a member.
   */
  public RequestGroup  getRequestGroup() {
    return requestGroup;
  }

  /** Releases the resources of this request and removes it from its
   *  RequestGroup.
   */
   public void cleanup() {

    final String _fcn_ = "cleanup()";
    Function function = unit.entry(entryOf.Public, _fcn_);

    // Skip if already cleaned up
    if (creator == null && result == null && query == null) {
      function.exit();
      return;
    }

    if ((function.isTracing(classOf.Detail)))
      function.print("Request <" + requestID + "> is being logically destructed");

    // The creator is not notified for a canceled request
    if (creator != null && requestCanceled != true) {
        try { creator.requestDestroyed(this); }
        catch (RequestException e) {
          if ((function.isTracing(classOf.Error))) {
            function.print("EXCEPTION: Creator unable to respond to requestDestroyed: " + e.toString());
            function.print(e,true);
          }
        }
      }

    // Leaving the group happens for canceled requests too.
    if (requestGroup != null) {
        requestGroup.removeRequest(this);
      }

    // Help gc recycle request related references
    creator = null;
    requestGroup = null;
    result = null;
    operationObserver = null;
    operationStatus = null;
    requestException = null;
    query = null;
    moreDataAvailable = false;
    // Nothing here reads isDestroyed. After cleanup, execute does nothing only because creator is
    // now null.
    isDestroyed = true;
    function.exit();

  } //  cleanup()

  /**
   * Called by the garbage collector on an object when garbage
   * collection determines that there are no more references
   * to the object.
   */
  public void finalize() {

    final String _fcn_ = "finalize";
    Function function = unit.entry(entryOf.Restricted, _fcn_);
    // The early return in cleanup makes this do nothing for a request that was already cleaned up.
    cleanup();
    function.exit();

  } // finalize()

  /**
   * Determines whether specified object is "equal to" this object.
   * @param obj an object
   * @return state of the similarity
   */
  public boolean equals(Object obj) {

    final String _fcn_ = "equals(Object)";
    Function function = unit.entry(entryOf.Restricted, _fcn_);

    boolean result = false;

    // isSimilar has already checked that obj is a PBasedRequest, so the cast cannot fail.
    if (isSimilar(obj)) {
      PBasedRequest parm = (PBasedRequest) obj;
      PBased prc = (PBased) getProperty(CONSTRAINTS);
      PBased prc2 = (PBased)parm.getProperty(CONSTRAINTS);

      // Request is equivalent if constraints are equivalent
      if (prc != null) {
          if (prc2 != null) {
            // Constraint sets match only with the same count and a positive result from a
            // PBasedMatchPredicate built from this request's constraints. An empty set and no set
            // are not equal.
            if (prc.propertyCount() == prc2.propertyCount()) {
              // Two empty sets count as equal without running the predicate.
              if (prc.propertyCount() > 0) {
                PBasedMatchPredicate pbmp = new PBasedMatchPredicate(prc);
                result = pbmp.execute(prc2);
              } else {
                result = true;
              }
            } else { // different number of constraints
              result = false;
              }
          } else { // prc2 null
            result = false;
            }
      } else { // prc null
          if (prc2 != null) {
            result = false;
          } else {
            result = true;
          }
        }
    }
    return function.exitFunction(result);

  } // equals()

  /**
   * <p>Determines whether specified object is "similar to" this object:
   * a PBasedRequest with equal type, operation, object type, object id
   * and pull size.
   * @param obj an object
   * @return true if similar
   */
  public boolean isSimilar(Object obj) {

    final String _fcn_ = "isSimilar(Object)";
    Function function = unit.entry(entryOf.Restricted, _fcn_);

    boolean result = false;

    if (this == obj) {

     // Trivially they are equivalent
      result = true;
    } else {

      // Check the identifiers
      if (obj instanceof PBasedRequest) {
        // The other request's four identifying values must be non-null, since equals is called on
        // each of them.
        PBasedRequest pbr = (PBasedRequest) obj;

        // First check the pbased values
        result = (pbr.getProperty("-2001").equals(this.getProperty("-2001")) &&
                  pbr.getProperty("-2030").equals(this.getProperty("-2030")) &&
                  pbr.getProperty("-2002").equals(this.getProperty("-2002")) &&
                  pbr.getProperty("-2003").equals(this.getProperty("-2003")));
        if (result) {
          // Then check the pull sizes
          Object rpull = pbr.getProperty("-2508");
          Object pull = this.getProperty("-2508");
          // The raw per-request pull size is compared, not getPullSize. Two requests with no
          // setting match, but one set to 100 and one unset do not, even though both pull 100.
          if (rpull != null && pull != null) {
        	  result = rpull.equals(pull);
          } else {
            result = (rpull == null && pull == null);
          }
        }
      }
    }
    return function.exitFunction(result);

  } // isSimilar()

  /**
   * <p>Return a shallow copy of this instance.
   * @return the shallow copy of this Object, or null if the copy failed.
   */
  public Object cloneShallow ()
      throws CloneNotSupportedException {

    PBasedRequest requestOut = null;
    try {
      // Any exception is swallowed and null is returned instead; CloneNotSupportedException never
      // leaves this method.
      requestOut = new PBasedRequest(this,false);
    }
    catch (Exception e) {}
    return requestOut;

  } // cloneShallow()

  /**
   * <p>Return a deep copy of this instance.
   * @return the deep copy of this Object, or null if the copy failed.
   */
  public Object cloneDeep() throws CloneNotSupportedException {
         PBasedRequest requestOut = null;
         try {
           // As in cloneShallow, a failure gives null, not an exception.
           requestOut = new PBasedRequest(this,true);
         } catch (Exception e) {
           requestOut = null;
         }

         return requestOut;

     } // cloneDeep()

     /**
       * Copies the data from one PBasedRequest into this PBasedRequest.
       *    @param mpb PBasedRequest instance to be copied
       *    @param deep PBasedRequest deep copy flag
       */
   public void copy (PBasedRequest mpb, boolean deep) {

     final String _fcn_ = "copy(PBasedRequest,boolean)";
     Function function = unit.entry(entryOf.Restricted, _fcn_);

     // A null source gives IllegalArgumentException here, not the NullPointerException the
     // constructors use.
     if (mpb == null) {
       throw new IllegalArgumentException();
     }

     // Copy the PBased content
     super.copy(mpb,deep);

     // Copy the PBasedRequest specific content
     this.copyShallowState(mpb);

     // Check validity of result
     if (mpb.result != null) {
         if (deep == true) {
             this.result = ObjectCloneHelper.cloneDeep(mpb.result);
         } else {
             this.result = ObjectCloneHelper.cloneShallow(mpb.result);
         }
         // ObjectCloneHelper reports a failed clone by returning null. The copy then stops with
         // FailedOperationException, with the base properties and the shallow state already
         // copied.
         if (this.result == null) {
             if ((function.isTracing(classOf.Error))) {
                 function.print("ERROR: Copy of result unsuccessful, clone"+(deep==true?"Deep()":"Shallow()")+" failed");
                 function.print("ERROR: PBasedRequest being cloned: " + mpb.toString());
             }
             throw new FailedOperationException();
         }
     }

     // Query is placed as is but does require registration with creator
     if (mpb.query != null) {
         // The query object is shared, never cloned, whatever the deep flag says.
         this.query = mpb.query;
         // Order matters here: copyShallowState has already set this.creator, so the source's
         // creator is the one told that this copy now shares the query.
         if (this.creator != null) {
              this.creator.requestCopied(this);
           }
       }

     function.exit();

   } // copy(mpb,deep)

   /**
    * Copies the data from one PBasedRequest into this PBasedRequest.
    * @param mpb source is the PBasedRequest instance to be copied
    * @param request_filter a filter of request fields to be included in the copy
    * @param deep selects a deep copy if true
    */
   public void copy (PBasedRequest mpb, Sequence request_filter, boolean deep) {

     final String _fcn_ = "copy(PBasedRequest,Sequence,boolean)";
     Function function = unit.entry(entryOf.Restricted, _fcn_);

     if (mpb == null) {
       throw new IllegalArgumentException("source argument is null");
     }

     // Copy the PBased content
     super.copy(mpb,deep);

     // Copy the PBasedRequest specific content
     this.copyShallowState(mpb);

     // With a null or empty filter only the base properties and the shallow state are copied;
     // query and result stay unset and the creator is not told of any copied query.
     if (request_filter != null && request_filter.size() > 0) {
       
       Enumeration items = request_filter.elements();
     
       while (items.hasMoreElements()) {
       
          Object obj = items.nextElement();
         
          if (obj instanceof Pair) {
          
            Pair pobj = (Pair) obj;
          
            String name = (String) pobj.first;
            // Each filter entry is a Pair of a field name and a Boolean. The Boolean, not the deep
            // argument, chooses deep or shallow cloning for that one field; for example the entry
            // (RESULT, TRUE) deep-clones the result even when deep is false.
            boolean len = ((Boolean)pobj.second).booleanValue();
            if (name.equals(QUERY)) {
              if (mpb.query != null) {
                this.query = mpb.query;
                if (creator != null) { creator.requestCopied(this); }
              }
            } else if (name.equals(RESULT)) {
                // Check validity of result
                if (mpb.result != null) {
                  if (len == true) {
                    this.result = ObjectCloneHelper.cloneDeep(mpb.result);
                  } else {
                    this.result = ObjectCloneHelper.cloneShallow(mpb.result);
                  }
                  if (this.result == null) {
                    if ((function.isTracing(classOf.Error))) {
                      function.print("ERROR: Copy of result unsuccessful, clone"+(deep==true?"Deep()":"Shallow()")+" failed");
                      function.print("ERROR: PBasedRequest being cloned: " + mpb.toString());
                    }
                    throw new FailedOperationException();
                  }
                }
              } else if (name.equals(CONSTRAINTS)) {
                  if (mpb.containsProperty(CONSTRAINTS)) {
                    // Stores a fresh clone under this name, deep or shallow as the entry's Boolean
                    // says, in place of whatever the base copy left there.
                    copyProperty(mpb,CONSTRAINTS,len);
                  }
              } else if (name.equals(REQUEST_PARMS)) {
                  if (mpb.containsProperty(REQUEST_PARMS)) {
                    copyProperty(mpb,REQUEST_PARMS,len);
                  }
            } else {
              // Unknown names are skipped and the copy goes on with the next entry.
              if ((function.isTracing(classOf.Detail))) {
                function.print("Warning: filter sequence contains unknown field or property identifier");
                function.print("Warning: identifier found: " + name);
              }
            }
          } else {
            // Invalid entries are only rejected when error tracing is on
            if ((function.isTracing(classOf.Error))) {
              function.print("ERROR: filter sequence contains invalid type");
              function.print("ERROR: type expected <Pair>; type found <"+obj.getClass().getName()+">");
              throw new IllegalArgumentException("filter sequence contains invalid type: "+obj.getClass().getName());
            }
          }
      }
     }

     function.exit();

   } // copy(PBasedRequest,Sequence)

   // Private methods

  /**
   * Initialize an instance.
   * @param creator the RequestExemplar instance
   * @param requestGroup the RequestGroup to add the request to
   */
  private void init(String requestType, int operationType,
                    String objectType, Object objectIdentity,
                    RequestExemplar creator, RequestGroup requestGroup) {

    final String _fcn_ = "init(String,int,String,Object,RequestExemplar,RequestGroup)";
    Function function = unit.entry(entryOf.Private, _fcn_);

    putProperty("-2001", requestType);
    putProperty("-2030", new Integer(operationType));
    putProperty("-2002", objectType);
    putProperty("-2003", objectIdentity);
    this.creator = creator;

    // Always add the request to the requestGroup that will
    // represent it

    requestGroup.addRequest
      (this);
    this.requestGroup = requestGroup;

    if ((function.isTracing(classOf.Detail))) {
      function.print("Request created: " + this.toString());
    }

    function.exit();

  } // init()

  /**
   * Copies the basic state data from one PBasedRequest into this PBasedRequest.
   * Those elements not copied are query, result and all other object references.
   *
   * @param mpb source is the PBasedRequest instance to be copied
   */
  private void copyShallowState (PBasedRequest mpb) {

    final String _fcn_ = "copyShallowState(PBasedRequest)";
    Function function = unit.entry(entryOf.Restricted, _fcn_);

    // Creator, user context and observer are shared by reference, so both requests report to the
    // same exemplar and observer. Not taken from the source: requestID, requestGroup,
    // directionChanged, adminMode, requestStatus, operationStatus and requestException.
    this.creator = mpb.creator;
    this.cursorValid = mpb.cursorValid;
    this.cursorRelative = mpb.cursorRelative;
    this.cursorPosition = mpb.cursorPosition;
    this.cursorDirection = mpb.cursorDirection;
    this.resultPrimed = mpb.resultPrimed;
    this.totalResultRows = mpb.totalResultRows;
    this.moreDataAvailable = mpb.moreDataAvailable;
    this.pageSize = mpb.pageSize;
    this.dataForward = mpb.dataForward;
    this.dataBackward = mpb.dataBackward;
    this.isDestroyed = mpb.isDestroyed;
    this.requestCanceled = mpb.requestCanceled;
    this.userContext = mpb.userContext;
    this.operationObserver = mpb.operationObserver;

    function.exit();

  } // copyShallowState()

  private void copyProperty(PBasedRequest mpb,String name, boolean deep)
  {
    final String _fcn_ = "copyProperty(PBasedRequest,String,boolean)";
    Function function = unit.entry(entryOf.Private, _fcn_);

    if (deep) {
        putProperty(name,ObjectCloneHelper.cloneDeep(mpb.getProperty(name)));
    } else {
        putProperty(name,ObjectCloneHelper.cloneShallow(mpb.getProperty(name)));
    }

    function.exit();

  } // copyProperty()

  /**
   * Return a string represention of this PBasedRequest
   * @return the string rep of this class
   */
   public String toString() {

    StringBuffer bp = new StringBuffer("\n PBasedRequest ID.: ");
    bp.append("<"+requestID+">");
    bp.append("\n Type.............: " + getRequestType());
    bp.append("\n Object Type......: " + getObjectType());
    bp.append("\n Object Id........: " + getObjectID());
    bp.append("\n Operation........: " + getOperation());
    bp.append("\n cursorValid......: " + cursorValid);
    bp.append("\n cursorPosition...: " + cursorPosition);
    // Any direction other than CURSOR_FORWARD, CURSOR_NEUTRAL included, prints as Backward.
    bp.append("\n cursorDirection..: " +
              (cursorDirection == CURSOR_FORWARD ? "Forward" : "Backward"));
    // Calls getPullSize, so the global setting is read even while printing.
    bp.append("\n Request pull size: " + getPullSize());
    bp.append("\n Total result rows: " + totalResultRows);
    bp.append("\n Page size........: " + pageSize);
    bp.append("\n isMoreDataAvailable: " +moreDataAvailable);
    bp.append("\n hasDataForward...: " + dataForward);
    bp.append("\n hasDataBackward..: " + dataBackward);
    bp.append("\n isCanceled.......: " + requestCanceled);
    bp.append("\n isDestroyed......: " + isDestroyed);

    Object rp = getProperty(REQUEST_PARMS);
    if (rp != null) {
        bp.append("\n request parms....: ");
        // Parameters that are not a Sequence are appended whole.
        if (rp instanceof Sequence) {
            Sequence parms = (Sequence) rp;
           Enumeration en = ((Sequence) parms).elements();
           while (en.hasMoreElements()) {
            bp.append("\n ..."+en.nextElement());
          }
        } else bp.append(rp);
      }

    rp = getProperty(CONSTRAINTS);
    if (rp != null) {
        bp.append("\n request constraints....: ");
        if (rp instanceof PropertySet) {
            PropertySet constraints = (PropertySet) rp;
            Enumeration en = constraints.propertyNames();
            while (en.hasMoreElements()) {
              String pname = (String) en.nextElement();
              Object pvalue = constraints.getValue(pname);
              bp.append("\n ...Property name: " + pname);
              bp.append("\n ......Property Object Class: " +pvalue.getClass().getName());
              bp.append("\n ......Property Object Value: " +pvalue);
            }
        } else bp.append(rp);
      }

    return bp.toString();

  } // toString()

  /**
   * RequestExemplar that created the request
   */
  private transient RequestExemplar creator;

  /**
   * Request canceled flag
   */
  private transient boolean requestCanceled = false;

  /**
   * Result of the request
   */
  private Object result;

  /**
   * Active query instance of the request
   */
  private Object query;

  /**
   * Cursor position validity true means that the cursor is known to be positioned
   * properly and can be used.
   */
  private transient boolean cursorValid;

  /**
   * Cursor position relativity flag
   */
  private transient boolean cursorRelative;

  /**
   * Cursor position, set by setCursor and the cursor position setters.
   */
  private transient int cursorPosition;

  /** Cursor direction */
  private transient int cursorDirection;

  /** Set when the last setCursorDirection call changed the direction */
  private transient boolean directionChanged;

  private transient boolean resultPrimed;

  /** Cursor page size */
  private transient int pageSize = -1;

  /** Request group to which the request is associated */
  private transient RequestGroup requestGroup;

  /** Object destruction flag */
  private transient boolean isDestroyed = false;

  /**
   * -1 means the total is unknown. The field starts at 0, not -1, so a new request reports 0
   * pages.
   */
  private transient int totalResultRows;

  /**
   * Set only through setMoreDataAvailable and copyShallowState; cleanup sets it false.
   */
  private transient boolean moreDataAvailable;

  /** Indicate the orientation to the cursor relative to the backend data source  */
  private transient boolean dataForward;


  /** Indicate the orientation to the cursor relative to the backend data source  */
  private transient boolean dataBackward;


  /**
   * User context for the request
   */
  private User userContext;

  /**
   * Operation observer instance
   */
  private transient OperationObserver operationObserver;

  /**
   * Operation status result
   */
  private transient Object operationStatus;

  /**
   * Request exception cause
   */
  private transient Exception requestException;

  /**
   * Request status
   */
  private transient PropertySet requestStatus;

  /**
    * Administration mode flag
    */
  private transient boolean adminMode = false;

  /** Static hooks for diagnostic message hooks */
  static Unit unit = new Unit("PBasedRequest", "candle.fw.model", "1.16.1.1");
  /**
   * Used only for tracing inside the background thread of execute(OperationObserver, int, PBased).
   */
  static Unit unit2 = new Unit("PBasedRequest.RequestThread", "candle.fw.model", "1.16.1.1");

  /** Serial version ID */
  private static final long serialVersionUID = 0x00040000L;

}
