package xyz.torravia.multi.kernel;

/** Platform seams the kernel hands to its sessions. */
public final class KernelPlatform {

    /**
     * This class only holds static members, so it is never instantiated.
     */
    private KernelPlatform() {
    }

    /** Window raiser of a kernel-hosted session: its frames live in the host's window, so nothing is raised. */
    public static void noOpWindowRaiser() {
    }
}
