/*
 * Holds Kafka client security settings for SSL and SASL, and copies them into a Kafka Properties
 * object under the standard client keys. Values are set through the constructors or through
 * chainable setters, then `fillProps` writes every setting that has a usable value. Four fields
 * start with defaults (protocol SSL, TLSv1.2, JKS trust and key stores), so those four keys are
 * written even when only a JAAS config or store paths are supplied. The same instance can fill
 * several Properties objects, as `EsuConsumer` does for the consumer, the error producer and the
 * offset reset consumer.
 */
package ru.telralor.emias.esu.lib;

import java.util.Properties;

/**
 * This class is used to set authorization properties.
 */
public class AuthorizationProps {

    /**
     * With this default, `fillProps` always writes security.protocol=SSL unless the setter
     * replaces it with null, an empty string or the text "null".
     */
    private String securityProtocol = "SSL";
    private String saslMechanism;
    private String sslTruststoreLocation;
    private String sslTruststorePassword;
    private String sslEnabledProtocols = "TLSv1.2";
    private String sslTruststoreType = "JKS";
    private String sslKeystoreType = "JKS";
    private String sslKeystoreLocation;
    private String sslKeystorePassword;
    private String sslKeyPassword;
    private String jaasCfg;

    public AuthorizationProps() {
    }

    /**
     * Only the JAAS config is set, so `security.protocol` remains "SSL" until
     * `setSecurityProtocol` changes it.
     */
    public AuthorizationProps(String jaasCfg) {
        this.jaasCfg = jaasCfg;
    }

    /**
     * Sets both stores for two-way SSL; the store types keep their JKS defaults and no SASL
     * settings are set.
     */
    public AuthorizationProps(
            String sslTruststoreLocation, String sslTruststorePassword,
            String sslKeystoreLocation, String sslKeystorePassword,
            String sslKeyPassword) {
        this.sslTruststoreLocation = sslTruststoreLocation;
        this.sslTruststorePassword = sslTruststorePassword;
        this.sslKeystoreLocation = sslKeystoreLocation;
        this.sslKeystorePassword = sslKeystorePassword;
        this.sslKeyPassword = sslKeyPassword;
    }

    public String getSecurityProtocol() {
        return securityProtocol;
    }

    /**
     * Every setter returns this, so settings can be chained after a constructor call.
     */
    public AuthorizationProps setSecurityProtocol(String securityProtocol) {
        this.securityProtocol = securityProtocol;
        return this;
    }

    public String getSaslMechanism() {
        return saslMechanism;
    }

    public AuthorizationProps setSaslMechanism(String saslMechanism) {
        this.saslMechanism = saslMechanism;
        return this;
    }

    public String getSslTruststoreLocation() {
        return sslTruststoreLocation;
    }

    /**
     * The argument is stored as the location and written under ssl.truststore.location.
     */
    public AuthorizationProps setSslTruststoreLocation(String sslTruststorePath) {
        this.sslTruststoreLocation = sslTruststorePath;
        return this;
    }

    public String getSslTruststorePassword() {
        return sslTruststorePassword;
    }

    public AuthorizationProps setSslTruststorePassword(String sslTruststorePassword) {
        this.sslTruststorePassword = sslTruststorePassword;
        return this;
    }

    public String getSslEnabledProtocols() {
        return sslEnabledProtocols;
    }

    public AuthorizationProps setSslEnabledProtocols(String sslEnabledProtocols) {
        this.sslEnabledProtocols = sslEnabledProtocols;
        return this;
    }

    public String getSslTruststoreType() {
        return sslTruststoreType;
    }

    public AuthorizationProps setSslTruststoreType(String sslTruststoreType) {
        this.sslTruststoreType = sslTruststoreType;
        return this;
    }

    public String getSslKeystoreType() {
        return sslKeystoreType;
    }

    public AuthorizationProps setSslKeystoreType(String sslKeystoreType) {
        this.sslKeystoreType = sslKeystoreType;
        return this;
    }

    public String getSslKeystoreLocation() {
        return sslKeystoreLocation;
    }

    public AuthorizationProps setSslKeystoreLocation(String sslKeystorePath) {
        this.sslKeystoreLocation = sslKeystorePath;
        return this;
    }

    public String getSslKeystorePassword() {
        return sslKeystorePassword;
    }

    public AuthorizationProps setSslKeystorePassword(String sslKeystorePassword) {
        this.sslKeystorePassword = sslKeystorePassword;
        return this;
    }

    public String getSslKeyPassword() {
        return sslKeyPassword;
    }

    public AuthorizationProps setSslKeyPassword(String sslKeyPassword) {
        this.sslKeyPassword = sslKeyPassword;
        return this;
    }

    public String getJaasCfg() {
        return jaasCfg;
    }

    public AuthorizationProps setJaasCfg(String jaasCfg) {
        this.jaasCfg = jaasCfg;
        return this;
    }

    /**
     * Puts each usable value into props, overwriting any entry already there with the same key and
     * leaving other keys untouched; props must not be null. Example: new
     * AuthorizationProps("cfg").fillProps(p) adds exactly five entries: security.protocol=SSL,
     * ssl.enabled.protocols=TLSv1.2, ssl.truststore.type=JKS, ssl.keystore.type=JKS and
     * sasl.jaas.config=cfg. The emptiness check also keeps nulls out, which Properties would
     * reject with a NullPointerException.
     */
    public void fillProps(Properties props) {
        if (isNotEmptyProperty(getSecurityProtocol())) props.put("security.protocol", getSecurityProtocol());
        if (isNotEmptyProperty(getSaslMechanism())) props.put("sasl.mechanism", getSaslMechanism());

        if (isNotEmptyProperty(getSslTruststoreLocation())) props.put("ssl.truststore.location", getSslTruststoreLocation());
        if (isNotEmptyProperty(getSslTruststorePassword())) props.put("ssl.truststore.password", getSslTruststorePassword());

        if (isNotEmptyProperty(getSslEnabledProtocols())) props.put("ssl.enabled.protocols", getSslEnabledProtocols());
        if (isNotEmptyProperty(getSslTruststoreType())) props.put("ssl.truststore.type", getSslTruststoreType());
        if (isNotEmptyProperty(getSslKeystoreType())) props.put("ssl.keystore.type", getSslKeystoreType());
        if (isNotEmptyProperty(getSslKeystoreLocation())) props.put("ssl.keystore.location", getSslKeystoreLocation());
        if (isNotEmptyProperty(getSslKeystorePassword())) props.put("ssl.keystore.password", getSslKeystorePassword());
        if (isNotEmptyProperty(getSslKeyPassword())) props.put("ssl.key.password", getSslKeyPassword());
        if (isNotEmptyProperty(getJaasCfg())) props.put("sasl.jaas.config", getJaasCfg());
    }

    /**
     * Treats null, the empty string and the literal text "null" alike as unset.
     */
    private boolean isNotEmptyProperty(String property) {
        return property != null && !property.equals("null") && !property.isEmpty();
    }
}
