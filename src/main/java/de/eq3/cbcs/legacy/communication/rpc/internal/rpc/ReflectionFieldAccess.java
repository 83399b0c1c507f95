/*
 * Maps XML-RPC member names onto a class's own declared fields by turning each camelCase field
 * name into upper snake case. It creates instances through the no-arg constructor, even a private
 * one.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps struct members onto declared fields: member {@code PARENT_TYPE} is field {@code parentType}.
 */
public class ReflectionFieldAccess implements IFieldAccess {

    @Override
    public Object newInstance(Class<?> type) throws RpcException {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            // setAccessible lets a private or package-private constructor be used as well.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RpcException("Cannot create " + type.getName(), e);
        }
    }

    @Override
    public RpcField getField(Class<?> type, String name) throws RpcException {
        // The field list is built anew on every lookup and searched in order.
        for (RpcField field : getFields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new RpcException("Unknown member " + name + " of " + type.getName());
    }

    @Override
    public List<RpcField> getFields(Class<?> type) {
        List<RpcField> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            // Static and transient fields are skipped; inherited fields never appear, since only
            // the class's declared fields are read.
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                // An underscore goes before each capital that follows a lowercase letter or digit,
                // then the whole name is upper-cased: parentType becomes PARENT_TYPE, version
                // becomes VERSION.
                String name = field.getName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
                fields.add(new RpcField(name, field));
            }
        }
        return fields;
    }
}
