package candle.fw.pres;

/**
 * The context a CommonEventHandler handles common events (events of other event
 * sources than situations) in. The handler keeps none yet: common events all go to
 * the CommonEventCache.
 */
public class CommonEventContext
{
}
