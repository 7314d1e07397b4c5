/*
 * Mutable collector whose setters return the builder for chaining; create copies the current field
 * values into a new JxBrowserConfiguration, so one builder can produce several configurations.
 */
package jxbrowser.util;

public class JxBrowserConfigurationBuilder {

    private String acceptedLanguage;

    private boolean useAuth;

    private String login;

    private String password;

    public JxBrowserConfigurationBuilder setAcceptedLanguage(String acceptedLanguage) {
        this.acceptedLanguage = acceptedLanguage;
        return this;
    }

    /**
     * The only place useAuth is set, and nothing resets it, so later create calls keep it true.
     */
    public JxBrowserConfigurationBuilder setAuth(String login, String password) {
        this.useAuth = true;
        this.login = login;
        this.password = password;
        return this;
    }

    public JxBrowserConfiguration create() {
        return new JxBrowserConfiguration(acceptedLanguage, useAuth, login, password);
    }

}
