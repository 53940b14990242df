package app.wrapper.model;

/** The fingerprint key wrapper under its plain names, a front over the a.b.a.* classes (see a.b.a.c.CoreSwitch). */
public class SignResult extends a.b.a.b.a.SignTaskResult {
}
