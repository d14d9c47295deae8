package ru.telralor.emias.system.v1.usercontext;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * in the ru.telralor.emias.system.v1.usercontext package.
 *
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ru.telralor.emias.system.v1.usercontext
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link UserContext }
     *
     */
    public UserContext createUserContext() {
        return new UserContext();
    }

}
