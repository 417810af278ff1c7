// Stand-in for the platform's LogDaoFactory: the log database, from the settings logdb.*.
package com.quaralia.frame.service.log.datasource;

import com.quaralia.database.jdbc.connection.DataSourceConfig;

public class LogDaoFactory
{
    public static DataSourceConfig getLogConfig() {
        return DataSourceConfig.fromSettings("logdb");
    }
}
