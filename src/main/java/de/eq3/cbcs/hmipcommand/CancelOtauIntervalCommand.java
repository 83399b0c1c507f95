/*
 * Carries no data and only reports HM_CANCEL_OTAU_INTERVAL as its command type.
 */
package de.eq3.cbcs.hmipcommand;

public class CancelOtauIntervalCommand implements ICommand {

    @Override
    public CommandTypes getCommunicationAdapterCommandType() {
        return CommandTypes.HM_CANCEL_OTAU_INTERVAL;
    }
}
