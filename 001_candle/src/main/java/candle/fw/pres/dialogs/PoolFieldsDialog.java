package candle.fw.pres.dialogs;

import candle.fw.FW_Globals;
import candle.fw.model.PBasedPanelDataPool;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.swing.FixedLengthTextField;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.classOf;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A small modal dialog of text fields, each showing and setting one value of
 * a data pool, with OK and Cancel. OK first looks for a mistake in the
 * fields (findMistake): a mistake is shown with its message and the dialog
 * stays; otherwise the fields' texts (trimmed) become the pool's current
 * values and the dialog closes. Cancel leaves the pool as it was.
 */
public class PoolFieldsDialog extends javax.swing.JDialog implements ActionListener
{
   private static final String IBMCopyright = FW_Globals.IBMCopyright;

   static Unit unit = new Unit("PoolFieldsDialog", "candle.fw.pres.dialogs", "1.1");

   protected static final Bundle bundle = KfwBundle.getBundle();

   protected PBasedPanelDataPool pool;

   private final JPanel fieldPanel = new JPanel(new GridBagLayout());
   private final Array keys = new Array();
   private final Array fields = new Array();
   private EditButtonPanel buttons = null;
   private boolean okPressed = false;

   protected PoolFieldsDialog(Window owner, String title, PBasedPanelDataPool pool)
   {
      super(owner, title, ModalityType.APPLICATION_MODAL);
      this.pool = pool;
      fieldPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
      getContentPane().add(fieldPanel, BorderLayout.CENTER);
      setDefaultCloseOperation(HIDE_ON_CLOSE);
   }

   /** Adds a labelled field for the pool value of the key, showing its current value. */
   protected JTextField addField(String key, String label, int maxLength)
   {
      FixedLengthTextField field = new FixedLengthTextField(maxLength);
      field.setColumns(Math.min(maxLength, 30));
      Object value = pool.getCurrentValue(key);
      field.setText(value == null ? "" : value.toString());
      JLabel text = new JLabel(label);
      text.setLabelFor(field);
      GridBagConstraints c = new GridBagConstraints();
      c.gridy = keys.size();
      c.insets = new Insets(2, 2, 2, 6);
      c.anchor = GridBagConstraints.WEST;
      fieldPanel.add(text, c);
      c.gridx = 1;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.HORIZONTAL;
      fieldPanel.add(field, c);
      keys.add(key);
      fields.add(field);
      return field;
   }

   /** The field of the pool value of the key, null if the dialog has none. */
   protected JTextField getField(String key)
   {
      int i = keys.indexOf(key);
      return i < 0 ? null : (JTextField) fields.at(i);
   }

   /** The trimmed text of the field of the key ("" if none). */
   protected String getText(String key)
   {
      JTextField field = getField(key);
      return field == null ? "" : field.getText().trim();
   }

   /** Adds OK and Cancel below the fields and places the dialog over the component. */
   protected void finishLayout(Component near)
   {
      buttons = new EditButtonPanel(EditButtonPanel.OK | EditButtonPanel.CANCEL, this);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      getRootPane().setDefaultButton(buttons.getButton(EditButtonPanel.OK));
      pack();
      setLocationRelativeTo(near);
   }

   /** The message of the first mistake in the fields, null when there is none. */
   protected String findMistake()
   {
      return null;
   }

   /** The message of the key when the field of the key is empty, else null. */
   protected String requireText(String key, String messageKey)
   {
      return getField(key) != null && getText(key).length() == 0 ? bundle.getString(messageKey) : null;
   }

   /** OK: refuses a mistake with its message, else stores the fields and closes; Cancel closes. */
   public void actionPerformed(ActionEvent e)
   {
      Function function = unit.entry(entryOf.Public, "actionPerformed(ActionEvent)");
      if (buttons.idOf(e.getSource()) == EditButtonPanel.OK)
      {
         String mistake = findMistake();
         if (function.isTracing(classOf.Detail))
            function.print("OK pressed, mistake=" + mistake);
         if (mistake != null)
         {
            JOptionPane.showMessageDialog(this, mistake, getTitle(), JOptionPane.ERROR_MESSAGE);
            function.exit();
            return;
         }
         for (int i = 0; i < keys.size(); i++)
            pool.setCurrentValue((String) keys.at(i), getText((String) keys.at(i)));
         okPressed = true;
      }
      setVisible(false);
      function.exit();
   }

   /** Whether the dialog was closed with OK (the pool then holds the fields' values). */
   public boolean okPressed()
   {
      return okPressed;
   }

   public void cleanup()
   {
      if (buttons != null)
         buttons.cleanup();
      dispose();
      keys.clear();
      fields.clear();
      pool = null;
   }
}
