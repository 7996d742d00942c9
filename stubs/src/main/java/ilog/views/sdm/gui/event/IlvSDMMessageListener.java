/*
 * Stands in for ILOG JViews Diagrammer (outside code that no package registry serves):
 * listens to the messages that actions and documents send.
 */
package ilog.views.sdm.gui.event;

import java.util.EventListener;

public interface IlvSDMMessageListener extends EventListener {
    void message(String message);
}
