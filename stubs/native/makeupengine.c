/* Stand-in for the native library "makeupengine" that the app loads; the Java code declares no native method of it. */
