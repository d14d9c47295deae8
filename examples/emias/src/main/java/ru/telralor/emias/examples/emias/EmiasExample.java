/*
 * Runs a CXF JAX-WS service and a proxy client in one JVM to show the fault detail a client
 * receives. The service throws an UnauthorizedException for an empty referral and otherwise an
 * IllegalStateException whose cause is a BusinessException that carries a nested Messages entry.
 * The server's out-fault chain holds FaultInterceptor, built on a FaultMapper with a user-context
 * supplier and a version supplier. main calls book once per case, catches the SOAPFaultException,
 * prints its message and its detail as indented XML, then destroys the server and shuts the
 * default bus down.
 */
package ru.telralor.emias.examples.emias;

import java.io.StringWriter;
import java.net.ServerSocket;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jws.WebService;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.cxf.BusFactory;
import org.apache.cxf.binding.soap.saaj.SAAJInInterceptor;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;

import ru.telralor.emias.errors.application.FaultInterceptor;
import ru.telralor.emias.errors.application.FaultMapper;
import ru.telralor.emias.errors.application.LogRequestOutInterceptor;
import ru.telralor.emias.errors.domain.BusinessException;
import ru.telralor.emias.errors.domain.ErrorMessageParameter;
import ru.telralor.emias.errors.domain.ErrorMessageType;
import ru.telralor.emias.errors.domain.ErrorReason;
import ru.telralor.emias.errors.domain.Messages;
import ru.telralor.emias.errors.domain.UnauthorizedException;
import ru.telralor.emias.usercontext.UserContextBuilder;

/**
 * Publishes a small SOAP service on loopback with FaultInterceptor and LogRequestOutInterceptor,
 * calls it so that it fails, and prints the fault detail that reaches the client.
 */
public class EmiasExample {

    /**
     * Each constant's code is its own name and each is reported as an ERROR; every description
     * holds one %s.
     */
    enum Reasons implements ErrorReason {
        REFERRAL_EXPIRED("Referral %s has expired"),
        SLOT_TAKEN("Slot %s is already taken");

        private final String description;

        Reasons(String description) {
            this.description = description;
        }

        public String getDescription() { return description; }

        public String getCode() { return name(); }

        public ErrorMessageType getMessageType() { return ErrorMessageType.ERROR; }
    }

    @WebService
    public interface Appointments {
        String book(String referral);
    }

    /**
     * The binary name with $ is needed because the endpoint interface is nested in EmiasExample.
     */
    @WebService(endpointInterface = "ru.telralor.emias.examples.emias.EmiasExample$Appointments", serviceName = "Appointments")
    public static class AppointmentsImpl implements Appointments {
        @Override
        public String book(String referral) {
            // An empty referral takes the unauthorized path with two ids; any other referral gets
            // the business error.
            if (referral.isEmpty()) {
                throw new UnauthorizedException(List.of(101L, 102L));
            }
            // Messages carries a second reason, SLOT_TAKEN with its slot parameter, alongside
            // REFERRAL_EXPIRED.
            Messages slot = new Messages().add(Reasons.SLOT_TAKEN, new ErrorMessageParameter("slot", "09:30"));
            // the operation declares no checked exception, so the business error travels as a cause
            throw new IllegalStateException(new BusinessException(Reasons.REFERRAL_EXPIRED, slot,
                    new ErrorMessageParameter("referral", referral)));
        }
    }

    // kept here so the level set in main stays: CXF's own log of each fault repeats the stack trace
    private static final Logger CXF_LOG = Logger.getLogger("org.apache.cxf");

    public static void main(String[] args) throws Exception {
        CXF_LOG.setLevel(Level.SEVERE);
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed at once so the service can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String address = "http://127.0.0.1:" + port + "/appointments";

        // The first supplier builds the user context, the second returns the version string.
        FaultMapper mapper = new FaultMapper(
                () -> new UserContextBuilder("registry", "dr.smith", List.of(100L)).withUserRoleId(12).withHostName("ws-7").build(),
                () -> "1.0-SNAPSHOT");
        JaxWsServerFactoryBean serverFactory = new JaxWsServerFactoryBean();
        serverFactory.setServiceClass(AppointmentsImpl.class);
        serverFactory.setServiceBean(new AppointmentsImpl());
        serverFactory.setAddress(address);
        serverFactory.getInInterceptors().add(new SAAJInInterceptor());
        // Both interceptors sit on the out-fault chain, so they act on faults and not on normal
        // replies.
        serverFactory.getOutFaultInterceptors().add(new FaultInterceptor(mapper));
        serverFactory.getOutFaultInterceptors().add(new LogRequestOutInterceptor());
        Server server = serverFactory.create();

        JaxWsProxyFactoryBean clientFactory = new JaxWsProxyFactoryBean();
        clientFactory.setServiceClass(Appointments.class);
        clientFactory.setAddress(address);
        Appointments client = (Appointments) clientFactory.create();
        try {
            // A non-empty referral first and then the empty one, so both kinds of fault print.
            for (String referral : List.of("R-2024-17", "")) {
                try {
                    client.book(referral);
                } catch (SOAPFaultException e) {
                    System.out.println("book(\"" + referral + "\") failed: " + e.getMessage());
                    System.out.println(toXml(e.getFault().getDetail()));
                    System.out.println();
                }
            }
        } finally {
            // Runs even when a call throws something other than a SOAPFaultException, so the
            // endpoint and the bus are released.
            server.destroy();
            BusFactory.getDefaultBus().shutdown(true);
        }
    }

    /**
     * An identity transform of the DOM node; indent-amount is the key the JDK's built-in
     * transformer reads for the indent width.
     */
    private static String toXml(org.w3c.dom.Node node) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(out));
        return out.toString();
    }
}
