package candle.kjr.util;

import java.awt.Color;
import java.awt.Image;
import java.io.Serializable;

/** A severity that a situation sets (such as critical or warning): its id, its name,
 *  its colours, its level and its images.
 */
public class Threshold implements Serializable {

  static final long serialVersionUID = 1L;

  /** The set of the thresholds that situations set (see ThresholdMap.thresholdElements). */
  public static final int THRESHOLDS_SET = 1;

  private final String id;
  private final String name;
  private final Color background;
  private final Color foreground;
  private final Integer severity;
  private final transient Image image;
  private final transient Image filterImage;

  public Threshold(String id, String name, Color background, Color foreground, int severity, Image image, Image filterImage) {
    this.id = id;
    this.name = name;
    this.background = background;
    this.foreground = foreground;
    this.severity = Integer.valueOf(severity);
    this.image = image;
    this.filterImage = filterImage;
  }

  /** A threshold whose id is its name and whose filter image is its image. */
  public Threshold(String name, Color background, Color foreground, int severity, Image image) {
    this(name, name, background, foreground, severity, image, image);
  }

  public String id() {
    return id;
  }

  public String name() {
    return name;
  }

  public Color backgroundColor() {
    return background;
  }

  public Color foregroundColor() {
    return foreground;
  }

  public Integer severityLevel() {
    return severity;
  }

  public Image image() {
    return image;
  }

  /** The icon of the threshold in the severity filter of event views. */
  public javax.swing.ImageIcon filterImage() {
    return filterImage == null ? null : new javax.swing.ImageIcon(filterImage);
  }

  public String toString() {
    return name;
  }
}
