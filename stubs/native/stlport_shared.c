/* Stand-in for the native library "stlport_shared" that the app loads; the Java code declares no native method of it. */
