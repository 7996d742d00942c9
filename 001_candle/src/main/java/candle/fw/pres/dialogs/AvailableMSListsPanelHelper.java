package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;

/**
 * Shows in a dialog's status line how far the panel of available managed
 * systems and managed system lists (the distribution of a situation or a
 * query) is with loading them. The panel puts the text of its progress as
 * property PROGRESS on its progress model (the dialog, given to it as
 * "PROGRESS_UPD_MDL"), an empty text or none when it is done; the dialog
 * hears the change through a ProgressListener or hands its own property
 * events to handleProgress.
 */
public class AvailableMSListsPanelHelper
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    /** The property holding the text of the progress. */
    public static final String PROGRESS = "AVAILABLE_MS_PROGRESS";

    private AvailableMSListsPanelHelper()
    {
    }

    /** Shows the progress text of the event in the dialog's status line; other events are ignored. */
    public static void handleProgress( PBasedEvent event, DialogAdapter dialog )
    {
        if ( !PROGRESS.equals( event.getProperty( "-15030" ) ) )
            return;
        Object text = event.getProperty( "-15040" );
        dialog.setStatus( text == null || text.toString().trim().length() == 0 ? " " : text.toString() );
    }

    /** Hands the property events of the progress model to handleProgress. */
    public static class ProgressListener implements PBasedModel.Listener
    {
        private final DialogAdapter dialog;

        public ProgressListener( DialogAdapter dialog )
        {
            this.dialog = dialog;
        }

        public void propertyAdded( PBasedEvent event )
        {
            handleProgress( event, dialog );
        }

        public void propertyChanged( PBasedEvent event )
        {
            handleProgress( event, dialog );
        }

        public void propertyRemoved( PBasedEvent event )
        {
            handleProgress( event, dialog );
        }
    }
}
