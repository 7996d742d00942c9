package candle.kjr.resources;

import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;

/** The texts of the KJR library (KjrBundle.properties beside this class), known as "kjr".
 */
public class KjrBundle extends Bundle {

  private static Bundle bundle = null;

  private KjrBundle() {
  }

  public static synchronized Bundle getBundle() {
    if (bundle == null)
      bundle = BundleManager.addBundle("kjr", new KjrBundle());
    return bundle;
  }
}
