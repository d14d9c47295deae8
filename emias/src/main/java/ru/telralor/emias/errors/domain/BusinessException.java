/*
 * Checked exception that carries a Messages collection of coded error messages in place of a plain
 * text message, forming a tree in which each ErrorMessage may hold child messages. The
 * constructors either wrap one reason with its parameters or build one reason whose children are
 * taken from other collections. getMessage renders every top-level message with its parameters.
 * checkReason and hasCodesChainInMessages compare codes ignoring case, and the second walks down
 * the child tree one level per reason.
 */
package ru.telralor.emias.errors.domain;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class BusinessException extends Exception {

    /**
     * Returned as is by getMessages, so callers that add to it change what this exception later
     * reports and matches.
     */
    final Messages messages;

    public BusinessException(Messages messages) {
        assert messages != null;
        this.messages = messages;

    }


    public BusinessException(ErrorReason errorReason, ErrorMessageParameter... parameters) {
        this(new Messages()
                .add(errorReason, parameters));
    }

    /**
     * Flattens every given collection into the new message's children, in list order; a null or
     * empty list leaves the message with no child collection at all.
     */
    public BusinessException(ErrorReason errorReason, List<Messages> childrenMessages, ErrorMessageParameter... parameters) {
        this(new Messages());
        ErrorMessage errorMessage = new ErrorMessage(errorReason, parameters);
        if (childrenMessages != null && childrenMessages.size() > 0) {
            childrenMessages
                    .stream()
                    .flatMap(messages -> messages.getMessages().stream())
                    .forEach(child -> errorMessage.getChildMessages().getMessages().add(child));
        }
        getMessages().addMessage(errorMessage);

    }

    /**
     * Only the top-level messages of childMessages become children, and they are the same
     * ErrorMessage objects, not copies.
     */
    public BusinessException(ErrorReason errorReason, Messages childMessages, ErrorMessageParameter... parameters) {
        this(new Messages());
        ErrorMessage errorMessage = new ErrorMessage(errorReason, parameters);
        if (childMessages != null) {
            childMessages.getMessages().forEach(child -> errorMessage.getChildMessages().getMessages().add(child));
        }
        getMessages().addMessage(errorMessage);
    }

    public Messages getMessages() {
        return messages;
    }


    @Override
    public String getMessage() {
        // With no ERROR-type message the collection counts as success and the superclass text is
        // returned, which is null because no text is passed to Exception.
        if (messages.isSuccess()) {
            return super.getMessage();
        } else {
            StringBuilder builder = new StringBuilder();
            messages.getMessages()
                    .forEach(c -> {
                        builder.append(c.toString());
                        if (c.getParameters().size() > 0) {
                            builder.append("\nParameters:\n");
                            // Parameters follow on one line, each preceded by a space, and a null
                            // parameter prints as [null].
                            c.getParameters().forEach(p -> builder.append(" ").append(p == null ? "[null]" : p.toString()));
                        }
                    });
            return builder.toString();
        }
    }

    @Override
    public String getLocalizedMessage() {
        return getMessage();
    }

    public boolean checkReason(ErrorReason... reasons) {
        assert reasons != null;
        // Only top-level messages are searched, and an empty reasons array gives false.
        return !messages.getMessages().isEmpty()
                && anyMessageHasAnyReason(messages.getMessages(), reasons);
    }

    private static boolean anyMessageHasAnyReason(List<ErrorMessage> messages, ErrorReason[] reasons) {
        return Arrays.stream(reasons)
                .anyMatch(reason -> messages.stream().anyMatch(m -> reason.getCode().equalsIgnoreCase(m.getCode())));
    }

    public boolean hasCodesChainInMessages(ErrorReason... reasons) {
        assert reasons != null;
        // An empty chain counts as matched.
        if (reasons.length == 0) return true;
        return hasCodesChainInMessages(messages, new LinkedList<ErrorReason>(Arrays.asList(reasons)));
    }

    /**
     * Matches the first reason at this level, then recurses into the children of each matching
     * message with the rest of the chain. For example, with reasons A, B the result is true when
     * some top-level message has code A and one of its children has code B.
     */
    private static boolean hasCodesChainInMessages(Messages messages, LinkedList<ErrorReason> reasons) {
        List<ErrorMessage> messagesWithFirstReason = messages.getMessages().stream()
                .filter(m -> reasons.get(0).getCode().equalsIgnoreCase(m.getCode()))
                .collect(Collectors.toList());
        if (messagesWithFirstReason.size() == 0) return false;
        reasons.remove(0);
        if (reasons.size() == 0) return true;
        // each branch gets its own copy, since the recursion consumes the list
        return messagesWithFirstReason.stream()
                .anyMatch(m -> hasCodesChainInMessages(m.getChildMessages(), new LinkedList<ErrorReason>(reasons)));

    }

}
