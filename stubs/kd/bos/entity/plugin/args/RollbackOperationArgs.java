package kd.bos.entity.plugin.args;

/**
 * Stand-in for the host's API: the event of an operation whose transaction rolled back.
 */
public class RollbackOperationArgs {
}
