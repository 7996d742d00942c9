package candle.kjr.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** A text made of segments, such as the path "-13021.&lt;adapter id&gt;.&lt;property&gt;" of
 *  an object, that is taken apart and built up segment by segment at both ends.
 */
public class SegmentedString implements Serializable {

  static final long serialVersionUID = 1L;

  /** The separator of the segments unless another one is given. */
  public static final char DEFAULT_SEPARATOR = '.';

  private final Vector segments = new Vector();
  private final char separator;

  public SegmentedString() {
    this.separator = DEFAULT_SEPARATOR;
  }

  public SegmentedString(String text) {
    this(text, DEFAULT_SEPARATOR);
  }

  /** The segments of the text between the separators (empty segments are skipped). */
  public SegmentedString(String text, char separator) {
    this.separator = separator;
    if (text != null)
      for (StringTokenizer st = new StringTokenizer(text, String.valueOf(separator)); st.hasMoreTokens();)
        segments.addElement(st.nextToken());
  }

  public int size() {
    return segments.size();
  }

  /** Takes off the first segment; null when there is none. */
  public String popFront() {
    return segments.isEmpty() ? null : (String)segments.remove(0);
  }

  /** Takes off the last segment; null when there is none. */
  public String popBack() {
    return segments.isEmpty() ? null : (String)segments.remove(segments.size() - 1);
  }

  public void pushFront(String segment) {
    segments.insertElementAt(segment, 0);
  }

  public void pushBack(String segment) {
    segments.addElement(segment);
  }

  public Enumeration elements() {
    return segments.elements();
  }

  public boolean equals(Object other) {
    return other instanceof SegmentedString && segments.equals(((SegmentedString)other).segments);
  }

  public int hashCode() {
    return segments.hashCode();
  }

  /** The segments joined by the separator. */
  public String toString() {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < segments.size(); i++)
      text.append(i > 0 ? String.valueOf(separator) : "").append(segments.elementAt(i));
    return text.toString();
  }
}
