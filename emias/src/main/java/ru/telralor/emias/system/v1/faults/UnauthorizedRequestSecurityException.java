package ru.telralor.emias.system.v1.faults;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for UnauthorizedRequestSecurityException complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="UnauthorizedRequestSecurityException"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="requiredRights"&gt;
 *           &lt;complexType&gt;
 *             &lt;complexContent&gt;
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *                 &lt;sequence&gt;
 *                   &lt;element name="userRightId" type="{http://www.w3.org/2001/XMLSchema}long" maxOccurs="unbounded"/&gt;
 *                 &lt;/sequence&gt;
 *               &lt;/restriction&gt;
 *             &lt;/complexContent&gt;
 *           &lt;/complexType&gt;
 *         &lt;/element&gt;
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
@XmlType(name = "UnauthorizedRequestSecurityException", propOrder = { "requiredRights" })
public class UnauthorizedRequestSecurityException {

    // Required element; null until it is set, and the getter does not create it.
    @XmlElement(required = true)
    protected RequiredRights requiredRights;
    // Never null through the getter, which falls back to UNAUTHORIZED_REQUEST_EXCEPTION.
    @XmlAttribute(name = "type", required = true)
    protected SecurityExceptionTypes type;

    /**
     * Gets the value of the requiredRights property.
     *
     * @return
     *     possible object is
     *     {@link RequiredRights }
     *
     */
    public RequiredRights getRequiredRights() {
        return requiredRights;
    }

    /**
     * Sets the value of the requiredRights property.
     *
     * @param value
     *     allowed object is
     *     {@link RequiredRights }
     *
     */
    public void setRequiredRights(RequiredRights value) {
        this.requiredRights = value;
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
        // Supplies a default for a missing attribute without storing it in the field.
        if (type == null) {
            return SecurityExceptionTypes.UNAUTHORIZED_REQUEST_EXCEPTION;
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


    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType&gt;
     *   &lt;complexContent&gt;
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
     *       &lt;sequence&gt;
     *         &lt;element name="userRightId" type="{http://www.w3.org/2001/XMLSchema}long" maxOccurs="unbounded"/&gt;
     *       &lt;/sequence&gt;
     *     &lt;/restriction&gt;
     *   &lt;/complexContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "userRightId" })
    public static class RequiredRights {

        // Boxed Long, so the list can hold nulls that the xs:long schema type does not allow.
        @XmlElement(type = Long.class)
        protected List<Long> userRightId;

        /**
         * Gets the value of the userRightId property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the userRightId property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getUserRightId().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Long }
         *
         *
         */
        public List<Long> getUserRightId() {
            // Created on first access; an empty list breaks the schema's rule of at least one id.
            if (userRightId == null) {
                userRightId = new ArrayList<Long>();
            }
            return this.userRightId;
        }

    }

}
