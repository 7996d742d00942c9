package candle.kjr.swing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedLengthTextFieldTest {

  @Test
  public void inputPastTheLengthIsCutOff() throws Exception {
    FixedLengthTextField field = new FixedLengthTextField(6);
    field.setText("1234");
    field.getDocument().insertString(4, "5678", null);
    assertEquals("123456", field.getText());
    field.getDocument().insertString(0, "0", null);
    assertEquals("123456", field.getText());
  }

  @Test
  public void replacingKeepsTheRoomOfTheRemovedText() {
    FixedLengthTextField field = new FixedLengthTextField(4);
    field.setText("abcd");
    field.select(1, 3);
    field.replaceSelection("XYZ");
    assertEquals("aXYd", field.getText());
  }

  @Test
  public void latin1OnlyFieldRefusesOtherCharacters() {
    FixedLengthTextField field = new FixedLengthTextField(16);
    field.setLatin1Only(true);
    field.setText("caf\u00e9");
    field.replaceSelection("\u20ac1");
    assertEquals("caf\u00e9", field.getText());
  }

  @Test
  public void textAreaKeepsItsLength() {
    FixedLengthTextArea area = new FixedLengthTextArea(3);
    area.setText("abcdef");
    assertEquals("abc", area.getText());
  }
}
