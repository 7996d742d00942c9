package candle.kjr.util;

/** An object that names its type (such as "kfw.UserAdminRow"), by which its
 *  properties, icons and actions are looked up.
 */
public interface Typed {

  String getType();
}
