/* Stands in for WebRenderer (com.webrenderer.swing), outside code: the browser canvas, only what this project calls. */
package com.webrenderer.swing;

import com.webrenderer.swing.event.BrowserListener;
import com.webrenderer.swing.event.WindowListener;

import java.awt.Component;

/** A browser showing a page; BrowserCanvas is the stand-in that shows it the way a JEditorPane can. */
public interface IBrowserCanvas {
  /** The component to place in a window */
  Component getComponent();

  /** The title of the page shown, or "" */
  String getTitle();

  void addWindowListener(WindowListener listener);

  void addBrowserListener(BrowserListener listener);
}
