package candle.kjr;

/** Constants shared by the KJR library and the client classes built on it.
 */
public interface JR_Globals {
                      static final String   IBMCopyright = "Licensed Materials - Property of IBM. (C) Copyright IBM Corp. All Rights Reserved.";
}
