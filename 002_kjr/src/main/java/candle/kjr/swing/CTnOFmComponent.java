package candle.kjr.swing;

import candle.kjr.resources.KjrBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <code>CTnOFmComponent</code> shows "label [n] of m": the index of the current object (a page,
 * say) among m objects. The user types an index and presses Enter to move to it; the index is
 * kept within 1..m and the listeners are told. A negative maximum -k means "at least k, the total
 * is not known yet": it shows as "k+" and limits nothing above. Indexes set by the program are
 * shown without telling the listeners.
 **/

public class CTnOFmComponent extends JPanel
{
    //  Trace Setup
    static Unit unit = new Unit("CTnOFmComponent","candle.kjr.swing","1.1");

    private final JTextField indexField = new JTextField(4);
    private final JLabel ofLabel = new JLabel();
    private int currentObjectIndex;
    private int maximumObjectIndex;

    /** @param label text shown before the index  @param currentObjectIndex the index shown first */
    public CTnOFmComponent(String label, int currentObjectIndex)
    {
        super(new FlowLayout(FlowLayout.LEFT, 3, 0));
        setOpaque(false);
        add(new JLabel(label));
        add(indexField);
        add(ofLabel);
        indexField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                indexEntered();
            }
        });
        setMaximumObjectIndex(-currentObjectIndex);
        setCurrentObjectIndex(currentObjectIndex);
    }

    public void addComponentListener(CTnOFmComponentListener listener)
    {
        listenerList.add(CTnOFmComponentListener.class, listener);
    }

    public void removeComponentListener(CTnOFmComponentListener listener)
    {
        listenerList.remove(CTnOFmComponentListener.class, listener);
    }

    /** Shows the index (the listeners are not told). */
    public void setCurrentObjectIndex(int index)
    {
        currentObjectIndex = index;
        indexField.setText(Integer.toString(index));
    }

    /** Sets m; a negative value -k shows that there are at least k objects. */
    public void setMaximumObjectIndex(int maximum)
    {
        maximumObjectIndex = maximum;
        String shown = maximum < 0 ? (-maximum) + "+" : Integer.toString(maximum);
        ofLabel.setText(KjrBundle.getBundle().getMessage("KJR080", new Object[] { shown }));
    }

    /** Moves to the index the user typed, kept within the bounds, and tells the listeners. */
    private void indexEntered()
    {
        Function function = unit.entry(entryOf.Private,"indexEntered()");
        int index;
        try
        {
            index = Integer.parseInt(indexField.getText().trim());
        }
        catch (NumberFormatException e)
        {
            if (function.isTracing(classOf.Detail)) function.print("not an index: " + indexField.getText());
            Toolkit.getDefaultToolkit().beep();
            setCurrentObjectIndex(currentObjectIndex);
            function.exit();
            return;
        }
        if (maximumObjectIndex > 0 && index > maximumObjectIndex)
        {
            index = maximumObjectIndex;
        }
        setCurrentObjectIndex(Math.max(1, index));
        CTnOFmComponentEvent event = new CTnOFmComponentEvent(this, currentObjectIndex);
        CTnOFmComponentListener[] listeners = listenerList.getListeners(CTnOFmComponentListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].objectIndexChanged(event);
        }
        function.exit();
    }
}
