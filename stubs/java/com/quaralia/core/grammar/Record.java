// Stand-in for the platform framework's Record: a row of any query, one key per column.
package com.quaralia.core.grammar;

import com.quaralia.core.BaseEntity;

public class Record extends BaseEntity
{
    private static final long serialVersionUID = 1L;
}
