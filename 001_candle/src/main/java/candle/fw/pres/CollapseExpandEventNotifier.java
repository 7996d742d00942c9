package candle.fw.pres;

import java.awt.Component;

/**
 * A view that tells CollapseExpandEventListeners of its branches being
 * expanded and collapsed.
 */
public interface CollapseExpandEventNotifier {

    void addCollapseExpandEventListener(CollapseExpandEventListener listener);

    void removeCollapseExpandEventListener(CollapseExpandEventListener listener);

    /** Returns the component whose branches are expanded and collapsed. */
    Component getCollapseExpandComponent();
}
