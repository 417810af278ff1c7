// Stand-in for the platform framework's EpointAsyncRunUtil: runs a task on its pool and logs what
// it throws.
package com.quaralia.core.utils.thread.async;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EpointAsyncRunUtil
{
    private static final Logger log = LoggerFactory.getLogger(EpointAsyncRunUtil.class);

    public static void execute(AEpointAsyncRun run) {
        run.getPoolConfig().getExecutor().execute(() -> {
            try {
                run.run();
            }
            catch (RuntimeException e) {
                log.error(run.getRunGuid() + " " + run.getDescription(), e);
            }
        });
    }
}
