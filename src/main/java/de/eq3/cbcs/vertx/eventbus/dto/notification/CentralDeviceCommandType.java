package de.eq3.cbcs.vertx.eventbus.dto.notification;

/**
 * A command that a device sends to the central, with its value on the wire.
 */
public enum CentralDeviceCommandType
{
    KEY_PRESS_SHORT(1),
    KEY_PRESS_LONG(2),
    /**
     * -1 marks no match, so getByValue returns this and never null.
     */
    UNKNOWN(-1);

    private final int value;

    private CentralDeviceCommandType(int value)
    {
        this.value = value;
    }

    /** The matching type, or UNKNOWN if none matches (also for null). */
    public static CentralDeviceCommandType getByValue(Integer value)
    {
        for (CentralDeviceCommandType commandType : values())
        {
            // equals is called on the boxed constant, so a null argument simply does not match.
            if (Integer.valueOf(commandType.value).equals(value))
            {
                return commandType;
            }
        }
        return UNKNOWN;
    }

    public int getValue()
    {
        return value;
    }
}
