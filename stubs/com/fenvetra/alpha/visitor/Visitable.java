package com.fenvetra.alpha.visitor;

/** Replacement for the WA client library's marker of a subpod's contents (stubs/). */
public interface Visitable {
}
