package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.RequestException;
import candle.fw.model.RequestFactory;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * CrossReferenceHelper resolves a refused request that would break the
 * referential integrity of the server's objects: deleting or changing an
 * object (a situation, a policy ...) that other objects still use. The
 * server names those objects in property "-1072" of its RequestException:
 * each one a PBased with its id ("-1020"), type ("-1021") and name ("-1022").
 * <p>processXRefIntegrityException shows them to the operator, who either
 * cancels or has them deleted first (each with a delete request, operation 2,
 * of its type; an object that is itself referenced is resolved the same way).
 * getUserAction then tells the caller whether to give up ("CANCEL") or to
 * send its request again ("DELETE").
 */
public class CrossReferenceHelper
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("CrossReferenceHelper", "candle.fw.pres", "1.1");

  private static final Bundle bundle = KfwBundle.getBundle();

  private String userAction = "CANCEL";

  /**
   * Lets the operator resolve the references to the object.
   * @param parent the component the question is shown over
   * @param objectName the name of the referenced object, for the operator
   * @param references the referencing objects ("-1072" of the exception)
   */
  public void processXRefIntegrityException(JComponent parent, String objectName, Array references)
  {
    Function function = unit.entry(entryOf.Public, "processXRefIntegrityException(JComponent,String,Array)");

    userAction = "CANCEL";
    Vector names = new Vector();
    for (int i = 0; i < references.size(); i++)
      names.addElement(describe(references.at(i)));

    JPanel message = new JPanel(new BorderLayout(0, 6));
    message.add(new JLabel(FixMessageFormat.format(bundle.getString("XREF_REFERENCED_TEXT"), new Object[] { objectName })), BorderLayout.NORTH);
    message.add(new JScrollPane(new JList(names)), BorderLayout.CENTER);

    int answer = JOptionPane.showConfirmDialog(parent, message, bundle.getString("XREF_TITLE"),
                                               JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    if (answer == JOptionPane.OK_OPTION && deleteAll(parent, references))
      userAction = "DELETE";

    if (function.isTracing(classOf.Detail))
      function.print("References to " + objectName + ": " + names + ", action " + userAction);
    function.exit();
  }

  /** "CANCEL" when the operator gave up (or the references could not be removed), else "DELETE". */
  public String getUserAction()
  {
    return userAction;
  }

  /** Deletes the referencing objects; false at the first one that stays. */
  private boolean deleteAll(JComponent parent, Array references)
  {
    Function function = unit.entry(entryOf.Private, "deleteAll(JComponent,Array)");

    for (int i = 0; i < references.size(); i++)
    {
      Object reference = references.at(i);
      if (!(reference instanceof PBased))
        return function.exitFunction(false);
      PBased object = (PBased) reference;
      boolean deleted = false;
      while (!deleted)
      {
        try
        {
          PBasedRequest request = RequestFactory.makeRequest((String) object.getProperty("-1021"), 2, "", object.getProperty("-1020"));
          request.execute();
          request.cleanup();
          deleted = true;
        }
        catch (Exception e)
        {
          Array nested = e instanceof RequestException && ((RequestException) e).getProperties() != null
                         ? (Array) ((RequestException) e).getProperty("-1072") : null;
          if (nested != null && nested.size() > 0)
          {
            CrossReferenceHelper helper = new CrossReferenceHelper();
            helper.processXRefIntegrityException(parent, describe(object), nested);
            if (helper.getUserAction().equals("CANCEL"))
              return function.exitFunction(false);
          }
          else
          {
            if (function.isTracing(classOf.Error))
              function.print("EXCEPTION: deleting " + describe(object) + ": " + e);
            JOptionPane.showMessageDialog(parent, FixMessageFormat.format(bundle.getString("XREF_DELETE_FAILED"),
                                          new Object[] { describe(object), e.getMessage() }),
                                          bundle.getString("XREF_TITLE"), JOptionPane.ERROR_MESSAGE);
            return function.exitFunction(false);
          }
        }
      }
    }
    return function.exitFunction(true);
  }

  /** "type: name" of a referencing object (its id when it has no name). */
  private static String describe(Object reference)
  {
    if (!(reference instanceof PBased))
      return String.valueOf(reference);
    PBased object = (PBased) reference;
    return object.getProperty("-1021") + ": " + object.getProperty("-1022", object.getProperty("-1020"));
  }
}
