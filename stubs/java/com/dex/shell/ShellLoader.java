// Stand-in for the AdtAds SDK's shell, which would decode a class name from its keys and load that
// class from the SDK's packed code. Neither the names nor the packed code ship here, so it resolves
// nothing and the SDK's calls take their own error paths.
package com.dex.shell;

public class ShellLoader {
    /** The class that the keys name; none can be loaded here. */
    public static Object resolveClass(int key, char salt, int length) throws ClassNotFoundException {
        throw new ClassNotFoundException("no packed class for " + key + "/" + (int) salt + "/" + length);
    }

    /** The same lookup under the name that the native ads call. */
    public static Object loadClass(int key, char salt, int length) throws ClassNotFoundException {
        return resolveClass(key, salt, length);
    }
}
