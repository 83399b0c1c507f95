/*
 * Carries no data and only reports HM_ACCESSPOINT_DISCONNECT as its command type.
 */
package de.eq3.cbcs.hmipcommand;

public class AccessPointDisconnectCommand implements ICommand {

    @Override
    public CommandTypes getCommunicationAdapterCommandType() {
        return CommandTypes.HM_ACCESSPOINT_DISCONNECT;
    }
}
