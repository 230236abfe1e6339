/* Stand-in for the native library "FacialOutline" that the app loads; the Java code declares no native method of it. */
