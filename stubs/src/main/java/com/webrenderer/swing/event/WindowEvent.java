/* Stands in for WebRenderer (com.webrenderer.swing.event), outside code: a browser opening a new window. */
package com.webrenderer.swing.event;

import com.webrenderer.swing.IBrowserCanvas;

import java.util.EventObject;

/** The browser that is the source opens a page in a new window: the popup browser shows it. */
public class WindowEvent extends EventObject {
  private static final long serialVersionUID = 1L;
  private final IBrowserCanvas popupBrowser;

  public WindowEvent(Object browser, IBrowserCanvas popupBrowser) {
    super(browser);
    this.popupBrowser = popupBrowser;
  }

  public IBrowserCanvas getPopupBrowser() {
    return popupBrowser;
  }
}
