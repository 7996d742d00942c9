package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import candle.kjr.util.Affinity;

import com.objectspace.jgl.Array;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** SituationHelper's checks, on answers of a registered evaluator instead of a server. */
public class SituationHelperTest {

  private static final String SYSTEMS = "01000000000000000000000000000000";

  /** Answers managed system lists with their affinities and one known situation. */
  static class Evaluator implements RequestEvaluator {
    final Vector asked = new Vector();

    public void executeRequest(PBasedRequest request, PBased properties) throws RequestException {
      String id = String.valueOf(request.getObjectID());
      asked.add(request.getRequestType() + ":" + id);
      if (request.getRequestType().equals("SITUATION")) {
        if (!id.equals("Disk_Full")) throw new RequestException(request, -105);
        request.setResult(new PBasedModel("Disk_Full", "SITUATION", "Disk_Full"));
        return;
      }
      PBasedModel list = new PBasedModel(id, "MANAGED_SYSTEM");
      list.putProperty("-1032", SYSTEMS + (id.equals("NODE_A") ? "0010000000F" : "00400000033"));
      request.setResult(list);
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
    SituationHelper.FlushCache();
  }

  @After
  public void unregister() {
    RequestFactory.setRequestEvaluator(null);
  }

  @Test
  public void distributionCombinesVersionsAndIntersectsFeatures() throws Exception {
    Array nodes = new Array(new Object[] {"NODE_A", "*NT_SYSTEM", "NODE_B"});
    Affinity affinity = SituationHelper.CalculateDistributionAffinity(SYSTEMS + "00000000000", nodes);
    assertEquals(new Affinity(SYSTEMS + "00500000003"), affinity);
    assertEquals("[OBJECT_GROUP:NODE_A, OBJECT_GROUP:NODE_B]", evaluator.asked.toString());
  }

  @Test
  public void distributionWithoutNodesAllowsAllFeatures() throws Exception {
    Affinity affinity = SituationHelper.CalculateDistributionAffinity(SYSTEMS + "00100000000", new Array());
    assertTrue(affinity.allSet(Affinity.FEATURES));
  }

  @Test
  public void generatedIdAvoidsExistingSituations() {
    assertEquals("Low_Space", SituationHelper.GenerateSituationID("Low Space", null));
    String id = SituationHelper.GenerateSituationID("Disk Full", null);
    assertNotEquals("Disk_Full", id);
    assertFalse(id.indexOf(' ') >= 0);
  }
}
