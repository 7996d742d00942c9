package candle.fw.pres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

/** Busy marks nest, and the cursor of before comes back with the last one taken back. */
public class UIFeedbackMgrTest
{
   @Test
   public void busyMarksNestAndRestoreTheCursor()
   {
      JPanel panel = new JPanel();
      JTextField field = new JTextField();
      panel.add( field );
      Cursor text = field.getCursor();
      Cursor wait = Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR );

      UIFeedbackMgr.setForegroundBusy( panel, true, true, false );
      UIFeedbackMgr.setBackgroundBusy( panel, true );
      assertEquals( wait, field.getCursor() );

      UIFeedbackMgr.setForegroundBusy( panel, false, true, false );
      assertTrue( "the background mark still holds", UIFeedbackMgr.isBusy( panel ) );
      assertFalse( "the field had only the foreground mark", UIFeedbackMgr.isBusy( field ) );
      assertEquals( text, field.getCursor() );

      UIFeedbackMgr.setBackgroundBusy( panel, false );
      UIFeedbackMgr.setBackgroundBusy( panel, false );   // one too many: no effect
      assertFalse( UIFeedbackMgr.isBusy( panel ) );
      assertFalse( panel.isCursorSet() );
   }
}
