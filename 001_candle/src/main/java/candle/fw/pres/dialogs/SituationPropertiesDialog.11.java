package candle.fw.pres.dialogs;
import candle.fw.FW_Utility;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTree;
import candle.fw.model.PropertySet;
import candle.fw.pres.ActionAdapter;
import candle.fw.pres.CollapseExpandEventListener;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.Workspace;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.pres.adapters.PanelAdapter;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.kjr.help.HelpManager;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Unit;
import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.predicates.LessCollator;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SituationPropertiesDialog extends BasePropertiesDialog implements CollapseExpandEventListener, PBasedModel.Listener,
        WindowListener {

    private static ResourceGroup sitResGroup = null;
    static Unit unit;
    static {
        unit = new Unit("SituationPropertiesDialog", "candle.fw.pres.dialogs",
                "1.255.2.3");
        sitResGroup = new ResourceGroup("SITUATION");   
        Workspace.SwitchThrottler.setSwitchDelay(500);
    }

    public final static Integer INT_ZERO = 0;
    static final private Bundle bundle = KfwBundle.getBundle();
    static private Affinity GLOBAL_AFF = null;
    static private String GLOBAL_AFF_STR = null;
    static private Affinity CMS_AFF = null;
    static private String CMS_AFF_STR = null;

    private final static String SituationNode = bundle.getString("SIT_S_TEXT");
    static private boolean noSelectOnNew = false;
    static final private String[] OPTION_BTNS = new String[] 
    {
        bundle.getString("YES"),
        bundle.getString("NO")
    };
    static final private String[] MULT_OPTION_BTNS = new String[]
    {
        bundle.getString("YES"),
        bundle.getString("NO"),
        bundle.getString("YESTOALL"),
        bundle.getString("NOTOALL")
    };
    static final private ResourceBundle msgBundle = ResourceBundle.getBundle(
        "candle.fw.resources.KfwMessageBundle");
    static final private Bundle imageBundle = KfwImageBundle.getBundle();
    static private int instanceCount = 0;
    static private Array toolAdapters = null;


    public interface Action
    {
        public static final int SHOWSIT = 8000;
        public static final int CREATESIT = 8001;
        public static final int CREATEANOTHER = 8002;
        public static final int DELETESIT = 8003;
    }

    private boolean applySuccessful = true;
    private boolean populatingTree = false;
    private Array attributes;
    private String attributeGroup;
    private java.lang.String statusLineMessage;
    private PBasedModel rootModel;
    private PBasedModel nodeModel;
    private PBasedModel appNodeModel;
    private int appNodeCount = 0;
    private PropertySet originalData = null;
    private Array attributeSet = null;
    private PBasedTree navigationTree;
    private Workspace workspace;
    private EditAdapter editAdapter;
    private PanelAdapter editHelper;
    private boolean    adapterSet;
    private PBasedModel modelSelected;
    private PBasedModel lastModelSelected;
    private PBased actionTarget = null;
    private Component adapterComp;
    private ActionAdapter newSit = null;
    private ActionAdapter showSit = null;
    private ActionAdapter anotherSit = null;
    private ActionAdapter deleteSit = null;
    private Boolean savedEditableProperty;

    private boolean bypassFeedback = false;
    private boolean createNew = false;
    private boolean deleteAction = false;
    private boolean cleanupDone = false;

    private PBasedTree singleTree = null;

    private Array appMap = null;

    private java.awt.Color statusFG = null;
    private java.awt.Color statusBG = null;
    private JLabel overrideStatus = null;
    private PBasedModel initialSelection = null;
    private PBasedModel initialSitModel = null;
    private PBasedModel updatedSitModel = null;
    private JTextField situationIDStatus = null;
    private PBased firstAppNode = null;
    private LessCollator ignoreCase = new LessCollator(FW_Utility.makeIgnoreCaseCollator());
    static private BrowserAdapter attrDesc = null;

    class SituationFilterDialog extends JDialog
	implements ActionListener, WindowListener
    {
	SituationFilterDialog(Dialog parent, 
			      JComponent comp, 
			      String name, 
			      boolean show, 
			      boolean eligible,
			      boolean includeApp)
	{
	    super(parent, true);

	    nodeName = name;

	    ////////////////////////////////////////////////////////////////

	    setTitle( ResString.getString("SITFILTDLG") );
	    setResizable(false);
            SituationPropertiesDialog.this.getWindow().addWindowListener (this);
	    
	    JPanel filtPanel = new JPanel(new GridBagLayout());

	    panelText = new JLabel( ResString.getString("SITFILTTXT") );
	    
	    assocObjCB = new JCheckBox( ResString.getString("SITFILTOBJ") );
	    assocObjCB.addActionListener(this);

	    eligibleToAssocCB = new JCheckBox( ResString.getString("SITFILTELI") );
	    eligibleToAssocCB.addActionListener(this);

	    assocAppCB = new JCheckBox( ResString.getString("SITFILTAPP") );
	    assocAppCB.addActionListener(this);

	    ////////////////////////////////////////////////////////////////

	    ok = new JButton( new String( ResString.getString("OK") ));
	    ok.addActionListener(this);
	    
	    cancel = new JButton( new String( ResString.getString("CANCEL") ));
	    cancel.addActionListener(this);
	    
	    help = new JButton( new String( ResString.getString("HELP") ));
	    help.addActionListener(this);

	    JPanel buttonHolder = new JPanel();
	    buttonHolder.setLayout(new BoxLayout(buttonHolder,
				 BoxLayout.X_AXIS));
	    buttonHolder.add(ok);
	    buttonHolder.add(Box.createHorizontalStrut(5));
	    buttonHolder.add(cancel);
	    buttonHolder.add(Box.createHorizontalStrut(5));
	    buttonHolder.add(help);
	    buttonHolder.add(Box.createGlue());

	    ////////////////////////////////////////////////////////////////

	    assocObjCB.setSelected( show );
	    eligibleToAssocCB.setSelected( eligible );
	    assocAppCB.setSelected( includeApp );
	    
	    ////////////////////////////////////////////////////////////////

	    GridBagConstraints gridBagCons = new GridBagConstraints();
	    Insets textInsets = new Insets(10, 5, 00, 10);  // top,left,bot,right
	    Insets chkInsets = new Insets(00, 25, 00, 10);  // top,left,bot,right
	    Insets btnInsets= new Insets(10, 5, 10, 10);

	    gridBagCons.gridx = 0;
	    gridBagCons.gridy = GridBagConstraints.RELATIVE;
	    gridBagCons.anchor = java.awt.GridBagConstraints.WEST;
	    gridBagCons.insets = textInsets;
	    filtPanel.add(panelText, gridBagCons);
	    gridBagCons.insets = chkInsets;
	    filtPanel.add(assocAppCB, gridBagCons);
	    filtPanel.add(eligibleToAssocCB, gridBagCons);
	    filtPanel.add(assocObjCB, gridBagCons);
	    gridBagCons.insets = btnInsets;
	    filtPanel.add(buttonHolder, gridBagCons);

	    getContentPane().add(filtPanel, "Center");
	    
	    ////////////////////////////////////////////////////////////////

	    pack();

	    Point location = comp.getLocationOnScreen();
	    Rectangle rect = comp.getBounds();
	    Dimension dim = getPreferredSize();
	    if( (rect.width != 0) && (rect.height != 0) )
	    {
		location.x += rect.width/2;
		location.y += rect.height/2;
	    }
	    if( (dim.width != 0) && (dim.height != 0) )
	    {
		location.x -= dim.width/2;
		location.y -= dim.height/2;
	    }
	    if( location.x < 0 ) location.x = 0;
	    if( location.y < 0 ) location.y = 0;
	    setLocation(location);

	    ////////////////////////////////////////////////////////////////

	    setOKbutton();

	    setVisible(true);
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
	    Component srcComp = (Component) e.getSource();
	    if( srcComp == eligibleToAssocCB )
		setOKbutton();
	    else if( srcComp == assocObjCB )
		setOKbutton();
	    else if( srcComp == assocAppCB )
		setOKbutton();
	    else if( srcComp == ok )
	    {
		wasCanceled = false;
		okCancelHandled = true;
		OKselected();
		setVisible(false);
		dispose();
	    }
	    else if( srcComp == cancel )
	    {
		wasCanceled = true;
		okCancelHandled = true;
		setVisible(false);
		dispose();
	    }
	    else if( srcComp == help )
	    {
		HelpManager.loadTopic("kfw.dialog.situationshow", null);
	    }
	}
	
	private void OKselected()
	{
	    associateWithObj = assocObjCB.isSelected();
	    eligibleToAssoc = eligibleToAssocCB.isSelected();
	    associateWithApp = assocAppCB.isSelected();
	}

	private void setOKbutton()
	{
	    boolean enableOK = 
		eligibleToAssocCB.isSelected() |
		assocObjCB.isSelected() | 
                assocAppCB.isSelected();
                
	    ok.setEnabled(enableOK);
	    if( enableOK )
		ok.requestFocus();
	    else
		cancel.requestFocus();
	}

	public void windowClosing(WindowEvent windowEvent) 
	{
	    if (! okCancelHandled)
		wasCanceled = true;
        }
        
        public void windowDeactivated(WindowEvent windowEvent) 
        {
            if (! okCancelHandled) 
                wasCanceled = true;
        }
	public void windowActivated(WindowEvent windowEvent) 
        {
            setOKbutton();
        }
        public void windowOpened(WindowEvent windowEvent) {}
        
        public void windowClosed(WindowEvent windowEvent) {}
        public void windowIconified(WindowEvent windowEvent) {}
        public void windowDeiconified(WindowEvent windowEvent) {}
	
	protected void finalize()
	{
	    eligibleToAssocCB.removeActionListener(this);
	    eligibleToAssocCB = null;
	    assocObjCB.removeActionListener(this);
	    assocObjCB = null;
	    panelText = null;
	    ok.removeActionListener(this);
	    ok = null;
	    cancel.removeActionListener(this);
	    cancel = null;
	    help.removeActionListener(this);
	    help = null;
	    nodeName = null;
	}

	public boolean isAssociatedWithObj() { return associateWithObj; }
	public boolean isEligibleToAssociate() { return eligibleToAssoc; }
	public boolean isAssociatedWithApp() { return associateWithApp; }
	public boolean wasCanceled() { return wasCanceled; }
	
	 private boolean okCancelHandled = false;
	 private String nodeName;
	 private boolean associateWithObj;
	 private boolean associateWithApp;
	 private boolean eligibleToAssoc;
	 private boolean allShowing;
	 private boolean wasCanceled;
	 private JCheckBox assocObjCB;
	 private JCheckBox eligibleToAssocCB;
	 private JCheckBox assocAppCB;
	 private JLabel panelText;
	 private JButton ok;
	 private JButton cancel;
	 private JButton help;
    }

}
