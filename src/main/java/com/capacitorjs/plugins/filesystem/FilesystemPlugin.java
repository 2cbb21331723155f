/*
 * A Capacitor plug-in subclass whose only member is a public untyped field that other code reads.
 */
package com.capacitorjs.plugins.filesystem;

import com.getcapacitor.Plugin;

/** The Capacitor Filesystem plug-in as handlers.TaskRunnable kinds 26/27 read it (only its legacyImplementation field). */
public class FilesystemPlugin extends Plugin {
    public Object legacyImplementation;
}
