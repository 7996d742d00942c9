/* Stands in for WebRenderer (com.webrenderer.swing.event), outside code: listens to a browser's page. */
package com.webrenderer.swing.event;

import java.util.EventListener;

public interface BrowserListener extends EventListener {
  void onTitleChange(BrowserEvent event);
}
