package candle.fw.pres;
import candle.fw.FW_Utility;
import candle.fw.functions.FunctorMgr;
import candle.fw.model.FactoryBased;
import candle.fw.model.Link;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedList;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedSequence;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.fw.pres.adapters.SplitterAdapter;
import candle.fw.pres.adapters.TreeAdapter;
import candle.fw.util.AppContextBindable;
import candle.fw.util.CNPAppContext;
import candle.fw.util.NamedAttributeHelper;
import candle.fw.util.ObjectContainer;
import candle.fw.util.ParserErrorException;
import candle.fw.util.TEPParseEvaluator;
import candle.fw.util.Timed;
import candle.fw.util.parsers.ParserStack;
import candle.kjr.model.ExpressionPeer;
import candle.kjr.model.LinkSourcePeer;
import candle.kjr.model.WorkplacePeer;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Affinity;
import candle.kjr.util.SegmentedString;
import candle.kjr.util.Typed;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.UnaryPredicate;
import java.awt.Image;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;

/**
* This class represents a Workspace model
*/
public class Workspace extends PBasedModel implements
	FactoryBased,
	WorkspaceLayoutNotifier,
	ActionAdapterListener,
	PBasedModel.Listener,
	Timed,
	WorkplacePeer,
	LinkSourcePeer,
	ObjectContainer,
	AppContextBindable
{
	static Unit unit;
	static Unit unit2;
	private static Bundle bundle;
	private transient CNPAppContext appContext;
	private transient Navigator navigator;
	private static Bundle imageBundle;
	private transient PBasedSequence workspaces;
	private transient AdapterLayoutMgr layoutMgr;
	private PBased requestDef;
	private transient TreeAdapter nextTermTreeAdapter;


	/**
	* Internal expression model
	*/
	public class Expression implements ExpressionPeer
	{
		/**
		*	Expression constructor
		*/
		public Expression(Link link)
		{
			this.link=link;
			terms=new String("");
			currentTerm=0;
			isNewToken=true;
		}

		public JTree getNextTermTree()
		{
			JTree result=null;

			if(!isNewToken)
				return null;

			PropertyContextPool sourcePool=getModelContext();
			if(sourcePool!=null) {
				// Push the workspace context
				link.pushLinkContext(sourcePool, false);

				PBasedModel defaultTerms=null;
				int nextTokenCategory=0;
				if(priorToken!=null)
					nextTokenCategory=getNextTokenCategory(priorToken);

				PBasedTree tree=new PBasedTree();

				defaultTerms=new PBasedModel();
				defaultTerms.putProperty("-1020", "ContextPoolRoot");
				defaultTerms.putProperty("-1021", defaultTerms.getClass().getName());
				defaultTerms.putProperty("-1021A", "kfw.CtxPoolRoot");
				if(nextTokenCategory!=1) {
					// Suggest a value, a function, or an open grouping operator
					// First level is value groups
					PBasedModel valueGrp=new PBasedModel();
					valueGrp.putProperty("-1020", "Values");
					valueGrp.putProperty("-1021", valueGrp.getClass().getName());
					valueGrp.putProperty("-1021A", "kfw.ValGrp");
					tree.addEdge(defaultTerms, valueGrp, null, null, null, null);
					sourcePool.getProperties(tree, valueGrp, null, null);
					// Functions
					PBasedModel funcGrp=new PBasedModel();
					funcGrp.putProperty("-1020", "Functions");
					funcGrp.putProperty("-1021", funcGrp.getClass().getName());
					funcGrp.putProperty("-1021A", "kfw.FuncGrp");
					tree.addEdge(defaultTerms, funcGrp, null, null, null, null);
					getFunctions(tree, funcGrp, null);
					PBasedModel opGrp=new PBasedModel();
					opGrp.putProperty("-1020", "Operators");
					opGrp.putProperty("-1021", opGrp.getClass().getName());
					opGrp.putProperty("-1021A", "kfw.OpGrp");
					tree.addEdge(defaultTerms, opGrp, null, null, null, null);
					getOperators(tree, opGrp, null);
				} else {
					// Operators
					PBasedModel opGrp=new PBasedModel();
					opGrp.putProperty("-1020", "Operators");
					opGrp.putProperty("-1021", opGrp.getClass().getName());
					opGrp.putProperty("-1021A", "kfw.OpGrp");
					tree.addEdge(defaultTerms, opGrp, null, null, null, null);
					getOperators(tree, opGrp, null);
					// First level is value groups
					PBasedModel valueGrp=new PBasedModel();
					valueGrp.putProperty("-1020", "Values");
					valueGrp.putProperty("-1021", valueGrp.getClass().getName());
					valueGrp.putProperty("-1021A", "kfw.ValGrp");
					tree.addEdge(defaultTerms, valueGrp, null, null, null, null);
					sourcePool.getProperties(tree, valueGrp, null, null);
					// Functions
					PBasedModel funcGrp=new PBasedModel();
					funcGrp.putProperty("-1020", "Functions");
					funcGrp.putProperty("-1021", funcGrp.getClass().getName());
					funcGrp.putProperty("-1021A", "kfw.FuncGrp");
					tree.addEdge(defaultTerms, funcGrp, null, null, null, null);
					getFunctions(tree, funcGrp, null);
				}
				if(nextTermTreeAdapter==null) {
					nextTermTreeAdapter=TreeAdapter.make(Workspace.this.getAppContext());
					nextTermTreeAdapter.registerComponentListeners();
					nextTermTreeAdapter.setPopupEnabled(false);
				}
				nextTermTreeAdapter.setModel(tree);
				result=(JTree)nextTermTreeAdapter.getComponent();

				// This allows to pop the context that was pushed before
				link.popLinkContext(sourcePool);
			}

			return result;
		}

		// Returns 1 when the prior token closes an operand, so an operator is expected next
		private int getNextTokenCategory(ParserStack.Entry entry)
		{
			switch(entry.productionType)
			{
			case	1:
			case	4:
			case	6:
			case	7:
			case	9:
				return 1;
			case	11:
				if(entry.lexToken.image.equals(")")) {
					return 1;
				}
				return 0;
			}
			return 0;
		}

		private void getOperators(PBasedTree tree, PBased opGrp, BinaryPredicate predicate)
		{
			String[][] opList=new String[][]
			{
				// Data	Peer	Widget	Icon
				{"=", "KFWk025", "KFWf035", "KFWd034"},
				{";", "KFWk026", "KFWf036", "KFWd035"},
				{"?:", "KFWk001", "KFWf011", "KFWd010"},
				{"+", "KFWk002", "KFWf012", "KFWd011"},
				{"-", "KFWk003", "KFWf013", "KFWd012"},
				{"*", "KFWk004", "KFWf014", "KFWd013"},
				{"/", "KFWk005", "KFWf015", "KFWd014"},
				{"()", "KFWk006", "KFWf016", "KFWd015"},
				{",", "KFWk007", "KFWf017", "KFWd016"},
				{"%", "KFWk008", "KFWf018", "KFWd017"},
				{"**", "KFWk009", "KFWf019", "KFWd018"},
				{">>", "KFWk010", "KFWf020", "KFWd019"},
				{"<<", "KFWk011", "KFWf021", "KFWd020"},
				{"^", "KFWk012", "KFWf022", "KFWd021"},
				{"|", "KFWk013", "KFWf023", "KFWd022"},
				{"&", "KFWk014", "KFWf024", "KFWd023"},
				{"NOT", "KFWk015", "KFWf025", "KFWd024"},
				{"IN", "KFWk016", "KFWf026", "KFWd025"},
				{"&&", "KFWk017", "KFWf027", "KFWd026"},
				{"||", "KFWk018", "KFWf028", "KFWd027"},
				{"<", "KFWk019", "KFWf029", "KFWd028"},
				{">", "KFWk020", "KFWf030", "KFWd029"},
				{"==", "KFWk021", "KFWf031", "KFWd030"},
				{">=", "KFWk022", "KFWf032", "KFWd031"},
				{"<=", "KFWk023", "KFWf033", "KFWd032"},
				{"!=", "KFWk024", "KFWf034", "KFWd033"},
			};

			for(int i=0;i<opList.length;i++) {
				PBasedModel opDesc=new PBasedModel();
				opDesc.putProperty("-1020", opList[i][0]);
				opDesc.putProperty("-17511", bundle.getString(opList[i][1], false));
				opDesc.putProperty("-1022", bundle.getString(opList[i][2]));
				opDesc.putProperty("-3000", imageBundle.getImage(opList[i][3]));
				opDesc.putProperty("-1021", opDesc.getClass().getName());
				opDesc.putProperty("-1021A", "kfw.OpDesc");
				tree.addEdge(opGrp, opDesc, null, predicate, null, null);
			}
		}

		private void getFunctions(PBasedTree tree, PBased funcGrp, BinaryPredicate predicate)
		{
			// Get the list of functors
			Enumeration i=FunctorMgr.getManager().getFunctors().elements();
			while(i.hasMoreElements()) {
				PBased functor=(PBased)i.nextElement();
				String text=(String)functor.getProperty("-17511");
				if(text!=null) {
					PBasedModel funcDesc=new PBasedModel();
					ResourceGroup signatureGroup=new ResourceGroup((String)functor.getProperty("-1022"));
					funcDesc.putProperty("-1020", functor.getProperty("-1020"));
					funcDesc.putProperty("-1022", signatureGroup.getText("_S"));
					funcDesc.putProperty("-3000", imageBundle.getImage((String)functor.getProperty("-3000")));
					funcDesc.putProperty("-17511", bundle.getString(text));
					funcDesc.putProperty("-1021", funcDesc.getClass().getName());
					funcDesc.putProperty("-1021A", "kfw.FuncDesc");
					tree.addEdge(funcGrp, funcDesc, null, predicate, null, null);
				}
			}
		}

		public void freeNextTermTree()
		{
			Function f=unit.entry(entryOf.Public, "freeNextTermTree()");
			if(nextTermTreeAdapter!=null) {
				nextTermTreeAdapter.cleanup();
				nextTermTreeAdapter=null;
			}
			f.exit();
		}

		public void selectTermAt(int position)
		{
			currentTerm=position;
			if(terms==null)
				return;

			try {
				ParserStack stack=TEPParseEvaluator.ParseFilterExpression(FW_Utility.removeControlCharacters(terms));
				Array tree=new Array();
				while(stack.size()>0) {
					tree.add(stack.pop());
				}

				// Find out where we are in the expression (which branch of the tree)
				int oldTokenLocation=-1;
				if(currentToken!=null)
					oldTokenLocation=currentToken.lexToken.beginColumn;
				ParserStack.Entry newToken=null;

				int tokenCount=0;
				Enumeration enum1=tree.elements();
				while(enum1.hasMoreElements()) {
					newToken=(ParserStack.Entry)enum1.nextElement();
					if(newToken.lexToken.endColumn>currentTerm)
						break;
					tokenCount++;
				}
				currentToken=newToken;
				if(tokenCount==0)
					priorToken=null;
				else
					priorToken=(ParserStack.Entry)tree.at(tokenCount-1);
				if(currentToken!=null)
					isNewToken=(currentToken.lexToken.beginColumn!=oldTokenLocation);
				else
					isNewToken=false;
			} catch(Exception e) {
				ParserErrorException pe=new ParserErrorException(e.getMessage());
			}
		}

		public Pair insertTerm(Object newTerm)
		{
			Pair result=null;
			String term=null;
			if(newTerm instanceof PBased) {
				Object classType=((PBased)newTerm).getProperty("-1021A");
				if(classType!=null) {
					if(classType.equals("kfw.OpDesc")) {
						term=(String)((PBased)newTerm).getProperty("-17511");
					} else if(classType.equals("kfw.FuncDesc")) {
						term=(String)((PBased)newTerm).getProperty("-17511");
					} else {
						String nodeName=(String)((PBased)newTerm).getProperty("-1020");
						term="$"+nodeName+"$";
					}
				}
			} else if(newTerm!=null) {
				// Force a cast on String type
				term=newTerm.toString();
			}
			// Insert the term at the current position
			if(term!=null) {
				if(currentTerm<terms.length())
					terms=terms.substring(0, currentTerm)+term+terms.substring(currentTerm);
				else
					terms=terms+term;
				currentTerm+=term.length();
			}

			// Return the icon and text of typed terms
			if(newTerm instanceof Typed) {
				result=new Pair();
				result.first=new ImageIcon((Image)ObjectTypeMgr.getProperty((Typed)newTerm, "-3000"));
				result.second=(String)ObjectTypeMgr.getProperty((Typed)newTerm, "-1022");
			}

			return result;
		}

		public void setFromInternalString(String textString)
		{
			terms=textString;
		}

		/**
		* Sets from external representation string
		*/
		public void setFromExternalString(String expression)
		{
			terms=expression;
		}

		public String toInternalString()
		{
			return terms.toString();
		}

		/**
		* Returns the external representation string
		*/
		public Pair toExternalString()
		{
			return new Pair(terms.toString(), new Integer(currentTerm));
		}

		public Object evaluate() throws ParseException
		{
			// Evaluate the expression and return the result
			Object res=null;
			PropertyContextPool sourcePool=getModelContext();

			if(sourcePool!=null) {
				// Push the workspace context
				link.pushLinkSourceContext(sourcePool);
				try {
					res=sourcePool.evaluate(terms.toString());
				} catch(ParseException pe) {
					throw pe;
				} finally {
					// This allows to pop the context that was pushed before
					link.popLinkContext(sourcePool);
				}

				return res;
			}
			return null;
		}

		private transient Link link;
		private transient String terms;
		private transient int currentTerm;
		private transient boolean isNewToken;
		private transient ParserStack.Entry currentToken, priorToken;
	}


	  /**
	  * Get properties of the workspaces
	  */
	public PBased getProperties(PBased pBased, PBasedTree tree, Object root, BinaryPredicate edgePredicate, UnaryPredicate nodePredicate)
	{
		Function f=unit2.entry(entryOf.Public, "getProperties");

		if (pBased instanceof PBased)
		{
			PropertyContextPool rootCtxPool = null;
			Navigator navigator = null;

			if (appContext == null)
			{
				if (f.isTracing(classOf.Error))
					f.print("Workspace.Proxy not bound to CNPAppContext");
			}
			else
			{
				navigator = CNPClientMgr.getNavigator(appContext);
				if (navigator == null)
				{
					if (f.isTracing(classOf.Error))
						f.print("Navigator not found via CNPAppContext for CNP Applet " + appContext.getAppletID());

				}
				else
				{
					rootCtxPool = navigator.getPropertyPool();
				}
			}



			// Retrieve our workspaces
			PropertySet properties=new PropertySet();
			Affinity a=new Affinity();
			a.setAllVersions();
			a.setAllFeatures();
			properties.putProperty("-2083", a.toString());
			PBased model=loadWorkspace(pBased, null, 0, properties, false);

			PBasedSequence l=(PBasedSequence)model.getProperty("-13010");
			if(l!=null) {
				// Get the properties of each workspace
				Enumeration i=l.elements();
				while(i.hasMoreElements()) {
					Object node=i.nextElement();
					if(node instanceof MutablePBased) {
						if (rootCtxPool != null)
						{
							((MutablePBased)node).putProperty("kfw.CtxPoolRoot", rootCtxPool);
						}

						Object wsRoot=ObjectTypeMgr.getProperties(tree, root, (Typed)node, edgePredicate, nodePredicate);

						Object children=((MutablePBased)node).getProperty("-1026");
						if(children!=null) {
							Enumeration j=((PBasedList)children).elements();
							while(j.hasMoreElements()) {
								MutablePBased node2=(MutablePBased)j.nextElement();
								Object remoteObject;
								if(node2 instanceof PropertySet) {
									remoteObject=node2.getProperty("-1029");
									if(remoteObject instanceof PBasedModel) {
										Object o=((PBasedModel)remoteObject).getProperty("-4205");
										if(o instanceof String) {
											((PBasedModel)remoteObject).putProperty("-4205", NamedAttributeHelper.resolveText((String)o));
										}
									}
									Object o=node2.getProperty("-1022");
									if(o instanceof String) {
										node2.putProperty("-1022", NamedAttributeHelper.resolveText((String)o));
									}
								}
								Object oid2=node2.getProperty("-1020");
								SegmentedString ss=new SegmentedString();
								ss.pushBack("-13021");
								ss.pushBack(oid2.toString());
								node2.putProperty("-1020A", ss);
								ObjectTypeMgr.getProperties(tree, wsRoot, (Typed)node2, edgePredicate, nodePredicate);
							}
						}
					}
				}
				l.clear();
			}
			l=null;
		}

		return (PBased)f.exitFunction(root);
	}

	/**
	* Checks whether a thumbnail for this workspace (workspace node) has been
	* previously created and stored.
	* This operation is a request to the workspace gallery
	*/
	private boolean isThumbNailFound()
	{
		Function f=unit.entry(entryOf.Private, "isThumbNailFound");
		boolean thumbNailFound=false;

		if((workspaces==null) || (requestDef==null)) {
			return f.exitFunction(thumbNailFound);
		}
		String nodeType=(String)workspaces.getProperty("-1021");
		String nodeOid=(String)requestDef.getProperty("-1020");
		try {
			PBasedRequest request=RequestFactory.makeRequest("WSGALLERYITEM", 0, nodeType, nodeOid);
			// Execute the request
			request.execute();

			Object result=((PBasedRequest)request).getResult();
			if(result!=null) {
				thumbNailFound=!((ThumbNail)result).isDefaultThumb();
				if(f.isTracing(classOf.Detail)) {
					f.print("Thumbnail found for this workspace: type: "+nodeType+" id: "+nodeOid+" hasThumb: "+thumbNailFound);
				}
			} else {
				if(f.isTracing(classOf.Detail)) {
					f.print("no Thumbnail was found for this workspace: type: "+nodeType+" id: "+nodeOid);
				}
			}
		} catch(Exception e) {
			if(f.isTracing(classOf.Error)) {
				f.print("Exception occurred loading Thumbnail: type: "+nodeType+" id: "+nodeOid);
				f.print(e, true);
			}
		}

		return f.exitFunction(thumbNailFound);
	}

	/**
	* Sends a thumbnail of this workspace to the server
	* This operation is a request to the workspace gallery
	*/
	private void saveThumbNail()
	{
		Function f=unit.entry(entryOf.Public, "saveThumbNail()");
		try {
			if((layoutMgr==null) || (layoutMgr.getGraph()==null)) {
				f.exit();
				return;
			}

			JComponent component=(JComponent)((SplitterAdapter)layoutMgr.getGraph().getRootNode()).getComponent();
			ThumbNail thumbNail=new ThumbNail(component, getProperties());
			// Keep the 'first run' flag unless the user is in admin mode
			User user=UserManager.getCurrentUser();
			boolean isAdminOwner=user.isPermitted("KFW/WORKSPACE/*/ADMINMODE");
			if(this.containsProperty("-1014") && !isAdminOwner) {
				thumbNail.putProperty("-1014", Boolean.TRUE);
			}

			// Copy requested def first then send
			Object oid=requestDef.getProperty("-1020");
			thumbNail.putProperty("-1020", oid);
			thumbNail.putProperty("-1041", user.getUserId());
			thumbNail.putProperty("-1040", (new Date()).getTime());

			// Now send
			updateWorkspaceGallery(thumbNail, false);
		} catch(ClassCastException cce) {
		} catch(Exception e) {
			if(f.isTracing(classOf.Error)) {
				f.print("Exception saving ThumbNail:");
				f.print(e, true);
			}
		}

		f.exit();
	}

	/**
	* List entry wrapping a model, shown by its resolved description
	*/
	public class ListElement
	{
		public ListElement(PBased value)
		{
			this.value=value;
		}

		@Override
		public String toString()
		{
			Object text=value.getProperty("-1022");
			if(text instanceof String)
				return NamedAttributeHelper.resolveText((String)text);
			return (String)value.getProperty("-1022");
		}

		public PBased getValue()
		{
			return value;
		}

		private transient PBased value;
	}
}
