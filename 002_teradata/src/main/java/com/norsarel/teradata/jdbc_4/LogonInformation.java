package com.norsarel.teradata.jdbc_4;

/**
 * The credentials a session logs on with: user name, password and, where set, the account. They
 * travel in the CONNECT request (see statemachine.ConnectState).
 */
public class LogonInformation
{
    private String userName;
    private String password;
    private String account;

    /**
     * @param userName database user
     * @param password the user's password
     * @param account account string, or null/"NO_ACCOUNT_ID" when none is set
     */
    public LogonInformation(String userName, String password, String account)
    {
        this.userName = userName;
        this.password = password;
        this.account = account;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

    public String getAccount()
    {
        return account;
    }
}
