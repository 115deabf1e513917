/*
 * Wraps a ValidateInfo carrying a mobile number, the current and new passwords and a verification
 * code. ValidateInfo is a non-static inner class, so it is created through an instance, as in
 * reset.new ValidateInfo().
 */
package cn.soldalix.groups.logic.transport.data;

public class PasswordReset {

    public class ValidateInfo {
        private String mobile;
        private String newPwd;
        private String pwd;
        private String vcode;

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setNewPwd(String newPwd) {
            this.newPwd = newPwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }
    }

    private ValidateInfo validate;

    public void setValidate(ValidateInfo validate) {
        this.validate = validate;
    }
}
