/*
 * Describes one TCP server endpoint: an identifier, a protocol name, IPv4 and IPv6 addresses, a
 * port kept as text and two integer flags, each with a getter and setter. getTcpPort turns the
 * port text into an int, and isSupportIPv6 and isRequireSSL turn the flags into booleans, so
 * callers can read either the raw or the converted form.
 */
package com.solrerel.voice.entity;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class TcpService {
    public static final int $stable = 8;
    private String identifier;
    private String protocolName;    // 協定名稱
    private String addressIPv4;     // 伺服器位置 (IPv4)
    private String addressIPv6;     // 伺服器位置 (IPv6)
    private String listenPort;      // 連接埠號

    /**
     * Only the exact value 1 reads as true in isSupportIPv6 and isRequireSSL; 0, 2 or -1 all read
     * as false.
     */
    private int supportIPv6;        // 是否支援 IPv6  (1:支援)
    private int requireSSL;         // 是否要求 SSL  (1:要求)

    public final String getAddressIPv4() {
        return addressIPv4;
    }

    public final String getAddressIPv6() {
        return addressIPv6;
    }

    public final String getIdentifier() {
        return identifier;
    }

    public final String getListenPort() {
        return listenPort;
    }

    public final String getProtocolName() {
        return protocolName;
    }

    public final int getRequireSSL() {
        return requireSSL;
    }

    public final int getSupportIPv6() {
        return supportIPv6;
    }

    /**
     * Gives 0 both when no port was set and when the text isn't a plain base-10 int. For example,
     * null gives 0, "8080" gives 8080, and "80a", " 80" or a number beyond int range throws inside
     * parseInt and also gives 0, so a 0 result can't be told apart from a missing port.
     */
    public final int getTcpPort() {
        try {
            return listenPort != null ? Integer.parseInt(listenPort) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public final void setAddressIPv4(String addressIPv4) {
        this.addressIPv4 = addressIPv4;
    }

    public final void setAddressIPv6(String addressIPv6) {
        this.addressIPv6 = addressIPv6;
    }

    public final void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public final void setListenPort(String listenPort) {
        this.listenPort = listenPort;
    }

    public final void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public final void setRequireSSL(int requireSSL) {
        this.requireSSL = requireSSL;
    }

    public final void setSupportIPv6(int supportIPv6) {
        this.supportIPv6 = supportIPv6;
    }

    /**
     * Every string field is quoted, so unset ones print as 'null' while the two flags print as raw
     * ints.
     */
    @Override
    public String toString() {
        return "TcpService(" +
                "identifier='" + identifier + '\'' +
                ", protocolName='" + protocolName + '\'' +
                ", addressIPv4='" + addressIPv4 + '\'' +
                ", addressIPv6='" + addressIPv6 + '\'' +
                ", listenPort='" + listenPort + '\'' +
                ", supportIPv6=" + supportIPv6 +
                ", requireSSL=" + requireSSL +
                ')';
    }

    public final boolean isSupportIPv6() {
        return supportIPv6 == 1;
    }

    public final boolean isRequireSSL() {
        return requireSSL == 1;
    }
}
