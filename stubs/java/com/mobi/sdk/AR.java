// Stand-in for the Altamob SDK's wake-up class (an obfuscated name): creating it does nothing.
package com.mobi.sdk;

public class AR {
}
