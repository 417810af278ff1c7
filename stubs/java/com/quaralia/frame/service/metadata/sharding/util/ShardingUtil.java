// Stand-in for the platform's ShardingUtil; no table is split here.
package com.quaralia.frame.service.metadata.sharding.util;

import com.quaralia.database.jdbc.config.SplitTableConfig;

public class ShardingUtil
{
    public static SplitTableConfig getSplitTableConfig(String tableName) {
        return null;
    }
}
