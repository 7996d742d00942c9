package candle.fw.pres;

import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Sequence;

/**
 * Supplies the query editor (QuerySelectionDialog) with the queries it may
 * list: the descriptions of the queries of an application. A description
 * carries the query's id ("-1020"), name ("-1022"), description ("-1023"),
 * affinity ("-1032"), node type ("-16031"), the group and table it belongs to
 * ("-16032", "-16000", "-16002") and whether it is a custom SQL query ("-2505").
 * By default the portal server lists them: a REPORT request for the query
 * descriptions ("-1023") of all ids (""), constrained to the affinity ("-1032").
 */
public interface QueryListProvider
{
    /**
     * Returns the descriptions (PBaseds) of the queries whose affinity fits
     * the given application affinity; an empty Array when there are none or
     * the server cannot be asked.
     */
    public default Array getQueryDescriptions(String affinity)
    {
        Array found = new Array();
        try
        {
            PropertySet constraints = new PropertySet(1);
            constraints.putProperty("-1032", affinity);
            Object answer = RequestFactory.executeRequest("REPORT", 0, "-1023", "", constraints, null);
            for (int i = 0; answer instanceof Sequence && i < ((Sequence) answer).size(); i++)
            {
                found.add(((Sequence) answer).at(i));
            }//end for
        }catch(Exception e){
            // no server answer: no queries to list
        }//end try/catch
        return found;
    }
}
