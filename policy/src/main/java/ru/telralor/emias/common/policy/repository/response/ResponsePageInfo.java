/*
 * Page information for a response: the request's page details plus the total number of matching
 * records.
 */
package ru.telralor.emias.common.policy.repository.response;

import ru.telralor.emias.common.policy.repository.request.RequestPageInfo;

public class ResponsePageInfo extends RequestPageInfo {

    protected long total;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
