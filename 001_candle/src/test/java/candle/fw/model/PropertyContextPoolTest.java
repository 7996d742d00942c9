package candle.fw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.objectspace.jgl.Sequence;

import org.junit.Test;

public class PropertyContextPoolTest
{
  private static PropertySet set(String name, Object value)
  {
    PropertySet set = new PropertySet();
    set.putProperty(name, value);
    return set;
  }

  /** A pool as the Navigator builds it: global symbols, the navigator item, the selection frame. */
  private static PropertyContextPool navigatorPool()
  {
    PropertyContextPool pool = new PropertyContextPool();
    pool.pushContext(new PropertyContextPool.PropertyContext("kfw.GlobalSymbols", set("NODE", "Primary:HUB")));
    pool.pushContext(new PropertyContextPool.PropertyContext("Navigator.Model", set("-1022", "Enterprise")));
    pool.pushBookmark("kfw.EndNavigatorContext");
    pool.pushBookmark("kfw.CurrentSelection");
    return pool;
  }

  @Test
  public void resolvesSymbolsFromTheTopmostContextHoldingThem() throws Exception
  {
    PropertyContextPool pool = navigatorPool();
    pool.addChildContext("kfw.CurrentObject", set("NODE", "Primary:AGENT"));

    assertEquals("Primary:AGENT", pool.getProperty("NODE"));
    assertEquals("Enterprise", pool.getProperty("Navigator.Model:-1022"));
    assertEquals("Primary:AGENT", pool.evaluate("$NODE$"));
    assertEquals("node Primary:AGENT of Enterprise", pool.evaluate("node $NODE$ of $-1022$"));
    assertEquals("x", pool.evaluate("'x'"));
    assertNull(pool.evaluate("$UNKNOWN$"));
    assertTrue(PropertyContextPool.isSubstitutableProperty("$NODE$"));
    assertFalse(PropertyContextPool.isSubstitutableProperty("$ NODE"));
    try
    {
      pool.evaluate("$NODE$ $NODE");
      assertTrue("accepted an open symbol", false);
    }
    catch (java.text.ParseException expected)
    {
    }
  }

  @Test
  public void savesAndRestoresTheCurrentSelectionFrame() throws Exception
  {
    PropertyContextPool pool = navigatorPool();
    pool.addChildContext("kfw.CurrentObject", set("NODE", "Primary:AGENT"));
    pool.addChildContext("kfw.CurrentObject", set("NODE", "Primary:OTHER"));
    assertEquals(5, pool.size());

    // Workspace.saveAndClearCurrentSelection, then restoreCurrentSelection
    Sequence saved = pool.popContexts(null, "kfw.CurrentSelection");
    pool.pushBookmark("kfw.CurrentSelection");
    assertEquals("Primary:HUB", pool.getProperty("NODE"));
    pool.popContext();
    pool.pushContexts(saved, null);
    assertEquals("Primary:OTHER", pool.getProperty("NODE"));
    assertEquals(1, pool.bookmarkOccurences("kfw.CurrentSelection"));

    // the link frame is what a link pushes and pops
    Link link = new Link();
    link.putProperty("TARGET", "$NODE$");
    assertTrue(link.contextIsAvailable(pool));
    link.pushLinkContext(pool, false);
    assertEquals("$NODE$", pool.getProperty("kfw.LinkSymbolsGroup:TARGET"));
    link.popLinkContext(pool);
    assertEquals(5, pool.size());
    assertFalse(link.contextIsAvailable(new PropertyContextPool()));
  }
}
