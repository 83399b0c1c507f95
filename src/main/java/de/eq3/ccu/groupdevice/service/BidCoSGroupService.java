/*
 * Turns a group configuration into a group device: it looks up the definition for the group's
 * type, narrows the members to those the interfaces know, and hands both to the device handler. A
 * group of an unknown type is logged and gets no device, which BidCosDeviceEventHandler depends on
 * when it checks for the group's channel.
 */
package de.eq3.ccu.groupdevice.service;

import de.eq3.lib.groupadministration.GroupConfiguration;
import de.eq3.lib.groupadministration.IGroupService;
import de.eq3.lib.util.Eq3Logger;

/**
 * Creates the group device of a group over BidCos channels.
 */
public class BidCoSGroupService implements IGroupService {

    private static final Eq3Logger log = new Eq3Logger(BidCoSGroupService.class);

    private final BidCosGroupDefinitionProvider definitionProvider;
    private final BidCosGroupMemberProvider memberProvider;
    private final GroupDeviceHandler groupDeviceHandler;

    public BidCoSGroupService(BidCosGroupDefinitionProvider definitionProvider,
            BidCosGroupMemberProvider memberProvider, GroupDeviceHandler groupDeviceHandler) {
        this.definitionProvider = definitionProvider;
        this.memberProvider = memberProvider;
        this.groupDeviceHandler = groupDeviceHandler;
    }

    @Override
    public void createGroup(GroupConfiguration group) {
        final BidCosGroupDefinition definition = definitionProvider.getDefinition(group.getType());
        if (definition == null) {
            log.info("Group {}: unknown type {} skipped", group.getId(), group.getType());
            return;
        }
        // The member list is filtered first and may be empty; the device is created anyway.
        groupDeviceHandler.createGroupDevice(group.getId(), definition, memberProvider.getMembers(group));
    }
}
