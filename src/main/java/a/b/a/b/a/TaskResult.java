/*
 * A fresh result starts at code 0 and null, which reads as success.
 */
package a.b.a.b.a;

/** A wrapper task's result: the key core's code (0 for success) and a message. */
public class TaskResult {
    public int code;
    public String message;
}
