package executors;

import java.util.concurrent.Executor;

/**
 * An executor which runs its tasks directly on the calling thread.
 */
public final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    @Override
    public final void execute(Runnable command) {
        // Runs synchronously, and any exception from the task propagates to the caller of execute.
        command.run();
    }
}
