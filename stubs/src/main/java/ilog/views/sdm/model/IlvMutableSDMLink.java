/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * a link object of a diagram model whose ends can be set.
 */
package ilog.views.sdm.model;

public interface IlvMutableSDMLink {
    IlvDefaultSDMNode getFrom();
    IlvDefaultSDMNode getTo();
    void setFrom(IlvDefaultSDMNode from);
    void setTo(IlvDefaultSDMNode to);
}
