package de.eq3.cbcs.legacy.communication.rpc;

import java.util.HashMap;

/**
 * An XML-RPC struct read without a target class.
 */
public class RpcStruct extends HashMap<String, Object> {

    /**
     * A plain HashMap, so member order is not kept when the struct is written again.
     */
    private static final long serialVersionUID = 1L;
}
