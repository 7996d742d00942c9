package candle.kjr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.objectspace.jgl.Array;

import java.util.Hashtable;

import org.junit.Test;

public class AffinityTest {

  /** 32 systems with the given bits set, then versions and features. */
  private static String text(int[] bits, String tail) {
    char[] systems = "00000000000000000000000000000000".toCharArray();
    for (int i = 0; i < bits.length; i++)
      systems[bits[i]] = '1';
    return new String(systems) + tail;
  }

  private static String dynamic(String id) {
    StringBuffer systems = new StringBuffer("%").append(id);
    while (systems.length() < 32)
      systems.append(' ');
    return systems.toString();
  }

  @Test
  public void readsAndWritesTheSegments() {
    Affinity affinity = new Affinity(text(new int[] {1, 5}, "00600000004"));
    assertEquals(3, affinity.getVersion());
    assertTrue(affinity.properSetOf(new Affinity(text(new int[0], "00000000004")), 2));
    assertEquals(text(new int[] {1, 5}, "00600000004"), affinity.toString());
    assertTrue(new Affinity("################################00000000000").allSet());
    assertEquals(Affinity.GlobalApp, Affinity.globalAffinity().toString());
    assertTrue(new Affinity("").allClear());
  }

  @Test(expected = AffinityException.class)
  public void rejectsAnInvalidText() {
    new Affinity("0101x");
  }

  @Test
  public void matchesSystems() {
    Affinity user = new Affinity(text(new int[] {1}, "") + ";" + dynamic("kxx"));
    assertTrue(user.superSetOf(new Affinity(text(new int[] {1}, "00100000000"))));
    assertTrue(user.superSetOf(new Affinity(dynamic("kxx"))));
    assertFalse(user.superSetOf(new Affinity(text(new int[] {1, 2}, ""))));
    assertTrue(Affinity.globalAffinity().superSetOf(new Affinity(dynamic("kyy"))));
    assertTrue(user.intersectsWith(new Affinity(text(new int[] {1, 2}, ""))));
    assertFalse(user.intersectsWith(new Affinity(dynamic("kyy"))));
    assertEquals(Affinity.keyFromString(text(new int[] {1}, "FFF00000000")), Affinity.keyFromString(text(new int[] {1}, "")));
  }

  @Test
  public void combinesVersionsAndFeatures() {
    Affinity versions = new Affinity();
    versions.or(new Affinity(text(new int[] {3}, "00100000003")).versions());
    versions.or(new Affinity(text(new int[] {4}, "00400000001")).versions());
    assertEquals(3, versions.getVersion());
    Affinity features = new Affinity(text(new int[0], "00000000003"));
    features.and(new Affinity(text(new int[0], "00000000006")));
    assertEquals(new Affinity(text(new int[0], "00000000002")), features);
  }

  @Test
  public void splitsACombinedAffinity() {
    Affinity combined = new Affinity(text(new int[] {0}, "00100000000") + ";" + dynamic("kxx") + "00100000000");
    assertTrue(Affinity.isCombined(combined));
    Array parts = Affinity.getAffinities(combined);
    assertEquals(2, parts.size());
    assertEquals(combined, new Affinity(parts));
    assertFalse(Affinity.isCombined(new Affinity(dynamic("kxx"))));
  }

  @Test
  public void usesTheApplicationMap() {
    Hashtable names = new Hashtable(), symbols = new Hashtable(), bits = new Hashtable();
    names.put("knt", "Windows OS");
    bits.put("knt", "7");
    symbols.put("CMS", text(new int[] {0}, ""));
    Affinity.loadApplicationMap(names, symbols, bits);
    Affinity windows = new Affinity(text(new int[] {7}, "00200000000"));
    assertEquals("knt", windows.getApplicationId());
    assertEquals("Windows OS", Affinity.getApplicationName(windows));
    Affinity dynamicWindows = new Affinity(Affinity.getDynamicAffinityId(windows));
    assertTrue(dynamicWindows.isDynamic());
    assertEquals("knt", dynamicWindows.getApplicationId());
    assertEquals(2, dynamicWindows.getVersion());
    assertTrue(Affinity.getCMSAffinity().equals(new Affinity("CMS")));
    assertNull(new Affinity(text(new int[] {8}, "")).getApplicationName());
  }
}
