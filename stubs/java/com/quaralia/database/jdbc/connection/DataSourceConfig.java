// Stand-in for the platform's DataSourceConfig: where a dao connects.
package com.quaralia.database.jdbc.connection;

public class DataSourceConfig
{
    public static final String DEFAULT_URL = "jdbc:mariadb://localhost:3306/sso";

    private final String url;

    private final String user;

    private final String password;

    public DataSourceConfig(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * Reads the settings prefix.url, prefix.user and prefix.password, falling back to the db.*
     * settings and then to the local development database.
     */
    public static DataSourceConfig fromSettings(String prefix) {
        return new DataSourceConfig(
                System.getProperty(prefix + ".url", System.getProperty("db.url", DEFAULT_URL)),
                System.getProperty(prefix + ".user", System.getProperty("db.user", "sso")),
                System.getProperty(prefix + ".password", System.getProperty("db.password", "sso")));
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
