package candle.kjr.swing;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * <code>ScrollablePopupMenu</code> is a popup menu that shows a given number of its items and
 * scrolls to the others.
 **/

public class ScrollablePopupMenu extends JPopupMenu
{
    //  Trace Setup
    static Unit unit = new Unit("ScrollablePopupMenu","candle.kjr.swing","1.1");

    private final JPanel items = new JPanel(new GridLayout(0, 1));
    private final JScrollPane scroller = new JScrollPane(items, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    private int visibleElementCount;

    /** A menu owned by the frame. */
    public ScrollablePopupMenu(Frame owner)
    {
        super();
        setInvoker(owner);
        setLayout(new BorderLayout());
        scroller.setBorder(null);
        super.add(scroller);
    }

    public JMenuItem add(JMenuItem item)
    {
        items.add(item);
        return item;
    }

    /** Removes the items. */
    public void removeAll()
    {
        items.removeAll();
    }

    /** The number of items shown at once (0: all). */
    public void setVisibleElementCount(int count)
    {
        visibleElementCount = count;
    }

    public void show(Component invoker, int x, int y)
    {
        Function function = unit.entry(entryOf.Public,"show(Component,int,int)");
        int count = items.getComponentCount();
        Dimension size = null;
        if (visibleElementCount > 0 && count > visibleElementCount)
        {
            Dimension all = items.getPreferredSize();
            size = new Dimension(all.width + scroller.getVerticalScrollBar().getPreferredSize().width,
                                 all.height * visibleElementCount / count);
            scroller.getVerticalScrollBar().setUnitIncrement(all.height / count);
        }
        scroller.setPreferredSize(size);
        pack();
        super.show(invoker, x, y);
        function.exit();
    }
}
