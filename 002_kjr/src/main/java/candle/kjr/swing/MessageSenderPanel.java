package candle.kjr.swing;

import candle.kjr.model.ParameterizedMessage;
import candle.kjr.resources.KjrBundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * <code>MessageSenderPanel</code> lets the user send a message to destinations: the user chooses
 * one of the messages offered (the message listeners are told, and may change the message and the
 * destinations offered), may edit its text, selects the destinations and presses the send button;
 * the action listeners are then told to send the text to the selected destinations. A message
 * typed without choosing one is a <code>DefaultParameterizedMessage</code>.
 **/

public class MessageSenderPanel extends JPanel
{
    //  Trace Setup
    static Unit unit = new Unit("MessageSenderPanel","candle.kjr.swing","1.1");

    private final JLabel messageLabel = new JLabel();
    private final JComboBox messageBox = new JComboBox();
    private final JLabel textLabel = new JLabel();
    private final JTextField messageText = new JTextField();
    private final JList destinationList = new JList();
    private JButton sendButton = new JButton(KjrBundle.getBundle().getString("KJR100"));

    //  The message chosen, as the listeners returned it
    private ParameterizedMessage chosen;

    //  Set while the program changes the messages offered
    private boolean quiet;

    private final ActionListener chooseAction = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (!quiet)
            {
                choose((ParameterizedMessage) messageBox.getSelectedItem());
            }
        }
    };

    private final ActionListener sendAction = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            send();
        }
    };

    public MessageSenderPanel()
    {
        super(new GridBagLayout());
        messageBox.setRenderer(new NamedCellRenderer());
        destinationList.setCellRenderer(new NamedCellRenderer());
        addRow(messageLabel, messageBox, 0);
        addRow(textLabel, messageText, 1);
        add(new JLabel(KjrBundle.getBundle().getString("KJR090")), constraints(0, 2, 2, 0));
        add(new JScrollPane(destinationList), constraints(0, 3, 2, 1));
        GridBagConstraints buttonPlace = constraints(0, 4, 2, 0);
        buttonPlace.fill = GridBagConstraints.NONE;
        buttonPlace.anchor = GridBagConstraints.EAST;
        add(sendButton, buttonPlace);
        messageBox.addActionListener(chooseAction);
        sendButton.addActionListener(sendAction);
    }

    private void addRow(JLabel label, java.awt.Component field, int row)
    {
        add(label, constraints(0, row, 1, 0));
        GridBagConstraints fieldPlace = constraints(1, row, 1, 0);
        fieldPlace.weightx = 1;
        add(field, fieldPlace);
    }

    private static GridBagConstraints constraints(int x, int y, int width, double weighty)
    {
        return new GridBagConstraints(x, y, width, 1, 0, weighty, GridBagConstraints.WEST,
                                      weighty > 0 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL,
                                      new Insets(2, 4, 2, 4), 0, 0);
    }

    /**
     * Starts over with a title, the labels of the message choice and text, the messages offered
     * and the destinations offered; no message is chosen.
     */
    public void initialize(String header, String messageTitle, String textTitle, Vector messages, Vector destinations)
    {
        Function function = unit.entry(entryOf.Public,"initialize(String,String,String,Vector,Vector)");
        setBorder(BorderFactory.createTitledBorder(header));
        messageLabel.setText(messageTitle);
        textLabel.setText(textTitle);
        setMessages(messages);
        setTargets(destinations);
        chosen = null;
        messageText.setText("");
        function.exit();
    }

    public void addMessageListener(MessageListener listener)
    {
        listenerList.add(MessageListener.class, listener);
    }

    public void removeMessageListener(MessageListener listener)
    {
        listenerList.remove(MessageListener.class, listener);
    }

    /** The listeners are told when the user sends the message. */
    public void addActionListener(ActionListener listener)
    {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        listenerList.remove(ActionListener.class, listener);
    }

    /** Sends with the given button instead of the panel's own. */
    public void setSendButton(JButton button)
    {
        sendButton.removeActionListener(sendAction);
        if (sendButton.getParent() == this)
        {
            remove(sendButton);
        }
        sendButton = button;
        sendButton.addActionListener(sendAction);
    }

    /** Offers the messages (the first one is shown; none is chosen until the user chooses). */
    public void setMessages(Vector messages)
    {
        quiet = true;
        messageBox.setModel(new DefaultComboBoxModel(messages));
        quiet = false;
    }

    public void setMessageTip(String tip)
    {
        messageBox.setToolTipText(tip);
    }

    public void setTargets(Vector destinations)
    {
        destinationList.setListData(destinations);
    }

    /** Selects the destination at the index. */
    public void setSelectedIndex(int index)
    {
        destinationList.setSelectedIndex(index);
    }

    public void setMessageTextReadOnly(boolean readOnly)
    {
        messageText.setEditable(!readOnly);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        messageBox.setEnabled(enabled);
        messageText.setEnabled(enabled);
        destinationList.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    /** The text of the message as it is to be sent. */
    public String getMessage()
    {
        return messageText.getText();
    }

    public Object[] getSelectedDestinations()
    {
        return destinationList.getSelectedValuesList().toArray();
    }

    /** The message chosen, or a <code>DefaultParameterizedMessage</code> of the text when none was chosen. */
    public Object getActionMessage()
    {
        return chosen != null ? chosen : new DefaultParameterizedMessage(getMessage(), getMessage());
    }

    /** Lets go of the listeners, messages and destinations. */
    public void cleanup()
    {
        messageBox.removeActionListener(chooseAction);
        sendButton.removeActionListener(sendAction);
        setMessages(new Vector());
        setTargets(new Vector());
        chosen = null;
    }

    /** Tells the message listeners of the message chosen and shows the message they return. */
    void choose(ParameterizedMessage message)
    {
        Function function = unit.entry(entryOf.Private,"choose(ParameterizedMessage)");
        MessageListener[] listeners = listenerList.getListeners(MessageListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            message = listeners[i].messageChosen(message);
        }
        chosen = message;
        messageText.setText(message == null ? "" : message.getPattern());
        if (function.isTracing(classOf.Detail)) function.print("chosen: " + messageText.getText());
        function.exit();
    }

    private void send()
    {
        Function function = unit.entry(entryOf.Private,"send()");
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "send");
        ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].actionPerformed(event);
        }
        function.exit();
    }
}
