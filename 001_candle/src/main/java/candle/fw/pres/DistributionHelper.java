package candle.fw.pres;

import candle.fw.FW_Globals;
import candle.fw.model.ObjectGroupManager;
import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestFactory;
import candle.fw.model.SituationHelper;
import candle.fw.resources.KfwBundle;
import candle.fw.util.AbstractFormula;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;
import candle.kjr.util.FixMessageFormat;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * DistributionHelper keeps the distributions of situations that embed other
 * situations coordinated: an embedded situation (or the situation named by
 * UNTIL) has to run on every managed system the embedding situation runs on,
 * so whatever the embedding situation is distributed to ("-17005": models
 * whose "-1020" names a managed system or a managed system list) has to be in
 * the distribution of each embedded situation too.
 * <p>CoordinateDistributions works out the distributions each embedded
 * situation lacks, asks the operator to add them and, if accepted, saves the
 * distributions of those situations (SITUATION update, "-2031" 3: the
 * distribution only, sent with the rest of the situation's definition).
 */
public class DistributionHelper
{
  public static final String IBMCopyright = FW_Globals.IBMCopyright;

  static Unit unit = new Unit("DistributionHelper", "candle.fw.pres", "1.1");

  private static final Bundle bundle = KfwBundle.getBundle();

  private DistributionHelper()
  {
  }

  /**
   * Brings the distributions of the situations that the situation embeds up
   * to its own distribution, asking the operator first.
   * @param situation the situation being saved (its "-1020", "-17005" and formula "-17007b")
   * @param parent the component the question is shown over
   * @return false when the operator rejected the additions, else true
   * @throws NullPointerException when there is no situation
   * @throws IllegalStateException when the situation has no formula or a distribution could not be saved
   */
  public static boolean CoordinateDistributions(PBased situation, JComponent parent)
  {
    Function function = unit.entry(entryOf.Public, "CoordinateDistributions(PBased,JComponent)");

    Array additions = getAdditions(situation);
    if (additions.isEmpty())
      return function.exitFunction(true);

    StringBuffer text = new StringBuffer();
    for (Enumeration e = additions.elements(); e.hasMoreElements();)
    {
      Pair addition = (Pair) e.nextElement();
      text.append('\n').append(addition.first).append(": ").append(addition.second);
    }
    int answer = JOptionPane.showConfirmDialog(parent,
        FixMessageFormat.format(bundle.getString("DIST_COORDINATE_TEXT"), new Object[] { situation.getProperty("-1022", situation.getProperty("-1020")), text }),
        bundle.getString("DIST_COORDINATE_TITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (answer != JOptionPane.YES_OPTION)
      return function.exitFunction(false);

    applyAdditions(additions);
    return function.exitFunction(true);
  }

  /**
   * The distributions the embedded situations lack: Pairs of an embedded
   * situation's name and the Array of the names to add to its distribution.
   */
  static Array getAdditions(PBased situation)
  {
    Function function = unit.entry(entryOf.Restricted, "getAdditions(PBased)");

    AbstractFormula formula = (AbstractFormula) situation.getProperty("-17007b");
    if (formula == null)
      throw new IllegalStateException("Situation " + situation.getProperty("-1020") + " has no formula");

    Array embedded = new Array(formula.getEmbeddedSitNames());
    String until = formula.untilSIT();
    if (until != null && until.length() > 0 && !embedded.contains(until))
      embedded.add(until);

    Array wanted = names((Array) situation.getProperty("-17005", new Array()));
    Array additions = new Array();
    for (Enumeration e = embedded.elements(); e.hasMoreElements();)
    {
      String name = (String) e.nextElement();
      if (name.equals(situation.getProperty("-1020")))
        continue;
      Array missing = getMissing(wanted, names(ObjectGroupManager.getDistributionsForObject(name, "SITUATION", null, false)));
      if (!missing.isEmpty())
        additions.add(new Pair(name, missing));
    }
    if (function.isTracing(classOf.Detail))
      function.print("Distribution " + wanted + ", embedded " + embedded + ", additions " + additions);
    return (Array) function.exitFunction(additions);
  }

  /** Adds the names to the direct distribution of each situation (see getAdditions). */
  static void applyAdditions(Array additions)
  {
    Function function = unit.entry(entryOf.Restricted, "applyAdditions(Array)");

    for (Enumeration e = additions.elements(); e.hasMoreElements();)
    {
      Pair addition = (Pair) e.nextElement();
      String name = (String) addition.first;
      Array distribution = names(ObjectGroupManager.getDistributionsForObject(name, "SITUATION", null, true));
      for (Enumeration m = getMissing((Array) addition.second, distribution).elements(); m.hasMoreElements();)
        distribution.add(m.nextElement());

      // the situation's definition goes along, only its distribution changed
      PBased saved = SituationHelper.GetSituationDefinition(name);
      PropertySet definition = saved != null && "SITUATION".equals(saved.getProperty("-1021")) ? new PropertySet(saved) : new PropertySet();
      definition.putProperty("-1020", name);
      definition.putProperty("-1021", "SITUATION");
      definition.putProperty("-17005", distribution);
      try
      {
        PBasedRequest request = RequestFactory.makeRequest("SITUATION", 1, "", name);
        request.putConstraint("-2031", Integer.valueOf(3));
        request.setObject(definition);
        request.execute();
        request.cleanup();
        SituationHelper.RemoveFromCache(name);
      }
      catch (Exception x)
      {
        if (function.isTracing(classOf.Error))
          function.print("EXCEPTION: saving the distribution of " + name + ": " + x);
        function.exit();
        throw new IllegalStateException("Distribution of " + name + " not saved: " + x);
      }
    }
    function.exit();
  }

  /** The names in wanted that present lacks, in the order of wanted. */
  static Array getMissing(Array wanted, Array present)
  {
    Array missing = new Array();
    for (Enumeration e = wanted.elements(); e.hasMoreElements();)
    {
      Object name = e.nextElement();
      if (!present.contains(name) && !missing.contains(name))
        missing.add(name);
    }
    return missing;
  }

  /** The names ("-1020") of the distribution's models (names as they are). */
  private static Array names(Array distribution)
  {
    Array names = new Array();
    for (Enumeration e = distribution.elements(); e.hasMoreElements();)
    {
      Object entry = e.nextElement();
      names.add(entry instanceof PBased ? ((PBased) entry).getProperty("-1020") : entry);
    }
    return names;
  }
}
