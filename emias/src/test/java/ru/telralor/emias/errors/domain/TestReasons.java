/*
 * Supplies reasons with fixed descriptions and message types, mixing ERROR and INFO so the tests
 * can check success flags and both placeholder styles.
 */
package ru.telralor.emias.errors.domain;

/**
 * Error reasons the tests raise.
 */
public enum TestReasons implements ErrorReason {

    /**
     * The %s placeholders suit the default formatting, while NUMBERED uses the {0} and {1}
     * placeholders that MessageFormat reads.
     */
    ORDER_CLOSED("Order %s is closed", ErrorMessageType.ERROR),
    ITEM_MISSING("Item %s is missing", ErrorMessageType.ERROR),
    CHECKED_BY("Checked by the registry", ErrorMessageType.INFO),
    NUMBERED("Order {0} of {1}", ErrorMessageType.ERROR);

    private final String description;
    private final ErrorMessageType type;

    TestReasons(String description, ErrorMessageType type) {
        this.description = description;
        this.type = type;
    }

    public String getDescription() { return description; }

    /**
     * The code is the constant name, which is why the text shows ORDER_CLOSED.
     */
    public String getCode() { return name(); }

    public ErrorMessageType getMessageType() { return type; }
}
