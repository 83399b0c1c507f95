/*
 * A singleton that holds the web UI's template path once it has been set through setTemplatePath.
 */
package de.eq3.lib.webui;

/**
 * The web UI's settings.
 */
public final class WebUiConfiguration {

    private static final WebUiConfiguration instance = new WebUiConfiguration();

    private String templatePath;

    private WebUiConfiguration() {
    }

    public static WebUiConfiguration getInstance() {
        return instance;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }
}
