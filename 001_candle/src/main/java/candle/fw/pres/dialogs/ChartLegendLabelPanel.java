/*
 * Builds and drives a settings tab for editing each series of a chart: its legend label and,
 * depending on the chart's adapter type, its fill color, line and symbol styling or fill pattern.
 * The series are a Vector of ChartSeries kept in the shared state model under "-4220". init reads
 * the adapter type from that model and builds only the widgets that type needs.
 * updateComponentFromState then fills the series list and the color combos. After that, each
 * listener callback writes the user's change straight into the selected ChartSeries and stores the
 * Vector back into state. The list's selected index is the series index that every handler uses,
 * so init must run before updateComponentFromState, and both must run before any event arrives.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertySet;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.adapters.ChartConstants;
import candle.fw.pres.adapters.ChartSeries;
import candle.fw.pres.adapters.ChartUtility;
import candle.fw.resources.KfwBundle;
import candle.fw.resources.KfwImageBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.HashSet;
import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The panel registers itself as the listener on all of its own widgets, and actionPerformed tells
 * the sources apart by component name. Constants used unqualified here, such as
 * DEFAULT_LEGEND_LABEL, LEGEND_LABEL_STR and DEFAULT_CATEGORY_LABEL, are not declared in this
 * class, and neither are the editDef and state fields. All of them come from inherited types.
 */
public class ChartLegendLabelPanel extends TabbedSettingsPanel
implements ActionListener, DocumentListener, ListSelectionListener, ChartConstants
{

    //-----------------------------------------------------------------------------
	static Unit unit = null;
    static { unit = new Unit("ChartLegendLabelPanel", "candle.fw.pres.dialogs", "1.18"); }

    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Only opens and closes a trace entry, so every widget field stays null until init runs.
     */
    public ChartLegendLabelPanel()
    {
        Function function = unit.entry(entryOf.Public,"ChartLegendLabelPanel()");
        function.exit();
    }

    /**
     * Passes a null model, so the attribute combo, which init builds only when a model is present,
     * never appears for panels set up this way.
     */
    public void init(MutablePBased ed, String title)
    {
        init(ed, title, null);
    }

    /**
     * Precondition: ed and title must both be non-null, otherwise the method traces the problem
     * and throws NullPointerException. editDef supplies the state model, and the adapter type is
     * read from that model. That one integer decides which widget groups are built, and every
     * later handler checks the same values to know which fields may be null.
     */
    public void init(MutablePBased ed, String title, PBasedModel model)
    {
        Function function = unit.entry(entryOf.Public,"init(MutablePBased,String)");

        if(ed != null && title != null) {
            editDef = ed;
            // From here on, every handler reads and writes the series Vector through this state
            // model, so this assignment must happen before any listener can fire.
            state = (PBasedModel)editDef.getProperty("-1029");
            this.title = title;
            this.model = model;

            // The value is cast and unboxed without a check, so a state model with no Integer
            // under this key makes init fail with an exception before any widget exists.
            Integer adapterTypeI = (Integer)state.getProperty("-4201");
            adapterType = adapterTypeI.intValue();

            setTabPlacement(JTabbedPane.BOTTOM);

            // create the gui

            // base panel
            basePane = new JPanel(new BorderLayout());
            // A 4-pixel empty margin goes around the whole tab; the titled panes inside get their
            // own etched borders.
            basePane.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));

            // sub container pane
            JPanel container = new JPanel();
            // The vertical box stacks the panes top to bottom in the order they are added: value
            // list, label text, then the panes for the chart type.
            container.setLayout(new BoxLayout(container,BoxLayout.Y_AXIS));

            basePane.add(container,BorderLayout.CENTER);

            // data value selection panel
            valuePane = new JPanel(new BorderLayout());
            valuePane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("KFWcp0131"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, borderTitleFont, Colors.borderTextForeground()));
            valuePane.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0131"));

            lstValue = new JList();
            // Single selection matters because getSelectedIndex is used everywhere as the index
            // into the series Vector, so exactly one series is under edit at a time.
            lstValue.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            scrollPane = new JScrollPane(lstValue);
            scrollPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
            scrollPane.setAlignmentY(JScrollPane.TOP_ALIGNMENT);
            lstValue.setCellRenderer(new ValueCellRenderer(lstValue));
            // Every selection change goes to valueChanged and then doValue, which copies the
            // chosen series into the text field and style combos.
            lstValue.addListSelectionListener(this);
            String tooltipString = bundle.getString("KFWcp0224");
            String whatString = title;
            String parameter = null;
            // Adapter types 6 and 8 take a different first tooltip argument. The same test recurs
            // throughout the class: for those two types no color or style widgets are built and
            // the color sets are never created.
            if(adapterType != 6 && adapterType != 8)
                parameter = bundle.getString("KFWcp0132");
            else
                parameter = bundle.getString("KFWcp0133");
            // The message pattern gets the chosen parameter string as argument 0 and the panel
            // title as argument 1; the result also serves as the list's accessible name and
            // description.
            String[] parameters = {parameter, whatString};
            lstValue.setToolTipText(FixMessageFormat.format(tooltipString, parameters));
            lstValue.getAccessibleContext().setAccessibleName(FixMessageFormat.format(tooltipString, parameters));
            lstValue.getAccessibleContext().setAccessibleDescription(FixMessageFormat.format(tooltipString, parameters));

            valuePane.add(scrollPane, BorderLayout.CENTER);

            container.add(valuePane);

            // text gui element
            textPane = new JPanel(new BorderLayout());
            textPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("KFWcp0134"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, borderTitleFont, Colors.borderTextForeground()));
            textPane.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0134"));

            // The text field is seeded from the text field of this class, which
            // updateComponentFromState sets later to the first series' label. The component name
            // set next is the key actionPerformed dispatches on, so renaming it would silently
            // break label editing.
            txtText    = new JTextField(text,18);
            txtText.setName("ChartLegendLabelPanel.txtText");
            tooltipString = bundle.getString("KFWcp0225");
            String[] parameters2 = new String[1];
            if(adapterType != 6 && adapterType != 8)
                parameters2[0] = bundle.getString("KFWcp0132");
            else
                parameters2[0] = bundle.getString("KFWcp0133");
            txtText.setToolTipText(FixMessageFormat.format(tooltipString, parameters2));
            txtText.getAccessibleContext().setAccessibleName(FixMessageFormat.format(tooltipString, parameters2));
            txtText.getAccessibleContext().setAccessibleDescription(FixMessageFormat.format(tooltipString, parameters2));
            // Both pressing Enter and every document edit update the label; either way the
            // handlers act only while the field owns focus.
            txtText.addActionListener(this);
            txtText.getDocument().addDocumentListener(this);

            textPane.add(txtText, BorderLayout.CENTER);

            container.add(Box.createVerticalStrut(4));
            container.add(textPane);

            // now add the gui elements specific to the type of chart being edited
            if(adapterType != 6 && adapterType != 8) {
                if(adapterType == 4) {

                    // Attribute gui
                    if(this.model != null) {
                        // the attribute pane is only made when a DataView model is available
                        Vector vec = new Vector();
                        // keeps attribute id corresponding to a label
                        attributeMap = new OrderedMap();

                        // attribute panel
                        attribPane = new JPanel(new BorderLayout());
                        attribPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("KFWcp0110"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, borderTitleFont, Colors.borderTextForeground()));

                        PBasedTable dataView = null;
                        try {
                            dataView = (PBasedTable)this.model;
                            Enumeration cvector = dataView.getColumns().elements();
                            // When the cast succeeds, the default legend label is always the first
                            // combo entry, ahead of any column label.
                            vec.addElement(DEFAULT_LEGEND_LABEL);
                            while(cvector.hasMoreElements()) {
                                Attribute ca = (Attribute)cvector.nextElement();
                                // The label is taken from "-16009" and falls back to "-1022" when
                                // that is null. It is then resolved through NamedAttributeHelper
                                // and cleaned of control characters, with underscores turned into
                                // spaces.
                                String slabel =(String) ca.getProperty("-16009");
                                if( slabel  == null)
                                    slabel = (String) ca.getProperty("-1022");
                                slabel = NamedAttributeHelper.resolveText(slabel);
                                String cid = (String)ca.getProperty("-1020");
                                String clabel = ChartUtility.removeControlCharacters(slabel, true);
                                // Every column gets a label-to-id entry, visible or not, but only
                                // visible columns are offered in the combo.
                                // updateComponentFromState later finds a saved id's label by
                                // reverse lookup in this map.
                                attributeMap.put(clabel, cid);
                                if(ca.isVisible()) {
                                    vec.addElement(clabel);
                                }
                            }
                        } catch(Exception ex) {
                            // Failure here is only traced; the rest of the panel is still built
                            // with whatever labels were collected before the exception.
                            if(function.isTracing(classOf.Error))
                                function.print("Exception: Could not add category labels to the vector; " + ex.toString());
                        }

                        cboxAttribute = new JComboBox(vec);
                        cboxAttribute.setName("ChartLegendLabelPanel.cboxAttribute");
                        cboxAttribute.setEditable(false);
                        cboxAttribute.setToolTipText(bundle.getString("KFWcp0244"));
                        // Its events reach doLabelAttribute only while the combo owns focus, so
                        // setSelectedItem calls from updateComponentFromState do not write back
                        // into state.
                        cboxAttribute.addActionListener(this);

                        attribPane.add(cboxAttribute, BorderLayout.NORTH);

                        container.add(Box.createHorizontalStrut(4));
                        container.add(attribPane);

                        // The value list shows three rows when the attribute pane is added and
                        // five rows otherwise.
                        lstValue.setVisibleRowCount(3);
                    }
                    else {

                        lstValue.setVisibleRowCount(5);

                    }

                    Insets defInsets = new Insets(0,0,0,2);

                    // line style panel
                    lineStylePane = new JPanel(new GridBagLayout());
                    lineStylePane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("KFWz003207g"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, borderTitleFont, Colors.borderTextForeground()));
                    lineStylePane.getAccessibleContext().setAccessibleName(bundle.getString("KFWz003207g"));

                    // line pattern combo box
                    cboxLinePattern = new JComboBox();
                    cboxLinePattern.setName("ChartLegendLabelPanel.cboxLinePattern");
                    cboxLinePattern.setEditable(false);
                    cboxLinePattern.getAccessibleContext().setAccessibleName(bundle.getString("KFWz003207h" + "_S_TEXT"));
                    cboxLinePattern.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWz003207h" + "_S_TEXT"));
                    cboxLinePattern.setToolTipText(bundle.getString("KFWz003207h" + "_S_TEXT"));
                    cboxLinePattern.addActionListener(this);
                    // The renderer maps an Integer item i to image i and tooltip i. Because the
                    // items added below are exactly 0 to n-1, the selected index equals the
                    // pattern number that doLinePatternChanged stores.
                    ComboBoxRenderer renderer = new ComboBoxRenderer(ChartConstants.linePatternImages, ChartConstants.linePatternToolTips);
                    Dimension imageDim = new Dimension(30,15);
                    renderer.setPreferredSize(imageDim);
                    cboxLinePattern.setRenderer(renderer);
                    // One Integer per pattern image; the combo's index and the item value always
                    // agree.
                    for(int j = 0; j < ChartConstants.linePatternImages.length; j++)
                        cboxLinePattern.addItem(new Integer(j));

                    // line width combo box
                    cboxLineWidth = new JComboBox();
                    cboxLineWidth.setName("ChartLegendLabelPanel.cboxLineWidth");
                    cboxLineWidth.setEditable(false);
                    cboxLineWidth.getAccessibleContext().setAccessibleName(bundle.getString("KFWz003207i" + "_S_TEXT"));
                    cboxLineWidth.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWz003207i" + "_S_TEXT"));
                    cboxLineWidth.setToolTipText(bundle.getString("KFWz003207i" + "_S_TEXT"));
                    cboxLineWidth.addActionListener(this);
                    // The combo shows the width values, but doLineWidthChanged stores the selected
                    // index, not the item, so the index is what the series holds.
                    for(int j = 0; j < ChartConstants.chartStyleWidths.length; j++)
                        cboxLineWidth.addItem(ChartConstants.chartStyleWidths[j]);

                    // line color combo box
                    cboxLineColor = new JComboBox();
                    cboxLineColor.setName("ChartLegendLabelPanel.cboxLineColor");
                    cboxLineColor.setToolTipText(bundle.getString("KFWz003207j"));
                    // MyComboUI paints the closed combo through the ColorCellRenderer, so the
                    // selected color shows as a swatch instead of text.
                    cboxLineColor.setUI(new MyComboUI());
                    cboxLineColor.setRenderer(new ColorCellRenderer(cboxLineColor));
                    // This combo starts with the default palette; updateComponentFromState then
                    // adds the available colors to it as well.
                    for(int j = 0; j < ChartConstants.PlotChartDefaultColors.length; j++)
                        cboxLineColor.addItem(ChartConstants.PlotChartDefaultColors[j]);
                    cboxLineColor.addActionListener(this);

                    // line color custom button
                    btnCustomLineColor = new JButton(bundle.getString("KFWcp0137"));
                    btnCustomLineColor.setName("ChartLegendLabelPanel.btnCustomLineColor");
                    btnCustomLineColor.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0137"));
                    btnCustomLineColor.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0138"));
                    btnCustomLineColor.setToolTipText(bundle.getString("KFWcp0138"));
                    btnCustomLineColor.addActionListener(this);

                    // line style labels
                    linePatternLbl = new JLabel(bundle.getString("KFWz003207h"));
                    linePatternLbl.setLabelFor(cboxLinePattern);
                    lineWidthLbl = new JLabel(bundle.getString("KFWz003207i"));
                    lineWidthLbl.setLabelFor(cboxLineWidth);
                    colorLbl = new JLabel(bundle.getString("KFWz003207f"));
                    colorLbl.setLabelFor(cboxLineColor);

                    // Row 0 holds the three labels and row 1 holds the combos, with the custom
                    // button in column 3. The single constraints object can be reused across adds
                    // because GridBagLayout stores a copy at each add.
                    GridBagConstraints lineGBC = new GridBagConstraints(0,0,1,1,1.0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,defInsets,0,0);
                    lineStylePane.add(linePatternLbl,lineGBC);
                    lineGBC.gridx =1;
                    lineStylePane.add(lineWidthLbl,lineGBC);
                    lineGBC.gridx =2;
                    lineStylePane.add(colorLbl,lineGBC);
                    lineGBC.gridx = 0;
                    lineGBC.gridy = 1;
                    lineStylePane.add(cboxLinePattern,lineGBC);
                    lineGBC.gridx =1;
                    lineStylePane.add(cboxLineWidth,lineGBC);
                    lineGBC.gridx = 2;
                    lineStylePane.add(cboxLineColor,lineGBC);
                    lineGBC.gridx = 3;
                    lineStylePane.add(btnCustomLineColor, lineGBC);

                    // symbol shape panel
                    symbolStylePane = new JPanel(new GridBagLayout());
                    symbolStylePane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("KFWz003207k"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, borderTitleFont, Colors.borderTextForeground()));
                    symbolStylePane.getAccessibleContext().setAccessibleName(bundle.getString("KFWz003207k"));

                    // symbol shape combo box
                    cboxSymbolShape = new JComboBox();
                    cboxSymbolShape.setName("ChartLegendLabelPanel.cboxSymbolShape");
                    cboxSymbolShape.setEditable(false);
                    cboxSymbolShape.getAccessibleContext().setAccessibleName(bundle.getString("KFWz003207l" + "_S_TEXT"));
                    cboxSymbolShape.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWz003207l" + "_S_TEXT"));
                    cboxSymbolShape.setToolTipText(bundle.getString("KFWz003207l" + "_S_TEXT"));
                    cboxSymbolShape.addActionListener(this);
                    // The renderer variable is reused, but a new instance is created here, so the
                    // two combos never share renderer state.
                    renderer = new ComboBoxRenderer(ChartConstants.symbolShapeImages, ChartConstants.symbolShapeToolTips);
                    renderer.setPreferredSize(imageDim);
                    cboxSymbolShape.setRenderer(renderer);
                    for(int j = 0; j < ChartConstants.symbolShapeImages.length; j++)
                        cboxSymbolShape.addItem(new Integer(j));

                    // symbol size combo box
                    cboxSymbolSize = new JComboBox();
                    cboxSymbolSize.setName("ChartLegendLabelPanel.cboxSymbolSize");
                    cboxSymbolSize.setEditable(false);
                    cboxSymbolSize.getAccessibleContext().setAccessibleName(bundle.getString("KFWz003207m" + "_S_TEXT"));
                    cboxSymbolSize.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWz003207m" + "_S_TEXT"));
                    cboxSymbolSize.setToolTipText(bundle.getString("KFWz003207m" + "_S_TEXT"));
                    cboxSymbolSize.addActionListener(this);
                    for(int j = 0; j < ChartConstants.chartStyleWidths.length; j++)
                        cboxSymbolSize.addItem(ChartConstants.chartStyleWidths[j]);

                    // symbol color combo box
                    cboxColor = new JComboBox();
                    cboxColor.setName("ChartLegendLabelPanel.cboxSymbolColor");
                    cboxColor.setToolTipText(bundle.getString("KFWz003207n"));
                    cboxColor.setUI(new MyComboUI());
                    cboxColor.setRenderer(new ColorCellRenderer(cboxColor));
                    for(int j = 0; j < ChartConstants.PlotChartDefaultColors.length; j++)
                        cboxColor.addItem(ChartConstants.PlotChartDefaultColors[j]);
                    cboxColor.addActionListener(this);

                    // symbol color custom button
                    btnCustomSymbolColor = new JButton(bundle.getString("KFWcp0137"));
                    btnCustomSymbolColor.setName("ChartLegendLabelPanel.btnCustomSymbolColor");
                    btnCustomSymbolColor.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0137"));
                    btnCustomSymbolColor.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0138"));
                    btnCustomSymbolColor.setToolTipText(bundle.getString("KFWcp0138"));
                    btnCustomSymbolColor.addActionListener(this);

                    // symbol style labels
                    symbolShapeLbl = new JLabel(bundle.getString("KFWz003207l"));
                    symbolShapeLbl.setLabelFor(cboxSymbolShape);
                    symbolSizeLbl = new JLabel(bundle.getString("KFWz003207m"));
                    symbolSizeLbl.setLabelFor(cboxSymbolSize);
                    // colorLbl is reassigned, so the field now refers to the symbol pane's label;
                    // the line pane's label stays in its panel through the layout.
                    colorLbl = new JLabel(bundle.getString("KFWz003207f"));
                    colorLbl.setLabelFor(cboxColor);

                    GridBagConstraints symbolGBC = new GridBagConstraints(0,0,1,1,1.0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(2,0,4,4),0,0);
                    symbolStylePane.add(symbolShapeLbl,symbolGBC);
                    symbolGBC.gridx =1;
                    symbolStylePane.add(symbolSizeLbl,symbolGBC);
                    symbolGBC.gridx =2;
                    symbolStylePane.add(colorLbl,symbolGBC);
                    symbolGBC.gridx = 0;
                    symbolGBC.gridy = 1;
                    symbolStylePane.add(cboxSymbolShape,symbolGBC);
                    symbolGBC.gridx =1;
                    symbolStylePane.add(cboxSymbolSize,symbolGBC);
                    symbolGBC.gridx = 2;
                    symbolStylePane.add(cboxColor, symbolGBC);
                    symbolGBC.gridx = 3;
                    symbolStylePane.add(btnCustomSymbolColor, symbolGBC);

                    container.add(Box.createVerticalStrut(4));
                    container.add(lineStylePane);
                    container.add(Box.createVerticalStrut(4));
                    container.add(symbolStylePane);
                }
                else if(adapterType != 0 && adapterType != 1 && adapterType != 5 && adapterType != 15 && adapterType != 3) {
                    // the available colors are those which have not been chosen.  When a
                    // series is selected in the list, its color is put into the combo box
                    // and the previously shown color is removed from it.
                    colorPane = new JPanel(new GridBagLayout());

                    GridBagConstraints gbc = new GridBagConstraints();
                    gbc.anchor = GridBagConstraints.NORTHWEST;
                    gbc.weightx = 1.0;
                    gbc.weighty = 0.0;
                    gbc.fill = GridBagConstraints.HORIZONTAL;
                    // With RELATIVE columns, the combo and the custom button sit side by side in a
                    // single row.
                    gbc.gridx = GridBagConstraints.RELATIVE;
                    gbc.insets = new Insets(4,0,4,4);

                    colorPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("KFWcp0135"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, borderTitleFont, Colors.borderTextForeground()));
                    colorPane.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0135"));

                    // Left empty here; updateComponentFromState fills it with the available colors
                    // plus the first series' color.
                    cboxColor = new JComboBox();
                    cboxColor.setUI(new MyComboUI());
                    cboxColor.setName("ChartLegendLabelPanel.cboxColor");
                    cboxColor.setEditable(false);
                    cboxColor.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0136"));
                    cboxColor.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0136"));
                    cboxColor.setToolTipText(bundle.getString("KFWcp0136"));
                    cboxColor.setRenderer(new ColorCellRenderer(cboxColor));
                    cboxColor.addActionListener(this);

                    btnCustom  = new JButton(bundle.getString("KFWcp0137"));
                    btnCustom.setName("ChartLegendLabelPanel.btnCustom");
                    btnCustom.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0137"));
                    btnCustom.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0138"));
                    btnCustom.setToolTipText(bundle.getString("KFWcp0138"));
                    btnCustom.addActionListener(this);

                    colorPane.add(cboxColor, gbc);
                    colorPane.add(btnCustom, gbc);

                    container.add(Box.createVerticalStrut(4));
                    container.add(colorPane);

                }
                // fill pattern and fill color
                else {
                    // This branch covers types 0, 1, 3, 5 and 15 and pairs a fill pattern combo
                    // with the color combo.
                    Insets defInsets = new Insets(2,0,4,4);

                    colorPane = new JPanel(new GridBagLayout());
                    GridBagConstraints gbc = new GridBagConstraints();
                    gbc.anchor = GridBagConstraints.NORTHWEST;
                    gbc.weightx = 1.0;
                    gbc.weighty = 0.0;
                    gbc.fill = GridBagConstraints.HORIZONTAL;
                    gbc.gridx = GridBagConstraints.RELATIVE;
                    gbc.insets = defInsets;

                    colorPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("KFWz003207ll"), TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, borderTitleFont, Colors.borderTextForeground()));
                    colorPane.getAccessibleContext().setAccessibleName(bundle.getString("KFWz003207jj"));

                    // fill pattern combo box
                    cboxFillPattern = new JComboBox();
                    cboxFillPattern.setName("ChartLegendLabelPanel.cboxFillPattern");
                    cboxFillPattern.setEditable(false);
                    cboxFillPattern.getAccessibleContext().setAccessibleName(bundle.getString("KFWz003207jj"));
                    cboxFillPattern.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWz003207jj" + "_S_TEXT"));
                    cboxFillPattern.setToolTipText(bundle.getString("KFWz003207jj" + "_S_TEXT"));
                    cboxFillPattern.addActionListener(this);
                    ComboBoxRenderer renderer = new ComboBoxRenderer(ChartConstants.fillPatternImages, ChartConstants.fillPatternToolTips);
                    renderer.setPreferredSize(new Dimension(30,15));
                    cboxFillPattern.setRenderer(renderer);
                    // The int is autoboxed to Integer, so ComboBoxRenderer's Number check accepts
                    // these items just like the explicit Integer items in the other combos.
                    for(int j = 0; j < ChartConstants.fillPatternImages.length; j++)
                        cboxFillPattern.addItem(j);

                    // fill pattern labels
                    fillPatternLbl = new JLabel(bundle.getString("KFWz003207jj"));
                    fillPatternLbl.setLabelFor(cboxFillPattern);
                    fillColorLbl = new JLabel(bundle.getString("KFWz003207f"));

                    cboxColor = new JComboBox();
                    cboxColor.setUI(new MyComboUI());
                    // The name cboxFillColor sends this combo's events to doColorChanged, which
                    // updates the series' fill color.
                    cboxColor.setName("ChartLegendLabelPanel.cboxFillColor");
                    cboxColor.setEditable(false);
                    cboxColor.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0136"));
                    cboxColor.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWz003207kk" + "_S_TEXT"));
                    cboxColor.setToolTipText(bundle.getString("KFWz003207kk" + "_S_TEXT"));
                    cboxColor.setRenderer(new ColorCellRenderer(cboxColor));
                    cboxColor.addActionListener(this);

                    btnCustom  = new JButton(bundle.getString("KFWcp0137"));
                    btnCustom.setName("ChartLegendLabelPanel.btnCustom");
                    btnCustom.getAccessibleContext().setAccessibleName(bundle.getString("KFWcp0137"));
                    btnCustom.getAccessibleContext().setAccessibleDescription(bundle.getString("KFWcp0138"));
                    btnCustom.setToolTipText(bundle.getString("KFWcp0138"));
                    btnCustom.addActionListener(this);

                    // Labels sit in row 0 and controls in row 1, with the custom button in column
                    // 2.
                    colorPane.add(fillPatternLbl, gbc);
                    gbc.gridx =1;
                    colorPane.add(fillColorLbl, gbc);
                    gbc.gridx = 0;
                    gbc.gridy = 1;
                    colorPane.add(cboxFillPattern, gbc);
                    gbc.gridx = 1;
                    colorPane.add(cboxColor, gbc);
                    gbc.gridx = 2;
                    colorPane.add(btnCustom, gbc);

                    container.add(Box.createVerticalStrut(4));
                    container.add(colorPane);
                }
            }

            // The whole built pane becomes a single tab labeled with the title passed in.
            addTab(this.title, basePane);
        }
        else {
            if (function.isTracing(classOf.Error))
                function.print("Exception: state is null.");
            // Thrown after the trace message, so callers see a plain NullPointerException with no
            // message text.
            throw new NullPointerException();
        }
        function.exit();
    }

    /**
     * Returns null before init and after cleanup. doMore walks up from this component to find the
     * frame that owns the color chooser.
     */
    public java.awt.Component getComponent()
    {
        return basePane;
    }

    /**
     * Nothing to do here, because every handler already writes its change into the state model as
     * it happens.
     */
    public void updateStateFromComponent()
    {
    }

    /**
     * Rebuilds the displayed data from the series Vector: the color pools, the used and available
     * color sets, the list of labels, and the starting values of the editors, taken from the first
     * series. It then selects row 0, and the selection event loads that series through doValue.
     */
    public void updateComponentFromState()
    {
        Function function = unit.entry(entryOf.Public,"updateComponentFromState()");

        // Without state the method does nothing but close its trace entry.
        if(state != null) {

            // populate the available color lists;
            if(adapterType != 6 && adapterType != 8) {
                // hashsets hold the colors for fill and line style respectively.
                hsetLineColor = new HashSet();	// Hashset for line color
                hsetColor = new HashSet();		// Hashset for fill color
                hsetLineUsed = new HashSet();	// HashSet used for line color
                hsetUsed = new HashSet();		// HashSet used for fill color
                // For type 4 both pools come from ChartConstants.PlotChartDefaultColors. Other
                // types use the first variant, index 0, of each entry in the Colors list.
                if (adapterType == 4) {
                    for(int i = 0; i < ChartConstants.PlotChartDefaultColors.length; i++) {
                        hsetColor.add(ChartConstants.PlotChartDefaultColors[i]);
                        hsetLineColor.add(ChartConstants.PlotChartDefaultColors[i]);
                    }
                }
                else {
                    int clen = Colors.getColorListLength();
                    for(int i = 0; i < clen; i++) {
                        hsetColor.add(Colors.getColor(i,0));
                        hsetLineColor.add(Colors.getColor(i,0));
                    }
                }
            }

            // A missing Vector counts as zero series, which leads to the Magenta defaults further
            // down.
            Vector v = (Vector)state.getProperty("-4220");
            int numElements = 0;
            if(v != null)
                numElements = v.size();

            ChartSeries cs = null;
            String slabel = null;
            String lcolor = null;
            String llcolor = null;
            int linepat = -1;
            int linewid = -1;
            int symshp  = -1;
            int symsize = -1;
            int fillpat = -1;

            // dataValue holds one cleaned display label per series in the same order, so row i of
            // the list is always series i.
            dataValue = new Vector(); // for attributes

            for(int i = 0; i < numElements; i++) {
                cs = (ChartSeries)v.elementAt(i);
                String labelString = cs.getLabel();
                slabel = NamedAttributeHelper.resolveText(labelString);
                slabel = removeControlCharacters(slabel,true);

                dataValue.addElement(slabel);

                if(adapterType != 6 && adapterType != 8) {
                    // Fill colors go into hsetUsed. The line color falls back to the fill color
                    // when the series has none, and goes into hsetLineUsed.
                    lcolor = cs.getColor();
                    if(lcolor!=null)
                        hsetUsed.add(lcolor);

                    llcolor = cs.getLineColor();

                    if(llcolor == null && lcolor != null) {
                        llcolor = lcolor;
                    }
                    if (llcolor != null)
                        hsetLineUsed.add(llcolor);

                }
                // Only the first series seeds the editor values, because the list is set to row 0
                // once it is filled.
                if(i == 0) {
                    text = slabel;
                    if(adapterType != 6 && adapterType != 8) {
                        // Fresh String copies are made so that the field values are separate
                        // objects from the strings held by the series.
                        color = (lcolor != null) ? new String(lcolor) : null;
                        llcolor = (llcolor != null) ? new String (llcolor) : null;
                        linepat = cs.getLinePattern();
                        linewid = cs.getLineWidth();
                        symshp  = cs.getSymbolShape();
                        symsize = cs.getSymbolSize();
                        fillpat = cs.getFillPattern();
                    }
                }
            }
            if(adapterType != 6 && adapterType != 8) {
                // Available colors are the pool minus the used ones. For example, with a pool
                // {Red, Blue, Green} and series using Red and Blue, only Green is available.
                if(numElements > 0) {
                    hsetAvailable = hsetColor.difference(hsetUsed);
                    hsetLineAvailable = hsetLineColor.difference(hsetLineUsed);
                }
                else {
                    // With no series, every pool color is available, the current fill and line
                    // colors default to "Magenta", and the label text is empty.
                    hsetAvailable = (HashSet)hsetColor.clone();
                    hsetLineAvailable = (HashSet)hsetLineColor.clone();
                    color = new String("Magenta");
                    llcolor  = new String ("Magenta");
                    text = new String("");
                }
            }
            if(adapterType != 6 && adapterType != 8) {
                try {
                    // The combo gets the available colors plus the first series' own color, so
                    // other series' colors are not offered. Following the example above, the combo
                    // would hold Green and Red, in the set's enumeration order rather than pool
                    // order.
                    HashSet tmp = (HashSet)hsetAvailable.clone();
                    tmp.add(color);
                    Enumeration e = tmp.elements();
                    while(e.hasMoreElements()) {
                        lcolor = (String)e.nextElement();
                        cboxColor.addItem(lcolor);
                    }

                    // The line color combo exists only for type 4, and it is filled only when a
                    // line color was found for the first series.
                    if (cboxLineColor != null)
                        if  (llcolor != null){
                            HashSet tmp1 = (HashSet)hsetLineAvailable.clone();
                            tmp1.add(color);
                            Enumeration el = tmp1.elements();
                            while(el.hasMoreElements()) {
                                String lineColorItem = (String)el.nextElement();
                                cboxLineColor.addItem(lineColorItem);
                            }
                        }
                    // Stored style values are combo indices. A negative value means the series
                    // holds none, and the combo keeps its default selection. An index past the
                    // combo's end throws, and the catch below skips the remaining setters.
                    if(cboxLinePattern != null && linepat >= 0)
                        cboxLinePattern.setSelectedIndex(linepat);
                    if(cboxLineWidth != null && linewid >= 0)
                        cboxLineWidth.setSelectedIndex(linewid);
                    if(cboxSymbolShape != null && symshp >= 0)
                        cboxSymbolShape.setSelectedIndex(symshp);
                    if(cboxSymbolSize != null && symsize >= 0)
                        cboxSymbolSize.setSelectedIndex(symsize);
                    if(cboxFillPattern != null && fillpat >= 0)
                        cboxFillPattern.setSelectedIndex(fillpat);
                } catch(Exception ex) {
                    if (function.isTracing(classOf.Error))
                        function.print("Exception: " + ex.toString());
                }
            }
            lstValue.setListData(dataValue);
            // Selecting row 0 fires valueChanged, so doValue immediately loads the first series
            // into the text field and style combos.
            lstValue.setSelectedIndex(0);

            // The attribute combo is restored only for the legend label tab of a type 4 chart that
            // has the attribute combo built.
            if(cboxAttribute != null && title.equals(LEGEND_LABEL_STR) && adapterType == 4) {
                PropertySet ps = (PropertySet)state.getProperty("-4050");
                if (ps != null)
                    selectedAttribute = (String) ps.getProperty("-4052");
                else
                    selectedAttribute = null;

                // A null, empty or default id selects the default entry, matching what
                // doLabelAttribute stores when the default entry is chosen.
                if ((selectedAttribute == null)||(selectedAttribute.length() == 0)||(selectedAttribute.equals(DEFAULT_CATEGORY_LABEL))) {
                    cboxAttribute.setSelectedItem(DEFAULT_LEGEND_LABEL); // selected value
                }
                else { // selectedAttribute == some id (not "default")
                    // keys(value) performs the reverse lookup from attribute id to label. The
                    // first matching label is selected, and when none matches the combo keeps its
                    // current item.
                    Enumeration label = attributeMap.keys(selectedAttribute);
                    if (label.hasMoreElements()) {
                        String clabel = (String)label.nextElement();
                        cboxAttribute.setSelectedItem(clabel);
                    }
                }
            }
        }
        function.exit();
    }

    // data members
    private JPanel basePane;
    /**
     * The panes below, valuePane through attribPane, are created in init and cleared by cleanup;
     * which of them exist depends on the adapter type.
     */
    private JPanel valuePane;
    private JScrollPane scrollPane;
    private JPanel textPane;
    private JPanel colorPane;

    private JPanel lineStylePane;
    private JLabel linePatternLbl;
    private JLabel lineWidthLbl;
    /**
     * Reassigned in init, so after the type 4 build it refers to the symbol pane's color label.
     */
    private JLabel colorLbl;
    private JComboBox cboxLinePattern;
    private JComboBox cboxLineWidth;
    /**
     * Non-null only for adapter type 4; the null checks in updateComponentFromState, doValue and
     * cleanup rely on that.
     */
    private JComboBox cboxLineColor;
    private JButton btnCustomLineColor;

    private JPanel symbolStylePane;
    private JLabel symbolShapeLbl;
    private JLabel symbolSizeLbl;
    private JComboBox cboxSymbolShape;
    private JComboBox cboxSymbolSize;
    private JButton btnCustomSymbolColor;

    private JLabel fillPatternLbl;
    private JLabel fillColorLbl;
    private JComboBox cboxFillPattern;

    /**
     * Line color pool, used set and available set: the line-color counterparts of hsetColor,
     * hsetUsed and hsetAvailable, kept with the same pool-minus-used rule.
     */
    private HashSet hsetLineColor; // hashset holds line colors
    private HashSet hsetLineUsed;
    private HashSet hsetLineAvailable;

    /**
     * Its selected index is the series index that every do* handler uses to pick the element of
     * the series Vector.
     */
    private JList lstValue;
    private JTextField txtText;
    /**
     * Created in each of the three layouts under a different name (symbol, plain or fill color),
     * so code using this field works the same for all chart types except 6 and 8.
     */
    private JComboBox cboxColor;
    private JButton btnCustom;
    /**
     * Stays null unless adapter type 4 and a model were given to init; updateComponentFromState
     * checks it before restoring the saved attribute.
     */
    private JComboBox cboxAttribute;
    private JPanel attribPane;

    private PBasedModel model = null;

    /**
     * The attribute id last chosen or restored; DEFAULT_CATEGORY_LABEL stands for the default
     * legend label.
     */
    private String selectedAttribute;
    /**
     * Maps each cleaned column label to its attribute id, for columns visible or not.
     */
    private OrderedMap attributeMap;	//for mapping attribute id with labels.

    private Bundle bundle = KfwBundle.getBundle();
    /**
     * ComboBoxRenderer reads this when it is constructed, so renderers must be built before
     * cleanup nulls it.
     */
    private Bundle imageBundle = KfwImageBundle.getBundle();

    private Font borderTitleFont = new Font("SansSerif", Font.PLAIN, 12);
    /**
     * Read from state once in init; every method branches on it to know which widgets exist.
     */
    private int adapterType;
    /**
     * Holds the label last loaded or typed; doLabelText writes it into the selected series.
     */
    private String text;
    /**
     * The first series' fill color, or "Magenta" when there are no series;
     * updateComponentFromState adds it to the color combo.
     */
    private String color;
    /**
     * The list's backing Vector: doLabelText edits it in place and doLabelAttribute refills it.
     */
    private Vector dataValue;
    /**
     * Fill color pool. hsetUsed holds the colors assigned to series, and hsetAvailable holds pool
     * colors no series uses, which are the ones the combo offers.
     */
    private HashSet hsetColor; // hashset holds fill colors
    private HashSet hsetUsed;
    private HashSet hsetAvailable;

    /**
     * Dispatches on the source's component name. The text field and the style and attribute combos
     * are handled only while they own focus, so selections made by code do not write back into the
     * series. The custom buttons and the color combos have no focus check.
     */
    public void actionPerformed(ActionEvent e)
    {
        Function function = unit.entry(entryOf.Public,"actionPerformed(ActionEvent)");
        Component cp = (Component)e.getSource();
        String componentName = cp.getName();

        if(componentName.equals("ChartLegendLabelPanel.txtText") && txtText.isFocusOwner())
            doLabelText(componentName);
        else if(componentName.equals("ChartLegendLabelPanel.btnCustom") || componentName.equals("ChartLegendLabelPanel.btnCustomSymbolColor") || componentName.equals("ChartLegendLabelPanel.btnCustomLineColor"))
            doMore(e);
        else if(componentName.equals("ChartLegendLabelPanel.cboxAttribute") && cboxAttribute.isFocusOwner())
            doLabelAttribute(e);
        else if(componentName.equals("ChartLegendLabelPanel.cboxLinePattern") && cboxLinePattern.isFocusOwner())
            doLinePatternChanged(e);
        else if(componentName.equals("ChartLegendLabelPanel.cboxLineWidth") && cboxLineWidth.isFocusOwner())
            doLineWidthChanged(e);
        else if(componentName.equals("ChartLegendLabelPanel.cboxSymbolShape") && cboxSymbolShape.isFocusOwner())
            doSymbolShapeChanged(e);
        else if(componentName.equals("ChartLegendLabelPanel.cboxSymbolSize") && cboxSymbolSize.isFocusOwner())
            doSymbolSizeChanged(e);
        else if(componentName.equals("ChartLegendLabelPanel.cboxFillPattern") && cboxFillPattern.isFocusOwner())
            doFillPatternChanged(e);
        else if(componentName.equals("ChartLegendLabelPanel.cboxColor") || componentName.equals("ChartLegendLabelPanel.cboxSymbolColor") || componentName.equals("ChartLegendLabelPanel.cboxFillColor") || componentName.equals("ChartLegendLabelPanel.cboxLineColor"))
            doColorChanged(e);
        function.exit();
    }

    /**
     * Only events from the value list are handled. Events that are still adjusting are not
     * filtered, so doValue can run more than once for a single click; it only reloads editors, so
     * repeated runs give the same result.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        Function function = unit.entry(entryOf.Public,"valueChanged(ListSelectionEvent)");

        Component cp = (Component)e.getSource();

        if(cp == lstValue)
            doValue(e);
        function.exit();
    }

    /**
     * Copies the selected series into the editors: label text, fill and line color, line pattern
     * and width, symbol shape and size, and fill pattern. For types 6 and 8 only the label is
     * copied. Any exception is traced and the editors keep whatever was set before it.
     */
    public void doValue(ListSelectionEvent e)
    {
        Function function = unit.entry(entryOf.Public,"doValue(ListSelectionEvent)");

        try {
            Vector v = (Vector)state.getProperty("-4220");

            int numElements = 0;
            if(v != null)
                numElements = v.size();

            ChartSeries va = null;
            String lcolor = null;
            String label = null;
            String rlabel = null;
            String slabel = null;

            int n = lstValue.getSelectedIndex();

            // An index of -1, which occurs while the list is being reset, or an index past the
            // series count, leaves the editors untouched.
            if(n >= 0 && n < numElements) {
                va = (ChartSeries)v.elementAt(n);

                if(va != null) {
                    label = va.getLabel();

                    if(function.isTracing(classOf.Detail))
                        function.print("lbl = '" + label + "'");
                    slabel = NamedAttributeHelper.resolveText(label);
                    if(function.isTracing(classOf.Detail))
                        function.print("lbl = '" + slabel + "'");

                    // The label is cleaned the same way as in the list rows, so the field shows
                    // exactly the text of the selected row.
                    rlabel = removeControlCharacters(slabel, true);
                    txtText.setText(rlabel);
                    if(adapterType != 6 && adapterType != 8) {
                        lcolor = va.getColor();
                        String oldcolor = (String)cboxColor.getSelectedItem();

                        // This keeps the combo showing the available colors plus the current
                        // series' own color. For example, if the combo holds Green and Red and the
                        // user selects a Blue series, Red is taken out and Blue put in, leaving
                        // Green and Blue.
                        hsetUsed.add(oldcolor);
                        hsetUsed.remove(lcolor);
                        hsetAvailable = hsetColor.difference(hsetUsed);

                        cboxColor.removeItem(oldcolor);
                        cboxColor.addItem(lcolor);
                        cboxColor.setSelectedItem(lcolor);

                        String llcolor = va.getLineColor();
                        if (llcolor == null){  // если цвет линии не пришел, то он берется таким же, как цвет заливки
                            llcolor = lcolor;
                        }
                        // Line colors are swapped the same way, but only in the type 4 layout and
                        // only when a color is known.
                        if(cboxLineColor != null && llcolor != null) {

                            String oldlcolor = (String)cboxLineColor.getSelectedItem();

                            hsetLineUsed.add(oldlcolor);
                            hsetLineUsed.remove(llcolor);
                            hsetLineAvailable = hsetLineColor.difference(hsetLineUsed);

                            cboxLineColor.removeItem(oldlcolor);
                            cboxLineColor.addItem(llcolor);
                            cboxLineColor.setSelectedItem(llcolor);
                        }
                        // As in updateComponentFromState, a negative stored value means the series
                        // holds none and the combo stays as it is; each combo is updated only if
                        // it was built.
                        int linepat = va.getLinePattern();
                        if(cboxLinePattern != null && linepat >= 0)
                            cboxLinePattern.setSelectedIndex(linepat);

                        int linewid = va.getLineWidth();
                        if(cboxLineWidth != null && linewid >= 0)
                            cboxLineWidth.setSelectedIndex(linewid);

                        int symshp  = va.getSymbolShape();
                        if(cboxSymbolShape != null && symshp >= 0)
                            cboxSymbolShape.setSelectedIndex(symshp);

                        int symsize = va.getSymbolSize();
                        if(cboxSymbolSize != null && symsize >= 0)
                            cboxSymbolSize.setSelectedIndex(symsize);

                        // now determine if the fill pattern should be grayed out
                        if(cboxFillPattern != null) {
                            int dataViewIndex = va.getDataViewIndex();
                            if(dataViewIndex == 1)
                                cboxFillPattern.setEnabled(false);
                            else {
                                cboxFillPattern.setEnabled(true);
                                int fillpat = va.getFillPattern();
                                if(fillpat >= 0)
                                    cboxFillPattern.setSelectedIndex(fillpat);
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            if (function.isTracing(classOf.Error))
                function.print("Exception: " + ex.toString());
        }
        function.exit();
    }

    /**
     * Turns the chosen attribute label into its id, with the default entry stored as
     * DEFAULT_CATEGORY_LABEL. It saves the id under "-4052" in the property set kept at "-4050",
     * creating the set when absent. It then rebuilds the list labels and restores the previous
     * selection.
     */
    public void doLabelAttribute(ActionEvent e)
    {
        Function function = unit.entry(entryOf.Public,"doLabelAttribute(ActionEvent)");

        // obtain the attribute id corresponding to the selected label text
        String label = null;
        label = (String)cboxAttribute.getSelectedItem();

        String id = null;

        if(label.equals(DEFAULT_LEGEND_LABEL)) {
            id = DEFAULT_CATEGORY_LABEL;
        } else  {
            id = (String)attributeMap.get(label);
        }

        if(function.isTracing(classOf.Detail))
            function.print("id: " + id);

        /* Put selected value in Property Set and state model */
        PropertySet ps = null;
        // When the set already exists, the same object is updated and stored again, so other
        // entries in it are kept.
        ps = (PropertySet)state.getProperty("-4050");
        if(ps == null)
            ps = new PropertySet();
        ps.putProperty("-4052",id);
        state.putProperty("-4050",ps);
        selectedAttribute = id;

        Vector v = (Vector)state.getProperty("-4220");

        int numElements = 0;
        if(v != null)
            numElements = v.size();

        if(numElements > 0) {
            // The index is read before setListData, because installing new list data clears the
            // selection.
            int n = lstValue.getSelectedIndex();

            dataValue.clear();
            // dataValue is refilled in place from the current series labels, cleaned the same way
            // as in updateComponentFromState.
            dataValue.ensureCapacity(numElements);
            for(int i = 0; i < numElements; i++) {
                String lbl = ((ChartSeries)v.elementAt(i)).getLabel();
                lbl = NamedAttributeHelper.resolveText(lbl);
                lbl = removeControlCharacters(lbl, true);
                if(function.isTracing(classOf.Detail))
                    function.print("label=" + lbl);
                dataValue.addElement(lbl);
            }
            lstValue.setListData(dataValue);
            // The old row is selected again only if it still exists, and its label is put back
            // into the text field.
            if(n < dataValue.size()) {
                String str = (String)dataValue.elementAt(n);
                if(str != null)
                    txtText.setText(str);
                lstValue.setSelectedIndex(n);
            }
        }
        function.exit();
    }

    /**
     * Writes the text field's content into the selected series' label, updates the matching list
     * row, and stores the series Vector back. If a series component has the same name as this
     * series, the list index is recorded under "-4602". Any failure is only traced.
     */
    public void doLabelText(String cName)
    {
        Function function = unit.entry(entryOf.Public,"doLabelText(String)");

        try {
            Vector v = (Vector)state.getProperty("-4220");

            int numElements = 0;
            if(v != null)
                numElements = v.size();

            ChartSeries va = null;

            text = txtText.getText();
            int n = lstValue.getSelectedIndex();

            if(n >= 0 && n < numElements) {
                va = (ChartSeries)v.elementAt(n);
                va.setLabel(text);
                v.setElementAt(va,n);
                state.putProperty("-4220",v);

                // dataValue is the list's backing Vector, but setting an element fires no list
                // event, so the list is put back into the scroll pane so that the new text is
                // shown.
                dataValue.set(n,text);
                scrollPane.setViewportView(lstValue);

                // look up the series component matching this series
                Sequence seriesComponents = null;
                Object tmpObj = null;
                tmpObj = state.getProperty(" -4600");

                // Only a non-empty Sequence counts; any other value, or none, skips the lookup.
                if ( ( tmpObj instanceof Sequence ) && !((Sequence)tmpObj).isEmpty() )
                    seriesComponents = (Sequence)tmpObj;

                if(seriesComponents != null){
                    for (int j = 0; j < seriesComponents.size(); j++){
                        PBased seriesComponentDef = (PBased) seriesComponents.at(j);
                        String name = (String) seriesComponentDef.getProperty("-4601");

                        // Components are matched to the series by name, and only the first match
                        // records the index.
                        if (name!=null && name.equals(va.getName())) {
                            state.putProperty("-4602", new Integer(n));
                            break;
                        }
                    }
                }
            }
        } catch(Exception ex) {
            if (function.isTracing(classOf.Error))
                function.print("Exception: " + ex.toString());
        }
        function.exit();
    }

    /**
     * Stores the symbol shape combo's index in the selected series. For a series with data view
     * index 1 that matches a series component by name, the list index is also recorded under
     * "-4607". The size, width, line pattern and color handlers follow the same pattern.
     */
    public void doSymbolShapeChanged(ActionEvent e)
    {
        Function function = unit.entry(entryOf.Public,"doSymbolShapeChanged(ActionEvent)");

        try {
            Vector v = (Vector)state.getProperty("-4220");

            int numElements = 0;

            if(v != null)
                numElements = v.size();

            ChartSeries va = null;
            int selected = lstValue.getSelectedIndex();

            if(selected >= 0 && selected < numElements) {
                va = (ChartSeries)v.elementAt(selected);
                // The stored value is the combo index, which for these Integer-item combos equals
                // the shape number shown.
                va.setSymbolShape(cboxSymbolShape.getSelectedIndex());
                v.setElementAt(va, selected);
                state.putProperty("-4220",v);

                int dataViewIndex = va.getDataViewIndex();
                // Only series with data view index 1 get the "-4607" entry; all others are just
                // stored back.
                if(dataViewIndex == 1) {
                    // look up the series component matching this series
                    Sequence seriesComponents = null;
                    Object tmpObj = null;
                    tmpObj = state.getProperty(" -4600");
                    if ( ( tmpObj instanceof Sequence ) && !((Sequence)tmpObj).isEmpty() )
                        seriesComponents = (Sequence)tmpObj;

                    if(seriesComponents != null){
                        for (int j = 0; j < seriesComponents.size(); j++){
                            PBased seriesComponentDef = (PBased) seriesComponents.at(j);
                            String name = (String) seriesComponentDef.getProperty("-4601");
                            if (name!=null && name.equals(va.getName())) {
                                state.putProperty("-4607", new Integer(selected));
                                break;
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            if (function.isTracing(classOf.Error))
                function.print("Exception: " + ex.toString());
        }
        function.exit();
    }

    /**
     * Same flow as the shape handler, storing the symbol size combo's index; as in doValue, it is
     * the index into chartStyleWidths, not the width value.
     */
    public void doSymbolSizeChanged(ActionEvent e)
    {
        Function function = unit.entry(entryOf.Public,"doSymbolSizeChanged(ActionEvent)");

        try {
            Vector v = (Vector)state.getProperty("-4220");

            int numElements = 0;

            if(v != null)
                numElements = v.size();

            ChartSeries va = null;
            int selected = lstValue.getSelectedIndex();

            if(selected >= 0 && selected < numElements) {
                va = (ChartSeries)v.elementAt(selected);
                // The size stored is the position in the combo, so changing the order of
                // chartStyleWidths would change the meaning of saved values.
                va.setSymbolSize(cboxSymbolSize.getSelectedIndex());
                v.setElementAt(va, selected);
                state.putProperty("-4220",v);

                int dataViewIndex = va.getDataViewIndex();
                if(dataViewIndex == 1) {
                    // look up the series component matching this series
                    Sequence seriesComponents = null;
                    Object tmpObj = null;
                    tmpObj = state.getProperty(" -4600");
                    if ( ( tmpObj instanceof Sequence ) && !((Sequence)tmpObj).isEmpty() )
                        seriesComponents = (Sequence)tmpObj;

                    if(seriesComponents != null){
                        for (int j = 0; j < seriesComponents.size(); j++){
                            PBased seriesComponentDef = (PBased) seriesComponents.at(j);
                            String name = (String) seriesComponentDef.getProperty("-4601");
                            if (name!=null && name.equals(va.getName())) {
                                state.putProperty("-4607", new Integer(selected));
                                break;
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            if (function.isTracing(classOf.Error))
                function.print("Exception: " + ex.toString());
        }
        function.exit();
    }

    /**
     * Same flow for line width; the stored value is again the combo index.
     */
    public void doLineWidthChanged(ActionEvent e)
    {
        Function function = unit.entry(entryOf.Public,"doLineWidthChanged(ActionEvent)");

        try {
            Vector v = (Vector)state.getProperty("-4220");

            int numElements = 0;

            if(v != null)
                numElements = v.size();

            ChartSeries va = null;
            int selected = lstValue.getSelectedIndex();

            if(selected >= 0 && selected < numElements) {
                va = (ChartSeries)v.elementAt(selected);
                va.setLineWidth(cboxLineWidth.getSelectedIndex());
                v.setElementAt(va,selected);
                state.putProperty("-4220",v);
                int dataViewIndex = va.getDataViewIndex();
                if(dataViewIndex == 1) {
                    // look up the series component matching this series
                    Sequence seriesComponents = null;
                    Object tmpObj = null;
                    tmpObj = state.getProperty(" -4600");
                    if ( ( tmpObj instanceof Sequence ) && !((Sequence)tmpObj).isEmpty() )
                        seriesComponents = (Sequence)tmpObj;

                    if(seriesComponents != null){
                        for (int j = 0; j < seriesComponents.size(); j++){
                            PBased seriesComponentDef = (PBased) seriesComponents.at(j);
                            String name = (String) seriesComponentDef.getProperty("-4601");
                            if (name!=null && name.equals(va.getName())) {
                                state.putProperty("-4607", new Integer(selected));
                                break;
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            if (function.isTracing(classOf.Error))
                function.print("Exception: " + ex.toString());
        }
        function.exit();
    }

    /**
     * Same flow for the line pattern combo, whose Integer items equal their indices.
     */
    public void doLinePatternChanged(ActionEvent e)
    {
        Function function = unit.entry(entryOf.Public,"doLinePatternChanged(ActionEvent)");

        try {
            Vector v = (Vector)state.getProperty("-4220");

            int numElements = 0;

            if(v != null)
                numElements = v.size();

            ChartSeries va = null;
            int selected = lstValue.getSelectedIndex();

            if(selected >= 0 && selected < numElements) {
                va = (ChartSeries)v.elementAt(selected);
                va.setLinePattern(cboxLinePattern.getSelectedIndex());
                v.setElementAt(va,selected);
                state.putProperty("-4220",v);
                int dataViewIndex = va.getDataViewIndex();
                if(dataViewIndex == 1) {
                    // look up the series component matching this series
                    Sequence seriesComponents = null;
                    Object tmpObj = null;
                    tmpObj = state.getProperty(" -4600");
                    if ( ( tmpObj instanceof Sequence ) && !((Sequence)tmpObj).isEmpty() )
                        seriesComponents = (Sequence)tmpObj;

                    if(seriesComponents != null){
                        for (int j = 0; j < seriesComponents.size(); j++){
                            PBased seriesComponentDef = (PBased) seriesComponents.at(j);
                            String name = (String) seriesComponentDef.getProperty("-4601");
                            if (name!=null && name.equals(va.getName())) {
                                state.putProperty("-4607", new Integer(selected));
                                break;
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            if (function.isTracing(classOf.Error))
                function.print("Exception: " + ex.toString());
        }
        function.exit();
    }

    /**
     * Stores the fill pattern index in the selected series. Unlike the other style handlers, it
     * records nothing under "-4607".
     */
    public void doFillPatternChanged(ActionEvent e)
    {
        Function function = unit.entry(entryOf.Public,"doFillPatternChanged(ActionEvent)");

        try {
            Vector v = (Vector)state.getProperty("-4220");

            int numElements = 0;

            if(v != null)
                numElements = v.size();

            ChartSeries va = null;
            int selected = lstValue.getSelectedIndex();

            if(selected >= 0 && selected < numElements) {
                va = (ChartSeries)v.elementAt(selected);
                va.setFillPattern(cboxFillPattern.getSelectedIndex());
                v.setElementAt(va, selected);
                state.putProperty("-4220",v);
            }
        } catch(Exception ex) {
            if (function.isTracing(classOf.Error))
                function.print("Exception: " + ex.toString());
        }
        function.exit();
    }

    /**
     * Applies a color pick to the selected series. The combo's name decides the target: the
     * cboxColor names set the fill color through the fill sets, and cboxLineColor sets the line
     * color through the line sets. The old value moves from used to available and the new one is
     * added to used, before the Vector is stored back and "-4607" is updated as in the other
     * handlers.
     */
    public void doColorChanged(ActionEvent e)
    {
        Function function = unit.entry(entryOf.Public,"doColorChanged(ActionEvent)");

        try {
            Vector v = (Vector)state.getProperty("-4220");

            int numElements = v.size();

            int n = lstValue.getSelectedIndex();

            ChartSeries va = null;
            String lcolor = null;
            String oldv = null;
            HashSet used = null;
            HashSet avail = null;

            Component cp = (Component)e.getSource();
            String cn = cp.getName();

            // All three names refer to cboxColor, so the fill color is read from that one field
            // whichever layout built it.
            if(cn.equals("ChartLegendLabelPanel.cboxColor") || cn.equals("ChartLegendLabelPanel.cboxFillColor") || cn.equals("ChartLegendLabelPanel.cboxSymbolColor")){
                lcolor = (String)cboxColor.getSelectedItem();
                used = hsetUsed;
                avail = hsetAvailable;
            }
            else if(cn.equals("ChartLegendLabelPanel.cboxLineColor")) {
                lcolor = (String)cboxLineColor.getSelectedItem();
                used = hsetLineUsed;
                avail = hsetLineAvailable;
            }

            // A null pick, a missing set or an index outside the series range leaves everything
            // unchanged.
            if(lcolor != null && used != null && avail != null && n >= 0 && n < numElements) {
                va = (ChartSeries)v.elementAt(n);
                oldv = va.getColor();

                if(cn.equals("ChartLegendLabelPanel.cboxColor") || cn.equals("ChartLegendLabelPanel.cboxFillColor") || cn.equals("ChartLegendLabelPanel.cboxSymbolColor"))
                    va.setColor(lcolor);
                else if (cn.equals("ChartLegendLabelPanel.cboxLineColor") )
                    va.setLineColor(lcolor);

                used.remove(oldv);
                avail.add(oldv);
                used.add(lcolor);

                v.setElementAt(va, n);
                state.putProperty("-4220",v);

                int dataViewIndex = va.getDataViewIndex();
                if(dataViewIndex == 1) {
                    // look up the series component matching this series
                    Sequence seriesComponents = null;
                    Object tmpObj = null;
                    tmpObj = state.getProperty(" -4600");
                    if ( ( tmpObj instanceof Sequence ) && !((Sequence)tmpObj).isEmpty() )
                        seriesComponents = (Sequence)tmpObj;

                    if(seriesComponents != null){
                        int lsize = seriesComponents.size();
                        for(int i=0; i<lsize; i++){
                            PBased seriesComponentDef = (PBased) seriesComponents.at(i);
                            String name = (String) seriesComponentDef.getProperty("-4601");
                            if (name!=null && name.equals(va.getName())) {
                                state.putProperty("-4607", new Integer(n));
                                break;
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            if (function.isTracing(classOf.Error))
                function.print("Exception: " + ex.toString());
        }
        function.exit();
    }

    /**
     * Opens a color chooser seeded with the panel's background. Cancel returns null and nothing
     * changes. A chosen color is turned into a color string and mapped through Colors.mapColor,
     * then added to the matching pool and available set and to the matching combo, where it is
     * selected. The color combos have no focus check, so that selection reaches doColorChanged.
     */
    public void doMore(ActionEvent e)
    {
        Function function = unit.entry(entryOf.Public,"doMore(ActionEvent)");

        try {
            Color orgColor = getBackground();
            String colorString = null;

            Color chosenColor = null;
            // The chooser is parented to the frame holding this panel, so it opens over the
            // dialog.
            Component wndw = WindowAdapter.getFrame((JComponent)getComponent());
            String title = bundle.getString("KFWcp0139");
            chosenColor = JColorChooser.showDialog(wndw, title, orgColor);

            if(chosenColor != null) {
                colorString = Colors.buildColorString(chosenColor);
                String color = Colors.mapColor(colorString);

                Component cp = (Component)e.getSource();
                String cn = cp.getName();

                // The plain and symbol custom buttons both feed the fill color sets and cboxColor;
                // only the line button uses the line sets.
                if(cn.equals("ChartLegendLabelPanel.btnCustom") || cn.equals("ChartLegendLabelPanel.btnCustomSymbolColor")) {
                    hsetColor.add(color);
                    hsetAvailable.add(color);
                    cboxColor.addItem(color);
                    cboxColor.setSelectedItem(color);
                }
                else if(cn.equals("ChartLegendLabelPanel.btnCustomLineColor") ) {
                    hsetLineColor.add(color);
                    hsetLineAvailable.add(color);
                    cboxLineColor.addItem(color);
                    cboxLineColor.setSelectedItem(color);
                }
            }
        } catch(Exception ex) {
            if (function.isTracing(classOf.Error))
                function.print("Exception: " + ex.toString());
        }
        function.exit();
    }

    /**
     * Static list renderer for the series labels. Being opaque lets the white or highlight
     * background fill the cell; the list passed to the constructor is not kept.
     */
    static class ValueCellRenderer extends JLabel implements ListCellRenderer
    {
        public ValueCellRenderer(JList list)
        {
            super();
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean cellHasFocus)
        {
            String str = null;

            // Each row shows the element's toString, which for this list is the cleaned label
            // string.
            str = obj.toString();

            setText(str);

            if(isSelected) {
                setBackground(SystemColor.textHighlight);
                setForeground(Color.white);
            }
            else {
                setBackground(Color.white);
                setForeground(Color.black);
            }
            return this;
        }
    }

    /*** class will be used to render the icons for line patterns, symbol shapes
     *		and fill patterns. **/
    class ComboBoxRenderer extends JLabel implements ListCellRenderer
    {
        /**
         * Icons loaded from the enclosing panel's imageBundle, one per image name, with index i
         * matching combo item i.
         */
        ImageIcon [] images = null;
        String [] tooltips = null;

        /**
         * A non-static inner class, because it reads imageBundle from the enclosing instance; a
         * null or empty icon array leaves images null and no icon is drawn.
         */
        public ComboBoxRenderer(String [] icons, String [] tips)
        {
            if (tips != null)
                tooltips = tips;

            if(icons!=null && icons.length > 0) {
                images = new ImageIcon[icons.length];
                for(int i=0; i<icons.length; i++) {
                    images[i] = new ImageIcon(imageBundle.getImage(icons[i]));
                }
            }

            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
        }

        /**
         * Only Number items are drawn: the value is used as the index into the icon and tooltip
         * arrays. One label instance is reused for every cell, so an out-of-range index keeps the
         * icon and tooltip from the previous cell.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            if(value instanceof Number) {
                int i = ((Number)value).intValue();
                if(images!=null && 0 <= i && i < images.length)
                    setIcon(images[i]);

                if (0 <= i && i < (tooltips.length) && tooltips[i] != null){
                    setToolTipText(tooltips[i]);
                }
            }
            return this;
        }
    }

    /*** class will be used to render the colors combo boxes, line color and fill color **/
    static class ColorCellRenderer extends JLabel implements ListCellRenderer
    {
        JComboBox combo;
        public ColorCellRenderer(JComboBox comboref)
        {
            super();
            combo = comboref;
            setOpaque(true);
        }

        /**
         * Draws a swatch: a single space gives the label text height, and the background is parsed
         * from the item's color string. Opaque is set in the constructor so that the background
         * actually paints.
         */
        public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean cellHasFocus)
        {
            setText(" ");
            setBackground (Colors.parseColor(obj.toString()));
            setBorder(BorderFactory.createEtchedBorder());
            return this;
        }
    }

    /**
     * Overrides only the painting of the closed combo. The current item goes through the combo's
     * renderer, so color combos show a swatch for the selected color.
     */
    class MyComboUI extends BasicComboBoxUI {

        public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus)
        {
            try {
                ListCellRenderer renderer = comboBox.getRenderer();
                Component c;
                // The item is drawn as selected only when the combo has focus and its popup is
                // closed, matching the usual look of a focused combo.
                if (hasFocus && !isPopupVisible(comboBox))
                    c = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, true, false);
                else
                    c = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, false, false);
                // currentValuePane is the cell painter inherited from BasicComboBoxUI; any
                // exception while painting is ignored and the value area is left as it is.
                currentValuePane.paintComponent(g, c, comboBox, bounds.x, bounds.y,bounds.width, bounds.height);
            }
            catch (Exception e) {}
        }
    }

    /**
     * Only style-attribute changes reach this method, and they do not alter the label text, so
     * nothing is done.
     */
    public void changedUpdate(DocumentEvent dv)
    {
    }

    /**
     * Each inserted character updates the series label live. The focus check keeps setText calls
     * made while another component has focus, such as those in doValue, from writing back into the
     * series.
     */
    public void insertUpdate(DocumentEvent dv)
    {
        Function function=unit.entry(entryOf.Public,"insertUpdate(DocumentEvent)");

        if(txtText.isFocusOwner())
            doLabelText(txtText.getName());
        function.exit();
    }

    public void removeUpdate(DocumentEvent dv)
    {
        // Deletions update the label the same way as insertions, under the same focus rule.
        Function function=unit.entry(entryOf.Public,"removeUpdate(DocumentEvent)");
        if(txtText.isFocusOwner())
            doLabelText(txtText.getName());
        function.exit();
    }

    /**
     * destroy any component this class may have created.
     */
    public void cleanup()
    {
        // Drops references to widgets, bundles, text and color sets and detaches combo renderers
        // before the parent's cleanup. After this, any listener callback or a second
        // updateComponentFromState fails on null fields, so it should be the last call made on the
        // panel.
        Function function=unit.entry(entryOf.Public,"cleanup");
        basePane    = null;
        valuePane   = null;
        scrollPane  = null;
        textPane    = null;
        colorPane   = null;
        lstValue    = null;
        txtText     = null;
        btnCustom   = null;
        text        = null;
        color       = null;
        dataValue   = null;
        bundle      = null;
        imageBundle = null;

        lineStylePane	= null;
        linePatternLbl	= null;
        lineWidthLbl 	= null;
        colorLbl 		= null;
        {
            // Detaching the renderer breaks the link from the combo back to renderer instances,
            // some of which are inner classes tied to this panel.
            if(cboxLinePattern != null) {
                cboxLinePattern.setRenderer(null);
                cboxLinePattern = null;
            }

            if(cboxLineWidth != null) {
                cboxLineWidth.setRenderer(null);
                cboxLineWidth = null;
            }

            if(cboxLineColor != null) {
                cboxLineColor.setRenderer(null);
                cboxLineColor = null;
            }
        }
        btnCustomLineColor = null;

        symbolStylePane	= null;
        symbolShapeLbl	= null;
        symbolSizeLbl	= null;
        {
            if(cboxSymbolShape != null) {
                cboxSymbolShape.setRenderer(null);
                cboxSymbolShape = null;
            }

            if(cboxSymbolSize != null) {
                cboxSymbolSize.setRenderer(null);
                cboxSymbolSize = null;
            }

            // cboxColor is cleared here for all three layouts, even though it appears among the
            // symbol widgets.
            if(cboxColor != null) {
                cboxColor.setRenderer(null);
                cboxColor = null;
            }
        }
        btnCustomSymbolColor = null;

        fillPatternLbl 	= null;
        fillColorLbl 	= null;
        {
            if(cboxFillPattern != null) {
                cboxFillPattern.setRenderer(null);
                cboxFillPattern = null;
            }
        }

        // Sets are emptied before being dropped; each one is checked because types 6 and 8 never
        // create them.
        if(hsetColor != null) {
            hsetColor.clear();
            hsetColor = null;
        }

        if(hsetUsed != null) {
            hsetUsed.clear();
            hsetUsed = null;
        }

        if(hsetAvailable != null) {
            hsetAvailable.clear();
            hsetAvailable = null;
        }

        if(hsetLineColor != null) {
            hsetLineColor.clear();
            hsetLineColor = null;
        }

        if(hsetLineUsed != null) {
            hsetLineUsed.clear();
            hsetLineUsed = null;
        }

        if(hsetLineAvailable != null) {
            hsetLineAvailable.clear();
            hsetLineAvailable = null;
        }

        // The parent class's cleanup runs only after this panel's own fields are cleared.
        super.cleanup();
        function.exit();
    }

    /**
     * Replace control characters like <i>'\n'</i> (line feed) <i>'\t'</i> (tab)
     * <i>'\r'</i> (carriage return) in a String with spaces, and optionally also
     * replace all occurrences of '_' with ' '.
     *
     * @param str String containing the original strings with control characters
     * @param removeUnderscore whether '_' is replaced with ' ' as well
     *
     * @return a String with all occurrences of '\n', '\t', '\r' replaced with a
     * whitespace, and, if requested, all occurrences of '_' replaced with a ' '.
     */
    public String removeControlCharacters(String str,boolean removeUnderscore)
    {
        // Each character is replaced only when present. A null string throws here, so callers pass
        // labels already resolved by NamedAttributeHelper. For example, "CPU_Busy\tPct" becomes
        // "CPU Busy Pct" when underscores are removed.
        if(str.indexOf("\n") != -1) {
            str = str.replace('\n',' ');
        }

        if(str.indexOf("\t") != -1) {
            str = str.replace('\t',' ');
        }

        if(str.indexOf("\r") != -1) {
            str = str.replace('\r',' ');
        }

        // if _ is in the String...
        if(removeUnderscore) {
            // Underscore replacement is optional; every call in this class passes true, so list
            // rows and the text field always show spaces instead of underscores.
            if(str.indexOf("_") != -1) {
                str = str.replace('_',' ');
            }
        }

        return str;
    }
}
