/*
 * Collects the values for a UserContext: three required ones come through the constructor, five
 * optional ones through chained with-methods that each return this builder, and build hands all
 * eight to the UserContext constructor. Optional fields never set arrive as 0 for the longs and
 * null for the others.
 */
package ru.telralor.emias.usercontext;

import java.util.List;

public class UserContextBuilder {

    private final String systemName;
    private final String userName;
    private final List<Long> userRights;

    private long userRoleId;
    /**
     * Boxed, so an unset flag stays null rather than false.
     */
    private Boolean isUserRoleSystemWide;
    private long jobExecutionId;
    private String hostIp;
    private String hostName;

    public UserContextBuilder(String systemName, String userName, List<Long> userRights) {
        // These checks run only with assertions enabled, otherwise any input passes.
        assert systemName != null && !"".equals(systemName);
        assert userName != null && !"".equals(userName);
        assert userRights != null;

        this.systemName = systemName;
        this.userName = userName;
        this.userRights = userRights;
    }

    public UserContextBuilder withUserRoleId(long userRoleId) {
        this.userRoleId = userRoleId;
        return this;
    }

    public UserContextBuilder withUserRoleSystemWide(Boolean isUserRoleSystemWide) {
        this.isUserRoleSystemWide = isUserRoleSystemWide;
        return this;
    }

    public UserContextBuilder withJobExecutionId(long jobExecutionId) {
        this.jobExecutionId = jobExecutionId;
        return this;
    }

    public UserContextBuilder withHostIp(String hostIp) {
        this.hostIp = hostIp;
        return this;
    }

    public UserContextBuilder withHostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    /**
     * Each call makes a new UserContext from the current field values, so the builder can be
     * reused.
     */
    public UserContext build() {
        return new UserContext(systemName, userName, userRoleId, isUserRoleSystemWide, userRights, jobExecutionId, hostIp, hostName);
    }
}
