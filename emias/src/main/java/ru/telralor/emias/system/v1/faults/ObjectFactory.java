package ru.telralor.emias.system.v1.faults;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in the ru.telralor.emias.system.v1.faults package.
 *
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Fault_QNAME = new QName("http://emias.telralor.ru/system/v1/faults/", "fault");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ru.telralor.emias.system.v1.faults
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link BaseFault }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://emias.telralor.ru/system/v1/faults/", name = "fault")
    public JAXBElement<BaseFault> createFault(BaseFault value) {
        // The declared type is the base, so a subclass is written with its xsi:type.
        return new JAXBElement<BaseFault>(_Fault_QNAME, BaseFault.class, null, value);
    }

}
