package candle.kjr.swing;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.BinaryPredicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * <code>OrderedModel</code> is a list model that keeps its elements in the order of a comparator
 * (a <code>BinaryPredicate</code> answering whether its first object comes before the second);
 * without a comparator it keeps them in the order of their <code>toString()</code>. Equal
 * elements are kept in the order they came. Elements may be added and removed from any thread:
 * the lists showing the model learn of the changes when <code>setChanged()</code> is called.
 **/

public class OrderedModel extends AbstractListModel
{
    //  Trace Setup
    static Unit unit = new Unit("OrderedModel","candle.kjr.swing","1.1");

    private final BinaryPredicate comparator;
    private final boolean allowDuplicates;
    private final List<Object> elements = new ArrayList<Object>();

    /** A model ordered by the text of its elements, holding no two equal elements. */
    public OrderedModel()
    {
        this(null, false);
    }

    /**
     * @param comparator answers whether its first object comes before the second
     * @param allowDuplicates whether elements that the comparator finds equal may all be held
     */
    public OrderedModel(BinaryPredicate comparator, boolean allowDuplicates)
    {
        this.comparator = comparator;
        this.allowDuplicates = allowDuplicates;
    }

    /** Puts the element at its place; returns false when an equal element is held and duplicates are not allowed. */
    public synchronized boolean add(Object element)
    {
        Function function = unit.entry(entryOf.Public,"add(Object)");
        int index = elements.size();
        while (index > 0 && before(element, elements.get(index - 1)))
        {
            index--;
        }
        if (!allowDuplicates && index > 0 && !before(elements.get(index - 1), element))
        {
            return function.exitFunction(false);
        }
        elements.add(index, element);
        return function.exitFunction(true);
    }

    /** Removes the element (as told by <code>equals</code>); returns whether it was held. */
    public synchronized boolean remove(Object element)
    {
        return elements.remove(element);
    }

    public synchronized Enumeration elements()
    {
        return Collections.enumeration(new ArrayList<Object>(elements));
    }

    /** The elements in their order (a read-only copy). */
    public synchronized List getSet()
    {
        return Collections.unmodifiableList(new ArrayList<Object>(elements));
    }

    public synchronized int getSize()
    {
        return elements.size();
    }

    public synchronized Object getElementAt(int index)
    {
        return elements.get(index);
    }

    /** Tells the lists showing this model that its contents changed. */
    public void setChanged()
    {
        fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
    }

    private boolean before(Object first, Object second)
    {
        if (comparator != null)
        {
            return comparator.execute(first, second);
        }
        return String.valueOf(first).compareTo(String.valueOf(second)) < 0;
    }
}
