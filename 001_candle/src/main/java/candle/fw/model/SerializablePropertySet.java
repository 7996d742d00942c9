package candle.fw.model;

/**
 * A PropertySet that travels to the server as one Java serialized object
 * (see candle.fw.corba.Encoder) instead of a property sequence: for settings
 * the server keeps as they are, such as workspace and workplace properties.
 */
public class SerializablePropertySet extends PropertySet {

  private static final long serialVersionUID = 0x40000L;

  public SerializablePropertySet() {
  }

  public SerializablePropertySet(PBased source) {
    super(source);
  }

  PropertySet copyOf(boolean deep) {
    SerializablePropertySet copy = new SerializablePropertySet();
    copy.copyFrom(this, deep);
    return copy;
  }
}
