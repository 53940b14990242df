/*
 * errmsg carries the error text next to errcode. retobj holds the user's id, mobile, nick name,
 * head image and a sign, and nests the account ids in Account.
 */
package com.quarero.newRetail.model;

/** The partner account reply: errcode, and the account in retobj. */
public class UserInfo {
    private int errcode;
    private String errmsg;
    private Retobj retobj;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Retobj getRetobj() {
        return retobj;
    }

    /**
     * All values here are text. A null retobj means the reply carried no account.
     */
    public static class Retobj {
        private Account account;
        private String sign;
        private String user_id;
        private String mobile;
        private String nick_name;
        private String head_image;

        public Account getAccount() {
            return account;
        }

        public String getSign() {
            return sign;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getHead_image() {
            return head_image;
        }
    }

    /**
     * The account's uuid and acco_id, both read-only text.
     */
    public static class Account {
        private String uuid;
        private String acco_id;

        public String getUuid() {
            return uuid;
        }

        public String getAcco_id() {
            return acco_id;
        }
    }
}
