/*
 * Parses XML-RPC documents with a StAX pull reader into method calls, multicalls, responses or
 * single values, converting each value to the Java type that reflection expects at that position.
 * Each public entry point moves the shared reader past the wrapper elements and then hands every
 * <value> element to parseValue, which dispatches on the type tag and recurses through
 * parseStruct, parseObject and parseArray. Navigation uses fixed counts of nextTag calls, so the
 * element layout must match exactly. Each public method closes the reader on success, so one
 * instance parses exactly one document.
 */
package de.eq3.cbcs.legacy.communication.rpc.internal.format.xml;

import de.eq3.cbcs.legacy.communication.rpc.RpcException;
import de.eq3.cbcs.legacy.communication.rpc.RpcRemoteException;
import de.eq3.cbcs.legacy.communication.rpc.RpcStruct;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.IFieldAccess;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.IRpcHandler;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcField;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcRequest;
import de.eq3.cbcs.legacy.communication.rpc.internal.rpc.RpcResponse;
import de.eq3.cbcs.legacy.communication.rpc.util.IOHelper;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class XmlRpcParser {
    // XML-RPC type tag names, used as switch labels
    private static final String TYPE_INTEGER = "int";
    private static final String TYPE_INTEGER_4_BYTE = "i4";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_ARRAY = "array";
    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_DATE_TIME = "dateTime";
    private static final String TYPE_DATE_TIME_ISO8601 = "dateTime.iso8601";
    private static final String TYPE_DOUBLE = "double";
    private static final String TYPE_STRUCT = "struct";
    private static final String TYPE_NIL = "nil";
    private static final String TYPE_VALUE_NIL = "value";

    /**
     * Shared by all instances; every constructor call sets its properties again before creating a
     * reader.
     */
    private static final XMLInputFactory FACTORY = XMLInputFactory.newFactory();

    private static final String MULTICALL = "system.multicall";
    /**
     * Boolean text is compared with this exactly, so only "1" yields true; "true" or "0" both
     * yield false.
     */
    private static final String ONE = "1";

    /**
     * Used only by parseDate for dateTime and dateTime.iso8601 values.
     */
    private final SimpleDateFormat df = XmlRpcDateFormatProvider.getFormat();

    // Input
    private final XMLStreamReader reader;
    private final IFieldAccess access;

    /**
     * Constructor
     *
     * @param stream
     *            underlying {@link InputStream}
     * @param fieldAccess
     *            provider for field access
     * @throws XMLStreamException
     *             if stream access fails
     */
    public XmlRpcParser(InputStream stream, IFieldAccess fieldAccess) throws XMLStreamException {
        // Defaults to UTF-8 when the caller gives no encoding.
        this(stream, fieldAccess, "UTF-8");
    }

    /**
     * Constructor
     *
     * @param stream
     *            underlying {@link InputStream}
     * @param fieldAccess
     *            provider for field access
     * @param encoding
     *            character encoding of the stream
     * @throws XMLStreamException
     *             if stream access fails
     */
    public XmlRpcParser(InputStream stream, IFieldAccess fieldAccess,
                        String encoding) throws XMLStreamException {
        FACTORY.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, true);
        // Coalescing delivers adjacent text and CDATA as a single CHARACTERS event, which the
        // single getText calls after each type tag depend on to see the whole value.
        FACTORY.setProperty(XMLInputFactory.IS_COALESCING, true);
        // DTD support and external entities are turned off, so the parser does not load or expand
        // them.
        FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        FACTORY.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        this.reader = FACTORY.createXMLStreamReader(stream, encoding);
        this.access = fieldAccess;
    }

    /**
     * Parses Stream and creates {@link RpcRequest} object.
     *
     * @param handler
     *            handling methods
     * @return transformed {@link RpcRequest}
     * @throws XMLStreamException
     *             if stream is not parsable
     * @throws RpcException
     *             if access to the method fails
     */
    public RpcRequest parseMethodCall(IRpcHandler handler) throws XMLStreamException, RpcException {
        // The first nextTag moves from the document start to <methodCall>, and the second moves to
        // <methodName>.
        this.reader.nextTag();
        this.reader.nextTag();

        // Skips comments so that getText returns the method name text itself.
        while(this.reader.next() == XMLStreamConstants.COMMENT) {}
        final String methodName = this.reader.getText();

        // Matches case-insensitively and hands the rest of the stream to the multicall layout.
        if(methodName.equalsIgnoreCase(MULTICALL)) {
            return parseMultiCall(handler);
        }

        // Resolved before the parameters are read, because its declared parameter types drive the
        // conversion of each value.
        final Method method = handler.getMethod(methodName);
        this.reader.nextTag();

        // Lands either on <params> or, when the call has no params element, on </methodCall>. In
        // that case the request is built without arguments.
        this.reader.nextTag();
        if(this.reader.isEndElement()) {
            IOHelper.safeClose(this.reader);
            return new RpcRequest(method, methodName);
        }

        final Object[] params = parseParams(method);
        IOHelper.safeClose(this.reader);
        return new RpcRequest(method, methodName, params);
    }

    /**
     * Parses Stream and creates {@link RpcResponse}
     *
     * @param request
     *            belonging {@link RpcRequest}
     * @return transformed {@link RpcResponse}
     * @throws XMLStreamException
     *             if stream is not parsable
     * @throws RpcException
     *             if access to the method fails
     */
    public RpcResponse parseMethodResponse(RpcRequest request) throws XMLStreamException, RpcException {
        this.reader.nextTag();
        // Lands on either <fault> or <params>; the element name chooses the branch.
        this.reader.nextTag();

        final String type = this.reader.getLocalName();
        RpcResponse result;
        if(type.equals("fault")) {
            this.reader.nextTag(); // <value>
            // Map.class sends the fault struct through parseStruct, so the result is an RpcStruct.
            RpcStruct errorStruct = (RpcStruct)parseValue(Map.class);
            // Unboxing needs an int-typed faultCode member; if the member is missing, the null
            // unboxing throws NullPointerException.
            int faultCode = (Integer)errorStruct.get("faultCode");
            String faultString = (String)errorStruct.get("faultString");
            result = new RpcResponse(request, faultCode, new RpcRemoteException("Error requesting method "
                    + request.getMethodName() + ": " + faultString + " Code: " + faultCode, faultString, faultCode, errorStruct));
        } else {
            // Moves through <param> to <value> and then converts the value to the declared return
            // type of the request's method.
            this.reader.nextTag();
            this.reader.nextTag();
            result = new RpcResponse(request, parseValue(request.getMethod().getReturnType()));
        }
        IOHelper.safeClose(this.reader);
        return result;
    }

    /**
     * Parses Stream and creates Object with given class
     *
     * @param clazz
     *            expected class
     * @return transformed {@link Object}
     * @throws XMLStreamException
     *             if stream is not parsable
     * @throws RpcException
     *             if access to the method fails
     */
    public Object parseObjectOfClass(Class<?> clazz) throws XMLStreamException, RpcException {
        // Expects the first element of the document to be the <value> itself.
        this.reader.nextTag();
        final Object result = parseValue(clazz);
        IOHelper.safeClose(this.reader);
        return result;
    }

    private RpcRequest parseMultiCall(IRpcHandler handler) throws XMLStreamException, RpcException {
        List<RpcRequest> requests = new ArrayList<RpcRequest>();
        // From the method name text, these six steps pass </methodName>, <params>, <param>,
        // <value>, <array> and <data>. The following nextTag reaches either the first call's
        // <value> or </data> when the list is empty.
        readTags(6);
        this.reader.nextTag();
        while(this.reader.isStartElement()) {
            // Passes <struct>, <member> and <name>. The first member name text is read and then
            // ignored.
            readTags(3);
            int tag;
            while((tag = this.reader.next()) == XMLStreamConstants.COMMENT) {}
            readTags(2);

            // The method name must be plain text directly inside <value>, with no <string> tag
            // around it, because getText is called on the next non-comment event.
            while((tag = this.reader.next()) == XMLStreamConstants.COMMENT) {}
            final String name = this.reader.getText();
            final Method method = handler.getMethod(name);
            // Passes </value>, </member>, <member> and <name>. The second member name, which holds
            // the arguments, is likewise skipped.
            readTags(4);

            while((tag = this.reader.next()) == XMLStreamConstants.COMMENT) {}
            // Passes </name>, <value>, <array> and <data>. The nextTag after that reaches the
            // first argument's <value> or </data>.
            readTags(4);
            tag = this.reader.nextTag();

            // Parameter slots with no matching value stay null.
            final Object[] args = new Object[method.getParameterTypes().length];
            int i = 0;
            while(i < args.length && tag != XMLStreamConstants.END_ELEMENT) {
                args[i] = parseValue(method.getParameterTypes()[i]);
                tag = this.reader.nextTag();
                i++;
            }
            requests.add(new RpcRequest(method, name, args));
            // Passes </data>, </array>, </value>, </member>, </struct> and </value>. It then
            // reaches the next call's <value>, or </data>, which ends the loop.
            readTags(6);
        }

        // The combined request is addressed to the handler's own system.multicall method, with the
        // sub-requests as its arguments.
        final Method multiCallHandler = handler.getMethod(MULTICALL);

        IOHelper.safeClose(this.reader);
        final Object[] rpcRequests = requests.toArray(new RpcRequest[requests.size()]);
        return new RpcRequest(multiCallHandler, MULTICALL, rpcRequests);
    }

    /**
     * Each nextTag skips whitespace and comments and throws XMLStreamException if it meets text
     * that is not whitespace, so num must equal the exact number of tags to pass.
     */
    private void readTags(int num) throws XMLStreamException {
        for(int i = 0; i < num; i++) {
            this.reader.nextTag();
        }
    }

    /**
     * Read {@link Object} parameters from {@link #reader}
     *
     * @param method
     *            method whose parameter types are expected
     * @return read parameters
     * @throws XMLStreamException
     *             if stream is not parsable
     * @throws RpcException
     *             if access to the method fails
     */
    private Object[] parseParams(Method method) throws XMLStreamException, RpcException {
        Object[] result = new Object[method.getParameterTypes().length];
        // Reaches the first <param>, or </params> if it is empty. Each iteration then steps into
        // <value>, parses it, moves to </param> and reaches the next <param> or </params>.
        int tag = this.reader.nextTag();
        int i = 0;
        while(i < result.length && tag != XMLStreamConstants.END_ELEMENT) {
            this.reader.nextTag();
            result[i] = parseValue(method.getParameterTypes()[i]);
            this.reader.nextTag();
            tag = this.reader.nextTag();
            i++;
        }
        return result;
    }

    /**
     * Parse value (including mapping to objects) from stream
     *
     * @param type
     *            expected class
     * @return parsed {@link Object}
     * @throws XMLStreamException
     *             if stream is not readable
     * @throws RpcException
     *             if mapping fails
     */
    private Object parseValue(Class<?> type) throws XMLStreamException, RpcException {
        int tag;
        // Entered with the reader on <value>. On return the reader sits on the matching </value>,
        // which is the position the callers' tag counts assume.
        while((tag = this.reader.next()) == XMLStreamConstants.COMMENT) {}
        // Text directly inside <value> is an untyped value and is returned as a trimmed string.
        // Whitespace-only text, such as indentation before <int>, recurses to the following event.
        // For <value>  </value> that event is </value>, which yields null.
        if(tag == XMLStreamConstants.CHARACTERS) {
            String result = this.reader.getText().trim();
            if(result.isEmpty()) {
                return parseValue(type);
            }
            this.reader.nextTag();
            return result;
        }
        Object result;
        switch(this.reader.getLocalName()) {
            case TYPE_INTEGER:
            case TYPE_INTEGER_4_BYTE:
                while((tag = this.reader.next()) == XMLStreamConstants.COMMENT) {}
                // Throws NumberFormatException for non-numeric or padded text. The two readTags
                // steps pass </int> and </value>.
                result = Integer.parseInt(this.reader.getText());
                readTags(2);
                break;
            case TYPE_STRING:
                while((tag = this.reader.next()) == XMLStreamConstants.COMMENT) {}
                // An empty <string></string> produces END_ELEMENT straight away, so only one
                // nextTag is left to reach </value>.
                if(tag == XMLStreamConstants.END_ELEMENT) {
                    result = "";
                    readTags(1);
                } else {
                    result = this.reader.getText();
                    readTags(2);
                }
                break;
            case TYPE_BOOLEAN:
                while((tag = this.reader.next()) == XMLStreamConstants.COMMENT) {}
                result = ONE.equals(this.reader.getText());
                readTags(2);
                break;
            case TYPE_DATE_TIME:
            case TYPE_DATE_TIME_ISO8601:
                while((tag = this.reader.next()) == XMLStreamConstants.COMMENT) {}
                result = parseDate(this.reader.getText());
                readTags(2);
                break;
            case TYPE_STRUCT:
                // A concrete expected type is populated as a bean through parseObject. A null
                // type, void, any Map type or Object gives an RpcStruct instead.
                if(type != null && type != void.class && !Map.class.isAssignableFrom(type)
                        && !Object.class.equals(type)) {
                    result = parseObject(type);
                } else {
                    result = parseStruct(type);
                }
                // Both struct parsers stop on </struct>; this moves to </value>.
                this.reader.nextTag();
                break;
            case TYPE_ARRAY:
                result = parseArray(type);
                this.reader.nextTag();
                break;
            // For <nil/> the first nextTag reaches </nil> and readTags reaches </value>.
            case TYPE_NIL:
                result = null;
                this.reader.nextTag();
                readTags(1);
                break;
            // Matches the </value> of an empty <value></value>, because getLocalName reports the
            // end element's name. The reader is already in place, so nothing is consumed.
            case TYPE_VALUE_NIL:
                result = null;
                break;
            case TYPE_DOUBLE:
                while((tag = this.reader.next()) == XMLStreamConstants.COMMENT) {}
                // The expected type picks the width: float and Float give a Float, and every other
                // type gives a Double.
                if(type.equals(Float.class) || type.equals(float.class)) {
                    result = Float.parseFloat(this.reader.getText());
                } else {
                    result = Double.parseDouble(this.reader.getText());
                }
                readTags(2);
                break;
            default:
                throw new XMLStreamException("Unknown type: " + this.reader.getLocalName());
        }
        return result;
    }

    private Object parseDate(String text) throws XMLStreamException {
        try {
            return this.df.parse(text);
        } catch(ParseException e) {
            // Wraps date errors so that callers only handle XMLStreamException.
            throw new XMLStreamException(e);
        }
    }

    private Object parseObject(Class<?> type) throws XMLStreamException, RpcException {
        // Each member is matched to a field by its name through the access provider. The member's
        // value is converted to that field's declared type and then set on the new instance.
        final Object result = this.access.newInstance(type);
        // Reaches <member> or </struct>. Each iteration passes <name>, reads the name text, then
        // moves through </name> to <value>, and after parsing to </member>.
        int tag = this.reader.nextTag();
        while(tag != XMLStreamConstants.END_ELEMENT) {
            this.reader.nextTag();

            while((tag = this.reader.next()) == XMLStreamConstants.COMMENT) {}
            final String name = this.reader.getText();
            final RpcField field = this.access.getField(type, name);
            this.reader.nextTag();

            this.reader.nextTag();
            final Object value = parseValue(field.getField().getType());
            field.setValue(result, value);
            this.reader.nextTag();
            tag = this.reader.nextTag();
        }
        return result;
    }

    private Object parseStruct(Class<?> expectedType) throws XMLStreamException, RpcException {
        RpcStruct result = new RpcStruct();
        int tag = this.reader.nextTag();
        while(tag != XMLStreamConstants.END_ELEMENT) {
            this.reader.nextTag();

            while((tag = this.reader.next()) == XMLStreamConstants.COMMENT) {}
            String name = this.reader.getText();
            this.reader.nextTag();

            // A member without a <value> element leaves the reader on </member> and stores null
            // under the name.
            this.reader.nextTag();
            String valueTag = this.reader.getLocalName();
            Object value = null;
            if(valueTag.equals("value")) {
                // Nested values are parsed as Object, so nested structs become RpcStruct and
                // nested arrays become ArrayList.
                value = parseValue(Object.class);
                this.reader.nextTag();
            }
            tag = this.reader.nextTag();
            result.put(name, value);
        }
        return result;
    }

    private Object parseArray(Class<?> expectedType) throws XMLStreamException, RpcException {
        ArrayList<Object> result = new ArrayList<Object>();
        int tag = this.reader.nextTag();
        // An <array/> with no <data> child returns an empty ArrayList directly.
        if(tag == XMLStreamConstants.END_ELEMENT) {
            return result;
        }
        // Get first value
        tag = this.reader.nextTag();
        while(tag != XMLStreamConstants.END_ELEMENT) {
            // Elements get the component type when an array is expected and Object otherwise. For
            // example, with int[] each <int> gives an Integer, which Array.set then unwraps into
            // the int slot.
            result.add(parseValue(expectedType.isArray() ? expectedType.getComponentType() : Object.class));
            tag = this.reader.nextTag();
        }
        // Moves from </data> to </array>; parseValue then advances to </value>.
        this.reader.nextTag();

        if(expectedType.isArray()) {
            Object array = Array.newInstance(expectedType.getComponentType(), result.size());
            for(int i = 0; i < result.size(); i++) {
                Array.set(array, i, result.get(i));
            }
            return array;
        } else {
            return result;
        }
    }
}
