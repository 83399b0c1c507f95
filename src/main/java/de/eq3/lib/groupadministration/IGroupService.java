package de.eq3.lib.groupadministration;

/**
 * Creates the groups of one kind of device.
 */
public interface IGroupService {

    /**
     * Called once for each stored group during GroupAdministrationService.init.
     */
    void createGroup(GroupConfiguration group);
}
