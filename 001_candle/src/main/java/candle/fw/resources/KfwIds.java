package candle.fw.resources;

import candle.fw.FW_Globals;

/**
 * The ids of the client's texts and properties, for classes that name them.
 */
public interface KfwIds
{
  static final String IBMCopyright = FW_Globals.IBMCopyright;
}
