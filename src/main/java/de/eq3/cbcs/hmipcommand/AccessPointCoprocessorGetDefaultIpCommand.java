/*
 * Carries no data and only reports HM_GET_DEFAULT_IP as its command type.
 */
package de.eq3.cbcs.hmipcommand;

public class AccessPointCoprocessorGetDefaultIpCommand implements ICommand {

    @Override
    public CommandTypes getCommunicationAdapterCommandType() {
        return CommandTypes.HM_GET_DEFAULT_IP;
    }
}
