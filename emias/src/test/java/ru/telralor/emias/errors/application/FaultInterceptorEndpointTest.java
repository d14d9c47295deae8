/*
 * Publishes the Orders service on a local CXF endpoint and calls it through a CXF client proxy,
 * then checks the SOAP fault detail that the client receives. FaultInterceptor and
 * LogRequestOutInterceptor sit on the endpoint's fault-out chain. placeOrder picks its exception
 * from the argument: a wrapped business exception, an UnauthorizedException, or any other
 * exception. detailOf turns the detail into text for each test to search. The server and client
 * are static, built once before all tests and destroyed after them.
 */
package ru.telralor.emias.errors.application;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telralor.emias.errors.domain.TestReasons.ORDER_CLOSED;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.jws.WebService;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.cxf.binding.soap.saaj.SAAJInInterceptor;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.telralor.emias.errors.domain.BusinessException;
import ru.telralor.emias.errors.domain.ErrorMessageParameter;
import ru.telralor.emias.errors.domain.UnauthorizedException;
import ru.telralor.emias.usercontext.UserContextBuilder;

class FaultInterceptorEndpointTest {

    @WebService
    public interface Orders {
        String placeOrder(String what);
    }

    @WebService(endpointInterface = "ru.telralor.emias.errors.application.FaultInterceptorEndpointTest$Orders", serviceName = "Orders")
    public static class OrdersImpl implements Orders {
        @Override
        public String placeOrder(String what) {
            if ("business".equals(what)) {
                // The BusinessException is only the cause of a RuntimeException. The test below
                // still expects a BusinessFault with ORDER_CLOSED, formatted with order=7.
                throw new RuntimeException(new BusinessException(ORDER_CLOSED, new ErrorMessageParameter("order", "7")));
            }
            if ("unauthorized".equals(what)) {
                // Right 7 is expected to come back as userRightId 7 inside requiredRights.
                throw new UnauthorizedException(List.of(7L));
            }
            // Any other argument ends here. For "other", the text "bad order other" later appears
            // as the faultstring and in the log.
            throw new IllegalArgumentException("bad order " + what);
        }
    }

    static Server server;
    static Orders client;

    @BeforeAll
    static void publish() throws Exception {
        int port;
        // Port 0 asks the system for a free port. The socket is closed at once so that CXF can
        // bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String address = "http://127.0.0.1:" + port + "/orders";
        // The user context (system registry, user alice, right 1) and the version 1.2.3 come from
        // suppliers. The version shows up as <version> in the unexpected fault.
        FaultMapper mapper = new FaultMapper(() -> new UserContextBuilder("registry", "alice", List.of(1L)).build(), () -> "1.2.3");
        JaxWsServerFactoryBean factory = new JaxWsServerFactoryBean();
        factory.setServiceClass(OrdersImpl.class);
        factory.setServiceBean(new OrdersImpl());
        factory.setAddress(address);
        // Converts each incoming request into a SAAJ SOAP message.
        factory.getInInterceptors().add(new SAAJInInterceptor());
        // Both interceptors go on the fault-out chain, so only failing calls are mapped and
        // logged.
        factory.getOutFaultInterceptors().add(new FaultInterceptor(mapper));
        factory.getOutFaultInterceptors().add(new LogRequestOutInterceptor());
        server = factory.create();

        JaxWsProxyFactoryBean clientFactory = new JaxWsProxyFactoryBean();
        clientFactory.setServiceClass(Orders.class);
        clientFactory.setAddress(address);
        // The proxy turns calls into SOAP requests, and a SOAP fault reply surfaces as
        // SOAPFaultException.
        client = (Orders) clientFactory.create();
    }

    @AfterAll
    static void stop() {
        server.destroy();
    }

    static String detailOf(String what) throws Exception {
        // assertThrows both checks that the call fails and returns the exception. An identity
        // Transformer then serialises the detail DOM to a string.
        SOAPFaultException fault = assertThrows(SOAPFaultException.class, () -> client.placeOrder(what));
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(fault.getFault().getDetail()), new StreamResult(out));
        return out.toString();
    }

    @Test
    void wrappedBusinessExceptionArrivesAsBusinessFaultDetail() throws Exception {
        String detail = detailOf("business");
        // hasErrors is true because ORDER_CLOSED yields an ERROR-type message.
        assertTrue(detail.contains("type=\"BUSINESS\" xsi:type=\"BusinessFault\"><hasErrors>true</hasErrors>"), detail);
        assertTrue(detail.contains("<code>ORDER_CLOSED</code><message>Order 7 is closed</message>"), detail);
    }

    @Test
    void unauthorizedExceptionArrivesAsSecurityFaultDetailWithUserContext() throws Exception {
        String detail = detailOf("unauthorized");
        // The ns2 prefix is there because user-context elements are qualified in their own
        // namespace, while the fault's own elements carry no prefix.
        assertTrue(detail.contains("type=\"SECURITY\" xsi:type=\"SecurityFault\"><userContext><ns2:systemName>registry"), detail);
        assertTrue(detail.contains("<unauthorizedRequestSecurityException type=\"UNAUTHORIZED_REQUEST_EXCEPTION\">"
                + "<requiredRights><userRightId>7</userRightId></requiredRights>"), detail);
    }

    @Test
    void otherExceptionArrivesAsUnexpectedFaultAndIsLoggedWithRequestAndFault() throws Exception {
        // The handler may be called on another thread while this thread polls the list, so a
        // concurrent list is used.
        List<String> logged = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        // The handler listens on the java.util.logging logger named after
        // LogRequestOutInterceptor. The finally block removes it, so it does not outlive this
        // test.
        Logger.getLogger(LogRequestOutInterceptor.class.getName()).addHandler(handler);
        try {
            String detail = detailOf("other");
            assertTrue(detail.contains("type=\"UNEXPECTED\" xsi:type=\"UnexpectedFault\"><version>1.2.3</version>"
                    + "<stackTrace><stackTraceRecord><declaringClass>" + OrdersImpl.class.getName()), detail);

            // the log is written when the fault's stream closes, which may come after the client has it
            long deadline = System.currentTimeMillis() + 5000;
            // Polls every 20 ms until the entry appears or 5 s have passed.
            while (logged.stream().noneMatch(l -> l.contains("Fault: org.apache.cxf.interceptor.Fault: bad order other"))
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            // If the entry never appeared, orElseThrow fails the test.
            String log = logged.stream().filter(l -> l.contains("Fault: org.apache.cxf.interceptor.Fault: bad order other"))
                    .findFirst().orElseThrow();
            // The logged request must hold the call's argument, as <arg0>other</arg0>.
            assertTrue(log.contains("Request message:\n<soap:Envelope") && log.contains("<arg0>other</arg0>"), log);
            assertTrue(log.contains("Fault message:\n<soap:Envelope") && log.contains("<faultstring>bad order other</faultstring>")
                    && log.contains("xsi:type=\"UnexpectedFault\""), log);
        } finally {
            Logger.getLogger(LogRequestOutInterceptor.class.getName()).removeHandler(handler);
        }
    }
}
