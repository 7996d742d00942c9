/*
 * Builds an editor panel for a situation's advice text: a word-wrapped text area created with a
 * limit of 512, plus a Preview button that opens a modal browser dialog rendering that text. The
 * constructor lays out the components once. activate may run many times, but it registers the
 * document listener only on its first call. Each call stores this panel and the situation name
 * where other code can reach them, and disables the panel when the model forbids editing.
 * updateFromEditState and updateStateFromComponent copy the advice between the edit model and the
 * text area under the key "-17004", and createAdvicePreview reads that same key to feed the
 * browser.
 */
package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.InvalidObjException;
import candle.fw.model.MutablePBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PropertyContextPool;
import candle.fw.model.PropertySet;
import candle.fw.pres.EditAdapter;
import candle.fw.pres.ResString;
import candle.fw.pres.ResourceGroup;
import candle.fw.pres.WindowAdapter;
import candle.fw.pres.Workplace;
import candle.fw.pres.adapters.BrowserAdapter;
import candle.fw.resources.KfwBundle;
import candle.kjr.JR_Utility;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextArea;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;
import candle.kjr.util.Colors;

import com.webrenderer.swing.IBrowserCanvas;
import com.webrenderer.swing.event.BrowserEvent;
import com.webrenderer.swing.event.WindowEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class SituationAdvicePanel extends EditAdapter {

    private static final String IBMCopyright = FW_Globals.IBMCopyright;

    /**
     * Trace unit shared by every instance; each method brackets its body with an entry and an exit
     * on it.
     */
    static Unit unit=null;

    static {
        unit = new Unit("SituationAdvicePanel","candle.fw.pres.dialogs","1.15");
    }

    /**
     * Swing pieces built by layoutEditor and released by cleanup.
     */
    private transient JPanel    basePane, dataPane;
    private transient JButton   preview;
    private transient JDialog   dialog;
    /**
     * Set by the first activate so that super.activate and listener registration happen once;
     * until then updateStateFromComponent reloads the text from the model before writing it back.
     */
    private transient boolean   activated;
    private JTextArea           textArea;
    /**
     * Stays null until addSyncListeners creates it; that null check keeps a second registration
     * from stacking a duplicate listener.
     */
    private DocumentListener    documentListener;

    public SituationAdvicePanel(){
        Function f = unit.entry(entryOf.Public, "SituationAdvicePanel()");
        layoutEditor();
        f.exit();
    }

    public void activate() {
        Function f = unit.entry(entryOf.Public, "activate()");

        if ( !activated ) {
            activated = true;
            super.activate();
            addSyncListeners();
        }
        
        // Runs on every activation, not only the first, so the panel reference and read-only state
        // are refreshed each time.
        PBasedModel model =  getEditModel();
            model.putProperty( "-17051", "" );
            model.putProperty( "-17050", (Object)this );

            Boolean editAllowed = (Boolean)model.getProperty( "-1036" );
            Boolean modifyAllowed = (Boolean)model.getProperty( "SituationPropertiesDialog.situationModifyAllowed" );
            // When either flag is false, every control in basePane is disabled. Preview's prior
            // enabled state is recorded first and restored afterwards, so existing advice can
            // still be previewed in read-only mode.
            if (( editAllowed == false) || (modifyAllowed == false)) {
                boolean previewEnabled = false;
                if (preview != null) {
                    previewEnabled = preview.isEnabled();
                }
                JR_Utility.setEnabled( basePane, false );
                if (preview != null) {
                    if (previewEnabled) {
                        preview.setEnabled(true);
                    }
                }
            }
        // initialize the shared properties here
            PropertyContextPool pool = Workplace.getWorkplace().getNavigator().getPropertyPool();

            // One-entry property set holding the situation name, added to the navigator's pool
            // under the same key; this is skipped when the pool is null.
            PropertySet set = new PropertySet(1);
            String situationName = (String)model.getProperty( "-1022" );
            set.putProperty( "ISITSTSH.SITNAME", situationName );
            
            if (pool != null) {
                pool.addChildContext( "ISITSTSH.SITNAME", set );
            }

        f.exit();
    }

    /** 
     * create resource group for this adapter
     */
    public ResourceGroup createResourceGroup() {
        Function f = unit.entry(entryOf.Public, "createResourceGroup()");

        ResourceGroup resourceGroup = new ResourceGroup("SITADVICE");
        // The group is returned and also stored on this adapter under "-1031".
        putProperty("-1031", resourceGroup);

        return (ResourceGroup)f.exitFunction(resourceGroup);
    }

    public void cleanup() {
        Function f = unit.entry(entryOf.Public, "cleanup()");
        
       // Must run before textArea and documentListener are nulled below, because
       // removeSyncListeners skips its work when either is null and would leave the listener on
       // the document.
       removeSyncListeners();
        setClientAdapter(null);
        if ( basePane != null ) {
            basePane.removeAll();
            basePane = null;
        }
        if ( dataPane != null ) {
            dataPane.removeAll();
            dataPane = null;
        }

        textArea = null;
        preview = null;
        documentListener = null;
        dialog = null;

        // The superclass cleanup runs last, after this panel has released its own components.
        super.cleanup();
        
        
        f.exit();
    }

    private void layoutEditor() {
        Function f = unit.entry(entryOf.Private, "layoutEditor()");

        Bundle bundle = KfwBundle.getBundle();
        Font smallFont = new Font( "Dialog", Font.PLAIN, 12 );

        //Panel setup
        basePane = new JPanel( new BorderLayout());
        basePane.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 )); // t, l, b, r

        // Panel to hold the advice text area
        dataPane = new JPanel( new BorderLayout() );
        dataPane.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),
             bundle.getString("KFWq0004"),TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, smallFont, Colors.borderTextForeground() ));
        // A zero minimum size lets the border layout shrink the titled pane below its preferred
        // size instead of clipping the button row.
        dataPane.setMinimumSize( new Dimension(0, 0) );

        // Built with 512, the same length that updateFromEditState truncates incoming advice to.
        textArea = new FixedLengthTextArea(512);
        textArea.setLineWrap( true );
        textArea.setWrapStyleWord( true );
        JScrollPane inputArea = new JScrollPane(textArea);
        dataPane.add(inputArea, BorderLayout.CENTER);

        // and add the dataPane to the basePane
        basePane.add( dataPane, BorderLayout.CENTER );

        // layout buttons
        preview = new JButton(bundle.getString("KFWq0005"));
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new BoxLayout(buttonPanel, BoxLayout.X_AXIS) );
        buttonPanel.setBorder( BorderFactory.createEmptyBorder( 2, 3, 3, 4 )); // t, l, b, r
        // Leading glue pushes Preview to the right edge, and the 6-pixel strut keeps a small gap
        // after it.
        buttonPanel.add( Box.createHorizontalGlue());
        buttonPanel.add( preview);
        buttonPanel.add( Box.createHorizontalStrut(6) );
        buttonPanel.add( Box.createVerticalGlue());

        basePane.add( buttonPanel, BorderLayout.SOUTH );
        
        preview.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                createAdvicePreview();
            }
        } );        

        f.exit();
    } 

     /**
      * Writes the current, possibly unsaved, text into the edit model so the preview shows what is
      * typed, wires a browser adapter to it, and shows the dialog. Because the dialog is modal,
      * setVisible at the end blocks until it closes.
      */
     public void createAdvicePreview() {
        Function f = unit.entry(entryOf.Private, "createAdvicePreview ()");

        // Modal dialog owned by the frame that contains this panel's component.
        dialog = new JDialog( WindowAdapter.getFrame((Container)getComponent()), ResString.getString("PREVIEW"), true );
        final BrowserAdapter adapter = new BrowserAdapter();

        // Each new-window request from the preview opens a non-modal 675 by 500 child dialog. The
        // same listener is added to the popup browser so nested popups behave the same way, and
        // the dialog title follows the page title.
        com.webrenderer.swing.event.WindowAdapter windowListener = new com.webrenderer.swing.event.WindowAdapter() {
            public void onNewWindow(WindowEvent event) {
                final JDialog popup = new JDialog(dialog, false);
                final IBrowserCanvas popupBrowser = event.getPopupBrowser();
                popupBrowser.addWindowListener(this);
                popupBrowser.addBrowserListener(new com.webrenderer.swing.event.BrowserAdapter() {
                    public void onTitleChange(BrowserEvent e) {
                        popup.setTitle(popupBrowser.getTitle());
                    }
                });
                popup.getContentPane().add("Center", popupBrowser.getComponent());
                popup.setTitle(popupBrowser.getTitle());
                popup.setSize(675, 500);
                popup.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                popup.setVisible(true);
            }
        };

        ((IBrowserCanvas)adapter.getCurrentBrowserInstance()).addWindowListener(windowListener);
        
        final MutablePBased modelForAdapter = getState();

        // set advice script into the "-17004" entry of the edit model
        PBasedModel model = null;
        model = (PBasedModel)getEditModel();
        // The state entry receives an array holding the key name rather than the text itself.
        model.putProperty( "-17004", textArea.getText() );
        // wrap the key in an array and place it in the "-4009" entry
        String[] script = {"-17004"};
        modelForAdapter.putProperty("-4009", script);
        
        // The state is put under "-1029" before the adapter is updated from the model and its
        // listeners are registered.
        adapter.putProperty( "-1029", modelForAdapter );
        adapter.updateComponentFromModel( getEditModel() );
        adapter.registerComponentListeners();
        adapter.updateComponentFromState();

        JPanel buttonPanel = new JPanel();
        JButton closeButton = new JButton(ResString.getString("CLOSE"));
        buttonPanel.add((Component) closeButton, BorderLayout.CENTER );

        // The navigation toolbar is added only when the content is not rendered as plain text.
        if (!adapter.isRenderedAsText()){ 
            dialog.add((Component)adapter.buildMiniToolBar().getComponent(), BorderLayout.NORTH);
        }
        dialog.getContentPane().add((Component)adapter.getComponent(), BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        dialog.pack();
        
        Dimension screenSize = dialog.getToolkit().getScreenSize();
        // Three quarters of the screen, dividing before multiplying. For example, 1920 by 1080
        // gives 1440 by 810, centred at (240, 135) by the lines below.
        dialog.setSize( ((screenSize.width / 4) * 3), ((screenSize.height / 4) * 3) );

        int x = (screenSize.width - dialog.getSize().width) / 2;
        int y = (screenSize.height - dialog.getSize().height) / 2;
        dialog.setLocation(x, y);
        dialog.toFront();
        
        // preview button should be disabled while modal advice dialog is open
        preview.setEnabled(false);
        
        // Closing from the window frame ends the adapter, disposes the dialog and re-enables
        // Preview, matching the Close button path.
        java.awt.event.WindowAdapter dialogWindowListener = new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent windowEvent) {
                // end the adapter and release the dialog when the window is closing
                adapter.end();
                windowEvent.getWindow().dispose();
                // re-enable preview button
                preview.setEnabled(true);
            }
        };
        dialog.addWindowListener(dialogWindowListener);
        
        // Close also returns focus to Preview, which the window-closing path does not do.
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dialog.setVisible(false);
                // end the adapter when the dialog is closing
                adapter.end();
                dialog.dispose();
                preview.setEnabled(true);
                preview.requestFocus();
            }
        } );        

        // Blocks here while the modal dialog is open; f.exit runs only after it is closed.
        dialog.setVisible(true);
                   
        f.exit();
    }
     
    protected void removeSyncListeners() {
        Function f = unit.entry(entryOf.Private, "removeSyncListeners()");

        // Tolerates being called before activate or after cleanup, when either reference is null.
        if ((textArea != null) && (documentListener != null)) {
            Document td = textArea.getDocument();
            td.removeDocumentListener(documentListener);    
        }

        f.exit();
    }

    protected void addSyncListeners() {
        Function f = unit.entry(entryOf.Private, "addSyncListeners()");

        if ((textArea != null) && (documentListener == null)) {
            documentListener = new TextAreaDocumentListener();
            Document td = textArea.getDocument();
            td.addDocumentListener(documentListener);    
        }

        f.exit();
    }

    /**
     * Enables Preview only while the text has non-blank content; for example, typing "   " leaves
     * it disabled. changedUpdate ignores attribute changes, which leave the text unchanged.
     */
    class TextAreaDocumentListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            if (textArea.getText().trim().length() > 0){
                preview.setEnabled(true);
            } else {
                preview.setEnabled(false);
            }
        }
        public void removeUpdate(DocumentEvent e) {
            if (textArea.getText().trim().length() > 0){
                preview.setEnabled(true);
            } else {
                preview.setEnabled(false);
            }
        }
        public void changedUpdate(DocumentEvent e) {
        }
    }

    /**
     * Returns basePane, which is null after cleanup.
     */
    public Object getComponent() {
        return basePane;
    }

    public void updateStateFromComponent() {
        Function f = unit.entry(entryOf.Public, "updateStateFromComponent()");

        // Before the first activate, loads the model's advice so that the write-back below stores
        // that text rather than an empty area.
        if ( !activated )
            updateFromEditState();

        PBasedModel model = (PBasedModel) getEditModel();

        if (model != null)
            model.putProperty( "-17004", (Object)textArea.getText() );

        f.exit();
    }

    /**
     * Performs no checks and never throws.
     */
    public void validate() throws InvalidObjException {
        Function f = unit.entry(entryOf.Public, "validate()");
        f.exit();
    }
   
    public void updateFromEditState() {
        Function f = unit.entry(entryOf.Public, "updateFromEditState()");

        PBasedModel model = (PBasedModel) getEditModel();
        if (model != null) {
            // A null value leaves both the text area and Preview untouched. Longer text is cut to
            // its first 512 characters, so 600 characters become 512. Here Preview is enabled on
            // any nonzero length, so whitespace-only advice enables it.
            String advice = (String) model.getProperty( "-17004" );
            if (advice != null) {
                if (advice.length() > 512)
                    advice = advice.substring(0, 512);
                textArea.setText( advice );
                if (textArea.getText().length() > 0){
                    preview.setEnabled(true);
                } else {
                    preview.setEnabled(false);
                }
            }
        }
        
        f.exit();
    }
}
