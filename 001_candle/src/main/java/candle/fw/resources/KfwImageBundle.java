package candle.fw.resources;

import candle.kjr.resource.Bundle;
import candle.kjr.resource.BundleManager;

/**
 * The images of the client, known as "kfwimages": KfwImageBundle.properties beside this
 * class names the image file of each image id (such as KFWi014); an id without an image
 * file is a blank placeholder.
 */
public class KfwImageBundle extends Bundle
{
  private static Bundle bundle = null;

  private KfwImageBundle()
  {
  }

  public static synchronized Bundle getBundle()
  {
    if (bundle == null)
      bundle = BundleManager.addBundle("kfwimages", new KfwImageBundle());
    return bundle;
  }
}
