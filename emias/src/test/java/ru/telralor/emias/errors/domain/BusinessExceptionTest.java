/*
 * Checks how a business exception builds its text from the top reason, matches reasons, and
 * follows code chains into child message lists. It also checks how a message list derives its
 * success flag through add and both merges, and what makes two messages equal. The two shared
 * parameters are reused across the tests, so they must stay unchanged.
 */
package ru.telralor.emias.errors.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.telralor.emias.errors.domain.TestReasons.CHECKED_BY;
import static ru.telralor.emias.errors.domain.TestReasons.ITEM_MISSING;
import static ru.telralor.emias.errors.domain.TestReasons.ORDER_CLOSED;

import java.util.List;

import org.junit.jupiter.api.Test;

class BusinessExceptionTest {

    static ErrorMessageParameter order = new ErrorMessageParameter("order", "7");
    static ErrorMessageParameter item = new ErrorMessageParameter("item", "42");

    @Test
    void exceptionWithChildMessagesGivesTextAndReasonChain() {
        Messages children = new Messages().add(ITEM_MISSING, item);
        BusinessException e = new BusinessException(ORDER_CLOSED, List.of(children), order);

        // The %s of the reason text is filled with the parameter value "7", and the parameter list
        // follows. The child ITEM_MISSING message does not appear in the text.
        assertEquals("[ERROR] ORDER_CLOSED:  Order 7 is closed\nParameters:\n order=7", e.getMessage());
        // The call passes when any of the given reasons matches the top reason. Here CHECKED_BY
        // misses and ORDER_CLOSED matches.
        assertTrue(e.checkReason(CHECKED_BY, ORDER_CLOSED));
        assertFalse(e.checkReason(ITEM_MISSING), "children are not searched");
        // A chain matches the top code first and then a code in the child list. Repeating
        // ORDER_CLOSED fails because the child holds ITEM_MISSING, and starting at ITEM_MISSING
        // fails at the top.
        assertTrue(e.hasCodesChainInMessages(ORDER_CLOSED, ITEM_MISSING));
        assertFalse(e.hasCodesChainInMessages(ORDER_CLOSED, ORDER_CLOSED));
        assertFalse(e.hasCodesChainInMessages(ITEM_MISSING));
        // An empty chain is accepted, and with null children a one-code chain still matches the
        // top reason.
        assertTrue(e.hasCodesChainInMessages());
        assertTrue(new BusinessException(ORDER_CLOSED, (Messages) null, order).hasCodesChainInMessages(ORDER_CLOSED));
    }

    @Test
    void successFlagFollowsErrorMessagesThroughAddAndMerge() {
        Messages info = new Messages().add(CHECKED_BY, new ErrorMessageParameter("user", "bob"));
        Messages errors = new Messages().add(ITEM_MISSING, item);
        assertTrue(info.isSuccess());
        assertFalse(errors.isSuccess());
        // CHECKED_BY is an INFO reason, so a list holding only it counts as successful.
        assertNull(new BusinessException(info).getMessage(), "a successful list gives no text");

        // One INFO and one ERROR message give two entries. The single error is enough to make the
        // merged list fail.
        Messages merged = Messages.merge(info, errors);
        assertEquals(2, merged.getMessages().size());
        assertFalse(merged.isSuccess());
        assertTrue(info.isSuccess(), "static merge leaves its arguments alone");

        // The instance merge appends into info itself and returns a failing list, while errors
        // keeps its one message.
        assertFalse(info.merge(errors).isSuccess());
        assertEquals(2, info.getMessages().size());
        assertEquals(1, errors.getMessages().size());
    }

    @Test
    void messagesAreEqualByCodeTextTypeAndParameters() {
        // Separate but equal parameter objects still compare equal, so equality goes by values. A
        // different parameter or a different reason breaks it.
        assertEquals(new ErrorMessage(ORDER_CLOSED, order), new ErrorMessage(ORDER_CLOSED, new ErrorMessageParameter("order", "7")));
        assertNotEquals(new ErrorMessage(ORDER_CLOSED, order), new ErrorMessage(ORDER_CLOSED, item));
        assertNotEquals(new ErrorMessage(ORDER_CLOSED, order), new ErrorMessage(ITEM_MISSING, order));
    }
}
