/*
 * Serializes calls, results and faults into XML-RPC text through one recursive writeValue, which
 * picks a tag from the Java type of each value. Lists go out as arrays and maps as structs keyed
 * by String.valueOf of each key. Any other object is written as a struct of the fields
 * IFieldAccess reports for its class.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.format.xml;

import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.IFieldAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcField;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes XML-RPC documents in the form that {@link XmlRpcParser} reads; the caller encodes them as ISO-8859-1.
 */
public class XmlRpcWriter {

    /**
     * The declared encoding must match the bytes the caller produces, which RpcClient does with
     * ISO_8859_1.
     */
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";

    private final IFieldAccess access;

    public XmlRpcWriter(IFieldAccess access) {
        this.access = access;
    }

    /**
     * Each parameter becomes one param element, in array order; an empty array gives an empty
     * params element.
     */
    public String writeMethodCall(String methodName, Object[] params) {
        StringBuilder sb = new StringBuilder(HEADER).append("<methodCall><methodName>")
                .append(escape(methodName)).append("</methodName><params>");
        for (Object param : params) {
            sb.append("<param>");
            writeValue(sb, param);
            sb.append("</param>");
        }
        return sb.append("</params></methodCall>").toString();
    }

    public String writeMethodResponse(Object result) {
        StringBuilder sb = new StringBuilder(HEADER).append("<methodResponse><params><param>");
        writeValue(sb, result);
        return sb.append("</param></params></methodResponse>").toString();
    }

    public String writeFault(int faultCode, String faultString) {
        // A LinkedHashMap keeps faultCode ahead of faultString in the written struct.
        Map<String, Object> fault = new LinkedHashMap<>();
        fault.put("faultCode", faultCode);
        fault.put("faultString", faultString);
        StringBuilder sb = new StringBuilder(HEADER).append("<methodResponse><fault>");
        writeValue(sb, fault);
        return sb.append("</fault></methodResponse>").toString();
    }

    private void writeValue(StringBuilder sb, Object value) {
        if (value instanceof List) {
            // Converted to an array first, so lists end up in the array branch below.
            value = ((List<?>) value).toArray();
        }
        sb.append("<value>");
        // A null value, whether top-level, an array element or a struct member, is written as nil.
        if (value == null) {
            sb.append("<nil/>");
        } else if (value instanceof String) {
            sb.append("<string>").append(escape((String) value)).append("</string>");
        } else if (value instanceof Integer) {
            sb.append("<i4>").append(value).append("</i4>");
        } else if (value instanceof Boolean) {
            // Booleans go out as 1 or 0, not as true or false.
            sb.append("<boolean>").append((Boolean) value ? "1" : "0").append("</boolean>");
        } else if (value instanceof Double || value instanceof Float) {
            // Float shares the double tag and is printed by its toString, so 2.5f gives 2.5.
            sb.append("<double>").append(value).append("</double>");
        } else if (value instanceof Date) {
            // A fresh SimpleDateFormat per value, with pattern yyyyMMdd'T'HH:mm:ss in the JVM's
            // default time zone.
            sb.append("<dateTime.iso8601>").append(XmlRpcDateFormatProvider.getFormat().format((Date) value))
                    .append("</dateTime.iso8601>");
        } else if (value.getClass().isArray()) {
            sb.append("<array><data>");
            for (int i = 0; i < Array.getLength(value); i++) {
                writeValue(sb, Array.get(value, i));
            }
            sb.append("</data></array>");
        } else if (value instanceof Map) {
            sb.append("<struct>");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                writeMember(sb, String.valueOf(entry.getKey()), entry.getValue());
            }
            sb.append("</struct>");
        } else {
            // Any other object is written as a struct of its fields, in the order getFields
            // returns them.
            sb.append("<struct>");
            for (RpcField field : access.getFields(value.getClass())) {
                writeMember(sb, field.getName(), field.getValue(value));
            }
            sb.append("</struct>");
        }
        sb.append("</value>");
    }

    private void writeMember(StringBuilder sb, String name, Object value) {
        sb.append("<member><name>").append(escape(name)).append("</name>");
        writeValue(sb, value);
        sb.append("</member>");
    }

    private static String escape(String text) {
        // Replaces & first, so the & of the entities added next is not escaped again; for example
        // a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
