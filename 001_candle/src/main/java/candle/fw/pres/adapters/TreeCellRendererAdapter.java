/*
 * Renders one JTree node at a time as a JLabel, taking its text, colors, icon, glyphs and tooltip
 * from properties of PBased nodes and falling back to default icons for anything else.
 * getTreeCellRendererComponent configures the label and records whether the row is selected,
 * active or focused in fields. paint reads those fields to fill the background and draw a border,
 * then lets JLabel draw the icon and text. The active row and focused row are set from outside
 * through setActivePath and setFocusedRow, and the component adapter resolves names that look like
 * expressions. paint relies on the flags left by the most recent configure call, which Swing makes
 * just before painting each cell.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.pres.Adapter;
import candle.fw.pres.ObjectTypeMgr;
import candle.fw.pres.ResImage;
import candle.fw.pres.ResourceGroup;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.JR_Utility;
import candle.kjr.resource.BundleManager;
import candle.kjr.swing.AugmentedImageIcon;
import candle.kjr.swing.AugmentedObject;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.Typed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * <p>
 * Basis renderer for items in a tree.
 * 
 * 
 * @see TreeAdapter
 * 
 */

public class TreeCellRendererAdapter extends JLabel implements TreeCellRenderer
{

    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Trace unit, created once in the static block; each render call opens a Function on it and
     * leaves through exitFunction.
     */
    static Unit unit = null;

    static
    {
        unit = new Unit("TreeCellRendererAdapter", "candle.fw.pres.adapters", "1.23"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * One-pixel stroke with a 2-unit dash pattern, used only for the border of a row that is
     * focused but neither selected nor active.
     */
    final static Stroke focusedNodeStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 1f, new float[] { 2f }, 0f);

    /**
     * The flags below describe the row most recently configured, since one renderer instance is
     * reused for every row; paint reads them.
     */
    protected boolean selectedNodeBeingRendered;

    protected boolean activeNodeBeingRendered;

    private boolean availNodeBeingRendered;

    /**
     * Used only as a source of look-and-feel colors for selection and non-selection text and
     * background.
     */
    protected static DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    /**
     * The row whose path matches this one is painted with selection colors, whether or not the
     * tree has it selected.
     */
    private TreePath activePath;

    /**
     * -1 matches no row because tree rows start at 0, so no row is shown as focused until
     * setFocusedRow is called.
     */
    private int focusedRow = -1;

    private boolean focusedNodeBeingRendered;

    private boolean augmentSharedNodes;

    /**
     * Set to true when a single-selection tree is rendered; paint then omits the border of a
     * selected row that is not active.
     */
    private boolean singleTreeSelection = false;
    
    /**
     * When null, names containing operator characters are shown as they are instead of being
     * resolved as expressions.
     */
    Adapter componentAdapter;

    /**
     * Constructor for TreeCellRendererAdapter
     */
    public TreeCellRendererAdapter()
    {
    }
    
    public TreeCellRendererAdapter(Adapter componentAdapter)
    {
        this.componentAdapter=componentAdapter;
    }

    

    public void setComponentAdapter(Adapter componentAdapter) {
        this.componentAdapter = componentAdapter;
    }

    /**
     * Configure this renderer for the given tree node.
     * 
     * @param tree
     *            the <code>JTree</code>
     * @param value
     *            the node to render
     * @param selected
     *            true if the node is selected
     * @param expanded
     *            true if the node is expanded
     * @param leaf
     *            true if the node is a leaf
     * @param row
     *            the row of the node to render
     * @param hasFocus
     *            true if the node has focus
     * @return this renderer
     */
    public Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean selected,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus)
    {
        boolean activeNode = false;
        Icon icon = null;
        String name = null;
        String prop = null;
        ResourceGroup rg = null;
        String tooltip = null;

        // Every return goes through f.exitFunction(this), which hands back this renderer as the
        // cell component.
        Function f =
            unit.entry(
                entryOf.NoTrace,
                "getTreeCellRendererComponent(JTree,Object,boolean,boolean.boolean,int,boolean)"); //$NON-NLS-1$
        setFont(tree.getFont());

        // Default text is set before the node is checked, so it stays when the value is not PBased
        // or the node has no usable name.
        setText(KfwBundle.getBundle().getString("KFWf001"));
        // Non-PBased values get only the default icon; colors, flags and tooltip keep the values
        // from the previous row.
        if (!(value instanceof PBased))
        {
            setIcon(assignDefaultIcon(leaf, expanded));
            return (Component) f.exitFunction(this);
        }
        PBased node = (PBased) value;
        // The "-1034" property defaults to TRUE when absent; false greys the text here and
        // disables the label further down.
        availNodeBeingRendered =((Boolean) node.getProperty("-1034", Boolean.TRUE)).booleanValue();

        // If activePath is not null and the current node
        // is the one in question, then render using
        // the selection colors to display the active
        // node
        if (activePath != null && tree.getRowForPath(activePath) == row)
            activeNode = true;
        if (activeNode)
        {
            setBackground(defaultRenderer.getBackgroundSelectionColor());
            setForeground(defaultRenderer.getTextSelectionColor());
            activeNodeBeingRendered = true;
        } else
        {
            setBackground(defaultRenderer.getBackgroundNonSelectionColor());
            if (availNodeBeingRendered)
                setForeground(defaultRenderer.getTextNonSelectionColor());
            else
                setForeground(Colors.treeInactiveText());
            activeNodeBeingRendered = false;
        }

        String nodeName = ""; //$NON-NLS-1$
        String name1 = null;
        // An icon from "-3007" takes precedence; every later icon source is consulted only while
        // icon is still null.
        icon = (Icon)node.getProperty("-3007");
        if (node instanceof Typed && ObjectTypeMgr.getObjectType((Typed) node) != null )
        {

            // For typed nodes the object type's "-1022" value wins, and the node's own "-1022" is
            // the fallback.
            name = (String)ObjectTypeMgr.getProperty((Typed) node,"-1022");
            if (name == null)
                name = (String)node.getProperty("-1022");

            if (name != null)
            {
            	 String nodetype=(String) node.getProperty("-1021", ""); //$NON-NLS-1$

            	// ROOT and SYSTEMS nodes resolve the name with a "kfw:" prefix; if the result
            	// still contains "kfw:", e.g. "kfw:Foo" returned unchanged, the first four
            	// characters are cut, giving "Foo".
            	if (nodetype.length()>0 && (nodetype.equals("ROOT") || nodetype.equals("SYSTEMS")) )
                {
                    name = NamedAttributeHelper.resolveText("kfw:" + name); //$NON-NLS-1$
                    if (name.indexOf("kfw:")!=-1) {
                    	name=name.substring(4);
                    	if (f.isTracing(classOf.Detail))
                    	  f.print("Name <"+name+"> could not be resolved from bundle.");
                    }
                }else{
                // A bundle hit is accepted only if it is non-empty and differs from the key;
                // otherwise the name goes through NamedAttributeHelper.resolveText.
                String bname = BundleManager.getString(name);
                if ((bname != null) && !bname.equals(name) && bname.length()>0) //$NON-NLS-1$
                    name = bname;
                else
                {
                    name = NamedAttributeHelper.resolveText(name);
                    if (f.isTracing(classOf.Detail))
                      f.print("**** Resolved text =" + name); //$NON-NLS-1$
                }
                }
            }
            if (name != null)
            {
                if (componentAdapter!= null)
                {
                    StringTokenizer st = null;

                    // Tokens are split on & % $ + - :, so "a+b" yields 2 tokens and is resolved,
                    // while "+a" yields 1 and is left alone.
                    st = new StringTokenizer(name, "&%$+-:", false);
              
                    if (f.isTracing(classOf.Detail))
                       f.print("**** Stringtokenizer = " + st);
                    int tokens = st.countTokens();
                    if (f.isTracing(classOf.Detail))
                       f.print("**** Number of Tokens =" + tokens); //$NON-NLS-1$

                    if (tokens > 1)
                    {
                        // Arithmetic names are wrapped in single quotes before resolution, e.g.
                        // a+b becomes 'a+b'.
                        if (JR_Utility.isArithmeticExpression(name))
                        {
                            StringBuffer sb=new StringBuffer("'");
                            sb.append(name); 
                            sb.append("'"); //$NON-NLS-1$
                            name = sb.toString();
                            if (f.isTracing(classOf.Detail))
                              f.print("**** Name =" + name); //$NON-NLS-1$
                        }
                                                       
                        name = componentAdapter.resolveExpression(name);
                    }
                }
            }
            if (icon == null)
            {
                // Only an Image from the object type's "-3000" property becomes an icon; any other
                // value is ignored.
                Object image = ObjectTypeMgr.getProperty((Typed) node, "-3000");
                if (image instanceof Image && image != null)
                {
                    icon = new ImageIcon((Image) image);
                }
            }
        } else
        {
            // Untyped nodes take their name from NamedAttributeHelper, and a ResourceGroup in
            // "-1031" supplies whichever of name and icon is still missing.
            name = NamedAttributeHelper.getNAME(node);
            rg = (ResourceGroup) node.getProperty("-1031");
            if (rg != null)
            {
                if (name == null)
                    name = rg.getText();
                if (icon == null)
                    icon = rg.getIcon();
            }

            else if (icon == null)
            {
                // Without a ResourceGroup, "-3000" is a resource name loaded through ResImage; a
                // failure is only traced, and the default icon is used later.
                prop = (String)node.getProperty("-3000");

                if (prop != null)
                {
                    try
                    {
                        Image image = ResImage.getImage(prop);
                        if (image != null)
                        {
                            icon = new ImageIcon(image);
                        }
                    } catch (Exception e)
                    {
                        if (f.isTracing(classOf.Detail))
                        {
                            f.print("EXCEPTION: Unable to create icon image: " + prop); //$NON-NLS-1$
                            f.print("EXCEPTION: " + e.toString()); //$NON-NLS-1$
                        }
                    }

                }
            }
        }
        if (icon == null)
        {
            icon = assignDefaultIcon(leaf, expanded);
        }
        // Shared-node decoration skips the tree's "more" and dummy placeholder nodes.
        if (augmentSharedNodes)
        {
            if (!TreeAdapter.isMoreNode(node) && !TreeAdapter.isDummyNode(node))
                icon = decorateIfSharedNode(icon, node, tree);
        }
        // the glyph of the node's state (SGraphContext: the severity or acknowledgement of its events)
        Object augmentation = node.getProperty("-1042");
        // Only the first glyph of the "-1042" augmentation is drawn, and only over an ImageIcon.
        if (augmentation instanceof AugmentedObject && ((AugmentedObject) augmentation).entries() > 0 && icon instanceof ImageIcon)
        {
            AugmentedImageIcon aIcon = new AugmentedImageIcon(((ImageIcon) icon).getImage());
            aIcon.setGlyph(((AugmentedObject) augmentation).glyphAt(0));
            icon = aIcon;
        }

        // A null or empty name leaves the default bundle text set at the start.
        if (name != null && name.length() > 0)
        {
            String lc_name = name.toLowerCase();
            // Text that starts or ends with an html tag is used as is
            if (lc_name.startsWith("<html>") || lc_name.endsWith("</html>")) //$NON-NLS-1$ //$NON-NLS-2$
                setText(name);
            else
            {
            	StringBuffer htmlname=new StringBuffer("<html>"); //$NON-NLS-1$
            	// Only '<' is escaped, so "a<b" becomes "<html>a&lt;b</html>" and the label
            	// renders it as HTML text rather than markup.
            	htmlname.append(name.replace("<", "&lt;")); //$NON-NLS-1$ //$NON-NLS-2$
            	htmlname.append("</html>"); //$NON-NLS-1$
            	setText(htmlname.toString());
            }
        }

        setIcon(icon);
        // The look and feel derives a greyed icon, which the label shows when the node is
        // unavailable and the label is disabled below.
        setDisabledIcon(
            UIManager.getLookAndFeel().getDisabledIcon(tree, icon));
        setEnabled(availNodeBeingRendered);

        selectedNodeBeingRendered = selected;
        // Focus is taken from focusedRow, set through setFocusedRow, not from the hasFocus
        // argument.
        focusedNodeBeingRendered = (row == focusedRow);

        if (tree.getSelectionModel().getSelectionMode() == TreeSelectionModel.SINGLE_TREE_SELECTION) {
            singleTreeSelection = true;
        }
        // A missing "TOOLTIP" property yields null, which removes any tooltip left from the
        // previous row.
        tooltip = (String)node.getProperty("TOOLTIP");
        setToolTipText(tooltip);

        return (Component) f.exitFunction(this);
    }

    /**
     * Paint on the tree cell. The background behind the text is filled first (selection color
     * when the node is active, background color otherwise), then a border is drawn for selected,
     * active or focused nodes.
     * 
     * the foreground color is set inside <code>getTreeCellRendererComponent</code>.
     * 
     * <p>
     * 
     * @param g
     *            the <b>Graphics</b> to use.
     */
    public void paint(Graphics g)
    {
	final int margin = 0;
        Color bColor;

        Graphics2D g2 = (Graphics2D) g;

        // The original color and stroke are restored before super.paint, so the label draws its
        // text with its own settings.
        Color origColor = g.getColor();
        Stroke origStroke = g2.getStroke();
        if (activeNodeBeingRendered)
            bColor = defaultRenderer.getBackgroundSelectionColor();
        else
            bColor = defaultRenderer.getBackgroundNonSelectionColor();
        g.setColor(bColor);

        
        
        Icon icon = getIcon();
        if (icon != null && getText() != null)
        {
            // The fill starts just left of the text, e.g. a 16-pixel icon with a 4-pixel gap gives
            // offset 19 and, on a 100x18 cell, a rectangle at (19,2) sized 79x15.
            int offset = icon.getIconWidth() + getIconTextGap() - 1;
            g.fillRect(
                offset,
                2,
                getWidth() - offset-2,
                getHeight() - 3);
        } else
        {
            // Without an icon the fill covers the whole cell except the last pixel column and row.
            g.fillRect(
                margin,
                0,
                getWidth() - 1,
                getHeight() - 1);
        }

        // A border is drawn only for selected, active or focused rows, in the non-selection text
        // color.
        if (selectedNodeBeingRendered
            || activeNodeBeingRendered
            || focusedNodeBeingRendered)
        {
            g.setColor(defaultRenderer.getTextNonSelectionColor());

            /**
             * Draw a dashed border only when the node is focused
             */
            if (!selectedNodeBeingRendered
                && !activeNodeBeingRendered
                && focusedNodeBeingRendered)
	    {
                g2.setStroke(focusedNodeStroke);
	    }

            /**
             * No border for a selected, inactive node when the tree is in single select mode.
             */
            if (!selectedNodeBeingRendered || activeNodeBeingRendered || !singleTreeSelection) 
            {
		// The border uses the same offset as the fill; with offset 19 on a 100x18 cell it is drawn
		// at (18,1) sized 80x16.
		int offset = margin;
		if (icon != null && getText() != null)
		{
                    offset = icon.getIconWidth() + getIconTextGap() - 1;
		}                
                g.drawRect(offset-1 , 1, getWidth() - offset-1 , getHeight() - 2);
            }
        }

        g.setColor(origColor);
        g2.setStroke(origStroke);

        // JLabel paints the icon and text last, over the background and border.
        super.paint(g);
    }

    /**
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // Three pixels are added to the width, e.g. 80x18 becomes 83x18; the height is unchanged.
        Dimension d = super.getPreferredSize();
        if (d != null)
        {
            d = new Dimension(d.width + 3, d.height);
        }
        return d;
    }

    /**
     * No repaint here; the new active row shows on the next render of the tree.
     */
    public void setActivePath(TreePath p)
    {
        activePath = p;
    }

    /**
     * Set/Reset the receiver in focus.
     */
    public void setFocusedRow(JTree tree, int row)
    {
        // Repaints the whole tree only when the row changes, so both the old and new focused rows
        // are redrawn; passing -1 clears focus.
        if (focusedRow != row)
        {
            focusedRow = row;
            tree.repaint();
        }
    }

 
    /**
     * Enables the shared-node glyph applied during rendering.
     */
    public void enableSharedNodeAugmentation(boolean isEnabled){
        augmentSharedNodes=isEnabled;
    }
    /**
     * A node counts as shared when the tree reports more than one parent for it, or when its
     * "-1059" count exceeds 1. A shared node's icon is redrawn with the "KFWe055" glyph. If the
     * model is not a TreeModelAdapter or the icon is not an ImageIcon, the cast throws, the
     * exception is swallowed, and the icon is returned unchanged.
     */
    private Icon decorateIfSharedNode(Icon icon, PBased node, JTree tree)
    {
        Icon retIcon=icon;
        boolean isShared=false;
        

        try
        {
            int nodeCnt=((TreeModelAdapter) tree.getModel()).getTree().parentNodeCount(node, true);
            if (nodeCnt>1)
                isShared = true;
            else{
                Integer nodeCntNdsprop = (Integer)node.getProperty("-1059");
                if (nodeCntNdsprop!=null && nodeCntNdsprop.intValue()>1)
                   isShared=true; 
                
            }
            
            if (isShared)
            {
                AugmentedImageIcon aIcon = new AugmentedImageIcon(((ImageIcon) icon).getImage());
                aIcon.setGlyph(
                    AugmentedImageIcon.createGlyph(
                        KfwImageBundle.getBundle().getImage("KFWe055"), //$NON-NLS-1$
                        4,
                        9));
                retIcon=aIcon;
            }
        } catch (Exception e)
        {
        }
        return retIcon;
    }
    
    /**
     * Leaf status wins over expansion, so a leaf always gets TREELEAF; otherwise the icon is
     * TREEOPEN when expanded and TREECLOSED when not.
     */
    private Icon assignDefaultIcon(boolean leaf, boolean expanded){
        
        Icon icon;
        
        if (leaf)
            icon = new ImageIcon(ResImage.getImage("TREELEAF"));
        else if (expanded)
            icon = new ImageIcon(ResImage.getImage("TREEOPEN"));
        else
            icon = new ImageIcon(ResImage.getImage("TREECLOSED"));
       
        return icon;
        }

}
