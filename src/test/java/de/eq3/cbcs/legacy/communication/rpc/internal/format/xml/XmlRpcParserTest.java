/*
 * Round-trip tests for XML-RPC parsing. XmlRpcWriter produces the XML, and XmlRpcParser reads it
 * back against an RpcHandler built over Target's @RpcMethod methods, sharing one
 * ReflectionFieldAccess. The tests cover typed parameters reaching a method, system.multicall with
 * bare method names, results parsed as the method's return type, faults turned into
 * RpcRemoteException, and RpcException for an unknown struct member or method.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.format.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.eq3.cbcs.legacy.bidcos.rpc.objects.DeviceDescription;
import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcMethod;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.ReflectionFieldAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;

import org.junit.jupiter.api.Test;

class XmlRpcParserTest {

    /**
     * Used both as a struct parameter and as describe's result. The assertions compare it by
     * equals.
     */
    private static final DeviceDescription DEVICE = new DeviceDescription("SW0000001", "SWITCH-ACTUATOR", "", "",
            new String[] {"SW0000001:1"}, new String[] {"MASTER"}, 2);

    private final ReflectionFieldAccess access = new ReflectionFieldAccess();
    private final XmlRpcWriter writer = new XmlRpcWriter(access);
    /**
     * The handler exposes Target's annotated methods under their RPC names, such as "put", "half"
     * and "describe".
     */
    private final RpcHandler handler = new RpcHandler(new Target());

    public static class Target {
        @RpcMethod("put")
        public List<Object> put(String s, int i, double d, boolean b, DeviceDescription dd, String n, String c, int last) {
            return Arrays.asList(s, i, d, b, dd, n, c, last);
        }

        @RpcMethod("half")
        public int half(int value) {
            // Odd inputs throw. The multicall test relies on this to produce a fault entry.
            if (value % 2 != 0) {
                throw new IllegalArgumentException("odd");
            }
            return value / 2;
        }

        @RpcMethod("describe")
        public DeviceDescription describe() {
            return DEVICE;
        }
    }

    private XmlRpcParser parser(String xml) throws XMLStreamException {
        // The XML is encoded as ISO-8859-1, and the parser is given the same charset.
        return new XmlRpcParser(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)), access, "ISO-8859-1");
    }

    private RpcResponse response(String xml) throws XMLStreamException {
        // The request for describe tells the parser that the expected result type is
        // DeviceDescription.
        return parser(xml).parseMethodResponse(new RpcRequest(handler.getMethod("describe"), "describe"));
    }

    /**
     * Builds one multicall entry whose methodName value is bare text without a string tag, plus a
     * params array holding a single i4.
     */
    private static String call(String name, int param) {
        return "<value><struct><member><name>methodName</name><value>" + name + "</value></member><member><name>params"
                + "</name><value><array><data><value><i4>" + param + "</i4></value></data></array></value></member></struct></value>";
    }

    @Test
    void methodCallParamsReachTheTarget() throws Exception {
        // Covers XML escaping ("&<b>"), int, double, boolean, a struct, a null in the middle and
        // further values after the null.
        Object[] params = {"a&<b>", 4, 1.5, true, DEVICE, null, "C", 7};
        RpcRequest request = parser(writer.writeMethodCall("put", params)).parseMethodCall(handler);
        // put echoes the arguments back as a List, so every parameter must arrive unchanged.
        assertEquals(Arrays.asList(params), handler.invoke(request));
    }

    @Test
    void multicallWithUntypedMethodNames() throws Exception {
        String xml = "<methodCall><methodName>system.multicall</methodName><params><param><value><array><data>"
                + call("half", 4) + call("half", 3) + "</data></array></value></param></params></methodCall>";
        // Each multicall result comes back as its own element of the result array.
        Object[] results = (Object[]) handler.invoke(parser(xml).parseMethodCall(handler));
        // A successful call is wrapped in a one-element array: half(4) gives [2].
        assertArrayEquals(new Object[] {2}, (Object[]) results[0]);
        // A failed call becomes a fault struct with faultCode -1 and the exception message:
        // half(3) gives "odd".
        assertEquals(Map.of("faultCode", -1, "faultString", "odd"), results[1]);
    }

    @Test
    void responseIsReadAsReturnTypeAndFaultAsRemoteException() throws Exception {
        assertEquals(DEVICE, response(writer.writeMethodResponse(DEVICE)).getResult());
        List<Object> untyped = Arrays.asList(1.5, Arrays.asList(2));
        // put's return type is a List rather than a struct type, so the values are parsed untyped:
        // 1.5 as a double and [2] as a nested list.
        assertEquals(untyped, parser(writer.writeMethodResponse(untyped))
                .parseMethodResponse(new RpcRequest(handler.getMethod("put"), "put")).getResult());
        // A fault response turns into an exception that carries the fault code and fault string.
        RpcRemoteException fault = response(writer.writeFault(-2, "Unknown")).getException();
        assertEquals(-2, fault.getFaultCode());
        assertEquals("Unknown", fault.getFaultString());
    }

    @Test
    void unknownMemberOrMethodIsRpcException() {
        String xml = writer.writeMethodResponse(Map.of("COLOR", "red"));
        // COLOR is not a field of DeviceDescription, so parsing fails, and the error message names
        // the member.
        assertTrue(assertThrows(RpcException.class, () -> response(xml)).getMessage().contains("COLOR"));
        // A call to a method the handler does not have is rejected at parse time.
        assertThrows(RpcException.class, () -> parser(writer.writeMethodCall("nope", new Object[0])).parseMethodCall(handler));
    }
}
