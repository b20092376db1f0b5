/*
 * Holds a table of variable data in which each column is one IVariableDataFactory, and a column
 * index is that factory's position in the list. Rows are not stored here: the row count comes from
 * the largest variable index any factory reports. Every column accessor checks the range first and
 * returns "", null or nothing when the column is out of range. Mutators notify the registered
 * change listeners, some of them always and some only when updateListeners is true. getAnnotations
 * collects each factory's annotations for one row, in column order.
 */
package onyx.core.source.variabledata;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import onyx.core.source.CCXDataProvider;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.utils.Resolution;

public class FactoryVariableDataSet implements IVariableDataSet
{
    /**
     * Passed to type.createFactory when a column is added or retyped. Changing it later does
     * nothing to factories that already exist.
     */
    private transient CCXDataProvider profileProvider;
    LinkedList<IVariableDataFactory> factories;
    /**
     * Synchronized so that listeners can be added or removed from other threads while
     * notifyListeners takes its snapshot.
     */
    transient List<IVariableDataSet.ChangeListener> listeners;



    public FactoryVariableDataSet(CCXDataProvider p)
    {
        profileProvider = p;
        factories = new LinkedList<IVariableDataFactory>();
        listeners = Collections.synchronizedList(new LinkedList<IVariableDataSet.ChangeListener>());
    }



    /**
     * Each factory is copied through its own getCopy and the provider is shared. Listeners are not
     * carried over, so the copy starts with none.
     */
    public IVariableDataSet getCopy()
    {
        FactoryVariableDataSet copy;
        copy = new FactoryVariableDataSet(profileProvider);
        for (IVariableDataFactory factory : factories)
        {
            copy.factories.add(factory.getCopy());
        }

        return copy;
    }



    public void addChangeListener(IVariableDataSet.ChangeListener l)
    {
        listeners.add(l);
    }



    public void removeChangeListener(IVariableDataSet.ChangeListener l)
    {
        listeners.remove(l);
    }



    public void setProfileProvider(CCXDataProvider p)
    {
        profileProvider = p;
    }



    /**
     * The factory is kept only if it is non-null and reports the requested type; otherwise no
     * column is added, but listeners are still notified when updateListeners is true.
     */
    public void addColumn(IVariableDataFactory.Type type, boolean updateListeners)
    {
        if (type == null)
            return;

        IVariableDataFactory factory;
        factory = type.createFactory(profileProvider);
        if (factory != null && factory.getType() == type)
        {
            factories.add(factory);
        }
        if (updateListeners)
        {
            notifyListeners();
        }
    }



    /**
     * Later columns shift down by one. Listeners are notified even when the index was out of range
     * and nothing was removed.
     */
    public void removeColumn(int column)
    {
        if (column < factories.size() && column >= 0)
            factories.remove(column);
        notifyListeners();
    }



    /**
     * A null type or a bad column returns without notifying. A failed factory creation leaves the
     * column unchanged but still notifies listeners. On success the new factory copies the old
     * one's data first.
     */
    public void setType(int column, IVariableDataFactory.Type type)
    {
        if (type == null)
            return;
        if (column >= factories.size() || column < 0)
            return;

        IVariableDataFactory oldFactory, newFactory;
        oldFactory = factories.get(column);
        newFactory = type.createFactory(profileProvider);
        if (newFactory == null || newFactory.getType() != type)
        {
            notifyListeners();
            return;
        }

        newFactory.copyVariableData(oldFactory);
        factories.set(column, newFactory);
        notifyListeners();
    }



    public IVariableDataFactory.Type getType(int column)
    {
        if (column >= factories.size() || column < 0)
            return null;
        IVariableDataFactory factory;
        factory = factories.get(column);
        if (factory == null)
            return null;
        return factory.getType();
    }



    public IVariableDataFactory getFactory(int column)
    {
        if (column >= factories.size() || column < 0)
            return null;

        return factories.get(column);
    }



    public boolean isEmpty()
    {
        if (getColumnCount() > 0 && getRowCount() > 0)
            return false;

        return true;
    }



    public int getColumnCount()
    {
        return factories.size();
    }



    /**
     * Rows may be sparse, and gaps count: index sets {0,4} and {2} give max 4, so 5 rows. With no
     * factories or no indexes, -1 + 1 gives 0.
     */
    public int getRowCount()
    {
        int row = -1;
        for (IVariableDataFactory factory : factories)
        {
            for (int r : factory.getVariableIndexes())
            {
                row = Math.max(row, r);
            }
        }

        row++;
        return row;
    }



    public String getValue(int column, int row)
    {
        if (column >= factories.size() || column < 0)
            return "";

        IVariableDataFactory factory;

        factory = factories.get(column);
        if (factory == null)
            return "";

        // The row is passed to the factory without any range check here.
        return factory.getVariableData(row);
    }



    public void setValue(int column, int row, String value, boolean updateListeners)
    {
        if (column >= factories.size() || column < 0)
            return;

        IVariableDataFactory factory;

        factory = factories.get(column);
        if (factory == null)
            return;

        factory.setVariableData(row, value);

        if (updateListeners)
            notifyListeners();
    }



    public void configure(int column, int row)
    {
        if (column >= factories.size() || column < 0)
            return;

        IVariableDataFactory factory;

        factory = factories.get(column);
        if (factory == null)
            return;

        // Listeners hear about the change only when the factory reports that its properties
        // changed.
        if (factory.configureProperties(row))
            notifyListeners();
    }



    public Rectangle getPlacement(int column)
    {
        if (column >= factories.size() || column < 0)
            return null;

        IVariableDataFactory factory;

        factory = factories.get(column);
        if (factory == null)
            return null;

        // Returns whatever the factory's properties object holds. A bad column gives null, not an
        // empty rectangle.
        return factory.getProperties().getPlacement();
    }



    public void setPlacement(int column, Rectangle r, boolean updateListeners)
    {
        if (r == null)
            return;

        if (column >= factories.size() || column < 0)
            return;

        IVariableDataFactory factory;

        factory = factories.get(column);
        if (factory == null)
            return;

        factory.getProperties().setPlacement(r);

        if (updateListeners)
            notifyListeners();
    }



    /**
     * Unlike the other setters this has no updateListeners flag, so it always notifies.
     */
    public void setProperty(int column, IVariableDataFactory.IVariableDataProperty property)
    {
        if (property == null)
            return;

        if (column >= factories.size() || column < 0)
            return;

        IVariableDataFactory factory;

        factory = factories.get(column);
        if (factory == null)
            return;

        factory.getProperties().setProperties(property);

        notifyListeners();
    }



    public IVariableDataFactory.IVariableDataProperty getProperty(int column)
    {
        if (column >= factories.size() || column < 0)
            return null;

        IVariableDataFactory factory;

        factory = factories.get(column);
        if (factory == null)
            return null;

        return factory.getProperties();
    }



    public Collection<Annotation> getAnnotations(int rowIndex, Resolution res, boolean singleRowSimulation)
    {
        Collection<Annotation> annotations = new LinkedList<Annotation>();
        for (IVariableDataFactory factory : factories)
        {
            annotations.addAll(factory.getAnnotations(rowIndex, res, singleRowSimulation));
        }

        return annotations;
    }





    /**
     * Lets callers announce changes made directly on a factory obtained through getFactory, which
     * these setters never saw.
     */
    public void updateDataSet()
    {
        notifyListeners();
    }



    private void notifyListeners()
    {
        IVariableDataSet.ChangeListener[] listenArray;
        // Listeners are called on a snapshot array, so a listener can add or remove listeners
        // during its callback without disturbing the loop.
        listenArray = listeners.toArray(new IVariableDataSet.ChangeListener[0]);
        for (IVariableDataSet.ChangeListener l : listenArray)
        {
            l.dataSetChanged(this);
        }
    }
}
