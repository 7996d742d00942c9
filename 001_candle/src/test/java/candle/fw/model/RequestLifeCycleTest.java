package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A request made by the RequestFactory, carried out by a registered evaluator, told to its observer. */
public class RequestLifeCycleTest {

  /** Answers every request with its object id, or fails with the code set. */
  static class Evaluator implements RequestEvaluator {
    int failWith = 0;
    final Vector destroyed = new Vector();

    public void executeRequest(PBasedRequest request, PBased properties) throws RequestException {
      if (failWith != 0) throw new RequestException(request, failWith);
      request.setResult("result of " + request.getObjectID());
    }

    public void requestDestroyed(PBasedRequest request) {
      destroyed.add(request);
    }

    public void requestCopied(PBasedRequest request) {
    }
  }

  /** Records the calls it gets, by name. */
  static class Observer implements OperationObserver {
    final Vector calls = new Vector();
    final CountDownLatch done = new CountDownLatch(1);

    public void operationCompleted(Operation operation) { record("completed"); }
    public void operationFailed(Operation operation) { record("failed"); }
    public void operationCanceled(Operation operation) { record("canceled"); }
    public void operationStatus(Operation operation) { record("status"); }

    private void record(String call) {
      calls.add(call);
      done.countDown();
    }
  }

  private final Evaluator evaluator = new Evaluator();
  private final Observer observer = new Observer();

  @Before
  public void register() {
    RequestFactory.setRequestEvaluator(evaluator);
  }

  @After
  public void unregister() {
    RequestFactory.setRequestEvaluator(null);
  }

  @Test
  public void completedRequestHoldsResultAndTellsObserver() throws Exception {
    PBasedRequest request = RequestFactory.makeRequest("REPORT", Operation.QUERY_OP_TYPE, "REPORT", "Q1");
    request.execute(observer);
    assertEquals("result of Q1", request.getResult());
    assertEquals("[completed]", observer.calls.toString());
  }

  @Test
  public void failureGoesToObserverOrIsThrown() throws Exception {
    evaluator.failWith = -108;
    PBasedRequest observed = RequestFactory.makeRequest("REPORT", 0, "REPORT", "Q2");
    observed.execute(observer);
    assertEquals("[failed]", observer.calls.toString());
    assertEquals(-108, ((RequestException) observed.getRequestException()).getErrorCode());

    PBasedRequest unobserved = RequestFactory.makeRequest("REPORT", 0, "REPORT", "Q3");
    try {
      unobserved.execute();
      fail("no exception");
    } catch (RequestException e) {
      assertSame(unobserved, e.getRequest());
    }
  }

  @Test
  public void asynchronousRequestCompletesOnItsThread() throws Exception {
    PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "Q4");
    request.execute(observer, 1);
    assertTrue(observer.done.await(5, TimeUnit.SECONDS));
    assertEquals("[completed]", observer.calls.toString());
  }

  @Test
  public void cancelAndCleanup() throws Exception {
    PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "Q5");
    request.setOperationObserver(observer);
    RequestGroup group = request.getRequestGroup();
    request.cancel();
    assertTrue(request.hasRequestBeenCanceled());
    assertEquals("[canceled]", observer.calls.toString());

    PBasedRequest other = RequestFactory.makeRequest("REPORT", 0, "REPORT", "Q6");
    other.cleanup();
    assertTrue(evaluator.destroyed.contains(other));
    assertNull(other.getRequestGroup());
    assertFalse(evaluator.destroyed.contains(request));
    assertSame(RequestGroup.getDefaultRequestGroup(), group);
  }

  @Test
  public void requestsAreEqualWhenSpecificationAndConstraintsMatch() throws Exception {
    PropertySet constraints = new PropertySet();
    constraints.putProperty("-1032", "NODE_A");
    PBasedRequest first = RequestFactory.makeRequest("REPORT", 0, "REPORT", "Q7", constraints);
    PBasedRequest second = RequestFactory.makeRequest("REPORT", 0, "REPORT", "Q7", constraints);
    first.setPullSize(50);
    second.setPullSize(50);
    assertEquals("NODE_A", first.getConstraint("-1032"));
    assertTrue(first.equals(second));
    second.putConstraint("-1032", "NODE_B");
    assertFalse(first.equals(second));
  }

  @Test
  public void totalPagesCountPagesOfTheSetPageSize() throws Exception {
    PBasedRequest request = RequestFactory.makeRequest("REPORT", 0, "REPORT", "Q8");
    request.setPageSize(10);
    request.setTotalResultRows(25);
    assertEquals(3, request.getTotalPages());
  }
}
