package candle.fw.pres;

import candle.fw.model.PBased;
import candle.fw.model.PBasedRequest;
import candle.fw.model.PBasedTree;

/**
 * The party a PartialTopologyHelper requests topology branches for: it is
 * told of each request and its outcome, and keeps the references of the
 * nodes of its tree by node identity.
 *
 * @see PartialTopologyHelper
 */
public interface PartialTopologyRequestor {

    /** Called before the request of a branch is started. */
    void preTopologyRequest(PBasedRequest request);

    /** Called with the branch the request answered. */
    void topologyRequestComplete(PBasedTree model);

    /** Called when the request of a branch failed. */
    void topologyRequestFailed(Exception exception, boolean externalRequest);

    /** Called when the answered branch has been merged into the tree. */
    void topologyUpdateComplete(PBasedTree model);

    /** Returns the node of the tree with the identity of the given node, or null. */
    PBased getNodeReference(PBased node);

    /** Returns the node of the tree with the given identifier, or null. */
    PBased getNodeReference(String id);

    void addNodeReference(PBased node);

    void removeNodeReference(PBased node);
}
