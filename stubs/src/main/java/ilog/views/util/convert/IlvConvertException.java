/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * thrown when a value cannot be converted to the asked type.
 */
package ilog.views.util.convert;

public class IlvConvertException extends Exception {
    public IlvConvertException(String message) {
        super(message);
    }
}
