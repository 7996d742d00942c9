/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * converts values between the types it names.
 */
package ilog.views.util.convert;

public interface IlvConverter {
    Object convert(Object input, Class outputType) throws IlvConvertException;
    Class[] fromTypes();
    Class[] toTypes();
}
