/* Stands in for WebRenderer (com.webrenderer.swing.event), outside code: an event of a browser's page. */
package com.webrenderer.swing.event;

import java.util.EventObject;

/** Something happened to the page of the browser that is the source (its title changed). */
public class BrowserEvent extends EventObject {
  private static final long serialVersionUID = 1L;

  public BrowserEvent(Object browser) {
    super(browser);
  }
}
