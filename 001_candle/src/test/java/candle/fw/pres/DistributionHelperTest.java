package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import candle.fw.model.PBased;
import candle.fw.model.PBasedModel;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PropertySet;
import candle.fw.model.RequestEvaluator;
import candle.fw.model.RequestFactory;
import candle.fw.util.SituationFormula;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.Pair;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** DistributionHelper: embedded situations get the distributions of the situation embedding them. */
public class DistributionHelperTest {

  /** Answers the direct distributions of situations and keeps the saved ones. */
  static class Evaluator implements RequestEvaluator {
    final Hashtable distributions = new Hashtable();
    final Vector saved = new Vector();

    public void executeRequest(PBasedRequest request, PBased properties) {
      if (request.getRequestType().equals("SITUATION") && request.getOperation() == 0) {
        PBasedModel definition = new PBasedModel(request.getObjectID(), "SITUATION");
        definition.putProperty("-17001", Integer.valueOf(900));
        request.setResult(definition);
        return;
      }
      if (request.getRequestType().equals("SITUATION")) {
        PBased definition = (PBased) request.getObject();
        saved.add(request.getObjectID() + " " + request.getOperation() + "/" + request.getConstraint("-2031")
                  + " " + definition.getProperty("-17005") + " " + definition.getProperty("-17001"));
        return;
      }
      Array direct = new Array();
      String[] names = (String[]) distributions.get(request.getConstraint("-1020"));
      for (int i = 0; names != null && i < names.length; i++) {
        PropertySet entry = new PropertySet();
        entry.putProperty("-1020", names[i]);
        entry.putProperty("-1021", "MANAGED_SYSTEM");
        direct.add(entry);
      }
      PropertySet result = new PropertySet();
      result.putProperty("DIRECT_DISTRIBUTIONS", direct);
      request.setResult(result);
    }

    public void requestDestroyed(PBasedRequest request) {
    }

    public void requestCopied(PBasedRequest request) {
    }
  }

  private final Evaluator evaluator = new Evaluator();

  @Before
  public void register() {
    RequestFactory.setRequestEvaluator(evaluator);
  }

  @After
  public void unregister() {
    RequestFactory.setRequestEvaluator(null);
  }

  /** Sit_A, distributed to the systems, embeds Embedded_B and ends with Other (UNTIL). */
  private static PBasedModel situation(String[] systems) {
    SituationFormula formula = new SituationFormula("Sit_A", "*IF *VALUE T.A *EQ 1 *UNTIL ( *SIT Other *OR *TTL 0:00:15:00 )");
    formula.updateEmbeddedSitNames(new Array(new Object[] {"Embedded_B"}));
    PBasedModel sit = new PBasedModel("Sit_A", "SITUATION", "Sit A");
    Array distribution = new Array();
    for (int i = 0; i < systems.length; i++)
      distribution.add(new PBasedModel(systems[i], "MANAGED_SYSTEM"));
    sit.putProperty("-17005", distribution);
    sit.putProperty("-17007b", formula);
    return sit;
  }

  @Test
  public void embeddedSituationsGetTheMissingDistributions() {
    evaluator.distributions.put("Embedded_B", new String[] {"HOST1"});
    evaluator.distributions.put("Other", new String[] {"HOST1", "HOST2", "*NT_SYSTEM"});

    Array additions = DistributionHelper.getAdditions(situation(new String[] {"HOST1", "HOST2", "*NT_SYSTEM"}));
    assertEquals(1, additions.size());
    Pair addition = (Pair) additions.at(0);
    assertEquals("Embedded_B", addition.first);
    assertEquals(new Array(new Object[] {"HOST2", "*NT_SYSTEM"}), addition.second);

    DistributionHelper.applyAdditions(additions);
    assertEquals("[Embedded_B 1/3 Array[HOST1, HOST2, *NT_SYSTEM] 900]", evaluator.saved.toString());
  }

  @Test
  public void nothingMissingIsAcceptedWithoutSaving() {
    evaluator.distributions.put("Embedded_B", new String[] {"HOST1", "HOST2"});
    evaluator.distributions.put("Other", new String[] {"HOST2", "HOST1"});

    assertTrue(DistributionHelper.CoordinateDistributions(situation(new String[] {"HOST1", "HOST2"}), null));
    assertTrue(evaluator.saved.isEmpty());
  }

  @Test(expected = IllegalStateException.class)
  public void situationWithoutFormulaIsRefused() {
    DistributionHelper.getAdditions(new PBasedModel("Sit_A", "SITUATION"));
  }
}
