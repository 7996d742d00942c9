package candle.fw.pres;

import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows the tool tips ("flyovers") of the components registered with it, in
 * place of the Swing ToolTipManager: a tip shows after the initial delay
 * where the component places it, stays while the mouse moves into it (so its
 * content can be used) and hides after the dismiss delay or when the mouse
 * leaves both the component and the tip.
 */
public class FlyoverTipManager extends MouseAdapter implements MouseMotionListener {

    static Unit unit = new Unit("FlyoverTipManager", "candle.fw.pres", "1.1");

    private static FlyoverTipManager sharedInstance;

    private final Timer showTimer;
    private final Timer hideTimer;
    private int reshowDelay = 0;
    private transient JComponent owner;
    private transient MouseEvent lastEvent;
    private transient Popup popup;
    private transient JToolTip tip;
    private transient long hiddenAt;

    protected FlyoverTipManager() {
        showTimer = new Timer(750, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showTip();
            }
        });
        hideTimer = new Timer(4000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hideTip();
            }
        });
        showTimer.setRepeats(false);
        hideTimer.setRepeats(false);
    }

    public static synchronized FlyoverTipManager sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new FlyoverTipManager();
        }
        return sharedInstance;
    }

    public void setInitialDelay(Integer millis) {
        showTimer.setInitialDelay(millis.intValue());
    }

    public void setReshowDelay(Integer millis) {
        reshowDelay = millis.intValue();
    }

    public void setDismissDelay(Integer millis) {
        hideTimer.setInitialDelay(millis.intValue());
    }

    public void registerComponent(JComponent component) {
        Function function = unit.entry(entryOf.Public, "registerComponent(JComponent)");
        unregisterComponent(component);
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
        function.exit();
    }

    public void unregisterComponent(JComponent component) {
        component.removeMouseListener(this);
        component.removeMouseMotionListener(this);
        if (component == owner) {
            hideTip();
            owner = null;
        }
    }

    public void mouseEntered(MouseEvent e) {
        track(e);
    }

    public void mouseMoved(MouseEvent e) {
        if (popup != null && e.getSource() == owner) {
            String text = owner.getToolTipText(e);
            if (text != null && text.equals(tip.getTipText())) {
                return;
            }
            hideTip();
        }
        track(e);
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        showTimer.stop();
        hideTip();
    }

    public void mouseExited(MouseEvent e) {
        showTimer.stop();
        if (popup != null && e.getSource() == owner && isOverTip(e)) {
            return;
        }
        if (e.getSource() == tip && owner != null && owner.isShowing()) {
            Point p = SwingUtilities.convertPoint(tip, e.getPoint(), owner);
            if (owner.contains(p)) {
                return;
            }
        }
        hideTip();
    }

    private boolean isOverTip(MouseEvent e) {
        Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), tip);
        return tip.contains(p);
    }

    private void track(MouseEvent e) {
        if (!(e.getSource() instanceof JComponent)) {
            return;
        }
        owner = (JComponent) e.getSource();
        lastEvent = e;
        boolean reshow = System.currentTimeMillis() - hiddenAt < reshowDelay;
        if (reshow) {
            showTip();
        } else {
            showTimer.restart();
        }
    }

    private void showTip() {
        if (owner == null || lastEvent == null || !owner.isShowing()) {
            return;
        }
        String text = owner.getToolTipText(lastEvent);
        if (text == null || text.length() == 0) {
            return;
        }
        hideTip();
        tip = owner.createToolTip();
        tip.setTipText(text);
        tip.addMouseListener(this);
        Point where = owner.getToolTipLocation(lastEvent);
        if (where == null) {
            where = new Point(lastEvent.getX() + 10, lastEvent.getY() + 20);
        }
        SwingUtilities.convertPointToScreen(where, owner);
        popup = PopupFactory.getSharedInstance().getPopup(owner, tip, where.x, where.y);
        popup.show();
        hideTimer.restart();
    }

    private void hideTip() {
        hideTimer.stop();
        if (popup != null) {
            popup.hide();
            tip.removeMouseListener(this);
            popup = null;
            tip = null;
            hiddenAt = System.currentTimeMillis();
        }
    }
}
