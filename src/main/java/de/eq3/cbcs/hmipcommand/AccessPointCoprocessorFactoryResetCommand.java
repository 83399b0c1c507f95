/*
 * Carries no data and only reports HM_ACESSPOINT_COPROCESSOR_FACTORY_RESET as its command type.
 */
package de.eq3.cbcs.hmipcommand;

public class AccessPointCoprocessorFactoryResetCommand implements ICommand {

    @Override
    public CommandTypes getCommunicationAdapterCommandType() {
        return CommandTypes.HM_ACESSPOINT_COPROCESSOR_FACTORY_RESET;
    }
}
