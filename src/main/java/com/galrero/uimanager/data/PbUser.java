/*
 * Holds the identity and trade-server details of one trading login, with the shorter constructors
 * delegating to the full one.
 */
package com.galrero.uimanager.data;

public class PbUser {
    String loginType;
    String account;
    String accountType;
    String tradeServerName;
    String tradeServerIP;
    Integer cid;
    String nodeId;
    /**
     * xwlb is set only through setXwlb and is null until then.
     */
    String xwlb;


    public void setXwlb(String xwlb) {
        this.xwlb = xwlb;
    }


    public PbUser(String loginType, String accountType, String account) {
        // Server name, server IP and node ID default to empty strings, and cid defaults to -1.
        this(loginType, accountType, account, "", "", "", -1);
    }

    public PbUser(String loginType, String accountType, String account, String logicalTradeServerID, String nodeID) {
        // The logical trade server ID is stored in the tradeServerName slot, and the server IP
        // stays empty.
        this(loginType, accountType, account, logicalTradeServerID, "", nodeID, -1);
    }

    public PbUser(String loginType, String accountType, String account, String tradeServerName, String tradeServerIP,
                  String nodeId) {
        this(loginType, accountType, account, tradeServerName, tradeServerIP, nodeId, -1);
    }

    public PbUser(String loginType, String accountType, String account, String tradeServerName, String tradeServerIP,
                  String nodeid, int cid) {
        this.account = account;
        this.accountType = accountType;
        this.loginType = loginType;
        this.tradeServerName = tradeServerName;
        this.tradeServerIP = tradeServerIP;
        // The int is boxed into an Integer field, so setCid can later store null, which getCid
        // then returns.
        this.cid = cid;
        this.nodeId = nodeid;
    }

    public String getLoginType() {
        return loginType;
    }


    public String getAccountType() {
        return accountType;
    }

    public String getAccount() {
        return account;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getTradeServerName() {
        return tradeServerName;
    }

    public String getTradeServerIP() {
        return tradeServerIP;
    }

    public void setTradeServerIP(String tradeServerIP) {
        this.tradeServerIP = tradeServerIP;
    }

    public String getNodeId() { return nodeId; }

    public String getXwlb() {
        return xwlb;
    }
}
