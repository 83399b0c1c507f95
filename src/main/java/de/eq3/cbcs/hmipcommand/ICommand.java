/*
 * A command is known only by the CommandTypes value it reports.
 */
package de.eq3.cbcs.hmipcommand;

public interface ICommand {

    CommandTypes getCommunicationAdapterCommandType();
}
