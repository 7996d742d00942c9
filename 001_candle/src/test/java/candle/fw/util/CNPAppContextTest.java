package candle.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

public class CNPAppContextTest
{
  // records what its context does to it
  static class Bound implements AppContextBindable
  {
    final Vector calls = new Vector();
    CNPAppContext context;

    public boolean bindAppContext(CNPAppContext c) { calls.add("bind"); context = c; return true; }
    public boolean detachAppContext(CNPAppContext c) { calls.add("detach"); context = null; return true; }
    public boolean updateAppContext(CNPAppContext c) { calls.add("update"); return true; }
    public CNPAppContext getAppContext() { return context; }
  }

  @Test
  public void takesTheArgumentsAsProperties()
  {
    CNPAppContext ctx = new CNPAppContext(1, null, "win");
    ctx.updateAppContext(new String[] { "workspace_id=My%20Space", "-10114=a=b", "ignored" });
    assertEquals("My Space", ctx.getProperty("workspace_id"));
    assertEquals("a=b", ctx.getProperty("-10114"));
    assertNull(ctx.getProperty("ignored"));
    assertNull(ctx.updateURLContext());   // no browser window
  }

  @Test
  public void bindsUpdatesAndDetachesItsObjects()
  {
    CNPAppContext ctx = new CNPAppContext(2, null, "win");
    Bound b = new Bound();
    ctx.bindObject(b);
    ctx.bindObject(b);
    ctx.updateObjects();
    ctx.detachObject(b);
    ctx.detachObject(b);
    assertEquals("[bind, update, detach]", b.calls.toString());
    assertFalse(ctx.getBoundObjects().hasMoreElements());
  }

  @Test
  public void countsWorkspaceSwitches()
  {
    CNPAppContext ctx = new CNPAppContext(3, null, "win");
    ctx.setContextSwitchInProgress(true);
    ctx.setContextSwitchInProgress(true);
    ctx.setContextSwitchInProgress(false);
    ctx.setContextSwitchInProgress(true);
    assertEquals(2, ctx.getContextSwitchCount());
  }
}
