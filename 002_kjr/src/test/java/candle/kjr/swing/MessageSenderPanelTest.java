package candle.kjr.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import candle.kjr.model.ParameterizedMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.Test;

public class MessageSenderPanelTest {

  @Test
  public void choosingAMessageShowsWhatTheListenersReturn() {
    MessageSenderPanel panel = new MessageSenderPanel();
    Vector<Object> messages = new Vector<Object>();
    messages.add(new DefaultParameterizedMessage("<choose>", ""));
    messages.add(new DefaultParameterizedMessage("List", "ls"));
    panel.initialize("Take Action", "Name", "Command", messages, new Vector<Object>());
    final ParameterizedMessage replacement = new DefaultParameterizedMessage("List all", "ls -a");
    final List<String> told = new ArrayList<String>();
    panel.addMessageListener(new MessageListener() {
      public ParameterizedMessage messageChosen(ParameterizedMessage message) {
        told.add(message.getName());
        return replacement;
      }
    });
    assertTrue(panel.getActionMessage() instanceof DefaultParameterizedMessage);
    ((JComboBox) panel.getComponent(1)).setSelectedIndex(1);
    assertEquals(List.of("List"), told);
    assertEquals("ls -a", panel.getMessage());
    assertSame(replacement, panel.getActionMessage());
  }

  @Test
  public void theSendButtonGivenTellsTheActionListeners() {
    MessageSenderPanel panel = new MessageSenderPanel();
    final List<Object> sent = new ArrayList<Object>();
    panel.addActionListener(e -> sent.add(e.getSource()));
    JButton send = new JButton("Send");
    panel.setSendButton(send);
    send.doClick(0);
    assertEquals(List.of(panel), sent);
  }
}
