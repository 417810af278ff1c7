// Stand-in for the platform's SplitTableConfig: the datasource that holds a split table.
package com.quaralia.database.jdbc.config;

import com.quaralia.database.jdbc.connection.DataSourceConfig;

public class SplitTableConfig
{
    private final DataSourceConfig dataSourceConfig;

    public SplitTableConfig(DataSourceConfig dataSourceConfig) {
        this.dataSourceConfig = dataSourceConfig;
    }

    public DataSourceConfig getDataSourceConfig() {
        return dataSourceConfig;
    }
}
