package candle.kjr.util;

/** The features an agent may support, one bit each in the features of an affinity:
 *  featuresList[n] is the text of the affinity of feature n alone.
 */
public class Feature {

  public static final int COUNT = 32;

  public static final String[] featuresList = new String[COUNT];

  static {
    for (int n = 0; n < COUNT; n++) {
      Affinity feature = new Affinity();
      feature.setFeature(n);
      featuresList[n] = feature.toString();
    }
  }

  private Feature() {
  }
}
