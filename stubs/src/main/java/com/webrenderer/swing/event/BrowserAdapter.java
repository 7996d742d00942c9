/* Stands in for WebRenderer (com.webrenderer.swing.event), outside code: a browser listener doing nothing. */
package com.webrenderer.swing.event;

public class BrowserAdapter implements BrowserListener {
  public void onTitleChange(BrowserEvent event) {
  }
}
