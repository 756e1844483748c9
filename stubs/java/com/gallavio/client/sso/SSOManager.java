/*
 * STAND-IN for the SSO (single sign-on) sign-in service, which is not part of this build. It has
 * no logout activity, so LogoutHandler falls back to its own logout when asked for one.
 */
package com.gallavio.client.sso;

public class SSOManager {

    public static SSOManager getNewInstance() {
        return new SSOManager();
    }

    /**
     * @throws ClassNotFoundException always: the SSO service and its logout screen are absent
     */
    public Class getLogoutActivityClass() throws ClassNotFoundException {
        throw new ClassNotFoundException("SSO stand-in: no SSO logout activity in this build");
    }
}
