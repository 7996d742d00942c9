/* Stands in for WebRenderer (com.webrenderer.swing.event), outside code: listens to a browser's new windows. */
package com.webrenderer.swing.event;

import java.util.EventListener;

public interface WindowListener extends EventListener {
  void onNewWindow(WindowEvent event);
}
