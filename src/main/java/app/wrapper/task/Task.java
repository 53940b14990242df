package app.wrapper.task;

import app.wrapper.model.AuthListener;

/** Compile-only part of the fingerprint key wrapper (UAuth's issue): no key core runs tasks yet. */
public class Task {
    public AuthListener listener;
}
