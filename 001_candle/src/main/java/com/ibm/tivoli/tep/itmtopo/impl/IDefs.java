package com.ibm.tivoli.tep.itmtopo.impl;

/** The names of the ITM topology: resource types, the link type and the meta data. */
public interface IDefs {

  /** The hub monitoring server. */
  String RT_N_CNP_HUB = "ITM_HUB";
  /** A (remote) monitoring server. */
  String RT_N_CNP_CMS = "ITM_CMS";
  /** The portal server. */
  String RT_N_CNP_CNPS = "ITM_CNPS";
  /** An agent (any other product). */
  String RT_N_CNP_AGENT = "ITM_AGENT";
  /** A connection from a node to the node it connects through. */
  String RT_L_CONN = "ITM_CONN";

  String MD_NODE = "ITM_NODE";
  String MD_LINK = "ITM_LINK";

  /** Resource type field: the product codes (comma separated) of the type. */
  String RTF_PRODUCTS = "-1077";
  /** Resource type field: the label of the type. */
  String RTF_LABEL = "-1022";
}
