/*
 * ThreadFactory that leaves all thread creation to StagedSessionHostKernel.newKernelThread and
 * returns whatever thread it builds.
 */
package xyz.torravia.multi.kernel;

import java.util.concurrent.ThreadFactory;

/** Thread factory backed by {@link StagedSessionHostKernel}. */
public final class KernelThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable task) {
        return StagedSessionHostKernel.newKernelThread(task);
    }
}
