package a.b.a.b.a;

/** An init task's result: the code alone. */
public class InitTaskResult extends TaskResult {
}
