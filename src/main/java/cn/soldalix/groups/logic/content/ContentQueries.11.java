package cn.soldalix.groups.logic.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class ContentQueries {

    /**
     * One aggregate column, so a count query yields a single row holding the number of matching
     * rows.
     */
    public static final String[] PROJECTION_COUNT = new String[]{"COUNT(1)"};


    public static class LoginAccount extends ContentQueries implements ContentUris2.LoginAccountApi {
        /**
         * 所有登陆用户信息uri
         */
        private static final Uri accountUri = ContentUris2.LoginAccountContract.CONTENT_URI;
        /**
         * 账户名
         */
        private String accountName;
        /**
         * 密码
         */
        private String password;

        /**
         * 令牌
         */
        private String token;

        /**
         * 自动登陆
         */
        private int autoLogin;


        /**
         * 上次登陆时间
         */
        private long lastLoginTime;

        /**
         * 联系人版本 or tag
         */
        private String csv;

        /**
         *是否访客
         */
        public int isVisitor;

        /**
         * 太阳号版本
         */
        private String fsv;

        /**
         * 公众号版本
         */
        private String bsv;

        private String pasv;

        private String sId;

        /**
         * 个人主页背景色值
         */
        private String color;
        /**
         * 太阳号主页背景色值
         */
        private String fColor;
        /**
         * 公众号主页背景色值
         */
        private String pColor;
        /**
         * 学校主页背景色值
         */
        private String tColor;

        /**
         * Column order here is the contract for fillFromCursor's positional reads: 16 columns,
         * read as indices 0 to 15.
         */
        private static final String[] projection = new String[]
                {
                        "accountName",
                        "password",
                        "token",
                        "autoLogin",
                        "userId",
                        "lastLoginTime",
                        "csv",
                        "fsv",
                        "bsv",
                        "sId",
                        "pasv",
                        "color",//主页个人主页背景色值
                        "fColor",//主页太阳号主页背景色值
                        "pColor",//主页公众号背景色值
                        "tColor",//主页学校背景色值
                        "is_visitor"
                };


        public void setAutoLogin(int autoLogin) {
            this.autoLogin = autoLogin;
        }

        public void setLastLoginTime(long lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public String getAccountName() {
            return accountName;
        }


        public String getBsv() {
            return bsv;
        }

        public String getCsv() {
            return csv;
        }

        public String getColor() {
            return color;
        }

        public String getFsv() {
            return fsv;
        }

        public String getFColor() {
            return fColor;
        }

        public String getPasv() {
            return pasv;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPColor(String PColor) {
            this.pColor = PColor;
        }

        public String getToken() {
            return token;
        }

        public void setTColor(String TColor) {
            this.tColor = TColor;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Counts every stored account with no selection, including visitors and accounts without
         * auto login.
         */
        public static boolean hasAccounts(Context context) {
            return hasRows(queryContent(context, accountUri, PROJECTION_COUNT, null, null));
        }

        @Override
        public void putValues(ContentValues contentValues) {
            contentValues.put("accountName", accountName);
            contentValues.put("password", password);
            contentValues.put("token", token);
            contentValues.put("autoLogin", autoLogin);
            contentValues.put("lastLoginTime", lastLoginTime);
            // userId has no field here and is read through getUserId(), the same value
            // fillFromCursor stores with setUserId.
            contentValues.put("userId", getUserId());
            contentValues.put("csv", csv);
            contentValues.put("fsv", fsv);
            contentValues.put("sId", sId);
            contentValues.put("bsv", bsv);
            contentValues.put("pasv", pasv);
            contentValues.put("color", color);
            contentValues.put("fColor", fColor);
            contentValues.put("pColor", pColor);
            contentValues.put("tColor", tColor);
            // The column is "is_visitor" while the field is isVisitor; the key must match the
            // projection entry, not the field name.
            contentValues.put("is_visitor", isVisitor);
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }


        public void setBsv(String bsv) {
            this.bsv = bsv;
        }

        public void setCsv(String csv) {
            this.csv = csv;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setFsv(String fsv) {
            this.fsv = fsv;
        }

        public void setFColor(String fColor) {
            this.fColor = fColor;
        }

        public void setPasv(String pasv) {
            this.pasv = pasv;
        }

        public String getPColor() {
            return pColor;
        }

        public String getTColor() {
            return tColor;
        }

        public void setSId(String sId) {
            this.sId = sId;
        }

        /**
         * The stored value 2 marks the auto-login account; hasAutoLoginTwo checks the same
         * literal, so changing one means changing both.
         */
        public static LoginAccount queryAutoLogin(Context context) {
            return queryByAutoLogin(context, 2);
        }

        /**
         * Reads only the first row and returns null when the cursor has no row; the cursor is
         * closed in both cases, so callers must not reuse it.
         */
        private static LoginAccount fromCursor(Cursor cursor) {
            LoginAccount loginAccount = null;
            if (moveToFirst(cursor)) {
                loginAccount = new LoginAccount();
                fillFromCursor(cursor, loginAccount);
            }
            closeCursor(cursor);
            return loginAccount;
        }

        /**
         * @return 是否有了自动登录
         */
        public synchronized static boolean hasAutoLoginTwo(Context context) {
            return hasRows(queryContent(context, accountUri, PROJECTION_COUNT,
                    "autoLogin=2", null));
        }



        /**
         * 更新令牌
         *
         * @param context context
         * @param userId  用户id
         * @param token   token
         */
        public static boolean updateToken(Context context, String userId, String token) {
            ContentValues values = new ContentValues();
            values.put("token", token);
            // True only when at least one row matched userId; an unknown userId gives false and
            // nothing is inserted.
            return (updateContent(context, accountUri, values
                    , "userId=?  "
                    , new String[]{userId})) > 0;
        }

        private static LoginAccount queryByAutoLogin(Context context,
                                                     int autoLoginValue) {
            return fromCursor(queryContent(context, accountUri, projection,
                    "autoLogin=?",
                    new String[]{String.valueOf(autoLoginValue)}));
        }

        private static void fillFromCursor(Cursor cursor, LoginAccount loginAccount) {
            loginAccount.setAccountName(cursor.getString(0));
            loginAccount.setPassword(cursor.getString(1));
            loginAccount.setToken(cursor.getString(2));
            loginAccount.setAutoLogin(cursor.getInt(3));
            loginAccount.setUserId(cursor.getString(4));
            loginAccount.setLastLoginTime(cursor.getLong(5));
            loginAccount.setCsv(cursor.getString(6));
            loginAccount.setFsv(cursor.getString(7));
            // Indices follow the projection order, where "bsv" is at 8 and "sId" at 9, so setting
            // sId before bsv is harmless; reordering or inserting projection entries shifts every
            // index after the change.
            loginAccount.setSId(cursor.getString(9));
            loginAccount.setBsv(cursor.getString(8));
            loginAccount.setPasv(cursor.getString(10));
            loginAccount.setColor(cursor.getString(11));
            loginAccount.setFColor(cursor.getString(12));
            loginAccount.setPColor(cursor.getString(13));
            loginAccount.setTColor(cursor.getString(14));
            // Assigned directly because the field is public and has no setter.
            loginAccount.isVisitor = cursor.getInt(15);
        }

    }

    /**
     * 查询消息中去重后的 msgId
     */
    public static class MsgIdQuery extends ContentQueries implements ContentUris2.DistinctMsgIdQueries {

        public static ArrayList<String> queryDistinctMsgIds(Context context, String[] msgIds, String loginId) {
            // DISTINCT sits inside the projection, so duplicate msgId rows for the same userId
            // come back once.
            return queryByColumnValue(context, ContentUris2.MessageTable.CONTENT_URI,
                    new String[]{"DISTINCT msgId"}, "msgId", msgIds, "userId", loginId);
        }
    }


}
