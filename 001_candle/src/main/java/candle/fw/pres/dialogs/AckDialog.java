package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.FW_Utility;
import candle.fw.model.PBasedModel;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;

/**
 * Acknowledges situation events ("ACK") or adds to the notes of their
 * acknowledgement ("EVENTNOTES"). It shows the events and the notes of the
 * first one; OK sends for each event its acknowledgement as the server keeps
 * it with the new note added under the user's header: an acknowledgement
 * also marks the event acknowledged ("A"), makes the user its owner and sets
 * its expiry (minutes, 0 never). Without the acknowledge permission (haveACE)
 * the notes are shown only.
 */
public class AckDialog extends DialogAdapter
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("AckDialog", "candle.fw.pres.dialogs", "1.1");

    private static Bundle bundle = KfwBundle.getBundle();

    private PBasedModel[] events;
    private String action;
    private JTextArea noteArea = new JTextArea(5, 40);
    private JSpinner expireSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 99999, 1));

    public AckDialog(Container parent, boolean haveACE, PBasedModel[] events, String action)
    {
        super(parent, true, OK + CANCEL, true);
        Function function = unit.entry(entryOf.Public, "AckDialog(Container,boolean,PBasedModel[],String)");
        this.events = events;
        this.action = action;
        boolean ack = "ACK".equals(action);
        dialog.setTitle(bundle.getString(ack ? "ACK_DIALOG_TITLE" : "ACK_NOTES_DIALOG_TITLE"));

        StringBuffer names = new StringBuffer();
        for (int i = 0; i < events.length; i++)
        {
            names.append(i == 0 ? "" : ", ").append(events[i].getProperty("ISITSTSH.SITNAME", ""))
                 .append(" @ ").append(events[i].getProperty("ISITSTSH.ORIGINNODE", ""));
        }
        JTextArea oldNotes = new JTextArea(8, 40);
        oldNotes.setEditable(false);
        PBasedModel first = events.length > 0 ? AckEventNotesUtility.getModelFromServer(events[0]) : null;
        Object notes = first == null ? null : first.getProperty("-16550");
        if (notes instanceof String)
        {
            oldNotes.setText(AckEventNotesUtility.removeEndTag(new StringBuffer((String)notes)).toString());
        }
        noteArea.setLineWrap(true);
        noteArea.setEditable(haveACE);
        expireSpinner.setEnabled(haveACE && ack);
        getButtonPanel().setEnabled(OK, haveACE);

        JPanel form = createFormPane();
        addFormRow(form, bundle.getString("ACK_DIALOG_EVENTS"), new JLabel(names.toString()));
        addFormRow(form, bundle.getString("ACK_DIALOG_NOTES"), new JScrollPane(oldNotes));
        addFormRow(form, bundle.getString("ACK_DIALOG_NEW_NOTE"), new JScrollPane(noteArea));
        if (ack)
        {
            addFormRow(form, bundle.getString("ACK_DIALOG_EXPIRE"), expireSpinner);
        }
        getClientPane().add(form, BorderLayout.CENTER);
        function.exit();
    }

    /** Sends the acknowledgement or the notes of each event; ends unless one could not be sent. */
    public void editOK(EditEvent e)
    {
        Function function = unit.entry(entryOf.Public, "editOK(EditEvent)");
        boolean allSent = true;
        for (int i = 0; i < events.length; i++)
        {
            allSent &= AckEventNotesUtility.putModelToServer(acknowledgement(events[i]));
        }
        if (function.isTracing(classOf.Detail))
        {
            function.print(action + " of " + events.length + " events sent: " + allSent);
        }
        if (allSent)
        {
            end();
        }
        else
        {
            setStatus(bundle.getString("ACK_DIALOG_FAILED"));
        }
        function.exit();
    }

    /** The acknowledgement of the event as the server keeps it, with this dialog's changes. */
    private PBasedModel acknowledgement(PBasedModel event)
    {
        PBasedModel model = AckEventNotesUtility.getModelFromServer(event);
        if (model == null)
        {
            model = event;
        }
        if ("ACK".equals(action))
        {
            model.putProperty("ISITSTSH.DELTASTAT", "A");
            model.putProperty("-16554", AckEventNotesUtility.getCurrentUser());
            model.putProperty("-16555", (Integer)expireSpinner.getValue());
            model.putProperty("-16559", FW_Utility.ctTimeStampFromCalendar(Calendar.getInstance()));
            model.putProperty("-16560", Boolean.FALSE);
            model.putProperty("-16557", Boolean.FALSE);
        }
        Object old = model.getProperty("-16550");
        StringBuffer text = AckEventNotesUtility.removeEndTag(new StringBuffer(old instanceof String ? (String)old : ""));
        if (noteArea.getText().trim().length() > 0)
        {
            text.append(AckEventNotesUtility.getNoteHeader()).append(noteArea.getText().trim());
        }
        model.putProperty("-16550", AckEventNotesUtility.prepareText(text).toString());
        return model;
    }
}
