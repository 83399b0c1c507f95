/*
 * Carries no data and only reports HM_ACESSPOINT_COPROCESSOR_GET_DUTY_CYCLE as its command type.
 */
package de.eq3.cbcs.hmipcommand;

public class AccessPointCoprocessorGetDutyCycleCommand implements ICommand {

    @Override
    public CommandTypes getCommunicationAdapterCommandType() {
        return CommandTypes.HM_ACESSPOINT_COPROCESSOR_GET_DUTY_CYCLE;
    }
}
