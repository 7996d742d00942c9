/* Stands in for WebRenderer (com.webrenderer.swing), outside code: a browser canvas built on a JEditorPane. */
package com.webrenderer.swing;

import com.webrenderer.swing.event.BrowserEvent;
import com.webrenderer.swing.event.BrowserListener;
import com.webrenderer.swing.event.WindowEvent;
import com.webrenderer.swing.event.WindowListener;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Shows pages the way a JEditorPane can. Tells its browser listeners when the title of the page changes, and opens
 * a link whose target is "_blank" in a new canvas that it hands to its window listeners.
 */
public class BrowserCanvas extends JEditorPane implements IBrowserCanvas {
  private static final long serialVersionUID = 1L;
  private final List<WindowListener> windowListeners = new ArrayList<>();
  private final List<BrowserListener> browserListeners = new ArrayList<>();
  private JScrollPane scroller;

  public BrowserCanvas() {
    setEditable(false);
    addPropertyChangeListener("page", e -> fireTitleChange());
    addPropertyChangeListener("document", e -> fireTitleChange());
    addHyperlinkListener(e -> {
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e instanceof HTMLFrameHyperlinkEvent
          && "_blank".equals(((HTMLFrameHyperlinkEvent) e).getTarget()) && e.getURL() != null) {
        openWindow(e);
      }
    });
  }

  private void openWindow(HyperlinkEvent e) {
    BrowserCanvas popup = new BrowserCanvas();
    try {
      popup.setPage(e.getURL());
    } catch (IOException ex) {
      popup.setContentType("text/plain");
      popup.setText(e.getURL() + ": " + ex.getMessage());
    }
    WindowEvent event = new WindowEvent(this, popup);
    for (WindowListener l : new ArrayList<>(windowListeners)) {
      l.onNewWindow(event);
    }
  }

  private void fireTitleChange() {
    BrowserEvent event = new BrowserEvent(this);
    for (BrowserListener l : new ArrayList<>(browserListeners)) {
      l.onTitleChange(event);
    }
  }

  public void setText(String text) {
    super.setText(text);
    fireTitleChange();
  }

  public Component getComponent() {
    if (scroller == null) {
      scroller = new JScrollPane(this);
    }
    return scroller;
  }

  public String getTitle() {
    Object title = getDocument().getProperty(Document.TitleProperty);
    return title == null ? "" : title.toString();
  }

  public void addWindowListener(WindowListener listener) {
    windowListeners.add(listener);
  }

  public void addBrowserListener(BrowserListener listener) {
    browserListeners.add(listener);
  }
}
