package ru.telralor.emias.system.v1.faults;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BusinessFault complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="BusinessFault"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="{http://emias.telralor.ru/system/v1/faults/}BaseFault"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="hasErrors" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="messages" type="{http://emias.telralor.ru/system/v1/faults/}ErrorMessageCollection" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="type" use="required" type="{http://emias.telralor.ru/system/v1/faults/}FaultTypes" /&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BusinessFault", propOrder = { "hasErrors", "messages" })
public class BusinessFault
        extends BaseFault
{

    protected boolean hasErrors;
    protected ErrorMessageCollection messages;
    @XmlAttribute(name = "type", required = true)
    protected FaultTypes type;

    /**
     * Sets the value of the hasErrors property.
     *
     */
    public void setHasErrors(boolean value) {
        this.hasErrors = value;
    }

    /**
     * Gets the value of the messages property.
     *
     * @return
     *     possible object is
     *     {@link ErrorMessageCollection }
     *
     */
    public ErrorMessageCollection getMessages() {
        return messages;
    }

    /**
     * Sets the value of the messages property.
     *
     * @param value
     *     allowed object is
     *     {@link ErrorMessageCollection }
     *
     */
    public void setMessages(ErrorMessageCollection value) {
        this.messages = value;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value
     *     allowed object is
     *     {@link FaultTypes }
     *
     */
    public void setType(FaultTypes value) {
        this.type = value;
    }

}
