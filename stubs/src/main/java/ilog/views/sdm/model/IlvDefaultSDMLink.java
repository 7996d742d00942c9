/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a diagram link: a node with a source and a destination node.
 */
package ilog.views.sdm.model;

public class IlvDefaultSDMLink extends IlvDefaultSDMNode implements IlvMutableSDMLink {
    private IlvDefaultSDMNode from;
    private IlvDefaultSDMNode to;

    public IlvDefaultSDMLink() {
        this("link");
    }

    public IlvDefaultSDMLink(String tag) {
        super(tag);
    }

    public IlvDefaultSDMNode getFrom() { return from; }
    public IlvDefaultSDMNode getTo() { return to; }
    public void setFrom(IlvDefaultSDMNode from) { this.from = from; }
    public void setTo(IlvDefaultSDMNode to) { this.to = to; }
}
