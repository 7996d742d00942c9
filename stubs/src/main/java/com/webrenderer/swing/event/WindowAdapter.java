/* Stands in for WebRenderer (com.webrenderer.swing.event), outside code: a window listener doing nothing. */
package com.webrenderer.swing.event;

public class WindowAdapter implements WindowListener {
  public void onNewWindow(WindowEvent event) {
  }
}
