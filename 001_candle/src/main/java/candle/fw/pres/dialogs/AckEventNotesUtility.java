package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.Operation;
import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTable;
import candle.fw.model.RequestFactory;
import candle.fw.model.User;
import candle.fw.model.UserManager;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.text.DateFormat;
import java.util.Date;

/**
 * The notes of a situation event's acknowledgement ("-16550" of its model)
 * and the requests that read and write them. The notes are the entries
 * added in turn, each under a header naming its user and time, closed by an
 * end tag; at most MAX_LENGTH characters are kept (the oldest entries go
 * first). The server keeps the acknowledgement of an event as the
 * "EVENTRESULTI" object of its keys (ISITSTSH.SITNAME, ISITSTSH.ORIGINNODE,
 * ISITSTSH.ATOMIZE, ...).
 */
public final class AckEventNotesUtility
{
    public static final String IBMCopyright = FW_Globals.IBMCopyright;

    static Unit unit = new Unit("AckEventNotesUtility", "candle.fw.pres.dialogs", "1.1");

    /** The tag closing the notes. */
    public static final String END_TAG = "<<END>>";

    /** The most characters of notes kept. */
    public static final int MAX_LENGTH = 4000;

    private AckEventNotesUtility()
    {
    }

    /** The id of the user of the client. */
    public static Object getCurrentUser()
    {
        User user = UserManager.getCurrentUser();
        return user == null ? "" : user.getUserId();
    }

    /** The header of a new entry: the user and the time. */
    public static String getNoteHeader()
    {
        return "\n--- " + getCurrentUser() + " "
            + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date()) + " ---\n";
    }

    /** The notes without their end tag (and what follows it). */
    public static StringBuffer removeEndTag(StringBuffer notes)
    {
        int end = notes.indexOf(END_TAG);
        if (end >= 0)
        {
            notes.setLength(end);
        }
        return notes;
    }

    /** The notes as kept: the latest MAX_LENGTH characters, closed by the end tag. */
    public static StringBuffer prepareText(StringBuffer notes)
    {
        removeEndTag(notes);
        int limit = MAX_LENGTH - END_TAG.length();
        if (notes.length() > limit)
        {
            notes.delete(0, notes.length() - limit);
        }
        return notes.append(END_TAG);
    }

    /**
     * The acknowledgement of the event of the model as the server keeps it
     * now (the model's keys with the server's values over them); null when the
     * server has none or cannot be asked.
     */
    public static PBasedModel getModelFromServer(PBasedModel event)
    {
        Function function = unit.entry(entryOf.Public, "getModelFromServer(PBasedModel)");
        PBasedModel result = null;
        try
        {
            PBasedRequest request = RequestFactory.makeRequest("EVENTRESULTI", Operation.QUERY_OP_TYPE, "",
                                                               (String)event.getProperty("-2003", ""));
            request.setObject(event);
            request.execute();
            Object answer = request.getResult();
            if (answer instanceof PBasedTable && ((PBasedTable)answer).getRowCount() > 0)
            {
                PBasedTable table = (PBasedTable)answer;
                result = copy(event);
                for (int i = 0; i < table.getColumnCount(); i++)
                {
                    Object column = table.getColumn(i);
                    Object name = column instanceof PBased ? ((PBased)column).getProperty("-1020") : column;
                    Object value = table.getCell(0, i);
                    if (name instanceof String && value != null)
                    {
                        result.putProperty((String)name, value);
                    }
                }
            }
            else if (answer instanceof PBasedModel)
            {
                result = copy(event);
                result.addProperties((PBasedModel)answer);
            }
        }
        catch (Exception e)
        {
            if (function.isTracing(classOf.Error))
            {
                function.print("Acknowledgement not read: " + e);
            }
            result = null;
        }
        return (PBasedModel)function.exitFunction(result);
    }

    /** Sends the acknowledgement of the model to the server; answers whether it was sent. */
    public static boolean putModelToServer(PBasedModel event)
    {
        Function function = unit.entry(entryOf.Public, "putModelToServer(PBasedModel)");
        boolean sent = true;
        try
        {
            PBasedRequest request = RequestFactory.makeRequest("EVENTRESULTI", 1, "",
                                                               (String)event.getProperty("-2003", ""));
            request.setObject(event);
            request.execute();
        }
        catch (Exception e)
        {
            if (function.isTracing(classOf.Error))
            {
                function.print("Acknowledgement not sent: " + e);
            }
            sent = false;
        }
        return function.exitFunction(sent);
    }

    private static PBasedModel copy(PBasedModel model)
    {
        PBasedModel copy = new PBasedModel();
        copy.addProperties(model);
        return copy;
    }
}
