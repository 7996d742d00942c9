package candle.fw.resources;

import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;

/**
 * The texts of the topology views and their property sheets, known as "kfwtopology"
 * (KfwTopologyBundle.properties beside this class).
 */
public class KfwTopologyBundle extends Bundle
{
  private static Bundle bundle = null;

  private KfwTopologyBundle()
  {
  }

  public static synchronized Bundle getBundle()
  {
    if (bundle == null)
      bundle = BundleManager.addBundle("kfwtopology", new KfwTopologyBundle());
    return bundle;
  }
}
