/*
 * Shows each column of a filtered table model as its own gauge, laid out in a grid under one
 * shared header label, with header, border, visibility and per-gauge labels read from a property
 * state model. updateComponentFromModel caches the model and decides whether to rebuild the grid
 * through createGaugePanel, which asks the subclass for one component per column through
 * createGaugeComponent. updateGauges then finds each gauge's bounds, subranges, ticks, value,
 * footer and label. GaugePropertyListener reapplies header and label settings when state
 * properties change. The gauges vector, the cached filteredMdl and the invalid flag are shared,
 * and gauges are matched to columns purely by position.
 */
package candle.fw.pres.adapters;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.Attribute;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBased;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedTable;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.model.UserManager;
import candle.fw.pres.PresentationAdapter;
import candle.fw.pres.Workspace;
import candle.fw.pres.dialogs.RangesRecordHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.util.NamedAttributeHelper;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.klg.jclass.gauge.JCAbstractNeedle;
import com.klg.jclass.gauge.JCAbstractRange;
import com.klg.jclass.gauge.JCCircularGauge;
import com.klg.jclass.gauge.JCCircularScale;
import com.klg.jclass.gauge.JCCircularTick;
import com.klg.jclass.gauge.JCGauge;
import com.klg.jclass.gauge.JCGaugeArea;
import com.klg.jclass.gauge.JCIndicatorStyle;
import com.klg.jclass.gauge.JCLinearTick;
import com.klg.jclass.gauge.JCScale;
import com.klg.jclass.gauge.JCTick;
import com.klg.jclass.gauge.JCTickStyle;
import com.objectspace.jgl.Sequence;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *  This class serves as a the base class for all the gauge classes that use 
 *  Sitraka Gauge Pro (jcgauge.jar).  <p>
 *
 *  Each gauge chart contains one gauge component per column.  All of the gauge
 *  components are added to an internal Swing JPanel.  The gauges are numbered
 *  sequentially starting at zero.  For example, if there are two columns
 *  (i.e. "CPU Time" and "Elapsed Time" columns), one gauge will be created for
 *  CPU Time and another for Elapsed Time.  Refer to to DialGauge only for implementation. <p>
 *
 */
public abstract class GaugeAdapter extends PresentationAdapter implements ChartConstants {

   //---------------------------------------------------------------------------- 

   /**
    * Default tracing unit. 
    */
   static Unit unit = null;

   static {
      // The trace unit is built once when the class loads and is shared by every instance and by
      // the static calcValue. Each traced method opens a Function with unit.entry and closes it
      // with exit or exitFunction. That is why every early return below calls method.exit or
      // returns through exitFunction first.
      unit = new Unit("GaugeAdapter", "candle.fw.pres.adapters", "1.18");
   }

   //----------------------------------------------------------------------------
   
   private final static String IBMCopyright = FW_Globals.IBMCopyright;

    //-----------------------------------------------------------------------------

    // ----------------------------------------------------------------------------
   /** The following are internal GUI representations of the data **/

   /** Boolean reflecting the appropriateness of the data **/
   protected boolean invalid = false;

   /** Base pane of the gauge */
   protected JPanel basePane = null;

   /** Gauge pane of the bar gauge */
   protected JPanel gaugePane = null;

   /** Header pane of the bar gauge */
   protected JPanel headerPane = null;

   /** Vector of gauges **/
   protected Vector gauges = null;

   /** Header to display at top of gauge */
   protected JLabel lblHeader = null;

   /** Property listener for this window.  */
   protected GaugePropertyListener listener = null;
   /**
    * Two separate listener instances are kept because they are attached in different places.
    * listener goes on the state model, and gaugePropListener goes on this adapter through the
    * inherited addPBasedListener. deregisterComponentListeners removes each one from where it was
    * added, so these fields must still hold the same instances that registerComponentListeners
    * created.
    */
   protected GaugePropertyListener gaugePropListener = null;

   // ----------------------------------------------------------------------------
   
   /**
    * A cached copy of the chartType property.
    */
   protected int chartType;
   
   //----------------------------------------------------------------------------
   
   /**
    * The presentation model for the chart.
    */
   protected MutablePBased state;
   
   /**
    * This is a cached copy of the filtered model.
    */ 
   protected PBasedModel filteredMdl = null;

   // ----------------------------------------------------------------------------
   /**
    * Message bundle of the framework resources.
    */
   protected static Bundle bundle;

   static {
      // The framework resource bundle is loaded once in a static block. It is shared by all
      // instances and exposed to subclasses as a protected static field.
      bundle = KfwBundle.getBundle();
   }
   
   //---------------------------------------------------------------------------
   //---------------------------------------------------------------------------
   //---------------------------------------------------------------------------

    /**
    * Default public constructor for the GaugeAdapter class.
    *
    * Creates the window default properties
    */
   public GaugeAdapter() {

      // The constructor only builds the fixed pane tree and an empty gauges vector. No gauge
      // exists until updateComponentFromState or updateComponentFromModel finds the vector empty
      // and calls createGaugePanel.
      super();

      //------------------------------------------------------------------------------

      Function method = unit.entry(entryOf.Public, "GaugeAdapter()");

      //-------------------------------------------------------------------------------

      listener = null;
      // Both listeners stay null until registerComponentListeners runs, and that only happens when
      // a state model exists. deregisterComponentListeners checks for null before removing them.
      gaugePropListener = null;
      filteredMdl = null;

      //-------------------------------------------------------------------------------

      gauges = new Vector();

      //-------------------------------------------------------------------------------

      basePane = new JPanel(new BorderLayout());
      // gaugePane gets no layout here. createGaugePanel replaces it with a GridLayout whose shape
      // calculateRows derives from the number of gauges and the pane's current size.
      gaugePane = new JPanel();
      headerPane = new JPanel();

      // must use labels so that whatever is added will have background

      lblHeader = new JLabel(new String(""), SwingConstants.CENTER);
      lblHeader.setName("GaugeAdapter.lblHeader");

      //-------------------------------------------------------------------------------

      headerPane.add(lblHeader, BorderLayout.CENTER);

      // Under BorderLayout the header takes only its preferred height at the top, and the gauge
      // grid fills the remaining center area. Resizing basePane therefore mostly changes the space
      // available to the gauges.
      basePane.add(headerPane, BorderLayout.NORTH);
      basePane.add(gaugePane, BorderLayout.CENTER);
      
      //===============================================================================

      basePane.addComponentListener(new ComponentAdapter() {

         // This flag belongs to the one anonymous listener instance. While the loop below is still
         // working, any call to componentResized returns at once instead of starting a second pass
         // over the gauges.
         boolean updateInProgress = false;

         public void componentResized(ComponentEvent ce) {

            if (gauges != null) {
               if (updateInProgress) return;
               updateInProgress = true;

               // Entries that are not GaugeComponent instances are skipped, as are gauges whose
               // component is still null. A partly built gauge list is therefore tolerated here.
               int size = gauges.size();
               for (int nF = 0;nF < size;nF++) {
                  Object obj = gauges.elementAt(nF);

                  if (obj instanceof GaugeComponent) {
                     final GaugeComponent gauge = (GaugeComponent) obj;
                     final Component gaugeComp = gauge.getComponent();

                     if (gaugeComp != null) {
                        // validate only lays out a component that is marked invalid, so invalidate
                        // is called first to force the gauge to recompute its layout for the new
                        // pane size. repaint then schedules a redraw with the new geometry.
                        gaugeComp.invalidate();
                        gaugeComp.validate();
                        gaugeComp.repaint();
                     }
                  }
               }

               // The flag is cleared only after every gauge has been handled. The next real resize
               // event can then do a full pass.
               updateInProgress = false;
            }
         }
      });

      //------------------------------------------------------------------------------

      method.exit();
   }

   //-----------------------------------------------------------------------------
   //-----------------------------------------------------------------------------
   //-----------------------------------------------------------------------------

    /**
    * Capture the object representing where the cursor was clicked.
    *
    * @param e MouseEvent
    * @see #setCursoredObject
    * @see #pushCurrentContext
    */
   public void captureCurrentContext(MouseEvent e) {

      // The click is resolved in three steps: check for a workspace and its model context, push
      // the current context, then map the event source to a gauge and mark a table row as the
      // cursored object. Any failure before pushCurrentContext returns without touching the
      // context.
      Function method = unit.entry(entryOf.Public, "captureCurrentContext(MouseEvent)");

      //----------------------------------------------------------------------------- 

      PropertyContextPool modelContext = null;
      
      Workspace workspace = getWorkspace();
      
      // Without a workspace there is no model context to update. The method returns before
      // pushCurrentContext, so a click on a detached adapter changes nothing.
      if (workspace == null) {
         if (method.isTracing(classOf.Error))
            method.print("Error: associated workspace is null");
         method.exit();
         return;
      }

      try {
         // A failed cast to PropertyContextPool and any exception from getModelContext both end in
         // the catch below. The method then returns without pushing the context.
         modelContext = (PropertyContextPool) workspace.getModelContext();
      }
      catch(Exception e2) {
         if (method.isTracing(classOf.Error))
            method.print("EXCEPTION: ModelContext not available: " + e2);
         method.exit();
         return;
      }

      //-----------------------------------------------------------------------------------

      pushCurrentContext();

      //-----------------------------------------------------------------------------------

      if (modelContext != null) {

         JCGauge gauge = null;
         // createGaugePanel registers the same mouse listener on each gauge component and on each
         // of its needles. A click can therefore arrive from either one, and a needle is mapped
         // back to its gauge through its scale.
         Object source = e.getSource();

         if (source instanceof JCGauge) {
            gauge = (JCGauge) source;
         }
         else if (source instanceof JCAbstractNeedle) {
            JCScale scale = ((JCAbstractNeedle) source).getScale();
            gauge = (scale != null ? scale.getGauge() : null);
         }

         if (gauge != null) {

            int index = -1;
            int size = (gauges != null ? gauges.size() : 0);

            // Each gauge is looked for by identity among the JCGaugeComponent entries. Gauges of
            // any other GaugeComponent kind never match, so a click on them leaves the cursored
            // object unchanged.
            for (int nF = 0;nF < size;nF++) {
               Object obj = gauges.elementAt(nF);
               if (obj instanceof JCGaugeComponent) {
                  Object comp = ((JCGaugeComponent) obj).getComponent();
                  // Reference equality is used, so a match means the event source is the very
                  // component that createGaugePanel added to gaugePane at that position.
                  if (gauge == comp) {
                     index = nF;
                     break;
                  }
               }
            }

            // every gauge shows a column of the first row, so that row is the cursored one
            if (index >= 0) setCursoredObject(getTableRow(0));
         }
      }

      //-----------------------------------------------------------------------------------

      method.exit();
   }

    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------
    //-----------------------------------------------------------------------------

    /**
     * Get the table row at a specific index position.
     *
     * @param index int
     * @return PBasedTable.Row
     * @see #getCursoredObject
     */
    protected PBasedTable.Row getTableRow(int index) {

        //------------------------------------------------------------------------------

        Function method = unit.entry(entryOf.Public, "getTableRow(int)");

        //------------------------------------------------------------------------------

        PBasedTable.Row row = null;

        // A value of -1 means the row's position in the unfiltered model is not known yet. It
        // stays -1 unless the row carries a usable stored ordinal.
        int origRowNdx = -1;

        if (filteredMdl instanceof PBasedTable) {

            PBasedTable table = (PBasedTable) filteredMdl;

            int actualIndex = index;

            int size = table.getRowCount();

            // An index outside the filtered table leaves origRowNdx at -1. Resolution then falls
            // through to using the index itself against the unfiltered model.
            if ((0 <= actualIndex) && (actualIndex < size)) {

                Sequence seq = table.getRow(actualIndex);

                // The row count comes from the unfiltered model returned by getModel, not from the
                // filtered table. The stored ordinal is converted relative to that full row set.
                int rowCount = ((PBasedTable) getModel()).getRowCount();

                if (seq instanceof PBased) {
                    // the row ordinal is stored counting down from Integer.MAX_VALUE
                    Object obj = ((PBased) seq).getProperty("-1020");
                    if ((obj != null) && (obj instanceof Number)) {
                        // Worked example with five unfiltered rows and a stored value of
                        // Integer.MAX_VALUE minus 1. The first line gives 1, and the second gives
                        // 5 - 1 - 1 = 3, so the filtered row maps to unfiltered row 3. A stored
                        // value that yields a negative result is turned into -1.
                        origRowNdx = Integer.MAX_VALUE - ((Number) obj).intValue();
                        origRowNdx = rowCount - 1 - origRowNdx;
                        if (origRowNdx < 0) origRowNdx = -1;
                    }
                }
            }
        }

        if (origRowNdx == -1) {
            if (method.isTracing(classOf.Detail))
                method.print("WARNING: Selected table row original ordinal unknown, using filteredModel index");
            // With no known ordinal, the filtered index is looked up unchanged in the unfiltered
            // model. For index 0 that means the first unfiltered row.
            origRowNdx = index;
        }

        PBasedTable table = (PBasedTable) getModel();
        // A null model or an index outside the unfiltered table leaves row null. Callers such as
        // captureCurrentContext then pass null to setCursoredObject.
        if ((table != null) && (0 <= origRowNdx) && (origRowNdx < table.getRowCount())) {

            Object rowData = table.at(origRowNdx);

            // The returned Row wraps the unfiltered table together with the raw element at that
            // index, rather than the filtered row sequence.
            row = new PBasedTable.Row(table, rowData);
        }

        //-------------------------------------------------------------------------------------

        return (PBasedTable.Row) method.exitFunction(row);
    }

    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------

    /**
     * Obtain the user interface component represented by this adapter.
     *
     * @return Object component
     */
    public Object getComponent() {
        // The same basePane is returned for the adapter's whole life until cleanup. Rebuilding
        // gauges only replaces children of gaugePane inside it, so a container holding this
        // component keeps a valid reference.
        return basePane;
    }

    // --------------------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------
    // --------------------------------------------------------------------------------------------

    /**
    * Register the state to handle property events.
    * Override to specialize.
    */
   public void registerComponentListeners() {

      //-------------------------------------------------------------------------------------------

      PBasedModel pState = (PBasedModel) getState();

      //---------------------------------------------------------------------------------------------

      if (pState != null) {

         // Each listener is stored in its field as it is registered, so
         // deregisterComponentListeners can later remove exactly these instances. When the state
         // is null, neither listener is created or added, but super.registerComponentListeners
         // still runs.
         pState.addPBasedListener(listener = new GaugePropertyListener());
         addPBasedListener(gaugePropListener = new GaugePropertyListener());
      }

      //---------------------------------------------------------------------------------------------

      super.registerComponentListeners();
   }

    //-----------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------

    /**
    * Deregister the state from handling property events.
    * Override to specialize.
    */
   public void deregisterComponentListeners() {

      //-------------------------------------------------------------------------------------------

      PBasedModel pState = (PBasedModel) getState();

      //-------------------------------------------------------------------------------------------

      if ((pState != null) && (listener != null)) pState.removePBasedListener(listener);

      // The adapter-level listener is removed even when the state model is gone. The gauges are
      // then taken out of the pane, which detaches the inherited key and mouse listeners from
      // every gauge component, before the superclass does its own deregistration.
      if (gaugePropListener != null) removePBasedListener(gaugePropListener);

      removeGaugesFromPanel(); // so that removeKeyListener is called 

      //-------------------------------------------------------------------------------------------

      super.deregisterComponentListeners();
   }

   //--------------------------------------------------------------------------------------------
   //--------------------------------------------------------------------------------------------
   //--------------------------------------------------------------------------------------------

    /**
     * Set the state information based on data available.
     *
     */
    public void setInfoFromState() {

        //-------------------------------------------------------------------------------

        Function method = unit.entry(entryOf.Public, "setInfoFromState");

        //------------------------------------------------------------------------------

        PBasedModel pState = (PBasedModel) getState();

        //-------------------------------------------------------------------------------

        chartType = ((Integer) pState.getProperty("-4201", true)).intValue();

        //-------------------------------------------------------------------------------

        method.exit();
    }

    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------

    /**
     * Set the gauge header.
     * 
     * @param header The header.
     * @param fontName String font name
     * @param attributes The font attributes
     * @param fontSize The font size point
     */
    public void setHeader(String header, String fontName, int attributes, int fontSize) {

        //---------------------------------------------------------------------------------

        Function method = unit.entry(entryOf.Public,"setHeader(String,String,int,int)");

        //---------------------------------------------------------------------------------

        String text = null;

        // A non-null header goes through resolveExpression. If that yields null, the label shows
        // an empty string rather than the raw header. A null header also produces an empty label,
        // so the label text is never null after this block.
        if (header != null) {
            text = resolveExpression(header);
            if (text == null) text = new String("");
            lblHeader.setText(text);
        }
        else
            lblHeader.setText(text = new String(""));

        basePane.getWidth();
        lblHeader.setHorizontalTextPosition(SwingConstants.CENTER);

        //-----------------------------------------------------------------------------

        // Set the font
        Font font = null;
        // A font is built only for a non-null name and a non-negative size. Otherwise the label
        // keeps whatever font it already had, and only its text changes.
        if ((fontName != null) && (fontSize >= 0) && (fontSize >= 0)) {

            font = new Font(fontName, attributes, fontSize);

            boolean isValidFont = true;

            String temp = lblHeader.getText();
            // canDisplayUpTo returns -1 when the font can render every character, or else the
            // index of the first character it cannot render. For example, a header mixing Latin
            // and ideographic characters under a font without ideographs returns that first
            // ideograph's index, so the font is rejected and the previous label font stays. An
            // empty header always accepts the font.
            if ((temp != null) && (temp.length() > 0) && (font.canDisplayUpTo(temp) >= 0)) {
                isValidFont = false;
            }

            if (isValidFont)
                lblHeader.setFont(font);
            else if (method.isTracing(classOf.Detail))
                method.print("ignoring Font: " + font + ", it cannot display header: " + temp);
        }

        //---------------------------------------------------------------------------------

        method.exit();
    }

    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------

    /**
     * Set the header of the chart based on state information.
     */
    public void setGaugeHeaderFromState() {

        //---------------------------------------------------------------------------------

        Function method = unit.entry(entryOf.Public, "setGaugeHeaderFromState()");

        //---------------------------------------------------------------------------------

        if (gauges == null) {
            // After cleanup, or after updateGauges has cleared the vector for an empty table,
            // gauges is null. The header is then left untouched.
            method.exit();
            return;
        }

        //---------------------------------------------------------------------------------

        Integer attribs = null;
        String fontName = null;
        Integer fontSize = null;

        //---------------------------------------------------------------------------------

        PBasedModel pState = (PBasedModel) getState();
        
        //-------------------------------------------------------------------------------------------

        // Set the header if it exists.   

        // get the header from the title property, it accepts inherited settings

        String header = (String) getProperty("-1022", true);

        // The header text is read from this adapter's own properties with inheritance allowed,
        // while the font settings below are read from the state model. A missing value becomes
        // empty text instead of a null passed to resolveText.
        if (header == null) header = new String("");

        header = NamedAttributeHelper.resolveText(header);

        //-------------------------------------------------------------------------------- 

        // get the font name if it exists
        fontName = (String) pState.getProperty("-4206", true);
        // Defaults apply property by property when no value is set or inherited: Dialog family,
        // bold style and 14 point size. These match the defaults createGaugePanel uses for column
        // headers.
        if (fontName == null) fontName = new String("Dialog");

        attribs = (Integer) pState.getProperty("-4208", true);
        if (attribs == null) attribs = new Integer(Font.BOLD);

        //fontHeight
        fontSize = (Integer) pState.getProperty("-4207", true);
        // The three values are unboxed into setHeader. A stored size of, say, 18 replaces the 14
        // point default, and a negative size makes setHeader skip the font change entirely.
        if (fontSize == null) fontSize = new Integer(14);

        //-----------------------------------------------------------------------------

        // Set the font
        setHeader(header, fontName, attribs.intValue(), fontSize.intValue());

        //---------------------------------------------------------------------------------

        method.exit();
    }

    //-----------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------

    /**
     * Sets the visibility of the header.
     * 
     * @return The result.
     */
    public boolean setGaugeHeaderVisibleFromState() {

        //---------------------------------------------------------------------------------

        Function method = unit.entry(entryOf.Public, "setGaugeHeaderVisibleFromState(JCCircularGauge)");

        //---------------------------------------------------------------------------------

        boolean rc = true;

        //---------------------------------------------------------------------------------

        state = (PBasedModel) this.getState();

        if (state != null) {
            // This assignment also sets the state field that getMinFromState and getMaxFromState
            // read. The property is read without the inheritance flag, and a missing value makes
            // the header visible.
            Boolean visible = (Boolean) state.getProperty("-4203a");
            boolean bv = (visible != null ? visible.booleanValue() : true);
            // The method always returns true. The value only mirrors the boolean result style of
            // the other state setters.
            lblHeader.setVisible(bv);
        }

        //---------------------------------------------------------------------------------
        
        return (boolean) method.exitFunction(rc);
    }

    //-----------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------

    /**
     * Sets the border of the header.
     * 
     * @return The result.
     */
    public boolean setGaugeHeaderBorderFromState() {

        //---------------------------------------------------------------------------------

        Function method = unit.entry(entryOf.Public, "setGaugeHeaderBorderFromState(JCCircularGauge)");

        //---------------------------------------------------------------------------------

        boolean rc = true;

        //---------------------------------------------------------------------------------

        state = (PBasedModel) this.getState();

        if (state != null) {
            Boolean border = (Boolean) state.getProperty("-4204");
            // A missing border property means no border. When the property is true, the shared
            // HEADER_BORDER_TYPE from ChartConstants is applied, and when it is false the border
            // is cleared with null.
            boolean bv = (border != null ? border.booleanValue() : false);
            if (lblHeader != null) {
                if (bv)
                    lblHeader.setBorder(HEADER_BORDER_TYPE);
                else
                    lblHeader.setBorder(null);
            }
        }

        //---------------------------------------------------------------------------------
        
        return (boolean) method.exitFunction(rc);
    }

    //-----------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------

    /**
     * Set the legend label of each gauge to the label of its series. 
     */
    public void setGaugeLegendLabelFromState() {

        //---------------------------------------------------------------------------------

        Function method = unit.entry(entryOf.Public, "setGaugeLegendLabelFromState()");

        //---------------------------------------------------------------------------------

        if (gauges != null) {

            Vector legendLabels = null;

            //-------------------------------------------------------------------------------

            PBasedModel pState = (PBasedModel) getState();

            // The stored legend list is read with inheritance allowed. updateGauges and
            // buildLegendLabels keep one ChartSeries per column in this same property.
            legendLabels = (Vector) pState.getProperty("-4220", true);
            
            if (legendLabels != null) {

                int size = legendLabels.size();

                // Labels are applied only when there is exactly one series per gauge. With three
                // stored series and two gauges, the method returns without changing any label or
                // repainting, and updateGauges later sets labels from its own rebuilt list.
                if (size != gauges.size()) {
                    method.exit();
                    return;
                }

                int nF;
                ChartSeries cs = null;
                GaugeComponent gc = null;
                String text = null;

                for (nF = 0;nF < size;nF++) {

                    // Series and gauges are paired by position. Each gauge gets a fresh header
                    // label with control characters removed, and its background is reset to the
                    // valid look.
                    cs = (ChartSeries) legendLabels.elementAt(nF);
                    text = ChartUtility.removeControlCharacters(cs.getLabel(), true);

                    gc = (GaugeComponent) gauges.elementAt(nF);
                    gc.setInvalidGaugeBackground(false);
                    gc.setHeader(new JLabel(text));
                }
            }

            // The repaint happens whenever gauges exist, even when no legend list was stored. Only
            // the count mismatch above skips it.
            repaintComponent();
        }

        //---------------------------------------------------------------------------------

        method.exit();

    }

    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------

    /**
     * Return true as we handle on first drop.
     *
     * @return Whether we handle this upon first drop or not
     */
    public boolean getAttributesOnFirstDrop() {
        // Always true for every gauge adapter, so callers are told to fetch attributes as soon as
        // a gauge is first dropped.
        return true;
    }

    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------

    /**
     * Update the presentation using the state property information.
     *
     */
    public void updateComponentFromState() {

        //-------------------------------------------------------------------------------

        Function method = unit.entry(entryOf.Public, "updateComponentFromState()");

        //---------------------------------------------------------------------------------

        if ((gauges == null) || (gauges.size() == 0)) createGaugePanel();

        //-------------------------------------------------------------------------------

        setGaugeHeaderFromState();

        //-------------------------------------------------------------------------------

        // different properties to set from the state:
        setGaugeHeaderBorderFromState();
        // createGaugePanel must have run first so that the legend step finds gauges to label. The
        // other steps each read the state separately, so their relative order has no effect on the
        // result.
        setGaugeHeaderVisibleFromState();
        setGaugeLegendLabelFromState();

        //-------------------------------------------------------------------------------

        method.exit();
    }

    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------

    /**
     * Update the presentation using the updated filtered model.
     *
     * @param filteredModel
     */
    public void updateComponentFromModel(PBasedModel filteredModel) {

        //---------------------------------------------------------------------------

        Function method = unit.entry(entryOf.Public, "updateComponentFromModel(PBasedModel)");

        //---------------------------------------------------------------------------

        this.filteredMdl = filteredModel;

        //---------------------------------------------------------------------------

        if ((filteredModel != null) && (filteredModel instanceof PBasedTable)) {

            //-------------------------------------------------------------------------

            boolean create = false;

            //-------------------------------------------------------------------------

            if ((gauges == null) || (gauges.size() == 0))
                create = true;
            else if (isLegendLabelChanged(filteredModel))
                create = true;
            else if (((PBasedTable) filteredModel).getColumnCount() != gauges.size()) {
                // A rebuild is triggered by an empty gauge list, a changed legend list, or a
                // column count different from the gauge count. For example, a model that grows
                // from two to three columns rebuilds all gauges instead of updating two of them.
                create = true;
            }

            //-------------------------------------------------------------------------

            if (create) {

                //-----------------------------------------------------------------------

                removeGaugesFromPanel();

                //-----------------------------------------------------------------------

                if ((createGaugePanel() == 0) && (invalid == false)) {
                    // Zero gauges with invalid still false means columns existed but none could be
                    // built, so the update stops here. When invalid is true, execution continues
                    // into updateGauges, which calls createGaugePanel again itself.
                    if (method.isTracing(classOf.Error))
                        method.print("Error: Unable to create gauge components");
                    method.exit();
                    return;
                }
            }

            // Passing create makes updateGauges rebuild and store the legend list whenever the
            // gauges were just recreated, instead of reusing series that may describe the old
            // columns.
            updateGauges(filteredModel, create);

            repaintComponent();
        }
        else {
            if (gauges != null) {
                int size = gauges.size();
                for (int nF = 0;nF < size;nF++) {
                    // set the value to 0 and also the footer
                    GaugeComponent gc = (GaugeComponent) gauges.elementAt(nF);
                    // With no table model every gauge is reset to 0. Its footer and needle tooltip
                    // show Double.toString(0), which is "0.0", and an existing footer label is
                    // reused rather than replaced.
                    gc.setValue(0.0);
                    JLabel dataUndefined = (JLabel) gc.getFooter();
                    if (dataUndefined == null)
                        dataUndefined = new JLabel(Double.toString(0));
                    else
                        dataUndefined.setText(Double.toString(0));
                    dataUndefined.setVisible(true);

                    gc.setFooter(dataUndefined);
                    gc.setNeedleToolTip(Double.toString(0));
                    gc.setInvalidGaugeBackground(false);
                }
                repaintComponent();
            }
        }

        method.exit();
    }

    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------

    /**
     * Update the gauges with values from filtered model.
     * 
     * @param filteredModel The filtered model.
     * @param create The create.
     */
    protected void updateGauges(PBasedModel filteredModel, boolean create) {

        //-----------------------------------------------------------------------------

        Function method = unit.entry(entryOf.Public, "updateGauges(PBasedModel)");

        //-----------------------------------------------------------------------------

        // without a model or with no gauges to display, rebuild the gauge panel instead
        if ((filteredModel == null) || invalid) {
            // A null model or the invalid flag leads to a full panel rebuild and no value update.
            // That rebuild can create gauges again if the state has since become valid.
            createGaugePanel();
            method.exit();
            return;
        }

        //-----------------------------------------------------------------------------

        if ((filteredModel != null) && (filteredModel instanceof PBasedTable)) {

            //-------------------------------------------------------------------------

            MutablePBased pBased = getState();

            //------------------------------------------------------------------------- 

            PBasedTable table = (PBasedTable) filteredModel;

            // Columns are walked in order while nF indexes gauges and legendLabels. The method
            // relies on createGaugePanel having added exactly one gauge per column in the same
            // order.
            Sequence columns = table.getColumns();

            int columnCount = table.getColumnCount();

            //-------------------------------------------------------------------------

            Vector legendLabels = (Vector) pBased.getProperty("-4220", true);

            // The legend list is rebuilt from the columns when none is stored, when it is empty,
            // or when the gauges were just recreated. buildLegendLabels also writes the new list
            // back into the state.
            if ((legendLabels == null) || (legendLabels.size() == 0) || create) 
               legendLabels = buildLegendLabels(pBased,columns); 

            //-------------------------------------------------------------------------

            if ((columns != null) && (columnCount > 0)) {

                //---------------------------------------------------------------------

                // will update each gauge component value from table

                int nF = 0;

                PBased pColumn = null;

                Enumeration enumeration = columns.elements();

                while (enumeration.hasMoreElements()) {

                    //-----------------------------------------------------------------

                    // Obtain the resolved column.

                    GaugeComponent gauge = (GaugeComponent) gauges.elementAt(nF);

                    // The column object supplies the key used to match range and subrange entries,
                    // the fallback bounds, the precision, and the attribute that calcValue needs.
                    pColumn = (PBased) enumeration.nextElement();

                    //-----------------------------------------------------------------

                    MutablePBased rangesProps = null;

                    String display = null;

                    String longId = null;

                    //-----------------------------------------------------------------

                    Double min = null;

                    Double max = null;

                    String minStr, maxStr;

                    minStr = maxStr = null;

                    //-----------------------------------------------------------------

                    if (pBased.containsProperty("-4430")) {

                        // The first entry whose -4431 value equals the column's -1022 value
                        // supplies the bounds, and the scan stops there. Inside that entry, a
                        // missing bound string is filled from the column instead. For example, an
                        // entry with only a maximum of "500" yields the column's -16013 minimum
                        // and a maximum of 500.
                        Sequence ranges = (Sequence) pBased.getProperty("-4430");

                        Enumeration eProps = ranges.elements();

                        if (eProps != null) {

                            while (eProps.hasMoreElements()) {

                                //---------------------------------------------------

                                rangesProps = (MutablePBased) eProps.nextElement();

                                //---------------------------------------------------

                                display = (String) rangesProps.getProperty("-4431");

                                longId = (String) pColumn.getProperty("-1022");

                                //---------------------------------------------------

                                if (display.equals(longId)) {

                                    minStr = (String) rangesProps.getProperty("-4432");

                                    if (minStr != null) {
                                        // Bound strings are parsed with the Double(String)
                                        // constructor, so text such as "1e3" gives 1000.0.
                                        // Malformed text throws NumberFormatException, which this
                                        // method does not catch.
                                        min = new Double(minStr);
                                    }
                                    else {
                                        min = (Double) pColumn.getProperty("-16013");
                                    }

                                    maxStr = (String) rangesProps.getProperty("-4433");
                                    if (maxStr != null) {
                                        max = new Double(maxStr);
                                    }
                                    else {
                                        max = (Double) pColumn.getProperty("-16014");
                                    }
                                    //---------------------------------------------------

                                    break;
                                }

                                //---------------------------------------------------
                            }
                        }
                    }

                    //-----------------------------------------------------------------
                    //    get it from the ranges dialog record of the current user

                    if ((min == null) && (max == null)) {
                        // The per-user range record is consulted only when neither bound was found
                        // above. It is keyed by the column's -1020 value and the current user's
                        // id, and each bound it holds fills its own null independently.
                        String displayName = (String) pColumn.getProperty("-1020");
                        String user = UserManager.getCurrentUser().getUserId();
                        PropertySet propsSet = null;
                        if (displayName != null && user != null) {
                            propsSet = RangesRecordHelper.getRangeRecord(displayName, user);
                        }
                        if (propsSet != null) {
                            minStr = (String) propsSet.getProperty("-4432");
                            if (minStr != null) {
                                min = new Double(minStr);
                            }
                            maxStr = (String) propsSet.getProperty("-4433");
                            if (maxStr != null) {
                                max = new Double(maxStr);
                            }
                        }
                    }

                    //---------------------------------------------------------------------

                    // else (no ranges element for the column, get from the column) 

                    if (min == null) min = (Double) pColumn.getProperty("-16013");
                    // The column's own properties are the last source for any bound that is still
                    // missing.
                    if (max == null) max = (Double) pColumn.getProperty("-16014");

                    //---------------------------------------------------------------------

                    // get the default precision for the column
                    
                    Number precision = (Number) pColumn.getProperty("-16016");

                    //-----------------------------------------------------------------

                    // get the current value and set it to the color and the current value

                    if (table.getRowCount() <= 0) {
                        // For an empty table every gauge is removed and the vector is set to null.
                        // The next updateComponentFromModel then sees no gauges and rebuilds, and
                        // the header and legend setters skip their work until then.
                        removeGaugesFromPanel();
                        gauges = null;
                        method.exit();
                        return;
                    }

                    // Every gauge reads row 0 at its own column position. A chart with several
                    // rows still shows only the first row's values.
                    Object objValue = table.getCell(0, nF);

                    if (objValue instanceof Number) {

                        gauge.setInvalidGaugeBackground(false);

                        ////////////////
                        // accept limits from user, but only expand if needed;
                        // the new limits effect the ticks and subranges
                        ////////////////
                        double newValue = calcValue((Attribute)pColumn, (Number)objValue);
                        // Bounds are only widened, never narrowed, to fit the value. For example,
                        // min 0, max 100 and value 130 give max 130, while value -20 gives min
                        // -20.
                        double newMin = ((Double) min).doubleValue();
                        double newMax = ((Double) max).doubleValue();
                        int newPrecision = 0;
                        
                        if (method.isTracing(classOf.Detail))
                            method.print("value: " + newValue + ", min: " + newMin + ", max: " + newMax);

                        if (newValue > newMax){
                            if (method.isTracing(classOf.Detail))
                                method.print("Value ("+newValue+") is greater than max ("+newMax+") and max will be set to value.");
                            newMax = newValue;
                        }
                        if (newValue < newMin){
                            if (method.isTracing(classOf.Detail))
                                method.print("Value ("+newValue+") is smaller than min ("+newMin+") and min will be set to value.");
                            newMin = newValue;
                        }

                        // Equal bounds, such as min = max = 5 with value 5, skip the whole range,
                        // tick and value update and only trace a warning. The gauge keeps its
                        // previous scale and value.
                        if (newMax > newMin) {
                           
                            //------------------------------------------------------
                            // Set the new ranges value from the pState
                            //------------------------------------------------------
                            JCGauge comp = (JCGauge) gauge.getComponent();
                            // Repainting is turned off while bounds, subranges and ticks change
                            // together, so the gauge is not drawn in a half-updated state. The
                            // finally block turns it back on even if any step throws.
                            comp.setRepaintEnabled(false);
                            
                            try{
                                gauge.setMinimum(newMin);
                                gauge.setMaximum(newMax);
                                // All existing subranges are removed before new ones are added.
                                // Repeated updates therefore do not pile up copies of the same
                                // ranges.
                                Vector subranges = gauge.getSubRanges();
                                if (subranges != null) {
                                    Enumeration e1 = subranges.elements();
                                    if (e1 != null) {
                                        while (e1.hasMoreElements()) {
                                            gauge.removeSubRange((JCAbstractRange) e1.nextElement());
                                        }
                                    }
                                }
                                
                                //------------------------------------------------------
                                // Create and add SubRange Elements
                                //------------------------------------------------------
                                if (pBased.containsProperty("-4450")) {
                                    MutablePBased props;
                                    Sequence ranges = (Sequence) pBased.getProperty("-4450");
                                    Enumeration e1 = ranges.elements();
                                    int index = 0;
                                    if (e1 != null) {
                                        while (e1.hasMoreElements()) {
                                            props = (MutablePBased) e1.nextElement();
                                            String subRangeDisplay = (String) props.getProperty("-4451");
                                            String columnDisplay = (String) pColumn.getProperty("-1022");
                                            // Subrange entries are matched to the column by
                                            // comparing -4451 with the column's -1022. Only
                                            // entries whose -4454 flag is true are added, and
                                            // their insertion index counts up in the order they
                                            // appear in the sequence.
                                            if (subRangeDisplay.equals(columnDisplay)) {
                                                Boolean visible = (Boolean) props.getProperty("-4454");
                                                if (visible.booleanValue()) {
                                                    gauge.addSubRange(createSubRange(props,gauge), index);
                                                    index++;
                                                }
                                            }
                                        }
                                    }
                                }
                                
                                
                                //------------------------------------------------------
                                // Calculate the increment for ticks and subranges
                                //------------------------------------------------------
                                double increment = calcIncrement(newMin, newMax);
                                
                                ((JCGaugeComponent)gauge).setIncrement(increment);
                                
                                // Without a -16016 value on the column, precision stays 0. Tick
                                // labels and the footer then show whole numbers.
                                if (precision != null) {
                                    newPrecision = precision.intValue();
                                }
                                
                                //------------------------------------------------------
                                // Walk thru the ticks and set the values
                                //------------------------------------------------------
                                Vector tickMarks = comp.getTicks();
                                
                                if (tickMarks != null) {
                                    int size = tickMarks.size();
                                    
                                    for (int i = 0; i < size; i++) {
                                        JCTick tick = (JCTick) tickMarks.elementAt(i);
                                        
                                        if (method.isTracing(classOf.Detail)) {
                                            method.print("====== Tick Mark " + i +  "======");
                                            method.print("increment : " + tick.getIncrementValue() + ",  setting increment to: "  + increment);
                                            method.print("precision : " + tick.getPrecision() + ",  setting precision to: "  + newPrecision);
                                            method.print("min : " + tick.getStartValue() + ",  setting min to: "  + newMin);
                                            method.print("max : " + tick.getStopValue() + ",  setting max to: "  + newMax);
                                        }
                                        
                                        // Every tick set on the gauge gets the same start, stop,
                                        // increment and precision. For min 0 and max 130,
                                        // calcIncrement gives 13, so ticks fall at 0, 13, 26 and
                                        // so on up to 130.
                                        tick.setStartValue(newMin);
                                        tick.setStopValue(newMax);
                                        tick.setIncrementValue(increment);
                                        tick.setPrecision(newPrecision);
                                        
                                        JCGaugeLabelGenerator labelGen = (JCGaugeLabelGenerator) tick.getLabelGenerator();
                                        
                                        // reset tick label generator precision and font color after new increment or precison was set.
                                        labelGen.setLabelColor(DEF_GAUGE_TICK_LABEL_COLOR);
                                        // Label color and font are applied again after the new
                                        // increment and precision. The generator is then set back
                                        // on the tick so that it takes effect.
                                        labelGen.setLabelFont(DEF_GAUGE_TICK_LABEL_FONT);
                                        
                                        labelGen.setPrecision(newPrecision);
                                        tick.setLabelGenerator(labelGen);
                                        
                                        // Circular and linear ticks are redrawn through their own
                                        // types. Any other tick kind keeps its new settings until
                                        // the gauge next repaints.
                                        if (tick instanceof JCCircularTick) {
                                            ((JCCircularTick) tick).redraw();
                                        }
                                        else if (tick instanceof JCLinearTick) {
                                            ((JCLinearTick) tick).redraw();
                                        }
                                        
                                    }
                                }
                                
                            } catch(Exception e1){
                                if (method.isTracing(classOf.Detail))
                                    method.print("Exception: " + e1.toString());
                            }finally {
                              comp.setRepaintEnabled(true);
                            }

                            //------------------------------------------------------
                            // Set the new value of the gauge
                            //------------------------------------------------------
                            try{
                                // The value is set in a separate try block. A failure while
                                // rebuilding ranges or ticks still lets the new value, footer and
                                // tooltip appear.
                                gauge.setValue(newValue);

                                double dataUndefinedValue;
                                dataUndefinedValue = newValue;
                               
                                JLabel dataUndefined = (JLabel) gauge.getFooter();

                                // The footer uses fixed decimals instead of scientific notation. A
                                // value of 0.000012 with precision 6 shows "0.000012", while
                                // precision 0 shows "0".
                                String valText = numberToNonScientificNotationString(dataUndefinedValue,newPrecision);
                                if (dataUndefined == null)
                                    dataUndefined = new JLabel(valText);
                                else
                                    dataUndefined.setText(valText);
                                dataUndefined.setVisible(true);

                               gauge.setFooter(dataUndefined);
                               // The needle tooltip gets the same text as the footer, so both
                               // always show one formatted value.
                               gauge.setNeedleToolTip(valText);
                               if (method.isTracing(classOf.Detail))
                                   method.print("setting gauge value to: " + gauge.getValue() );
                            } catch(Exception e2){
                                if (method.isTracing(classOf.Detail))
                                    method.print("Exception: " + e2.toString());
                            }

                        } else if (method.isTracing(classOf.Detail))
                            method.print("WARNING: Max (" + newMax + ") is not greater than min (" + newMin + ").");

                        //-----------------------------------------------------------------

                        ChartSeries cs = (ChartSeries) legendLabels.elementAt(nF);

                        // The header shows the resolved label when it differs from the resolved
                        // series name, and the name otherwise. For example, series name "CPU_Time"
                        // with label "CPU Time" shows the label, with control characters removed
                        // from whichever one is used.
                        if (cs != null) {
                            gauge.setInvalidGaugeBackground(false);
                            String seriesName = cs.getName();
                            String label = cs.getLabel();

                            if (seriesName != null) seriesName = NamedAttributeHelper.resolveText(seriesName);
                            if (label != null) label = NamedAttributeHelper.resolveText(label);

                            if (! label.equals(seriesName)) {
                                label = ChartUtility.removeControlCharacters(label, true);
                                gauge.setHeader(new JLabel(label));
                            }
                            else {
                                seriesName = ChartUtility.removeControlCharacters(seriesName, true);
                                gauge.setHeader(new JLabel(seriesName));
                            }
                        }

                    } else {
                        if (method.isTracing(classOf.Error))
                            method.print("Error: the value is not a number; it is: " + objValue.toString());
                    }
                    // nF advances for every column, numeric or not. The next column still lines up
                    // with its own gauge and legend entry.
                    nF++;
                }

            } // end if columns

        } // end if table

        //-----------------------------------------------------------------------------------

        method.exit();
    }

    

    /**
    *This is the central place to get the value to be used for display and property sets from a column 
    **/
    public static double calcValue(Attribute pColumn, Number objValue){
        // Converts one raw cell to the double shown on the gauge through
        // ChartUtility.getDoubleValue, using the column attribute and a one-entry format property
        // set. Any failure, or a null result, leaves the value at 0. A cell that cannot be
        // converted therefore displays as 0.
        Function method3 = unit.entry(entryOf.Public, "calcValue");
        double value = 0 ;
        try {
            PropertySet formatProperties = new PropertySet();
            // The single format property built here is the only formatting input passed to
            // getDoubleValue along with the attribute.
            formatProperties.putProperty("-1021A","-1027");
            try {
                //new value should always be double and not integer to make sure the decimal values are kept
                Double doubleValue = ChartUtility.getDoubleValue(objValue, (Attribute) pColumn, formatProperties);
                // A null conversion result is not an error here. It leaves value at its initial 0,
                // just like an exception.
                if (doubleValue != null) {
                    value = doubleValue.doubleValue();
                }
            } catch (Exception e) {
                if (method3.isTracing(classOf.Error))
                    method3.print("EXCEPTION: Failed to format number as a double: " + e.toString());
            }
            
            if (method3.isTracing(classOf.Detail))
                method3.print("value before being formatted: " + objValue.toString());

            if (method3.isTracing(classOf.Detail))
                method3.print("value after being formatted: " + value);

        } catch (Exception a) {
            if (method3.isTracing(classOf.Error)) {
                method3.print("Exception: failure in formating the number: " + objValue.toString());
                method3.print("Exception: " + a.toString());
            }
        } 
        // The result returns through the trace function, so exit tracing records the value that
        // callers such as updateGauges and createTickMarkValuesFromModel receive.
        return method3.exitFunction(value);
    }
    
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------

    protected boolean isLegendLabelChanged(PBasedModel filteredModel){

      // Returns true whenever the stored legend list no longer matches the model's columns, which
      // tells updateComponentFromModel to rebuild the gauges. A missing or empty list counts as
      // unchanged.
      final Function method = unit.entry(entryOf.Public,"isLegendLabelChanged(PBasedModel)");

      final MutablePBased pBased = getState();

      final Vector legendLabels = (Vector) pBased.getProperty("-4220", true);

      // With no stored labels there is nothing to compare. The caller then relies on its column
      // count check to decide about a rebuild.
      if ((legendLabels == null) || (legendLabels.size() == 0)) return method.exitFunction(false);

      if (filteredModel instanceof PBasedTable) {

         final PBasedTable table = (PBasedTable) filteredModel;

         final Sequence columns = table.getColumns();

         final int columnCount = table.getColumnCount();

         final int length = legendLabels.size();

         int guagesSize = 0;

         if (gauges != null) guagesSize = gauges.size();

         // Any count mismatch means a change. For example, three columns against two stored series
         // returns true, and so do three columns against two existing gauges, without comparing
         // names.
         if (columnCount != length) return method.exitFunction(true);

         if (guagesSize != columnCount) return method.exitFunction(true);

         if (columns != null) {

            int nF = 0;

            String colName = null;

            String colDisplayName = null;

            final Enumeration enumeration = columns.elements();

            while (enumeration.hasMoreElements()) {

               colName = (String) ((PBased) enumeration.nextElement()).getProperty("-1022");

               colDisplayName = ((ChartSeries) legendLabels.elementAt(nF++)).getName();

               // Names are compared in column order. Reordering two columns with the same names
               // therefore counts as a change, even though the set of names is the same.
               if (! colName.equals(colDisplayName)) return method.exitFunction(true);
            }
         }

      }  // end instanceOf 

      return method.exitFunction(false);
   }
    
    
    
    /**
     * Create a JCAbstractRange from properties; returns null here, subclasses override.
    * 
    * @param subRangeProperties
    * @param gauge The gauge component the subrange belongs to.
    * @return The new subrange.  
    */
    public JCAbstractRange createSubRange(MutablePBased subRangeProperties, GaugeComponent gauge){
        final Function method4 = unit.entry(
                entryOf.Public,
                "createSubRange (MutablePBased, GaugeComponent) ");
        // The base class creates no subrange and returns null. updateGauges passes whatever this
        // returns to addSubRange for each visible matching subrange entry.
        return (JCAbstractRange) method4.exitFunction(null);
    }            
    
    
    
    //-------------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------
    /* Formats the number in decimal notation (e.g. 0.000) rather than in scientific
      notation (e.g. 12.34 E -17), so that very small gauge values display correctly.
     */

    public String numberToNonScientificNotationString(double d, int numDecimalPlaces){
       // Setting the minimum and maximum fraction digits to the same count gives a fixed number of
       // decimals. For example, 1.5 with 3 places gives "1.500", and 1.23E-5 with 2 places gives
       // "0.00".
       Function method = unit.entry(entryOf.Public,"numberToNonScientificNotationString");

       String formatted_value = "";

       DecimalFormat fm = new DecimalFormat();
       fm.setMaximumFractionDigits(numDecimalPlaces);
       fm.setMinimumFractionDigits(numDecimalPlaces);
       // Grouping is off, so 12345.6 with one place gives "12345.6" and not "12,345.6". The
       // decimal separator still follows the default locale of DecimalFormat.
       fm.setGroupingUsed(false);

       formatted_value = fm.format(d);

       if (method.isTracing(classOf.Detail)) {
          method.print("input double number: " + d);
          method.print("formatted text: " + formatted_value );
       }
       return (String) method.exitFunction(formatted_value);
    }

    /* Number variant of numberToNonScientificNotationString */
    public Number numberToNonScientificNotationNumber(double d,int numDecimalPlaces){
        Function method5 = unit.entry(entryOf.Public,"numberToNonScientificNotationNumber");


        DecimalFormat fm = new DecimalFormat();
        fm.setMaximumFractionDigits(numDecimalPlaces);
        fm.setMinimumFractionDigits(numDecimalPlaces);
        fm.setGroupingUsed(false);

        String formatted_number = fm.format(d);
        // The rounded text is parsed back into a Number. When the text has no fraction the result
        // is a Long, so 3.0 with 0 places returns the Long 3, while 2.346 with 2 places returns
        // 2.35 as a Double.
        Number n = (Number) fm.parse(formatted_number,new ParsePosition(0));


        if (method5.isTracing(classOf.Detail)) {
            method5.print("input double number: " + d);
            method5.print("formatted text: " + formatted_number );
            method5.print("final double value: " + n.toString() );
        }
        return (Number) method5.exitFunction(n);
    }
    //-------------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------------

    /**
     * Cleanup the handle set of registered listeners.
     *
     */
    public void cleanup() {

        //-------------------------------------------------------------------------------

        Function method = unit.entry(entryOf.Public, "cleanup()");

        //-------------------------------------------------------------------------------

        basePane = null;
        // Only references are dropped here. deregisterComponentListeners is what detaches
        // listeners and gauges. After cleanup, the methods that check gauges for null return
        // early.
        gaugePane = null;
        gauges = null;
        lblHeader = null;

        //-------------------------------------------------------------------------------

        listener = null;
        gaugePropListener = null;

        //-------------------------------------------------------------------------------

        super.cleanup();

        //-------------------------------------------------------------------------------

        method.exit();
    }

    //--------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------------

    /**
     * Helper routine to determine the rows and columns to use for gauge display.
     * 
     * @param gaugesNo The number of gauges.
     * @param dimension The dimension of the gauge pane.
     */
    protected Dimension calculateRows(int gaugesNo, Dimension dimension) {

        // The result is read as rows in width and columns in height when createGaugePanel builds
        // its GridLayout. GridLayout ignores the column count whenever rows is non-zero, so the
        // height value matters only in that case.
        int nE = 5;
        int nH, nW;

        nH = dimension.height;
        nW = dimension.width;

        // A pane at least one and a half times as wide as it is tall uses the wide table. For
        // example, a 600 by 300 pane qualifies, and so does a pane of size 0 by 0, because 0 >= 0.
        if (nW >= (nH * 1.5)) // nW >> nH
        {
            switch (gaugesNo)
            {
                case 1:
                case 2:
                case 3:
                    // In the wide and square tables the row count grows with the number of gauges.
                    // For example, seven gauges give two rows, and GridLayout then uses four
                    // columns because seven divided over two rows rounds up.
                    return new Dimension(1, gaugesNo);
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    return new Dimension(2, gaugesNo);
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return new Dimension(3, gaugesNo);
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    return new Dimension(4, gaugesNo);
                case 25:
                default:
                    return new Dimension(nE, gaugesNo);
            }
        }
        else if (nH >= (nW * 1.5)) // nH >> nW
        {
            // A tall pane puts the gauge count in the rows slot. GridLayout then stacks every
            // gauge in a single column, so seven gauges become seven rows.
            switch (gaugesNo)
            {
                case 1:
                case 2:
                case 3:
                    return new Dimension(gaugesNo, 1);
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    return new Dimension(gaugesNo, 2);
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return new Dimension(gaugesNo, 3);
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    return new Dimension(gaugesNo, 4);
                case 25:
                default:
                    return new Dimension(gaugesNo, 5);
            }
        }
        else {
            // A roughly square pane uses the same row counts as the wide case. Twenty-five or more
            // gauges are spread over five rows, for example thirty gauges as five rows of six.
            switch (gaugesNo)
            {
                case 1:
                case 2:
                case 3:
                    return new Dimension(1, gaugesNo);
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    return new Dimension(2, gaugesNo);
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return new Dimension(3, gaugesNo);
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    return new Dimension(4, gaugesNo);
                case 25:
                default:
                    return new Dimension(nE, gaugesNo);
            }
        }
    }

    //---------------------------------------------------------------------------------
    /**
     * Build the legend labels (one ChartSeries per column) and store them in the state.
     *
     * @param mbp
     * @param sq Sequence
     */
    private Vector buildLegendLabels(MutablePBased mbp, Sequence sq){

        // Builds one ChartSeries per column, in column order, and stores the list in the state
        // under -4220. Stored labels are reused for series whose names still match, so a user's
        // renamed label survives a rebuild.
        Function method = unit.entry(entryOf.Public,"buildLegendLabels(MutablePBased,Sequence)");

        //-------------------------------------------------------------------------------------------

        final Vector legendLabels = (Vector) mbp.getProperty("-4220", true);

        //---------------------------------------------------------------------------------------------

        String cURI = null;
        String label = null;
        Vector v = new Vector();
        String seriesName = null;

        final Enumeration enumeration = sq.elements();

        while (enumeration.hasMoreElements()) 
        {
           PBased column = (PBased) enumeration.nextElement();
   
           cURI = null;
   
           //-------------------------------------------------------------------
   
           if (column != null) {
   
              //    get a secondary key so that it is accurately identified
   
              cURI = (String) column.getProperty("-1022");   
   
           }
   
           seriesName = cURI;
   
           // The column's -16009 value is the default label. It also becomes the series name when
           // the column's -1022 value is missing or empty.
           label = (String) column.getProperty("-16009");
   
           if ((seriesName == null) || (seriesName.length() == 0)) seriesName = label;
   
           if (legendLabels != null) {
   
              for (int gn = 0; gn < legendLabels.size(); gn++) 
              {
                 ChartSeries cs = (ChartSeries) legendLabels.elementAt(gn);
                 
                 // The first stored series with the same name supplies the label, which is
                 // resolved before use. Columns with no matching series keep their -16009 value.
                 if (seriesName.equals(cs.getName())) 
                 {
                    label = cs.getLabel();
                    
                    if (label != null) label = NamedAttributeHelper.resolveText(label);
                    
                    break;
                 }
              }
           }
   
           label = ChartUtility.removeControlCharacters(label,true);
   
           v.addElement(new ChartSeries(seriesName, label, null));
        }

        // The old list is emptied in place only after every label has been read from it. Holders
        // of that old vector then see it empty, and the new vector is stored under the same
        // property.
        if (legendLabels != null) { legendLabels.removeAllElements(); }

        mbp.putProperty("-4220", v);

        return (Vector) method.exitFunction(v);
    
    }

    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------

    /**
     * Remove the gauges from the gauge pane, detach their listeners and dispose them.
     */
    protected void removeGaugesFromPanel() {
        //  Cleanup the gauges
        Function method = unit.entry(entryOf.Private, "removeGaugesFromPanel()");
        // Clearing the pane first takes every gauge off screen. The loop below then detaches
        // listeners and disposes each gauge, taking the first element each time until the vector
        // is empty.
        if (gaugePane != null) {
            gaugePane.removeAll();
        }
        if (gauges != null) {
            while (! gauges.isEmpty()) {
                // Every element is cast to GaugeComponent here, so the vector must hold only gauge
                // components when this runs.
                GaugeComponent element = (GaugeComponent)gauges.firstElement();
                Component temp = element.getComponent();
                if (temp != null) {
                    temp.removeKeyListener(keyListener);
                    temp.removeMouseListener(mouseListener);
                }
                element.dispose();
                gauges.removeElementAt(0);
            }
        }
        method.exit();
    }

    
   //-----------------------------------------------------------------------------------------------

   /**
    * Create the gauge pane.
    *
    * @see candle.fw.model.PBasedTable
    * @see candle.fw.model.PropertySet
    * @return Count of the number of gauges created
    */
   protected int createGaugePanel() {

      //------------------------------------------------------------------------------

      Function method = unit.entry(entryOf.Public,"createGaugePanel()");

      //------------------------------------------------------------------------------

      int nElements = 0;

      Dimension dims = null;

      int count = 0;

      //-------------------------------------------------------------------------------

      invalid = false;

      //-------------------------------------------------------------------------------

      PBasedModel pBased = (PBasedModel) getState();

      if (pBased != null) {

         PropertySet propSet = (PropertySet) pBased.getProperty("-4050", true);

         if (propSet != null) {

            String propArray[] = (String[]) propSet.getProperty("-4057");

            if (propArray != null) nElements = propArray.length;

            if (nElements <= 0) {
               propSet.putProperty("-4057", new String[] { new String("")});
               invalid = true;
            }
            else if ((nElements == 1) && ((propArray[0] == null) || (propArray[0].length() == 0))) {
               // A property array that is empty or holds a single empty string marks the state
               // invalid. It is replaced with a one-element array holding an empty string, so
               // later reads see the same placeholder.
               propSet.putProperty("-4057", new String[] { new String("")});
               invalid = true;
            }

         }
      }

      // An invalid state keeps a one-by-one grid. A valid one asks calculateRows, using the count
      // of property entries rather than the column count.
      dims = new Dimension(1,1);
      if (! invalid) {
          // Before the pane has been laid out its size can be 0 by 0. calculateRows then chooses
          // its wide table.
          dims = calculateRows(nElements, gaugePane.getSize());
      }
      if (gaugePane != null)
         gaugePane.setLayout(new GridLayout(dims.width, dims.height, 10, 10));

      // An existing vector is emptied through removeGaugesFromPanel rather than replaced, so the
      // field keeps the same vector object.
      if (gauges == null)
         gauges = new Vector();
      else {
         removeGaugesFromPanel();
      }

      // The inherited mouse and key listeners are created once and shared by every gauge and
      // needle. removeGaugesFromPanel can detach them by reference.
      if (mouseListener == null)
          mouseListener = new PresentationAdapter.AdapterMouseListener();
      if (keyListener == null)
          keyListener = new PresentationAdapter.AdapterKeyListener();

      PBasedTable table = null;

      // In this class getFilteredModel returns the cached filteredMdl, so the panel is built from
      // the model most recently stored by updateComponentFromModel or
      // createTickMarkValuesFromModel. An invalid state drops it, and no gauge is created.
      filteredMdl = getFilteredModel();
      if (invalid) {
          filteredMdl = null;
      }
      if ((filteredMdl != null) && (filteredMdl instanceof PBasedTable)) {

         table = (PBasedTable) filteredMdl;

         Sequence columns = table.getColumns();

         // set a default header of 14 pt and dialog font
         String fontName = new String("Dialog");
         Integer fontSize = new Integer(14);
         Integer fontStyle = new Integer(Font.BOLD);

         int columnCount = table.getColumnCount();

         if ((columns != null) && (columnCount > 0)) {

            Enumeration enumeration = columns.elements();

            while (enumeration.hasMoreElements()) {

               // Each column must be an Attribute, because it is passed straight to the subclass's
               // createGaugeComponent.
               Attribute pColumn = (Attribute) enumeration.nextElement();

               //---------------------------------------------------------

               String longId = (String) pColumn.getProperty("-1022");

               //---------------------------------------------------------

               try {

                  // create the gauge component with the column
                  final GaugeComponent gComponent = createGaugeComponent(pColumn);

                  // Boolean reflecting the appropriateness of the data
                  gComponent.setInvalidGaugeBackground(invalid);

                  // Key and mouse listeners go on the gauge component itself.
                  // captureCurrentContext later maps clicks back to the gauge by identity with
                  // this same component.
                  final Component comp = gComponent.getComponent();
                  comp.addKeyListener(keyListener);
                  comp.addMouseListener(mouseListener);

                  final Vector needles = gComponent.getNeedles();

                  //------------------------------------------------------------------
                  //------------------------------------------------------------------
                  int numNeedles = 0;
                  if (needles != null) {
    
                     numNeedles = needles.size();
    
                     // Needles receive the mouse listener too, so clicks on a needle reach
                     // captureCurrentContext as well. The key listener is attached only to the
                     // gauge component.
                     for (int nF = 0;nF < numNeedles;nF++) {
    
                        JCAbstractNeedle needle = (JCAbstractNeedle) needles.elementAt(nF);
    
                        // add the mouse listener to the needle as well as to the pane
                        needle.addMouseListener(mouseListener);
                     }
                  }

                  //---------------------------------------------------------

                  gauges.addElement(gComponent);

                  // The gauge is added to the vector and to the pane in the same order, keeping
                  // vector position, grid cell and column index aligned for updateGauges.
                  gaugePane.add(comp);

                  //========================================================================
                  //========================================================================

                  //  Set the gauge header from the column

                  setHeader(longId, fontName, fontStyle.intValue(), fontSize.intValue());

                  //========================================================================
                  //========================================================================

                  JLabel dataUndefined = (JLabel) gComponent.getFooter();
                  // New gauges start with a visible footer and needle tooltip of "0.0" until
                  // updateGauges sets real values.
                  if (dataUndefined == null)
                     dataUndefined = new JLabel(Double.toString(0));
                  else
                     dataUndefined.setText(Double.toString(0));
                  dataUndefined.setVisible(true);
                  gComponent.setFooter(dataUndefined);
                  gComponent.setNeedleToolTip(Double.toString(0));
                  // Only columns whose gauge was fully built are counted. A column whose
                  // construction threw is skipped, so the returned count can be lower than the
                  // column count.
                  count++;
               }
               catch(Exception e) {
                  if (method.isTracing(classOf.Detail))
                     method.print("Exception: " + e.toString());
               }

            } // end enumeration

         } // end columnCount > 0

      } // end filtered model is a table

      //-----------------------------------------------------------------------------

      return method.exitFunction(count);

   }

   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------

   /**
    * Remove control characters from the string and optionally replace underscores with spaces.
    * @param ss String
    * @param spaceHandling whether underscores are replaced with spaces
    * @return String without control characters
    */
   public static String removeControlCharacters(String ss, boolean spaceHandling) {
      // Control characters are removed first, and then each underscore becomes a space when
      // spaceHandling is true. For example, "CPU_Time" becomes "CPU Time".
      String rc = FW_Utility.removeControlCharacters(ss);
      if (spaceHandling)
         rc = rc.replace('_',' ');
      return rc;
   }

   //-----------------------------------------------------------------------------------------------
   //-----------------------------------------------------------------------------------------------
   //-----------------------------------------------------------------------------------------------

   /**
    * Get the minimum of the gauge
    *
    * @return double
    */
   public double getMinFromState() {
       //  Keep track of the method entry and exit.
       Function method = unit.entry(entryOf.Public, "getMinFromState");
       //  Set default min value (no dialog).
       double min = 0;
       
       // Reads the state field, which setGaugeHeaderVisibleFromState and
       // setGaugeHeaderBorderFromState assign. The minimum falls back to 0 when the state has no
       // -16013 value.
       Double dMin = (Double) state.getProperty("-16013");
       //  If min property is found.
       if (dMin != null)
       {
           //  Override default value.
           min = dMin.doubleValue();
       }
       
       if (method.isTracing(classOf.Detail))
           method.print("min: " + min);
       
       return method.exitFunction(min);
   }
   

   //-----------------------------------------------------------------------------------

   /**
    * Get the maximum of the gauge
    *
    * @return double
    */
   public double getMaxFromState() {
       //  Keep track of the method entry and exit.
       Function method = unit.entry(entryOf.Public,"getMaxFromState");
       //  Set default max value (no dialog).
       double max = (double) Short.MAX_VALUE;
       
       // The maximum falls back to Short.MAX_VALUE, which is 32767, when the state has no -16014
       // value.
       Double dMax = (Double) state.getProperty("-16014");
       
       //  If max property is found.
       if (dMax != null)
       {
           //  Override default value.
           max = dMax.doubleValue();
       }
       
       if (method.isTracing(classOf.Detail))
           method.print("max: " + max);
       
       return method.exitFunction(max);
   }

   //-----------------------------------------------------------------------------------------------
   //-----------------------------------------------------------------------------------------------
   //-----------------------------------------------------------------------------------------------

   /**
    * Calculate the proper increment value for the min and max values provided.
    *
    * @param min double minimum value.
    * @param max double maximum value.
    */
   public static double calcIncrement(double min, double max) {

      // The range is split into ten equal steps. For example, 0 to 50 gives 5 and -20 to 130 gives
      // 15. Equal bounds give 0, and reversed bounds give a negative step.
      double temp = 0;
      temp = max - min;
      temp = temp/10;

      return temp;
   }


 // ----------------------------------------------------------------------------
    // ----------------------------------------------------------------------------

    /**
     * Returns a complimentary color of the color that is passed in.
     * @return Color
     * @param color The color that is being passed in.
     */
    public Color getComplimentaryColor(Color color) {
        //r value of compliment.
        int tempR = 0;
        //g value of compliment.
        int tempG = 0;
        //b value of compliment.
        int tempB = 0;
        //Color object.
        Color returnColor = null;
        
        //  Get the red value.
        tempR = color.getRed();
        //  Get the green value.
        tempG = color.getGreen();
        //  Get the blue value.
        tempB = color.getBlue();
        //  Get the complement red value.
        tempR = 255 - tempR;
        //  Get the complement green value.
        tempG = 255 - tempG;
        //  Get the complement blue value.
        tempB = 255 - tempB;
        //  Set the complement color.
        returnColor = new Color(tempR, tempG, tempB);
        //  Return the complement color.
        return returnColor;
    }
    
   
   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------

   public static JCTickStyle mapStringToTickType(String type) {

      // Unrecognised codes keep DEF_GAUGE_TICK_TYPE. The argument must not be null, because equals
      // is called on it.
      JCTickStyle tickType = DEF_GAUGE_TICK_TYPE;

         if (type.equals("KFWz001400"))
            tickType = JCTickStyle.CIRCLE;
         else if (type.equals("KFWz001401"))
            tickType = JCTickStyle.DIAMOND;
         else if (type.equals("KFWz001402"))
            tickType = JCTickStyle.LINE;
         else if (type.equals("KFWz001403"))
            tickType = JCTickStyle.RECTANGLE;
         else if (type.equals("KFWz001404"))
            tickType = JCTickStyle.REVERSE_TRIANGLE;
         else if (type.equals("KFWz001405"))
            tickType = JCTickStyle.TRIANGLE;

      return tickType;
   }

   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------

   public static String mapTickTypeToString(JCTickStyle type) {

      // Any style not listed keeps this default code, which is the same code returned for LINE.
      String tickType = "KFWz001402";

      if (type.equals(JCTickStyle.CIRCLE))
         tickType = "KFWz001400";
      else if (type.equals(JCTickStyle.DIAMOND))
         tickType = "KFWz001401";
      else if (type.equals(JCTickStyle.LINE))
         tickType = "KFWz001402";
      else if (type.equals(JCTickStyle.RECTANGLE))
         tickType = "KFWz001403";
      else if (type.equals(JCTickStyle.REVERSE_TRIANGLE))
         tickType = "KFWz001404";
      else if (type.equals(JCTickStyle.TRIANGLE))
         tickType = "KFWz001405";

      return tickType;
   }

   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------

   public static JCIndicatorStyle mapStringToNeedleStyle(String type) {

      // Unrecognised codes keep DEF_GAUGE_NEEDLE_STYLE. A null argument throws, because equals is
      // called on it.
      JCIndicatorStyle style = DEF_GAUGE_NEEDLE_STYLE;

      if (type.equals("KFWz001200"))
         style = JCIndicatorStyle.ARROW;
      else if (type.equals("KFWz001201"))
         style = JCIndicatorStyle.CIRCLE;
      else if (type.equals("KFWz001202"))
         style = JCIndicatorStyle.POINTER;
      else if (type.equals("KFWz001203"))
         style = JCIndicatorStyle.RECTANGLE;
      else if (type.equals("KFWz001204"))
         style = JCIndicatorStyle.TAILED_ARROW;
      else if (type.equals("KFWz001205"))
         style = JCIndicatorStyle.TAILED_POINTER;
      else if (type.equals("KFWz001206"))
         style = JCIndicatorStyle.TRIANGLE;

      return style;
   }

   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------

   public static String mapNeedleStyleToString(JCIndicatorStyle style) {

      // Any style not listed maps to the same code as ARROW. An unknown style therefore reads back
      // as ARROW through mapStringToNeedleStyle.
      String type = "KFWz001200";

      if (style.equals(JCIndicatorStyle.ARROW))
         type = "KFWz001200";
      else if (style.equals(JCIndicatorStyle.CIRCLE))
         type = "KFWz001201";
      else if (style.equals(JCIndicatorStyle.POINTER))
         type = "KFWz001202";
      else if (style.equals(JCIndicatorStyle.RECTANGLE))
         type = "KFWz001203";
      else if (style.equals(JCIndicatorStyle.TAILED_ARROW))
         type = "KFWz001204";
      else if (style.equals(JCIndicatorStyle.TAILED_POINTER))
         type = "KFWz001205";
      else if (style.equals(JCIndicatorStyle.TRIANGLE))
         type = "KFWz001206";

      return type;
   }

   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------

   public PBasedModel getFilteredModel() {

      // Returns the cached model and does not recompute it. It is null until
      // updateComponentFromModel or createTickMarkValuesFromModel stores one, or after
      // createGaugePanel found an invalid state.
      return filteredMdl;
   }

   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------

   /**
    * Prints tick mark information for a gauge
    *
    * @param gauge
    */
   public void printSitrakaTickMarkInfo(JCGauge gauge){

      // Nothing happens unless detail tracing is on and a gauge is given. Only circular and linear
      // ticks have their style, color, font and font color printed.
      Function method = unit.entry(entryOf.Public, "printSitrakaTickMarkInfo");

      //---------------------------------------------------------------------------------
      if (method.isTracing(classOf.Detail) && (gauge != null)){

         // The gauge must have a scale here, because getTicks is called on it directly.
         JCScale scale = gauge.getScale();

         Vector tickMarks = scale.getTicks();

         if (tickMarks != null) {

            int size = tickMarks.size();

            method.print("number of ticks: " + size);

            for (int t = 0; t < size; t++) {

               JCTick tick = (JCTick) tickMarks.elementAt(t);

               method.print("-------------- Sitraka Tick Mark " + t +  " ----------------");

               if (tick instanceof JCCircularTick) {

                  method.print("tick type: " + ((JCCircularTick)tick).getTickStyle());
                  method.print("tick color: " + ((JCCircularTick)tick).getTickColor());
                  method.print("tick label font: " + ((JCCircularTick)tick).getFont());
                  method.print("tick label color: " + ((JCCircularTick)tick).getFontColor());

               }else if (tick instanceof JCLinearTick) {
                  method.print("tick type: " + ((JCLinearTick)tick).getTickStyle());
                  method.print("tick color: " + ((JCLinearTick)tick).getTickColor());
                  method.print("tick label font: " + ((JCLinearTick)tick).getFont());
                  method.print("tick label color: " + ((JCLinearTick)tick).getFontColor());
               }
            }
         }
      }


      //---------------------------------------------------------------------------------

      method.exit();
   }


   /**
    * Gets the current model and create tick marks
    * values from actual values not default values
    */
   public Vector createTickMarkValuesFromModel(PBasedModel filteredMdl){

      Function method = unit.entry(entryOf.Public, "createTickMarkValuesFromModel");
      Vector tickMarkValues = new Vector();
      // The argument replaces the cached filtered model, which affects later createGaugePanel and
      // getTableRow calls. The cast below requires a PBasedTable whenever the argument is not
      // null.
      this.filteredMdl = filteredMdl;

      PBasedTable table = (PBasedTable) this.filteredMdl;

      if (table != null) {

         Sequence columns = table.getColumns();

         final int columnCount = table.getColumnCount();

         if ((columns != null) && (columnCount > 0)) {

            int nF = 0;

            PBased pColumn = null;

            final Enumeration enumeration = columns.elements();

            String shortName = null;
            String displayName = null;

            Double min = null;
            Double max = null;

            double minDbl = 0;
            double maxDbl = 0;
            double value = 0;
            double increment = 0;
            int precision = 0;

            String minStr = null;
            String maxStr = null;
            Object objValue = null;

            while (enumeration.hasMoreElements()) {
               //---------------------------------------------------------------

               // Obtain the resolved column.

               pColumn = (PBased) enumeration.nextElement();

               displayName = (String) pColumn.getProperty("-1022");

               //---------------------------------------------------------------

               if (table.getRowCount() > 0){
                  // The column counter advances only when rows exist. With an empty table objValue
                  // keeps its previous value, which is null for the first column.
                  objValue = table.getCell(0, nF++);
               }

               if (objValue instanceof Number) {

                  //---------------------------------------------------------
                  //    Try to get the min/max values from specific user props
                  //---------------------------------------------------------

                  if (state.containsProperty("-4430")) {

                     MutablePBased rangesProps = null;

                     // The first ranges entry whose -4431 value equals the column's -1022 value
                     // supplies its bound strings. Unlike updateGauges, a missing bound in that
                     // entry is not filled from the column here but by the fallbacks below.
                     Sequence ranges = (Sequence) state.getProperty("-4430");

                     Enumeration e = ranges.elements();

                     if (e != null) {

                        while (e.hasMoreElements()) {

                           //-------------------------------------------------------

                           rangesProps = (MutablePBased) e.nextElement();

                           //-------------------------------------------------------

                           shortName = (String) rangesProps.getProperty("-4431");

                           //-------------------------------------------------------

                           if (shortName.equals(displayName)) {

                              minStr = (String) rangesProps.getProperty("-4432");
                              if (minStr != null) min = new Double(minStr);

                              maxStr = (String) rangesProps.getProperty("-4433");
                              if (maxStr != null) max = new Double(maxStr);

                              //-----------------------------------------------

                              break;
                           }

                           //-------------------------------------------------------
                        }
                     }
                  }

                  //-----------------------------------------------------------------
                  //    get it from the ranges dialog record of the current user
                  //-----------------------------------------------------------------

                  if ((min == null) && (max == null)) {
                     // The per-user range record is consulted only when both bounds are still
                     // null, using the column's -1020 value and the current user's id.
                     String displayColName = (String) pColumn.getProperty("-1020");
                     String user = UserManager.getCurrentUser().getUserId();
                     PropertySet propsSet = null;
                     if (displayColName != null && user != null) {
                        propsSet = RangesRecordHelper.getRangeRecord(displayColName, user);
                     }
                     if (propsSet != null) {
                        minStr = (String) propsSet.getProperty("-4432");
                        if (minStr != null) {
                           min = new Double(minStr);
                        }
                        maxStr = (String) propsSet.getProperty("-4433");
                        if (maxStr != null) {
                           max = new Double(maxStr);
                        }
                     }
                  }

                  //-----------------------------------------------------------------

                  // else (no ranges element for the column, get from the column)

                  if (min == null) min = (Double) pColumn.getProperty("-16013");
                  if (max == null) max = (Double) pColumn.getProperty("-16014");

                  //---------------------------------------------------------------------
                  minDbl = min.doubleValue();
                  maxDbl = max.doubleValue();
                  // Bounds are reset after being copied, so the next column starts its search from
                  // null again. precision is not reset, so a column with no -16016 value keeps the
                  // previous column's precision.
                  min = max = null;

                  value = calcValue((Attribute)pColumn, (Number)objValue);

                  // get the default precision for the column
                  Number precisionNum = (Number) pColumn.getProperty("-16016");

                  if (precisionNum != null)
                      precision = precisionNum.intValue();

                  //----------------------------------------------------------------

                  if (method.isTracing(classOf.Detail))
                      method.print("min: " + minDbl + ", max: " + maxDbl + ", value: " + value + ", precision: " + precision);

                  // As in updateGauges, bounds are widened to include the value. For example, min
                  // 10, max 50 and value 60 give max 60, and calcIncrement then gives 5.
                  if (value > maxDbl){
                      if (method.isTracing(classOf.Detail))
                          method.print("Value ("+value+") is greater than max ("+maxDbl+") and value will be set to max.");
                      maxDbl = value;
                  }
                  if (value < minDbl){
                      if (method.isTracing(classOf.Detail))
                          method.print("Value ("+value+") is smaller than min ("+minDbl+") and value will be set to min.");
                      minDbl = value;
                  }


                  // A column whose bounds end up equal contributes no entry. The returned vector
                  // can therefore be shorter than the column count and is not aligned with it by
                  // position.
                  if (maxDbl > minDbl) {

                     increment = calcIncrement(minDbl, maxDbl);
                     // Each entry records the column's -1022 name with its final bounds, increment
                     // and precision, so entries can be matched to columns by name.
                     tickMarkValues.addElement(new GaugeTickMarkValues(displayName,true,minDbl,maxDbl,increment,precision));

                  }else {

                     if (method.isTracing(classOf.Detail))
                        method.print("WARNING: Max (" + maxDbl + ") is not greater than min (" + minDbl + ").");

                  }

               }

            } // end while
         }
      }

      return (Vector) method.exitFunction(tickMarkValues);
   }

   //---------------------------------------------------------------------------
   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------

   /**
    * Create the gauge component for the specified attribute (column).
    *
    * @param pColumn
    * @return GaugeComponent.
    */
   protected abstract GaugeComponent createGaugeComponent(Attribute pColumn);

   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------

   /**
    * Gauge area that paints a vertical gradient background behind the gauge;
    * for circular gauges the gradient fills only the arc covered by the gauge type.
    */
   public class GaugeHighlightArea extends JCGaugeArea {

      /**
       * The area paints its own background because it is opaque. paintComponent only runs its
       * gradient code while that stays true.
       */
      protected GaugeHighlightArea(JCGauge gauge) {
         super(gauge);
         setOpaque(true);
      }

      //--------------------------------------------------------------------------------------------

      public void paintComponent(Graphics g) {

         // The gradient needs Graphics2D. For other graphics, or while the area is hidden or not
         // opaque, nothing is painted.
         if ((g instanceof Graphics2D) && isVisible() && isOpaque()) {

            Graphics2D g2 = (Graphics2D) g;
            Rectangle bounds = getBounds();

            if ((bounds != null) && (bounds.width > 0) && (bounds.height > 0)) {

               int centerX = bounds.width / 2;
               int centerY = bounds.height / 2;
               // getBounds is in the parent's coordinates, but painting uses the area's own
               // coordinates. The origin is therefore moved to 0,0 and only the width and height
               // are kept.
               bounds.setLocation(0, 0);

               // Non-circular gauges get a vertical gradient across the whole area, from the
               // primary color at the top to the secondary color at the bottom.
               if (!isCircularGauge) {
                  g2.setPaint(new GradientPaint(new Point(centerX, 0), ChartConstants.DEF_CHART_BACKGROUND_PRIMARY_COLOR,
                        new Point(centerX, bounds.height), ChartConstants.DEF_CHART_BACKGROUND_SECONDARY_COLOR));
                  g2.fillRect(0, 0, bounds.width, bounds.height);
               }
               else {
                  JCCircularGauge.GaugeType gaugeType = ((JCCircularGauge) gauge).getGaugeType();
                  // The scale radius is truncated to an int. The arc's square box is twice that
                  // wide, so a radius of 40.7 gives an 80 by 80 box.
                  int radius = (int) ((JCCircularScale) ((JCCircularGauge) gauge).getScale()).getRadius();
                  int diameter = radius * 2;
                  Insets insets = ((JCCircularScale) ((JCCircularGauge) gauge).getScale()).getInsets();

                  Rectangle arcBounds = null;
                  GradientPaint gradient = null;

                  // Each gauge type places the square box of its full circle so that the visible
                  // part lands inside the area. For a full circle in a 200 by 100 area with radius
                  // 40, the box starts at x = 100 - 40 = 60 and y = insets.top.
                  if (JCCircularGauge.GaugeType.FULL_CIRCLE.equals(gaugeType)) {
                     if (bounds.width < bounds.height)
                        arcBounds = new Rectangle(insets.left, centerY - radius, diameter, diameter);
                     else
                        arcBounds = new Rectangle(centerX - radius, insets.top, diameter, diameter);
                     gradient = new GradientPaint(new Point(centerX, arcBounds.y),
                           ChartConstants.DEF_CHART_BACKGROUND_PRIMARY_COLOR,
                           new Point(centerX, arcBounds.y + arcBounds.height),
                           ChartConstants.DEF_CHART_BACKGROUND_SECONDARY_COLOR);
                  }
                  else if (JCCircularGauge.GaugeType.TOP_HALF_CIRCLE.equals(gaugeType)) {
                     if (bounds.width < bounds.height)
                        arcBounds = new Rectangle(insets.left, insets.top, diameter, diameter);
                     else
                        arcBounds = new Rectangle(centerX - radius, insets.top, diameter, diameter);
                     gradient = new GradientPaint(new Point(centerX, arcBounds.y),
                           ChartConstants.DEF_CHART_BACKGROUND_PRIMARY_COLOR,
                           new Point(centerX, arcBounds.y + arcBounds.height),
                           ChartConstants.DEF_CHART_BACKGROUND_SECONDARY_COLOR);
                  }
                  else if (JCCircularGauge.GaugeType.BOTTOM_HALF_CIRCLE.equals(gaugeType)) {
                     if (bounds.width < bounds.height)
                        arcBounds = new Rectangle(insets.left, insets.top - radius, diameter, diameter);
                     else
                        arcBounds = new Rectangle(centerX - radius, insets.top - radius, diameter, diameter);
                     // For bottom half circles the box starts one radius above the top inset, so
                     // only its lower half falls in view. The gradient therefore runs from the top
                     // inset down one radius instead of over the whole box.
                     gradient = new GradientPaint(new Point(centerX, insets.top),
                           ChartConstants.DEF_CHART_BACKGROUND_PRIMARY_COLOR,
                           new Point(centerX, insets.top + radius),
                           ChartConstants.DEF_CHART_BACKGROUND_SECONDARY_COLOR);
                  }
                  else if (JCCircularGauge.GaugeType.LEFT_HALF_CIRCLE.equals(gaugeType)) {
                     if (bounds.width < bounds.height)
                        arcBounds = new Rectangle(insets.left, centerY - radius, diameter, diameter);
                     else
                        arcBounds = new Rectangle(insets.left, insets.top, diameter, diameter);
                     gradient = new GradientPaint(new Point(centerX, arcBounds.y),
                           ChartConstants.DEF_CHART_BACKGROUND_PRIMARY_COLOR,
                           new Point(centerX, arcBounds.y + arcBounds.height),
                           ChartConstants.DEF_CHART_BACKGROUND_SECONDARY_COLOR);
                  }
                  else if (JCCircularGauge.GaugeType.RIGHT_HALF_CIRCLE.equals(gaugeType)) {
                     if (bounds.width < bounds.height)
                        arcBounds = new Rectangle(insets.left - radius, centerY - radius, diameter, diameter);
                     else
                        arcBounds = new Rectangle(insets.left - radius, insets.top, diameter, diameter);
                     gradient = new GradientPaint(new Point(centerX, arcBounds.y),
                           ChartConstants.DEF_CHART_BACKGROUND_PRIMARY_COLOR,
                           new Point(centerX, arcBounds.y + arcBounds.height),
                           ChartConstants.DEF_CHART_BACKGROUND_SECONDARY_COLOR);
                  }
                  else if (JCCircularGauge.GaugeType.UPPER_RIGHT_QUARTER_CIRCLE.equals(gaugeType)) {
                     // Right-side quarters shift the box one radius left of the left inset, so
                     // only the right part of the circle falls inside the area.
                     arcBounds = new Rectangle(insets.left - radius, insets.top, diameter, diameter);
                     gradient = new GradientPaint(new Point(centerX, arcBounds.y),
                           ChartConstants.DEF_CHART_BACKGROUND_PRIMARY_COLOR,
                           new Point(centerX, arcBounds.y + arcBounds.height),
                           ChartConstants.DEF_CHART_BACKGROUND_SECONDARY_COLOR);
                  }
                  else if (JCCircularGauge.GaugeType.LOWER_RIGHT_QUARTER_CIRCLE.equals(gaugeType)) {
                     // Lower quarters also shift the box up by one radius. The gradient starts at
                     // the top inset so that it spans the visible part.
                     arcBounds = new Rectangle(insets.left - radius, insets.top - radius, diameter, diameter);
                     gradient = new GradientPaint(new Point(centerX, insets.top),
                           ChartConstants.DEF_CHART_BACKGROUND_PRIMARY_COLOR,
                           new Point(centerX, insets.top + arcBounds.height),
                           ChartConstants.DEF_CHART_BACKGROUND_SECONDARY_COLOR);
                  }
                  else if (JCCircularGauge.GaugeType.UPPER_LEFT_QUARTER_CIRCLE.equals(gaugeType)) {
                     arcBounds = new Rectangle(insets.left, insets.top, diameter, diameter);
                     gradient = new GradientPaint(new Point(centerX, arcBounds.y),
                           ChartConstants.DEF_CHART_BACKGROUND_PRIMARY_COLOR,
                           new Point(centerX, arcBounds.y + arcBounds.height),
                           ChartConstants.DEF_CHART_BACKGROUND_SECONDARY_COLOR);
                  }
                  else if (JCCircularGauge.GaugeType.LOWER_LEFT_QUARTER_CIRCLE.equals(gaugeType)) {
                     arcBounds = new Rectangle(insets.left, insets.top - radius, diameter, diameter);
                     gradient = new GradientPaint(new Point(centerX, insets.top),
                           ChartConstants.DEF_CHART_BACKGROUND_PRIMARY_COLOR,
                           new Point(centerX, insets.top + arcBounds.height),
                           ChartConstants.DEF_CHART_BACKGROUND_SECONDARY_COLOR);
                  }

                  // fill the arc of the gauge and restore the previous paint
                  if ((arcBounds != null) && (gradient != null)) {
                     // fillArc uses the gauge type's start and sweep angles, so only the sector
                     // the gauge covers is filled. The caller's paint is restored afterwards so
                     // that later drawing with this Graphics2D is not tinted by the gradient.
                     Paint oldPaint = g2.getPaint();
                     g2.setPaint(gradient);
                     g2.fillArc(arcBounds.x, arcBounds.y, arcBounds.width, arcBounds.height,
                           gaugeType.getStartAngle(), gaugeType.getSweepAngle());
                     if (oldPaint != null) g2.setPaint(oldPaint);
                  }
               }
            }
         }
      }
   }

   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------
   // ----------------------------------------------------------------------------

   public class GaugePropertyListener implements PBasedModel.Listener {

       //--------------------------------------------------------------------------------------------
       //--------------------------------------------------------------------------------------------
       //--------------------------------------------------------------------------------------------

       /**
        * Propagate changes in property value for property to the registered listener.  <p>
        * 
        * @see candle.fw.model.PBasedEvent
        */
       public void propertyChanged(PBasedEvent e) {
           //---------------------------------------------------------------------------- 
           Function method = unit.entry(entryOf.Public, "propertyChanged(PBasedEvent)");
           //---------------------------------------------------------------------------- 
           String propertyName = null;
           //---------------------------------------------------------------------------- 
           if (e != null) {
               //---------------------------------------------------------------------------- 
               propertyName = (String) e.getPropertyElement("-15030").getValue();
               //---------------------------------------------------------------------------- 
               if (method.isTracing(classOf.Detail))
                   method.print("propertyName: " + propertyName);
               //---------------------------------------------------------------------------- 
               // If its the title or the header font
               if (propertyName.equals("-1022") ||

               propertyName.equals("-4206") ||

               propertyName.equals("-4207") ||

               propertyName.equals("-4208")) {
                   //----------------------------------------------------------------------------
                   setGaugeHeaderFromState();
                   //----------------------------------------------------------------------------
               }
               // if it is the header visible property
               else if (propertyName.equals("-4203a")) {
                   //----------------------------------------------------------------------------
                   setGaugeHeaderVisibleFromState();
               }
               // if it is the header border property
               else if (propertyName.equals("-4204")) {
                   //----------------------------------------------------------------------------
                   setGaugeHeaderBorderFromState();
               }
               else if (propertyName.equals("-4220")) {
                   //----------------------------------------------------------------------------
                   setGaugeLegendLabelFromState();
               }
           }
           
           // The trace function is closed whether or not the event was null. Property names that
           // none of the branches match are ignored, and additions and removals come through here
           // as well.
           method.exit();
       }

       //--------------------------------------------------------------------------------------------

       /**
        * Propagate the addition of the property value to the <code>evtSet</code>.  <p>
        * 
        * @param e A PBasedEvent object.
        * @see candle.fw.model.PBasedEvent
        */
       public void propertyAdded(PBasedEvent e) {
           //---------------------------------------------------------------------------- 
           // Propogate change
           propertyChanged(e);
       }

       //--------------------------------------------------------------------------------------------

       /**
        * Propagate the removal of the property value to the <code>evtSet</code>.  <p>
        * 
        * @param e A PBasedEvent object.
        * @see candle.fw.model.PBasedEvent
        */
       public void propertyRemoved(PBasedEvent e) {
           //---------------------------------------------------------------------------- 
           // Propogate change
           propertyChanged(e);
       }
   }
}
