/*
 * Maps exceptions with FaultMapper, marshals each result as a fault element using
 * FaultInterceptor's JAXB context, and checks the XML text. The mapper's user-context supplier
 * reads the static rights list on every call, so changing the list changes the next fault. The
 * tests cover business exceptions with nested messages and parameters, a bare message, other
 * security exceptions with the user context, and unexpected exceptions whose stack trace is cut to
 * a set number of records.
 */
package ru.telralor.emias.errors.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telralor.emias.errors.domain.TestReasons.CHECKED_BY;
import static ru.telralor.emias.errors.domain.TestReasons.ITEM_MISSING;
import static ru.telralor.emias.errors.domain.TestReasons.ORDER_CLOSED;

import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.telralor.emias.errors.domain.BusinessException;
import ru.telralor.emias.errors.domain.ErrorMessage;
import ru.telralor.emias.errors.domain.ErrorMessageParameter;
import ru.telralor.emias.errors.domain.Messages;
import ru.telralor.emias.errors.domain.OtherSecurityException;
import ru.telralor.emias.system.v1.faults.BaseFault;
import ru.telralor.emias.system.v1.faults.ObjectFactory;
import ru.telralor.emias.usercontext.UserContextBuilder;

class FaultMapperTest {

    /**
     * Not final: one test reassigns it, and the supplier picks up the new list on its next call.
     */
    static List<Long> rights = List.of(3L, 5L);

    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh mapper. The record
     * count set at the end of the last test therefore stays inside that test.
     */
    FaultMapper mapper = new FaultMapper(
            () -> new UserContextBuilder("registry", "alice", rights).withUserRoleId(9).withHostName("ws-1").build(),
            () -> "2.0.1");

    static String xml(BaseFault fault) throws Exception {
        StringWriter out = new StringWriter();
        // createFault declares BaseFault, so the output names the subclass in xsi:type, which the
        // tests assert on.
        FaultInterceptor.getJAXBContext().createMarshaller().marshal(new ObjectFactory().createFault(fault), out);
        return out.toString();
    }

    static int count(String text, String part) {
        // Counts occurrences of part. The limit -1 keeps trailing empty pieces, so "a<x>b<x>"
        // splits into a, b and an empty string, giving 3 pieces and a count of 2. part is read as
        // a regular expression.
        return text.split(part, -1).length - 1;
    }

    @Test
    void businessExceptionBecomesBusinessFaultWithNestedMessagesAndParameters() throws Exception {
        // add returns the Messages, and the children end up nested inside the parent message's own
        // messages element.
        Messages children = new Messages().add(ITEM_MISSING, new ErrorMessageParameter("item", "42"));
        String xml = xml(mapper.map(new BusinessException(ORDER_CLOSED, children, new ErrorMessageParameter("order", "7"))));

        assertTrue(xml.contains("xsi:type=\"BusinessFault\" type=\"BUSINESS\""), xml);
        assertTrue(xml.contains("<hasErrors>true</hasErrors>"), xml);
        assertTrue(xml.contains("<messages><message type=\"ERROR\"><code>ORDER_CLOSED</code><message>Order 7 is closed</message>"
                + "<parameters><parameter><key>order</key><value>7</value></parameter></parameters>"
                + "<messages><message type=\"ERROR\"><code>ITEM_MISSING</code><message>Item 42 is missing</message>"
                + "<parameters><parameter><key>item</key><value>42</value></parameter></parameters></message></messages>"), xml);
    }

    @Test
    void messageWithoutParametersOrChildrenLeavesThoseElementsOut() throws Exception {
        Messages messages = new Messages();
        // An empty parameter list is passed, and CHECKED_BY maps to an INFO message. With no ERROR
        // message, hasErrors is false.
        messages.addMessage(new ErrorMessage(CHECKED_BY, List.of()));
        String xml = xml(mapper.map(new BusinessException(messages)));

        assertTrue(xml.contains("<hasErrors>false</hasErrors>"), xml);
        assertTrue(xml.contains("<message type=\"INFO\"><code>CHECKED_BY</code>"), xml);
        assertFalse(xml.contains("<parameters>"), xml);
        // Exactly one messages element means the message without children gets no empty nested
        // element.
        assertEquals(1, count(xml, "<messages>"), xml);
    }

    @Test
    void otherSecurityExceptionCarriesFirstMessageAndUserContext() throws Exception {
        // Only the first of the two messages is expected in the fault.
        String xml = xml(mapper.map(new OtherSecurityException(List.of(
                new ErrorMessage(CHECKED_BY, new ErrorMessageParameter("user", "bob")), new ErrorMessage(ORDER_CLOSED)))));

        assertTrue(xml.contains("xsi:type=\"SecurityFault\" type=\"SECURITY\""), xml);
        assertTrue(xml.contains("<otherSecurityException type=\"OTHER_SECURITY_EXCEPTION\"><message>"
                + "<code>CHECKED_BY</code><message>Checked by the registry</message></message></otherSecurityException>"), xml);
        // The expected text runs straight from userRoleId to userRights and ends at hostName, so
        // the unset isUserRoleSystemWide and hostIp must be absent. jobExecutionId is never set
        // and prints as the long default 0.
        assertTrue(xml.contains("<ns2:systemName>registry</ns2:systemName><ns2:userName>alice</ns2:userName>"
                + "<ns2:userRoleId>9</ns2:userRoleId><ns2:userRights><ns2:userRightId>3</ns2:userRightId>"
                + "<ns2:userRightId>5</ns2:userRightId></ns2:userRights><ns2:jobExecutionId>0</ns2:jobExecutionId>"
                + "<ns2:hostName>ws-1</ns2:hostName>"), xml);

        // With an empty rights list, no userRights element is written. With an empty message list,
        // no message element is written.
        rights = List.of();
        xml = xml(mapper.map(new OtherSecurityException(List.of())));
        assertFalse(xml.contains("userRights"), "no rights, no element: " + xml);
        assertFalse(xml.contains("<message>"), xml);
    }

    @Test
    void anyOtherExceptionBecomesUnexpectedFaultWithLimitedStackTrace() throws Exception {
        IllegalStateException failure = new IllegalStateException("boom");
        String xml = xml(mapper.map(failure));
        assertTrue(xml.contains("xsi:type=\"UnexpectedFault\" type=\"UNEXPECTED\""), xml);
        assertTrue(xml.contains("<version>2.0.1</version>"), xml);
        // Guards that the trace is deeper than 10, so the default cut to 10 records is really
        // tested.
        assertTrue(failure.getStackTrace().length > 10);
        assertEquals(10, count(xml, "<stackTraceRecord>"));
        assertTrue(xml.contains("<stackTraceRecord><declaringClass>" + getClass().getName()
                + "</declaringClass><methodName>anyOtherExceptionBecomesUnexpectedFaultWithLimitedStackTrace</methodName>"
                + "<fileName>FaultMapperTest.java</fileName><lineNumber>"), xml);

        // The new count applies to later map calls on this mapper: re-mapping the same failure
        // yields 3 records.
        mapper.setStackTraceRecordsCount(3);
        assertEquals(3, count(xml(mapper.map(failure)), "<stackTraceRecord>"));
    }
}
