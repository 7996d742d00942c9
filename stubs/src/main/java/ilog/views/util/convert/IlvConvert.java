/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * converts values with the registered converters.
 */
package ilog.views.util.convert;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IlvConvert {
    private static final List converters = new CopyOnWriteArrayList();

    public static void addConverter(IlvConverter converter) {
        converters.add(0, converter);
    }

    /** the value itself when it already has the type, else the conversion of the latest converter that handles both types */
    public static Object convert(Object value, Class type) throws IlvConvertException {
        if (value == null || type.isInstance(value))
            return value;
        for (Object o : converters) {
            IlvConverter c = (IlvConverter) o;
            if (handles(c.fromTypes(), value.getClass()) && handles(c.toTypes(), type))
                return c.convert(value, type);
        }
        throw new IlvConvertException("no converter from " + value.getClass().getName() + " to " + type.getName());
    }

    private static boolean handles(Class[] types, Class type) {
        for (Class t : types)
            if (t.isAssignableFrom(type) || type.isAssignableFrom(t) && t == type)
                return true;
        return false;
    }
}
