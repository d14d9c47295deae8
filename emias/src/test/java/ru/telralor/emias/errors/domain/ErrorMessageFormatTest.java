/*
 * Switches the parametrised message format to java.text.MessageFormat through a system property,
 * then checks that a formatter set at runtime replaces it, even for a message built earlier.
 */
package ru.telralor.emias.errors.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Runs in its own JVM (reuseForks=false), so the property is set before ErrorMessage is loaded.
 */
class ErrorMessageFormatTest {

    static {
        System.setProperty("parametrised.message.format", "java.text.MessageFormat");
    }

    @Test
    void propertyChoosesMessageFormatAndSetFormatterReplacesIt() {
        ErrorMessage message = new ErrorMessage(TestReasons.NUMBERED,
                new ErrorMessageParameter("n", "2"), new ErrorMessageParameter("total", "5"));
        // MessageFormat fills {0} and {1} from the parameter values in order, here "2" and "5".
        assertEquals("Order 2 of 5", message.getFormattedMessage());

        // The lambda gets the whole message, so its code and parameter count give "NUMBERED with 2
        // parameters".
        ErrorMessage.setFormatter(m -> m.getCode() + " with " + m.getParameters().size() + " parameters");
        assertEquals("NUMBERED with 2 parameters", message.getFormattedMessage());
    }
}
