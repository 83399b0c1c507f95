package de.eq3.cbcs.legacy.communication.rpc.internal.rpc;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;

import java.util.List;

/**
 * Maps struct members onto the fields of a class.
 */
public interface IFieldAccess {

    /**
     * Creates an empty object of the type, to be filled member by member. Failure throws
     * RpcException.
     */
    Object newInstance(Class<?> type) throws RpcException;

    /** The field behind a struct member; an unknown member throws. */
    RpcField getField(Class<?> type, String name) throws RpcException;

    /** All fields of the class, for writing an object as a struct. */
    List<RpcField> getFields(Class<?> type);
}
