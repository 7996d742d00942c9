// Stands in for IBM Host On-Demand (HOD terminal beans): the 3270/5250/VT terminal screen.
// The stand-in opens no host connection: it shows the session it is given (host, port, session
// type, screen size) and the keys that are typed or that a script sends to it.
package com.ibm.eNetwork.beans.HOD;

import com.ibm.eNetwork.ECL.ECLSession;
import com.ibm.eNetwork.beans.HOD.event.CommEvent;
import com.ibm.eNetwork.beans.HOD.event.CommListener;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class Terminal extends JPanel {
   /** Property fired with the keys sent to the terminal (a script recorder listens to it). */
   public static final String KEYS_PROPERTY = "keys";
   private static final String[] SESSION_TYPES = {"", "3270", "5250", "VT"};
   // rows and columns of screen sizes "2".."5"
   private static final int[][] SCREEN_SIZES = {{24, 80}, {32, 80}, {43, 80}, {27, 132}};

   private final StringBuffer screen = new StringBuffer();
   private final ECLSession session = new ECLSession(screen);
   private final JTextArea text = new JTextArea(24, 80);
   private final JLabel oia = new JLabel();
   private final Vector commListeners = new Vector();
   private String sessionType = "1";
   private String vtId = "";
   private String luName = "";
   private int[] size = SCREEN_SIZES[0];
   private boolean commStarted = false;

   public Terminal() {
      super(new BorderLayout());
      text.setEditable(false);
      text.setFocusable(false);
      text.setFont(new Font("Monospaced", Font.PLAIN, 12));
      add(text, BorderLayout.CENTER);
      add(oia, BorderLayout.SOUTH);
      setFocusable(true);
      showStatus();
   }

   public static Enumeration listFontNames(String codePage) {
      return new Vector(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())).elements();
   }

   public String getCodePage() { return "037"; }
   public ECLSession getECLSession() { return session; }
   public ECLSession getSession() { return session; }
   public boolean isCommStarted() { return commStarted; }

   public void setHost(String host) { session.setHost(host); showStatus(); }
   public void setPort(Integer port) { session.setPort(port); showStatus(); }
   public void setLUName(String lu) { luName = lu; showStatus(); }
   public void setSessionType(String type) { sessionType = type; showStatus(); }
   public void setVTID(String id) { vtId = id; showStatus(); }
   public void setVTTerminalType(String type) { }

   public void setScreenSize(String code) {
      int i = Integer.parseInt(code) - 2;
      size = SCREEN_SIZES[i >= 0 && i < SCREEN_SIZES.length ? i : 0];
      text.setRows(size[0]);
      text.setColumns(size[1]);
      showStatus();
   }

   public void setFont(Font font) {
      super.setFont(font);
      if (text != null && font != null)
         text.setFont(new Font(font.getName(), Font.PLAIN, font.getSize()));
   }

   public void setOIAVisible(boolean visible) { oia.setVisible(visible); }
   public void setBlockCursor(boolean block) { }
   public void setRule(boolean rule) { }
   // the stand-in lays its screen out plainly: no sizing or 3D options
   public void setAutoFontSize(boolean auto) { }
   public void setFontSizeBounded(boolean bounded) { }
   public void setAutoPack(boolean pack) { }
   public void set3D(boolean threeD) { }
   public void setCentered(boolean centered) { }
   public void setNegotiateCResolution(boolean negotiate) { }

   // the bean paints its screen itself: a mouse listener of the terminal hears the clicks on the screen
   public synchronized void addMouseListener(MouseListener l) { super.addMouseListener(l); text.addMouseListener(l); }
   public synchronized void removeMouseListener(MouseListener l) { super.removeMouseListener(l); text.removeMouseListener(l); }

   public void addCommListener(CommListener l) { commListeners.addElement(l); }
   public void removeCommListener(CommListener l) { commListeners.removeElement(l); }

   public void startCommunication() {
      setComm(true);
   }

   public void stopCommunication() {
      setComm(false);
   }

   public void dispose() {
      stopCommunication();
      commListeners.removeAllElements();
   }

   /**
    * Send keys to the host: shown on the screen. Host keys are mnemonics in brackets: "[enter]" ends a
    * line, "[clear]" clears the screen, "[copy]" copies the selection; others are shown as written.
    */
   public void sendKeys(String keys) {
      if (keys == null || keys.length() == 0)
         return;
      int from = 0;
      while (from < keys.length()) {
         int open = keys.indexOf('[', from);
         int close = open < 0 ? -1 : keys.indexOf(']', open);
         if (open != from || close < 0) {
            int end = open > from ? open : keys.length();
            screen.append(keys, from, end);
            from = end;
            continue;
         }
         String key = keys.substring(open, close + 1);
         if (key.equals("[clear]"))
            screen.setLength(0);
         else if (key.equals("[copy]"))
            text.copy();
         else
            screen.append(key.equals("[enter]") ? "\n" : key);
         from = close + 1;
      }
      text.setText(screen.toString());
      firePropertyChange(KEYS_PROPERTY, null, keys);
   }

   private void setComm(boolean started) {
      if (commStarted == started)
         return;
      commStarted = started;
      session.setCommReady(started);
      showStatus();
      CommEvent event = new CommEvent(this, session.GetCommStatus());
      for (Enumeration e = ((Vector)commListeners.clone()).elements(); e.hasMoreElements(); )
         ((CommListener)e.nextElement()).CommEvent(event);
   }

   private void showStatus() {
      int type = "123".indexOf(sessionType) + 1;
      String name = SESSION_TYPES[type] + (type == 3 && vtId.length() > 0 ? " " + vtId : "");
      oia.setText(session.GetOIA() + "  " + name + " " + size[0] + "x" + size[1]
                  + (luName == null || luName.length() == 0 ? "" : "  LU " + luName));
   }
}
