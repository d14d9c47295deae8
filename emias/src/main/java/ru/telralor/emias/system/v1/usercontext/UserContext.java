package ru.telralor.emias.system.v1.usercontext;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for UserContext complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="UserContext"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="systemName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="userName" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="userRoleId" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="isUserRoleSystemWide" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/&gt;
 *         &lt;element name="userRights" minOccurs="0"&gt;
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
 *         &lt;element name="jobExecutionId" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="hostIp" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="hostName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserContext", propOrder = { "systemName", "userName", "userRoleId", "isUserRoleSystemWide", "userRights",
        "jobExecutionId", "hostIp", "hostName" })
public class UserContext {

    @XmlElement(required = true)
    protected String systemName;
    @XmlElement(required = true)
    protected String userName;
    protected long userRoleId;
    protected Boolean isUserRoleSystemWide;
    protected UserContext.UserRights userRights;
    protected long jobExecutionId;
    protected String hostIp;
    protected String hostName;

    /**
     * Sets the value of the systemName property.
     *
     */
    public void setSystemName(String value) {
        this.systemName = value;
    }

    /**
     * Sets the value of the userName property.
     *
     */
    public void setUserName(String value) {
        this.userName = value;
    }

    /**
     * Sets the value of the userRoleId property.
     *
     */
    public void setUserRoleId(long value) {
        this.userRoleId = value;
    }

    /**
     * Sets the value of the isUserRoleSystemWide property.
     *
     */
    public void setIsUserRoleSystemWide(Boolean value) {
        this.isUserRoleSystemWide = value;
    }

    /**
     * Gets the value of the userRights property.
     *
     */
    public UserContext.UserRights getUserRights() {
        return userRights;
    }

    /**
     * Sets the value of the userRights property.
     *
     */
    public void setUserRights(UserContext.UserRights value) {
        this.userRights = value;
    }

    /**
     * Sets the value of the jobExecutionId property.
     *
     */
    public void setJobExecutionId(long value) {
        this.jobExecutionId = value;
    }

    /**
     * Sets the value of the hostIp property.
     *
     */
    public void setHostIp(String value) {
        this.hostIp = value;
    }

    /**
     * Sets the value of the hostName property.
     *
     */
    public void setHostName(String value) {
        this.hostName = value;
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
    public static class UserRights {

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
         */
        public List<Long> getUserRightId() {
            if (userRightId == null) {
                userRightId = new ArrayList<Long>();
            }
            return this.userRightId;
        }

    }

}
