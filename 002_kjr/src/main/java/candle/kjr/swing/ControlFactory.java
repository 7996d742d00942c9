package candle.kjr.swing;

import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * <code>ControlFactory</code> makes the controls that show the client's objects: lists whose
 * named entries are shown by their names and whose entries can be changed later.
 **/

public class ControlFactory
{
    private ControlFactory()
    {
    }

    /** A list of the elements, showing named ones by their names. */
    public static JList makeJList(Enumeration elements)
    {
        DefaultListModel model = new DefaultListModel();
        while (elements.hasMoreElements())
        {
            model.addElement(elements.nextElement());
        }
        JList list = new JList(model);
        list.setCellRenderer(new NamedCellRenderer());
        return list;
    }

    /** Inserts the element at the index of the list (a list that is not of this factory gets a model that can change). */
    public static void insertElementAt(JList list, Object element, int index)
    {
        ListModel model = list.getModel();
        if (!(model instanceof DefaultListModel))
        {
            DefaultListModel changeable = new DefaultListModel();
            for (int i = 0; i < model.getSize(); i++)
            {
                changeable.addElement(model.getElementAt(i));
            }
            list.setModel(changeable);
            model = changeable;
        }
        ((DefaultListModel) model).insertElementAt(element, index);
    }
}
