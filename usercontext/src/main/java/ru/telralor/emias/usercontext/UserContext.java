/*
 * Holds the identity, role, rights, job and host details of a caller. Every field is final and set
 * once in the constructor, and there are only getters.
 */
package ru.telralor.emias.usercontext;

import java.util.List;

/**
 * Who makes the current request and from where; built by UserContextBuilder and read when a
 * security fault is mapped.
 */
public class UserContext {

    private final String systemName;
    private final String userName;
    private final long userRoleId;
    /**
     * Boxed, so unlike the long ID fields it can be null, and isUserRoleSystemWide then returns
     * null.
     */
    private final Boolean isUserRoleSystemWide;
    private final List<Long> userRights;
    private final long jobExecutionId;
    private final String hostIp;
    private final String hostName;

    public UserContext(String systemName, String userName, long userRoleId, Boolean isUserRoleSystemWide,
                       List<Long> userRights, long jobExecutionId, String hostIp, String hostName) {
        this.systemName = systemName;
        this.userName = userName;
        this.userRoleId = userRoleId;
        this.isUserRoleSystemWide = isUserRoleSystemWide;
        // The list reference is kept as passed in and getUserRights returns it the same way, so a
        // caller who changes that list changes what this context reports.
        this.userRights = userRights;
        this.jobExecutionId = jobExecutionId;
        this.hostIp = hostIp;
        this.hostName = hostName;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserRoleId() {
        return userRoleId;
    }

    public Boolean isUserRoleSystemWide() {
        return isUserRoleSystemWide;
    }

    public List<Long> getUserRights() {
        return userRights;
    }

    public long getJobExecutionId() {
        return jobExecutionId;
    }

    public String getHostIp() {
        return hostIp;
    }

    public String getHostName() {
        return hostName;
    }
}
