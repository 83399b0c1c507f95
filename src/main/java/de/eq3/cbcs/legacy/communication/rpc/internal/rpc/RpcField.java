/*
 * Pairs a member name with a reflective Field and wraps read and write failures in RpcException.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;

import java.lang.reflect.Field;

/**
 * A struct member and the field behind it.
 */
public class RpcField {

    private final String name;
    private final Field field;

    public RpcField(String name, Field field) {
        this.name = name;
        this.field = field;
        // Made accessible once here, so getValue and setValue also work on private fields.
        field.setAccessible(true);
    }

    public String getName() {
        return name;
    }

    public Field getField() {
        return field;
    }

    public Object getValue(Object target) throws RpcException {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new RpcException("Cannot read " + name, e);
        }
    }

    public void setValue(Object target, Object value) throws RpcException {
        try {
            // Field.set unboxes for primitive fields; a value of the wrong type raises
            // IllegalArgumentException, which is reported as RpcException.
            field.set(target, value);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            throw new RpcException("Cannot set " + name, e);
        }
    }
}
