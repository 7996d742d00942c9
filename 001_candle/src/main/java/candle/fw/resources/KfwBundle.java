package candle.fw.resources;

import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;

/**
 * The texts of the client, known as "kfw": KfwBundle.properties beside this
 * class (and its translations) holds them by id.
 */
public class KfwBundle extends Bundle
{
  private static Bundle bundle = null;

  private KfwBundle()
  {
  }

  public static synchronized Bundle getBundle()
  {
    if (bundle == null)
      bundle = BundleManager.addBundle("kfw", new KfwBundle());
    return bundle;
  }
}
