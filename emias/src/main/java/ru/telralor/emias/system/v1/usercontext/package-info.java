/**
 * Binds this package's JAXB types to the usercontext namespace, with namespace-qualified local
 * elements.
 */
@XmlSchema(namespace = "http://emias.telralor.ru/system/v1/usercontext/", elementFormDefault = XmlNsForm.QUALIFIED)
package ru.telralor.emias.system.v1.usercontext;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
