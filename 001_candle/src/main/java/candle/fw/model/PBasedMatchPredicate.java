package candle.fw.model;

import com.objectspace.jgl.UnaryPredicate;

import java.util.Enumeration;

/**
 * Accepts the PBased objects that have every property of a pattern with an
 * equal value (strings are compared without regard to case).
 */
public class PBasedMatchPredicate implements UnaryPredicate {

  private static final long serialVersionUID = 0x40000L;

  private final PBased pattern;

  public PBasedMatchPredicate(PBased pattern) {
    if (pattern == null) throw new NullPointerException();
    this.pattern = pattern;
  }

  public boolean execute(Object object) {
    if (!(object instanceof PBased)) return false;
    PBased candidate = (PBased) object;
    for (Enumeration e = pattern.propertyElements(); e.hasMoreElements();) {
      PropertyElement element = (PropertyElement) e.nextElement();
      if (!matches(element.getValue(), candidate.getProperty(element.getName()))) return false;
    }
    return true;
  }

  static boolean matches(Object wanted, Object value) {
    if (wanted == null || value == null) return wanted == value;
    if (wanted instanceof String && value instanceof String)
      return ((String) wanted).equalsIgnoreCase((String) value);
    return wanted.equals(value);
  }
}
