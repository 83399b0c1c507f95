/*
 * A value object for a device or channel description, compared by content. The no-arg constructor
 * leaves every string empty, both arrays empty and version 0, so any field that is never set later
 * stays empty rather than null.
 */
package de.eq3.cbcs.legacy.bidcos.rpc.objects;

import java.util.Arrays;
import java.util.Objects;

/**
 * The description of a device or channel, as the interfaces and ReGa exchange it.
 */
public class DeviceDescription {

    private String address = "";
    private String type = "";
    private String parent = "";
    private String parentType = "";
    private String[] children = new String[0];
    private String[] paramsets = new String[0];
    private int version;

    /**
     * Needed by ReflectionFieldAccess.newInstance, which creates objects through the declared
     * no-arg constructor and then fills their fields.
     */
    public DeviceDescription() {
    }

    /**
     * Both arrays are stored as given, not copied, so later changes the caller makes to them show
     * in this object.
     */
    public DeviceDescription(String address, String type, String parent, String parentType,
            String[] children, String[] paramsets, int version) {
        this.address = address;
        this.type = type;
        this.parent = parent;
        this.parentType = parentType;
        this.children = children;
        this.paramsets = paramsets;
        this.version = version;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getParent() {
        return parent;
    }

    public String getParentType() {
        return parentType;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public String[] getChildren() {
        return children;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceDescription)) {
            return false;
        }
        DeviceDescription other = (DeviceDescription) o;
        // Arrays are compared by content with Arrays.equals, so two descriptions whose distinct
        // arrays hold equal elements are equal.
        return version == other.version && Objects.equals(address, other.address)
                && Objects.equals(type, other.type) && Objects.equals(parent, other.parent)
                && Objects.equals(parentType, other.parentType) && Arrays.equals(children, other.children)
                && Arrays.equals(paramsets, other.paramsets);
    }

    @Override
    public int hashCode() {
        // Hashes the arrays by content as well, which keeps hashCode consistent with equals.
        return Objects.hash(address, type, parent, parentType, Arrays.hashCode(children),
                Arrays.hashCode(paramsets), version);
    }
}
