/* Stand-in for the native library "facebeautify_4" that the app loads; the Java code declares no native method of it. */
