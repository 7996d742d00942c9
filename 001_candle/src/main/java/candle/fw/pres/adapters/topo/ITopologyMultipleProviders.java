package candle.fw.pres.adapters.topo;

/**
 * A {@link TopologyBasedProduct product} that serves several providers of topology data;
 * the operator picks one when a topology view is created.
 */
public interface ITopologyMultipleProviders {

  /** The providers the product serves. */
  Provider[] getProviders();

  /** A provider of one product: the product, the provider's ID ("" for the product's default). */
  public static class Provider {
    public final TopologyBasedProduct product_;
    public final String providerID_;
    private final String name_;
    private final boolean requiresConfiguration_;

    public Provider(TopologyBasedProduct product, String providerID, String name, boolean requiresConfiguration) {
      product_ = product;
      providerID_ = providerID;
      name_ = name;
      requiresConfiguration_ = requiresConfiguration;
    }

    /** <code>true</code> if the view must be configured before it shows data. */
    public final boolean requiresConfiguration() { return requiresConfiguration_; }

    public String toString() { return name_; }
  }
}
