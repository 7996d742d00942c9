package candle.fw.pres.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import candle.fw.model.PBasedEvent;
import candle.fw.model.PBasedModel;
import candle.fw.pres.PresentationAdapter;

import java.util.Vector;

import javax.swing.JTabbedPane;

import org.junit.Test;

/** The tabs of the navigator: choosing another tab tells the listeners of the state (the navigator) the view it shows. */
public class TabbedAdapterTest {

  @Test
  public void choosingATabTellsTheStateTheViewShown() {
    TabbedAdapter tabs = new TabbedAdapter();
    TableAdapter first = new TableAdapter();
    TableAdapter second = new TableAdapter();
    tabs.addAdapter(first, null);
    tabs.addAdapter(second, null);
    final Vector shown = new Vector();
    ((PBasedModel) tabs.getState()).addPBasedListener(new PBasedModel.Listener() {
      public void propertyAdded(PBasedEvent event) {
        shown.add(((PBasedModel) event.getSource()).getProperty("-4301"));
      }
      public void propertyRemoved(PBasedEvent event) {
      }
      public void propertyChanged(PBasedEvent event) {
        shown.add(((PBasedModel) event.getSource()).getProperty("-4301"));
      }
    });

    ((JTabbedPane) tabs.getComponent()).setSelectedIndex(1);
    assertEquals(1, shown.size());
    assertSame(second, shown.get(0));
    assertEquals(null, tabs.getState().getProperty("-4301"));
  }
}
