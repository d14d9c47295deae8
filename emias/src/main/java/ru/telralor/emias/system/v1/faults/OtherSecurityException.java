package ru.telralor.emias.system.v1.faults;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OtherSecurityException complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="OtherSecurityException"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="message" type="{http://emias.telralor.ru/system/v1/faults/}Message"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="type" use="required" type="{http://emias.telralor.ru/system/v1/faults/}SecurityExceptionTypes" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OtherSecurityException", propOrder = { "message" })
public class OtherSecurityException {

    // Required by the schema, but nothing here enforces it, so the value is null until it is set
    // or unmarshalled.
    @XmlElement(required = true)
    protected Message message;
    // Never null through the getter, which falls back to OTHER_SECURITY_EXCEPTION.
    @XmlAttribute(name = "type", required = true)
    protected SecurityExceptionTypes type;

    /**
     * Gets the value of the message property.
     *
     * @return
     *     possible object is
     *     {@link Message }
     *
     */
    public Message getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     *
     * @param value
     *     allowed object is
     *     {@link Message }
     *
     */
    public void setMessage(Message value) {
        this.message = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return
     *     possible object is
     *     {@link SecurityExceptionTypes }
     *
     */
    public SecurityExceptionTypes getType() {
        // Falls back when the attribute is missing; the raw field stays null, so a marshal after
        // this reads the field, not this value.
        if (type == null) {
            return SecurityExceptionTypes.OTHER_SECURITY_EXCEPTION;
        } else {
            return type;
        }
    }

    /**
     * Sets the value of the type property.
     *
     * @param value
     *     allowed object is
     *     {@link SecurityExceptionTypes }
     *
     */
    public void setType(SecurityExceptionTypes value) {
        this.type = value;
    }

}
