/*
 * Builds a NoteDecoration for a note view and makes its package-private constructor reachable from
 * outside the package.
 */
package com.bralavo.trial;

import com.bralavo.widget.editor.NoteInterface;

/**
 * Creates NoteDecoration instances.
 */
public class NoteDecorationFactory {
    public static NoteDecoration create(NoteInterface noteInterface) {
        return new NoteDecoration(noteInterface);
    }
}
