package candle.fw.pres;

import java.util.EventListener;

import javax.swing.tree.ExpandVetoException;

/**
 * Listener of the branches of a tree view being expanded and collapsed, and
 * of its paging nodes ("more" and page controls) being selected.
 *
 * @see CollapseExpandEventNotifier
 */
public interface CollapseExpandEventListener extends EventListener {

    /** Called before a branch is expanded; may veto the expansion. */
    void willExpand(CollapseExpandEvent event) throws ExpandVetoException;

    void willCollapse(CollapseExpandEvent event);

    void hasExpanded(CollapseExpandEvent event);

    void hasCollapsed(CollapseExpandEvent event);

    /** Called when the "more" node of a branch was selected. */
    void moreSelected(CollapseExpandEvent event);

    /** Called when a paging control of a branch was selected. */
    void pageSelected(CollapseExpandEvent event);

    /** Tells the listener the paging key and page size of the next expansion. */
    void setPagingControls(String key, int pageSize);
}
