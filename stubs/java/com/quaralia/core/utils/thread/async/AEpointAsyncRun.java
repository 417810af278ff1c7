// Stand-in for the platform framework's AEpointAsyncRun: a task that names the pool it runs on.
package com.quaralia.core.utils.thread.async;

public abstract class AEpointAsyncRun implements Runnable
{
    private final String runGuid;

    private final String description;

    private final ThreadPoolConfig poolConfig;

    public AEpointAsyncRun(String runGuid, String description, ThreadPoolConfig poolConfig) {
        this.runGuid = runGuid;
        this.description = description;
        this.poolConfig = poolConfig;
    }

    public String getRunGuid() {
        return runGuid;
    }

    public String getDescription() {
        return description;
    }

    public ThreadPoolConfig getPoolConfig() {
        return poolConfig;
    }
}
