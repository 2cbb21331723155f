package com.capacitorjs.plugins.filesystem;

import com.getcapacitor.Plugin;

/** The Capacitor Filesystem plug-in (not served here): legacyImplementation exists on old setups. */
public class FilesystemPlugin extends Plugin {
    public Object legacyImplementation;
}
